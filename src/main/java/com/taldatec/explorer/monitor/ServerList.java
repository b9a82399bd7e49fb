/*
 * Swing panel for choosing or typing a server or database address in an editable JClass combo
 * field. Recent entries are kept in a UserConfigFile under the key mibexplorer.server.address. The
 * constructor builds the layout, load fills the pick list from the config, and save writes the
 * list back with the current selection first. The field's default value comes from the shared
 * serverAddresses list, so it only reflects saved entries after load has run.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCComboField;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ServerList
    extends JPanel
{
    private JLabel jLabelServer = new JLabel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JCComboField server = new JCComboField();
    private UserConfigFile config;
    /**
     * Empty until load runs, which makes the initial default localhost.
     */
    private Vector serverAddresses = new Vector();

    public ServerList(UserConfigFile config)
    {
        this.config = config;

      // Exceptions while building the UI are printed and swallowed, so construction still succeeds
      // with a possibly partial panel.
      try {
            jbInit();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
    }

    public String getSelectedServer()
    {
        return server.getSelectedItem().toString();
    }

    public void load()
    {
        serverAddresses =
            config.getArray("mibexplorer.server.address");
        DefaultListModel pickList =
            new DefaultListModel();
        for (int i=0; i<serverAddresses.size(); i++) {
            pickList.addElement(serverAddresses.get(i));
        }
        // Data properties are rebuilt after serverAddresses changed, so the default becomes the
        // first saved address instead of the localhost set in jbInit.
        server.setDataProperties(getDataProperties());
        server.setPickList(pickList);
    }

    public void save()
    {
        Vector v = getServer();
        // A null result means nothing is selected, and the stored list is then left unchanged.
        if (v != null) {
            config.putArray("mibexplorer.server.address", v);
        }
    }

    public Vector getServer()
    {
        // The spare slot leaves room for a typed selection that is not yet among the items.
        Vector s =
            new Vector(server.getItemCount()+1);
        if (server.getSelectedItem() == null) {
            return null;
        }
        // Example: items [a, b, c] with b selected are copied as [a, b, c], removal gives [a, c],
        // and insertion gives [b, a, c]. A newly typed x alongside ten items is only inserted,
        // giving eleven entries.
        int max = Math.min(server.getItemCount(), 10);
        for (int i=0; i<max; i++) {
            s.addElement(server.getItemAt(i));
        }
        s.removeElement(server.getSelectedItem());
        s.insertElementAt(server.getSelectedItem(), 0);
        return s;
    }

    private MutableValueModel getValueModel() {
        MutableValueModel valueModel;
        // A null list, an empty list or a null first entry falls back to localhost; otherwise the
        // first stored address, which getServer saved as the selection, becomes the default.
        if (serverAddresses == null ||
            serverAddresses.size() <= 0 ||
            serverAddresses.get(0) == null) {
            valueModel = new MutableValueModel( String.class, "localhost");
        } else {
            valueModel = new MutableValueModel( String.class, serverAddresses.get(0));
        }
        return valueModel;
    }

    private DataProperties getDataProperties() {
        MutableValueModel valueModel = getValueModel();
        // The validator receives the model's current value, so the validator and the value model
        // start from the same default.
        return new DataProperties(
                        new JCStringValidator(
                            null,
                            "",
                            -1,
                            "",
                            null,
                            false,
                            "/QWERTZUIOPASDFGHJKLYXCVBNMqwertzuiopasdfghjklyxcvbnm.:-_1234567890",
                            "",
                            false,
                            valueModel.getValue()),
                        valueModel,
                        new JCInvalidInfo(
                             true,
                            JCInvalidInfo.RESTORE_PREVIOUS,
                            new Color(0,0,0,255),
                            new Color(255,255,255,255)));
    }

   void jbInit() throws Exception {
        jLabelServer.setText("URL of the MIB Explorer Server or DB:");
        this.setLayout(gridBagLayout1);
        server.setToolTipText("Please enter host name or IP address as [jdbc:<db>://]<host>[:<port>][/<db>[:<dbproperties>..]]");
        // This runs before load, while serverAddresses is still empty.
        server.setDataProperties(getDataProperties());
        this.add(jLabelServer, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        // Weight 1.0 with HORIZONTAL fill lets the combo field take the spare width while the
        // label keeps its natural size.
        this.add(server, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        server.setSelectOnEnter(true);
        server.setAutoComplete(true, true, true, false, null);
        server.setEditable(true);
   }
}
