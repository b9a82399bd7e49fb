/*
 * Writes settings through one UserConfigFile and reads them back with a second instance bound to
 * the same file, so only what write stored can pass. The first test checks the typed put and get
 * pairs, arrays, tables and removal. The second stores a community encrypted under a master key.
 * It shows that the community can be decrypted only once the reading instance has the same key.
 */
package com.taldatec.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldatec.explorer.TargetConfiguration;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.OctetString;

public class UserConfigFileTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void writtenAndReadBack() throws Exception {
    File file = new File(folder.getRoot(), "mxp4.cf");
    UserConfigFile cfg = new UserConfigFile();
    cfg.setConfigFile(file.getPath());
    cfg.put("mibexplorer.Address_a", "127.0.0.1/161");
    cfg.putBoolean("mibexplorer.BitString", true);
    cfg.putInteger("mibexplorer.MaxRepetitions", 25);
    cfg.putArray("mibexplorer.MIBSets", Arrays.asList("one", "two", "three"));
    // The second putArray is shorter than the first, and reading back gives only x and y, so the
    // stale third entry from the first call is not returned.
    cfg.putArray("mibexplorer.MIBSets", Arrays.asList("x", "y"));
    cfg.putTable(new String[] { "drv.url", "drv.class" },
                 Arrays.asList(new String[] { "file:a.jar", "A" }, new String[] { "file:b.jar", null }));
    cfg.put("mibexplorer.gone", "v");
    cfg.remove("mibexplorer.gone");
    cfg.write();

    UserConfigFile read = new UserConfigFile();
    read.setConfigFile(file.getPath());
    assertTrue(read.read(false));
    assertEquals("127.0.0.1/161", read.get("mibexplorer.Address_a", null));
    assertTrue(read.getBoolean("mibexplorer.BitString", false));
    assertEquals(25, read.getInteger("mibexplorer.MaxRepetitions", 10));
    assertEquals(Arrays.asList("x", "y"), read.getArray("mibexplorer.MIBSets"));
    // Asking for three elements pads the two stored ones with null.
    assertEquals(Arrays.asList("x", "y", null), read.getArray("mibexplorer.MIBSets", 3));
    List<String[]> table = read.getTable(new String[] { "drv.url", "drv.class" });
    assertEquals(2, table.size());
    assertArrayEquals(new String[] { "file:b.jar", null }, table.get(1));
    assertNull(read.get("mibexplorer.gone", null));
    // A stored value that is not an integer yields the default, 7.
    assertEquals(7, read.getInteger("mibexplorer.Address_a", 7));
  }

  @Test
  public void encryptedValueReadBackOnlyWithMasterKey() throws Exception {
    // as MIBExplorerFrame registers the protocols before it asks for the master password
    SecurityProtocols.getInstance().addDefaultProtocols();
    File file = new File(folder.getRoot(), "enc.cf");
    UserConfigFile cfg = new UserConfigFile();
    cfg.setConfigFile(file.getPath());
    // The master key is set before encrypting; the stored text is then a hex IV and a hex
    // ciphertext joined by #.
    cfg.setMasterKey("master-secret".getBytes());
    cfg.putBoolean("mibexplorer.MasterPasswordNeeded", true);
    String stored = TargetConfiguration.encryptPassphraseToHexString(
        new PropertyEncrypter(cfg), cfg, new OctetString("private"));
    cfg.put("mibexplorer.Community_a", stored);
    cfg.write();
    assertTrue("stored as ivHex#cipherHex", stored.contains("#"));

    UserConfigFile read = new UserConfigFile();
    read.setConfigFile(file.getPath());
    assertTrue(read.read(false));
    String value = read.get("mibexplorer.Community_a", null);
    // Without a master key, decryption hands back the stored text unchanged.
    assertEquals(value, TargetConfiguration.decryptPassphraseToHexString(
        new PropertyEncrypter(read), read, value));
    read.setMasterKey("master-secret".getBytes());
    String hex = TargetConfiguration.decryptPassphraseToHexString(
        new PropertyEncrypter(read), read, value);
    // With the same key, the decrypted hex converts back to the original community.
    assertEquals("private", OctetString.fromHexString(hex).toString());
  }
}
