/*
 * Builds a tabbed Swing editor for one monitor's settings and copies them between its widgets and
 * a MonitorProperty object. The constructor first fixes 2D or 3D mode and fills the choice lists.
 * It then lays out the Chart, Chart Area, X Axis, Y Axis, Legend, Titles and Data tabs, adding a Z
 * Axis tab and 3D area settings only in 3D mode. load pushes a property's values into the widgets,
 * and save reads them back, turning combo positions into stored ids through parallel constant
 * arrays. Two item listeners enable or disable the start-time, fixed-rate and notification-prefix
 * controls to match the chosen data source and the round-start option.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.ColorChooser;
import com.taldatec.explorer.editors.ObjectIDField;
import com.taldatec.explorer.editors.ObjectIDValidator;
import com.taldatec.mib.MIBRepository;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCDateTimeValidator;
import com.klg.jclass.field.validate.JCDoubleValidator;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.swing.JCFontChooserPane;
import com.klg.jclass.util.swing.JCListModel;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Keeps no copy of the property being edited: every edited value lives in the child widgets until
 * save writes it back, so save must follow a load on the same instance.
 */
public class MonitorProperties  extends JPanel {
  /**
   * Legend anchor names in the order shown in the combo; entry i pairs with ANCHOR_IDS[i], so
   * reordering either array alone breaks the mapping in both load and save.
   */
  public static final String[] ANCHORS = new String[] { "Northeast", "North", "Northwest", "East", "West", "Southeast", "South", "Southwest" };
  /**
   * Anchor ids stored in the legend settings, matched to ANCHORS by position, e.g. "East" at index
   * 3 maps to 1 and "Southwest" at index 7 maps to 34.
   */
  public static final int[] ANCHOR_IDS = new int[] { 17, 16, 18, 1, 2, 33, 32, 34 };
  /**
   * Orientation names paired by position with ORIENTATION_IDS.
   */
  public static final String[] ORIENTATIONS = new String[] {  "Horizontal", "Vertical" };
  /**
   * Each id equals its index, so here the position and the stored value coincide.
   */
  public static final int[] ORIENTATION_IDS = new int[] { 0, 1 };

  /**
   * Chart type names offered when the panel is not in 3D mode, paired by position with
   * CHART_TYPE_IDS.
   */
  public static final String[] CHART_TYPES = new String[] { "PLOT", "SCATTER PLOT","AREA", "STACKING AREA", "BAR", "STACKING BAR",
      "PIE", "HILO" };
  /**
   * Chart type names offered in 3D mode, paired by position with CHART3D_TYPE_IDS.
   */
  public static final String[] CHART3D_TYPES = new String[] { "SURFACE", "BAR", "SCATTER" };
  /**
   * Ids are not in ascending order, e.g. "AREA" at index 2 maps to 8 and "HILO" at index 7 maps to
   * 5, so reverse lookups must search the array rather than compute.
   */
  public static final int[] CHART_TYPE_IDS = new int[] { 0, 1, 8, 12, 9, 10, 11, 5 };
  /**
   * Ids for the 3D types equal their positions.
   */
  public static final int[] CHART3D_TYPE_IDS = new int[] { 0, 1, 2 };

  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout9 = new BorderLayout();
  /**
   * Top-level tab container; its tab order is set by the add calls near the end of jbInit.
   */
  JTabbedPane jTabbedPane = new JTabbedPane();
  JPanel chart = new JPanel();
  JPanel xAxis = new JPanel();
  JPanel zAxis = new JPanel();
  JPanel chartArea = new JPanel();
  JPanel legend = new JPanel();
  JPanel titles = new JPanel();

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel jLabelChartName = new JLabel();
  JTextField chartName = new JTextField();
  JLabel jLabelChartForeground = new JLabel();
  ColorChooser colorChooserChartForeground = new ColorChooser();
  JLabel jLabelChartBackground = new JLabel();
  ColorChooser colorChooserChartBackground = new ColorChooser();
  JPanel data = new JPanel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();

  JLabel jLabelDataCoverage = new JLabel();
  ButtonGroup buttonGroupDataCoverage = new ButtonGroup();
  JRadioButton dataCoverageNormal = new JRadioButton();
  JRadioButton dataCoverageDelta = new JRadioButton();
  JPanel yAxis = new JPanel();
  /**
   * The Y axis panel is set to vertical orientation in jbInit, while the X and Z panels are set
   * horizontal.
   */
  AxisPropertiesPanel yAxisProperties = new AxisPropertiesPanel();
  AxisPropertiesPanel xAxisProperties = new AxisPropertiesPanel();
  /**
   * Built in both modes, but it gets a tab and is loaded and saved only when useChart3d is true.
   */
  AxisPropertiesPanel zAxisProperties = new AxisPropertiesPanel();
  JLabel jLabelViewType = new JLabel();
  /**
   * Holds the 2D or 3D type names depending on the mode, so its selected index is a position in
   * CHART_TYPES or CHART3D_TYPES, never an id.
   */
  JComboBox chartType = new JComboBox();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JLabel jLabelLegendVisible = new JLabel();
  JCheckBox legendVisible = new JCheckBox();
  JLabel jLabelLegendAnchor = new JLabel();
  /**
   * Selected index is a position in ANCHORS and ANCHOR_IDS.
   */
  JComboBox legendAnchor = new JComboBox();
  JLabel jLabelLegendOrientation = new JLabel();
  JComboBox legendOrientation = new JComboBox();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  JTabbedPane legendTabbedPane = new JTabbedPane();
  JPanel legendGeneral = new JPanel();
  JPanel legendFontPanel = new JPanel();
  JCFontChooserPane legendFont = new JCFontChooserPane();
  BorderLayout borderLayout4 = new BorderLayout();
  JPanel legendColorsPanel = new JPanel();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  JLabel jLabelLegendOpaque = new JLabel();
  JCheckBox legendOpaque = new JCheckBox();
  JLabel jLabelLegendBackground = new JLabel();
  ColorChooser legendBackground = new ColorChooser();
  JLabel jLabelLegendForeground = new JLabel();
  ColorChooser legendForeground = new ColorChooser();
  JTabbedPane chartAreaTabbedPane = new JTabbedPane();
  BorderLayout borderLayout5 = new BorderLayout();
  JPanel chartAreaFontPanel = new JPanel();
  JCFontChooserPane chartAreaFont = new JCFontChooserPane();
  JTabbedPane titlesTabbedPane = new JTabbedPane();
  BorderLayout borderLayout6 = new BorderLayout();
  /**
   * Header and footer title editors, each loaded and saved through its own title object on the
   * property.
   */
  TitleProperties header = new TitleProperties();
  TitleProperties footer = new TitleProperties();
  JLabel jLabelInterval = new JLabel();
  /**
   * Collection period in seconds; save reads it into the sample interval.
   */
  JCSpinField baseInterval = new JCSpinField();
  JLabel jLabelMaxSamples = new JLabel();
  JLabel jLabelRate = new JLabel();
  /**
   * Row count of the primary data store, saved as the number of primary samples.
   */
  JCSpinField maxSamples = new JCSpinField();
  /**
   * Delta rate factor f, used only with the Delta coverage choice according to its label.
   */
  JCSpinField rate = new JCSpinField();
  JTabbedPane dataTabbedPane = new JTabbedPane();
  JPanel dataConsolidationPanel = new JPanel();
  BorderLayout borderLayout7 = new BorderLayout();
  /**
   * Consolidation editor, which receives the primary data and the consolidation configuration from
   * load.
   */
  ConsolidationProperties consolidationProperties = new ConsolidationProperties();
  private JCheckBox cacheIndexValues = new JCheckBox();
  private JLabel jLabelIndexCache = new JLabel();
  private JCheckBox fixedRate = new JCheckBox();
  private ExportProperties exportProperties = new ExportProperties();
  private Border border1;
  private TitledBorder titledBorder1;
  private BorderLayout borderLayout8 = new BorderLayout();
  private JLabel jLabelDepth = new JLabel();
  private JLabel jLabelRotation = new JLabel();
  private JLabel jLabelElevation = new JLabel();
  private JSlider rotation = new JSlider();
  private GridBagLayout gridBagLayout5 = new GridBagLayout();
  private JPanel jPanel3D = new JPanel();
  private JSlider elevation = new JSlider();
  private JSlider depth = new JSlider();
  private JLabel jLabelStartTime = new JLabel();
  /**
   * Start time text field, whose value is a Date once it validates.
   */
  private JCTextField startTime = new JCTextField();
  /**
   * Set once by init before jbInit runs; jbInit, save, load and getChartTypeIndex read it to
   * choose between the 2D and 3D id arrays and to include or skip the Z axis and 3D area settings.
   */
  private boolean useChart3d = false;
  /**
   * Shown and used only in 3D mode; in 2D mode the jPanel3D sliders take its tab slot.
   */
  private Chart3dAreaProperties chart3dAreaProperties = new Chart3dAreaProperties();
  JLabel jLabelSizeX = new JLabel();
  JLabel jLabelSizeY = new JLabel();
  JCSpinField sizeX = new JCSpinField();
  JCSpinField sizeY = new JCSpinField();
  JLabel jLabelXPoints = new JLabel();
  JLabel jLabelHeight = new JLabel();
  private JLabel jLabelDataSource = new JLabel();
  private JRadioButton normalDataSource = new JRadioButton();
  private JRadioButton passiveDataSource = new JRadioButton();
  private JLabel jLabelTrapOID = new JLabel();
  /**
   * OID prefix used to filter notifications; it stays disabled until the passive data source is
   * selected.
   */
  private ObjectIDField notificationPrefix = new ObjectIDField();
  private ButtonGroup buttonGroupDataSource = new ButtonGroup();
  /**
   * When checked, its listener disables startTime.
   */
  JCheckBox roundStartTime = new JCheckBox();

  /**
   * Records the mode and fills the chart type and anchor combos; it must run before jbInit, which
   * reads useChart3d, and before load or save, which index the id arrays by combo position.
   */
  private void init(boolean useChart3d) {
    this.useChart3d = useChart3d;
    // The 3D and 2D lists differ in length and ids, so only one list may be loaded for the id
    // lookup to stay consistent.
    if (useChart3d) {
      for (int i=0; i<CHART3D_TYPES.length; i++) {
        chartType.addItem(CHART3D_TYPES[i]);
      }
    }
    else {
      for (int i=0; i<CHART_TYPES.length; i++) {
        chartType.addItem(CHART_TYPES[i]);
      }
    }
    // Anchor names go in ANCHORS order so combo index i pairs with ANCHOR_IDS[i].
    for (int i=0; i<ANCHORS.length; i++) {
      legendAnchor.addItem(ANCHORS[i]);
    }
  }

  /**
   * Order matters here: init sets useChart3d first because jbInit reads that field to decide
   * whether to add the Z Axis tab and which 3D tab to build.
   */
  public MonitorProperties(boolean useChart3d) {
    init(useChart3d);
    // Orientation names go in array order so combo index matches ORIENTATION_IDS.
    for (int i=0; i<ORIENTATIONS.length; i++) {
      legendOrientation.addItem(ORIENTATIONS[i]);
    }
    // An exception from jbInit is printed, not rethrown, so the constructor still returns a panel,
    // possibly only partly built.
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Runs after jbInit, so this setting follows every other property set on the prefix field
    // during layout.
    notificationPrefix.setEditable(true);
  }
  /**Component initialization*/
  void jbInit()  throws Exception  {
    // The first half sets texts, layouts, validators and listeners on each widget; the second
    // half, starting where jTabbedPane is added, places the widgets into tabs and grid cells.
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1,"3D Effect");
    setLayout(borderLayout1);
    chart.setLayout(gridBagLayout1);
    jLabelChartName.setText("Chart Name:");
    jLabelChartForeground.setText("Foreground:");
    jLabelChartBackground.setText("Background:");
    data.setLayout(gridBagLayout2);
    jLabelDataCoverage.setText("Data Coverage:");
    dataCoverageNormal.setText("Absolute");
    dataCoverageDelta.setText("Delta");
    jLabelViewType.setText("Chart Type:");
    // Not editable, so the user can pick only the listed types, and the selected index always maps
    // into the matching id array.
    chartType.setEditable(false);
    legendGeneral.setLayout(gridBagLayout3);
    jLabelLegendVisible.setText("Visible:");
    jLabelLegendAnchor.setText("Anchor:");
    jLabelLegendOrientation.setText("Orientation:");
    yAxis.setLayout(borderLayout2);
    xAxis.setLayout(borderLayout3);
    zAxis.setLayout(borderLayout9);
    // Horizontal and vertical gaps of 5 pixels around the X and Y axis editors.
    borderLayout3.setHgap(5);
    borderLayout3.setVgap(5);
    borderLayout2.setHgap(5);
    borderLayout2.setVgap(5);
    legendFontPanel.setLayout(borderLayout4);
    legendColorsPanel.setLayout(gridBagLayout4);
    jLabelLegendOpaque.setText("Opaque:");
    jLabelLegendBackground.setText("Background:");
    jLabelLegendForeground.setText("Foreground:");
    chartArea.setLayout(borderLayout5);
    titles.setLayout(borderLayout6);
    borderLayout6.setHgap(5);
    borderLayout6.setVgap(5);
    jLabelInterval.setText("Interval:");
    // The tooltip states that the unit is seconds, which the pick-list labels below agree with.
    baseInterval.setToolTipText("Specifies the period in seconds between consecutive data collections");
    // Accepts whole numbers from 1 to Integer.MAX_VALUE and offers the picks 300, 600, 900, 1800
    // and 3600, labelled "5 minutes" through "1 hour", e.g. 900 seconds / 60 = 15 minutes; per the
    // RESTORE_PREVIOUS setting, an invalid entry puts back the previous value.
    baseInterval.setDataProperties(
        new DataProperties(
            new JCIntegerValidator(null, new Integer(1),
                                   new Integer(Integer.MAX_VALUE),
                                   new JCListModel(
                                       new Long[] {new Long("300"),
                                       new Long("600"),
                                       new Long("900"),
                                       new Long("1800"),
                                       new Long("3600")}), false,
                                   new String[] {"5 minutes", "10 minutes", "15 minutes",
                                   "30 minutes", "1 hour"},
                                   new Integer(10), "#,##0.###;-#,##0.###",
                                   false, false, false, null, new Integer(900)
                                   ),
            new MutableValueModel(Integer.class, null),
            new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS, new Color( 0, 0, 0, 255),
                              new Color(255, 255, 255, 255))));
    jLabelMaxSamples.setText("Primary Samples:");
    // Label placed in front of the rate field so that the row reads as the delta formula with f
    // filled in.
    jLabelRate.setText("per (t0-t1)(seconds)*f, where f is: ");
    // Following the tooltip's formula, f = 0 gives the plain difference v0-v1, while f = 1 with
    // v0-v1 = 50 and t0-t1 = 10000 gives 50/10000*1000*1 = 5.
    jLabelRate.setToolTipText("If f is zero, then the delta will be computed as (v0-v1), otherwise d:=(v0-v1)/(t0-t1)*1000*f");
    maxSamples.setToolTipText("Maximum number of data points (rows) of the primary round robin database");
    // Accepts 1 to 100000 rows with no pick list; invalid input restores the previous value like
    // the other spin fields.
    maxSamples.setDataProperties(
        new DataProperties(
            new JCIntegerValidator(null, new Integer(1),
                                   new Integer(100000),
                                   null, false,
                                   null,
                                   new Integer(1), "#,##0.###;-#,##0.###",
                                   false, false, false, null, new Integer(288)),
            new MutableValueModel(Integer.class, null),
            new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS, new Color( 0, 0, 0, 255),
                              new Color(255, 255, 255, 255))));
    // Accepts any finite double; the lower bound is -Double.MAX_VALUE rather than
    // Double.MIN_VALUE, which is the smallest positive double, so negative factors are admitted.
    rate.setDataProperties(
        new DataProperties(
            new JCDoubleValidator(null, new Double( -Double.MAX_VALUE),
                                  new Double(Double.MAX_VALUE),
                                  new Double(10), "#,##0.###;-#,##0.###", false, false,
                                  false, null, new Double(0d)),
            new MutableValueModel(Double.class, null),
            new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS, new Color( 0, 0, 0, 255),
                              new Color(255, 255, 255, 255))));
    dataConsolidationPanel.setLayout(borderLayout7);
    // Preferred size of 560 by 474 pixels for the whole editor.
    this.setPreferredSize(new Dimension(560, 474));
    cacheIndexValues.setText("Cache index values for subsequent requests");
    jLabelIndexCache.setText("Index Calculation:");
    fixedRate.setToolTipText("Schedule requests at fixed rate rather than at fixed delay");
    fixedRate.setText("Fixed Rate");
    chartAreaFontPanel.setLayout(borderLayout8);
    jLabelDepth.setText("Depth:");
    jLabelRotation.setText("Rotation:");
    jLabelElevation.setText("Elevation:");
    // Rotation slider runs from -45 to 45 with labelled major ticks every 10 and minor ticks every
    // 5.
    rotation.setMajorTickSpacing(10);
    rotation.setMaximum(45);
    rotation.setMinimum( -45);
    rotation.setMinorTickSpacing(5);
    rotation.setPaintLabels(true);
    rotation.setPaintTicks(true);
    jPanel3D.setLayout(gridBagLayout5);
    // Elevation uses the same -45 to 45 range and tick spacing as rotation.
    elevation.setMajorTickSpacing(10);
    elevation.setMaximum(45);
    elevation.setMinimum( -45);
    elevation.setMinorTickSpacing(5);
    elevation.setPaintLabels(true);
    elevation.setPaintTicks(true);
    // Depth keeps JSlider's default minimum of 0 and runs up to 500, with major ticks every 50 and
    // minor ticks every 10.
    depth.setMajorTickSpacing(50);
    depth.setMaximum(500);
    depth.setMinorTickSpacing(10);
    depth.setPaintLabels(true);
    depth.setPaintTicks(true);
    jLabelStartTime.setText("Start Time:");
    // The tooltip says an empty field means a manual start, which matches save storing null
    // whenever the field is not in the valid state.
    startTime.setToolTipText("Enter a start time (yyyy-MM-dd HH:mm:ss) for data collection or leave field empty for manual start");
    // Parses a single pattern, yyyy-MM-dd HH:mm:ss, with an underscore mask showing the digit
    // places, and keeps a Date in its value model.
    startTime.setDataProperties(
        new DataProperties(
            new JCDateTimeValidator(null, "yyyy-MM-dd HH:mm:ss",
                                    "____-__-__ __:__:__",
                                    new String[] {"yyyy-MM-dd HH:mm:ss"}, true,
                                    0, true,
                                    new GregorianCalendar(2002, 8, 16, 2, 30,
                                                          40), 70),
            new MutableValueModel(Date.class, null),
            new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS, new Color( 0, 0, 0, 255),
                              new Color(255, 255, 255, 255))));
    jLabelSizeX.setText("Preferred Width:");
    jLabelSizeY.setText("Preferred Height:");
    // The tooltip says a width of 0 means the default width.
    sizeX.setToolTipText("Specifies the preferred width of the monitor when running a server - 0 uses default width");
    // Accepts 0 to 10000 pixels and offers the picks 640, 800, 1152, 1280 and 1600.
    sizeX.setDataProperties(
        new DataProperties(
            new JCIntegerValidator(null, new Integer(0),
                                   new Integer(10000),
                                   new JCListModel(
                                       new Long[] {new Long("640"),
                                       new Long("800"),
                                       new Long("1152"),
                                       new Long("1280"),
                                       new Long("1600")}), false,
                                   null,
                                   new Integer(10), "#,##0.###;-#,##0.###",
                                   false, false, false, null, new Integer(0)
                                   ),
            new MutableValueModel(Integer.class, null),
            new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS, new Color( 0, 0, 0, 255),
                              new Color(255, 255, 255, 255))));
    // Offers 400, 600, 768, 1024 and 1200 as quick picks.
    sizeY.setToolTipText("Specifies the preferred height of the monitor when running a server - 0 uses default height");
    // Height is accepted from 0 to 10000 pixels. Per the tooltip, 0 means the default height.
    sizeY.setDataProperties(
        new DataProperties(
            new JCIntegerValidator(null, new Integer(0),
                                   new Integer(10000),
                                   new JCListModel(
                                       new Long[] {new Long("400"),
                                       new Long("600"),
                                       new Long("768"),
                                       new Long("1024"),
                                       new Long("1200")}), false,
                                   null,
                                   new Integer(10), "#,##0.###;-#,##0.###",
                                   false, false, false, null, new Integer(640)
                                   ),
            new MutableValueModel(Integer.class, null),
            new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS, new Color( 0, 0, 0, 255),
                              new Color(255, 255, 255, 255))));
    jLabelXPoints.setText("pixels");
    jLabelHeight.setText("pixels");
    jLabelDataSource.setText("Source:");
    // Selected by load for every data source value except the trap source.
    normalDataSource.setToolTipText("Collect data by sending SNMP requests to the targerts. This is the default data source.");
    normalDataSource.setText("SNMP Requests (active)");
    passiveDataSource.setToolTipText("Listen for notifications and extract data values from trap variable bindings matching configured OIDs");
    passiveDataSource.setText("SNMP Notifications (passive)");
    // Fires both when passive is selected and when it is deselected because the button group
    // selects the active source instead, so one handler covers both directions.
    passiveDataSource.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        passiveDataSource_itemStateChanged(e);
      }
    });
    // The prefix label and field start disabled to match the passive button, which starts
    // unselected.
    jLabelTrapOID.setEnabled(false);
    jLabelTrapOID.setText("with prefix:");
    notificationPrefix.setEnabled(false);
    notificationPrefix.setToolTipText("Notification OID or any prefix to filter incoming notifications");
    roundStartTime.setToolTipText("Delays the start of the monitor until a round start time (e.g. full minute when interval is less 60)");
    roundStartTime.setText("Round Start Time");
    // Fires on every check and uncheck, including the setSelected call made in load when the state
    // changes.
    roundStartTime.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        roundStartTime_itemStateChanged(e);
      }
    });
    // Tab order is Chart, Chart Area, X Axis, Y Axis, Z Axis (3D only), Legend, Titles, Data.
    this.add(jTabbedPane, BorderLayout.CENTER);
    jTabbedPane.add(chart, "Chart");
    // Chart tab rows: type in row 0, name in row 1 spanning two rows, foreground in row 3,
    // background in row 4 spanning two rows, width in row 6 and height in row 7.
    chart.add(jLabelChartName,
              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE,
                                     new Insets(10, 10, 10, 10), 0, 0));
    chart.add(chartName,
              new GridBagConstraints(1, 1, 3, 2, 1.0, 0.0,
                                     GridBagConstraints.NORTH,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(10, 10, 0, 10), 0, 0));
    chart.add(jLabelChartForeground,
              new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,
                                     new Insets(10, 10, 10, 10), 0, 0));
    chart.add(colorChooserChartForeground,
              new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,
                                     new Insets(10, 10, 10, 10), 0, 0));
    chart.add(jLabelChartBackground,
              new GridBagConstraints(0, 4, 1, 2, 0.0, 0.0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE,
                                     new Insets(10, 10, 0, 10), 0, 0));
    chart.add(colorChooserChartBackground,
              new GridBagConstraints(1, 4, 3, 2, 0.0, 0.0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE,
                                     new Insets(5, 10, 0, 10), 0, 0));
    chart.add(jLabelViewType,
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,
                                     new Insets(10, 10, 10, 10), 0, 0));
    chart.add(chartType,
              new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(10, 10, 10, 10), 0, 0));
    chart.add(jLabelSizeX,
              new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                     GridBagConstraints.WEST,
                                     GridBagConstraints.NONE,
                                     new Insets(20, 10, 10, 10), 0, 0));
    // A weighty of 1.0 on the last row takes the spare vertical space, so the rows above stay
    // packed at the top.
    chart.add(jLabelSizeY,
              new GridBagConstraints(0, 7, 1, 1, 0.0, 1.0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.NONE,
                                     new Insets(10, 10, 10, 10), 0, 0));
    xAxis.add(xAxisProperties, BorderLayout.CENTER);
    // X and Z axis editors are horizontal, and the Y editor is set vertical later.
    xAxisProperties.setHorizontalOrientation(true);
    zAxis.add(zAxisProperties, BorderLayout.CENTER);
    zAxisProperties.setHorizontalOrientation(true);
    jTabbedPane.add(chartArea, "Chart Area");
    jTabbedPane.add(xAxis, "X Axis");
    jTabbedPane.add(yAxis, "Y Axis");
    // The Z axis tab exists only in 3D mode; save and load check the same flag before touching
    // zAxisProperties.
    if (useChart3d) {
      jTabbedPane.add(zAxis, "Z Axis");
    }
    // The Chart Area tab has its own sub-tabs: Font, plus either "3D Settings" or "3D Effect"
    // added at the end of this method.
    chartArea.add(chartAreaTabbedPane, BorderLayout.CENTER);
    chartAreaTabbedPane.add(chartAreaFontPanel, "Font");
    chartAreaFontPanel.add(chartAreaFont, BorderLayout.CENTER);
    // Legend sub-tabs are General, Font and Colors, in that order.
    jTabbedPane.add(legendTabbedPane, "Legend");
    legendTabbedPane.add(legendGeneral, "General");
    // General legend grid: visible in row 0, anchor in row 1 and orientation in row 2, which
    // carries the vertical weight.
    legendGeneral.add(jLabelLegendVisible,
                      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(10, 10, 10, 10), 0, 0));
    legendGeneral.add(legendVisible,
                      new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(10, 10, 10, 10), 0, 0));
    legendGeneral.add(jLabelLegendAnchor,
                      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(10, 10, 0, 10), 0, 0));
    legendGeneral.add(legendAnchor,
                      new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                             GridBagConstraints.WEST,
                                             GridBagConstraints.NONE,
                                             new Insets(10, 10, 10, 10), 0, 0));
    legendGeneral.add(jLabelLegendOrientation,
                      new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             new Insets(10, 10, 10, 10), 0, 0));
    legendGeneral.add(legendOrientation,
                      new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
                                             GridBagConstraints.NORTHWEST,
                                             GridBagConstraints.NONE,
                                             new Insets(10, 10, 10, 10), 0, 0));
    legendTabbedPane.add(legendFontPanel, "Font");
    legendFontPanel.add(legendFont, BorderLayout.CENTER);
    legendTabbedPane.add(legendColorsPanel, "Colors");
    // Colors grid: opaque in row 0, background in row 1 and foreground in row 2, which again takes
    // the spare height.
    legendColorsPanel.add(jLabelLegendOpaque,
                          new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(10, 10, 10, 10), 0,
                                                 0));
    legendColorsPanel.add(legendOpaque,
                          new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(10, 10, 10, 10), 0,
                                                 0));
    legendColorsPanel.add(jLabelLegendBackground,
                          new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(10, 10, 0, 10), 0,
                                                 0));
    legendColorsPanel.add(legendBackground,
                          new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                 GridBagConstraints.WEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(10, 10, 10, 10), 0,
                                                 0));
    legendColorsPanel.add(jLabelLegendForeground,
                          new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
                                                 GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(10, 10, 10, 10), 0,
                                                 0));
    legendColorsPanel.add(legendForeground,
                          new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
                                                 GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.NONE,
                                                 new Insets(10, 10, 10, 10), 0,
                                                 0));
    // Header and footer editors are sub-tabs of Titles.
    jTabbedPane.add(titles, "Titles");
    titles.add(titlesTabbedPane, BorderLayout.CENTER);
    titlesTabbedPane.add(header, "Header");
    titlesTabbedPane.add(footer, "Footer");
    // Data sub-tabs are General, Consolidation and Export.
    jTabbedPane.add(dataTabbedPane, "Data");
    dataTabbedPane.add(data, "General");
    // Data grid rows: coverage 0-1, source 2-3, prefix 4, start time 5, interval 6, samples 7 and
    // index cache 8-9; column 3 holds the rate field, round start and fixed rate.
    data.add(jLabelDataCoverage,
             new GridBagConstraints(0, 0, 1, 1, 0.1, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(dataCoverageNormal,
             new GridBagConstraints(1, 0, 3, 1, 0.9, 0.0,
                                    GridBagConstraints.CENTER,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(dataCoverageDelta,
             new GridBagConstraints(1, 1, 1, 1, 0.9, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(jLabelInterval,
             new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(baseInterval,
             new GridBagConstraints(1, 6, 2, 1, 1.0, 0.1,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(maxSamples,
             new GridBagConstraints(1, 7, 2, 1, 1.0, 0.1,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // The rate field sits in row 1 beside the Delta button, with its formula label in column 2
    // between them.
    data.add(rate,
             new GridBagConstraints(3, 1, 2, 1, 1.0, 0.1,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(jLabelRate,
             new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.EAST,
                                    GridBagConstraints.BOTH,
                                    new Insets(10, 10, 10, 10), 0, 0));
    // Spans rows 8-9 with full weight, so it absorbs the leftover space at the bottom of the Data
    // tab.
    data.add(cacheIndexValues,
             new GridBagConstraints(1, 8, 3, 2, 1.0, 1.0,
                                    GridBagConstraints.NORTH,
                                    GridBagConstraints.HORIZONTAL,
                                    new Insets(10, 10, 10, 10), 0, 0));
    dataTabbedPane.add(dataConsolidationPanel, "Consolidation");
    dataConsolidationPanel.add(consolidationProperties, BorderLayout.CENTER);
    dataTabbedPane.add(exportProperties, "Export");
    yAxis.add(yAxisProperties, BorderLayout.CENTER);
    yAxisProperties.setHorizontalOrientation(false);
    // Makes Absolute and Delta mutually exclusive; neither is selected until load runs.
    buttonGroupDataCoverage.add(dataCoverageNormal);
    buttonGroupDataCoverage.add(dataCoverageDelta);
    data.add(jLabelIndexCache,
             new GridBagConstraints(0, 9, 1, 1, 0.0, 1.0,
                                    GridBagConstraints.NORTHWEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(jLabelStartTime,
             new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(jLabelMaxSamples,
             new GridBagConstraints(0, 7, 1, 2, 0.0, 0.0,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.NONE,
                                    new Insets(10, 10, 10, 10), 0, 0));
    data.add(startTime, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    data.add(jLabelDataSource, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    data.add(normalDataSource, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                      GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
    // 2D 3D-effect panel rows: depth, elevation, then rotation carrying the vertical weight.
    jPanel3D.add(jLabelDepth, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanel3D.add(depth, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    jPanel3D.add(jLabelElevation, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                         GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanel3D.add(elevation, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                                   GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    jPanel3D.add(jLabelRotation, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    jPanel3D.add(rotation, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                                  GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
    // The width field fills column 1 with "pixels" beside it in column 2, and the height field
    // spans columns 1-2 with its "pixels" label in column 3.
    chart.add(sizeX, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(10, 10, 10, 0), 0, 0));
    chart.add(sizeY, new GridBagConstraints(1, 7, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(10, 10, 10, 0), 0, 0));
    chart.add(jLabelXPoints, new GridBagConstraints(2, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    chart.add(jLabelHeight, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    // The passive button in row 3 sits under the active button, with the prefix label indented by
    // a 20-pixel left inset in row 4.
    data.add(passiveDataSource, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                       GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
    data.add(jLabelTrapOID, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE, new Insets(0, 20, 10, 0), 0, 0));
    data.add(notificationPrefix, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 10, 10, 10), 0, 0));
    // In 3D mode the chart area gets the 3D settings editor; otherwise it gets the depth,
    // elevation and rotation sliders.
    if (useChart3d) {
      chartAreaTabbedPane.add(chart3dAreaProperties, "3D Settings");
    }
    else {
      chartAreaTabbedPane.add(jPanel3D, "3D Effect");
    }
    // Makes the two data source buttons mutually exclusive.
    buttonGroupDataSource.add(normalDataSource);
    buttonGroupDataSource.add(passiveDataSource);
    data.add(fixedRate, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    data.add(roundStartTime, new GridBagConstraints(3, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
  }

  /**
   * Copies every widget value into the property and then calls the property's own save; it returns
   * true on every path. It reads combo indices and spin values without checks, so each combo needs
   * a selection and each numeric field needs a value, as a prior load provides.
   */
  public boolean save(MonitorProperty property) {
    // Export settings are written into the property's existing export object, which load creates
    // if it was null.
    exportProperties.save(property.getExportConfig());
    // The same Delta button drives both the data mode here and the data coverage below, so the two
    // always agree after a save.
    if (dataCoverageDelta.isSelected()) {
      property.setDataMode(MonitorProperty.DATA_MODE_DELTA);
    }
    else {
      property.setDataMode(MonitorProperty.DATA_MODE_DEFAULT);
    }
    property.setChartBackground(colorChooserChartBackground.getColor());
    property.setChartForeground(colorChooserChartForeground.getColor());
    // The selected position is turned into an id from the array that matches the mode, e.g.
    // "STACKING BAR" at index 5 in 2D saves 10.
    if (useChart3d) {
      property.setChartType(CHART3D_TYPE_IDS[chartType.getSelectedIndex()]);
    }
    else {
      property.setChartType(CHART_TYPE_IDS[chartType.getSelectedIndex()]);
    }
    property.setChartAreaFont(chartAreaFont.getSelectedFont());
    // For example, "Southeast" at index 5 saves anchor id 33.
    property.getLegend().setAnchor(ANCHOR_IDS[legendAnchor.getSelectedIndex()]);
    property.getLegend().setOrientation(ORIENTATION_IDS[legendOrientation.
                                        getSelectedIndex()]);
    property.getLegend().setForeground(legendForeground.getColor());
    property.getLegend().setBackground(legendBackground.getColor());
    property.getLegend().setOpaque(legendOpaque.isSelected());
    property.getLegend().setFont(legendFont.getSelectedFont());
    property.getLegend().setVisible(legendVisible.isSelected());
    property.setChartName(chartName.getText());
    property.setCacheIndexes(cacheIndexValues.isSelected());
    property.setFixedRate(fixedRate.isSelected());
    property.setUseRoundStartTime(roundStartTime.isSelected());
    // Slider values are saved in both modes, even though the sliders are shown only in 2D mode.
    property.setElevation(elevation.getValue());
    property.setRotation(rotation.getValue());
    property.setDepth(depth.getValue());
    // Values are read through Number, so the field may hold an Integer or a Long; load, for
    // instance, puts Longs into the interval and sample fields.
    property.setSizeX(((Number)sizeX.getValue()).intValue());
    property.setSizeY(((Number)sizeY.getValue()).intValue());
    property.setDeltaRateFactor(((Number)rate.getValue()).doubleValue());
    // A Date is stored only when the field reports a valid state; an empty or invalid entry saves
    // null, which the tooltip describes as a manual start.
    if (startTime.getState() == JCTextField.STATE_VALID) {
      property.setStartTime((Date)startTime.getValue());
    }
    else {
      property.setStartTime(null);
    }
    header.save(property.getHeader());
    footer.save(property.getFooter());
    // Coverage is 1 for Delta and 0 for Absolute, the same values load's coverage switch expects.
    if (dataCoverageDelta.isSelected()) {
      property.setDataCoverage(1);
    }
    else {
      property.setDataCoverage(0);
    }
    property.setNumPrimarySamples(((Number)maxSamples.getValue()).intValue());
    property.setSampleInterval(((Number)baseInterval.getValue()).intValue());
    property.setConsolidationConfig(consolidationProperties.getConfiguration());
    xAxisProperties.save(property.getXAxis());
    yAxisProperties.save(property.getYAxis());
    // The Z axis and 3D area settings are written only in 3D mode, so in 2D mode the property
    // keeps whatever it already held for them.
    if (this.useChart3d) {
      zAxisProperties.save(property.getZAxis());
      chart3dAreaProperties.save(property.getChart3dAreaConfig());
    }
    // Passive selected saves the trap source; otherwise it saves the default source.
    property.setDataSource(passiveDataSource.isSelected() ? MonitorProperty.DATA_SOURCE_TRAP : MonitorProperty.DATA_SOURCE_DEFAULT);
    // A null prefix skips the setter, leaving the prefix already stored in the property unchanged.
    if (notificationPrefix.getValue() != null) {
      property.setDataSourcePrefix(notificationPrefix.getValue().toString());
    }
    // Runs after every field is set, so what it acts on includes all the edits above.
    property.save();
    return true;
  }

  /**
   * Reverses the chart type mapping with a linear search over the array for the current mode, e.g.
   * id 12 in 2D returns 3 ("STACKING AREA"). An id missing from the array returns 0, the first
   * type (PLOT or SURFACE), so load always gets a valid index.
   */
  public int getChartTypeIndex(int jcType) {
    int[] ids;
    if (useChart3d) {
      ids = CHART3D_TYPE_IDS;
    }
    else {
      ids = CHART_TYPE_IDS;
    }
    for (int i=0; i<ids.length; i++) {
      if (ids[i] == jcType) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Because each orientation id equals its index, 0 returns 0 and 1 returns 1; any other value
   * falls back to 0, Horizontal.
   */
  public static int getOrientationIndex(int jcType) {
    for (int i=0; i<ORIENTATION_IDS.length; i++) {
      if (ORIENTATION_IDS[i] == jcType) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Searches ANCHOR_IDS for the id, e.g. 33 returns 5 ("Southeast"); an unknown id returns 0,
   * "Northeast".
   */
  public static int getAnchorIndex(int jcType) {
    for (int i=0; i<ANCHOR_IDS.length; i++) {
      if (ANCHOR_IDS[i] == jcType) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Pushes every property value into the widgets. Several setSelected calls fire the item
   * listeners, so the enabled states of dependent controls follow the loaded values, with the data
   * source, set last, having the final say over startTime.
   */
  public void load(MonitorProperty property) {
    // A data mode other than these two constants leaves both coverage buttons as they were.
    switch (property.getDataMode()) {
      case MonitorProperty.DATA_MODE_DEFAULT: {
        dataCoverageNormal.setSelected(true);
        break;
      }
      case MonitorProperty.DATA_MODE_DELTA: {
        dataCoverageDelta.setSelected(true);
        break;
      }
    }
    // Wrapping the factor in a Double matches the Double value model of the rate field.
    rate.setValue(new Double(property.getDeltaRateFactor()));
    chartName.setText(property.getChartName());
    chartAreaFont.setFont(property.getChartAreaFont());
    colorChooserChartBackground.setColor(property.getChartBackground());
    colorChooserChartForeground.setColor(property.getChartForeground());
    // Converts the stored id into a combo position; unknown ids select the first entry.
    chartType.setSelectedIndex(getChartTypeIndex(property.getChartType()));
    xAxisProperties.load(property.getXAxis());
    yAxisProperties.load(property.getYAxis());
    if (useChart3d) {
      zAxisProperties.load(property.getZAxis());
    }
    // Orientation and anchor ids go through their lookup methods, which never return -1, so
    // setSelectedIndex always gets a valid position.
    legendOrientation.setSelectedIndex(getOrientationIndex(property.getLegend().
        getOrientation()));
    legendAnchor.setSelectedIndex(getAnchorIndex(property.getLegend().getAnchor()));
    legendBackground.setColor(property.getLegend().getBackground());
    legendForeground.setColor(property.getLegend().getForeground());
    legendOpaque.setSelected(property.getLegend().isOpaque());
    legendFont.setSelectedFont(property.getLegend().getFont());
    legendVisible.setSelected(property.getLegend().isVisible());
    cacheIndexValues.setSelected(property.isCacheIndexes());
    fixedRate.setSelected(property.isFixedRate());
    // Checking this box fires its listener, which disables startTime; unchecking it re-enables the
    // field.
    roundStartTime.setSelected(property.isUseRoundStartTime());
    depth.setValue(property.getDepth());
    rotation.setValue(property.getRotation());
    elevation.setValue(property.getElevation());
    footer.load(property.getFooter());
    header.load(property.getHeader());
    // A null start time is passed straight to the field, leaving it without a Date.
    startTime.setValue(property.getStartTime());
    sizeX.setValue(new Integer(property.getSizeX()));
    sizeY.setValue(new Integer(property.getSizeY()));
    // These two fields receive Long values, which save later reads back through Number.
    baseInterval.setValue(new Long(property.getSampleInterval()));
    maxSamples.setValue(new Long(property.getNumPrimarySamples()));
    // Runs after the data mode switch, so when mode and coverage disagree, the coverage value
    // decides which button ends up selected.
    switch (property.getDataCoverage()) {
      case 0: {
        dataCoverageNormal.setSelected(true);
        break;
      }
      case 1: {
        dataCoverageDelta.setSelected(true);
        break;
      }
    }
    consolidationProperties.setPrimaryData(property.getData());
    consolidationProperties.setConfiguration(property.getConsolidationConfig());
    // Creates and stores a fresh ExportProperty when none exists, so the export panel and a later
    // save both work on a real object.
    if (property.getExportConfig() == null) {
      property.setExportConfig(new ExportProperty());
    }
    exportProperties.load(property.getExportConfig());
    if (useChart3d) {
      chart3dAreaProperties.load(property.getChart3dAreaConfig());
    }
    // A null prefix keeps the field's current value, which is "" after setRepository or whatever
    // an earlier load set.
    if (property.getDataSourcePrefix() != null) {
      notificationPrefix.setValue(property.getDataSourcePrefix());
    }
    // Any value other than the trap source, including unknown ones, selects the active source; the
    // change reaches passiveDataSource's listener and updates the prefix, fixed-rate and
    // start-time controls.
    switch (property.getDataSource()) {
      case MonitorProperty.DATA_SOURCE_TRAP: { passiveDataSource.setSelected(true); break; }
      default: {
        normalDataSource.setSelected(true);
      }
    }
  }

  /**
   * Passive mode enables the prefix label and field and disables fixed rate and the start time,
   * which the active source uses; deselection reverses all five settings.
   */
  void passiveDataSource_itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      notificationPrefix.setEnabled(true);
      jLabelTrapOID.setEnabled(true);
      fixedRate.setEnabled(false);
      startTime.setEnabled(false);
      jLabelStartTime.setEnabled(false);
    }
    else {
      notificationPrefix.setEnabled(false);
      jLabelTrapOID.setEnabled(false);
      fixedRate.setEnabled(true);
      startTime.setEnabled(true);
      jLabelStartTime.setEnabled(true);
    }
  }

  /**
   * Sets the repository for OID entry, installs a validator built on it and resets the value to
   * "", so calling it after load would wipe a loaded prefix; it belongs before load.
   */
  public void setRepository(MIBRepository repository) {
    notificationPrefix.setRepository(repository);
    notificationPrefix.setValidator(new ObjectIDValidator(repository, null));
    notificationPrefix.setValue("");
  }

  /**
   * Only toggles startTime and does not look at the data source; whichever of the two handlers
   * runs last decides whether startTime is enabled.
   */
  public void roundStartTime_itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      startTime.setEnabled(false);
    }
    else {
      startTime.setEnabled(true);
    }
  }
}
