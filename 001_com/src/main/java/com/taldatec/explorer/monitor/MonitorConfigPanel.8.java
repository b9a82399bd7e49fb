package com.taldatec.explorer.monitor;

import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.ComponentLinkListener;
import com.taldatec.common.formula.FormulaParser;
import com.taldatec.common.formula.ParseException;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.explorer.monitor.parser.TemplateParser;
import com.taldatec.mib.MIBRepository;
import com.klg.jclass.chart.ChartDataEvent;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataManager;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.ChartDataSupport;
import com.klg.jclass.chart.ChartDataView;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dDataView;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.JCChart3dStyle;
import com.klg.jclass.chart3d.JCData3dGridIndex;
import com.klg.jclass.chart3d.JCData3dIndex;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.chart3d.event.Chart3dDataSupport;
import com.klg.jclass.chart3d.event.Chart3dGridDataEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.OperandMismatchException;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.event.TreeSelectionListener;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;

/**
 * This class implements the configuration panel to configure the parameters of
 * one particular monitor.
 * 
 * @see com.taldatec.explorer.monitor.Monitor
 * @see com.taldatec.explorer.monitor.MonitorObserver
 * @see com.taldatec.explorer.monitor.MonitorServer
 */
public class MonitorConfigPanel
    extends TabbedControlledPanel
    implements ToolPanelPlugin,
    Monitor, MonitorObserver, MonitorServer,
    ChartDataManageable, ChartDataModel,
    LabelledChartDataModel,
    Chart3dGridDataModel,
    LabelledChart3dGridDataModel,
    Chart3dDataManager,
    JCCellDisplayListener,
    JCEditCellListener,
    JCSelectListener,
    DropTargetListener,
    ActionListener,
    TreeSelectionListener,
    CommandResponder,
    ResponseListener
{
	private JCEditableVectorDataSource model =
		new JCEditableVectorDataSource();
    protected RoundRobinDataSource valuesModel =
        new RoundRobinDataSource(20);
    /**
     * The view starts as the same data source as the collected values.
     */
    protected RoundRobinDataSource viewModel = valuesModel;
	private MIBRepository rep;
	private transient Vector componentLinkListeners;
	
	private double[][] ySeries;
	private double[] xSeries;
	private String[] seriesLabels;
	private int[] displayMapping;
    private FormulaParser evaluateParser = new FormulaParser();
    private TemplateParser templateParser = new TemplateParser();
    private SimpleDateFormat df =
        new SimpleDateFormat(DATE_FORMATS[0]);
    private static final Logger l;
    private MonitorChartPanel chartPanel;
    protected MonitorProperty props;
    private transient Chart3dDataSupport chart3dDataSupport =
        new Chart3dDataSupport();
    private transient ChartDataSupport chartDataSupport =
        new ChartDataSupport();
    private transient Monitor2DB dbMonitor;
    
    /**
     * Listeners are called in registration order, and the count is read once before the loop.
     */
    protected void fireUnlinkComponent(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.elementAt(i)).unlinkComponent(e);
            }
        }
    }
    
    protected void fireLinkComponent(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.elementAt(i)).linkComponent(e);
            }
        }
    }
    
    protected void fireSaveComponent(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.elementAt(i)).saveComponent(e);
            }
        }
    }
    
    protected void fireUpdateButtons(ComponentLinkEvent e) {
        if (componentLinkListeners != null) {
            Vector listeners = componentLinkListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ComponentLinkListener) listeners.get(i)).updateButtons(e);
            }
        }
    }
    
    class RequestListener implements ResponseListener {
        
        public ResponseEvent pduEvent = null;
        
        public RequestListener() {
            
        }
        
        /**
         * The event is stored before notify, so a thread waiting on the user object sees it after
         * waking. The request's user object must be non-null and is used as the lock.
         */
        @Override
        public void onResponse(ResponseEvent event) {
            this.pduEvent = event;
            Object syncObject = event.getUserObject();
            synchronized (syncObject) {
                syncObject.notify();
            }
        }
        
    }
    
    
    /**
     * Template segments that come back as StringBuffer are formulas. Any such segment makes the
     * name dynamic. A template that cannot be parsed counts as static.
     */
    public boolean isDataSourceNameStatic() {
        StringReader code = new StringReader(props.getChartName());
        try {
            Vector template = templateParser.parseStream(code);
            Enumeration elements = template.elements();
            while (elements.hasMoreElements()) {
                Object obj = elements.nextElement();
                if (obj instanceof StringBuffer) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {}
        return true;
    }
    
    @Override
    public String getDataSourceName() {
        // The evaluateParser is shared, so its context must be set again before every parse. Names
        // are evaluated against the newest row, column 0.
        StringReader code = new StringReader(props.getChartName());
        evaluateParser.rep = rep;
        evaluateParser.tableModel = viewModel;
        evaluateParser.currentRow = viewModel.getNumRows() - 1;
        evaluateParser.currentCol = 0;
        evaluateParser.interval = props.getSampleInterval();
        try {
            StringBuffer result = new StringBuffer();
            Vector template = templateParser.parseStream(code);
            Enumeration elements = template.elements();
            while (elements.hasMoreElements()) {
                Object obj = elements.nextElement();
                if (obj instanceof StringBuffer) {
                    try {
                        Expression e =
                            evaluateParser.parseStream(
                            new StringReader(obj.toString()),
                            2);
                        result.append(e.evaluate());
                    } catch (ParseException ex) {
                        l.error("Syntax error in chart name formula: " +
                            ex.getMessage());
                        // A formula segment that cannot be parsed is kept as literal text, so the
                        // rest of the name still renders.
                        result.append(obj.toString());
                    }
                } else {
                    result.append(obj);
                }
            }
            return result.toString();
        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                l.error("Error in in chart name formula: " +
                    ex.getMessage());
            } else {
                ex.printStackTrace();
            }
            // On any other failure the unevaluated chart name is returned.
            return props.getChartName();
        }
    }
    
    /**
     * Copies the property's line and symbol style onto the given series, or in 3d sets the series
     * grid colour. Returns null if the chart rejects it.
     */
    private ChartStyleProperty setChartStyle(
        int series, ChartStyleProperty style) {
        try {
            if (isChart3d()) {
                Chart3dDataView dataView =
                    chartPanel.getChart3d().getDataView(0);
                if (props.getChart3dAreaConfig().isShadedWithSeriesColor()) {
                    dataView.addGridColor(-100, series,
                        style.getLineStyle().getColor());
                } else {
                    dataView.removeGridColor(-100, series);
                }
            } else {
                ChartDataView dataView =
                    chartPanel.getChart().getDataView(0);
                // A style without a line style first gets the chart's default line and symbol
                // styles, so the copies below have something to read.
                if (style.getLineStyle() == null) {
                    JCChartStyle defaultStyle =
                        JCChartStyle.makeDefault(chartPanel.getChart());
                    style.setLineStyle(
                        new LineStyleProperty(defaultStyle.getLineStyle()));
                    style.setSymbolStyle(
                        new SymbolProperty(defaultStyle.getSymbolStyle()));
                }
                style.getLineStyle().getLineStyle(
                    dataView.getSeries(series).getStyle().getLineStyle());
                style.getSymbolStyle().set(
                    dataView.getSeries(series).getStyle().getSymbolStyle());
                dataView.getSeries(series).getStyle().setFillColor(
                    style.getLineStyle().getColor());
            }
            return style;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Gives a default style only to visible rows whose column 6 does not yet hold a
     * ChartStyleProperty. Existing styles are kept and re-applied in series order.
     */
    private void initLineStyles() {
        int series = 0;
    	for (int i = 1; i < model.getNumRows(); i++) {
    		Boolean visible = (Boolean)model.getTableDataItem(i, 4);
    		if (visible.booleanValue()) {
    			if (isChart3d()) {
    				if (!(model.getTableDataItem(i, 6) instanceof ChartStyleProperty)) {
    					model.setTableDataItem(
    						new ChartStyleProperty(
    							JCChart3dStyle.makeDefault(chartPanel.getChart3d())),
    						i, 6);
    				}
    			} else {
    				if (!(model.getTableDataItem(i, 6) instanceof ChartStyleProperty)) {
    					model.setTableDataItem(
    						new ChartStyleProperty(
    							JCChartStyle.makeDefault(chartPanel.getChart())),
    						i, 6);
    				}
    			}
    			setChartStyle(series, (ChartStyleProperty)model.getTableDataItem(i, 6));
    			series++;
    		}
    	}
    }
    
    /**
     * Unlike initLineStyles, this overwrites the style of every visible row with a 2d chart
     * default.
     */
    private void defaultLineStyles() {
        int series = 0;
    	for (int i = 1; i < model.getNumRows(); i++) {
    		Boolean visible = (Boolean)model.getTableDataItem(i, 4);
    		if (visible.booleanValue()) {
				model.setTableDataItem(
					new ChartStyleProperty(JCChartStyle.makeDefault(chartPanel.getChart())),
					i, 6);
    			setChartStyle(series, (ChartStyleProperty)model.getTableDataItem(i, 6));
    			series++;
    		}
    	}
    }
    
    private void setLegend() {
        if (!props.getLegend().isVisible()) return;
        // Data source names that contain formulas are re-announced so the chart fetches the new
        // name.
        if (!isDataSourceNameStatic()) {
            if (isChart3d()) {
                chart3dDataSupport.fireChart3dDataEvent(1, null);
            } else {
                chartDataSupport.fireChartDataEvent(10, 0, 0);
            }
        }
    	// series counts every visible row, even one with no legend formula, so it stays aligned
    	// with displayMapping and ySeries.
    	int series = 0;
    	for (int i = 1; i < model.getNumRows(); i++) {
    		Boolean visible = (Boolean)model.getTableDataItem(i, 4);
    		if (visible.booleanValue()) {
	    		Object formula = model.getTableDataItem(i, 5);
	    		if ((formula != null) && (formula.toString().length() > 0)) {
			        StringReader code = new StringReader(formula.toString());
			        evaluateParser.rep = rep;
			        evaluateParser.tableModel = viewModel;
			        evaluateParser.currentRow = viewModel.getNumRows() - 1;
			        // Legend formulas are evaluated against the newest row and this row's own data
			        // column.
			        evaluateParser.currentCol = i - 1;
			        evaluateParser.interval = props.getSampleInterval();
			        try {
				        StringBuffer result = new StringBuffer();
				        Vector template = templateParser.parseStream(code);
				        Enumeration elements = template.elements();
				        while (elements.hasMoreElements()) {
				        	Object obj = elements.nextElement();
				            if (obj instanceof StringBuffer) {
					        	try {
						        	Expression e =
						        		evaluateParser.parseStream(new StringReader(obj.toString()),
				                                               	   2);
				                    result.append(e.evaluate());
					        	} catch (ParseException ex) {
					        		// row label shown as letter (1 -> 'A')
					        		l.error("Syntax error in formula row " +
					        				 (char)(64 + ((Number)model.getTableRowLabel(i)).intValue()) +
					        		         " in legend column: " + ex.getMessage());
					        		result.append(obj.toString());
					        	} catch (OperandMismatchException ex) {
					        	    l.warn(ex);
					        	    result.append(obj.toString());
					        	}
				            } else {
				            	result.append(obj);
				            }
				        }
				        seriesLabels[series] = result.toString();
				        if (isChart3d()) {
				            chart3dDataSupport.fireChart3dDataEvent(
				                14,
                                new JCData3dGridIndex(-100, series));
				        } else {
				            chartDataSupport.fireChartDataEvent(
				                    9, series, 0);
				        }
			        } catch (Exception ex) {
			        	ex.printStackTrace();
			        	l.error("Error in formula row " +
		        				 (char)(64 + ((Number)model.getTableRowLabel(i)).intValue()) +
		        		         " in legend column: " + ex.getMessage());
			        }
	    		}
	    		series++;
    		}
    	}
    	// Dynamic header and footer texts are evaluated again on every legend refresh.
    	if (props.getHeader().isVisible() && isHeaderDynamic()) {
    		updateTitle((JLabel) (isChart3d() ? getChart3d().getHeader() : getChart().getHeader()),
    					props.getHeader().getText());
    	}
        if (props.getFooter().isVisible() && isFooterDynamic()) {
            updateTitle((JLabel) (isChart3d() ? getChart3d().getFooter() : getChart().getFooter()),
                        props.getFooter().getText());
        }
    }
    
    /**
     * Works like getDataSourceName, but errors are only logged. On failure the label keeps its
     * previous text.
     */
    protected void updateTitle(JLabel title, String formula) {
    	StringReader code = new StringReader(formula);
        evaluateParser.rep = rep;
        evaluateParser.tableModel = viewModel;
        evaluateParser.currentRow = viewModel.getNumRows() - 1;
        evaluateParser.currentCol = 0;
        evaluateParser.interval = props.getSampleInterval();
        try {
	        StringBuffer result = new StringBuffer();
	        Vector template = templateParser.parseStream(code);
	        Enumeration elements = template.elements();
	        while (elements.hasMoreElements()) {
	        	Object obj = elements.nextElement();
	            if (obj instanceof StringBuffer) {
		        	try {
			        	Expression e =
			        		evaluateParser.parseStream(new StringReader(obj.toString()),
	                                               	   2);
	                    result.append(e.evaluate());
		        	} catch (ParseException ex) {
		        		l.error("Syntax error in chart name formula: " +
		        		             ex.getMessage());
		        		result.append(obj.toString());
		        	}
	            } else {
	            	result.append(obj);
	            }
	        }
	        title.setText(result.toString());
        } catch (Throwable ex) {
        	if (ex.getMessage() != null) {
        		l.error("Error in title formula '"+formula+"': " +
			                 ex.getMessage());
        	}
        	ex.printStackTrace();
        }
    }
    
    private void initChartModel() {
	    // Model row 0 is skipped. Row i supplies data column i-1, which is why the mapping stores
	    // i - 1.
	    int[] newDisplayMapping = new int[model.getNumRows() - 1];
	    int series = 0;
	    for (int i = 1; i < model.getNumRows(); i++) {
	        Boolean visible = (Boolean)model.getTableDataItem(i, 4);
	        if (visible.booleanValue()) {
	            // Example: if only rows 1 and 3 are visible, displayMapping becomes {0, 2} and the
	            // chart shows two series.
	            newDisplayMapping[series] = i - 1;
	            series++;
	        }
	    }
	    displayMapping = new int[series];
	    System.arraycopy(newDisplayMapping, 0, displayMapping, 0, series);
	    seriesLabels = new String[series];
	    for (int i = 0; i < displayMapping.length; i++) {
	    	Object label = model.getTableDataItem(displayMapping[i]+1, 0);
	    	if (label != null) {
	    		seriesLabels[i] = label.toString();
	    	} else {
	    		// An unlabeled series falls back to its 1-based position.
	    		seriesLabels[i] = (i+1) + "";
	    	}
	    }
	    // Nulling both arrays forces appendPoints into its full-rebuild branch. The time base and
	    // legend are set before the points are pushed.
	    xSeries = null;
	    ySeries = null;
        setTimeBase();
        setLegend();
        appendPoints(viewModel, false, false);
    }
    
    protected void setTimeBase() {
        if (!isChart3d()) {
            ChartDataView dataView =
                chartPanel.getChart().getDataView(0);
            dataView.getXAxis().setTimeBase(new Date(0));
        }
    }

    /**
     * Brings xSeries/ySeries up to date with dataModel in one of three ways: a full rebuild when
     * the arrays are missing or longer than the model, a shift by one when a full round-robin
     * buffer has rolled, or growth that keeps the old points. Only points from startIndex on are
     * read from the model again.
     */
    private void appendPoints(RoundRobinDataSource dataModel, boolean scrolling, boolean legend) {
        int startIndex = 0;
        int newNumRows = dataModel.getNumRows();
        // A shrinking model (xSeries.length > newNumRows) also takes this path, so old points
        // never survive a clear. startIndex stays 0, so every point is refilled below.
        if ((xSeries == null) || (ySeries == null) || (xSeries.length > newNumRows)) {
            if (newNumRows > 0) {
                if (xSeries == null) {
                    // The first time data arrives after initChartModel nulled the arrays, the
                    // chart gets a full reset event instead of per-point updates.
                    legend = true;
                }
            }
            xSeries = new double[newNumRows];
            // The inner arrays are left null here and allocated with xSeries.length in the loop
            // below.
            ySeries = new double[displayMapping.length][];
            if (newNumRows == 0) {
                if (isChart3d()) {
                    chart3dDataSupport.fireChart3dDataEvent(
                            2,
                            new JCData3dIndex(
                                chartPanel.getChart3d().getDataView(0)));
                } else {
                    chartDataSupport.fireChartDataEvent(12, 0, 0);
                }
            }
        } else
            if ((newNumRows == dataModel.getNumSamples()) &&
                (newNumRows == xSeries.length)) {
                // do optimized transfer for round robin data source
                System.arraycopy(xSeries, 1, xSeries, 0,
                    newNumRows-1);
                // Example: with 20 rows, 20 samples and 20 points already charted, every point
                // moves one slot left and only index 19 is filled from the model. This assumes
                // exactly one new sample since the last call.
                for (int series = 0; series < displayMapping.length; series ++) {
                    System.arraycopy(ySeries[series], 1, ySeries[series], 0,
                        newNumRows-1);
                }
                startIndex = newNumRows - 1;
                scrolling = true;
            } else {
                // Growing case: points 0..startIndex-1 are kept and only the new rows are read.
                startIndex = xSeries.length;
                double[] newSeries = new double[newNumRows];
                System.arraycopy(xSeries, 0, newSeries, 0, startIndex);
                xSeries = newSeries;
                for (int series = 0; series < displayMapping.length; series ++) {
                    newSeries = new double[newNumRows];
                    System.arraycopy(ySeries[series], 0, newSeries, 0, startIndex);
                    ySeries[series] = newSeries;
                }
            }
        for (int series = 0; series < displayMapping.length; series ++) {
            if (ySeries[series] == null) {
                ySeries[series] = new double[xSeries.length];
            }
            int col = displayMapping[series];
            for (int i = startIndex; i < ySeries[series].length; i++) {
                // Row labels must be Dates. X values are whole seconds since the epoch, because
                // the long division drops milliseconds first; for example, 1500 ms gives 1.0. This
                // matches the time base of Date(0) set in setTimeBase.
                xSeries[i] = ((Date)dataModel.getTableRowLabel(i)).getTime() / 1000;
                Object datum = dataModel.getTableDataItem(i, col);
                if (datum == null) {
                    // A null, non-numeric or non-evaluable cell is stored as Double.MAX_VALUE,
                    // never as 0.
                    ySeries[series][i] = Double.MAX_VALUE;
                } else
                    if (datum instanceof Number) {
                        ySeries[series][i] = ((Number)datum).doubleValue();
                    } else
                        if (datum instanceof Expression) {
	                        try {
	                            MathScalar scalar = (MathScalar)((Expression)datum).evaluate();
                                ySeries[series][i] = scalar.numberValue().doubleValue();
	                        } catch (Exception e) {
	                            ySeries[series][i] = Double.MAX_VALUE;
	                        }
                        } else {
                            ySeries[series][i] = Double.MAX_VALUE;
                        }
            }
            // Chart events are fired once, after the last series is filled, so listeners never see
            // some series updated and others not.
            if (series+1 == displayMapping.length) {
                if (legend) {
                    // fully reset 
                    if (isChart3d()) {
                        chart3dDataSupport.fireChart3dDataEvent(
                                2,
                                new JCData3dIndex(
                                    chartPanel.getChart3d().getDataView(0)));
                    } else {
                        chartDataSupport.fireChartDataEvent(12, 0, 0);
                    }
                } else 
                    if (scrolling) {
                        if (isChart3d()) {
                            chart3dDataSupport.fireChart3dDataEvent(
                                2,
                                new JCData3dIndex(
                                    chartPanel.getChart3d().getDataView(0)));
                        } else {
                            chartDataSupport.fireChartDataEvent(
                                13, 0, 0);
                            chartDataSupport.fireChartDataEvent(6, 0, 0);
                        }
                    } else {
	                    // Incremental case: one event per new point, from startIndex to the end.
	                    for (int i = startIndex; i < ySeries[0].length; i++) {
	                        if (isChart3d()) {
	                            JCData3dGridIndex index = new JCData3dGridIndex(
	                                chartPanel.getChart3d().getDataView(0),
	                                i, -100);
	                            Chart3dGridDataEvent event = new Chart3dGridDataEvent(this,
										3,
	                                    index);
	                            chart3dDataSupport.fireChart3dDataEvent(event);
	                            event = new Chart3dGridDataEvent(this,
										13,
		  								index);
	                            chart3dDataSupport.fireChart3dDataEvent(event);
	                        } else {
	                            chartDataSupport.fireChartDataEvent(
	                                    new ChartDataEvent(this,
	                                            11, -1, i));
	                        }
	                    }
	                }
            }
        }
        fireRemoteUpdate();
    }

    /**
     * Stores the newest row of valuesModel (not viewModel) as one data point. A failure is logged
     * and does not stop monitoring.
     */
    private void dbUpdate() {
        try {
            RoundRobinEvent newRow = null;
            Vector row = new Vector(valuesModel.getNumColumns()+1);
            int rowId = valuesModel.getNumRows() - 1;
            for (int col = 0; col < valuesModel.getNumColumns(); col++) {
                row.add(valuesModel.getTableDataItem(rowId, col));
            }
            newRow = new RoundRobinEvent(valuesModel, valuesModel.getTableRowLabel(rowId), row, false);

        	dbMonitor.addDataPoint(newRow);
        } catch (Exception ex) {
        	l.error("Could not update database: " + ex.getMessage(), ex);
        }
    }
    
    
    @Override
    public String[] getPointLabels() {
        // Point labels come from valuesModel and are formatted with the first entry of
        // DATE_FORMATS.
        String[] labels = new String[valuesModel.getNumRows()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = df.format(valuesModel.getTableRowLabel(i));
        }
        return labels;
    }

    @Override
    public String[] getSeriesLabels() {
    	return seriesLabels;
    }
    
    /**
     * ySeries exists only after initChartModel has run.
     */
    @Override
    public int getNumSeries() {
        return ySeries.length;
    }
    
    /**
     * All series share the same x values, so the series argument is not used.
     */
    @Override
    public double[] getXSeries(int series) {
        return xSeries;
    }
    
    @Override
    public double[] getYSeries(int series) {
        return ySeries[series];
    }
    
    @Override
    public ChartDataManager getChartDataManager() {
        return chartDataSupport;
    }
    
}
