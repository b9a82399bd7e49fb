/*
 * Splits a character stream into formula tokens, one per call to getNextToken, which dispatches on
 * the first character. Fixed operators and case-insensitive keywords go through a chain of
 * per-depth matchers that narrow a bitmask of candidate kinds. Numbers, quoted text and other
 * pattern tokens go through scanNfa, a state-set automaton. Every literal path also ends in
 * scanNfa, so the longest match wins and, at equal length, the lower kind number. Both paths
 * report through the shared fields matchedKind and matchedLength; getNextToken then rewinds the
 * stream to the token's end and builds the Token.
 */
package com.taldatec.common.formula;

import java.io.IOException;
import java.io.PrintStream;

/** Token Manager. */
public class FormulaParserTokenManager
        implements FormulaParserConstants
{
    public  PrintStream debugStream = System.out;
    public  void setDebugStream(PrintStream ds) { debugStream = ds; }
/**
 * Reads the second character of a literal; active0 holds one bit per token kind still possible
 * (bit n for kind n). A completed two-character literal sets matchedLength 1, the zero-based index
 * of its last character, and then falls through to scanNfa(0, 1), which keeps it unless the
 * automaton finds a longer token.
 */
private final int jjMoveStringLiteralDfa0_2(long active0)
{
   // At end of input only the first character counts as consumed, so depth 0 is passed and scanNfa
   // backs up just that one.
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 0);
   }
   switch (curChar)
   {
      case 38:
         if ((active0 & 0x80000L) != 0L)
         {
            this.matchedKind = 19;
            matchedLength = 1;
         }
         break;
      // getNextToken passes exactly one of these bits per leading character: '<' gives kind 24,
      // '>' 25, '!' 28 and '=' 29, matching "<=", ">=", "!=" and "==" in jjstrLiteralImages.
      case 61:
         if ((active0 & 0x1000000L) != 0L)
         {
            this.matchedKind = 24;
            matchedLength = 1;
         }
         else if ((active0 & 0x2000000L) != 0L)
         {
            this.matchedKind = 25;
            matchedLength = 1;
         }
         else if ((active0 & 0x10000000L) != 0L)
         {
            this.matchedKind = 28;
            matchedLength = 1;
         }
         else if ((active0 & 0x20000000L) != 0L)
         {
            this.matchedKind = 29;
            matchedLength = 1;
         }
         break;
      // Upper and lower case share a branch, so keywords match regardless of case; the mask passed
      // on keeps only the kinds that may continue with this letter.
      case 65:
      case 97:
         return jjMoveStringLiteralDfa1_2(active0, 0x200L);
      case 70:
      case 102:
         // Example: for "if", getNextToken passes 3072 (0x400 | 0x800) for 'i', and here 'f'
         // completes kind 11 with matchedLength 1.
         if ((active0 & 0x800L) != 0L)
         {
            this.matchedKind = 11;
            matchedLength = 1;
         }
         break;
      case 78:
      case 110:
         return jjMoveStringLiteralDfa1_2(active0, 0x400L);
      case 79:
      case 111:
         return jjMoveStringLiteralDfa1_2(active0, 0x6000L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa1_2(active0, 0x1000L);
      case 124:
         if ((active0 & 0x100000L) != 0L)
         {
            this.matchedKind = 20;
            matchedLength = 1;
         }
         break;
      default :
         break;
   }
   return scanNfa(0, 1);
}

/**
 * Each deeper matcher first intersects the still-possible kinds with those that continue through
 * the previous character. An empty set ends the literal path, and scanNfa gets the current depth
 * so it backs up depth + 1 characters to the token start.
 */
private final int jjMoveStringLiteralDfa1_2(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return scanNfa(0, 1);
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 1);
   }
   switch (curChar)
   {
      case 68:
      case 100:
         return jjMoveStringLiteralDfa2_2(active0, 0x400L);
      case 76:
      case 108:
         return jjMoveStringLiteralDfa2_2(active0, 0x200L);
      case 77:
      case 109:
         return jjMoveStringLiteralDfa2_2(active0, 0x1000L);
      case 82:
      case 114:
         return jjMoveStringLiteralDfa2_2(active0, 0x4000L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa2_2(active0, 0x2000L);
      default :
         break;
   }
   return scanNfa(0, 2);
}

private final int jjMoveStringLiteralDfa2_2(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return scanNfa(0, 2);
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 2);
   }
   switch (curChar)
   {
      case 69:
      case 101:
         return jjMoveStringLiteralDfa3_2(active0, 0x400L);
      case 77:
      case 109:
         return jjMoveStringLiteralDfa3_2(active0, 0x4000L);
      case 78:
      case 110:
         return jjMoveStringLiteralDfa3_2(active0, 0x2000L);
      case 85:
      case 117:
         return jjMoveStringLiteralDfa3_2(active0, 0x200L);
      case 87:
      case 119:
         return jjMoveStringLiteralDfa3_2(active0, 0x1000L);
      default :
         break;
   }
   return scanNfa(0, 3);
}

private final int jjMoveStringLiteralDfa3_2(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return scanNfa(0, 3);
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 3);
   }
   switch (curChar)
   {
      case 65:
      case 97:
         return jjMoveStringLiteralDfa4_2(active0, 0x4000L);
      case 69:
      case 101:
         return jjMoveStringLiteralDfa4_2(active0, 0x200L);
      case 72:
      case 104:
         return jjMoveStringLiteralDfa4_2(active0, 0x1000L);
      case 84:
      case 116:
         return jjMoveStringLiteralDfa4_2(active0, 0x2000L);
      case 88:
      case 120:
         return jjMoveStringLiteralDfa4_2(active0, 0x400L);
      default :
         break;
   }
   return scanNfa(0, 4);
}

private final int jjMoveStringLiteralDfa4_2(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return scanNfa(0, 4);
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 4);
   }
   switch (curChar)
   {
      case 69:
      case 101:
         return jjMoveStringLiteralDfa5_2(active0, 0x1000L);
      case 79:
      case 111:
         return jjMoveStringLiteralDfa5_2(active0, 0x600L);
      case 84:
      case 116:
         // Example: "format" arrives with mask 0x4000 from 'f' and follows o, r, m, a; this 't'
         // ends it as kind 14 with matchedLength 5.
         if ((active0 & 0x4000L) != 0L)
         {
            this.matchedKind = 14;
            matchedLength = 5;
         }
         break;
      case 87:
      case 119:
         return jjMoveStringLiteralDfa5_2(active0, 0x2000L);
      default :
         break;
   }
   return scanNfa(0, 5);
}

private final int jjMoveStringLiteralDfa5_2(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return scanNfa(0, 5);
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 5);
   }
   switch (curChar)
   {
      case 70:
      case 102:
         // Example: "valueOf" follows a, l, u, e, o with mask 0x200 and ends here as kind 9 with
         // matchedLength 6. "indexOf" follows the same depths with 0x400 and becomes kind 10; the
         // 0x600 passed on 'o' lets both share that step.
         if ((active0 & 0x200L) != 0L)
         {
            this.matchedKind = 9;
            matchedLength = 6;
         }
         else if ((active0 & 0x400L) != 0L)
         {
            this.matchedKind = 10;
            matchedLength = 6;
         }
         break;
      case 72:
      case 104:
         return jjMoveStringLiteralDfa6_2(active0, 0x2000L);
      case 78:
      case 110:
         if ((active0 & 0x1000L) != 0L)
         {
            this.matchedKind = 12;
            matchedLength = 6;
         }
         break;
      default :
         break;
   }
   return scanNfa(0, 6);
}

private final int jjMoveStringLiteralDfa6_2(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return scanNfa(0, 6);
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 6);
   }
   switch (curChar)
   {
      case 69:
      case 101:
         return jjMoveStringLiteralDfa7_2(active0, 0x2000L);
      default :
         break;
   }
   return scanNfa(0, 7);
}

private final int jjMoveStringLiteralDfa7_2(long old0, long active0)
{
   if (((active0 &= old0)) == 0L)
      return scanNfa(0, 7);
   try { curChar = charStream.readChar(); }
   catch(IOException e) {
      return scanNfa(0, 7);
   }
   switch (curChar)
   {
      case 78:
      case 110:
         // Example: "countWhen" is the longest literal path: 'c' passes 0x2000, and eight more
         // characters end here as kind 13 with matchedLength 8.
         if ((active0 & 0x2000L) != 0L)
         {
            this.matchedKind = 13;
            matchedLength = 8;
         }
         break;
      default :
         break;
   }
   return scanNfa(0, 8);
}

/**
 * Adds a state to the next step at most once per input character: stateMarks[index] holds the
 * generation in which it was last added, and scanNfa advances stateGeneration for every character.
 */
private final void addToStateSet(int index)
{
	if(stateMarks[index] != stateGeneration) {
		stateSet[stateSetSize++] = index;
		stateMarks[index] = stateGeneration;
	}
}

/**
 * Appends stateTransitions[min..max] with max inclusive and no duplicate check; the do-while body
 * always runs at least once.
 */
private final void addStateRange(int min, int max)
{
	do {
		stateSet[stateSetSize++] = stateTransitions[min];
	} while (min++ != max);
}

private final void addStatePair(int index1, int index2)
{
	addToStateSet(index1);
	addToStateSet(index2);
}

/**
 * Same inclusive walk as addStateRange, but each successor goes through addToStateSet, so states
 * already queued for this character are skipped.
 */
private final void addStateRangeChecked(int min, int max)
{
	do {
		addToStateSet(stateTransitions[min]);
	} while (min++ != max);
}

/**
 * Indexed by bits 6-7 of the low byte of a character at or above 128. Entries 0 and 1 are empty
 * and 2 and 3 are full, so state 36 accepts such a character only when its low byte is 128 or
 * more.
 */
private static long[] highCharMask = {0L, 0L, 0xffffffffffffffffL, 0xffffffffffffffffL};

// Runs the NFA after backing up next_key + 1 characters; keeps the longest match found so far.
private final int scanNfa(int kind, int next_key)
{
	// backup_iteration is the number of characters already consumed for this token (depth + 1);
	// backing up that many rereads from the token's first character. The literal path's kind and
	// length are saved for comparison at the end.
	int backup_iteration = next_key + 1;
	int prevKind = this.matchedKind, prevLength = this.matchedLength;

	charStream.backup(backup_iteration);
	try { curChar = charStream.readChar(); }
	catch(IOException e)
	{
	  throw new Error("Internal Error");
	}
	// The range from niter down to startsAt holds the current states, walked downwards, and
	// successors are appended at stateSetSize. The 88 slots form two halves of 44: the scan starts
	// with state 0 in slot 0 and appends from slot 44.
	int length = 0, startsAt = 0, niter = 1;
	stateSetSize = 44;
	(stateSet)[0] = (0);
	// kind is the best kind reached on the current character, with 0x7fffffff meaning none. Each
	// "if (kind > n) kind = n" keeps the lowest number, so at equal length a lower kind wins.
	kind = 0x7fffffff;
	for (;;) {
	  // A new generation per character makes all earlier stateMarks stale. At the int maximum,
	  // clearStateMarks restarts it at 0x80000001 with every mark at Integer.MIN_VALUE, so no old
	  // mark can equal it.
	  if (++stateGeneration == 0x7FFFFFFF) clearStateMarks();
	  // Characters below 64 test bit curChar of each mask, 64 to 127 test bit curChar & 63 of a
	  // separate set of masks, and higher characters only reach the highCharMask test of state 36.
	  if (curChar < 64) {
	  	long mask = 1L << (curChar);
	  	do {
	  	// A state with no case for this character range has no successor and simply drops out.
	  	switch ((stateSet)[--niter]) {
	  	case 0:
	  		if ((0x3ff000000000000L & mask) != 0L) {
if (kind > 2) kind = 2;
	  			addStateRangeChecked(0, 4);
	  		} else if (curChar == 34)
	  			addStateRangeChecked(5, 9);
	  		else if (curChar == 46)
	  			addToStateSet(1);
	  		break;
	  	case 1:
	  		if ((0x3ff000000000000L & mask) != 0L) {
if (kind > 4) kind = 4;
	  			addStatePair(1, 2);
	  		}
	  		break;
	  	case 3:
	  		if ((0x280000000000L & mask) != 0L)
	  			addToStateSet(4);
	  		break;
	  	case 4:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  		{
if (kind > 4) kind = 4;
	  			addToStateSet(4);
	  		}
	  		break;
	  	case 7:
	  		if ((0x3ff000000000000L & mask) == 0L)
	  			break;
if (kind > 15) kind = 15;
	  		(stateSet)[stateSetSize++] = (7);
	  		break;
	  	case 10:
	  		if (curChar == 63 && kind > 16)
	  			kind = 16;
	  		break;
	  	case 11:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  		{
if (kind > 16) kind = 16;
	  			(stateSet)[stateSetSize++] = (11);
	  		}
	  		break;
	  	case 12:
	  		if ((0x3ff000000000000L & mask) != 0L) {
if (kind > 2) kind = 2;
	  			addStateRangeChecked(0, 4);
	  		}
	  		break;
	  	case 13:
	  		if ((0x3ff000000000000L & mask) != 0L) {
if (kind > 2) kind = 2;
	  			addToStateSet(13);
	  		}
	  		break;
	  	case 14:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  			addStatePair(14, 15);
	  		break;
	  	case 15:
	  		if (curChar == 46) {
if (kind > 4) kind = 4;
	  			addStatePair(16, 17);
	  		}
	  		break;
	  	case 16:
	  		if ((0x3ff000000000000L & mask) != 0L) {
if (kind > 4) kind = 4;
	  			addStatePair(16, 17);
	  		}
	  		break;
	  	case 18:
	  		if ((0x280000000000L & mask) != 0L)
	  			addToStateSet(19);
	  		break;
	  	case 19:
	  		if ((0x3ff000000000000L & mask) != 0L) {
if (kind > 4) kind = 4;
	  			addToStateSet(19);
	  		}
	  		break;
	  	case 20:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  			addStatePair(20, 21);
	  		break;
	  	case 22:
	  		if ((0x280000000000L & mask) != 0L)
	  			addToStateSet(23);
	  		break;
	  	case 23:
	  		if ((0x3ff000000000000L & mask) != 0L) {
if (kind > 4) kind = 4;
	  			addToStateSet(23);
	  		}
	  		break;
	  	case 24:
	  		if (curChar == 34)
	  			addStateRangeChecked(5, 9);
	  		break;
	  	case 25:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  			addStateRangeChecked(10, 12);
	  		break;
	  	case 26:
	  		if (curChar == 46)
	  			addToStateSet(27);
	  		break;
	  	case 27:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  			addStateRangeChecked(13, 15);
	  		break;
	  	case 28:
	  		if (curChar == 34 && kind > 6)
	  			kind = 6;
	  		break;
	  	case 30:
	  		if (curChar == 45)
	  			addStateRangeChecked(16, 18);
	  		break;
	  	case 31:
	  		if (curChar == 46)
	  			addToStateSet(32);
	  		break;
	  	case 32:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  			addStateRangeChecked(19, 21);
	  		break;
	  	case 33:
	  		if (curChar == 46)
	  			addToStateSet(34);
	  		break;
	  	case 34:
	  		if ((0x3ff000000000000L & mask) != 0L)
	  			addStateRangeChecked(22, 24);
	  		break;
	  	case 35:
	  		if (curChar == 34 && kind > 7)
	  			kind = 7;
	  		break;
	  	case 36:
	  		if ((~0x400002400L & mask) != 0L)
	  			addStateRangeChecked(25, 27);
	  		break;
	  	case 38:
	  		if ((0x8400000000L & mask) != 0L)
	  			addStateRangeChecked(25, 27);
	  		break;
	  	case 39:
	  		if (curChar == 34 && kind > 8)
	  			kind = 8;
	  		break;
	  	case 40:
	  		if ((0xff000000000000L & mask) != 0L)
	  			addStateRangeChecked(28, 31);
	  		break;
	  	case 41:
	  		if ((0xff000000000000L & mask) != 0L)
	  			addStateRangeChecked(25, 27);
	  		break;
	  	case 42:
	  		if ((0xf000000000000L & mask) != 0L)
	  			(stateSet)[stateSetSize++] = (43);
	  		break;
	  	case 43:
	  		if ((0xff000000000000L & mask) != 0L)
	  			addToStateSet(41);
	  		break;
	  	default : break;
	  	}
	  	} while (niter != startsAt);
	  }
	  else if (curChar < (long)128)
	  {
	  	long mask = 1L << (curChar & 077);
		do {
	  	switch ((stateSet)[--niter]) {
	  	case 0:
	  		if ((0x7fffffe07fffffeL & mask) != 0L)
	  			addStateRange(32, 33);
if ((0x3fffffe03fffffeL & mask) != 0L) {
				(stateSet)[stateSetSize++] = (6);
}
else if ((0x400000004000000L & mask) != 0L && kind > 16)
	  				kind = 16;
	  		break;
	  	case 2:
	  		if ((0x2000000020L & mask) != 0L)
	  			addStateRange(34, 35);
	  		break;
	  	case 5:
	  		if ((0x3fffffe03fffffeL & mask) != 0L)
	  			(stateSet)[stateSetSize++] = (6);
	  		break;
	  	case 6:
	  		if ((0x3fffffe03fffffeL & mask) == 0L)
	  			break;
if (kind > 15) kind = 15;
	  		addToStateSet(7);
	  		break;
	  	case 7:
	  		if ((0x7fffffe07fffffeL & mask) == 0L)
	  			break;
if (kind > 15) kind = 15;
	  		addToStateSet(7);
	  		break;
	  	case 8:
	  		if ((0x400000004000000L & mask) != 0L && kind > 16)
	  			kind = 16;
	  		break;
	  	case 9:
	  		if ((0x7fffffe07fffffeL & mask) != 0L)
	  			addStateRange(32, 33);
	  		break;
	  	case 17:
	  		if ((0x2000000020L & mask) != 0L)
	  			addStateRange(36, 37);
	  		break;
	  	case 21:
	  		if ((0x2000000020L & mask) != 0L)
	  			addStateRange(38, 39);
	  		break;
	  	case 29:
	  		if ((0x7fffffe07fffffeL & mask) != 0L)
	  			addToStateSet(30);
	  		break;
	  	case 30:
	  		if ((0x7fffffe07fffffeL & mask) != 0L)
	  			addStateRangeChecked(16, 18);
	  		break;
	  	case 36:
	  		if ((~0x10000000L & mask) != 0L)
	  			addStateRangeChecked(25, 27);
	  		break;
	  	case 37:
	  		if (curChar == 92)
	  			addStateRange(40, 42);
	  		break;
	  	case 38:
	  		if ((0x14404410144044L & mask) != 0L)
	  			addStateRangeChecked(25, 27);
	  		break;
	  	default : break;
	  	}
	  	} while (niter != startsAt);
	  }
	  else
	  {
	  	// The low six bits pick the bit and bits 6-7 of the low byte pick the highCharMask word,
	  	// so the high byte plays no part.
	  	int maskIndex = (curChar & 0xff) >> 6;
	  	long mask = 1L << (curChar & 077);
		do {
	  	switch ((stateSet)[--niter]) {
	  	case 36:
	  		if ((highCharMask[maskIndex] & mask) != 0L)
	  			addStateRange(25, 27);
	  		break;
	  	default : break;
	  	}
	  	} while (niter != startsAt);
	  }
	  // length is the zero-based index of the character just read, so matchedLength uses the same
	  // convention as the literal matchers (1 for "&&"). kind is reset so the next character
	  // starts with no match.
	  if (kind != 0x7fffffff)
	  {
	  	this.matchedKind = kind;
	  	matchedLength = length;
	  	kind = 0x7fffffff;
	  }
	  ++length;
	  // swap the two halves of the state set buffer
	  int newSize = niter = stateSetSize;
	  // The states just appended become the current range, and new ones go into the other half
	  // starting at the old startsAt. If nothing was appended, newSize equals the new start, and
	  // no state can continue.
	  stateSetSize = startsAt;
	  if (newSize == (startsAt = 44 - startsAt))
	  	break;
	  // End of input also ends the scan; the match recorded so far stands.
	  try { curChar = charStream.readChar(); }
	  catch(IOException e) { break; }
	}

	// A longer automaton match is already in matchedKind/matchedLength, and length, the count of
	// characters read from the token start, lets getNextToken rewind.
	if (this.matchedLength > prevLength)
	{
		 return length;
	}
	// Otherwise the stream moves forward again to at least where the literal path had read.
	// Example for "&&": if the automaton stops after one character, length is 1 and
	// backup_iteration is 2, so one character is re-read and 2 is returned.
	int maxIterToCheck = Math.max(length, backup_iteration);
	if (length < maxIterToCheck)
		for (int i = maxIterToCheck - Math.min(length, backup_iteration); i-- > 0; )
		{
			try { curChar = charStream.readChar(); }
			catch(IOException e)
			{
			    throw new Error("Internal Error : Please send a bug report.");
			}
		}

	// A shorter automaton match yields to the literal one, and at equal length the lower kind
	// number is kept.
	if (this.matchedLength < prevLength)
	{
      this.matchedKind = prevKind;
      matchedLength = prevLength;
	}
	else if (this.matchedLength == prevLength &&
			this.matchedKind > prevKind)
	    this.matchedKind = prevKind;
	return maxIterToCheck;
}

/**
 * Successor lists for the automaton, addressed by index ranges from addStateRange and
 * addStateRangeChecked; for example, indices 0 to 4 hold states 13, 14, 15, 20 and 21, queued
 * together from state 0.
 */
private static int[] stateTransitions = {
   13, 14, 15, 20, 21, 25, 29, 36, 37, 39, 25, 26, 28, 26, 27, 28, 30,
   31, 35, 32, 33, 35, 33, 34, 35, 36, 37, 39, 36, 37, 41, 39,
   10, 11, 3, 4, 18, 19, 22, 23, 38, 40, 42,

};

/** Token literal values. */
public static final String[] jjstrLiteralImages = {
   "", null, null, null, null, null, null, null, null, null, null,
   null, null, null, null, null, null, null, null, "&&", "||", "!", "<", ">", "<=", ">=", "(", ")", "!=", "==",
   "+", "-", "*", "/", "%", "^", ",", ":"};

/** Lexer state names. */
public static final String[] lexStateNames = {
   "DEFAULT",
};

    /** Constructor. */
    public FormulaParserTokenManager (SimpleCharStream stream){


      charStream = stream;

    }
    /** Constructor. */
    public FormulaParserTokenManager (SimpleCharStream stream, int lexState){
      // SwitchTo throws TokenMgrError for any state other than 0, after the stream has already
      // been set.
      this(stream);
      SwitchTo(lexState);
    }

    /** Reinitialise token manager. */
    public void ReInit(SimpleCharStream stream)
    {
    // Resets the scan fields and the state marks so a new stream starts without leftovers from the
    // previous one.
    stateSetSize = 0;
    matchedLength = 0;
    lexState = 0;
    charStream = stream;
    clearStateMarks();
    }
    private final void clearStateMarks() {
	// Integer.MIN_VALUE in every mark differs from the starting generation 0x80000001, so all
	// states count as absent; the loop covers all 44 entries of stateMarks.
	stateGeneration = 0x80000001;
	int i = 44;
	while (i-- > 0)
	  stateMarks[i] = Integer.MIN_VALUE;
    }

    /** Reinitialise token manager. */
    public void ReInit(SimpleCharStream stream, int lexState)
    {
      ReInit(stream);
      SwitchTo(lexState);
    }

    /** Switch to specified lex state. */
    public void SwitchTo(int lexState)
    {
      // lexStateNames has a single entry, so 0 is the only accepted state.
      if (lexState >= 1 || lexState < 0)
        throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
      else
        this.lexState = lexState;
    }

    private final Token makeToken()
    {
    Token t;

    t = Token.newToken(matchedKind);
    t.kind = matchedKind;
    // Kinds with a fixed string in jjstrLiteralImages use it; kind 0 gets the empty string. Null
    // entries, such as keyword kinds 9 to 14, take their image from charStream.GetImage(), so a
    // keyword's image follows the input rather than a fixed spelling.
    String im = jjstrLiteralImages[matchedKind];
    t.image = (im == null) ? charStream.GetImage() : im;
    return t;
    }

private int lexState = 0;
private int unusedCounter = 0;
/**
 * Next free slot in stateSet for the states of the following character.
 */
private int stateSetSize;
private int stateGeneration;
private final int[] stateMarks = new int[44];
/**
 * Two halves of 44 entries, one for the current character's states and one for the next
 * character's; scanNfa swaps their roles after each character.
 */
private final int[] stateSet = new int[2 * 44];

    private SimpleCharStream charStream;
    /**
     * Zero-based index of the last character of the best match so far, so the token length minus
     * one.
     */
    private int matchedLength;
    /**
     * Kind of the best match so far; 0x7fffffff means none yet.
     */
    private int matchedKind;
    protected char curChar;
	/**
	 * One bit per token kind (word kind >> 6, bit kind & 63). getNextToken returns a token only
	 * when its kind's bit is set; otherwise it drops the match and scans again.
	 */
	private static long[] tokenSkipSet = {274877513685L};
/**
 * Loops until a kind from tokenSkipSet matches, and throws TokenMgrError when no kind matches at
 * the current position.
 */
final public Token getNextToken() {
    int curPos = 0;

    Eof:
    while(true) {
        try   {
            // End of input before a token starts yields kind 0, whose image is the empty string.
            curChar = charStream.BeginToken();
        } catch(IOException e) {
            this.matchedKind = 0;
            return makeToken();
        }
	this.matchedKind = 0x7fffffff;
	matchedLength = 0;
    		// Characters that are whole tokens on their own preset matchedKind with matchedLength
    		// 0, so the single-character token stands unless something longer matches. '&', '=',
    		// '|' and the keyword letters have no preset, so alone they produce a token only if
    		// the automaton matches them.
    		switch (curChar)
    		{
    			case ' ':
    				this.matchedKind = 1;
    				curPos = scanNfa(0, 0);
    				break;
    			case '!':
    				this.matchedKind = 21;
    				curPos = jjMoveStringLiteralDfa0_2(268435456L);
    				break;
    			case '%':
    				this.matchedKind = 34;
    				curPos = scanNfa(0, 0);
    				break;
    			case '&':
    				curPos = jjMoveStringLiteralDfa0_2(524288L);
    				break;
    			case '(':
    				this.matchedKind = 26;
    				curPos = scanNfa(0, 0);
    				break;
    			case ')':
    				this.matchedKind = 27;
    				curPos = scanNfa(0, 0);
    				break;
    			case '*':
    				this.matchedKind = 32;
    				curPos = scanNfa(0, 0);
    				break;
    			case '+':
    				this.matchedKind = 30;
    				curPos = scanNfa(0, 0);
    				break;
    			case ',':
    				this.matchedKind = 36;
    				curPos = scanNfa(0, 0);
    				break;
    			case '-':
    				this.matchedKind = 31;
    				curPos = scanNfa(0, 0);
    				break;
    			case '/':
    				this.matchedKind = 33;
    				curPos = scanNfa(0, 0);
    				break;
    			case ':':
    				this.matchedKind = 37;
    				curPos = scanNfa(0, 0);
    				break;
    			case '<':
    				this.matchedKind = 22;
    				curPos = jjMoveStringLiteralDfa0_2(16777216L);
    				break;
    			case '=':
    				curPos = jjMoveStringLiteralDfa0_2(536870912L);
    				break;
    			case '>':
    				this.matchedKind = 23;
    				curPos = jjMoveStringLiteralDfa0_2(33554432L);
    				break;
    			case 'C':
    			case 'c':
    				// The mask has one bit per keyword kind that may start with this letter; the
    				// literal matchers then narrow it character by character.
    				curPos = jjMoveStringLiteralDfa0_2(8192L);
    				break;
    			case 'F':
    			case 'f':
    				curPos = jjMoveStringLiteralDfa0_2(16384L);
    				break;
    			case 'I':
    			case 'i':
    				curPos = jjMoveStringLiteralDfa0_2(3072L);
    				break;
    			case 'S':
    			case 's':
    				curPos = jjMoveStringLiteralDfa0_2(4096L);
    				break;
    			case 'V':
    			case 'v':
    				curPos = jjMoveStringLiteralDfa0_2(512L);
    				break;
    			case '^':
    				this.matchedKind = 35;
    				curPos = scanNfa(0, 0);
    				break;
    			case '|':
    				curPos = jjMoveStringLiteralDfa0_2(1048576L);
    				break;
    			default :
    				curPos = scanNfa(0, 0);
    				break;
    		}
         // Nothing matched at this position, so the loop ends and an error is built below.
         if (matchedKind == 0x7fffffff)
         {
                 break Eof;
         }
         // curPos characters have been read from the token start, and everything after index
         // matchedLength goes back to the stream. Example: curPos 3 with matchedLength 1 backs up
         // one character.
         if (matchedLength + 1 < curPos)
         	charStream.backup(curPos - matchedLength - 1);
         if ((tokenSkipSet[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0L)
         {
            return makeToken();
         }
    }
        // Peeks one character to tell end of input from an unmatched character; at end of input
        // the column, or after a newline the line, moves past curChar.
        int error_line = charStream.getEndLine();
        int error_column = charStream.getEndColumn();
        String error_after = null;
        boolean EOFSeen = false;
        try { charStream.readChar(); charStream.backup(1); }
        catch (IOException e1) {
            EOFSeen = true;
            // error_after is the text read before the offending character, empty when at most one
            // character was read.
            error_after = curPos <= 1 ? "" : charStream.GetImage();
            if (curChar == '\n' || curChar == '\r') {
                error_line++;
                error_column = 0;
            }
            else
                error_column++;
          }
          if (!EOFSeen) {
            charStream.backup(1);
            error_after = curPos <= 1 ? "" : charStream.GetImage();
          }
          throw new TokenMgrError(EOFSeen, lexState, error_line, error_column, error_after, curChar, 0);
}

}
