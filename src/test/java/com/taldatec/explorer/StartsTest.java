/*
 * Runs the program's main classes in child JVMs that use this JVM's java binary and class path,
 * then checks each exit code and output. One start prints help and exits with 0. The other refuses
 * to start the server without a licence and exits with 1.
 */
package com.taldatec.explorer;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program's starts, run as the README runs them, each in its own JVM. */
public class StartsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The command is java -cp, then the class path, the main class and the arguments. Standard error
   * is merged into standard output, which is written to a new temporary file.
   */
  private String[] run(String mainClass, String... args) throws Exception {
    String[] cmd = new String[4 + args.length];
    cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = mainClass;
    System.arraycopy(args, 0, cmd, 4, args.length);
    File out = folder.newFile();
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
    // Waits at most 60 s; a process still running then fails the test.
    assertTrue("still running", p.waitFor(60, TimeUnit.SECONDS));
    // Returns the exit code as text in index 0 and the whole UTF-8 output in index 1.
    return new String[] { String.valueOf(p.exitValue()),
                          new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) };
  }

  @Test
  public void helpPrintsUsageAndExits() throws Exception {
    String[] r = run("com.taldatec.explorer.MIBExplorer", "-help");
    assertEquals(r[1], "0", r[0]);
    assertTrue(r[1], r[1].contains("MIBExplorer [-help|h] [-?] [-configFile <configFile>]"));
  }

  @Test
  public void serverRefusesToStartWithoutLicence() throws Exception {
    File config = new File(folder.getRoot(), "server.cf");
    // The config path points into the temporary folder and is never created before the server
    // starts.
    String[] r = run("com.taldatec.explorer.MIBExplorerServer", "-configFile", config.getPath());
    assertEquals(r[1], "1", r[0]);
    assertTrue(r[1], r[1].contains("Invalid license, aborting!"));
  }
}
