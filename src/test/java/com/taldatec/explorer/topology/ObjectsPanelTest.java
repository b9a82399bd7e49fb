package com.taldatec.explorer.topology;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.taldatec.mib.MIBRepository;
import com.taldatec.util.UserConfigFile;

/**
 * The topology objects panel keeps its rows sorted by their object ID.
 */
public class ObjectsPanelTest {

  @Test
  public void savesObjectsSortedByObjectId() {
    UserConfigFile config = new UserConfigFile();
    config.putArray("mibexplorer.topo.instance",
                    new Vector(Arrays.asList("1.3.6.1.2.1.10", "1.3.6.1.2.1.9", "1.3.6.1.2.1.2")));
    config.putArray("mibexplorer.topo.instance.title",
                    new Vector(Arrays.asList("ten", "nine", "two")));
    ObjectsPanel panel = new ObjectsPanel(config, new MIBRepository());

    panel.load();
    panel.save();

    // by the numbers of the OIDs, not by their text
    assertEquals(Arrays.asList("1.3.6.1.2.1.2", "1.3.6.1.2.1.9", "1.3.6.1.2.1.10"),
                 config.getArray("mibexplorer.topo.instance"));
    assertEquals(Arrays.asList("two", "nine", "ten"),
                 config.getArray("mibexplorer.topo.instance.title"));
  }
}
