package com.talvador.smi;

/**
 * Describes one error found while compiling a MIB module: where it is in the source, what was
 * found there and what was expected instead.
 */
public interface SmiErrorInfo {

    String getModuleName();

    int getErrorNumber();

    String getMessage();

    String getShortMessage();

    String getDefectiveText();

    String[] getExpectedText();

    int getRow();

    int getColumn();

    int getEndRow();

    int getEndColumn();

    int getPosition();
}
