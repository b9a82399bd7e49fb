package com.taldatec.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that accepts directories and the files with one of its extensions (case
 * ignored). The description lists the extensions, e.g. "Snapshot Files (*.sf)".
 */
public class ExampleFileFilter extends FileFilter {

  private List<String> extensions = new ArrayList<>();
  private String description;

  public ExampleFileFilter() {
  }

  public ExampleFileFilter(String extension, String description) {
    addExtension(extension);
    setDescription(description);
  }

  public ExampleFileFilter(String[] extensions, String description) {
    for (String extension : extensions) {
      addExtension(extension);
    }
    setDescription(description);
  }

  /**
   * Adds an extension, given without the dot.
   */
  public void addExtension(String extension) {
    extensions.add(extension.toLowerCase(Locale.ROOT));
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String getDescription() {
    StringBuilder buf = new StringBuilder((description == null) ? "" : description);
    buf.append(" (");
    for (int i = 0; i < extensions.size(); i++) {
      buf.append((i > 0) ? ", *." : "*.").append(extensions.get(i));
    }
    return buf.append(')').toString();
  }

  @Override
  public boolean accept(File f) {
    if (f == null) {
      return false;
    }
    if (f.isDirectory()) {
      return true;
    }
    String name = f.getName();
    int dot = name.lastIndexOf('.');
    return (dot > 0) && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
  }
}
