/*
 * Converts a monitor definition to and from XML using dom4j DOM classes. readXML parses a stream
 * into a two-element Vector: the data-series table first, then a MonitorProperty holding chart
 * settings and any recorded round-robin samples. convert2XML goes the other way. It writes a
 * Monitor root with one Settings element, one DataSeries element per table row after row 0, and a
 * Data element with Primary and Consolidation children. The read and build helpers come in
 * matching pairs per element (axis, title, legend, color, font, target, alarm), so an attribute
 * name changed on one side must change on the other. Every timestamp in both directions passes
 * through the single static formatter sdf.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.table.ConsolidationFunction;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.common.xml.XMLUtils;
import com.taldatec.explorer.UserConfiguration;
import com.taldatec.explorer.monitor.alarm.AlarmConfig;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.UserProfile;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart3d.j2d.JCChart3dJava2d;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.dom.DOMAttribute;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;
import org.w3c.dom.NodeList;

/**
 * All members are static, and the only shared state is the sdf formatter.
 */
public class Monitor2XML
{
  /**
   * The pattern carries seconds but no milliseconds or zone, so written times lose their
   * milliseconds and are formatted and parsed in the JVM's default time zone.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * Returns a Vector with the series table at index 0 and the MonitorProperty at index 1. Any
   * exception, including NullPointerException from a missing required element,
   * NumberFormatException or ParseException, is printed and rethrown as an IOException carrying
   * only the message.
   */
  public static Vector readXML(InputStream is)
      throws IOException
  {
    MonitorProperty props;
    Vector result = new Vector(2);
    try {
      DOMDocumentFactory factory = (DOMDocumentFactory) DOMDocumentFactory.getInstance();
      DOMDocument doc = XMLUtils.readDOMDocument(is, factory);
      // getElementsByTagName searches the whole document at any depth, so a Data element anywhere
      // selects the readData path.
      NodeList nl = doc.getElementsByTagName("Data");
      DOMElement settings = (DOMElement) ((DOMElement) doc.getDocumentElement()).element("Settings");
      List dataSeries = ((DOMElement) doc.getDocumentElement()).elements("DataSeries");
      // The series table is read before the settings because its name column supplies the column
      // labels that readData hands to every round-robin source.
      JCEditableVectorDataSource vds = readSeries(dataSeries);
      result.add(vds);
      List seriesIndexes = new ArrayList(vds.getNumRows());
      // Starts at 1 because row 0 is the empty row readSeries creates with setNumRows(1). With
      // three DataSeries elements the table has 4 rows and the list collects 3 values from column
      // 0, which readSeries fills with each series' name attribute.
      for (int i=1; i<vds.getNumRows(); i++) {
        seriesIndexes.add(vds.getTableDataItem(i, 0));
      }
      // Only the first Data element is used. Without one, the chart kind is chosen from the Chart
      // type prefix and the data source starts empty.
      if (nl.getLength() > 0) {
        DOMElement dataNode = (DOMElement) nl.item(0);
        // readData parses primarySamples and the Consolidation settings from DataSettings, so that
        // element must exist whenever Data does.
        props = readData(dataNode, (DOMElement)settings.element("DataSettings"), seriesIndexes);
      }
      else if (settings.element("Chart").attributeValue("type").startsWith("3D_")) {
        props =
            new MonitorProperty(
                JCChart3dJava2d.createJava3dChart(true),
                new RoundRobinDataSource(20));
        props.setUseChart3d(true);
      }
      else {
        props =
            new MonitorProperty(
                new JCChart(),
                new RoundRobinDataSource(20));
      }
      // Settings are applied last, to whichever MonitorProperty was built. readChart inside them
      // sets the 3D flag again from the type attribute.
      readSettings(settings, props);
      result.add(props);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new IOException("Failed to read XML monitor file: "+e.getMessage());
    }
    return result;
  }

  /**
   * Order matters here: readChart runs first because it sets the 3D flag, which later decides
   * whether a ZAxis is read. Chart, ChartArea with at least one child, XAxis and YAxis are
   * dereferenced directly, so their absence fails the whole read. Header, Footer, DataSettings and
   * Legend are optional.
   */
  private static void readSettings(DOMElement settings, MonitorProperty props)
  {
    // Chart
    readChart((DOMElement)settings.element("Chart"), props);
    // Chart area
    Iterator areas = settings.element("ChartArea").elementIterator();
    // The first child of ChartArea is always treated as the 2D area and a second one as the 3D
    // area, matching the ChartArea2D-then-ChartArea3D order convertSettings2XML writes. An empty
    // ChartArea makes next() throw.
    readChartArea((DOMElement) areas.next(), props);
    if (areas.hasNext()) {
      readChartArea3D((DOMElement)areas.next(), props.getChart3dAreaConfig());
    }
    // Axes
    props.setXAxis(readAxis((DOMElement)settings.element("XAxis")));
    props.setYAxis(readAxis((DOMElement)settings.element("YAxis")));
    // In a 3D monitor readAxis dereferences the ZAxis element, so a 3D file without one cannot be
    // read.
    if (props.isUseChart3d()) {
      props.setZAxis(readAxis((DOMElement)settings.element("ZAxis")));
    }
    // Header
    DOMElement header = (DOMElement)settings.element("Header");
    if (header != null) {
      props.setHeader(readTitle(header));
    }
    // Footer
    DOMElement footer = (DOMElement)settings.element("Footer");
    if (footer != null) {
      props.setFooter(readTitle(footer));
    }
    // Data Settings
    DOMElement dataSettings = (DOMElement)settings.element("DataSettings");
    if (dataSettings != null) {
      DOMElement source =  (DOMElement)dataSettings.element("Source");
      // Only the exact trimmed text "Active" selects trap data; "Passive", which the writer emits
      // otherwise, or any other text selects the default source. A missing Source element fails
      // the read.
      if ("Active".equals(source.getTextTrim())) {
        props.setDataSource(MonitorProperty.DATA_SOURCE_TRAP);
      }
      else {
        props.setDataSource(MonitorProperty.DATA_SOURCE_DEFAULT);
      }
      // readExport dereferences its argument, so Export is required whenever DataSettings is
      // present, whereas AutoSave below is optional.
      props.setExportConfig(readExport((DOMElement)dataSettings.element("Export")));
      DOMElement autoSave = (DOMElement)dataSettings.element("AutoSave");
      if (autoSave != null) {
        props.getExportConfig().setAutoSave(getBooleanAttribute(autoSave, "enabled"));
        props.getExportConfig().setAutoSaveInterval(getIntegerAttribute(autoSave, "interval"));
        props.getExportConfig().setNumBackupFiles(getIntegerAttribute(autoSave, "numHistoryFiles"));
      }
      // "Delta" maps to 1 and anything else to 0, mirroring the writer, which emits "Delta" for 1
      // and "Absolute" otherwise. The data mode is then set to the same number.
      props.setDataCoverage(
          "Delta".equals(dataSettings.getAttribute("coverage")) ? 1 : 0);
      props.setDataMode(props.getDataCoverage());
      props.setDeltaRateFactor(getDoubleAttribute(dataSettings, "deltaRateFactor"));
      props.setCacheIndexes(getBooleanAttribute(dataSettings, "cacheIndexes"));
      props.setFixedRate(getBooleanAttribute(dataSettings, "fixedRate"));
      // A startTime that does not match the formatter is silently ignored, leaving whatever start
      // time the MonitorProperty already had.
      if (dataSettings.hasAttribute("startTime")) {
        try {
          props.setStartTime(sdf.parse(dataSettings.getAttribute("startTime")));
        }
        catch (ParseException e) {
        }
      }
      props.setUseRoundStartTime(getBooleanAttribute(dataSettings, "useRoundStartTime"));
      props.setNumPrimarySamples(getIntegerAttribute(dataSettings, "primarySamples"));
      props.setSampleInterval(getIntegerAttribute(dataSettings, "interval"));
    }
    // Legend
    DOMElement legend = (DOMElement)settings.element("Legend");
    if (legend != null) {
      props.setLegend(readLegend(legend));
    }
  }

  /**
   * Each of the four color children is optional and reads as null when absent. Scale and flag
   * attributes fall back to 0.0 or false only when the element itself is null.
   */
  private static void readChartArea3D(DOMElement chartArea, Chart3dAreaProperty area)
  {
    area.setShadeBottomColor(readColor((DOMElement)chartArea.element("ShadeBottomColor")));
    area.setShadeTopColor(readColor((DOMElement)chartArea.element("ShadeTopColor")));
    area.setMeshBottomColor(readColor((DOMElement)chartArea.element("MeshBottomColor")));
    area.setMeshTopColor(readColor((DOMElement)chartArea.element("MeshTopColor")));
    area.setXScale(getDoubleAttribute(chartArea, "xScale"));
    area.setYScale(getDoubleAttribute(chartArea, "yScale"));
    area.setZScale(getDoubleAttribute(chartArea, "zScale"));
    area.setMeshed(getBooleanAttribute(chartArea, "meshed"));
    area.setShaded(getBooleanAttribute(chartArea, "shaded"));
    area.setTransparent(getBooleanAttribute(chartArea, "transparent"));
    area.setContoured(getBooleanAttribute(chartArea, "contoured"));
    area.setZoned(getBooleanAttribute(chartArea, "zoned"));
    area.setShadedWithSeriesColor(getBooleanAttribute(chartArea, "shadedWithSeriesColor"));
    area.setMeshed(getBooleanAttribute(chartArea, "meshed"));
  }

  /**
   * Each attribute is applied only if present, so missing ones keep ExportProperty's own defaults.
   */
  private static ExportProperty readExport(DOMElement export)
  {
    ExportProperty props = new ExportProperty();
    if (export.hasAttribute("exportDirectory")) {
      props.setExportDirectory(new File(export.getAttribute("exportDirectory")));
    }
    if (export.hasAttribute("dataFileType")) {
      props.setDataExtension(export.getAttribute("dataFileType"));
    }
    if (export.hasAttribute("chartFileType")) {
      props.setChartExtension(export.getAttribute("chartFileType"));
    }
    return props;
  }

  /**
   * Background and Foreground may be absent and read as null, but Font is dereferenced by readFont
   * and must exist.
   */
  private static LegendProperty readLegend(DOMElement legend)
  {
    LegendProperty props = new LegendProperty();
    props.setBackground(readColor((DOMElement) legend.element("Background")));
    props.setForeground(readColor((DOMElement)legend.element("Foreground")));
    props.setFont(readFont((DOMElement) legend.element("Font")));
    props.setOpaque(getBooleanAttribute(legend, "opaque"));
    props.setVisible(getBooleanAttribute(legend, "visible"));
    props.setOrientation(readOrientation(legend.getAttribute("orientation")));
    props.setAnchor(readAnchor(legend.getAttribute("anchor")));
    return props;
  }

  /**
   * getIndex yields 0 for an unknown name, so an unrecognised anchor silently maps to
   * ANCHOR_IDS[0] rather than failing.
   */
  private static int readAnchor(String anchor)
  {
    return MonitorProperties.ANCHOR_IDS[getIndex(MonitorProperties.ANCHORS, anchor)];
  }

  /**
   * As with anchors, an unknown orientation name maps to the first entry of ORIENTATION_IDS.
   */
  private static int readOrientation(String orientation)
  {
    return MonitorProperties.ORIENTATION_IDS[getIndex(MonitorProperties.ORIENTATIONS, orientation)];
  }

  /**
   * The Text and Font children are required. Text content is normalised so the title text is never
   * null.
   */
  private static TitleProperty readTitle(DOMElement title)
  {
    TitleProperty titleProps = new TitleProperty();
    titleProps.setText(nonNullText(((DOMElement) title.element("Text")).getText()));
    titleProps.setBackground(readColor((DOMElement) title.element("Background")));
    titleProps.setForeground(readColor((DOMElement) title.element("Foreground")));
    titleProps.setFont(readFont((DOMElement) title.element("Font")));
    titleProps.setVisible(getBooleanAttribute(title, "visible"));
    titleProps.setOpaque(getBooleanAttribute(title, "opaque"));
    return titleProps;
  }

  /**
   * Used in both directions so that null text becomes an empty string, both before it is written
   * into an element and after it is read from one.
   */
  private static String nonNullText(String text)
  {
    if (text == null) {
      return "";
    }
    return text;
  }


  /**
   * visible and titleVisible become true only for "true" in any case. placement and rotation must
   * parse as integers. Text, GridStyle, LineStyle and Font are optional on read even though
   * buildAxis always writes them.
   */
  private static AxisProperty readAxis(DOMElement axis)
  {
    AxisProperty axisProps = new AxisProperty();
    axisProps.setVisible(Boolean.valueOf(axis.getAttribute("visible")));
    axisProps.setTitleVisible(Boolean.valueOf(axis.getAttribute("titleVisible")));
    axisProps.setPlacement(Integer.parseInt(axis.getAttribute("placement")));
    axisProps.setRotation(Integer.parseInt(axis.getAttribute("rotation")));
    DOMElement text = (DOMElement)axis.element("Text");
    if (text != null) {
      axisProps.setText(text.getText());
    }
    DOMElement gridStyle = (DOMElement)axis.element("GridStyle");
    if (gridStyle != null) {
      axisProps.setGridVisible(getBooleanAttribute(gridStyle, "visible"));
      axisProps.setGridSpacingIsDefault(getBooleanAttribute(gridStyle, "isDefaultSpacing"));
      axisProps.setGridSpacing(getDoubleAttribute(gridStyle, "spacing"));
    }
    DOMElement lineStyle = (DOMElement)axis.element("LineStyle");
    if (lineStyle != null) {
      axisProps.setLineStyle(readLineStyle(lineStyle));
    }
    DOMElement font = (DOMElement)axis.element("Font");
    if (font != null) {
      axisProps.setFont(readFont(font));
    }
    return axisProps;
  }

  /**
   * Returns 0.0 when the element or the attribute value is null, and throws NumberFormatException
   * for non-numeric text.
   */
  private static double getDoubleAttribute(DOMElement e, String attribute)
  {
    if (e != null) {
      String value = e.getAttribute(attribute);
      if (value != null) {
        return Double.parseDouble(value);
      }
    }
    return 0.0;
  }

  /**
   * Color may be absent and reads as null, the case buildLineStyle produces for a null color. The
   * pattern name is mapped to its number by readLinePattern.
   */
  private static LineStyleProperty readLineStyle(DOMElement lineStyle)
  {
    LineStyleProperty lineStyleProperty = new LineStyleProperty();
    lineStyleProperty.setColor(readColor((DOMElement)lineStyle.element("Color")));
    lineStyleProperty.setPattern(readLinePattern(lineStyle.getAttribute("pattern")));
    lineStyleProperty.setWidth(getIntegerAttribute(lineStyle, "width"));
    return lineStyleProperty;
  }

  /**
   * The comparison ignores case. An unknown or null name falls back to 1, so a pattern written as
   * "None" by buildLinePattern, for example 0, reads back as 1 (Solid).
   */
  private static int readLinePattern(String pattern)
  {
    if ("Solid".equalsIgnoreCase(pattern)) {
      return 1;
    }
    else if ("Long Dash".equalsIgnoreCase(pattern)) {
      return 2;
    }
    else if ("Short Dash".equalsIgnoreCase(pattern)) {
      return 3;
    }
    else if ("LSL-Dash".equalsIgnoreCase(pattern)) {
      return 4;
    }
    else if ("Dash-Dot".equalsIgnoreCase(pattern)) {
      return 5;
    }
    return 1;
  }

  /**
   * Boolean.valueOf is true only for "true" ignoring case, so "yes", "1" or an empty value all
   * read as false, as does a null element.
   */
  private static boolean getBooleanAttribute(DOMElement e, String attribute)
  {
    if (e != null) {
      String value = e.getAttribute(attribute);
      if (value != null) {
        return Boolean.valueOf(value).booleanValue();
      }
    }
    return false;
  }

  /**
   * Returns 0 for a null element or value, and throws NumberFormatException for non-numeric text,
   * which readXML turns into an IOException.
   */
  private static int getIntegerAttribute(DOMElement e, String attribute)
  {
    if (e != null) {
      String value = e.getAttribute(attribute);
      if (value != null) {
        return Integer.parseInt(value);
      }
    }
    return 0;
  }

  /**
   * Font is optional here. Missing Background or Foreground elements leave the chart colors null.
   */
  private static void readChartArea(DOMElement chartArea, MonitorProperty props)
  {
    DOMElement background = (DOMElement)chartArea.element("Background");
    DOMElement foreground = (DOMElement)chartArea.element("Foreground");
    DOMElement font = (DOMElement)chartArea.element("Font");
    if (font != null) {
      props.setChartAreaFont(readFont(font));
    }
    props.setChartBackground(readColor(background));
    props.setChartForeground(readColor(foreground));
  }

  /**
   * A missing element, or any channel that is absent or not an integer, gives null instead of an
   * error; this is how an attribute-less Color element written for a null color reads back. A
   * channel outside 0 to 255 makes the Color constructor throw IllegalArgumentException, which is
   * not caught here.
   */
  private static Color readColor(DOMElement color)
  {
    Color result;
    if (color == null) {
      return null;
    }
    try {
      result = new Color(Integer.parseInt(color.getAttribute("red")),
                   Integer.parseInt(color.getAttribute("green")),
                   Integer.parseInt(color.getAttribute("blue")));
    }
    catch (NumberFormatException e) {
      return null;
    }
    return result;
  }

  /**
   * All three attributes are taken as given; size must parse as an integer. The style name is
   * mapped by readFontStyle.
   */
  private static Font readFont(DOMElement font)
  {
    return new Font(
            font.getAttribute("name"),
            readFontStyle(font.getAttribute("style")),
            Integer.parseInt(font.getAttribute("size")));
  }

  /**
   * Matching is case-sensitive. "boldItalic" gives ITALIC + BOLD, which is 3. Any other value,
   * including the empty string buildFontStyle writes for unknown styles, gives PLAIN.
   */
  private static int readFontStyle(String fontStyle)
  {
    if ("plain".equals(fontStyle)) {
      return Font.PLAIN;
    }
    else if ("bold".equals(fontStyle)) {
      return Font.BOLD;
    }
    else if ("italic".equals(fontStyle)) {
      return Font.ITALIC;
    }
    else if ("boldItalic".equals(fontStyle)) {
      return Font.ITALIC + Font.BOLD;
    }
    return Font.PLAIN;
  }

  /**
   * A type such as "3D_X" is stripped of its three-character prefix and looked up in the 3D name
   * table; other types are looked up in the 2D table. An unknown name yields the first id of that
   * table. sizeX and sizeY are required integers.
   */
  private static void readChart(DOMElement chartConfig, MonitorProperty props)
  {
    props.setChartName(chartConfig.getAttribute("name"));
    String type;
    if ((type = chartConfig.getAttribute("type")).startsWith("3D_")) {
      props.setUseChart3d(true);
      props.setChartType(MonitorProperties.CHART3D_TYPE_IDS[getIndex(MonitorProperties.CHART3D_TYPES, type.substring(3))]);
    }
    else {
      props.setUseChart3d(false);
      props.setChartType(MonitorProperties.CHART_TYPE_IDS[getIndex(MonitorProperties.CHART_TYPES, type)]);
    }
    props.setSizeX(Integer.parseInt(chartConfig.getAttribute("sizeX")));
    props.setSizeY(Integer.parseInt(chartConfig.getAttribute("sizeY")));
  }

  /**
   * Linear search returning the first match. A missing or null name also returns 0, so callers
   * cannot tell "not found" from a match at position 0.
   */
  private static int getIndex(String[] array, String s)
  {
    for (int i=0; i<array.length; i++) {
      if (array[i].equals(s)) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Integer counterpart used when writing: an id with no match returns 0, so its name is written
   * as the table's first entry.
   */
  private static int getIndex(int[] array, int value)
  {
    for (int i=0; i<array.length; i++) {
      if (array[i] == value) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Builds one table row per DataSeries, with column values in the fixed order buildDataSeriesType
   * reads back by position. The columns are 0 name, 1 target, 2 source (ObjectID or formula text),
   * 3 index, 4 display Boolean, 5 legend, 6 style and 7 alarm. Row 0 is left empty and both
   * readXML and convert2XML skip it.
   */
  private static JCEditableVectorDataSource readSeries(List series)
  {
    JCEditableVectorDataSource vds = new JCEditableVectorDataSource();
    vds.setNumColumns(MonitorConfigPanel.TITLES.length);
    vds.setColumnLabels(MonitorConfigPanel.TITLES);
    vds.setNumRows(1);
    Iterator it = series.iterator();
    while (it.hasNext()) {
      DOMElement dataSeries = (DOMElement) it.next();
      // The index attribute is required and must parse as an integer. It becomes the row label
      // that buildDataSeriesType writes back as index.
      Integer si = new Integer(Integer.parseInt(dataSeries.getAttribute("index")));
      Vector row = new Vector(MonitorConfigPanel.TITLES.length);
      row.add(dataSeries.getAttribute("name"));
      DOMElement target = (DOMElement)dataSeries.element("Target");
      if (target != null) {
        row.add(readTarget(target));
      }
      else {
        row.add(null);
      }
      DOMElement source = (DOMElement)dataSeries.element("Source");
      // An OID child takes precedence over Formular. If Source or both children are missing, the
      // read fails.
      if (source.element("OID") != null) {
        String oid = source.element("OID").getText();
        row.add(new ObjectID(oid));
      }
      else {
        row.add(source.element("Formular").getText());
      }
      // Index
      String index;
      // A missing Index element gives null. Text starting with "=" is kept as a formula string;
      // anything else must parse as an ObjectID.
      DOMElement indexElement = (DOMElement)dataSeries.element("Index");
      if (indexElement == null) {
        row.add(null);
      }
      else if ((index = indexElement.getTextTrim()).startsWith("=")) {
        row.add(index);
      }
      else {
        row.add(new ObjectID(index));
      }
      // new Boolean(String) is true only for "true" ignoring case, so a "null" written for a
      // missing display value reads back as false.
      row.add(new Boolean(dataSeries.getAttribute("display")));
      DOMElement legend = (DOMElement)dataSeries.element("Legend");
      if (legend != null) {
        row.add(legend.getText());
      }
      else {
        row.add(null);
      }
      // Style is required: readStyle dereferences its LineStyle and SymbolStyle children without
      // null checks.
      DOMElement style = (DOMElement)dataSeries.element("Style");
      row.add(readStyle(style));
      if (dataSeries.element("Alarm") != null) {
        row.add(readAlarm((DOMElement)dataSeries.element("Alarm")));
      }
      else {
        row.add(null);
      }
      vds.addRow(Integer.MAX_VALUE, si, row);
    }
    return vds;
  }

  /**
   * Both children must be present, and buildChartStyle always writes both.
   */
  private static ChartStyleProperty readStyle(DOMElement style)
  {
    ChartStyleProperty cp = new ChartStyleProperty();
    cp.setLineStyle(readLineStyle((DOMElement)style.element("LineStyle")));
    cp.setSymbolStyle(readSymbolStyle((DOMElement)style.element("SymbolStyle")));
    return cp;
  }

  /**
   * Color may be absent. An unknown shape name maps to the first entry of SHAPE_STYLE_IDS.
   */
  private static SymbolProperty readSymbolStyle(DOMElement symbolStyle)
  {
    SymbolProperty sp = new SymbolProperty();
    sp.setColor(readColor((DOMElement)symbolStyle.element("Color")));
    sp.setSize(getIntegerAttribute(symbolStyle, "size"));
    sp.setShape(SymbolProperties.SHAPE_STYLE_IDS[getIndex(SymbolProperties.SHAPE_STYLES, symbolStyle.getAttribute("shape"))]);
    return sp;
  }

  /**
   * Every child is optional and absent ones leave the AlarmConfig defaults. Because buildAlarm
   * always writes Condition, Script and Text, a null formula saved that way reads back as an empty
   * string. Conditions are trimmed, but script and value text keep their whitespace.
   */
  private static AlarmConfig readAlarm(DOMElement alarm)
  {
    AlarmConfig alC = new AlarmConfig();
    alC.setActivated(getBooleanAttribute(alarm, "activated"));
    DOMElement raiseEvent = (DOMElement)alarm.element("RaiseEvent");
    if (raiseEvent != null) {
      DOMElement raiseCondition = (DOMElement) raiseEvent.element("Condition");
      if (raiseCondition != null) {
        alC.setRaiseFormula(raiseCondition.getTextTrim());
      }
      DOMElement script = (DOMElement) raiseEvent.element("Script");
      if (script != null) {
        alC.setRaiseScript(script.getText());
      }
      alC.setEmbeddedRaiseScript(getBooleanAttribute(raiseEvent, "scriptEmbedded"));
    }
    DOMElement clearEvent = (DOMElement)alarm.element("ClearEvent");
    if (clearEvent != null) {
      DOMElement clearCondition = (DOMElement) clearEvent.element("Condition");
      if (clearCondition != null) {
        alC.setClearFormula(clearCondition.getTextTrim());
      }
      DOMElement clearScript =  (DOMElement) clearEvent.element("Script");
      if (clearScript != null) {
        alC.setClearScript(clearScript.getText());
      }
      alC.setEmbeddedClearScript(getBooleanAttribute(clearEvent, "scriptEmbedded"));
    }
    DOMElement text = (DOMElement)alarm.element("Text");
    if (text != null) {
      alC.setValueFormula(text.getText());
    }
    DOMElement target = (DOMElement)alarm.element("Target");
    if (target != null) {
      alC.setTarget(readTarget(target));
    }
    return alC;
  }

  /**
   * Address and Security are required, and timeout, retries and version must be integers. The
   * address type is passed on exactly as stored, which is the upper-cased form buildAddress
   * writes.
   */
  private static GenTarget readTarget(DOMElement target)
  {
    DOMElement address = (DOMElement)target.element("Address");
    GenTarget result =
        new GenTarget(target.getAttribute("name"),
                      address.getAttribute("type"),
                      address.getAttribute("address"));
    result.setTimeout(Integer.parseInt(target.getAttribute("timeout")));
    result.setRetries(Integer.parseInt(target.getAttribute("retries")));
    result.setVersion(readVersion(target.getAttribute("version")));
    DOMElement security = (DOMElement)target.element("Security");
    readSecurity(security, result);
    return result;
  }

  /**
   * A User child produces an SNMPv3 USM user from its Name, AuthPass and PrivPass octet strings
   * and protocol names, wrapped in a UserProfile named after the security name. Without User, the
   * Community child is used instead.
   */
  private static void readSecurity(DOMElement security, GenTarget target)
  {
    DOMElement user = (DOMElement)security.element("User");
    if (user != null) {
      UsmUser usmUser = new UsmUser(readOctetString((DOMElement)user.element("Name")),
          UserConfiguration.getSecurityProtocol(user.attributeValue("authProtocol")),
          readOctetString((DOMElement) user.element("AuthPass")),
          UserConfiguration.getSecurityProtocol(user.attributeValue("privProtocol")),
          readOctetString((DOMElement)user.element("PrivPass")));
      target.setUser(new UserProfile(usmUser.getSecurityName().toString(), usmUser));
    }
    else {
      target.setCommunity(readOctetString((DOMElement)security.element("Community")));
    }
  }

  /**
   * Returns null for a missing element. The hex attribute is tried first, so when both forms are
   * present, as writeOctetString writes them, the bytes come from hex and not from the string
   * form.
   */
  private static OctetString readOctetString(DOMElement octetElement)
  {
    if (octetElement == null) {
      return null;
    }
    if (octetElement.hasAttribute("hex")) {
      return OctetString.fromHexString(octetElement.attributeValue("hex"));
    }
    return new OctetString(octetElement.attributeValue("string"));
  }

  /**
   * The version number is stored as a plain integer with no mapping.
   */
  private static int readVersion(String versionString)
  {
    return Integer.parseInt(versionString);
  }

  /**
   * Builds the MonitorProperty from recorded data. Primary rows and times go into the primary
   * source through setData. For example, position="3" with 2 Row elements and 4 series gives
   * setData(3, 2, 4, ...). Primary's LastSamples follow. Each Data Consolidation is then paired by
   * name with a DataSettings Consolidation, which supplies its function, samples and stepping. A
   * ParseException from a bad time propagates to readXML.
   */
  private static MonitorProperty readData(DOMElement dataElement, DOMElement dataSettings,
                                          List series)
      throws ParseException
  {
    RoundRobinDataSource rr =
        new RoundRobinDataSource(
            Integer.parseInt(dataSettings.getAttribute("primarySamples")));
    MonitorProperty config =
        new MonitorProperty(
            new JCChart(),
            rr);
    Vector rows = new Vector();
    Vector times = new Vector();
    Vector columnLabels = new Vector(series);
    int startPosition = 0;
    if (dataElement != null) {
      // Primary is required when Data exists, and its position attribute must be an integer.
      DOMElement primary = (DOMElement) dataElement.element("Primary");
      startPosition = Integer.parseInt(primary.getAttribute("position"));
      List rowList = primary.elements("Row");
      Iterator it = rowList.iterator();
      while (it.hasNext()) {
        DOMElement row = (DOMElement) it.next();
        times.add(sdf.parse(row.getAttribute("time")));
        // readRowType keeps only N and S children, so the column count of a row is the number of
        // such children.
        rows.add(new Vector(readRowType(row.elements())));
      }
    }
    rr.setData(startPosition,
               rows.size(),
               series.size(),
               times,
               columnLabels,
               rows);
    List lastSamples = new ArrayList();
    if (dataElement != null) {
      // LastSamples are read from inside Primary, which is where buildRoundRobinTableType writes
      // them.
      List lastSamplesList = dataElement.element("Primary").elements("LastSamples");
      Iterator it = lastSamplesList.iterator();
      while (it.hasNext()) {
        DOMElement lastSample = (DOMElement) it.next();
        lastSamples.add(new RoundRobinEvent(sdf.parse(lastSample.getAttribute("time")),
                                            new Vector(readRowType(lastSample.elements()))));
      }
    }
    rr.setLastSamples(lastSamples);
    if (dataElement != null) {
      // Consolidation data sits directly under Data, as a sibling of Primary. The sampleRate and
      // consolidationFunction attributes written there are not read back; those values come from
      // the matching settings entry.
      List consolidations = dataElement.elements("Consolidation");
      Vector rraVector = new Vector(consolidations.size() + 1);
      Iterator it = consolidations.iterator();
      while (it.hasNext()) {
        DOMElement consolidation = (DOMElement) it.next();
        String name = consolidation.getAttribute("name");
        int position = Integer.parseInt(consolidation.getAttribute("position"));
        // find the first consolidation setting with the same name
        DOMElement consolidationConfig = null;
        Iterator configs = dataSettings.elements("Consolidation").iterator();
        while (consolidationConfig == null && configs.hasNext()) {
          DOMElement candidate = (DOMElement) configs.next();
          String candidateName = candidate.getAttribute("name");
          if (candidateName != null && candidateName.equals(name)) {
            consolidationConfig = candidate;
          }
        }
        if (consolidationConfig != null) {
          RoundRobinDataSource cds = readConsolidation(consolidationConfig);
          cds.setName(name);
          // Fresh vectors are built for each consolidation instead of reusing those already handed
          // to the primary source.
          rows = new Vector();
          times = new Vector();
          columnLabels = new Vector(series);
          List rowList = consolidation.elements("Row");
          Iterator i = rowList.iterator();
          while (i.hasNext()) {
            DOMElement row = (DOMElement) i.next();
            times.add(sdf.parse(row.getAttribute("time")));
            rows.add(new Vector(readRowType(row.elements())));
          }
          cds.setData(position,
                      rows.size(),
                      series.size(),
                      times,
                      columnLabels,
                      rows);
          List consolidationSamples = new ArrayList();
          List lastSamplesList = consolidation.elements("LastSamples");
          i = lastSamplesList.iterator();
          while (i.hasNext()) {
            DOMElement lastSample = (DOMElement) i.next();
            consolidationSamples.add(new RoundRobinEvent(sdf.parse(lastSample.getAttribute("time")),
                new Vector(readRowType(lastSample.elements()))));
          }
          // the consolidation's own last samples are used
          cds.setLastSamples(consolidationSamples);
          rraVector.add(cds);
        }
      }
      config.setConsolidationConfig(rraVector);
    }
    else {
      config.setConsolidationConfig(new Vector(readConsolidations(dataSettings, series)));
    }
    return config;
  }

  /**
   * Creates one empty source per DataSettings Consolidation, in document order, each at position 0
   * with zero rows and the series names as column labels.
   */
  private static List readConsolidations(DOMElement dataSettings, List series)
  {
    List consolidations = dataSettings.elements("Consolidation");
    ArrayList rraVector = new ArrayList(consolidations.size());
    Iterator it = consolidations.iterator();
    while (it.hasNext()) {
      DOMElement consolidation = (DOMElement) it.next();
      String name = consolidation.getAttribute("name");
      RoundRobinDataSource cds = readConsolidation(consolidation);
      cds.setName(name);
      Vector rows = new Vector();
      Vector times = new Vector();
      Vector columnLabels = new Vector(series);
      cds.setData(0, rows.size(), series.size(), times, columnLabels, rows);
      rraVector.add(cds);
    }
    return rraVector;
  }

  /**
   * Converts a monitor to a XML document and stores is into an output stream.
   * The document includes the configuration of the monitor and its current
   * data value.
   *
   * @param monitorConfig a MonitorProperty.
   * @param dataSeriesConfig a JCEditableVectorDataSource.
   * @param os an OutputStream.
   * @throws IOException if a read/write error occurs.
   */
  public static void convert2XML(MonitorProperty monitorConfig,
                                 JCEditableVectorDataSource dataSeriesConfig,
                                 OutputStream os)
      throws IOException
  {
    convert2XML(monitorConfig, dataSeriesConfig, os, true);
  }

  /**
   * Writes the Settings element first, then DataSeries elements in table order, then Data. When
   * includeData is false, Primary and Consolidation carry only their attributes. Data is still
   * written, so readXML later takes the readData path and gets empty sources sized from
   * primarySamples.
   */
  public static void convert2XML(MonitorProperty monitorConfig,
                                 JCEditableVectorDataSource dataSeriesConfig,
                                 OutputStream os, boolean includeData)
      throws IOException
  {
    DOMDocument doc = new DOMDocument();
    DOMElement root = new DOMElement("Monitor");
    // The schema-instance namespace and no-namespace schema location are written as plain
    // attributes on the root element.
    root.add(new DOMAttribute(new QName("xmlns:xsi"),
                              "http://www.w3.org/2001/XMLSchema-instance"));
    root.add(new DOMAttribute(new QName("xsi:noNamespaceSchemaLocation"), "MIBExplorerMonitor.xsd"));
    doc.setRootElement(root);
    DOMElement settings = new DOMElement("Settings");
    root.add(settings);
    convertSettings2XML(monitorConfig, settings);
    // Starts at 1 to skip the empty row 0 that readSeries reserves.
    for (int i=1; i<dataSeriesConfig.getNumRows(); i++) {
      DOMElement dataSeries = new DOMElement("DataSeries");
      buildDataSeriesType(dataSeries, dataSeriesConfig, i);
      root.add(dataSeries);
    }
    DOMElement data = new DOMElement("Data");
    root.add(data);
    RoundRobinDataSource rr = monitorConfig.getData();
    DOMElement primary = new DOMElement("Primary");
    buildRoundRobinTableType(rr, primary, includeData);
    data.add(primary);
    // now add the consolidation data
    for (int i=0; i<monitorConfig.getConsolidationConfig().size(); i++) {
      RoundRobinDataSource crr =
        (RoundRobinDataSource) monitorConfig.getConsolidationConfig().get(i);
      DOMElement consolidation = new DOMElement("Consolidation");
      buildRoundRobinTableType(crr, consolidation, includeData);
      data.add(consolidation);
    }
    // Indents with one space and puts each element on a new line. The writer is flushed but the
    // stream is not closed, so closing os is left to the caller.
    XMLWriter writer = new XMLWriter(os, new OutputFormat(" ", true));
    writer.write(doc);
    writer.flush();
  }


  /**
   * Reads table columns by fixed position, mirroring readSeries: 0 name, 1 target, 2 source, 3
   * index, 4 display, 5 legend, 6 style, 7 alarm. The row label becomes the index attribute.
   * Target, Index and Alarm are written only when present, and Legend is always written.
   */
  private static void buildDataSeriesType(DOMElement dsType,
                                          JCEditableVectorDataSource dataSeriesConfig,
                                          int row)
  {
    dsType.addAttribute("index",
                        dataSeriesConfig.getTableRowLabel(row).toString());
    dsType.addAttribute("name",
                        (String) dataSeriesConfig.getTableDataItem(row, 0));
    // String concatenation turns a Boolean into "true" or "false", and a null into "null", which
    // reads back as false.
    dsType.addAttribute("display",
                        ""+dataSeriesConfig.getTableDataItem(row, 4));
    // Target
    GenTarget target = (GenTarget) dataSeriesConfig.getTableDataItem(row, 1);
    if (target != null) {
      DOMElement targetElement = new DOMElement("Target");
      buildTarget(target, targetElement);
      dsType.add(targetElement);
    }
    // Source
    DOMElement source = new DOMElement("Source");
    Object sourceObject = dataSeriesConfig.getTableDataItem(row, 2);
    // ObjectID sources become an OID element; any other object is written through toString as
    // Formular, the element readSeries falls back to.
    if (sourceObject instanceof ObjectID) {
      ObjectID oid = (ObjectID)sourceObject;
      DOMElement oidElement = new DOMElement("OID");
      oidElement.setText(nonNullText(oid.toString()));
      source.add(oidElement);
    }
    else {
      String formular = sourceObject.toString();
      DOMElement formularElement = new DOMElement("Formular");
      formularElement.setText(nonNullText(formular));
      source.add(formularElement);
    }
    dsType.add(source);
    // Index
    Object indexObject = dataSeriesConfig.getTableDataItem(row, 3);
    // A null index is omitted, so it reads back as null. Otherwise toString is written; text
    // starting with "=" is kept as a formula on read, and anything else is parsed as an ObjectID.
    if (indexObject != null) {
      DOMElement indexElement = new DOMElement("Index");
      indexElement.setText(nonNullText(indexObject.toString()));
      dsType.add(indexElement);
    }
    // Legend
    DOMElement legend = new DOMElement("Legend");
    legend.setText(nonNullText((String)dataSeriesConfig.getTableDataItem(row, 5)));
    dsType.add(legend);
    // Style
    ChartStyleProperty styleProperty =
        (ChartStyleProperty) dataSeriesConfig.getTableDataItem(row, 6);
    DOMElement style = new DOMElement("Style");
    buildChartStyle(styleProperty, style);
    dsType.add(style);
    // Alarm
    Object alarmConfigObject = dataSeriesConfig.getTableDataItem(row, 7);
    // The instanceof test also handles a null or non-alarm value in column 7 by writing no Alarm
    // element.
    if (alarmConfigObject instanceof AlarmConfig) {
      AlarmConfig alarmConfig = (AlarmConfig)alarmConfigObject;
      DOMElement alarm = new DOMElement("Alarm");
      buildAlarm(alarm, alarmConfig);
      dsType.add(alarm);
    }
  }

  private static void buildChartStyle(ChartStyleProperty cs, DOMElement style)
  {
    DOMElement lineStyle = new DOMElement("LineStyle");
    buildLineStyle(cs.getLineStyle(), lineStyle);
    DOMElement symbolStyle = new DOMElement("SymbolStyle");
    buildSymbolStyle(cs.getSymbolStyle(), symbolStyle);
    style.add(lineStyle);
    style.add(symbolStyle);
  }

  /**
   * The shape id is looked up in reverse; an id missing from SHAPE_STYLE_IDS is written as the
   * first shape name.
   */
  private static void buildSymbolStyle(SymbolProperty symbolType, DOMElement symbolStyle)
  {
    symbolStyle.setAttribute("shape", SymbolProperties.SHAPE_STYLES[getIndex(SymbolProperties.SHAPE_STYLE_IDS,symbolType.getShape())]);
    symbolStyle.setAttribute("size", ""+symbolType.getSize());
    DOMElement color = new DOMElement("Color");
    buildColor(color, symbolType.getColor());
    symbolStyle.add(color);
  }

  /**
   * Writes exactly the attributes and children readTarget requires: Address, timeout, retries,
   * version, name and Security.
   */
  private static void buildTarget(GenTarget t, DOMElement target)
  {
    // Address
    DOMElement addressElement = new DOMElement("Address");
    buildAddress(t, addressElement);
    target.add(addressElement);
    target.addAttribute("timeout", ""+t.getTimeout());
    target.addAttribute("retries", ""+t.getRetries());
    target.addAttribute("version", ""+t.getVersion());
    target.addAttribute("name", t.getName());
    // Security
    DOMElement security = new DOMElement("Security");
    buildSecurity(t, security);
    target.add(security);
  }

  /**
   * For a USM user, Name is always written, and authProtocol with AuthPass, or privProtocol with
   * PrivPass, only when that protocol is non-null. Without a user, a Community element is written,
   * left empty when the community is null.
   */
  private static void buildSecurity(GenTarget t, DOMElement security)
  {
    if (t.getUser() != null) {
      DOMElement user = new DOMElement("User");
      DOMElement nameElement = new DOMElement("Name");
      UsmUser usmUser = t.getUser().getUser();
      writeOctetString(usmUser.getSecurityName(), nameElement);
      user.add(nameElement);
      if (usmUser.getAuthenticationProtocol() != null) {
        user.addAttribute("authProtocol",
                          UserConfiguration.getSecurityProtocolName(usmUser.getAuthenticationProtocol()));
        DOMElement authPassElement = new DOMElement("AuthPass");
        writeOctetString(usmUser.getAuthenticationPassphrase(), authPassElement);
        user.add(authPassElement);
      }
      if (usmUser.getPrivacyProtocol() != null) {
        user.addAttribute("privProtocol",
                          UserConfiguration.getSecurityProtocolName(usmUser.getPrivacyProtocol()));
        DOMElement privPassElement = new DOMElement("PrivPass");
        writeOctetString(usmUser.getPrivacyPassphrase(), privPassElement);
        user.add(privPassElement);
      }
      security.add(user);
    }
    else {
      DOMElement community = new DOMElement("Community");
      if (t.getCommunity() != null) {
        writeOctetString(t.getCommunity(), community);
      }
      security.add(community);
    }
  }

  /**
   * Both a string and a hex form are written; readOctetString prefers hex.
   */
  private static void writeOctetString(OctetString s, DOMElement octetString)
  {
    octetString.addAttribute("string", s.toString());
    octetString.addAttribute("hex", s.toHexString());
  }

  private static void buildAddress(GenTarget genTarget, DOMElement address)
  {
    address.addAttribute("address", genTarget.getAddressString());
    // The address type is upper-cased on write and read back unchanged.
    address.addAttribute("type", genTarget.getAddressType().toUpperCase());
  }

  /**
   * The name, position, sampleRate and consolidationFunction attributes are always written. Rows
   * with their Date labels and the last-sample events are added only when includeData is true.
   */
  private static void buildRoundRobinTableType(RoundRobinDataSource rrDataSource, DOMElement rr,
                                               boolean includeData)
  {
    rr.addAttribute("name", rrDataSource.getName());
    rr.addAttribute("position", ""+rrDataSource.getPosition());
    rr.addAttribute("sampleRate", ""+rrDataSource.getSampleRate());
    rr.addAttribute("consolidationFunction",
                     ConsolidationFunction.NAMES[rrDataSource.getConsolidationFunction()]);
    if (includeData) {
      for (int i = 0; i < rrDataSource.getNumRows(); i++) {
        DOMElement row = new DOMElement("Row");
        row.addAttribute("time",
            formatTime((Date) rrDataSource.getTableRowLabel(i)));
        // row data
        buildRowType(row, rrDataSource, i);
        rr.add(row);
      }
      List lastSamples = rrDataSource.getLastSamples();
      Iterator it = lastSamples.iterator();
      while (it.hasNext()) {
        RoundRobinEvent event = (RoundRobinEvent) it.next();
        DOMElement lastSample = new DOMElement("LastSamples");
        lastSample.addAttribute("time", formatTime((Date) event.getLabel()));
        buildRowType(lastSample, event.getRow());
        rr.add(lastSample);
      }
    }
  }

  /**
   * Writes one child per column: numbers as N with Double.toString, so an Integer 5 becomes "5.0"
   * and reads back as Double 5.0; everything else as S with toString.
   */
  private static void buildRowType(DOMElement rowType, RoundRobinDataSource rrDataSource, int row)
  {
    for (int i=0; i<rrDataSource.getNumColumns(); i++) {
      Object value = rrDataSource.getTableDataItem(row, i);
      DOMElement valueItem;
      if (value instanceof Number) {
        valueItem = new DOMElement("N");
        valueItem.setText(nonNullText(Double.toString(((Number)value).doubleValue())));
      }
      else {
        valueItem = new DOMElement("S");
        valueItem.setText(nonNullText(value.toString()));
      }
      rowType.add(valueItem);
    }
  }

  /**
   * Inverse of the row builders: N text is trimmed and parsed into a Double, S text is kept
   * untrimmed, and children with other names are skipped.
   */
  private static List readRowType(List row)
  {
    List values = new ArrayList(row.size());
    Iterator it = row.iterator();
    while (it.hasNext()) {
      Element valueItem = (Element) it.next();
      if ("N".equals(valueItem.getName())) {
        values.add(new Double(valueItem.getTextTrim()));
      }
      else if ("S".equals(valueItem.getName())) {
        values.add(valueItem.getText());
      }
    }
    return values;
  }

  /**
   * Same encoding as the table-row builder, but applied to the value list of a stored last-sample
   * event.
   */
  private static void buildRowType(DOMElement rowType, List row)
  {
    Iterator it = row.iterator();
    while (it.hasNext()) {
      Object value = it.next();
      DOMElement valueItem;
      if (value instanceof Number) {
        valueItem = new DOMElement("N");
        valueItem.setText(nonNullText(Double.toString(((Number) value).doubleValue())));
      }
      else {
        valueItem = new DOMElement("S");
        valueItem.setText(nonNullText(value.toString()));
      }
      rowType.add(valueItem);
    }
  }

  /**
   * Synchronized on the class, so concurrent calls through this method do not use the shared
   * formatter at the same time.
   */
  private static synchronized String formatTime(Date time)
  {
    return sdf.format(time);
  }


  /**
   * Builds each child first and then adds them in a fixed order: Chart, ChartArea, XAxis, YAxis,
   * an optional ZAxis, Legend, Header, Footer and DataSettings. readSettings finds them by name,
   * apart from the two ChartArea children, which it takes by position.
   */
  private static void convertSettings2XML(MonitorProperty monitorConfig,
                                          DOMElement settings)
  {
    DOMElement chart = new DOMElement("Chart");
    chart.addAttribute("name", monitorConfig.getChartName());
    // 3D charts get the "3D_" prefix that readChart strips. An unknown chart type id is written as
    // the first name in the relevant table.
    if (monitorConfig.isUseChart3d()) {
      chart.addAttribute("type", "3D_"+MonitorProperties.CHART3D_TYPES[getIndex(MonitorProperties.CHART3D_TYPE_IDS, monitorConfig.getChartType())]);
    }
    else {
      chart.addAttribute("type", MonitorProperties.CHART_TYPES[getIndex(MonitorProperties.CHART_TYPE_IDS, monitorConfig.getChartType())]);
    }
    chart.addAttribute("sizeX", ""+monitorConfig.getSizeX());
    chart.addAttribute("sizeY", ""+monitorConfig.getSizeY());
    DOMElement chartArea = new DOMElement("ChartArea");
    DOMElement chartArea2D = new DOMElement("ChartArea2D");
    DOMElement background = new DOMElement("Background");
    DOMElement foreground = new DOMElement("Foreground");
    DOMElement font = new DOMElement("Font");
    buildColor(foreground, monitorConfig.getChartForeground());
    buildColor(background, monitorConfig.getChartBackground());
    chartArea2D.add(foreground);
    chartArea2D.add(background);
    // The chart-area Font is optional, matching the null check in readChartArea.
    if (monitorConfig.getChartAreaFont() != null) {
      buildFont(font, monitorConfig.getChartAreaFont());
      chartArea2D.add(font);
    }
    chartArea.add(chartArea2D);
    if (monitorConfig.isUseChart3d()) {
      DOMElement chartArea3D = new DOMElement("ChartArea3D");
      Chart3dAreaProperty chart3dAreaProperty = monitorConfig.getChart3dAreaConfig();
      buildChartArea3D(chartArea3D, chart3dAreaProperty);
      chartArea.add(chartArea3D);
    }
    DOMElement xAxis = new DOMElement("XAxis");
    buildAxis(xAxis, monitorConfig.getXAxis());
    DOMElement yAxis = new DOMElement("YAxis");
    buildAxis(yAxis, monitorConfig.getYAxis());
    DOMElement zAxis = new DOMElement("ZAxis");
    DOMElement legend = new DOMElement("Legend");
    buildLegend(legend, monitorConfig.getLegend());
    // Header
    DOMElement header = new DOMElement("Header");
    buildTitle(header, monitorConfig.getHeader());
    // Footer
    DOMElement footer = new DOMElement("Footer");
    buildTitle(footer, monitorConfig.getFooter());
    // DataSettings
    DOMElement dataSettings = new DOMElement("DataSettings");
    DOMElement ds = new DOMElement("Source");
    ds.addText(
        monitorConfig.getDataSource() == MonitorProperty.DATA_SOURCE_TRAP
        ? "Active" : "Passive");
    dataSettings.add(ds);
    // Each consolidation entry is written as a settings element carrying name, function, samples
    // and stepping. readData looks up these entries by name when restoring consolidation data.
    Iterator it = monitorConfig.getConsolidationConfig().iterator();
    while (it.hasNext()) {
      ConsolidationFunction cf = (ConsolidationFunction) it.next();
      DOMElement consolidation = new DOMElement("Consolidation");
      buildConsolidation(consolidation, cf);
      dataSettings.add(consolidation);
    }
    // Export
    DOMElement export = new DOMElement("Export");
    buildExport(export, monitorConfig.getExportConfig());
    dataSettings.add(export);
    // AutoSave is always written, so a saved file restores the auto-save flag, interval and
    // history count.
    DOMElement autoSave = new DOMElement("AutoSave");
    autoSave.addAttribute("enabled", ""+monitorConfig.getExportConfig().isAutoSave());
    autoSave.addAttribute("interval", ""+monitorConfig.getExportConfig().getAutoSaveInterval());
    autoSave.addAttribute("numHistoryFiles", ""+monitorConfig.getExportConfig().getNumBackupFiles());
    dataSettings.add(autoSave);
    // Data coverage
    dataSettings.addAttribute("coverage",
                              1 == monitorConfig.getDataCoverage()
                              ? "Delta" : "Absolute");
    dataSettings.addAttribute("deltaRateFactor", ""+monitorConfig.getDeltaRateFactor());
    dataSettings.addAttribute("cacheIndexes", ""+monitorConfig.isCacheIndexes());
    dataSettings.addAttribute("fixedRate", ""+monitorConfig.isFixedRate());
    // startTime is omitted when null, and readSettings then leaves the start time untouched.
    if (monitorConfig.getStartTime() != null) {
      dataSettings.addAttribute("startTime", sdf.format(monitorConfig.getStartTime()));
    }
    dataSettings.addAttribute("useRoundStartTime", "" + monitorConfig.isUseRoundStartTime());
    dataSettings.addAttribute("primarySamples", ""+monitorConfig.getNumPrimarySamples());
    dataSettings.addAttribute("interval", ""+monitorConfig.getSampleInterval());
    // Settings
    settings.add(chart);
    settings.add(chartArea);
    settings.add(xAxis);
    settings.add(yAxis);
    // ZAxis is written only when set, while readSettings requires it only for 3D charts.
    if (monitorConfig.getZAxis() != null) {
      buildAxis(zAxis, monitorConfig.getZAxis());
      settings.add(zAxis);
    }
    settings.add(legend);
    settings.add(header);
    settings.add(footer);
    settings.add(dataSettings);
  }

  /**
   * Writes the four colors as children and the scales and flags as attributes, under the same
   * names readChartArea3D reads.
   */
  private static void buildChartArea3D(DOMElement chartArea, Chart3dAreaProperty chart3dAreaProperty)
  {
    DOMElement shadeBottom = new DOMElement("ShadeBottomColor");
    buildColor(shadeBottom, chart3dAreaProperty.getShadeBottomColor());
    chartArea.add(shadeBottom);
    DOMElement shadeTop = new DOMElement("ShadeTopColor");
    buildColor(shadeTop, chart3dAreaProperty.getShadeTopColor());
    chartArea.add(shadeTop);
    DOMElement meshBottom = new DOMElement("MeshBottomColor");
    buildColor(meshBottom, chart3dAreaProperty.getMeshBottomColor());
    chartArea.add(meshBottom);
    DOMElement meshTop = new DOMElement("MeshTopColor");
    buildColor(meshTop, chart3dAreaProperty.getMeshTopColor());
    chartArea.add(meshTop);
    chartArea.setAttribute("xScale", ""+chart3dAreaProperty.getXScale());
    chartArea.setAttribute("yScale", ""+chart3dAreaProperty.getYScale());
    chartArea.setAttribute("zScale", ""+chart3dAreaProperty.getZScale());
    chartArea.setAttribute("meshed", ""+chart3dAreaProperty.isMeshed());
    chartArea.setAttribute("shaded", ""+chart3dAreaProperty.isShaded());
    chartArea.setAttribute("transparent", ""+chart3dAreaProperty.isTransparent());
    chartArea.setAttribute("contoured", ""+chart3dAreaProperty.isContoured());
    chartArea.setAttribute("zoned", ""+chart3dAreaProperty.isZoned());
    chartArea.setAttribute("shadedWithSeriesColor", ""+chart3dAreaProperty.isShadedWithSeriesColor());
  }

  /**
   * Writes the directory path and both file extensions; readExport wraps the path in a new File.
   */
  private static void buildExport(DOMElement export, ExportProperty exportProperty)
  {
    export.addAttribute("exportDirectory", exportProperty.getExportDirectory().getPath());
    export.addAttribute("dataFileType", exportProperty.getDataExtension());
    export.addAttribute("chartFileType", exportProperty.getChartExtension());
  }

  /**
   * The function name is matched against ConsolidationFunction.NAMES, and an unknown or missing
   * name falls back to index 0. samples and stepping must be integers. stepping is the value
   * buildConsolidation takes from the sample rate.
   */
  private static RoundRobinDataSource readConsolidation(DOMElement consolidation)
  {
    String function = consolidation.getAttribute("function");
    int index = 0;
    for (int i=0; i<ConsolidationFunction.NAMES.length; i++) {
      if (ConsolidationFunction.NAMES[i].equals(function)) {
        index = i;
        break;
      }
    }
    return new RoundRobinDataSource(index,
                                 Integer.parseInt(consolidation.getAttribute("samples")),
                                 Integer.parseInt(consolidation.getAttribute("stepping")));
  }

  /**
   * The function is stored as its name, the inverse of the index lookup in readConsolidation.
   */
  private static void buildConsolidation(DOMElement consolidation, ConsolidationFunction cf)
  {
    consolidation.addAttribute("name", cf.getName());
    consolidation.addAttribute("function", ConsolidationFunction.NAMES[cf.getConsolidationFunction()]);
    consolidation.addAttribute("samples", ""+cf.getNumSamples());
    consolidation.addAttribute("stepping", ""+cf.getSampleRate());
  }

  /**
   * Always writes Text, Background, Foreground and Font, since readTitle requires Text and Font. A
   * null color produces an empty element that reads back as null.
   */
  private static void buildTitle(DOMElement title, TitleProperty titleProperty)
  {
    DOMElement text = new DOMElement("Text");
    text.addText(titleProperty.getText());
    title.add(text);
    DOMElement background = new DOMElement("Background");
    DOMElement foreground = new DOMElement("Foreground");
    DOMElement font = new DOMElement("Font");
    buildColor(background, titleProperty.getBackground());
    buildColor(foreground, titleProperty.getForeground());
    buildFont(font, titleProperty.getFont());
    title.add(background);
    title.add(foreground);
    title.add(font);
    title.addAttribute("visible", ""+titleProperty.isVisible());
    title.addAttribute("opaque", ""+titleProperty.isOpaque());
  }

  /**
   * Condition, Script and Text are always written, with null values stored as empty text, so after
   * a reload they come back as empty strings rather than null. Target is written only when set.
   */
  private static void buildAlarm(DOMElement alarm, AlarmConfig alarmConfig)
  {
    DOMElement raiseEvent = new DOMElement("RaiseEvent");
    alarm.setAttribute("activated", ""+alarmConfig.isActivated());
    DOMElement clearEvent = new DOMElement("ClearEvent");
    // Raise condition and event
    DOMElement raiseCondition = new DOMElement("Condition");
    raiseCondition.setText(nonNullText(alarmConfig.getRaiseFormula()));
    raiseEvent.add(raiseCondition);
    DOMElement raiseScript = new DOMElement("Script");
    raiseScript.setText(nonNullText(alarmConfig.getRaiseScript()));
    raiseEvent.add(raiseScript);
    raiseEvent.setAttribute("scriptEmbedded", ""+alarmConfig.isEmbeddedRaiseScript());
    alarm.add(raiseEvent);
    // Clear condition and event
    DOMElement clearCondition = new DOMElement("Condition");
    clearCondition.setText(nonNullText(alarmConfig.getClearFormula()));
    clearEvent.add(clearCondition);
    DOMElement clearScript = new DOMElement("Script");
    clearScript.setText(nonNullText(alarmConfig.getClearScript()));
    clearEvent.add(clearScript);
    clearEvent.setAttribute("scriptEmbedded", ""+alarmConfig.isEmbeddedClearScript());
    alarm.add(clearEvent);
    // Value text
    DOMElement text = new DOMElement("Text");
    text.setText(nonNullText(alarmConfig.getValueFormula()));
    alarm.add(text);
    // Target
    if (alarmConfig.getTarget() != null) {
      DOMElement target = new DOMElement("Target");
      buildTarget(alarmConfig.getTarget(), target);
      alarm.add(target);
    }
  }

  /**
   * Colors, font and flags are written for readLegend. Anchor and orientation ids are stored as
   * names from MonitorProperties' tables.
   */
  private static void buildLegend(DOMElement legendElement, LegendProperty legendProperty)
  {
    DOMElement background = new DOMElement("Background");
    DOMElement foreground = new DOMElement("Foreground");
    DOMElement font = new DOMElement("Font");
    buildColor(background, legendProperty.getBackground());
    buildColor(foreground, legendProperty.getForeground());
    buildFont(font, legendProperty.getFont());
    legendElement.add(background);
    legendElement.add(foreground);
    legendElement.add(font);
    legendElement.addAttribute("opaque", ""+legendProperty.isOpaque());
    legendElement.addAttribute("visible", ""+legendProperty.isVisible());
    legendElement.addAttribute("anchor", buildAnchor(legendProperty.getAnchor()));
    legendElement.addAttribute("orientation", buildOrientation(legendProperty.getOrientation()));
  }

  private static String buildOrientation(int orientation)
  {
    return MonitorProperties.ORIENTATIONS[MonitorProperties.getOrientationIndex(orientation)];
  }

  private static String buildAnchor(int anchor)
  {
    return MonitorProperties.ANCHORS[MonitorProperties.getAnchorIndex(anchor)];
  }

  /**
   * Text, GridStyle, LineStyle and Font are always written, although readAxis accepts each of them
   * as missing.
   */
  private static void buildAxis(DOMElement axisElement, AxisProperty axisProperty)
  {
    axisElement.addAttribute("visible", ""+axisProperty.isVisible());
    axisElement.addAttribute("rotation", ""+axisProperty.getRotation());
    axisElement.addAttribute("placement", ""+axisProperty.getPlacement());
    axisElement.addAttribute("titleVisible", ""+axisProperty.isTitleVisible());
    DOMElement text = new DOMElement("Text");
    text.addText(nonNullText(axisProperty.getText()));
    axisElement.add(text);
    // Grid Style
    DOMElement gridStyle = new DOMElement("GridStyle");
    gridStyle.addAttribute("visible", ""+axisProperty.isGridVisible());
    gridStyle.addAttribute("isDefaultSpacing", "" + axisProperty.isGridSpacingIsDefault());
    gridStyle.addAttribute("spacing", ""+axisProperty.getGridSpacing());
    axisElement.add(gridStyle);
    // Line Style
    DOMElement lineStyle = new DOMElement("LineStyle");
    buildLineStyle(axisProperty.getLineStyle(), lineStyle);
    axisElement.add(lineStyle);
    // Font
    DOMElement font = new DOMElement("Font");
    buildFont(font, axisProperty.getFont());
    axisElement.add(font);
  }

  /**
   * Color is added only when set, so readLineStyle gets null back for a missing color.
   */
  private static void buildLineStyle(LineStyleProperty ls, DOMElement lineStyle)
  {
    DOMElement color = new DOMElement("Color");
    if (ls.getColor() != null) {
      buildColor(color, ls.getColor());
      lineStyle.add(color);
    }
    lineStyle.addAttribute("pattern", buildLinePattern(ls.getPattern()));
    lineStyle.addAttribute("width", ""+ls.getWidth());
  }

  /**
   * Inverse of readLinePattern for 1 to 5. Any other value is written as "None", which reads back
   * as 1.
   */
  private static String buildLinePattern(int lineStylePattern)
  {
    switch (lineStylePattern) {
      case 1:
        return "Solid";
      case 2:
        return "Long Dash";
      case 3:
        return "Short Dash";
      case 4:
        return "LSL-Dash";
      case 5:
        return "Dash-Dot";
      default:
        return "None";
    }
  }

  private static void buildFont(DOMElement font, Font awtFont)
  {
    font.addAttribute("name", awtFont.getName());
    font.addAttribute("style", buildFontStyle(awtFont.getStyle()));
    font.addAttribute("size", ""+awtFont.getSize());
  }

  /**
   * Maps the AWT constants PLAIN 0, BOLD 1, ITALIC 2 and BOLD+ITALIC 3 to names. Any other style
   * is written as "", which readFontStyle turns into PLAIN.
   */
  private static String buildFontStyle(int fontStyle)
  {
    switch (fontStyle) {
      case Font.PLAIN:
        return "plain";
      case Font.BOLD:
        return "bold";
      case Font.ITALIC:
        return "italic";
      case Font.BOLD+Font.ITALIC:
        return "boldItalic";
    }
    return "";
  }

  /**
   * Only red, green and blue are written, so alpha is lost. For a null color the element gets no
   * attributes, and readColor then returns null.
   */
  private static void buildColor(DOMElement elClr, Color clr)
  {
    if (clr != null) {
      elClr.addAttribute("red", ""+clr.getRed());
      elClr.addAttribute("green", ""+clr.getGreen());
      elClr.addAttribute("blue", ""+clr.getBlue());
    }
  }

}
