package com.taldatec.explorer.monitor;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.formula.FormulaParser;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.table.ConsolidationFunction;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.editors.GenTargetCellEditor;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import org.snmp4j.CommandResponder;
import org.snmp4j.event.ResponseListener;

/**
 * Panel that edits a monitor configuration table and shows the collected values as a table or
 * chart, switched through a navigator tree. It implements the chart data model, drag-and-drop and
 * SNMP4J responder and response listener interfaces itself.
 */
public class MonitorConfigPanel extends TabbedControlledPanel
    implements ToolPanelPlugin, Monitor, MonitorObserver, MonitorServer,
               ChartDataManageable, ChartDataModel, LabelledChartDataModel,
               Chart3dGridDataModel, LabelledChart3dGridDataModel,
               Chart3dDataManager, JCCellDisplayListener, JCEditCellListener,
               JCSelectListener, DropTargetListener, ActionListener,
               TreeSelectionListener, CommandResponder, ResponseListener {

  /**
   * Its length fixes the column count of the configuration model.
   */
  public static final String[] TITLES;
  private static final int[] WIDTHS;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanelNorth = new JPanel();
  JPanel jPanelCenter = new JPanel();
  JToolBar jToolBar1 = new JToolBar();
  JButton jButtonNewRow = new JButton();
  JButton jButtonSaveAs = new JButton();
  JButton jButtonCopyRow = new JButton();
  JButton jButtonRefresh = new JButton();
  Border border1;
  private JFrame myFrame;

  private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
  protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
  private GenTarget target;
  private MIBRepository rep;
  private JCCellStyle writeStyle;
  JButton jButtonUndo = new JButton();
  private ChangeManager changeManager = new ChangeManager();
  JButton jButtonRedo = new JButton();
  BorderLayout borderLayout4 = new BorderLayout();
  JProgressBar jProgressBarTimer = new JProgressBar();
  JButton jButtonPlay = new JButton();
  JButton jButtonPause = new JButton();
  Border border2;
  JToolBar jToolBarRefresh = new JToolBar();
  JButton jButtonDelete = new JButton();
  private DropTarget dropTarget;
  private DropTarget dropTargetCellArea;
  private Hashtable targets;

  JButton jButtonDeleteRow = new JButton();
  JToggleButton jToggleButtonExport = new JToggleButton();
  JButton jButtonMoveUp = new JButton();
  JButton jButtonMoveDown = new JButton();
  JButton jButtonZoom = new JButton();
  JButton jButtonZoomIn = new JButton();
  JButton jButtonZoomOut = new JButton();
  JButton jButtonProps = new JButton();
  JButton jButtonPrint = new JButton();
  public static ImageIcon imageZoom16;
  public static ImageIcon imageZoomIn16;
  public static ImageIcon imageZoomOut16;
  public static ImageIcon imageSaveAs16;
  public static ImageIcon imageNew16;
  public static ImageIcon imagePause16;
  public static ImageIcon imagePlay16;
  public static ImageIcon imageExport16;
  public static ImageIcon imageProperties16;
  public static ImageIcon imageDelete16;
  public static ImageIcon imageDeleteRow16;
  public static ImageIcon imageUndo16;
  public static ImageIcon imageRedo16;
  public static ImageIcon imageRefresh16;
  public static ImageIcon imageUp16;
  public static ImageIcon imageDown16;
  public static ImageIcon imageCopy16;
  public static ImageIcon imagePrint16;

  GridLayout gridLayout1 = new GridLayout();
  private JPanel jPanelNavigator = new JPanel();
  private JScrollPane jScrollPaneNavigator = new JScrollPane();
  private JSplitPane jSplitPaneNavigator = new JSplitPane();
  private JTree navigator = new JTree();
  private JPanel view = new JPanel();
  private CardLayout cardLayout1 = new CardLayout();
  private PopupTable table;
  private JCTable values = new JCTable();
  private MonitorChartPanel chartPanel;
  private DefaultTreeModel navigatorModel;
  protected MonitorProperty props;
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Configuration");
  private DefaultMutableTreeNode tableView = new DefaultMutableTreeNode("Table View");
  private DefaultMutableTreeNode chartView = new DefaultMutableTreeNode("Chart View");
  private Border border3;
  /**
   * Transient, so it is null after deserialization and has to be set again through setDBMonitor.
   */
  private transient Monitor2DB dbMonitor;

  /**
   * Rebuilds the navigator from scratch. Both view nodes are cleared before they are reinserted,
   * so repeated calls do not duplicate entries. With no consolidation config, only the two view
   * nodes appear.
   */
  private void initView() {
    navigatorModel = new DefaultTreeModel(root, false);
    root.removeAllChildren();
    tableView.removeAllChildren();
    chartView.removeAllChildren();
    navigatorModel.insertNodeInto(tableView, root, root.getChildCount());
    navigatorModel.insertNodeInto(chartView, root, root.getChildCount());
    Vector config = props.getConsolidationConfig();
    if (config != null) {
      for (int i=0; i < config.size(); i++) {
        ConsolidationFunction cf = (ConsolidationFunction) config.elementAt(i);
        DefaultMutableTreeNode tn = new DefaultMutableTreeNode(cf.getName());
        navigatorModel.insertNodeInto(tn, tableView, tableView.getChildCount());
        // A tree node can have only one parent, so the chart branch needs its own node with the
        // same name.
        tn = new DefaultMutableTreeNode(cf.getName());
        navigatorModel.insertNodeInto(tn, chartView, chartView.getChildCount());
      }
    }
    navigator.setModel(navigatorModel);
  }

  public Monitor2DB getDBMonitor() {
    return dbMonitor;
  }

  public void setDBMonitor(Monitor2DB db) {
    if (dbMonitor != null) {
      // Each consolidation config entry is used here as a RoundRobinDataSource, while initView
      // reads the same entries as ConsolidationFunction, so entries must satisfy both types. The
      // old listener is removed before the field is overwritten, because the removal uses the
      // previous value.
      Vector v = props.getConsolidationConfig();
      for (Iterator it = v.iterator(); it.hasNext(); ) {
        RoundRobinDataSource ds = (RoundRobinDataSource)it.next();
        ds.removeRoundRobinListener(dbMonitor);
      }
      valuesModel.removeRoundRobinListener(dbMonitor);
    }
    this.dbMonitor = db;
    if (db != null) {
      Vector v = props.getConsolidationConfig();
      for (Iterator it = v.iterator(); it.hasNext(); ) {
        RoundRobinDataSource ds = (RoundRobinDataSource)it.next();
        ds.addRoundRobinListener(db);
      }
      // dbMonitor already holds db at this point, so this registers the same listener as the loop
      // above. Passing null only detaches the old one.
      valuesModel.addRoundRobinListener(dbMonitor);
    }
  }

  @Override
  public void setTargets(Hashtable h) {
    this.targets = h;
  }

  @Override
  public void setTarget(GenTarget gt) {
    this.target = gt;
  }

  private void initDnD() {
    // Drop support is installed only when a frame is set; otherwise the table accepts no drops.
    if (myFrame != null) {
      dropTarget = new DropTarget(table, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }
  }

  private void initCellDnD() {
    if (myFrame != null) {
      // Cell areas are created first so that findByType(0) has an area to return. The null check
      // creates the drop target only once, so repeated calls do not register this panel twice.
      table.getCellAreaHandler().createRequiredCellAreas();
      if (dropTargetCellArea == null)
        dropTargetCellArea = new DropTarget(table.getCellAreaHandler().findByType(0),
                                            DnDConstants.ACTION_COPY_OR_MOVE,
                                            this);
    }
  }

  @Override
  public void resetChangeManager() {
    // The buttons are updated after the reset, and the values model is marked unchanged as well.
    changeManager.reset();
    updateButtons();
    valuesModel.setDataChanged(false);
  }

  /**
   * Leaves the model with TITLES.length labelled columns and exactly one row, whatever it held
   * before.
   */
  private void initModel() {
    model.setNumRows(0);
    model.setNumColumns(TITLES.length);
    for (int i=0; i<TITLES.length; i++) {
      model.setColumnLabel(i, TITLES[i]);
    }
    model.addRow(Integer.MAX_VALUE, new Integer(0), null);
  }

  protected void setCellStyle(int row, int col, JCCellStyle style) {
    table.setCellStyle(row, col, style);
  }

  protected void setStyle() {
    JCCellStyle readonly = new JCCellStyle(table.getDefaultCellStyle());
    readonly.setEditable(false);
    writeStyle = new JCCellStyle(table.getDefaultCellStyle());
    writeStyle.setEditable(true);
    writeStyle.setBackground(Color.blue);
    writeStyle.setForeground(Color.white);
    // Requires targets to be set, since a null map throws NullPointerException here. The array is
    // sized from the map and filled by its enumeration, one slot per value.
    GenTarget[] g = new GenTarget[targets.size()];
    int i=0;
    for (Enumeration e=targets.elements(); e.hasMoreElements(); i++) {
      g[i] = (GenTarget)e.nextElement();
    }
    // Arrays.sort needs the GenTarget elements to be mutually comparable. The editor then offers
    // the targets in this order, and an empty map gives an empty chooser.
    Arrays.sort(g);
    // This local shadows the target field for the rest of the method. Copies of writeStyle keep
    // its editable white-on-blue look and differ only in their editor.
    JCCellStyle target = new JCCellStyle(writeStyle);
    target.setCellEditor(new GenTargetCellEditor(g));
    JCCellStyle formula = new JCCellStyle(writeStyle);
    formula.setCellEditor(new FormulaCellEditor(rep, values,
      new FormulaParser()));
    JCCellStyle min = new JCCellStyle(writeStyle);
    FormulaParser minParser = new FormulaParser();
    min.setCellEditor(new FormulaCellEditor(rep, values,
                                            minParser, 1));
    // -997 addresses all rows of a column
    for (int col=0; col<table.getNumColumns(); col++) {
      // Column 1 edits the target with a sorted chooser. Column 2 edits a formula. Column 3 edits
      // a formula with the parser set up by the extra argument 1. Columns 6 and 7 are read-only.
      // Every other column uses the plain editable style.
      switch (col) {
        case 1: {
          table.setCellStyle(-997, col, target);
          break;
        }
        case 2: {
          table.setCellStyle(-997, col, formula);
          break;
        }
        case 3: {
          table.setCellStyle(-997, col, min);
          break;
        }
        case 6: {
          table.setCellStyle(-997, col, readonly);
          break;
        }
        case 7: {
          table.setCellStyle(-997, col, readonly);
          break;
        }

        default:
          table.setCellStyle(-997, col, writeStyle);
          break;
      }
      // WIDTHS needs an entry for every table column, or this throws
      // ArrayIndexOutOfBoundsException.
      table.setCharWidth(col, WIDTHS[col]);
    }
  }

  protected void jbInit() throws Exception  {
    border2 = BorderFactory.createEmptyBorder(2,2,2,2);
    border3 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(103, 101, 98),new Color(148, 145, 140));
    jButtonRefresh.setToolTipText("Collects one data point for all series");
    jButtonRefresh.setIcon(imageRefresh16);
    jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonRefresh_actionPerformed(e);
      }
    });
    jButtonNewRow.setToolTipText("Adds a row (series) to the monitor configuration table");
    jButtonNewRow.setIcon(imageNew16);
    jButtonNewRow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonNewRow_actionPerformed(e);
      }
    });
    jButtonCopyRow.setToolTipText("Duplicate the selected row (series)");
    jButtonCopyRow.setIcon(imageCopy16);
    jButtonCopyRow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonCopyRow_actionPerformed(e);
      }
    });
    border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    this.setLayout(borderLayout1);
    // GridLayout() puts one component per column in a single row, so the two toolbars sit side by
    // side along the north edge with equal widths.
    jPanelNorth.setLayout(gridLayout1);
    jPanelCenter.setLayout(borderLayout4);
    jButtonUndo.setToolTipText("Undo last change made to the monitor configuration");
    jButtonUndo.setIcon(imageUndo16);
    jButtonUndo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonUndo_actionPerformed(e);
      }
    });
    jButtonRedo.setIcon(imageRedo16);
    jButtonRedo.setToolTipText("Redo last change");
    jButtonRedo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonRedo_actionPerformed(e);
      }
    });

    jButtonPause.setToolTipText("Suspends periodic data collection");
    jButtonPause.setIcon(imagePause16);
    jButtonPause.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPause_actionPerformed(e);
      }
    });
    jButtonSaveAs.setToolTipText("Save shown configuration, table, or chart to a file");
    jButtonSaveAs.setIcon(imageSaveAs16);
    jButtonSaveAs.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonSaveAs_actionPerformed(e);
      }
    });
    jButtonPlay.setToolTipText("Starts periodic data collection");
    jButtonPlay.setIcon(imagePlay16);
    jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPlay_actionPerformed(e);
      }
    });
    jProgressBarTimer.setPreferredSize(new Dimension(50, 16));
    jProgressBarTimer.setToolTipText("Time to next data collection in %");
    jButtonDelete.setIcon(imageDelete16);
    jButtonDelete.setToolTipText("Deletes all data from primary and consolidation sources");
    jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDelete_actionPerformed(e);
      }
    });
    jButtonDeleteRow.setIcon(imageDeleteRow16);
    jButtonDeleteRow.setEnabled(false);
    jButtonDeleteRow.setToolTipText("Removes the selected rows");
    jButtonDeleteRow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDeleteRow_actionPerformed(e);
      }
    });

    jToggleButtonExport.setIcon(imageExport16);
    jToggleButtonExport.setToolTipText("Exports data tables and/or charts (periodically refreshed)");
    jToggleButtonExport.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        jToggleButtonExport_itemStateChanged(e);
      }
    });

    jButtonMoveUp.setIcon(imageUp16);
    jButtonMoveUp.setEnabled(false);
    jButtonMoveUp.setToolTipText("Moves selected rows up by one");
    jButtonMoveUp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonMoveUp_actionPerformed(e);
      }
    });

    jButtonMoveDown.setIcon(imageDown16);
    jButtonMoveDown.setEnabled(false);
    jButtonMoveDown.setToolTipText("Moves selected rows down by one");
    jButtonMoveDown.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonMoveDown_actionPerformed(e);
      }
    });

    jButtonZoom.setIcon(imageZoom16);
    jButtonZoom.setToolTipText("Reset chart view to 1:1 zoom. To zoom into an area press the <Shift> key and mark the area to zoom in with the mouse");
    jButtonZoom.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonZoom_actionPerformed(e);
      }
    });
    jButtonZoomIn.setIcon(imageZoomIn16);
    jButtonZoomIn.setToolTipText("Detach Monitor from Monitors tab and show it in its own frame");
    jButtonZoomIn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonZoomIn_actionPerformed(e);
      }
    });
    jButtonZoomOut.setIcon(imageZoomOut16);
    jButtonZoomOut.setToolTipText("Attach Monitor frame to Monitors tab");
    jButtonZoomOut.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonZoomOut_actionPerformed(e);
      }
    });
    jButtonZoomOut.setEnabled(false);
    jButtonProps.setIcon(imageProperties16);
    jButtonProps.setToolTipText("Configures monitor chart and data collection properties");
    jButtonProps.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonProps_actionPerformed(e);
      }
    });
    jButtonPrint.setIcon(imagePrint16);
    jButtonPrint.setToolTipText("Prints the displayed configuration table, data table, or chart");
    jButtonPrint.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonPrint_actionPerformed(e);
      }
    });

    view.setLayout(cardLayout1);
    jPanelCenter.setBorder(border3);
    add(jPanelNorth,  BorderLayout.NORTH);
    jPanelNorth.add(jToolBar1, null);
    jPanelNorth.add(jToolBarRefresh, null);
    jToolBar1.add(jButtonNewRow, null);
    jToolBar1.add(jButtonCopyRow, null);
    jToolBar1.add(jButtonDeleteRow, null);
    jToolBar1.add(jButtonMoveUp, null);
    jToolBar1.add(jButtonMoveDown, null);
    jToolBar1.addSeparator();
    jToolBar1.add(jButtonDelete, null);
    jToolBar1.addSeparator();
    jToolBar1.add(jButtonRefresh, null);
    jToolBar1.add(jButtonRedo, null);
    jToolBar1.add(jButtonUndo, null);

    jToolBar1.addSeparator();
    jToolBar1.add(jButtonZoom, null);
    jToolBar1.add(jButtonZoomIn, null);
    jToolBar1.add(jButtonZoomOut, null);
    // jButtonRefresh was already added above. Adding a component to its own container again
    // removes it first and then appends it, so it appears only once, here after the zoom buttons.
    jToolBar1.add(jButtonRefresh, null);
    jToolBar1.addSeparator();
    jToolBar1.add(jButtonSaveAs, null);
    jToolBar1.add(jButtonPrint, null);
    jToolBar1.add(jButtonProps, null);
    jToolBar1.addSeparator();
    ToolBarUtils.setMinimumButtonSize(jToolBar1);
    jToolBarRefresh.addSeparator();
    jToolBarRefresh.add(jButtonPlay, null);
    jToolBarRefresh.add(jButtonPause, null);
    jToolBarRefresh.addSeparator();
    jToolBarRefresh.add(jProgressBarTimer, null);
    jToolBarRefresh.addSeparator();
    jToolBarRefresh.add(jToggleButtonExport, null);
    jToolBarRefresh.addSeparator();

    ToolBarUtils.setMinimumButtonSize(jToolBarRefresh);
    jSplitPaneNavigator.setLeftComponent(jPanelNavigator);
    jSplitPaneNavigator.setRightComponent(view);
    jPanelNavigator.add(jScrollPaneNavigator, null);
    jPanelCenter.add(jPanelNavigator, BorderLayout.WEST);
    add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.add(view, BorderLayout.CENTER);
    jScrollPaneNavigator.getViewport().add(navigator, null);
    // table, values and chartPanel must exist before jbInit runs, because adding a null component
    // throws NullPointerException. The card names equal the labels of the root, table view and
    // chart view nodes.
    view.add(table, "Configuration");
    view.add(values, "Table View");
    view.add(chartPanel, "Chart View");
  }
}
