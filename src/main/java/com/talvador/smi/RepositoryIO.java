/*
 * An event object tied to a source and a fixed module name. It carries an input stream, an output
 * stream and a deleted flag, all set after construction through setters and read back through
 * getters. The streams stay null and the flag false until set.
 */
package com.talvador.smi;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EventObject;

public class RepositoryIO extends EventObject {

    private static final long serialVersionUID = -2961885439727639896L;

    private InputStream inputStream;
    private OutputStream outputStream;
    private final String moduleName;
    private boolean moduleDeleted = false;

    public RepositoryIO(Object source, String moduleName) {
        super(source);
        this.moduleName = moduleName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleDeleted(boolean moduleDeleted) {
        this.moduleDeleted = moduleDeleted;
    }

    public boolean isModuleDeleted() {
        return moduleDeleted;
    }
}
