package com.taldatec.explorer.monitor;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.ComponentLinkListener;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StandardFrame;
import com.taldatec.common.base.io.ExampleFileFilter;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.TableUtils;
import com.taldatec.common.table.print.ComponentFlow;
import com.taldatec.common.table.print.PrintActionPanel;
import com.taldatec.common.xls.Table2XLS;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.MultiRequestObserver;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;
import java.awt.Graphics;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionListener;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.event.ResponseListener;

public class MonitorConfigPanel extends TabbedControlledPanel implements ToolPanelPlugin, Monitor, MonitorObserver, MonitorServer, ChartDataManageable, ChartDataModel,
        LabelledChartDataModel, Chart3dGridDataModel, LabelledChart3dGridDataModel, Chart3dDataManager, JCCellDisplayListener,
        JCEditCellListener, JCSelectListener, DropTargetListener, ActionListener, TreeSelectionListener, CommandResponder, ResponseListener {

    public static final String[] DATE_FORMATS;

    private static final Logger l;

    private UserConfigFile config;

    MultiRequestObserver observer;
    private String title;

    StandardFrame f = null; // separate frame holding this panel while it is zoomed in

    private JTree navigator = new JTree();

    private PopupTable table;
    private JCTable values = new JCTable();
    private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
    protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
    /**
     * Starts as the collected values; saveChart temporarily points it at a consolidation.
     */
    protected RoundRobinDataSource viewModel = valuesModel;
    private MonitorChartPanel chartPanel;
    JToolBar jToolBarRefresh = new JToolBar();
    JButton jButtonZoomIn = new JButton();
    JButton jButtonZoomOut = new JButton();

    protected MonitorProperty props;
    /**
     * Lock shared by the saveChart variants that switch viewModel.
     */
    protected Object chartEncodingSync = new Object();

    private transient Monitor2DB dbMonitor;
    private MonitorProperties properties;
    private boolean exportEnabled = false;

    // save frame instance to add as window listener when zoom frame is created
    private JFrame myFrame;

    private ChangeManager changeManager = new ChangeManager();
    private boolean propertiesChanged;

    /**
     * Writes the table to an XLS or CSV file. The existence check runs before anything is written,
     * so an XLS sheet is appended only when the file already existed and append was requested;
     * otherwise a new workbook replaces the file.
     */
    private void saveTableToFile(RoundRobinDataSource t, String title, String extension, File f, boolean append)
            throws IOException {
        boolean addTitle = !f.exists();
        // The time part has no separators, e.g. six digits for hours, minutes and seconds,
        // appended to the title after an underscore.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String sheetTitle = title + "_" + sdf.format(new Date());
        if (extension.equals(".XLS")) {
            Table2XLS t2xls;
            t2xls = new Table2XLS();
            t2xls.setSheedTitle(sheetTitle);
            t2xls.setTable(values);
            t2xls.setModel(t);
            if ((addTitle == false) && (append)) {
                t2xls.appendXLSFile(f);
            } else {
                t2xls.writeXLSFile(f);
            }
        } else {
            BufferedOutputStream bOut;
            // In append mode the CSV rows go after the existing content and writeCSV skips the
            // header line.
            bOut = new BufferedOutputStream(new FileOutputStream(f.getPath(), append));
            try {
                MonitorConfigPanel.writeCSV(t, append, bOut);
                bOut.flush();
                bOut.close();
            } catch (IOException iox) {
                bOut.close();
                throw new IOException(iox.getMessage());
            }
        }
    }

    @Override
    public void writeXLS(RoundRobinDataSource t, OutputStream out)
            throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        String sheetTitle = t.getName() + "_" + sdf.format(new Date());
        Table2XLS t2xls;
        t2xls = new Table2XLS();
        t2xls.setSheedTitle(sheetTitle);
        t2xls.setTable(values);
        t2xls.setModel(t);
        t2xls.writeXLS(out);
    }

    @Override
    public void writeCSV(RoundRobinDataSource t, OutputStream out)
            throws IOException {
        writeCSV(t, false, out);
    }

    /**
     * One line per row: a quoted timestamp formatted with DATE_FORMATS[0], then each column value
     * quoted and comma separated. Row labels must be Date objects or the cast fails. An empty
     * table yields only the header, or nothing when appending. Text is encoded with the platform
     * default charset.
     */
    public static void writeCSV(RoundRobinDataSource t, boolean append, OutputStream out)
            throws IOException {
        if (!append) {
            out.write(headerToString(t).getBytes());
        }
        for (int row = 0; row < t.getNumRows(); row++) {
            StringBuffer sb = new StringBuffer();
            sb.append('\"');
            SimpleDateFormat sdf = new SimpleDateFormat(MonitorConfigPanel.DATE_FORMATS[0]);
            sb.append(sdf.format((Date) t.getTableRowLabel(row)));
            sb.append('\"');
            for (int col = 0; col < t.getNumColumns(); col++) {
                sb.append(",\"");
                sb.append(t.getTableDataItem(row, col));
                sb.append('\"');
            }
            sb.append('\n');
            out.write(sb.toString().getBytes());
        }
    }

    void jButtonMoveUp_actionPerformed(ActionEvent e) {
        Collection c;
        c = table.getSelectedCells();
        if (c == null) {
            return;
        }
        // convert collection to array
        JCCellRange[] ranges;
        ranges = new JCCellRange[c.size()];
        c.toArray(ranges);

        // Each selected range passes through TableUtils.setRangeAfterCopy before its rows are
        // read.
        for (int i = 0; i < ranges.length; i++) {
            TableUtils.setRangeAfterCopy(ranges[i]);
        }
        for (int i = 0; i < ranges.length; i++) {
            // Only ranges starting below row 1 move up. The count covers the whole range, e.g.
            // rows 3 to 5 give a move of 3 rows by -1. Moves go through changeManager so they can
            // be undone and make isChanged report true.
            if (ranges[i].start_row > 1) {
                changeManager.addEdit(new RowMove(ranges[i].start_row, ranges[i].end_row - ranges[i].start_row + 1, -1));
            }
        }
        updateButtons();
        this.navigator.setSelectionRow(0);
    }

    void jButtonMoveDown_actionPerformed(ActionEvent e) {
        Collection c;
        c = table.getSelectedCells();
        if (c == null) {
            return;
        }
        // convert collection to array
        JCCellRange[] ranges;
        ranges = new JCCellRange[c.size()];
        c.toArray(ranges);
        for (int i = 0; i < ranges.length; i++) {
            TableUtils.setRangeAfterCopy(ranges[i]);
        }

        for (int i = 0; i < ranges.length; i++) {
            // A range already ending at the last model row is not moved down.
            if (ranges[i].end_row != model.getNumRows() - 1) {
                changeManager.addEdit(new RowMove(ranges[i].start_row, ranges[i].end_row - ranges[i].start_row + 1, 1));
            }
        }
        updateButtons();
        this.navigator.setSelectionRow(0);
    }

    @Override
    public void afterSelect(JCSelectEvent e) {
        if (e.getSource().equals(this.table)) {
            // A start column of -1 marks a selection spanning all columns, so traversal goes to
            // the first column of that row; a start row of -1 likewise goes to the first row of
            // that column.
            if (e.getStartColumn() == -1) {
                this.traverse(e.getStartRow(), 0, false, false);
            }
            if (e.getStartRow() == -1) {
                this.traverse(0, e.getStartColumn(), false, false);
            }
        }
        this.updateButtons();
    }

    @Override
    public void beforeSelect(JCSelectEvent e) {
    }

    @Override
    public void select(JCSelectEvent e) {
    }

    @Override
    public void setMessage(String m) {
        observer.setMessage(m);
    }

    @Override
    public boolean isChanged() {
        // Collected values count as unsaved only when no database monitor is attached; pending row
        // moves and edited properties always do.
        if ((dbMonitor == null && valuesModel.isDataChanged()) || changeManager.canUndo() || propertiesChanged) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setTitle(String newTitle) {
        this.title = newTitle;
        this.jToolBarRefresh.setName("Monitor Refresh Tool Bar of " + title);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Re-links the panel to its host before the separate frame is disposed; f is cleared so a
     * later zoom-in creates a new frame.
     */
    void jButtonZoomOut_actionPerformed(ActionEvent e) {
        jButtonZoomIn.setEnabled(true);
        jButtonZoomOut.setEnabled(false);
        fireLinkComponent(new ComponentLinkEvent(this, this, title));
        updateButtons();
        f.dispose();
        f = null;
    }

    void jButtonPrint_actionPerformed(ActionEvent e) {
        ComponentFlow cf;
        cf = new ComponentFlow();
        if (isChart3d()) {
            cf.setComponent(chartPanel.getChart3d());
        } else {
            cf.setComponent(chartPanel.getChart());
        }
        PrintActionPanel pf;
        pf = new PrintActionPanel(myFrame, getTitle(), false, false);
        pf.setDocumentFlow(cf);
        int selection;
        selection = JOptionPane.showConfirmDialog(this, pf, "Print " + getTitle(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if (selection == JOptionPane.OK_OPTION) {
            pf.getActionPanel().actionPerformed(new ActionEvent(this, 0, "Print"));
        }
    }

    void jButtonProps_actionPerformed(ActionEvent e) {
        properties.load(props);
        StandardDialog dlg = new StandardDialog(myFrame, "Monitor Properties", true, true);
        dlg.setCenterPanel(properties);
        dlg.setLocationRelativeTo(myFrame);
        dlg.setVisible(true);
        // A result of 0 means the dialog was accepted. Export is switched off while the new
        // properties are saved and the view rebuilt, and is re-enabled afterwards only if it had
        // been on before.
        if (dlg.getResult() == 0) {
            boolean exportWasEnabled = exportEnabled;
            setExportEnabled(false);
            properties.save(props);
            propertiesChanged = true;
            initView();
            showChart();
            if (exportWasEnabled) {
                enableExportIfPossible();
            }
            checkStartTime(false);
            updateButtons();
        }
    }

    @Override
    public RoundRobinDataSource getConsolidation(String name) {
        // Returns the first consolidation with the given name, or null when there is none or no
        // consolidation config exists.
        if (props.getConsolidationConfig() != null) {
            Enumeration en = props.getConsolidationConfig().elements();
            while (en.hasMoreElements()) {
                RoundRobinDataSource t = (RoundRobinDataSource) en.nextElement();
                if (t.getName().equals(name)) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Renders the chart off-screen at the requested size. The lock on chartEncodingSync keeps
     * concurrent encodings from swapping viewModel under each other. A named consolidation
     * temporarily replaces the view and is put back afterwards; if several share the name, the
     * last match wins, and an unknown or null name renders the current view.
     */
    @Override
    public void saveChart(JCEncodeComponent.Encoding encoding, OutputStream out, String consolidation, int width, int height)
            throws EncoderException, IOException {
        synchronized (chartEncodingSync) {
            RoundRobinDataSource oldConsolidation = viewModel;
            if ((consolidation != null) && (props.getConsolidationConfig() != null)) {
                Enumeration en = props.getConsolidationConfig().elements();
                while (en.hasMoreElements()) {
                    RoundRobinDataSource t = (RoundRobinDataSource) en.nextElement();
                    if (t.getName().equals(consolidation)) {
                        viewModel = t;
                        showChart();
                    }
                }
            }
            if (isChart3d()) {
                this.getChart3d().setSize(width, height);
            } else {
                this.getChart().setSize(width, height);
            }
            BufferedImage image;
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setClip(0, 0, width, height);
            if (isChart3d()) {
                this.getChart3d().serverPaint(g);
            } else {
                this.getChart().serverPaint(g);
            }
            JCEncodeComponent.encode(encoding, image, out);
            // Restores the previous view only when it was swapped, so an unchanged view is not
            // redrawn needlessly.
            if (!viewModel.equals(oldConsolidation)) {
                viewModel = oldConsolidation;
                showChart();
            }
        }
    }

    /**
     * Same as the sized variant, but encodes the chart component at its current size instead of an
     * off-screen image.
     */
    @Override
    public void saveChart(JCEncodeComponent.Encoding encoding, OutputStream out, String consolidation) throws EncoderException, IOException {
        synchronized (chartEncodingSync) {
            RoundRobinDataSource oldConsolidation = viewModel;
            if ((consolidation != null) && (props.getConsolidationConfig() != null)) {
                Enumeration en = props.getConsolidationConfig().elements();
                while (en.hasMoreElements()) {
                    RoundRobinDataSource t = (RoundRobinDataSource) en.nextElement();
                    if (t.getName().equals(consolidation)) {
                        viewModel = t;
                        showChart();
                    }
                }
            }
            if (isChart3d()) {
                JCEncodeComponent.encode(encoding, this.getChart3d(), out);
            } else {
                JCEncodeComponent.encode(encoding, this.getChart(), out);
            }
            if (!viewModel.equals(oldConsolidation)) {
                viewModel = oldConsolidation;
                showChart();
            }
        }
    }

    /**
     * Encodes the current view without the encoding lock and without switching consolidations.
     */
    public void saveChart(File chartFile, ExportProperty exportProperty) throws Exception {
        if (this.isChart3d()) {
            JCEncodeComponent.encode(exportProperty.getChartEncoding(), this.getChart3d(), chartFile);
        } else {
            JCEncodeComponent.encode(exportProperty.getChartEncoding(), this.getChart(), chartFile);
        }
    }

    private void saveChartAs() {
        JFileChooser fc = new JFileChooser(config.get("mibexplorer.ExportBrowsedVariablesPath", ""));
        fc.setFileFilter(new ExampleFileFilter(ExportProperties.CHART_TYPE_EXT, "Chart Images"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = fc.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            // The overwrite prompt appears only when the configuration asks for it, which it does
            // by default.
            if (fc.getSelectedFile().exists() && config.getBoolean("mibexplorer.AskBeforeOverwritingFile", true)) {
                if (JOptionPane.showConfirmDialog(this, new String[]{"File " + fc.getSelectedFile().getName() + " already exists!", "Overwrite it?"}, "Confirm Overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            config.put("mibexplorer.ExportBrowsedVariablesPath", fc.getSelectedFile().getParent());
            // The chart encoding is chosen from the selected file name.
            JCEncodeComponent.Encoding enc = ExportProperty.getChartEncoding(fc.getSelectedFile().getName());
            try {
                if (isChart3d()) {
                    JCEncodeComponent.encode(enc, this.getChart3d(), fc.getSelectedFile());
                } else {
                    JCEncodeComponent.encode(enc, this.getChart(), fc.getSelectedFile());
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save chart image:", ex.getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void saveTableAs() {
        JFileChooser fc = new JFileChooser(config.get("mibexplorer.ExportBrowsedVariablesPath", ""));
        fc.setFileFilter(new ExampleFileFilter(ExportProperties.DATA_TYPE_EXT, "Table Export Files"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = fc.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile().exists() && config.getBoolean("mibexplorer.AskBeforeOverwritingFile", true)) {
                if (JOptionPane.showConfirmDialog(this, new String[]{"File " + fc.getSelectedFile().getName() + " already exists!", "Overwrite it?"}, "Confirm Overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            config.put("mibexplorer.ExportBrowsedVariablesPath", fc.getSelectedFile().getParent());
            try {
                String tableExtension = ExportProperty.DATA_EXTENSIONS[0];
                // The upper-cased file name picks the second data extension; anything else is
                // written with the first one. Export never appends, so the file always starts with
                // a header.
                if (fc.getSelectedFile().getName().toUpperCase().endsWith(ExportProperty.DATA_EXTENSIONS[1])) {
                    tableExtension = ExportProperty.DATA_EXTENSIONS[1];
                }
                saveTableToFile(valuesModel, valuesModel.getName(), tableExtension, fc.getSelectedFile(), false);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save table data:", ex.getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void saveConfigAs() {
        JFileChooser fc = new JFileChooser(config.get("mibexplorer.PDUPath", ""));
        String[] exts = {"MON", "XML", "DBM"};
        fc.setFileFilter(new ExampleFileFilter(exts, "Monitor"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = fc.showSaveDialog(this);
        if (option == JFileChooser.APPROVE_OPTION) {
            if (fc.getSelectedFile().exists() && config.getBoolean("mibexplorer.AskBeforeOverwritingFile", true)) {
                if (JOptionPane.showConfirmDialog(this, new String[]{"File " + fc.getSelectedFile().getName() + " already exists!", "Overwrite it?"}, "Confirm Overwrite", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    return;
                }
            }
            config.put("mibexplorer.PDUPath", fc.getSelectedFile().getParent());
            ComponentLinkEvent event = new ComponentLinkEvent(this, this, getTitle());
            event.setLogger(l);
            // The save listener reports failure by replacing userObject with an Exception; only a
            // save without one clears the properties-changed flag.
            event.userObject = fc.getSelectedFile();
            fireSaveComponent(event);
            if (event.userObject != null && (event.userObject instanceof Exception)) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save table data:", ((Exception) event.userObject).getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            } else {
                propertiesChanged = false;
                updateButtons();
            }
        }
    }

    private void saveConfig() {
        // Without a file yet, saving falls back to Save As.
        if (getFile() == null) {
            saveConfigAs();
        } else {
            ComponentLinkEvent event = new ComponentLinkEvent(this, this, getTitle());
            event.setLogger(l);
            event.userObject = getFile();
            fireSaveComponent(event);
            if (event.userObject != null && (event.userObject instanceof Exception)) {
                JOptionPane.showMessageDialog(this, new String[]{"Error while trying to save table data:", ((Exception) event.userObject).getMessage()}, "I/O Error", JOptionPane.ERROR_MESSAGE);
            } else {
                propertiesChanged = false;
                updateButtons();
            }
        }
    }

    void jButtonSaveAs_actionPerformed(ActionEvent e) {
        // View type 1 exports the table, 2 the chart image, and any other view saves the monitor
        // configuration.
        switch (getViewType()) {
            case 1:
                saveTableAs();
                break;
            case 2:
                saveChartAs();
                break;
            default:
                saveConfigAs();
        }
    }

    void jButtonZoom_actionPerformed(ActionEvent e) {
        // Resets the zoom of the 2D chart only.
        chartPanel.getChart().reset();
    }

    /**
     * Detaches this panel from its host first, then builds the separate frame later on the event
     * thread. Closing that frame fires an unlink event and the frame closes only if a listener
     * accepts it.
     */
    void jButtonZoomIn_actionPerformed(ActionEvent e) {
        jButtonZoomIn.setEnabled(false);
        jButtonZoomOut.setEnabled(true);
        fireUnlinkComponent(new ComponentLinkEvent(this, this, getTitle()));

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                f = new StandardFrame(false) {
                    @Override
                    public boolean cancel() {
                        ComponentLinkEvent cle;
                        cle = new ComponentLinkEvent(this, MonitorConfigPanel.this, title);
                        MonitorConfigPanel.this.fireUnlinkComponent(cle);
                        return cle.isAccepted();
                    }
                };
                // myFrame must implement WindowListener, otherwise this cast fails when zooming
                // in.
                f.addWindowListener((WindowListener) myFrame);
                f.setIconImage(MIBExplorerFrame.explorerIcon);
                f.setTitle(getTitle());
                setVisible(true);
                f.setPanel(MonitorConfigPanel.this);
                revalidate();
                repaint();
                MIBExplorerFrame.centerFrame(f);
                f.setVisible(true);
            }
        });

    }

    private transient Vector componentLinkListeners;

    /**
     * Remove a listener from the list that's notified each time
     * a component link event occurs.
     *
     * @param x The ComponentLinkListener
     */
    @Override
    public void removeComponentLinkListener(ComponentLinkListener x) {
        if (componentLinkListeners != null && componentLinkListeners.contains(x)) {
            // Listener lists are copied on change, so a list being iterated while events fire is
            // never modified; removing a listener that is absent does nothing.
            Vector v = (Vector) componentLinkListeners.clone();
            v.removeElement(x);
            componentLinkListeners = v;
        }
    }

    /**
     * Adds a listener to the list that's notified each time
     * a component link event occurs.
     *
     * @param x The ComponentLinkListener
     */
    @Override
    public void addComponentLinkListener(ComponentLinkListener x) {
        Vector v = componentLinkListeners == null
                ? new Vector(2)
                : (Vector) componentLinkListeners.clone();
        // A listener that is already registered is not added twice.
        if (!v.contains(x)) {
            v.addElement(x);
            componentLinkListeners = v;
        }
    }

}
