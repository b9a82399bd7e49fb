package com.taldatec.common.formula;

/**
 * Tokens form a list through next. Special tokens hang off specialToken and are not in that chain.
 */
public class Token {

	/**
	 * An integer that describes the kind of this token.
	 */
	public int kind;

	/**
	 * The string image of the token.
	 */
	public String image;

	/**
	 * A reference to the next regular (non-special) token from the input
	 * stream.
	 */
	public Token next;

	/**
	 * The special token preceding this token, if any.
	 */
	public Token specialToken;

	/**
	 * Returns the image.
	 */
	public final String toString() {
		return image;
	}

	/**
	 * Returns a new Token object, independent of the kind given.
	 */
	public static final Token newToken(int ofKind) {
		// Every kind maps to a plain Token, so the argument has no effect.
		switch(ofKind)
			{
				default: return new Token();
			}
	}

}
