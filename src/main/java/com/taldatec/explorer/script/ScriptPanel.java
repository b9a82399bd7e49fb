/*
 * A Swing panel for editing a script in one tab and running it on a background thread, with the
 * script's output shown in a second tab. A run starts once from the Run button, or repeatedly from
 * a timer whose period the refresh spinner sets in seconds. refresh() starts a thread on a
 * ScriptRunner, whose constructor captures the script text and creates the shared scriptContext.
 * The runner's finished() callback re-enables the buttons and wakes the timer task, which waits on
 * the panel's monitor for runPending to clear. Keeping the runner between ticks reuses its text,
 * output writer and context, while setting runner to null makes the next run build them afresh.
 * The panel also keeps an undo history, can export output to a file, and moves between its tab and
 * its own frame by firing link events, while action listeners receive "Running" and "Stopped"
 * commands.
 */
package com.taldatec.explorer.script;

import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.ComponentLinkListener;
import com.taldatec.common.StandardFrame;
import com.taldatec.common.StatusBarPanel;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.MIBTablePanel;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Listens to the refresh spinner as a JCValueListener and to the script area's caret; only the
 * full constructor registers these listeners.
 */
public class ScriptPanel extends TabbedControlledPanel implements JCValueListener, CaretListener
{
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  static {
    // Runs once at class load, before any ScriptRunner can exist; the icons below are shared by
    // every panel and are loaded from the classpath through the context class loader.
    Script.initVelocity();
    imageZoomIn16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/ZoomIn16.gif"));
    imageZoomOut16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/ZoomOut16.gif"));
    imageStop16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/media/Stop16.gif"));
    imagePause16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/media/Pause16.gif"));
    imagePlay16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/media/Play16.gif"));
    imageExport16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Export16.gif"));
    imageUndo16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Undo16.gif"));
    imageRedo16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Redo16.gif"));
    imageRefresh16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Refresh16.gif"));
  }

  private BorderLayout mainLayout = new BorderLayout();
  private JPanel topPanel = new JPanel();
  private JPanel centerPanel = new JPanel();
  private JToolBar mainToolBar = new JToolBar();
  JButton runButton = new JButton();

  /**
   * Target of the output export; null whenever export is off or the file choice was cancelled.
   */
  private File logFile;
  /**
   * Whether exportLog appends (true) or overwrites; it is set only when the chosen file already
   * exists, so a new file keeps the previous choice.
   */
  private boolean appendLog = true;
  JFrame parentFrame;
  private Snmp snmp;
  private Target snmpTarget = null;
  private GenTarget genTarget;
  private MIBRepository mibRepository;
  private DefaultRepositoryManager repositoryManager;
  /**
   * Created by each ScriptRunner constructor and cleared by stopScript, and by stopTimer when no
   * runner is kept.
   */
  private ScriptContext scriptContext;
  private File scriptFile;
  private JCSpinField refreshSpinner = new JCSpinField();
  /**
   * Replaced by each runTimer call; cancelling it stops further RefreshTask ticks.
   */
  private Timer timer;
  private BorderLayout centerLayout = new BorderLayout();
  JProgressBar progressBar = new JProgressBar();
  private JButton playButton = new JButton();
  private JButton pauseButton = new JButton();
  /**
   * Percent added to the progress bar per tick, and also a factor of the tick length computed in
   * runTimer.
   */
  private int periodicRefreshStepping = 5;
  /**
   * True only after runTimer scheduled a task with a positive delay, until stopTimer; it drives
   * play and pause enablement and isRunning.
   */
  private boolean periodicRefreshActive = false;
  private Border emptyBorder;
  private JLabel refreshLabel = new JLabel();
  private JToolBar refreshToolBar = new JToolBar();
  private FlowLayout flowLayout = new FlowLayout();
  private Map<String, GenTarget> targets;
  private UserConfigFile userConfig;
  private JToggleButton exportButton = new JToggleButton();
  String title;
  private JButton detachButton = new JButton();
  private JButton attachButton = new JButton();
  /**
   * Copy-on-write list: add and remove replace the Vector, so a dispatch can iterate the one it
   * started with.
   */
  private transient Vector linkListeners;
  private SnmpLogger snmpLogger;
  /**
   * The panel's own frame while detached; null while the panel sits in its tab.
   */
  StandardFrame detachedFrame = null;
  private StatusBarPanel statusBar = new StatusBarPanel();
  /**
   * Thread of the latest run; stopScript interrupts it.
   */
  private Thread runnerThread = null;
  /**
   * Kept between periodic runs so each tick reruns the same ScriptRunner; set to null to force a
   * fresh one that re-reads the script.
   */
  private Runnable runner = null;
  /**
   * Set by RefreshTask before it queues a run and cleared in ScriptRunner.finished, always under
   * the panel's monitor.
   */
  private boolean runPending = false;
  public static ImageIcon imageZoomIn16;
  public static ImageIcon imageZoomOut16;
  public static ImageIcon imageStop16;
  public static ImageIcon imagePause16;
  public static ImageIcon imagePlay16;
  public static ImageIcon imageExport16;
	public static ImageIcon imageUndo16;
	public static ImageIcon imageRedo16;
  public static ImageIcon imageRefresh16;
  private JTabbedPane tabbedPane = new JTabbedPane();
	private JPanel scriptTabPanel = new JPanel();
  private JPanel outputTabPanel = new JPanel();
	private JScrollPane scriptScrollPane = new JScrollPane();
	private JTextArea scriptArea = new JTextArea();
  private JScrollPane outputScrollPane = new JScrollPane();
  JTextArea outputArea = new JTextArea();
  private LogAdapter logger = LogFactory.getLogger("Script");
  private BorderLayout scriptLayout = new BorderLayout();
  private BorderLayout outputLayout = new BorderLayout();
  private JButton stopButton = new JButton();
	protected UndoableEditListener undoHandler = new UndoListener();
	/**
	 * Receives every edit of the script document; its canUndo result doubles as the changed flag
	 * in isChanged.
	 */
	protected UndoManager undo = new UndoManager();
	private UndoAction undoAction = new UndoAction();
	private RedoAction redoAction = new RedoAction();
	private JButton undoButton = new JButton(undoAction);
	private JButton redoButton = new JButton(redoAction);
	private transient Vector actionListeners;
  private JLabel caretPositionLabel = new JLabel();

	/**
	 * Builds only the widgets: no undo, caret or spinner listener is attached, and the session,
	 * repository and config fields stay null.
	 */
	public ScriptPanel() {
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

	}

	/**
	 * Stores the session and settings, builds the widgets, and only then attaches the undo
	 * handler, caret listener and spinner listener.
	 */
	public ScriptPanel(JFrame frame, Snmp session, MIBRepository rep,
										 DefaultRepositoryManager repMan,
										 Map<String, GenTarget> targets, UserConfigFile config) {
    parentFrame = frame;
    snmp = session;
    // Scripts work on a clone of the repository, while the SnmpLogger below is given the original
    // one.
    this.mibRepository = (MIBRepository)rep.clone();
    repositoryManager = repMan;
    snmpLogger = new SnmpLogger(rep);
    userConfig = config;
    this.targets = targets;
    this.snmpTarget = snmpTarget;
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    scriptArea.getDocument().addUndoableEditListener(undoHandler);
    scriptArea.addCaretListener(this);
    refreshSpinner.addValueListener(this);
	}

	/**
	 * Both MIB object listener methods do nothing; listeners passed in are dropped.
	 */
	public void addMIBObjectListener(MIBObjectListener l)
	{
	}

	public void removeMIBObjectListener(MIBObjectListener l)
	{
	}

	/**
	 * Only runners built afterwards see the new map, since ScriptRunner hands the targets to its
	 * context at construction.
	 */
	public void setTargets(Map<String, GenTarget> targets)
	{
		this.targets = targets;
	}

	/**
	 * Also pushes the target into an existing context so a kept runner uses it on its next run; a
	 * new runner reads genTarget when it is built.
	 */
	public void setTarget(GenTarget target)
	{
		this.genTarget = target;
		if (scriptContext != null) {
			scriptContext.setDefaultTarget(target);
		}
	}

	/**
	 * Sets icons, tooltips and handlers, then lays out two toolbars and the caret label above a
	 * bottom-tabbed pane whose tab 0 holds the script and tab 1 the output; refresh relies on that
	 * tab order.
	 */
	private void initComponents() throws Exception{
    emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    runButton.setToolTipText("Run script");
    runButton.setIcon(imageRefresh16);
    runButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        restartScript();
      }
    });
    new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(148, 145, 140));
    this.setLayout(mainLayout);
    topPanel.setLayout(flowLayout);
    centerPanel.setLayout(centerLayout);
    undoButton.setToolTipText("Undo last change made to the script");
    undoButton.setIcon(imageUndo16);
    redoButton.setIcon(imageRedo16);
    undoButton.setText(null);
    redoButton.setToolTipText("Redo last change");
    redoButton.setText(null);
    refreshSpinner.setBorder(emptyBorder);
    refreshSpinner.setToolTipText("Periodical refresh in seconds");
    // The spinner's range and format come from the table panel's refresh settings; runTimer casts
    // the spinner value to Long.
    refreshSpinner.setDataProperties(MIBTablePanel.getRefreshDataProperties());
    pauseButton.setToolTipText("Suspends periodic refresh");
    pauseButton.setIcon(imagePause16);
    pauseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        suspendRefresh(e);
      }
    });
    playButton.setToolTipText("Start periodic execution");
    playButton.setIcon(imagePlay16);
    playButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // stopTimer comes first because runTimer alone would replace the field and leave the old
        // Timer running.
        stopTimer();
        runTimer();
      }
    });
    progressBar.setPreferredSize(new Dimension(50, 16));
    progressBar.setToolTipText("Time to next script execution in %");
    refreshLabel.setText("Refresh:");
    flowLayout.setAlignment(FlowLayout.LEFT);
    exportButton.setIcon(imageExport16);
    exportButton.setToolTipText("Export Script output to a text file");
    exportButton.addItemListener(new java.awt.event.ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onExportToggled(e);
      }
    });
    detachButton.setIcon(imageZoomIn16);
    detachButton.setToolTipText("Detach Script from Scripts tab and show it in its own frame");
    detachButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        detachScript();
      }
    });
    attachButton.setIcon(imageZoomOut16);
    attachButton.setToolTipText("Attach Script frame to Scripts tab");
    attachButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        attachScript();
      }
    });
    // Attach stays disabled until the panel has been detached.
    attachButton.setEnabled(false);
    tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
    scriptTabPanel.setLayout(scriptLayout);
    outputTabPanel.setLayout(outputLayout);
    stopButton.setToolTipText("Stop script");
    stopButton.setIcon(imageStop16);
    stopButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopScript();
      }
    });
    caretPositionLabel.setText("0,0");
    this.add(topPanel, BorderLayout.NORTH);
    topPanel.add(mainToolBar, null);
    topPanel.add(refreshToolBar, null);
    mainToolBar.addSeparator();
    mainToolBar.add(runButton, null);
    mainToolBar.add(stopButton, null);
    mainToolBar.addSeparator();
		mainToolBar.add(redoButton, null);
		mainToolBar.add(undoButton, null);
		mainToolBar.addSeparator();
		mainToolBar.add(detachButton, null);
		mainToolBar.add(attachButton, null);
    mainToolBar.addSeparator();
    mainToolBar.setFloatable(false);
    ToolBarUtils.setMinimumButtonSize(mainToolBar);
    refreshToolBar.add(refreshLabel, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(refreshSpinner, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(playButton, null);
    refreshToolBar.add(pauseButton, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(progressBar, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(exportButton, null);
    refreshToolBar.addSeparator();
    ToolBarUtils.setMinimumButtonSize(refreshToolBar);
		this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(tabbedPane, BorderLayout.CENTER);
    tabbedPane.add(scriptTabPanel, "Script");
    tabbedPane.add(outputTabPanel, "Output");
		scriptTabPanel.add(scriptScrollPane, BorderLayout.CENTER);
    scriptScrollPane.getViewport().add(scriptArea, null);
    outputTabPanel.add(outputScrollPane, BorderLayout.CENTER);
    outputScrollPane.getViewport().add(outputArea, null);
    topPanel.add(Box.createHorizontalStrut(20));
    topPanel.add(caretPositionLabel);
	}

  /**
   * Lets callers observe the same edits that feed the panel's undo manager.
   */
  public void addUndoableEditListener(UndoableEditListener undoableEditListener)
  {
    scriptArea.getDocument().addUndoableEditListener(undoableEditListener);
  }

  /**
   * Does not stop a run already in progress; Timer.cancel also leaves a task that is inside its
   * run method running.
   */
  public synchronized void stopTimer()
  {
    if (timer != null) {
      timer.cancel();
    }
		// The context is dropped along with the timer unless a kept runner still uses it, and
		// "Stopped" is fired to action listeners.
		if (runner == null) {
			scriptContext = null;
		}
		periodicRefreshActive = false;
    progressBar.setValue(0);
    updateButtons();
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Stopped"));
  }

  /**
   * Only starts a new Thread and updates the buttons; a kept runner is rerun as is, so its script
   * text and context stay those of its first run. It is called from the Run button and, through
   * invokeLater, from RefreshTask; it can take the monitor then because the waiting task releases
   * it in wait().
   */
  public synchronized void refresh()
  {
    // Index 1 is the Output tab.
    tabbedPane.setSelectedIndex(1);
    if (runner == null) {
      runner = new ScriptRunner();
    }
    runnerThread = new Thread(runner);
    runnerThread.start();
		runButton.setEnabled(false);
		stopButton.setEnabled(true);
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Running"));
  }

  /**
   * Dropping the runner first makes refresh build a new ScriptRunner, which re-reads the script
   * area and creates a new context and output writer, clearing the output.
   */
  final void restartScript()
  {
    runner = null;
    refresh();
  }

  /**
   * Any spinner change restarts the timer count from zero and also starts periodic refresh when it
   * was off; the active flag is not reset here, so a zero value leaves it as it was.
   */
  public void valueChanged(JCValueEvent e)
  {
    if (e.getSource() == refreshSpinner) {
      if (timer != null) {
        timer.cancel();
      }
      runTimer();
    }
  }

  /**
   * Tick length is value*10*stepping ms, and RefreshTask runs the script on the tick whose count
   * would reach 100. With stepping 5 and a spinner value of 2, ticks come every 100 ms and elapsed
   * goes 5, 10 … 95 over 19 ticks, so the 20th tick runs the script once every 2000 ms. The period
   * equals the spinner's seconds whenever stepping divides 100; with 30, four ticks of value*300
   * ms give 1.2 times the value.
   */
  public synchronized void runTimer()
  {
    timer = new Timer();
    Long value = (Long)refreshSpinner.getValue();
		long delay = value*10*periodicRefreshStepping;
    // A zero or negative delay schedules nothing, leaving the new Timer idle.
    if (delay > 0) {
			periodicRefreshActive = true;
      timer.schedule(new RefreshTask(periodicRefreshStepping), delay, delay);
    }
    updateButtons();
  }

	private void updateButtons()
	{
		playButton.setEnabled(!periodicRefreshActive);
		pauseButton.setEnabled(periodicRefreshActive);
	}

  public void valueChanging(JCValueEvent jcValueEvent)
  {
  }

  protected ScriptPanel getPanel() { return this; }
  /**
   * One instance per runTimer call. It runs on the Timer thread and blocks that thread for the
   * whole script run, so no ticks are counted until the run finishes.
   */
  final class RefreshTask extends TimerTask {

    /**
     * Percent of the period that has passed, shown on the progress bar, whose default range is 0
     * to 100.
     */
    private int elapsedTime = 0;
    private int stepping;

    public RefreshTask(int stepping)
    {
      this.stepping = stepping;
    }

    public final void run() {
      // Counts up while the sum stays below 100; the tick that would reach 100 triggers a run
      // instead, and the count restarts at 0 afterwards.
      if (elapsedTime+stepping < 100) {
        elapsedTime += stepping;
      }
      else {
        // runPending is set before the run is queued, so finished() cannot clear it before the
        // wait loop reads it.
        synchronized (getPanel()) {
          runPending = true;
        }
        // The run is started on the event dispatch thread because refresh changes Swing
        // components.
        SwingUtilities.invokeLater(new Runnable() {
          public final void run()
          {
            refresh();
          }
        });
        // wait until the script run has finished
        synchronized (getPanel()) {
          try {
            // The loop rechecks the flag after each wakeup; an interrupt ends the wait silently
            // and the count is still reset.
            while (runPending) {
              getPanel().wait();
            }
          }
          catch (InterruptedException e) {
          }
        }
        elapsedTime = 0;
      }
      // Called from the Timer thread on every tick, including the one that ran the script.
      progressBar.setValue(elapsedTime);
    }
  }

  /**
   * An enabled stop button means a run is active, so it is cancelled first; clearing the runner
   * afterwards makes the next start build a fresh one.
   */
  final void suspendRefresh(ActionEvent event) {
		if (stopButton.isEnabled()) {
			stopScript();
		}
    stopTimer();
    runner = null;
  }

  /**
   * Takes effect at the next runTimer call; zero makes the delay zero, so nothing is scheduled.
   */
  public void setPeriodicRefreshStepping(int newPeriodicRefreshStepping)
  {
    periodicRefreshStepping = newPeriodicRefreshStepping;
  }

  public int getPeriodicRefreshStepping()
  {
    return periodicRefreshStepping;
  }

  public boolean isPeriodicRefreshEnabled()
  {
    return periodicRefreshActive;
  }

  /**
   * Get the data object associated with this controller.
   *  @return the data object
   */
  public Object getData()
  {
    return scriptArea.getText();
  }

  /**
   * Set the data object associated with this controller.
   *  @param data the data object
   */
  public void setData(final Object data)
  {
    // Unlike the String overload, this keeps the undo history and records the replacement as
    // edits, so isChanged reports true afterwards; a String whose static type is Object arrives
    // here.
    scriptArea.setText(data.toString());
  }

  public void setData(final String data)
  {
    scriptArea.setText(data);
    // Discarding the edits made by setText makes freshly loaded text count as unchanged.
    resetChangeManager();
  }

  /**
   * Clears the undo and redo history and disables both actions, so isChanged returns false
   * afterwards.
   */
  public void resetChangeManager()
  {
    undo.discardAllEdits();
    undoAction.updateUndoState();
    redoAction.updateRedoState();
  }

  final void onExportToggled(ItemEvent event) {
    if (event.getStateChange() == ItemEvent.SELECTED) {
      // Starts in the directory saved by the previous export under mibexplorer.LogPath.
      JFileChooser chooser = new JFileChooser(new File(userConfig.get(
							"mibexplorer.LogPath", "")));
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int returnVal = chooser.showSaveDialog(parentFrame);
      if(returnVal == JFileChooser.APPROVE_OPTION) {
        File newLogFile = chooser.getSelectedFile();
        // The chosen directory is saved even if the overwrite prompt is then cancelled.
        userConfig.put("mibexplorer.LogPath",
                       chooser.getSelectedFile().getParent());
        if (newLogFile.exists()) {
          Object[] options = {"Overwrite",
                              "Append",
                              "Cancel"};
          // Returns the option index: 0 Overwrite equals YES_OPTION, 1 Append equals NO_OPTION and
          // 2 Cancel equals CANCEL_OPTION. Append is the default, and closing the dialog
          // (CLOSED_OPTION) also falls through to append.
          int c = JOptionPane.showOptionDialog(parentFrame,
                                               "File already exists. Overwrite it?",
                                               "Log File",
                                               JOptionPane.YES_NO_CANCEL_OPTION,
                                               JOptionPane.QUESTION_MESSAGE,
                                               null,
                                               options,
                                               options[1]);
          if (c == JOptionPane.CANCEL_OPTION) {
            logFile = null;
            // Deselecting fires this listener again with DESELECTED, which clears logFile once
            // more.
            exportButton.setSelected(false);
            return;
          }
          else
          if (c == JOptionPane.YES_OPTION) {
            appendLog = false;
          }
          else {
            appendLog = true;
          }
        }
        logFile = newLogFile;
        // Writes the output present now; later output() calls from the runner write again.
        exportLog();
      }
      else {
        logFile = null;
        exportButton.setSelected(false);
        return;
      }
    }
    else
    {
      // Turning export off only stops further writes; the file is left as it is.
      logFile = null;
    }
  }

  public void setMessage(String m)
  {
    statusBar.setMessage(m);
  }

  /**
   * Change tracking rests on the undo history, so undoing back to the first edit also reads as
   * unchanged.
   */
  public boolean isChanged()
  {
    return undo.canUndo();
  }

	/**
	 * Reports periodic refresh only; a single run started by the Run button does not count.
	 */
	public boolean isRunning()
	{
		return isPeriodicRefreshEnabled();
	}

  public void setTitle(String newTitle)
  {
    title = newTitle;
    mainToolBar.setName("Script Main Tool Bar of " + title);
    refreshToolBar.setName("Script Refresh Tool Bar of " + title);
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * Needs the frame created by detachScript's deferred task; listeners get a link event to take
   * the panel back before the frame is disposed.
   */
  final void attachScript() {
    detachButton.setEnabled(true);
    attachButton.setEnabled(false);
    fireLinkComponent(new ComponentLinkEvent(this, getPanel(), title));
    detachedFrame.dispose();
    detachedFrame = null;
  }

  /**
   * Listeners are told to release the panel first; the frame is built afterwards in an invokeLater
   * task.
   */
  final void detachScript() {
    detachButton.setEnabled(false);
    attachButton.setEnabled(true);
    fireUnlinkComponent(new ComponentLinkEvent(this, this, getTitle()));
    SwingUtilities.invokeLater(new Runnable() {
      public final void run() {
        detachedFrame = new StandardFrame(false) {
          // Closing the frame sends another unlink event and lets a listener veto the close
          // through isAccepted.
          public final boolean cancel() {
            ComponentLinkEvent event = new ComponentLinkEvent(this,
                ScriptPanel.this,
                ScriptPanel.this.title);
            ScriptPanel.this.fireUnlinkComponent(event);
            return event.isAccepted();
          }
        };
				// parentFrame must implement WindowListener, or this cast throws
				// ClassCastException.
				detachedFrame.addWindowListener((WindowListener) parentFrame);
        detachedFrame.setIconImage(MIBExplorerFrame.explorerIcon);
        detachedFrame.setTitle(getTitle());
        setVisible(true);
        detachedFrame.setPanel(getPanel());
        revalidate();
        repaint();
        MIBExplorerFrame.centerFrame(detachedFrame);
        detachedFrame.setVisible(true);
      }
    });
  }

  /**
   * Replaces the Vector with a copy, so a dispatch already iterating the old one is unaffected.
   */
  public synchronized void removeComponentLinkListener(ComponentLinkListener l)
  {
    if (linkListeners != null && linkListeners.contains(l)) {
      Vector v = (Vector) linkListeners.clone();
      v.removeElement(l);
      linkListeners = v;
    }
  }

  /**
   * Duplicates are ignored, and a new copy is made on each add.
   */
  public synchronized void addComponentLinkListener(ComponentLinkListener l)
  {
    Vector v = linkListeners == null ? new Vector(2) : (Vector) linkListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      linkListeners = v;
    }
  }

  /**
   * Iterates the Vector held at entry, so listeners may add or remove listeners during dispatch.
   */
  protected void fireUnlinkComponent(ComponentLinkEvent event) {
    if (linkListeners != null) {
      Vector listeners = linkListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ComponentLinkListener) listeners.elementAt(i)).unlinkComponent(event);
      }
    }
  }

  /**
   * Uses the same snapshot iteration as fireUnlinkComponent.
   */
  protected void fireLinkComponent(ComponentLinkEvent event) {
    if (linkListeners != null) {
      Vector listeners = linkListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ComponentLinkListener) listeners.elementAt(i)).linkComponent(event);
      }
    }
  }

  /**
   * A StringWriter whose overridden write methods go straight to the output area, which is cleared
   * when the writer is built; toString returns the area's text, not the writer's own buffer.
   */
  final class OutputWriter extends StringWriter {
    final ScriptPanel panel = ScriptPanel.this;

    public OutputWriter() {
      outputArea.setText("");
    }

    public final void write(char[] cbuf, int off, int len) {
      appendOutput(new String(cbuf, off, len));
    }

    public final void write(String str) {
      appendOutput(str);
    }

    public final void write(String str, int off, int len) {
      appendOutput(str.substring(off, off + len));
    }

    private void appendOutput(String s) {
      outputArea.append(s);
      // A Swing document's end position lies one past its last character, so offset-1 is the text
      // length; moving the caret there keeps the newest output scrolled into view.
      outputArea.setCaretPosition(outputArea.getDocument().getEndPosition().getOffset()-1);
    }

    public final String toString() {
      return outputArea.getText();
    }
  }

  /**
   * Does nothing when no context exists. Otherwise it marks the context canceled for the script to
   * observe, interrupts the thread, and forgets both so the next refresh builds a new runner.
   */
  final void stopScript() {
		if (scriptContext == null) {
			return;
		}
		scriptContext.setCanceled(true);
    runnerThread.interrupt();
    runner = null;
		scriptContext = null;
  }

	public synchronized void removeActionListener(ActionListener l) {
		if (actionListeners != null && actionListeners.contains(l)) {
			Vector v = (Vector) actionListeners.clone();
			v.removeElement(l);
			actionListeners = v;
		}
	}

	/**
	 * Uses the same copy-on-write scheme as the component link listeners.
	 */
	public synchronized void addActionListener(ActionListener l) {
		Vector v = actionListeners == null ? new Vector(2) : (Vector) actionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			actionListeners = v;
		}
	}

	/**
	 * Records each edit and refreshes both actions, since UndoManager drops any redoable edits
	 * when a new one is added.
	 */
	final class UndoListener implements UndoableEditListener {
		private ScriptPanel owner;

		UndoListener() {
			owner = ScriptPanel.this;
		}

		public final void undoableEditHappened(UndoableEditEvent event) {
			owner.undo.addEdit(event.getEdit());
			owner.undoAction.updateUndoState();
			owner.redoAction.updateRedoState();
		}
	}

	/**
	 * Starts disabled; updateUndoState enables it whenever canUndo is true.
	 */
	final class UndoAction extends AbstractAction {
		private ScriptPanel owner;

		public UndoAction() {
			super("Undo");
			owner = ScriptPanel.this;
			setEnabled(false);
		}

		public final void actionPerformed(ActionEvent event) {
			try {
				// A failed undo is printed, and both states are refreshed anyway.
				owner.undo.undo();
			} catch (CannotUndoException e2) {
				System.out.println("Unable to undo: "+e2);
				e2.printStackTrace();
			}
			updateUndoState();
			owner.redoAction.updateRedoState();
		}

		protected final void updateUndoState() {
			if (owner.undo.canUndo()) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	}

	final class RedoAction extends AbstractAction {
		private ScriptPanel owner;

		public RedoAction() {
			super("Redo");
			owner = ScriptPanel.this;
			setEnabled(false);
		}

		/**
		 * Undo and redo each update both actions, since either one changes what the other can do.
		 */
		public final void actionPerformed(ActionEvent event) {
			try {
				owner.undo.redo();
			} catch (CannotRedoException e2) {
				System.out.println("Unable to redo: "+e2);
				e2.printStackTrace();
			}
			updateRedoState();
			owner.undoAction.updateUndoState();
		}

		protected final void updateRedoState() {
			if (owner.undo.canRedo()) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}
	}

	/**
	 * Delivers "Running" and "Stopped" commands to the listener snapshot on the caller's thread.
	 */
	protected void fireActionPerformed(ActionEvent event) {
		if (actionListeners != null) {
			Vector listeners = actionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ActionListener) listeners.elementAt(i)).actionPerformed(event);
			}
		}
	}

  /**
   * Built only when runner is null. Its constructor reads the current script text, creates a new
   * OutputWriter, which clears the output, and assigns a new ScriptContext to the panel's field as
   * part of the super call.
   */
  final class ScriptRunner extends Script {

    private ScriptPanel panel;

    public ScriptRunner() {
      super(scriptArea.getText(), new OutputWriter(),
							ScriptPanel.this.scriptContext = new ScriptContext(snmp, userConfig, genTarget,
																targets, snmpLogger, mibRepository, getTitle()),
							new MIBContext(repositoryManager, mibRepository),
            	new SmiContext(repositoryManager, mibRepository),
							ScriptPanel.this.logger.getName()
      );
      panel = ScriptPanel.this;
      // Adds a gui context holding the panel, repository and configured display mode, with null
      // passed as the config fallback.
      addContext("gui", new GUIContext(
          panel, mibRepository, repositoryManager,
          getTitle(),
          userConfig.get("mibexplorer.vb.display.mode", null)));
    }

    public final void finished() {
      // wake up a waiting refresh task
      synchronized (panel) {
        // Clearing runPending and notifying under the panel's monitor releases a RefreshTask
        // waiting in its loop.
        panel.runPending = false;
        panel.notify();
      }
      runButton.setEnabled(true);
			stopButton.setEnabled(false);
      // During periodic refresh a successful run fires no "Stopped", so listeners keep treating
      // the panel as running; a failure fires it in either mode.
      if (!panel.isPeriodicRefreshEnabled() || exception != null) {
				panel.fireActionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "Stopped"));
      }
      if (exception != null) {
        // The two-element array is shown as two lines in the dialog.
        String messages[] = new String[2];
        messages[0] = "Script execution failed:";
        messages[1] = exception.getMessage();
        JOptionPane.showMessageDialog(
            panel,
            messages,
            "Script Error",
            JOptionPane.ERROR_MESSAGE);
      }
    }

    /**
     * Each output call rewrites the export with the whole output area, not just the new text.
     */
    public final void output() {
      panel.exportLog();
    }
  }

  /**
   * Writes only while export is selected and a file is chosen. The whole area text is written in
   * the platform default encoding, appended or replacing per appendLog, and IO failures are logged
   * rather than thrown.
   */
  private void exportLog() {
    if (!exportButton.isSelected() || logFile==null) return;
    try {
      FileOutputStream out = new FileOutputStream(logFile.getPath(), appendLog);
      try {
        out.write(outputArea.getText().getBytes());
      } finally {
        out.close();
      }
    } catch (IOException ex) {
      logger.error("Could not export script log of '"+getTitle()+"': "+
                   ex.getMessage());
    }
  }

  public void caretUpdate(CaretEvent e)
  {
    try {
      int line = scriptArea.getLineOfOffset(e.getDot())+1;
      int col = e.getDot()+1-
          scriptArea.getLineStartOffset(scriptArea.getLineOfOffset(e.getDot()));
      caretPositionLabel.setText(line+":"+col);

    } catch (BadLocationException e1) {
      e1.printStackTrace();
      caretPositionLabel.setText(" ");
    }
  }

  /**
   * Only remembers the file; nothing is loaded or saved here.
   */
  public void setFile(File file)
  {
    scriptFile = file;
  }

  public File getFile()
  {
    return scriptFile;
  }
}
