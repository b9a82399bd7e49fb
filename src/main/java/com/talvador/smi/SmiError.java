/*
 * An immutable record of one SMI compilation error. It holds the module it came from, a numeric
 * error code, long and short messages, the faulty text and the alternatives the parser expected.
 * Its location is kept as start and end row and column plus a position. Every getter returns its
 * field unchanged, and toString renders all fields on one line.
 */
package com.talvador.smi;

import java.util.Arrays;

public final class SmiError implements SmiErrorInfo {

    private final String moduleName;
    private final int errorNumber;
    private final String message, shortMessage;
    /**
     * The position is stored on its own and is not derived here from the row and column pairs.
     */
    private final int column, row, endColumn, endRow, position;
    private final String defectiveText;
    /**
     * The array reference given to the constructor is kept as is, and getExpectedText returns that
     * same array, so changes made through either side show on the other.
     */
    private final String[] expectedText;

    /**
     * Arguments come in row-before-column order (row, column, endRow, endColumn), unlike the field
     * declarations, so callers must keep that sequence. Nothing is validated: null strings and any
     * int values are stored as given.
     */
    public SmiError(String moduleName, int row, int column, int endRow, int endColumn, int position, int errorNumber,
                    String message, String shortMessage, String defectiveText, String[] expectedText) {
        this.moduleName = moduleName;
        this.row = row;
        this.column = column;
        this.endRow = endRow;
        this.endColumn = endColumn;
        this.position = position;
        this.errorNumber = errorNumber;
        this.message = message;
        this.shortMessage = shortMessage;
        this.defectiveText = defectiveText;
        this.expectedText = expectedText;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getColumn()
         */
    public final int getColumn() {
        return column;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getEndColumn()
         */
    public final int getEndColumn() {
        return endColumn;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getErrorNumber()
         */
    public final int getErrorNumber() {
        return errorNumber;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getMessage()
         */
    public final String getMessage() {
        return message;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getShortMessage()
         */
    public final String getShortMessage() {
        return shortMessage;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getDefectiveText()
         */
    public final String getDefectiveText() {
        return defectiveText;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getRow()
         */
    public final int getRow() {
        return row;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getEndRow()
         */
    public final int getEndRow() {
        return endRow;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getPosition()
         */
    public final int getPosition() {
        return position;
    }

    /*
         * (non-Javadoc)
         *
         * @see com.talvador.smi.SmiErrorInfo#getModuleName()
         */
    public final String getModuleName() {
        return moduleName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talvador.smi.SmiErrorInfo#getExpectedText()
     */
    public final String[] getExpectedText() {
        return expectedText;
    }

    /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#toString()
         */
    public final String toString() {
        // Arrays.toString lists the expected alternatives element by element, for example [a, b],
        // and prints null when no array was given. The other fields are concatenated directly, so
        // null strings appear as 'null'.
        return "SmiError{" +
                "moduleName='" + moduleName + '\'' +
                ", errorNumber=" + errorNumber +
                ", message='" + message + '\'' +
                ", shortMessage='" + shortMessage + '\'' +
                ", column=" + column +
                ", row=" + row +
                ", endColumn=" + endColumn +
                ", endRow=" + endRow +
                ", position=" + position +
                ", defectiveText='" + defectiveText + '\'' +
                ", expectedText=" + Arrays.toString(expectedText) +
                '}';
    }
}
