package com.taldatec.common.formula;

/**
 * Thrown by the token manager when the input holds a character sequence that forms no token, or
 * when it is switched to a lexical state that does not exist.
 */
public class TokenMgrError extends Error {

  private static final long serialVersionUID = 1L;

  /** A character sequence that forms no token. */
  public static final int LEXICAL_ERROR = 0;
  /** A lexical state that does not exist. */
  public static final int INVALID_LEXICAL_STATE = 2;

  private int errorCode;

  public TokenMgrError(String message, int reason) {
    super(message);
    errorCode = reason;
  }

  public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
                       String errorAfter, char curChar, int reason) {
    this("Lexical error at line " + errorLine + ", column " + errorColumn +
         ". Encountered: " +
         (eofSeen ? "<EOF> " : ("\"" + printable(curChar) + "\" (" + (int) curChar + "), ")) +
         "after : \"" + printable(errorAfter) + "\"", reason);
  }

  public int getErrorCode() {
    return errorCode;
  }

  private static String printable(char c) {
    return printable(String.valueOf(c));
  }

  private static String printable(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        default:
          if (c < 0x20 || c > 0x7e) {
            String hex = Integer.toHexString(c);
            sb.append("\\u").append("0000".substring(hex.length())).append(hex);
          }
          else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }
}
