/*
 * Swing panel that edits one alarm definition: a raise condition, an optional clear condition, a
 * value text template, a log severity, a default script target, and for each side a script given
 * either as a file path or as embedded text. load copies an AlarmConfig into the widgets, save
 * writes them back, and isOK parses the formulas and checks script files first, showing a dialog
 * for the first problem it finds. The two static synchronized helpers share one static
 * FormulaParser, setting its table model and cell position before each parse, so they can be
 * called without a panel instance. The Test buttons only run Runnables handed in by the owner
 * through the two setters.
 */
package com.taldatec.explorer.monitor.alarm;

import com.taldatec.common.FilePanel;
import com.taldatec.common.TextInputPanel;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.common.formula.FormulaParser;
import com.taldatec.common.formula.ParseException;
import com.taldatec.explorer.monitor.parser.TemplateParser;
import com.taldatec.explorer.script.ScriptContext;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.TableDataModel;
import com.klg.jclass.util.formulae.Expression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.log.LogLevel;

/**
 * Registered as the ActionListener of both script FilePanels. actionPerformed tells them apart by
 * event source and checks that the chosen script file exists.
 */
public class AlarmConfigPanel
    extends JPanel
    implements ActionListener
{
    private Border border1;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel jLabelClearing = new JLabel();
    private JTextField clearingFormula = new JTextField();
    private JLabel jLabelValue = new JLabel();
    private JTextField valueFormula = new JTextField();
    private TitledBorder titledBorder2;
    /**
     * Base directory for relative script paths, used only when actionPerformed resolves a path. It
     * stays null until setScriptDirectory is called.
     */
    private String scriptDirectory;
    /**
     * Repository handed to getValueExpression by isOK. It is null when the no-argument constructor
     * is used.
     */
    private MIBRepository rep;
    private JPanel jPanel2 = new JPanel();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel jLabelTarget = new JLabel();
    private JComboBox target = new JComboBox();
    private JLabel jLabelLogging = new JLabel();
    private JComboBox severity = new JComboBox();
    private Border border3;
    private TitledBorder titledBorder3;
    /**
     * Shared by every panel and by the static helpers. Its rep, tableModel, currentRow and
     * currentCol fields are set before each parse, which is why both helpers are synchronized.
     */
    private static FormulaParser parser = new FormulaParser();
    /**
     * Splits a value template into literal parts and StringBuffer parts holding expressions, which
     * getValueExpression evaluates one by one.
     */
    private static TemplateParser templateParser = new TemplateParser();
    /**
     * Choices for the severity combo, in this order. load finds the entry by numeric level and
     * save stores the selected entry's getLevel().
     */
    private static final Object[] SEVERITIES = new Object[] {
        LogLevel.INFO, LogLevel.WARN, LogLevel.ERROR, LogLevel.FATAL};
    private FilePanel fileClear = new FilePanel();
    private JTabbedPane jTabbedPane1 = new JTabbedPane();
    private JPanel jPanelRaise = new JPanel();
    private JPanel jPanelClear = new JPanel();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JLabel jLabelRaising = new JLabel();
    private JTextField raisingFormula = new JTextField();
    private FilePanel file = new FilePanel();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    /**
     * Category "Monitor.Alarm" is the one the Test dialogs tell the user to look for in the Log
     * panel.
     */
    private static LogAdapter logger = LogFactory.getLogger("Monitor.Alarm");
    /**
     * Restricts both file choosers to files with the "vm" extension.
     */
    private static ExampleFileFilter filter = new ExampleFileFilter("vm",
        "MIB Explorer Scripts");
    private JCheckBox embedRaiseScript = new JCheckBox();
    private JButton jButtonEditScript = new JButton();
    /**
     * These two text panels are never added to the layout. They appear only as the message body of
     * the edit dialogs, and save reads them directly when embedding is on.
     */
    private TextInputPanel embeddedRaiseScriptText = new TextInputPanel();
    private TextInputPanel embeddedClearScriptText = new TextInputPanel();
    JCheckBox embedClearScript = new JCheckBox();
    JButton jButtonEditClearScript = new JButton();
    JButton jButtonTestClear = new JButton();
    JButton jButtonTestRaise = new JButton();

    /**
     * Actions supplied by the owner for the Test buttons. While a field is null, its Test button
     * does nothing and shows no dialog.
     */
    private Runnable testClearAlarm = null;
    private Runnable testRaiseAlarm = null;

    /**
     * Fills the target and severity combos before jbInit lays out the widgets, then wires both
     * FilePanels to this listener. A null targets map leaves only the default entry, and a null
     * config gives an empty default script path.
     */
    public AlarmConfigPanel(UserConfigFile config,
                            Map<String, GenTarget> targets,
                            MIBRepository rep) {
        this.rep = rep;
        // Index 0 is a plain string standing for "no specific target". save turns index 0 into a
        // null target, and load turns a null target back into index 0.
        target.addItem("MIB Explorer");

        if (targets != null) {
            for (GenTarget t : targets.values()) {
                target.addItem(t);
            }
        }

        target.setSelectedIndex(0);
        for (int i = 0; i < SEVERITIES.length; i++) {
            severity.addItem(SEVERITIES[i]);
        }
        severity.setSelectedIndex(0);
        // A failure while building the layout is only printed. The constructor still finishes, so
        // the panel may be partly built.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Both file choosers start in the same configured scripts directory, or with an empty
        // default path when there is no config.
        String scriptsPath =
            (config == null) ? "" : config.get("mibexplorer.scriptsPath", "");
        file.addActionListener(this);
        file.setDefaultPath(scriptsPath);
        file.setFilter(filter);
        fileClear.addActionListener(this);
        fileClear.setDefaultPath(scriptsPath);
        fileClear.setFilter(filter);
    }

    /**
     * Gives a panel with only the default target entry, no repository and no configured scripts
     * path.
     */
    public AlarmConfigPanel() {
        this(null, null, null);
    }

    public void setTestClearAlarm(Runnable testClear) {
        this.testClearAlarm = testClear;
    }

    public void setTestRaiseAlarm(Runnable testRaise) {
        this.testRaiseAlarm = testRaise;
    }

    /**
     * Places target and severity at the top, Raise and Clear tabs in the centre and the value
     * template at the bottom. Both Edit buttons start disabled and are enabled only by the embed
     * check boxes.
     */
    void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                                   new Color(148, 145, 140));
        titledBorder2 = new TitledBorder(new EtchedBorder(EtchedBorder.RAISED,
            Color.white, new Color(148, 145, 140)), "Alarm Text");
        border3 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                                   new Color(148, 145, 140));
        titledBorder3 = new TitledBorder(border3, "Target");
        this.setLayout(borderLayout1);
        jPanel1.setLayout(gridBagLayout1);
        jLabelClearing.setText("Condition:");
        jLabelValue.setText("Value:");
        valueFormula.setToolTipText(
            "Alarm text template which may be any string optionally containing value references enclosed in '{' and '}' brackets (e.g. \"Alarm value = {Z*100}\")");
        valueFormula.setText("Z");
        jPanel1.setBorder(titledBorder2);
        jPanel2.setLayout(gridBagLayout2);
        jLabelTarget.setText("Target:");
        jLabelLogging.setText("Log Severity:");
        jPanel2.setBorder(titledBorder3);
        fileClear.setLabelText("Script:");
        fileClear.setToolTipText(
            "Script to be executed if alarm is cleared (that is if clear condition is true and alarm is open)");
        jPanelRaise.setLayout(gridBagLayout3);
        jLabelRaising.setText("Condition:");
        file.setToolTipText(
            "Script to be executed if alarm is raised (that is if raise condition is true and clear condition is not present or alarm is not already raised)");
        file.setLabelText("Script:");
        jPanelClear.setLayout(gridBagLayout4);
        raisingFormula.setToolTipText(
            "Boolean expression which could reference any data from the primary table (e.g. \"Z > 100\" = raise alarm if last retrieved value > 100)");
        clearingFormula.setToolTipText(
            "Boolean expression which could reference any data from the primary table (e.g. \"Z \\< 90\" = clear alarm if last retrieved value \\< 90)");
        target.setToolTipText("Default target for Scripts. This target will be saved with this monitor and is thus independent from the MIB Explorer config");
        severity.setToolTipText("The logging severity. Choose ERROR or FATAL if alarm should trigger an email");
        embedRaiseScript.setToolTipText("If checked the supplied script will be copied into the alarm configuration instead referencing it at runtime through a file name");
        embedRaiseScript.setText("Embed script");
        // Check box changes are routed to the panel methods, so toggling embedding both loads the
        // file text and switches which controls can be used.
        embedRaiseScript.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                embeddedScript_itemStateChanged(e);
            }
        });
        jButtonEditScript.setEnabled(false);
        jButtonEditScript.setToolTipText("Edit the embedded script with a text editor");
        jButtonEditScript.setText("Edit...");
        jButtonEditScript.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonEditScript_actionPerformed(e);
            }
        });
        embedClearScript.setToolTipText("If checked the supplied script will be copied into the alarm configuration instead referencing it at runtime through a file name");
        embedClearScript.setText("Embed Script");
        embedClearScript.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                embedClearScript_itemStateChanged(e);
            }
        });
        jButtonEditClearScript.setEnabled(false);
        jButtonEditClearScript.setToolTipText("Edit the embedded script with a text editor");
        jButtonEditClearScript.setText("Edit...");
        jButtonEditClearScript.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonEditClearScript_actionPerformed(e);
            }
        });
        jButtonTestClear.setToolTipText("Execute the specified script as if the given condition would be true");
        jButtonTestClear.setText("Test");
        jButtonTestClear.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonTestClear_actionPerformed(e);
            }
        });
        jButtonTestRaise.setText("Test");
        jButtonTestRaise.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButtonTestRaise_actionPerformed(e);
            }
        });
        // The value row goes in SOUTH, target and severity in NORTH, and the tabbed pane in
        // CENTER, so the tabs take any extra height.
        this.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jLabelValue,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 10), 0, 0));
        jPanel1.add(valueFormula,
                    new GridBagConstraints(1, 1, 1, 1, 0.2, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 10, 10, 10), 0, 0));
        this.add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(jLabelTarget,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 0, 10), 0, 0));
        jPanel2.add(target,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 10, 10, 10), 0, 0));
        jPanel2.add(jLabelLogging,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 10), 0, 0));
        jPanel2.add(severity,
                    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 10, 10, 10), 0, 0));
        this.add(jTabbedPane1, BorderLayout.CENTER);
        jTabbedPane1.add(jPanelRaise, "Raise");
        jPanelRaise.add(raisingFormula,
                        new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        jPanelRaise.add(file,
                        new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 20, 0, 10), 0,
                                               0));
        jPanelRaise.add(jLabelRaising,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        jPanelRaise.add(embedRaiseScript,
                        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 10, 10, 0), 0, 0));
        jTabbedPane1.add(jPanelClear, "Clear");
        jPanelClear.add(jLabelClearing,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        jPanelClear.add(clearingFormula,
                        new GridBagConstraints(1, 0, 3, 1, 0.2, 0.0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        jPanelClear.add(fileClear,
                        new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 20, 10, 10), 0,
                                               0));
        jPanelClear.add(embedClearScript,
                        new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 10, 10, 0), 0, 0));
        jPanelRaise.add(jButtonEditScript,
                        new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 20, 10, 0), 0, 0));
        jPanelClear.add(jButtonEditClearScript,
                        new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 10, 10, 10), 0, 0));
        jPanelClear.add(jButtonTestClear,
                        new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 10, 10, 20), 0, 0));
        jPanelRaise.add(jButtonTestRaise,
                        new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 10, 10, 20), 0, 0));
    }

    /**
     * Shows a dialog only for the "FILE_SELECTED" command. The "LOADED" events that load sends go
     * through the same check silently, so a missing file after loading produces no message.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource().equals(file)) {
                String path = file.getPath();
                File f = new File(path);
                // A relative path is resolved against scriptDirectory. With scriptDirectory null,
                // java.io.File treats the path as if no parent were given.
                if (!(f.isAbsolute())) {
                    f = new File(scriptDirectory, path);
                }
                if (!(f.isFile())) {
                    throw new FileNotFoundException(f.getPath());
                }
            }
            else {
                // Any source other than the raise FilePanel is treated as the clear FilePanel.
                String path = fileClear.getPath();
                File f = new File(path);
                if (!(f.isAbsolute())) {
                    f = new File(scriptDirectory, path);
                }
                if (!(f.isFile())) {
                    throw new FileNotFoundException(f.getPath());
                }
            }
        }
        catch (Exception ex) {
            // Every exception ends up here, whether it is the FileNotFoundException from the
            // checks or an error from building the File. Only a user file selection shows it.
            if (e.getActionCommand().equals("FILE_SELECTED")) {
                JOptionPane.showMessageDialog(this,
                    "Cannot find script: " + ex.getMessage(),
                    "Invalid PDU",
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void setScriptDirectory(String scriptDirectory) {
        this.scriptDirectory = scriptDirectory;
    }

    public String getScriptDirectory() {
        return scriptDirectory;
    }

    /**
     * The order matters: each check box is set before its text, because selecting a box fires its
     * item listener. That listener reads the old file path into the embedded text, and the
     * following setText replaces that text with the saved script.
     */
    public void load(AlarmConfig ac) {
        embedRaiseScript.setSelected(ac.isEmbeddedRaiseScript());
        if (ac.isEmbeddedRaiseScript()) {
            embeddedRaiseScriptText.setText(ac.getRaiseScript());
            // The clear script is also placed here by the raise flag. The clear-flag block below
            // then decides where it finally goes.
            embeddedClearScriptText.setText(ac.getClearScript());
        }
        else {
            file.setPath(ac.getRaiseScript());
            fileClear.setPath(ac.getClearScript());
        }
        // This re-applies the clear script according to its own flag and overrides whatever the
        // raise block set for it.
        embedClearScript.setSelected(ac.isEmbeddedClearScript());
        if (ac.isEmbeddedClearScript()) {
            embeddedClearScriptText.setText(ac.getClearScript());
        }
        else {
            fileClear.setPath(ac.getClearScript());
        }
        raisingFormula.setText(ac.getRaiseFormula());
        clearingFormula.setText(ac.getClearFormula());
        // LogLevel has no equals(), so the entry of the same level is selected. If there is none,
        // the previous selection stays.
        for (int i = 0; i < SEVERITIES.length; i++) {
            if (((LogLevel) SEVERITIES[i]).getLevel() == ac.getLogSeverity()) {
                severity.setSelectedItem(SEVERITIES[i]);
            }
        }
        valueFormula.setText(ac.getValueFormula());
        // A non-null target is matched by equals against the listed targets. A non-editable
        // JComboBox leaves its selection unchanged when nothing matches.
        if (ac.getTarget() == null) {
            target.setSelectedIndex(0);
        }
        else {
            target.setSelectedItem(ac.getTarget());
        }
        // Runs the file-existence checks for both scripts with command "LOADED", so no error
        // dialog appears while loading.
        actionPerformed(new ActionEvent(file, ActionEvent.ACTION_PERFORMED,
                                        "LOADED"));
        actionPerformed(new ActionEvent(fileClear, ActionEvent.ACTION_PERFORMED,
                                        "LOADED"));
    }

    /**
     * Mirrors load. For each side, the embed flag decides whether the stored script is the
     * embedded text or the FilePanel path, and the other value is not saved.
     */
    public void save(AlarmConfig ac) {
        ac.setEmbeddedRaiseScript(embedRaiseScript.isSelected());
        if (embedRaiseScript.isSelected()) {
            ac.setRaiseScript(embeddedRaiseScriptText.getText());
        }
        else {
            ac.setRaiseScript(file.getPath());
        }
        ac.setEmbeddedClearScript(embedClearScript.isSelected());
        if (embedClearScript.isSelected()) {
            ac.setClearScript(embeddedClearScriptText.getText());
        }
        else {
            ac.setClearScript(fileClear.getPath());
        }
        ac.setRaiseFormula(raisingFormula.getText());
        // Stores the numeric level of the chosen LogLevel rather than the LogLevel object.
        ac.setLogSeverity(((LogLevel) severity.getSelectedItem()).getLevel());
        ac.setClearFormula(clearingFormula.getText());
        ac.setValueFormula(valueFormula.getText());
        // The first combo entry is the default-target string, so it is saved as null rather than
        // cast to GenTarget.
        if (target.getSelectedIndex() == 0) {
            ac.setTarget(null);
        }
        else {
            ac.setTarget((GenTarget) target.getSelectedItem());
        }
    }

    /**
     * Returns null for null or blank text. Otherwise the template is split into literal text and
     * brace-delimited expressions, each expression is evaluated against model at (row, col), and
     * the pieces are joined in order. For "Alarm value = {Z*100}", the literal "Alarm value = " is
     * copied and "Z*100" is evaluated and appended.
     */
    public static synchronized String getValueExpression(String text,
        TableDataModel model, int col, int row, MIBRepository rep)
        throws ParseException {
        if ((text == null) || (text.trim().length() == 0)) {
            return null;
        }
        StringReader r = new StringReader(text);
        // The shared parser is set up for this call. The method-level lock keeps another thread
        // from changing these fields between this setup and the parse.
        parser.rep = rep;
        parser.tableModel = model;
        parser.currentRow = row;
        parser.currentCol = col;
        try {
            StringBuffer result = new StringBuffer();
            // Elements come back in template order. StringBuffer elements hold expression text and
            // all other elements are copied unchanged.
            Vector v = templateParser.parseStream(r);
            Enumeration en = v.elements();
            while (en.hasMoreElements()) {
                Object elem = en.nextElement();
                // An expression that fails to parse is logged and copied in as its raw text, so
                // one bad expression does not lose the rest of the result.
                if (elem instanceof StringBuffer) {
                    try {
                        Expression expr =
                            parser.parseStream(new StringReader(elem.toString()),
                                               FormulaParser.MODE_FORMATTED_ARITHMETIC_EXPRESSION);
                        result.append(expr.evaluate());
                    }
                    catch (ParseException pe) {
                        // The letter comes from col: col 1 gives (char) 65, which is 'A', and col
                        // 3 gives 'C'.
                        logger.error(
                            "Syntax error in alarm value formula of row " +
                            (char) (col + 64) + ": " + pe.getMessage());
                        result.append(elem.toString());
                    }
                }
                else {
                    result.append(elem);
                }
            }
            return result.toString();
        }
        catch (Exception ex) {
            // Any other failure, including one from the template split or from evaluate, is logged
            // and turns the whole result into an empty string rather than null.
            logger.error("Syntax error in alarm value formula of row " +
                         (char) (col + 64) + ": " + ex.getMessage());
            return "";
        }
    }

    /**
     * Parses text as a boolean expression for the cell (row, col) of model and returns it
     * unevaluated. Blank or null text gives null, which callers can read as "no condition".
     */
    public static synchronized Expression getConditionalExpression(String text,
        TableDataModel model, int col, int row) throws ParseException {
        if ((text == null) || (text.trim().length() == 0)) {
            return null;
        }
        StringReader r = new StringReader(text);
        // Unlike getValueExpression, this does not set parser.rep, so the parser keeps whatever
        // repository the last getValueExpression call set.
        parser.currentRow = row;
        parser.currentCol = col;
        parser.tableModel = model;
        return parser.parseStream(r, FormulaParser.MODE_BOOLEAN_EXPRESSION);
    }

    /**
     * Checks run in a fixed order: value template, raise condition, clear condition, then scripts.
     * The first failure shows its dialog and returns false. Formulas are parsed with no table
     * model at row 0 and column 0, so the check is about syntax and not about data.
     */
    public boolean isOK() {
        try {
            // The result is discarded, because only a thrown ParseException counts as invalid
            // here.
            getValueExpression(valueFormula.getText(), null, 0, 0, rep);
        }
        catch (ParseException parseException) {
            JOptionPane.showMessageDialog(this,
                "Syntax error in value formula: " + parseException.getMessage(),
                "Syntax Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            Expression expr = getConditionalExpression(raisingFormula.getText(), null,
                0, 0);
            // An empty raise condition is rejected, while an empty clear condition gives null
            // below and is accepted.
            if (expr == null) {
                JOptionPane.showMessageDialog(this,
                    "Alarm raising formula cannot be empty!", "Invalid Formula",
                    JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        catch (ParseException parseException) {
            JOptionPane.showMessageDialog(this,
                "Syntax error in raising formula: " + parseException.getMessage(),
                "Syntax Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            getConditionalExpression(clearingFormula.getText(), null, 0, 0);
        }
        catch (ParseException parseException) {
            JOptionPane.showMessageDialog(this,
                "Syntax error in clearing formula: " + parseException.getMessage(),
                "Syntax Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        //check scripts
        if ((!embedRaiseScript.isSelected() && !checkScript(file.getPath())) ||
            (!embedClearScript.isSelected() && !checkScript(fileClear.getPath()))) {
            // Only non-embedded scripts are checked. Because of the short-circuit order, a bad
            // raise path stops the check before the clear path is looked at, so at most one script
            // dialog appears.
            return false;
        }
        return true;
    }

    /**
     * An empty or null path counts as valid, since the script is optional. A non-empty path must
     * name an existing file as given, without resolving it against scriptDirectory.
     */
    private boolean checkScript(String script) {
        File scriptFile;
        if ((script != null) && (script.length() > 0) &&
            !((scriptFile = new File(script)).isFile())) {
            // This reports the first bad script path, and isOK then returns false.
            JOptionPane.showMessageDialog(this,
                "Script not found: " + script,
                "Invalid Script",
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Selecting the box copies the current file's text into the embedded text and locks the path
     * field. Deselecting unlocks the path but keeps the embedded text, so switching back later
     * re-reads the file.
     */
    void embeddedScript_itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            jButtonEditScript.setEnabled(true);
            // When the path gives no text, the earlier embedded text is kept rather than cleared.
            String script = ScriptContext.getScriptText(file.getPath());
            if (script != null) {
                // read script text from file
                embeddedRaiseScriptText.setText(script);
            }
            // The path stays visible but cannot be typed in while the embedded copy is in use.
            file.setPathTextEnabled(false);
        }
        else {
            // The embedded text is not cleared here. save simply ignores it while the box is
            // unchecked.
            jButtonEditScript.setEnabled(false);
            file.setPathTextEnabled(true);
        }
    }

    /**
     * The dialog edits the text panel in place, so pressing "Save" needs no extra step and only
     * "Cancel" has to undo the edit.
     */
    void jButtonEditScript_actionPerformed(ActionEvent e) {
        // store old value in case cancel is pressed
        String oldValue = embeddedRaiseScriptText.getText();
        // showOptionDialog returns the index of the chosen option: 0 for "Save" and 1 for
        // "Cancel". Closing the window returns -1, which is not 1, so the edits are kept.
        int response = JOptionPane.showOptionDialog(this, embeddedRaiseScriptText,
            "Raise Alarm Script",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE,
            null,
            new String[] {"Save", "Cancel"},
            "Save");
        // index of "Cancel" in the options
        if (response == 1) {
            // restore old value
            embeddedRaiseScriptText.setText(oldValue);
        }

    }

    /**
     * Works the same way as the raise-side handler, but for the clear script, its Edit button and
     * its FilePanel.
     */
    void embedClearScript_itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            jButtonEditClearScript.setEnabled(true);
            String script = ScriptContext.getScriptText(fileClear.getPath());
            if (script != null) {
                // read script text from file
                embeddedClearScriptText.setText(script);
            }
            fileClear.setPathTextEnabled(false);
        }
        else {
            jButtonEditClearScript.setEnabled(false);
            fileClear.setPathTextEnabled(true);
        }
    }

    /**
     * The owner's action runs to completion on the calling event thread before the confirmation
     * dialog appears.
     */
    void jButtonTestClear_actionPerformed(ActionEvent e) {
        if (testClearAlarm != null) {
            testClearAlarm.run();
            // An array message makes JOptionPane show each string on its own line.
            JOptionPane.showMessageDialog(this, new String[] {
                "Alarm has been cleared for testing.",
                "Please check in the Log panel for entries of category",
                "'Monitor.Alarm' and 'Script' for details."},
                                          "Alarm Test",
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Like the clear test, nothing happens unless the owner has set testRaiseAlarm.
     */
    void jButtonTestRaise_actionPerformed(ActionEvent e) {
        if (testRaiseAlarm != null) {
            testRaiseAlarm.run();
            JOptionPane.showMessageDialog(this, new String[] {
                "Alarm has been raised for testing.",
                "Please check in the Log panel for entries of category",
                "'Monitor.Alarm' and 'Script' for details."},
                                          "Alarm Test",
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Edits the embedded clear script in place. The text is restored only when "Cancel", index 1,
     * is chosen, and closing the window keeps the changes.
     */
    void jButtonEditClearScript_actionPerformed(ActionEvent e) {
        // store old value in case cancel is pressed
        String oldValue = embeddedClearScriptText.getText();
        int response =
            JOptionPane.showOptionDialog(this, embeddedClearScriptText,
                                         "Clear Alarm Script",
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.PLAIN_MESSAGE, null,
                                         new String[] {"Save", "Cancel"},
                                         "Save");
        // index of "Cancel" in the options
        if (response == 1) {
            // restore old value
            embeddedClearScriptText.setText(oldValue);
        }
    }
}
