/*
 * Buffers characters from a Reader in a circular char array so a token scanner can read ahead,
 * push characters back and recover the text of the current token. readChar either replays
 * pushed-back characters or refills the array from the reader, growing or wrapping it so the span
 * from tokenBegin to bufpos stays intact. BeginToken marks where a token starts, and GetImage and
 * GetSuffix copy text out of that span, joining two pieces when it wraps past the array end. All
 * of these share the position fields, which ReInit resets before a new source is read.
 */
package com.taldatec.common.formula;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class SimpleCharStream {
	public static final boolean staticFlag = false;
	/**
	 * Index of the last character handed out; it starts at -1 so the first ++bufpos in readChar
	 * lands on index 0.
	 */
	public	 int bufpos = -1;
	private  int bufferSize;
	/**
	 * Highest index (exclusive) the next refill may write to; it is lowered to tokenBegin after a
	 * wrap to the front, so a refill cannot overwrite the pending token.
	 */
	private  int maxBufferLimit;
	/**
	 * Index of the first character of the current token; it is -1 while BeginToken is reading,
	 * which lets readChar treat the whole array as reusable.
	 */
	private  int tokenBegin;
	private  Reader inputReader;
	private  char[] buffer;
	/**
	 * One past the last character actually read from the reader; readChar refills once bufpos
	 * reaches it.
	 */
	private  int maxNextCharInd = 0;
	/**
	 * Number of characters pushed back by backup that readChar returns again before reading new
	 * input.
	 */
	private  int bufferBackup = 0;

	/**
	 * Grows the array by 2048 and moves the pending token to the front. With wrapAround the token
	 * runs from tokenBegin to the old end and continues at 0, so both pieces are copied in order:
	 * with bufferSize 4096, tokenBegin 4000 and bufpos 50, 96 then 50 chars are copied and bufpos
	 * and the next fill index both become 146.
	 */
	private final void expandBuffer(boolean wrapAround)	{
		char[] newBuffer = new char[bufferSize + 2048];

		try	{
			if (wrapAround) {
				System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
				System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufpos);
				buffer = newBuffer;
				maxNextCharInd = (bufpos += (bufferSize - tokenBegin));
			}
			else {
				System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
				buffer = newBuffer;
				maxNextCharInd = (bufpos -= tokenBegin);
			}
		}
		catch (Throwable t) {
			// Any failure while copying is rethrown as an Error carrying the same message.
			throw new Error(t.getMessage());
		}


		// After compaction the token starts at 0, and the whole enlarged array is open for
		// refilling.
		bufferSize += 2048;
		maxBufferLimit = bufferSize;
		tokenBegin = 0;
	}

	/**
	 * tokenBegin is set to -1 during the read so the refill logic may reuse any slot; only then is
	 * the returned character's position recorded as the token start.
	 */
	public final char BeginToken () throws IOException {
		tokenBegin = -1;
		char c = readChar();
		tokenBegin = bufpos;

		return c;
	}

	public final char readChar () throws IOException {
		// Replays a pushed-back character without touching the reader, wrapping the index from the
		// array end back to 0.
		if (bufferBackup > 0)		{
			bufferBackup--;
			if (++bufpos == bufferSize)
				bufpos = 0;

			return buffer[bufpos];
		}

		// A refill is needed once the position reaches the end of what has been read so far.
		if (++bufpos >= maxNextCharInd)
		{
			SimpleCharStream x = this;

			// Chooses where the next read goes. If filling reached the array end and the token
			// starts past 2048, writing wraps to 0 up to tokenBegin (bufferSize 4096, tokenBegin
			// 3000 gives room 0..2999); with no token pending it simply restarts at 0; otherwise
			// the array grows. After a wrap, the limit returns to the array end once the token
			// lies behind it, the array grows with wrapping if fewer than 2048 slots remain before
			// the token, else the limit becomes tokenBegin.
			if (x.maxNextCharInd == x.maxBufferLimit) {
				if (x.maxBufferLimit == x.bufferSize) {
					if (x.tokenBegin > 2048) {
						x.maxNextCharInd = 0;
						x.bufpos = 0;
						x.maxBufferLimit = x.tokenBegin;
					} else if (x.tokenBegin < 0)
					  {x.maxNextCharInd = 0;
					  x.bufpos = 0;}
												  else
												  {x.expandBuffer(false);
												  }
				}
				else
						 if (x.maxBufferLimit > x.tokenBegin) {
					x.maxBufferLimit = x.bufferSize;
			} else if ((x.tokenBegin - x.maxBufferLimit) < 2048)
					x.expandBuffer(true);
			else
					x.maxBufferLimit = x.tokenBegin;
			}

			try {
				int i;
				// Reads at most the free room between maxNextCharInd and maxBufferLimit into the
				// array at maxNextCharInd.
				if ((i = x.inputReader.read(x.buffer, x.maxNextCharInd,
									 x.maxBufferLimit - x.maxNextCharInd)) ==
										-1) {
					// End of input closes the reader and is reported the same way as a read
					// failure.
					x.inputReader.close();
					throw new IOException();
				}
				else x.maxNextCharInd += i;
			}
			catch(IOException e) {
				// Undoes the increment, and backup(0) only wraps a -1 position to the last slot,
				// so bufpos stays on the last character returned; an in-progress BeginToken gets
				// that position as its token start.
				--x.bufpos;
				x.backup(0);
				if (x.tokenBegin == -1) x.tokenBegin = x.bufpos;
				throw e;
			}
			return buffer[bufpos];
		}
		else
			return buffer[bufpos];

	}

	/**
	 * Positions are not tracked here; this and each of the following line and column getters
	 * return -1.
	 */
	public final int getColumn() {
		return -1;
	}

	public final int getLine() {
		return -1;
	}

	public final int getEndColumn() {
		return -1;
	}

	public final int getEndLine() {
		return -1;
	}

	public final int getBeginColumn() {
		return -1;
	}

	public final int getBeginLine() {
		return -1;
	}

	/**
	 * Pushes back amount characters so the next readChar calls return them again; a negative
	 * position wraps to the array end.
	 */
	public final void backup(int amount) {
		bufferBackup += amount;
		if ((bufpos -= amount) < 0)
			bufpos += bufferSize;
	}

	/**
	 * Allocates an array of buffersize chars; reading starts empty with bufpos at -1.
	 */
	public SimpleCharStream(Reader dstream, int startline,
		int startcolumn, int buffersize) {
		inputReader = dstream;
		bufferSize = buffersize;
		maxBufferLimit = buffersize;
		buffer = new char[buffersize];
	}

	public SimpleCharStream(Reader dstream, int startline, int startcolumn) {
		this(dstream, startline, startcolumn, 4096);
	}

	public SimpleCharStream(Reader dstream) {
		this(dstream, 1, 1, 4096);
	}
	/**
	 * Reuses the array only when its length matches (or allocates one after Done cleared it), and
	 * always resets positions and the push-back count so nothing from the previous source is
	 * replayed.
	 */
	public final void ReInit(Reader dstream, int startline,
		int startcolumn, int buffersize)
	{
		inputReader = dstream;

		  if (buffer == null || buffersize != buffer.length)
		  {
			bufferSize = buffersize;
			maxBufferLimit = buffersize;
			buffer = new char[buffersize];
		  }
		maxNextCharInd = bufferBackup = tokenBegin = 0;
			bufpos = -1;
	}

	public final void ReInit(Reader dstream, int startline, int startcolumn) {
		ReInit(dstream, startline, startcolumn, 4096);
	}

	public final void ReInit(Reader dstream) {
		ReInit(dstream, 1, 1, 4096);
	}
	public SimpleCharStream(InputStream dstream, int startline,
	int startcolumn, int buffersize) {
		// Byte streams are decoded with an InputStreamReader using the platform default charset.
		this(new InputStreamReader(dstream), startline, startcolumn, 4096);
	}

	public SimpleCharStream(InputStream dstream, int startline,
						int startcolumn) {
		this(dstream, startline, startcolumn, 4096);
	}

	public SimpleCharStream(InputStream dstream) {
		this(dstream, 1, 1, 4096);
	}

	public final void ReInit(InputStream dstream, int startline,
	int startcolumn, int buffersize)
	{
		ReInit(new InputStreamReader(dstream), startline, startcolumn, 4096);
	}

	public final void ReInit(InputStream dstream)
	{
		ReInit(dstream, 1, 1, 4096);
	}

	public final void ReInit(InputStream dstream, int startline, int startcolumn)
	{
		ReInit(dstream, startline, startcolumn, 4096);
	}

	/**
	 * Returns the text from tokenBegin through bufpos inclusive. When bufpos is below tokenBegin
	 * the token wrapped, so the array tail and head are joined: bufferSize 4096, tokenBegin 4090
	 * and bufpos 3 give 6 plus 4 chars.
	 */
	public final String GetImage()
	{
		if (bufpos >= tokenBegin)
			{ return new String(buffer, tokenBegin, bufpos - tokenBegin + 1); }
		else
			{
				return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
						new String(buffer, 0, bufpos + 1); }
	}

	/**
	 * Returns the last len characters ending at bufpos, taking the front part from the array end
	 * when they wrap: bufpos 2, len 5 and bufferSize 4096 copy 2 chars from index 4094, then 3
	 * from index 0.
	 */
	public final char[] GetSuffix(int len) {
		char[] ret = new char[len];

		if ((bufpos + 1) >= len)
			System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
		else
			{
				System.arraycopy(buffer, bufferSize - (len - bufpos - 1), ret, 0,
								len - bufpos - 1);
				System.arraycopy(buffer, 0, ret, len - bufpos - 1, bufpos + 1);
			}

		return ret;
	}

	/**
	 * Drops the array; ReInit allocates a fresh one because it checks for null.
	 */
	public final void Done() {
		buffer = null;
	}
}
