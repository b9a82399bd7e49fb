/*
 * A preferences page for the built-in HTTP server, laid out as a grid of checkboxes, a port
 * spinner and three path pickers. loadProperties copies stored values (or defaults) from a
 * UserConfigFile into the widgets, and saveProperties writes the widget state back under the same
 * keys. The master "Enable HTTP Server" checkbox controls whether the other inputs can be edited:
 * setServletsEnabled greys them out or enables them, and it is called after loading and from the
 * item-change handler.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.FilePanel;
import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Acts as a PreferencesItem whose panel is the component itself, so the hosting dialog shows this
 * JPanel directly.
 */
public class HttpServerSettings extends JPanel implements PreferencesItem
{


  /**
   * Single GridBagLayout shared by every add call in jbInit; the grid has columns 0 to 3 and rows
   * 0 to 5.
   */
  private GridBagLayout layout = new GridBagLayout();
  private JCheckBox enableServerBox = new JCheckBox();
  private JLabel portLabel = new JLabel();
  private JCSpinField portSpin = new JCSpinField();
  private FilePanel contentDirPanel = new FilePanel();
  private JLabel contentDirLabel = new JLabel();
  private JCheckBox dataServletBox = new JCheckBox();
  private JCheckBox chartServletBox = new JCheckBox();
  private JLabel dataTemplateLabel = new JLabel();
  private FilePanel dataTemplatePanel = new FilePanel();
  private JLabel scriptDirLabel = new JLabel();
  private FilePanel scriptDirPanel = new FilePanel();
  private JCheckBox scriptServletBox = new JCheckBox();

  /**
   * If jbInit throws, the stack trace is printed and construction still completes, so the panel
   * may be only partly built.
   */
  public HttpServerSettings()
  {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  private void jbInit() throws Exception
  {
    this.setLayout(layout);
    enableServerBox.setToolTipText("Enables the built-in HTTP Server");
    enableServerBox.setText("Enable HTTP Server");
    // Registers the listener that reacts when the master checkbox is toggled; the listener
    // receives this panel.
    enableServerBox.addItemListener(new EnabledItemListener(this));
    portLabel.setText("HTTP Server Port:");
    contentDirPanel.setLabelText(null);
    contentDirPanel.setToolTipText("The resource directory where static content for the HTTP server is located. If empty static content is disabled");
    contentDirLabel.setText("HTTP Server Content Directory:");
    dataServletBox.setToolTipText("Enable monitor data servlet");
    dataServletBox.setText("Data Servlet");
    chartServletBox.setText("Chart Servlet");
    dataTemplateLabel.setText("Monitor Data Template:");
    scriptDirLabel.setText("Script Directory:");
    scriptServletBox.setToolTipText("Enables the servlet for running MIB Explorer scripts to generate HTML output");
    scriptServletBox.setText("Script Servlet");
    // Row 2 holds the port label and spinner. The enable checkbox spans rows 0 and 1 in column 0,
    // the data and chart servlet boxes share row 0, and the script servlet box sits in row 1.
    this.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(enableServerBox, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 0), 0, 0));
    this.add(contentDirPanel, new GridBagConstraints(1, 3, 3, 1, 1.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(contentDirLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(dataTemplateLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    // Of all the components, only the row-5 label and path panel have weighty 1.0, so any spare
    // height goes to the last row and the rows above stay packed at the top.
    this.add(scriptDirLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(dataServletBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 0), 0, 0));
    this.add(scriptServletBox, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
    this.add(chartServletBox, new GridBagConstraints(2, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    this.add(dataTemplatePanel, new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(scriptDirPanel, new GridBagConstraints(1, 5, 3, 1, 1.0, 1.0
            ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(portSpin, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
    // The port spinner accepts integers from 1 to 65535 in steps of 1. Its value model holds
    // Integer values and starts out null until loadProperties sets a port.
    portSpin.setDataProperties(
            new DataProperties(
                    new JCIntegerValidator(
                            null,new Integer(1),
                            new Integer(65535),
                            null, false,
                            null,
                            new Integer(1),"#,##0.###;-#,##0.###",
                            false, false, false, null, new Integer(1)
                    ),
                    new MutableValueModel(Integer.class, null),
                    new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                            new Color(255, 255, 255, 255))));
    // The content and script pickers are limited to directories, while the data template picker
    // gets no selection mode here and has its path text enabled for typing.
    contentDirPanel.setSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
    dataTemplatePanel.setPathTextEnabled(true);
    dataTemplatePanel.setLabelText(null);
    scriptDirPanel.setLabelText(null);
    scriptDirPanel.setSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
  }

  @Override
  public JPanel getPanel()
  {
    // The preferences host gets this same instance back; no separate panel is created.
    return this;
  }

  @Override
  public String getShortTitle()
  {
    return "HTTP Server Settings";
  }

  @Override
  public String getTitle()
  {
    return "HTTP-Server";
  }

  @Override
  public String getDescription()
  {
    return
            "MIB Explorer's built-in HTTP server can be used to remotely access "+
                    "monitor data and charts, static content, and run scripts to produce " +
                    "while MIB Explorer or MIB Explorer Server is running. " +
                    "The HTTP server has three built-in servlets that dynamically generate " +
                    "chart images, data HTML for all running (loaded) monitors, and run scripts. " +
                    "The servlets can be individually enabled." +
                    "\n\n"+
                    "By providing a 'content directory' its content can be accessed under "+
                    "the 'html' root context. By leaving the 'content directory' empty, no static "+
                    "content is served.";
  }

  @Override
  public String getTooltip()
  {
    // An empty string is returned, so this page has no tooltip text.
    return "";
  }

  @Override
  public void saveProperties(UserConfigFile config)
  {
    // Each key here matches the key that loadProperties reads, so saving and then reloading gives
    // the same widget state.
    config.putBoolean("mibexplorer.http.server.enabled",
            enableServerBox.isSelected());
    config.putBoolean("mibexplorer.http.server.chart.enabled",
            chartServletBox.isSelected());
    config.putBoolean("mibexplorer.http.server.data.enabled",
            dataServletBox.isSelected());
    config.putBoolean("mibexplorer.http.server.script.enabled",
            scriptServletBox.isSelected());
    // The three paths are stored as they come back from the file panels; an empty content
    // directory means static content is not served, as the description states.
    config.put("mibexplorer.http.server.dir",
            contentDirPanel.getPath());
    config.put("mibexplorer.http.server.script.dir",
            scriptDirPanel.getPath());
    config.put("mibexplorer.http.server.data.template",
            dataTemplatePanel.getPath());
    // The spinner value is read as a Number and stored as an int, for example an Integer 8080 is
    // saved as 8080.
    config.putInteger("mibexplorer.http.server.port",
            ((Number)portSpin.getValue()).intValue());
  }

  @Override
  public boolean isOK()
  {
    // Always accepts the page. The only range check on input is the port validator's 1 to 65535
    // limit.
    return true;
  }

  @Override
  public void loadProperties(UserConfigFile config)
  {
    // Every flag defaults to false when its key is missing, so a new configuration starts with the
    // server and all servlets off.
    enableServerBox.setSelected(config.getBoolean("mibexplorer.http.server.enabled",
            false));
    chartServletBox.setSelected(config.getBoolean("mibexplorer.http.server.chart.enabled",  false));
    dataServletBox.setSelected(config.getBoolean("mibexplorer.http.server.data.enabled", false));
    scriptServletBox.setSelected(config.getBoolean("mibexplorer.http.server.script.enabled", false));
    // A missing path defaults to an empty string.
    contentDirPanel.setPath(config.get("mibexplorer.http.server.dir", ""));
    scriptDirPanel.setPath(config.get("mibexplorer.http.server.script.dir", ""));
    dataTemplatePanel.setPath(config.get("mibexplorer.http.server.data.template", ""));
    // A missing port defaults to 8080.
    portSpin.setValue(new Integer(config.getInteger("mibexplorer.http.server.port",
            8080)));
    // Called explicitly because a Swing checkbox fires no item event when setSelected leaves its
    // state unchanged, so without this call the dependent controls could stay out of step with the
    // loaded flag.
    setServletsEnabled(enableServerBox.isSelected());
  }

  public void enableHTTPServer_itemStateChanged(ItemEvent e)
  {
    // SELECTED enables the dependent inputs and DESELECTED disables them.
    setServletsEnabled(e.getStateChange() == ItemEvent.SELECTED);
  }

  /**
   * Switches the servlet boxes, the port spinner and the three path panels together; the master
   * checkbox and the labels are never touched, so the user can always turn the server back on.
   */
  private void setServletsEnabled(boolean enabled)
  {
    dataServletBox.setEnabled(enabled);
    chartServletBox.setEnabled(enabled);
    scriptServletBox.setEnabled(enabled);
    contentDirPanel.setEnabled(enabled);
    portSpin.setEnabled(enabled);
    scriptDirPanel.setEnabled(enabled);
    dataTemplatePanel.setEnabled(enabled);
  }

}
