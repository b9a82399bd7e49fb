/*
 * Presents a tabbed preferences dialog that copies stored settings from a user configuration file
 * into Swing and spin-field widgets, and writes them back only when Save is pressed. Construction
 * order matters: the configuration is attached first, jbInit builds and ranges the widgets, and
 * only then does init load stored values, so sliders are not clamped to their default ranges. The
 * constructor also sets the local SNMP engine ID and boot counter on both the SNMP session and the
 * trap proxy's session, and Save applies them again with the seconds elapsed since construction.
 * Cancel reloads every widget that init manages from the configuration, and getResult reports
 * which of the two buttons closed the dialog.
 */
package com.taldatec.explorer;

import com.taldatec.common.ShufflePanel;
import com.taldatec.common.lf.LookAndFeelConfigPanel;
import com.taldatec.explorer.editors.OctetTextField;
import com.taldatec.explorer.traps.TrapPortsConfig;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.JCTableDataListener;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OctetString;

/**
 * This dialog allows to configure user preferences.
 *
 */

public class PreferencesDialog extends JDialog
    implements JCTableDataListener, ChangeListener
{

  /** Result value for save (expressed by {@link #getResult}) */
  public static final int SAVE = 0;

  /** Result value for canceling (expressed by {@link #getResult}) */
  public static final int CANCEL = 1;

  /**
   * Root panel of the content pane: the tabbed pane sits in its centre and the separator plus
   * button row sit at its south edge.
   */
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel2 = new JPanel();
  /**
   * Etched border for jPanel2, the thin separator strip drawn above the Save and Cancel buttons.
   */
  Border border1;
  JPanel jPanel3 = new JPanel();
  JButton jButtonSave = new JButton();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton jButtonCancel = new JButton();
  Border border2,border3,border4;
  /**
   * Source and sink for every setting: init reads widget values from it and the Save handler
   * writes them back. It must be set before init runs, which is why the constructor calls
   * setConfig before anything else.
   */
  private UserConfigFile config;

  // parent frame
  private Frame parentFrame;
  /**
   * Supplies the MIB set names that init places into the MIB set combo box each time it runs.
   */
  private com.taldatec.explorer.MIBSetPanel mibSetPanel;

  /**
   * Starts as CANCEL and is changed only by the Save and Cancel handlers, so a dialog closed by
   * other means keeps whatever value was set last.
   */
  private int result = CANCEL;
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel jPanelRep = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JLabel jLabelRepPath = new JLabel();
  JTextField jTextFieldRepPath = new JTextField();
  JButton jButtonEdit = new JButton();
  Border border5;
  Border border6;
  JPanel jPanelButtons = new JPanel();
  JButton jButtonRemoveTarget = new JButton();
  JLabel jLabelNul = new JLabel();
  
  /**
   * This session and the trap proxy's session both receive the same local engine ID and boot
   * count, once in the constructor and again on each Save, so the two stay in step.
   */
  private Snmp snmp;
  private TrapProxy trapProxy;
  /**
   * Wall-clock time in milliseconds taken during construction; Save subtracts it from the current
   * time and divides by 1000 to get the engine time in whole seconds.
   */
  private long engineStartTime;
  /**
   * Boot counter in force for this run. The constructor has already stored the next value in the
   * configuration, so this field and the stored value differ by one, except after a wrap.
   */
  private int engineBoots;
  
  FlowLayout flowLayout2 = new FlowLayout();
  JPanel jPanelSNMPExt = new JPanel();
  BorderLayout borderLayout8 = new BorderLayout();
  JPanel jPanel9 = new JPanel();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  Border border7;
  JLabel jLabelBulk = new JLabel();
  JSlider jSliderBulk = new JSlider();
  BorderLayout borderLayout9 = new BorderLayout();
  JPanel jPanel10 = new JPanel();
  JPanel jPanel11 = new JPanel();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  JCheckBox jCheckBoxSetReadonly = new JCheckBox();
  JPanel jPanelTraps = new JPanel();
  BorderLayout borderLayout10 = new BorderLayout();
  /**
   * Trap port settings panel placed at the top of the Traps tab; the constructor initialises it
   * with the parent frame and the trap proxy.
   */
  TrapPortsConfig trapPortsConfig = 
      new TrapPortsConfig();
  JPanel jPanelTrapUser = new JPanel();
  Border border8;
  TitledBorder titledBorder1;
  BorderLayout borderLayout11 = new BorderLayout();
  /**
   * Shuffle panel listing available principals on the left and enabled principals on the right;
   * the constructor makes every cell of the right table non-editable.
   */
  com.taldatec.common.ShufflePanel shufflePanelTrapUser = new ShufflePanel();
  JPanel jPanelSecLevel = new JPanel();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  Border border9;
  JLabel jLabelEngineID = new JLabel();
  /**
   * Authoritative engine ID of the trap receiver. init fills it from the configuration, the
   * Default button fills it with getDefaultEngineID, and Save checks its parsed length before
   * storing it.
   */
  com.taldatec.explorer.editors.OctetTextField engineID = 
      new com.taldatec.explorer.editors.OctetTextField();
  JLabel jLabelMaxPDUSize = new JLabel();
  JSlider jSliderMaxPDUSize = new JSlider();
  JLabel jLabelMaxPacketSize = new JLabel();
  /**
   * Spin field for the maximum inbound packet size. jbInit gives it a validator and a value model
   * seeded with 1500, and init then overwrites that with the stored value.
   */
  JCSpinField maxPacketSize = new JCSpinField();
  JLabel jLabelRestartNote = new JLabel();
  JPanel jPanelGeneral = new JPanel();
  JLabel jLabelContext = new JLabel();
  JTextField jTextFieldContext = new JTextField();
  JLabel jLabelContextEngineID = new JLabel();
  com.taldatec.explorer.editors.OctetTextField jTextFieldContextEngineID = 
      new com.taldatec.explorer.editors.OctetTextField(false);
  JPanel jPanel12 = new JPanel();
  BorderLayout borderLayout12 = new BorderLayout();
  JCheckBox askOverwriteFile = new JCheckBox();
  GridBagLayout gridBagLayout6 = new GridBagLayout();
  JPanel jPanel13 = new JPanel();
  JCheckBox jCheckBoxHtml = new JCheckBox();
  JLabel jLabelFontSize = new JLabel();
  JSlider jSliderFonSize = new JSlider();
  GridBagLayout gridBagLayout7 = new GridBagLayout();
  JLabel jLabelMaxChanges = new JLabel();
  JSlider jSliderMaxChanges = new JSlider();
  Border border10;
  TitledBorder titledBorder2;
  Border border11;
  JPanel jPanelAlarm = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  Border border12;
  TitledBorder titledBorder3;
  Border border13;
  BorderLayout borderLayout3 = new BorderLayout();
  JLabel jLabelAlarmPath = new JLabel();
  JTextField jTextFieldAlarmHistoryPath = new JTextField();
  JButton jButtonEditAlarmPath = new JButton();
  GridBagLayout gridBagLayout8 = new GridBagLayout();
  JLabel jLabelMIBSet = new JLabel();
  JComboBox jComboBoxMIBSet = new JComboBox();
  JCheckBox autoLoadMIBSets = new JCheckBox();
  GridBagLayout gridBagLayout9 = new GridBagLayout();
  JCheckBox jCheckBoxResolveOID = new JCheckBox();
  JCheckBox jCheckBoxSplit = new JCheckBox();
  Border border14;
  TitledBorder titledBorder4;
  JCheckBox jCheckBoxImmediateRefresh = new JCheckBox();
  JCheckBox jCheckBoxStoreAlarmHistory = new JCheckBox();
  JLabel jLabelEID = new JLabel();
  /**
   * Engine ID field whose focus-lost and input method events are routed to onEngineIDChanged.
   */
  OctetTextField octetTextFieldEngineID = new OctetTextField(false);
  JButton jButtonDiscoverEngineID = new JButton();
  JPanel jPanelTrapProperties = new JPanel();
  Border border15;
  TitledBorder titledBorder5;
  Border border16;
  GridBagLayout gridBagLayout10 = new GridBagLayout();
  JCheckBox jCheckBoxBeepOnTrap = new JCheckBox();
  JCheckBox jCheckBoxBring2Front = new JCheckBox();
  JButton jButtonDefaultEngineID = new JButton();
  JLabel jLabelMinInbound = new JLabel();
  /**
   * Read-only display of the figure computed by updateMinInbound from the two SNMP sliders.
   */
  JTextField jTextFieldMinInbound = new JTextField();
  /**
   * log4j category that receives debug lines whenever a local engine ID and boot count are
   * applied.
   */
  private Category logger = 
      Category.getInstance("SNMP.v3");
  JLabel jLabelSNMPv3Timeout = new JLabel();
  JSlider jSliderSNMPv3Timeout = new JSlider();
  JCheckBox syntaxHighlighting = new JCheckBox();
  /**
   * Look-and-feel sub-panel; it receives the same configuration in the constructor and writes its
   * own settings when Save calls its save method.
   */
  private LookAndFeelConfigPanel lookAndFeelConfigPanel = 
      new LookAndFeelConfigPanel(true);

  private JSlider autoInhibitionSlider = new JSlider();
  private JLabel autoInhibitionLabel = new JLabel();
  private JCheckBox compileLeniently = new JCheckBox();
  JPanel Security = new JPanel();
  JPanel jPanelSecurity = new JPanel();
  GridBagLayout gridBagLayout11 = new GridBagLayout();
  JLabel jLabelSecret = new JLabel();
  JTextField serverSecret = new JTextField();
  JTextArea jTextArea1 = new JTextArea();
  
  /**
   * Wires collaborators, builds the widgets, applies the stored engine identity to both SNMP
   * sessions, advances the stored boot counter and finally loads the widget values.
   */
  public PreferencesDialog(UserConfigFile config, Snmp snmp,
                           TrapProxy trapProxy,
                           com.taldatec.explorer.MIBSetPanel mibSetPanel,
                           Frame jAOFrame, String title, 
                           boolean modal)
  {
    super(jAOFrame, title, modal);
    this.snmp = snmp;
    this.trapProxy = trapProxy;
    this.mibSetPanel = mibSetPanel;
    parentFrame = jAOFrame;
    // Must run before init and before the engine ID lookup below, both of which dereference the
    // configuration.
    setConfig(config);
    lookAndFeelConfigPanel.setConfig(config);
    trapPortsConfig.init(parentFrame, trapProxy);
    // A copy of the right table's default cell style is made non-editable and applied to all
    // cells, so enabled principals can be shown but not edited in place while the default style
    // object itself stays untouched.
    JCCellStyle cs = new JCCellStyle(
          shufflePanelTrapUser.getRightTable().getDefaultCellStyle());
    cs.setEditable(false);
    shufflePanelTrapUser.getRightTable().setCellStyle(
        JCTable.ALLCELLS, JCTable.ALLCELLS, cs);
    
    // A failure inside jbInit is printed and construction carries on; pack sits in the same try
    // block, so it is skipped in that case.
    try {
      jbInit();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    
    // A missing key yields the computed default, and a stored value that is empty or only
    // whitespace is replaced by the default as well.
    String engineIDStr = config.get("mibexplorer.EngineID", 
                                    getDefaultEngineID());
    if (engineIDStr.trim().length() == 0) {
      engineIDStr = getDefaultEngineID();
    }
    // On first run the key is absent and the counter starts at 0. A non-numeric stored value makes
    // parseInt throw NumberFormatException out of the constructor.
    engineBoots = Integer.parseInt(config.get("mibexplorer.EngineBoots", "0"));
    // Engine time is passed as 0 here; Save later supplies the elapsed seconds. The same parsed
    // octets go to both sessions.
    snmp.setLocalEngine(
        OctetTextField.getOctetString(engineIDStr).getValue(), engineBoots, 0);
    trapProxy.getSession().setLocalEngine(
        OctetTextField.getOctetString(engineIDStr).getValue(), engineBoots, 0);
    logger.debug("Set local engine ID: "+
                 OctetTextField.getOctetString(engineIDStr).toHexString() +
                 " = "+
                 engineBoots);
    engineStartTime = System.currentTimeMillis();
    // Guards the increment below, since Integer.MAX_VALUE plus 1 wraps to Integer.MIN_VALUE. A
    // stored 5 gives an engine boot count of 5 and stores "6"; a stored 2147483647 is applied as
    // is, then the field becomes 0 and "1" is stored.
    if (engineBoots == Integer.MAX_VALUE) {
      engineBoots = 0;
    }
    config.put("mibexplorer.EngineBoots", ""+(engineBoots+1));
    
    // Runs after jbInit so that slider ranges already exist. If it ran first, a stored undo limit
    // of 150 would be clamped to the default maximum of 100 and stay there after the maximum is
    // raised to 200.
    init();
    // Tab selection changes are delivered to stateChanged, whose body is empty.
    jTabbedPane1.addChangeListener(this);
  }

  /**
   * Copies stored values into the widgets; it is called by the constructor and by the Cancel
   * handler. Boolean.valueOf treats any text other than "true", ignoring case, as false, and
   * Integer.valueOf throws NumberFormatException on non-numeric text.
   */
  public void init() {
    // The combo box is emptied first so repeated calls do not duplicate entries; the blank first
    // item lets no MIB set be selected.
    jComboBoxMIBSet.removeAllItems();
    jComboBoxMIBSet.addItem("");
    Vector v =  new Vector(mibSetPanel.getMIBSetNames());
    // Sorts by natural ordering, so the names must be mutually comparable; otherwise
    // ClassCastException is thrown.
    Collections.sort(v);
    for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
      jComboBoxMIBSet.addItem(en.nextElement());
    }
    
    // Each slider clamps the value into the range jbInit set, so a stored font size of 7 is shown
    // as 4.
    jSliderFonSize.setValue(
        Integer.valueOf(config.get("mibexplorer.NodeViewFontSize", "2")));
    jSliderFonSize.setSnapToTicks(true);
    jSliderBulk.setValue(
        Integer.valueOf(config.get("mibexplorer.MaxRepetitions", "25")));
    jSliderMaxPDUSize.setValue(
        Integer.valueOf(config.get("mibexplorer.MaxVBS", "50")));
    jSliderMaxChanges.setValue(
        Integer.valueOf(config.get("mibexplorer.MaxUndoSteps", "100")));
    jSliderSNMPv3Timeout.setValue(
        Integer.valueOf(config.get("mibexplorer.SNMPv3.Timeout", "5")));
    // The default 65535 here replaces the 1500 that jbInit seeded into the spin field's value
    // model.
    maxPacketSize.setValue(
        new Integer(config.get("mibexplorer.MaxPacketSize", "65535")));
    jTextFieldRepPath.setText(config.get("mibexplorer.RepositoryPath",
                                         "mibrepository"));
    jTextFieldAlarmHistoryPath.setText(config.get(
        "mibexplorer.NotificationHistoryPath", ""));
    jCheckBoxHtml.setSelected(Boolean.valueOf(config.get(
        "mibexplorer.ColoredSMI","true")).booleanValue());
    jCheckBoxSplit.setSelected(Boolean.valueOf(config.get(
        "mibexplorer.VerticalSplit","true")).booleanValue());
    jCheckBoxResolveOID.setSelected(Boolean.valueOf(config.get(
      "mibexplorer.ResolveOIDs","true")).booleanValue());
    jCheckBoxImmediateRefresh.setSelected(Boolean.valueOf(config.get(
        "mibexplorer.RefreshMode","false")).booleanValue());
    jCheckBoxStoreAlarmHistory.setSelected(Boolean.valueOf(config.get(
        "mibexplorer.NotificationPersistency","false")).booleanValue());
    autoLoadMIBSets.setSelected(Boolean.valueOf(config.get(
        "mibexplorer.AutoLoadMIBSet","true")).booleanValue());
    jCheckBoxBeepOnTrap.setSelected(Boolean.valueOf(config.get(
        "mibexplorer.trap.beep","true")).booleanValue());
    jCheckBoxBring2Front.setSelected(Boolean.valueOf(config.get(
        "mibexplorer.trap.toFront","true")).booleanValue());
    // Read through isSetReadonly, which consults the configuration rather than the checkbox.
    jCheckBoxSetReadonly.setSelected(isSetReadonly());
    serverSecret.setText(config.get("mibexplorer.server.secret", ""));
    compileLeniently.setSelected(config.getBoolean(
        "mibexplorer.compile.leniently", false));
    askOverwriteFile.setSelected(isAskBeforeOverwrite());
    // setSelected fires an item event only when the state actually changes, so the Edit button's
    // enabled state is set directly here to cover the case where the checkbox keeps its state.
    jButtonEditAlarmPath.setEnabled(jCheckBoxStoreAlarmHistory.isSelected());
    // Unlike the constructor, a stored value that is blank is shown as blank here; only a missing
    // key yields the default text.
    engineID.setText(
        config.get("mibexplorer.EngineID", getDefaultEngineID()));
    syntaxHighlighting.setSelected(
        config.getBoolean("taldatec.smi.editor.SyntaxHighlighting", true));
    autoInhibitionSlider.setValue(
        config.getInteger("mibexplorer.trap.autoinhibition.queue.size", 2));
  }
  
  /**
   * Builds engine ID text from four fixed prefix octets, one format octet, then the local host's
   * address bytes; the format octet is 01 with the address and 04 when the host lookup fails and
   * fixed text bytes are used instead. An IPv4 address gives 4 + 1 + 4 = 9 octets and the fallback
   * gives 4 + 1 + 11 = 16, both inside the 5 to 32 range Save accepts. Being static, it can be
   * called without a dialog instance.
   */
  public static String getDefaultEngineID() {
    String type = "01 ";
    OctetString ip = new OctetString();
    try {
      ip.setValue(InetAddress.getLocalHost().getAddress());
    }
    catch (UnknownHostException ex) {
      // Host lookup failed, so the format octet switches and the bytes of a fixed text replace the
      // address.
      type = "04 ";
      ip.setValue("MIBExplorer".getBytes());
    }
    
    // The prefix is written with space separators, while the suffix uses whatever format
    // OctetString.toHexString produces.
    return "80 00 13 70 "+type+ip.toHexString();
  }

  /**
   * Delegates with every collaborator and the owner frame set to null, an empty title and a
   * modeless dialog.
   */
  public PreferencesDialog() {
    this(null, null, null, null, null, "", false);
  }

  /**
   * A missing key counts as true, so overwrite confirmation is on by default.
   */
  private boolean isAskBeforeOverwrite() {
    return (Boolean.valueOf(config.get("mibexplorer.AskBeforeOverwritingFile",
        "true"))).booleanValue();
  }

  /**
   * Reads the checkbox itself, so the answer reflects unsaved changes made in the dialog.
   */
  public boolean isBeepOnTrap() {
    return jCheckBoxBeepOnTrap.isSelected();
  }

  public boolean isBring2FrontOnTrap() {
    return jCheckBoxBring2Front.isSelected();
  }

  /**
   * Creates the borders, sets texts, ranges and listeners on each widget, then assembles the panel
   * tree and tabs; it only builds the user interface and reads no configuration values.
   */
  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,new Color(142, 142, 142));
    // Empty borders here serve purely as padding around the various panels.
    border2 = BorderFactory.createEmptyBorder(10,10,10,10);
    border3 = BorderFactory.createEmptyBorder(10, 20, 10, 20);
    border4 = BorderFactory.createEmptyBorder(20, 20, 10, 20);
    border5 = BorderFactory.createEmptyBorder(10,10,10,10);
    border6 = BorderFactory.createEmptyBorder(15,10,10,10);
    border7 = BorderFactory.createEmptyBorder(10,10,10,10);
    border8 = new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border8,
        "SNMPv3 Security Parameters");
    border9 = BorderFactory.createEmptyBorder(10,10,10,10);
    border10 = new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,new Color(148, 145, 140));
    titledBorder2 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,
        new Color(148, 145, 140)),"MIB Repository");
    border11 = BorderFactory.createCompoundBorder(
        titledBorder2,
        BorderFactory.createEmptyBorder(10,10,10,10));
    border12 = new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,new Color(148, 145, 140));
    titledBorder3 = new TitledBorder(border12,
        "Alarm History");
    border13 = BorderFactory.createCompoundBorder(
        new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,
                                               new Color(148, 145, 140)),
                         "Notification History"), 
                         BorderFactory.createEmptyBorder(10, 10, 10, 10));
    border14 = new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,new Color(148, 145, 140));
    titledBorder4 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,
        new Color(148, 145, 140)),
       "Structure of Management Information (SMI) View");
    border15 = new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,
                                     new Color(148, 145, 140));
    titledBorder5 = new TitledBorder(border15, "General");
    border16 = BorderFactory.createCompoundBorder(
        new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,java.awt.Color.white,
                                               new Color(148, 145, 140)),
                         "Actions On New Trap"), 
                         BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Layout assembly of the button area begins here; the tab contents are added further down.
    panel1.setLayout(borderLayout1);
    jPanel1.setLayout(borderLayout2);
    jPanel2.setBorder(border1);
    // A two-pixel-high strip with the etched border, drawn as a separator line above the button
    // row.
    jPanel2.setPreferredSize(new Dimension(14, 2));
    jButtonSave.setText("Save");
    jButtonSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonSave_actionPerformed(e);
      }
    });
    jPanel3.setLayout(flowLayout1);
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    flowLayout1.setHgap(10);
    flowLayout1.setVgap(10);
    jButtonCancel.setText("Cancel");
    jButtonCancel.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    jPanelRep.setLayout(verticalFlowLayout1);
    jPanelRep.setBorder(border4);
    jPanel4.setLayout(gridBagLayout9);
    jPanel4.setBorder(border3);
    jPanel5.setLayout(borderLayout4);
    jLabelRepPath.setText("MIB Repository Path:");
    // Not editable by typing; the path changes only through the directory chooser behind the Edit
    // button.
    jTextFieldRepPath.setEditable(false);
    jTextFieldRepPath.setColumns(20);
    jButtonEdit.setText("Edit");
    jButtonEdit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonEdit_actionPerformed(e);
      }
    });
    borderLayout4.setHgap(10);
    borderLayout4.setVgap(10);
    jLabelNul.setText(" ");
    jPanelButtons.setLayout(flowLayout2);
    jPanelSNMPExt.setLayout(borderLayout8);
    jPanel9.setLayout(gridBagLayout3);
    jPanelSNMPExt.setBorder(border7);
    jLabelBulk.setToolTipText("Maximum GETBULK repetitions per SNMPv2c/v3 PDU");
    jLabelBulk.setText("Get Bulk Repetitions:");
    // Set before the change listener is attached below, so this assignment does not trigger
    // updateMinInbound.
    jSliderBulk.setValue(25);
    jSliderBulk.setMajorTickSpacing(10);
    jSliderBulk.setPaintTicks(true);
    jSliderBulk.setMinorTickSpacing(5);
    jSliderBulk.setPaintLabels(true);
    jSliderBulk.setToolTipText("");
    // Both this slider and the maximum VBs slider feed updateMinInbound, whose result depends on
    // their product.
    jSliderBulk.addChangeListener(new ChangeListener() {

      public void stateChanged(ChangeEvent e) {
        jSliderBulk_stateChanged(e);
      }
    });
    jPanel10.setLayout(gridBagLayout4);
    borderLayout9.setHgap(10);
    borderLayout9.setVgap(10);
    jCheckBoxSetReadonly.setText("Allow editing of objects with MAX-ACCESS read-only.");
    jCheckBoxSetReadonly.setToolTipText("Allows editiong OBJECT-TYPE instances even if not writable by MIB specification");
    jCheckBoxSetReadonly.setActionCommand("Ignore MAX-ACCESS read-only and always allow write access.");
    jPanelTraps.setLayout(borderLayout10);
    jPanelTrapUser.setBorder(titledBorder1);
    jPanelTrapUser.setLayout(borderLayout11);
    shufflePanelTrapUser.setLeftTitle("Available Principals");
    shufflePanelTrapUser.setRightTitle("Enabled Principals");
    jPanelSecLevel.setLayout(gridBagLayout5);
    jPanelTraps.setBorder(border9);
    jLabelEngineID.setText("Authoritative Engine ID:");
    jLabelMaxPDUSize.setToolTipText("Maximum variable bindings send in a request PDU");
    jLabelMaxPDUSize.setText("Maximum VBs per PDU:");
    jSliderMaxPDUSize.setMinorTickSpacing(5);
    jSliderMaxPDUSize.setMajorTickSpacing(10);
    jSliderMaxPDUSize.setPaintLabels(true);
    jSliderMaxPDUSize.setPaintTicks(true);
    jSliderMaxPDUSize.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        jSliderMaxPDUSize_stateChanged(e);
      }
    });
    jLabelMaxPacketSize.setText("Maximum inbound packet size:");
    maxPacketSize.setToolTipText("");
    // Gives the spin field an integer validator with the bounds 384 and 65535, a value model
    // seeded with 1500 and, on invalid input, restoring the previous value with black on white
    // colours.
    maxPacketSize.setDataProperties(new DataProperties(
        new JCIntegerValidator(null,
        new Integer(384), new Integer(65535), null, false, null, new Integer(10),
        "#,##0.###;-#,##0.###", false, false, false, null, new Integer(1500)),
        new MutableValueModel(Integer.class,
        new Integer("1500")),
        new JCInvalidInfo(true,
        JCInvalidInfo.RESTORE_PREVIOUS,
        new java.awt.Color(0, 0, 0, 255), new java.awt.Color(255, 255, 255, 255))));
    jLabelRestartNote.setText("(Will take effect after next restart)");
    jPanelGeneral.setLayout(borderLayout12);
    jLabelContext.setText("Context:");
    jLabelContextEngineID.setText("Context Engine ID:");
    askOverwriteFile.setText("Ask before overwriting a file");
    jPanel12.setLayout(gridBagLayout6);
    jCheckBoxHtml.setToolTipText("");
    jCheckBoxHtml.setText("Colored view of SMI text");
    jLabelFontSize.setText("Font size of SMI view:");
    // The value 2 is set first and the range is then narrowed to 1 through 4, which still contains
    // it.
    jSliderFonSize.setValue(2);
    jSliderFonSize.setMaximum(4);
    jSliderFonSize.setMinimum(1);
    jSliderFonSize.setMajorTickSpacing(1);
    jSliderFonSize.setPaintLabels(true);
    jPanel13.setLayout(gridBagLayout7);
    jLabelMaxChanges.setText("Maximum number of undo/redo steps:");
    jSliderMaxChanges.setMinorTickSpacing(10);
    jSliderMaxChanges.setMajorTickSpacing(50);
    jSliderMaxChanges.setPaintLabels(true);
    // 100 is the default maximum, so it fits before the maximum is raised to 200; init later sets
    // the stored value within the wider range.
    jSliderMaxChanges.setValue(100);
    jSliderMaxChanges.setPaintTicks(true);
    jSliderMaxChanges.setMaximum(200);
    jPanel5.setBorder(border11);
    jPanelAlarm.setBorder(border13);
    jPanelAlarm.setLayout(borderLayout3);
    jLabelAlarmPath.setText("Notification History File:");
    jTextFieldAlarmHistoryPath.setToolTipText("Path of the notification history file that stores notification persistently");
    // Like the repository path, this text changes only through the file chooser.
    jTextFieldAlarmHistoryPath.setEditable(false);
    jButtonEditAlarmPath.setText("Edit");
    jButtonEditAlarmPath.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButtonEditAlarmPath_actionPerformed(e);
      }
    });
    borderLayout3.setHgap(10);
    borderLayout3.setVgap(10);
    autoLoadMIBSets.setText("Automatically load a target's MIB set if present");
    autoLoadMIBSets.setToolTipText("When a target has an associated MIB set it will be loaded when the target is selected");
    jCheckBoxResolveOID.setText("Resolve OIDs to object names where possible");
    jCheckBoxSplit.setText("Split view horizontally");
    jPanel13.setBorder(titledBorder4);
    jCheckBoxImmediateRefresh.setText("Refresh browse view during operation (slow)");
    jCheckBoxImmediateRefresh.setToolTipText("Refresh view while browsing rather than when finished.  (Although the latter is faster)");
    jCheckBoxImmediateRefresh.setActionCommand("Refresh table and browse views immediately (slower)");
    jCheckBoxStoreAlarmHistory.setText("Use persistent notification history");
    jCheckBoxStoreAlarmHistory.setToolTipText("Store traps to below specified file and reloaded at next restart");
    jCheckBoxStoreAlarmHistory.setActionCommand("Use persistent notification history");
    // Keeps the history file Edit button enabled only while persistent notification history is
    // selected.
    jCheckBoxStoreAlarmHistory.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jCheckBoxStoreAlarmHistory_itemStateChanged(e);
      }
    });
    jLabelEID.setText("Engine ID:");
    octetTextFieldEngineID.setToolTipText("Engine ID of target - will be discovered when left empty");
    octetTextFieldEngineID.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        octetTextFieldEngineID_focusLost(e);
      }
    });
    // Both input method callbacks lead to the same handler as the focus-lost event.
    octetTextFieldEngineID.addInputMethodListener(new InputMethodListener() {
      public void inputMethodTextChanged(InputMethodEvent e) {
        octetTextFieldEngineID_caretPositionChanged(e);
      }

      public void caretPositionChanged(InputMethodEvent e) {
        octetTextFieldEngineID_caretPositionChanged(e);
      }
    });
    jPanelTrapProperties.setBorder(border16);
    jPanelTrapProperties.setLayout(gridBagLayout10);
    jCheckBoxBeepOnTrap.setText("Beep");
    jCheckBoxBeepOnTrap.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCheckBoxBeepOnTrap_actionPerformed(e);
      }
    });
    jCheckBoxBring2Front.setText("Bring trap receiver to front");
    jButtonDefaultEngineID.setToolTipText("Sets the default authoritative engine ID");
    jButtonDefaultEngineID.setText("Default");
    // The Default button only fills the field; nothing reaches the configuration or the sessions
    // until Save.
    jButtonDefaultEngineID.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDefaultEngineID_actionPerformed(e);
      }
    });
    engineID.setToolTipText("The authoritative engine ID of the trap receiver");
    jLabelMinInbound.setToolTipText("");
    jLabelMinInbound.setText("Recommended minimum inbound packet size:");
    // Disabled and non-editable because its value is always computed from the sliders.
    jTextFieldMinInbound.setEnabled(false);
    jTextFieldMinInbound.setEditable(false);
    jLabelSNMPv3Timeout.setText("Engine ID discovery timeout (1/10s):");
    jSliderSNMPv3Timeout.setMinorTickSpacing(1);
    jSliderSNMPv3Timeout.setMajorTickSpacing(10);
    jSliderSNMPv3Timeout.setPaintLabels(true);
    jSliderSNMPv3Timeout.setValue(5);
    jSliderSNMPv3Timeout.setPaintTicks(true);
    // Range 0 to 50; per the label the unit is tenths of a second, so 50 stands for five seconds.
    jSliderSNMPv3Timeout.setMaximum(50);
    syntaxHighlighting.setToolTipText("Uncheck to disable syntax highlighting in MIB file editor");
    syntaxHighlighting.setText("MIB file editor syntax highlighting");
    autoInhibitionSlider.setMajorTickSpacing(10);
    autoInhibitionSlider.setMinorTickSpacing(1);
    autoInhibitionSlider.setPaintLabels(true);
    autoInhibitionSlider.setPaintTicks(true);
    // The track is hidden, leaving labels every 10 and ticks every 1 on the default 0 to 100
    // range.
    autoInhibitionSlider.setPaintTrack(false);
    autoInhibitionSlider.setToolTipText(
        "Number of traps/second that may be received before auto-inhibition " +
        "hides them (0 disables auto-inhibition)");
    autoInhibitionSlider.setValue(2);
    autoInhibitionLabel.setText("Auto-Inhibition:");
    compileLeniently.setToolTipText(
        "This option minimizes syntax checks but you will not get support " +
        "for problems caused by using incorrect MIBs compiled with this option");
    compileLeniently.setText("Compile MIBs leniently (Caution: use at your own risk!)");
    compileLeniently.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        lenientCompilation_actionPerformed(e);
      }

    });
    jPanelSecurity.setLayout(gridBagLayout11);
    serverSecret.setToolTipText("");
    serverSecret.setText("");
    // Styles the text area like a label: panel background, disabled with black text, the label's
    // font and word wrap.
    jTextArea1.setBackground(UIManager.getColor("Panel.background"));
    jTextArea1.setEnabled(false);
    jTextArea1.setDisabledTextColor(Color.black);
    jTextArea1.setEditable(false);
    jTextArea1.setFont(jLabelSecret.getFont());
    jTextArea1.setText(
        "The server secret is used by MIB Explorer monitor server processes " +
        "to authorize client connections. The server process can be configured " +
        "by " +
        "using the -accept command line option to accept additional clients with " +
        "other secret(s). If the -accept option is not used, clients are authorized " +
        "by the server's secret only.");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jLabelSecret.setText("Server Secret:");
    // Buttons go to the south of the root panel and the tabbed pane fills its centre.
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jPanel2, BorderLayout.NORTH);
    jPanel1.add(jPanel3, BorderLayout.CENTER);
    jPanel3.add(jButtonSave, null);
    jPanel3.add(jButtonCancel, null);
    panel1.add(jTabbedPane1, BorderLayout.CENTER);
    // Tabs are added in this order: Persistency at index 0, View 1, SNMP 2, Traps 3, Server 4 and
    // General 5; enableTargetOnly keeps only index 0 active.
    jTabbedPane1.add(jPanelRep,  "Persistency");
    jPanelRep.add(jPanelAlarm, null);
    jPanelAlarm.add(jTextFieldAlarmHistoryPath, BorderLayout.CENTER);
    jPanelAlarm.add(jButtonEditAlarmPath, BorderLayout.EAST);
    jPanelAlarm.add(jCheckBoxStoreAlarmHistory, BorderLayout.SOUTH);
    jPanelAlarm.add(jLabelAlarmPath, BorderLayout.NORTH);
    jPanelRep.add(jPanel5, null);
    jPanel5.add(jLabelRepPath, BorderLayout.NORTH);
    jPanel5.add(jTextFieldRepPath, BorderLayout.CENTER);
    jPanel5.add(jButtonEdit, BorderLayout.EAST);
    jTabbedPane1.add(jPanel4, "View");
    // The SMI view sub-panel sits in row 3 with weighty 1.0, so it takes up extra vertical space
    // and the checkboxes in rows 0 to 2 stay at the top.
    jPanel4.add(jPanel13,     new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel13.add(jSliderFonSize,
                 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(10, 10, 10, 10), 0, 0));
    jPanel13.add(jLabelFontSize,
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(10, 10, 10, 10), 0, 0));
    jPanel13.add(jCheckBoxHtml,
                 new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(10, 10, 10, 10), 0, 0));
    jPanel4.add(jCheckBoxResolveOID,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(10, 10, 10, 10), 0, 0));
    jPanel4.add(jCheckBoxSplit,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(10, 10, 20, 10), 0, 0));
    jPanel4.add(jCheckBoxImmediateRefresh,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(10, 10, 10, 10), 0, 0));
    jTabbedPane1.add(jPanelSNMPExt, "SNMP");

    jPanelSNMPExt.add(jPanel9, BorderLayout.NORTH);

    // SNMP tab grid: read-only checkbox in row 0, bulk repetitions in row 1, maximum VBs in row 3,
    // minimum inbound in row 5, packet size in row 6, restart note in row 7 and timeout in row 8;
    // each slider spans two rows.
    jPanel9.add(jLabelBulk,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
    jPanel9.add(jSliderBulk,     new GridBagConstraints(1, 1, 2, 2, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jCheckBoxSetReadonly, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jLabelMaxPDUSize,     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jSliderMaxPDUSize,      new GridBagConstraints(1, 3, 2, 2, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jLabelMaxPacketSize, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
    jPanel9.add(maxPacketSize,      new GridBagConstraints(2, 6, 1, 2, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jLabelRestartNote,     new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
    jPanel9.add(jLabelMinInbound,       new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jTextFieldMinInbound,     new GridBagConstraints(2, 5, 1, 1, 0.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jLabelSNMPv3Timeout,     new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanel9.add(jSliderSNMPv3Timeout,              new GridBagConstraints(1, 8, 2, 2,
            1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    // The Traps tab stacks port settings at the top, the security principals in the centre and the
    // trap actions at the bottom.
    jTabbedPane1.add(jPanelTraps, "Traps");
    jPanelTraps.add(trapPortsConfig, BorderLayout.NORTH);
    jPanelTraps.add(jPanelTrapUser, BorderLayout.CENTER);
    jPanelTrapUser.add(shufflePanelTrapUser, BorderLayout.CENTER);
    jPanelTrapUser.add(jPanelSecLevel, BorderLayout.NORTH);
    jPanelSecLevel.add(jLabelEngineID, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanelSecLevel.add(engineID,  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 5), 0, 0));
    jPanelSecLevel.add(jButtonDefaultEngineID,       new GridBagConstraints(2, 0, 1, 1,
            0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
    jPanelTraps.add(jPanelTrapProperties, BorderLayout.SOUTH);
    jPanelTrapProperties.add(jCheckBoxBeepOnTrap,
                             new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanelTrapProperties.add(jCheckBoxBring2Front,
                             new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
    // Auto-inhibition slider goes in row 1, column 1, beside its label in column 0.
    jPanelTrapProperties.add(autoInhibitionSlider,                         new GridBagConstraints
                                                               (1, 1, 1
                                                                , 1, 0.5
                                                                , 0.0
                                                                ,
                                                                GridBagConstraints.EAST,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(0
                                                                , 0, 0, 0), 0, 0));
    jPanelTrapProperties.add(autoInhibitionLabel,                                                         new GridBagConstraints
                                                                           (0, 1,
                                                                            1, 1,
                                                                            0.0,
                                                                            0.0
                                                                            ,
                                                                            GridBagConstraints.WEST,
                                                                            GridBagConstraints.NONE,
                                                                            new
                                                                            Insets(10
                                                                                   ,
                                                                                   10,
                                                                                   10,
                                                                                   10),
                                                                            0, 0));
    // The Server tab holds the secret field in row 1 and the explanatory text in row 3 of its
    // grid.
    jTabbedPane1.add(jPanelSecurity, "Server");
    jTabbedPane1.add(jPanelGeneral, "General");
    jPanelGeneral.add(jPanel12, BorderLayout.NORTH);
    // General tab grid: look-and-feel panel in row 0, overwrite prompt in row 1, MIB set autoload
    // in row 2, lenient compilation in row 4, syntax highlighting in row 5, undo label and slider
    // in rows 6 and 7.
    jPanel12.add(askOverwriteFile,
                 new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(20, 20, 10, 10), 0, 0));
    jPanel12.add(jLabelMaxChanges,            new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
    jPanel12.add(jSliderMaxChanges,    new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
    jPanel12.add(autoLoadMIBSets,    new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 10, 10), 0, 0));
    jPanel12.add(syntaxHighlighting,
                 new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(10, 20, 15, 10), 0, 0));
    jPanel12.add(lookAndFeelConfigPanel,
                 new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 0, 0), 0, 0));
    jPanel12.add(compileLeniently,
                 new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets(10, 20, 10, 10), 0, 0));
    jPanelSecurity.add(serverSecret,
                           new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
      , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(10, 10, 10, 10), 0, 0));
      jPanelSecurity.add(jLabelSecret,
                           new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      , GridBagConstraints.WEST, GridBagConstraints.NONE,
      new Insets(10, 10, 10, 10), 0, 0));
      jPanelSecurity.add(jTextArea1,
      new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0
      , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
      new Insets(10, 10, 10, 10), 0, 0));
    // Pressing Enter anywhere in the dialog triggers Save.
    getRootPane().setDefaultButton(jButtonSave);
  }

  /**
   * Opens a directory-only chooser that starts from the saved repository path, not the field's
   * text, so a path picked earlier but not yet saved is not preselected. Cancelling the chooser
   * leaves the field unchanged.
   */
  void jButtonEdit_actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(new File(config.get(
        "mibexplorer.RepositoryPath", "mibrepository")));
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(parentFrame);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      jTextFieldRepPath.setText(chooser.getSelectedFile().getPath());
    }
  }

  /**
   * Only stores the reference; widgets show the new configuration's values only after init runs.
   */
  public void setConfig(UserConfigFile config) {
    this.config = config;
  }

  public UserConfigFile getConfig() {
    return config;
  }

  /**
   * A missing key counts as false. This reads the saved configuration, not the checkbox.
   */
  public boolean isSetReadonly() {
    return (Boolean.valueOf(config.get("mibexplorer.SetReadonly", "false"))).
        booleanValue();
  }

  /**
   * With true, every tab from index 1 on is disabled and the first tab is selected so the view
   * cannot stay on a disabled tab; with false, all tabs including the first are enabled again.
   */
  public void enableTargetOnly(boolean enableTargetOnly) {
    // disable all tabs except the first one
    if (enableTargetOnly) {
      for (int i = 1; i < jTabbedPane1.getTabCount(); i++) {
         jTabbedPane1.setEnabledAt(i, false);
      }
      jTabbedPane1.setSelectedIndex(0);
    }
    // enable all
    else {
      for (int i = 0; i < jTabbedPane1.getTabCount(); i++) {
        jTabbedPane1.setEnabledAt(i, true);
      }
    }
  }

  /**
   * Writes each widget value into the configuration as text or through typed putters, lets the
   * trap proxy and look-and-feel panel save their own settings, then validates the engine ID and
   * applies it to both sessions before closing.
   */
  void jButtonSave_actionPerformed(ActionEvent e) {
    config.put("mibexplorer.NodeViewFontSize", ""+jSliderFonSize.getValue());
    config.put("mibexplorer.MaxRepetitions", ""+jSliderBulk.getValue());
    config.put("mibexplorer.MaxVBS", ""+jSliderMaxPDUSize.getValue());
    config.put("mibexplorer.MaxUndoSteps", ""+jSliderMaxChanges.getValue());
    config.put("mibexplorer.SNMPv3.Timeout", ""+jSliderSNMPv3Timeout.getValue());
    config.put("mibexplorer.RepositoryPath", jTextFieldRepPath.getText());
    config.put("mibexplorer.NotificationHistoryPath", jTextFieldAlarmHistoryPath.getText());
    config.put("mibexplorer.MaxPacketSize", maxPacketSize.getValue().toString());
    config.put("mibexplorer.ColoredSMI",
                        (new Boolean(jCheckBoxHtml.isSelected())).toString());
    config.put("mibexplorer.AutoLoadMIBSet",
                        (new Boolean(autoLoadMIBSets.isSelected())).
                        toString());
    config.put("mibexplorer.VerticalSplit",
                        (new Boolean(jCheckBoxSplit.isSelected())).
                        toString());
    config.put("mibexplorer.ResolveOIDs",
               (new Boolean(jCheckBoxResolveOID.isSelected())).
               toString());
    config.put("mibexplorer.NotificationPersistency",
                        (new Boolean(jCheckBoxStoreAlarmHistory.isSelected())).
                        toString());
    config.put("mibexplorer.RefreshMode",
               (new Boolean(jCheckBoxImmediateRefresh.isSelected())).
               toString());
    config.put("mibexplorer.SetReadonly",
               (new Boolean(jCheckBoxSetReadonly.isSelected())).toString());
    config.put("mibexplorer.AskBeforeOverwritingFile",
               (new Boolean(askOverwriteFile.isSelected())).toString());
    config.put("mibexplorer.trap.beep",
               (new Boolean(jCheckBoxBeepOnTrap.isSelected())).toString());
    config.put("mibexplorer.trap.toFront",
               (new Boolean(jCheckBoxBring2Front.isSelected())).toString());
    config.putBoolean("taldatec.smi.editor.SyntaxHighlighting",
                      syntaxHighlighting.isSelected());
    config.putBoolean("mibexplorer.compile.leniently",
                      compileLeniently.isSelected());
    config.putInteger("mibexplorer.trap.autoinhibition.queue.size",
                      autoInhibitionSlider.getValue());
    config.put("mibexplorer.server.secret", serverSecret.getText());

    // The trap proxy and the look-and-feel panel each save their own settings; this dialog does
    // not write those values itself.
    trapProxy.saveCurrentConfig();
    lookAndFeelConfigPanel.save();

    // Accepts an engine ID of 5 to 32 octets inclusive. Text that parses to 4 octets, for example,
    // is discarded and the default is both stored and applied.
    OctetString id = OctetTextField.getOctetString(engineID.getText());
    if ((id.length() >= 5) && (id.length() <= 32))
      config.put("mibexplorer.EngineID", engineID.getText());
    else {
      config.put("mibexplorer.EngineID", getDefaultEngineID());
      id = OctetTextField.getOctetString(getDefaultEngineID());
    }

    // Seconds since construction, truncated: 90500 ms elapsed gives 90.
    int engineTime =
       (int) ((System.currentTimeMillis()-engineStartTime)/1000L);
    // The boot count is not incremented here; the field's value from construction is reused with
    // the new ID and time.
    snmp.setLocalEngine(id.getValue(), engineBoots, engineTime);
    trapProxy.getSession().setLocalEngine(id.getValue(), engineBoots,
                                          engineTime);
    logger.debug("Set local engine ID: "+
                 id.toHexString()+
                 " = "+
                 engineBoots);
    // The result is recorded before dispose so that it can be read after the dialog closes.
    result = SAVE;
    dispose();
  }

  /**
   * init resets every widget it manages to the stored values before dispose, so reopening the
   * dialog does not show abandoned edits.
   */
  void jButtonCancel_actionPerformed(ActionEvent e) {
    result = CANCEL;
    init();
    dispose();
  }

  public int getResult() {
    return result;
  }

  private void reserved() {
  }

  /**
   * The body is empty, so value events have no effect on the dialog.
   */
  public void valueChanged(JCValueEvent jcValueEvent) {
  }

  /**
   * Required by JCTableDataListener; the empty body means table data events leave the dialog
   * unchanged.
   */
  public void dataChanged(JCTableDataEvent jCTableDataEvent) {
  }

  /**
   * Opens a save chooser filtered to .his files that starts from the saved history path, and puts
   * the chosen path into the field without writing the configuration.
   */
  void jButtonEditAlarmPath_actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    ExampleFileFilter filter = new ExampleFileFilter();
    filter.addExtension("his");
    filter.setDescription("MIB Explorer Trap History Files");
    chooser.setFileFilter(filter);
    chooser.setSelectedFile(new File(config.get(
        "mibexplorer.NotificationHistoryPath", "")));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int returnVal = chooser.showSaveDialog(parentFrame);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      // Case-insensitive check, so "OLD.HIS" is kept while "traps" becomes "traps.his". A null
      // parent is accepted by the File constructor and then gives just the name.
      if (!file.getName().toUpperCase().endsWith(".HIS")) {
        file = new File(file.getParentFile(), file.getName()+".his");
      }
      jTextFieldAlarmHistoryPath.setText(file.getPath());
    }
  }

  /**
   * Enables the history file Edit button when the box is checked and disables it otherwise.
   */
  void jCheckBoxStoreAlarmHistory_itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      jButtonEditAlarmPath.setEnabled(true);
    }
    else {
      jButtonEditAlarmPath.setEnabled(false);
    }
  }

  /**
   * Receives tab switches from the tabbed pane; the empty body means they have no effect.
   */
  public void stateChanged(ChangeEvent e) {
  }

  /**
   * Empty; the beep choice is read on demand through isBeepOnTrap.
   */
  void jCheckBoxBeepOnTrap_actionPerformed(ActionEvent e) {
  }

  /**
   * Puts the computed default into the field only; it is stored and applied when Save runs.
   */
  void jButtonDefaultEngineID_actionPerformed(ActionEvent e) {
    engineID.setText(getDefaultEngineID());
  }

  /**
   * Empty body, so the engine ID field's focus and input method events end here.
   */
  private void onEngineIDChanged() {
  }

  void octetTextFieldEngineID_caretPositionChanged(InputMethodEvent e) {
    onEngineIDChanged();
  }

  void octetTextFieldEngineID_focusLost(FocusEvent e) {
    onEngineIDChanged();
  }

  /**
   * Either slider's change recomputes the recommended inbound size.
   */
  void jSliderBulk_stateChanged(ChangeEvent e) {
    updateMinInbound();
  }

  void jSliderMaxPDUSize_stateChanged(ChangeEvent e) {
    updateMinInbound();
  }

  /**
   * Computes 484 plus max VBs times bulk repetitions times 12. The defaults 50 and 25 give 484 +
   * 15000 = 15484; the largest case, 100 and 100 on the default slider range, gives 120484, well
   * inside int. It runs only on change events, so setting a slider to its current value does not
   * refresh the field.
   */
  private void updateMinInbound() {
    int inbound = 484 + jSliderMaxPDUSize.getValue() * jSliderBulk.getValue()*(3 *
          4);
      jTextFieldMinInbound.setText("" + inbound);
  }

  /**
   * Empty; the lenient compilation choice takes effect only through the configuration written on
   * Save.
   */
  void lenientCompilation_actionPerformed(ActionEvent e) {

  }


}
