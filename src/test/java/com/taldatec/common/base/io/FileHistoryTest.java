/*
 * Writes three versions of a file in turn, records each in a history two backups deep, and checks
 * the numbered backup files beside it.
 */
package com.taldatec.common.base.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The backups a monitor keeps of its configuration file when it saves it automatically.
 */
public class FileHistoryTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void newestBackupIsFirstAndOldestIsDropped() throws Exception {
    File file = folder.newFile("monitor.mon");
    for (int i = 1; i <= 3; i++) {
      Files.write(file.toPath(), ("v" + i).getBytes(StandardCharsets.UTF_8));
      // A fresh instance per call still gives the right order, so the order comes from the
      // numbered files on disk. Trace with depth 2: after v3, .1 holds v3, .2 holds v2 and v1 is
      // gone.
      new FileHistory().addFile2History(file, 2);
    }
    assertEquals("v3", read(new File(file.getPath() + ".1")));
    assertEquals("v2", read(new File(file.getPath() + ".2")));
    assertFalse(new File(file.getPath() + ".3").exists());
    // A file that was never created yields false.
    assertFalse(new FileHistory().addFile2History(new File(folder.getRoot(), "new.mon"), 2));
  }
}
