package com.taldatec.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for files.
 */
public class FileUtilities {

  private FileUtilities() {
  }

  /**
   * Returns the files (not directories) in the directory and all its subdirectories, sorted by
   * path within each directory.
   */
  public static Collection<File> getSubtree(File directory) {
    List<File> result = new ArrayList<>();
    File[] files = directory.listFiles();
    if (files != null) {
      Arrays.sort(files);
      for (File f : files) {
        if (f.isDirectory()) {
          result.addAll(getSubtree(f));
        }
        else {
          result.add(f);
        }
      }
    }
    return result;
  }
}
