package com.taldatec.common.formula;

/**
 * Thrown when a formula does not match the grammar. Either it carries its own message, or it is
 * built by the parser from the last accepted token and the token sequences that were expected next.
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  /** The last token accepted; the offending one is currentToken.next. */
  public Token currentToken;

  /** Each row is one token kind sequence that would have been accepted. */
  public int[][] expectedTokenSequences;

  /** The images of the token kinds, indexed by kind. */
  public String[] tokenImage;

  public ParseException(Token currentToken, int[][] expectedTokenSequences,
                        String[] tokenImage) {
    super(buildMessage(currentToken, expectedTokenSequences, tokenImage));
    this.currentToken = currentToken;
    this.expectedTokenSequences = expectedTokenSequences;
    this.tokenImage = tokenImage;
  }

  public ParseException(Token currentToken, String message) {
    super(message);
    this.currentToken = currentToken;
  }

  public ParseException() {
    super("Syntax error");
  }

  public ParseException(String message) {
    super(message);
  }

  private static String buildMessage(Token current, int[][] expected, String[] images) {
    StringBuffer msg = new StringBuffer("Encountered \"");
    Token t = (current == null) ? null : current.next;
    if (t == null || t.kind == 0) {
      msg.append(images[0]);
    }
    else {
      msg.append(t.image);
    }
    msg.append('"');
    if (expected != null && expected.length > 0) {
      msg.append(expected.length == 1 ? ".\nWas expecting:\n" :
                 ".\nWas expecting one of:\n");
      for (int i = 0; i < expected.length; i++) {
        msg.append("    ");
        for (int j = 0; j < expected[i].length; j++) {
          if (j > 0) {
            msg.append(' ');
          }
          msg.append(images[expected[i][j]]);
        }
        msg.append('\n');
      }
    }
    return msg.toString();
  }
}
