package com.taldatec.common.base.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Keeps numbered backup copies of a file before it is written again: name.1 is the newest copy,
 * name.N the oldest.
 */
public class FileHistory {

  private static final LogAdapter logger = LogFactory.getLogger(FileHistory.class.getName());

  public FileHistory() {
  }

  /**
   * Shifts the existing backups of <code>file</code> by one (dropping the oldest) and copies the
   * file to backup 1. Nothing is done if the file does not exist or no backups are wanted.
   *
   * @param file the file that is about to be written.
   * @param numBackupFiles the number of backups to keep.
   * @return <code>true</code> if the current file has been copied to backup 1.
   */
  public boolean addFile2History(File file, int numBackupFiles) {
    if ((file == null) || (numBackupFiles <= 0) || !file.isFile()) {
      return false;
    }
    try {
      Files.deleteIfExists(backup(file, numBackupFiles).toPath());
      for (int i = numBackupFiles - 1; i >= 1; i--) {
        File from = backup(file, i);
        if (from.exists()) {
          Files.move(from.toPath(), backup(file, i + 1).toPath(),
                     StandardCopyOption.REPLACE_EXISTING);
        }
      }
      Files.copy(file.toPath(), backup(file, 1).toPath(), StandardCopyOption.REPLACE_EXISTING,
                 StandardCopyOption.COPY_ATTRIBUTES);
      return true;
    }
    catch (IOException ex) {
      logger.error("Could not keep backup of '" + file + "': " + ex.getMessage());
    }
    return false;
  }

  private static File backup(File file, int n) {
    return new File(file.getPath() + "." + n);
  }
}
