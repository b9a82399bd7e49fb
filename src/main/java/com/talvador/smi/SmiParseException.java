/*
 * An exception wrapping a list of SMI errors; its message is built on demand from the errors' own
 * messages rather than passed to the superclass.
 */
package com.talvador.smi;

import java.util.List;

public final class SmiParseException extends Exception {

    private static final long serialVersionUID = -4652890862759472525L;

    private final List<SmiError> errors;

    public SmiParseException(List<SmiError> errorList) {
        this.errors = errorList;
    }

    /**
     * Each message is followed by two newlines. An empty list gives an empty string, and a null
     * list throws NullPointerException.
     */
    public final String getMessage() {
        StringBuilder sb = new StringBuilder();
        for (SmiError err : errors) {
            sb.append(err.getMessage());
            sb.append("\n\n");
        }
        return sb.toString();
    }

    public final List<SmiError> getErrorList() {
        return errors;
    }

    public final String toString() {
        return "SmiParseException{" +
                "errorList=" + errors +
                '}';
    }
}
