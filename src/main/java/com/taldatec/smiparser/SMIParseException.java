package com.taldatec.smiparser;

/**
 * Thrown when MIB source text cannot be parsed. The message names the file and line of the first
 * error.
 */
public class SMIParseException extends Exception {

    private static final long serialVersionUID = 5004546125236366785L;

    private final int line;

    public SMIParseException(String message) {
        this(message, -1);
    }

    public SMIParseException(String message, int line) {
        super(message);
        this.line = line;
    }

    /**
     * The line of the error, or -1 if unknown.
     */
    public int getLine() {
        return line;
    }
}
