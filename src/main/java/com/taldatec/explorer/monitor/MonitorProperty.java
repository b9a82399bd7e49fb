/*
 * Holds a serializable snapshot of a monitor chart's appearance and data settings, next to a live
 * 2D or 3D JClass chart that is left out of serialization. The constructors record which chart
 * kind is in use and call getDefaultValues to copy axes, colors, legend, titles and area settings
 * from that chart into the fields. save pushes the stored values back onto whichever chart is
 * attached. After deserialization both chart fields are null, so setChart must be called before
 * save or any setter that writes through to the chart. activate and deactivate wire the primary
 * RoundRobinDataSource to the sources held in the consolidation Vector.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.table.ConsolidationFunction;
import com.taldatec.common.table.RoundRobinDataSource;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart3d.JCChart3d;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Class that stores some information about chart configuration that
 * can be serialized into a file.
 */
public class MonitorProperty implements Serializable {

  /**
   * Set explicitly so that compatible changes to the fields keep the stream identifier, and saved
   * files can still be read.
   */
  public static final long serialVersionUID = -4709153269928786254L;

  /**
   * Values for dataMode; getDefaultValues resets it to DATA_MODE_DEFAULT.
   */
  public static final int DATA_MODE_DEFAULT = 0;
  public static final int DATA_MODE_DELTA = 1;

  /**
   * Values for dataSource, which starts at DATA_SOURCE_DEFAULT; this class only stores it.
   */
  public static final int DATA_SOURCE_DEFAULT = 0;
  public static final int DATA_SOURCE_TRAP = 1;

  private int dataMode;

  /**
   * Transient, so both are null after deserialization. A constructor or setChart leaves at most
   * one of them non-null, and that one decides which branch save takes.
   */
  private transient JCChart chart;
  private transient JCChart3d chart3d;

  private Color chartForeground;
  private Color chartBackground;

  /** Current chart type */
  private int chartType;

  private AxisProperty YAxis;
  private AxisProperty XAxis;

  private Font chartAreaFont;

  private LegendProperty legend;

  /**
   * Created here because field initializers run before the constructor body, so loadTitle in
   * getDefaultValues has an object to fill. Deserialization does not run these initializers, so a
   * field absent from the stream is null, which save guards against.
   */
  private TitleProperty header = new TitleProperty();

  private TitleProperty footer = new TitleProperty();
  private int dataCoverage;
  /**
   * Elements are cast to ConsolidationFunction in getConsolidation and to RoundRobinDataSource in
   * activate and deactivate, so each element must be both.
   */
  private Vector consolidationConfig = new Vector(1);
  private String chartName;
  private RoundRobinDataSource data;
  private boolean cacheIndexes;
  private boolean fixedRate = true;
  private ExportProperty exportConfig = new ExportProperty();
  private int depth = 0;
  private int elevation = 0;
  private int rotation = 0;
  private Date startTime = null;
  private boolean useChart3d = false;
  private Chart3dAreaProperty chart3dAreaConfig = new Chart3dAreaProperty();
  private AxisProperty ZAxis;
  /**
   * Defaults are 640 by 200; this class only stores and returns them.
   */
  private int sizeX = 640;
  private int sizeY = 200;
  private int dataSource = DATA_SOURCE_DEFAULT;
  private String dataSourcePrefix = null;
  private double deltaRateFactor = 0.0;
  private boolean useRoundStartTime = false;
  /**
   * Transient, so id and name are not written to the file and are null after deserialization.
   */
  private transient Long id;
  private transient String name;

  public MonitorProperty(JCChart chart, RoundRobinDataSource data) {
    this.chart = chart;
    this.data = data;
    useChart3d = false;
    // Runs after chart and useChart3d are set, because getDefaultValues reads from the chart that
    // the flag selects.
    getDefaultValues();
  }

  public MonitorProperty(JCChart3d chart, RoundRobinDataSource data) {
    this.chart3d = chart;
    this.data = data;
    useChart3d = true;
    getDefaultValues();
  }

  public String getName() {
    return name;
  }

  public void setName(String n) {
    name = n;
  }

  /**
   * In most cases this method is not needed. Only when the
   * MonitorPanel is deserialized then the chart needs to be
   * set with this method.
   */
  public void setChart(JCChart chart) {
    chart3d = null;
    this.chart = chart;
    // Pushes the stored settings onto the newly attached chart. Because chart3d was just cleared,
    // save takes the 2D branch.
    save();
  }

  public void setChart(JCChart3d chart) {
    this.chart = null;
    this.chart3d = chart;
    save();
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public int getDataMode() {
    return dataMode;
  }

  public void setDataMode(int newDataMode) {
    dataMode = newDataMode;
  }

  /**
   * Replaces the axes, colors, legend, titles and chartName with values from the live chart and
   * resets dataMode, so calling it on a configured instance discards those settings. It does not
   * read chartType, elevation or rotation.
   */
  public void getDefaultValues() {
    // The branch follows the useChart3d flag, so the matching chart field must be non-null.
    if (isUseChart3d()) {
      ZAxis = new AxisProperty(chart3d.getChart3dArea().getZAxis());
      YAxis = new AxisProperty(chart3d.getChart3dArea().getYAxis());
      XAxis = new AxisProperty(chart3d.getChart3dArea().getXAxis());

      chartForeground = chart3d.getForeground();
      chartBackground = chart3d.getBackground();

      dataMode = DATA_MODE_DEFAULT;

      legend = new LegendProperty(chart3d.getLegend());
      // The casts assume the header and footer components are JLabels; any other component type
      // throws ClassCastException.
      loadTitle(header, (JLabel)chart3d.getHeader());
      loadTitle(footer, (JLabel)chart3d.getFooter());
      chartName = "";
      chart3dAreaConfig = new Chart3dAreaProperty(chart3d.getChart3dArea());
    }
    else {
      // A 2D chart has no Z axis, so ZAxis is cleared. Only this branch reads depth, while the 3D
      // branch captures the area through chart3dAreaConfig.
      ZAxis = null;
      YAxis = new AxisProperty(chart.getDataView(0).getYAxis());
      XAxis = new AxisProperty(chart.getDataView(0).getXAxis());

      chartForeground = chart.getForeground();
      chartBackground = chart.getBackground();

      dataMode = DATA_MODE_DEFAULT;

      legend = new LegendProperty(chart.getLegend());
      loadTitle(header, (JLabel)chart.getHeader());
      loadTitle(footer, (JLabel)chart.getFooter());
      chartName = "";

      depth = chart.getChartArea().getDepth();
    }
  }

  /**
   * Copies six TitleProperty attributes onto the label; loadTitle below does the reverse with the
   * same six attributes.
   */
  private static void saveTitle(TitleProperty title, JLabel label) {
    label.setText(title.getText());
    label.setVisible(title.isVisible());
    label.setFont(title.getFont());
    label.setForeground(title.getForeground());
    label.setBackground(title.getBackground());
    label.setOpaque(title.isOpaque());
  }

  private static void loadTitle(TitleProperty title, JLabel label) {
    title.setBackground(label.getBackground());
    title.setForeground(label.getForeground());
    title.setFont(label.getFont());
    title.setOpaque(label.isOpaque());
    title.setVisible(label.isVisible());
    title.setText(label.getText());
  }

  /**
   * The branch is chosen by whether chart is non-null, not by useChart3d. When chart is null the
   * else branch dereferences chart3d, so a chart must be attached first.
   */
  public void save() {
    if (chart != null) {
      // Each axis property is built from the live axis only when it is missing, then handed that
      // axis through getAxis.
      if (XAxis == null) XAxis = new AxisProperty(chart.getDataView(0).getXAxis());
      if (YAxis == null) YAxis = new AxisProperty(chart.getDataView(0).getYAxis());

      XAxis.getAxis(chart.getDataView(0).getXAxis());
      YAxis.getAxis(chart.getDataView(0).getYAxis());

      chart.setForeground(chartForeground);
      chart.setBackground(chartBackground);

      // chartType starts at 0 and is never read from the chart, so unless setChartType was called
      // the data view receives type 0.
      chart.getDataView(0).setChartType(chartType);

      if (legend == null) legend = new LegendProperty(chart.getLegend());
      legend.getLegend(chart.getLegend());
      if (header == null) header = new TitleProperty();
      if (footer == null) footer = new TitleProperty();
      saveTitle(header, (JLabel)chart.getHeader());
      saveTitle(footer, (JLabel)chart.getFooter());
      // The same chartName is given to both the legend and the chart.
      chart.getLegend().setName(chartName);
      chart.setName(chartName);
      // Only the 2D branch applies depth, elevation and rotation; the 3D branch applies
      // chart3dAreaConfig instead.
      chart.getChartArea().setDepth(depth);
      chart.getChartArea().setElevation(elevation);
      chart.getChartArea().setRotation(rotation);
    } else {

      if (XAxis == null) XAxis = new AxisProperty(chart3d.getChart3dArea().getXAxis());
      if (YAxis == null) YAxis = new AxisProperty(chart3d.getChart3dArea().getYAxis());
      if (ZAxis == null) ZAxis = new AxisProperty(chart3d.getChart3dArea().getZAxis());

      XAxis.getAxis(chart3d.getChart3dArea().getXAxis());
      YAxis.getAxis(chart3d.getChart3dArea().getYAxis());
      ZAxis.getAxis(chart3d.getChart3dArea().getZAxis());

      chart3d.setForeground(chartForeground);
      chart3d.setBackground(chartBackground);

      chart3d.getDataView(0).setChartType(chartType);

      if (legend == null) legend = new LegendProperty(chart3d.getLegend());
      legend.getLegend(chart3d.getLegend());
      if (header == null) header = new TitleProperty();
      if (footer == null) footer = new TitleProperty();
      saveTitle(header, (JLabel)chart3d.getHeader());
      saveTitle(footer, (JLabel)chart3d.getFooter());
      chart3d.getLegend().setName(chartName);
      chart3d.setName(chartName);

      // Built from the live 3D area only when missing, then given that area through
      // getChart3dArea.
      if (chart3dAreaConfig == null) {
        chart3dAreaConfig = new Chart3dAreaProperty(chart3d.getChart3dArea());
      }
      chart3dAreaConfig.getChart3dArea(chart3d.getChart3dArea());
    }
  }

  public void setChartForeground (Color newChartForeground) {
    chartForeground = newChartForeground;
  }

  public Color getChartForeground () {
    return chartForeground;
  }

  public void setChartBackground (Color newChartBackground) {
    chartBackground = newChartBackground;
  }

  public Color getChartBackground () {
    return chartBackground;
  }

  public void setChartType (int newChartType) {
    chartType = newChartType;
  }

  public int getChartType () {
    return (chartType);
  }

  /**
   * The axis, legend, header, footer and 3D-area setters write through to an attached chart at
   * once, so a null argument fails there. Plain value setters only store, and save applies those
   * values later.
   */
  public void setXAxis (AxisProperty newXAxis) {
    XAxis = newXAxis;
    if (useChart3d) {
      if (chart3d != null) {
        XAxis.getAxis(chart3d.getChart3dArea().getXAxis());
      }
    }
    else if (chart != null) {
      // This branch takes the axis from the chart area at index 0, while getDefaultValues and save
      // use the axis of the first data view.
      XAxis.getAxis(chart.getChartArea().getXAxis(0));
    }
  }

  public AxisProperty getXAxis () {
    return (XAxis);
  }

  public void setYAxis (AxisProperty newYAxis) {
    YAxis = newYAxis;
    if (useChart3d) {
      if (chart3d != null) {
        YAxis.getAxis(chart3d.getChart3dArea().getYAxis());
      }
    }
    else if (chart != null) {
      YAxis.getAxis(chart.getChartArea().getYAxis(0));
    }
  }

  public void setZAxis (AxisProperty newZAxis) {
    ZAxis = newZAxis;
    // Unlike setXAxis and setYAxis, this checks only that chart3d is attached, not useChart3d.
    if (chart3d != null) {
      ZAxis.getAxis(chart3d.getChart3dArea().getZAxis());
    }
  }

  public AxisProperty getYAxis () {
    return (YAxis);
  }

  public void setChartAreaFont (Font newChartAreaFont) {
    chartAreaFont = newChartAreaFont;
  }

  public Font getChartAreaFont () {
    return (chartAreaFont);
  }

  public void setLegend (LegendProperty newLegend) {
    legend = newLegend;
    if (chart != null) legend.getLegend(chart.getLegend());
    else if (chart3d != null) legend.getLegend(chart3d.getLegend());
  }

  public LegendProperty getLegend () {
    return (legend);
  }

  public void setHeader (TitleProperty newHeader) {
    header = newHeader;
    if (chart != null) saveTitle(header, (JLabel)chart.getHeader());
    else if (chart3d != null) saveTitle(header, (JLabel)chart3d.getHeader());
  }

  public TitleProperty getHeader () {
    return (header);
  }

  public void setFooter (TitleProperty newFooter) {
    footer = newFooter;
    if (chart != null) saveTitle(footer, (JLabel)chart.getFooter());
    else if (chart3d != null) saveTitle(footer, (JLabel)chart3d.getFooter());
  }

  public TitleProperty getFooter () {
    return (footer);
  }

  public void setDataCoverage (int newDataCoverage) {
    dataCoverage = newDataCoverage;
  }

  public int getDataCoverage () {
    return (dataCoverage);
  }

  public void setNumPrimarySamples (int newNumPrimarySamples) {
    // The sample accessors delegate to the primary data source, so data must be non-null.
    data.setNumSamples(newNumPrimarySamples);
  }

  public int getNumPrimarySamples () {
    return (data.getNumSamples());
  }

  /**
   * Sets the RoundRobinDataSource::sample rate of the primary data source.
   * @param newSampleInterval
   */
  public void setSampleInterval (int newSampleInterval) {
    data.setSampleRate(newSampleInterval);
  }

  /**
   * Gets the RoundRobinDataSource::sample rate of the primary data source.
   * @return int
   */
  public int getSampleInterval () {
    return (data.getSampleRate());
  }

  public void setConsolidationConfig (Vector newConsolidationConfig) {
    consolidationConfig = newConsolidationConfig;
  }

  public ConsolidationFunction getConsolidation(String name) {
    // Linear search that returns the first element whose name equals name. Elements with a null
    // name are skipped, a null argument never matches, and null is returned when nothing matches.
    // Unlike activate, this does not check consolidationConfig for null.
    Enumeration en = consolidationConfig.elements();
    while (en.hasMoreElements()) {
      ConsolidationFunction cf = (ConsolidationFunction)en.nextElement();
      if (cf.getName() != null) {
        if (cf.getName().equals(name)) {
          return cf;
        }
      }
    }
    return null;
  }

  public Vector getConsolidationConfig () {
    return (consolidationConfig);
  }

  public void setChartName (String chartName) {
    this.chartName = chartName;
  }

  public String getChartName () {
    return (chartName);
  }

  public RoundRobinDataSource getData () {
    return (data);
  }

  public void setData (RoundRobinDataSource data) {
    this.data = data;
  }

  public void activate() {
    // The primary source is activated first, then each consolidation source is registered as its
    // listener and activated. deactivate mirrors these steps, also starting with the primary
    // source.
    data.activate();
    if (consolidationConfig != null) {
      Enumeration en = consolidationConfig.elements();
      while (en.hasMoreElements()) {
        RoundRobinDataSource rrd = (RoundRobinDataSource)en.nextElement();
        data.addRoundRobinListener(rrd);
        rrd.activate();
      }
    }
  }

  public void deactivate() {
    data.deactivate();
    if (consolidationConfig != null) {
      Enumeration en = consolidationConfig.elements();
      while (en.hasMoreElements()) {
        RoundRobinDataSource rrd = (RoundRobinDataSource)en.nextElement();
        data.removeRoundRobinListener(rrd);
        rrd.deactivate();
      }
    }
  }

  public void setCacheIndexes(boolean cacheIndexes) {
    this.cacheIndexes = cacheIndexes;
  }

  public boolean isCacheIndexes() {
    return cacheIndexes;
  }

  public void setFixedRate(boolean fixedRate) {
    this.fixedRate = fixedRate;
  }

  public boolean isFixedRate() {
    return fixedRate;
  }

  public void setExportConfig(ExportProperty exportConfig) {
    this.exportConfig = exportConfig;
  }

  public ExportProperty getExportConfig() {
    return exportConfig;
  }

  public void setDepth(int depth) {
    this.depth = depth;
  }

  public int getDepth() {
    return depth;
  }

  public void setElevation(int elevation) {
    this.elevation = elevation;
  }

  public int getElevation() {
    return elevation;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  public int getRotation() {
    return rotation;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public boolean isUseChart3d() {
    return useChart3d;
  }

  public void setUseChart3d(boolean useChart3d) {
    this.useChart3d = useChart3d;
  }

  public AxisProperty getZAxis() {
    return ZAxis;
  }

  public Chart3dAreaProperty getChart3dAreaConfig() {
    return chart3dAreaConfig;
  }

  public void setChart3dAreaConfig(Chart3dAreaProperty chart3dAreaConfig) {
    this.chart3dAreaConfig = chart3dAreaConfig;
    // The config is stored in every case, but it is applied only when the flag selects 3D and a 3D
    // chart is attached.
    if (useChart3d) {
      if (chart3d != null) {
        chart3dAreaConfig.getChart3dArea(chart3d.getChart3dArea());
      }
    }
  }

  public void setSizeX(int sizeX) {
    this.sizeX = sizeX;
  }

  public int getSizeX() {
    return sizeX;
  }

  public void setSizeY(int sizeY) {
    this.sizeY = sizeY;
  }

  public int getSizeY() {
    return sizeY;
  }

  public String getDataSourcePrefix() {
    return dataSourcePrefix;
  }

  public int getDataSource() {
    return dataSource;
  }

  public void setDataSource(int dataSource) {
    this.dataSource = dataSource;
  }

  public void setDataSourcePrefix(String dataSourcePrefix) {
    this.dataSourcePrefix = dataSourcePrefix;
  }

  public double getDeltaRateFactor() {
    return deltaRateFactor;
  }

  public void setDeltaRateFactor(double deltaRateFactor) {
    this.deltaRateFactor = deltaRateFactor;
  }

  /**
   * useRoundStartTime starts false and, like startTime and deltaRateFactor, is only stored here.
   */
  public void setUseRoundStartTime(boolean useRoundStartTime) {
    this.useRoundStartTime = useRoundStartTime;
  }

  public boolean isUseRoundStartTime() {
    return useRoundStartTime;
  }
}
