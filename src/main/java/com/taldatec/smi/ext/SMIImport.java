package com.taldatec.smi.ext;

/**
 * The symbols an IMPORTS clause takes from one module.
 */
public interface SMIImport {

  String getSource();

  String[] getImports();

  String getComment();
}
