/*
 * Keeps script editors as tabs of a multi-tab panel that handles files with the .VM extension.
 * Each tab is a ScriptPanel created by createPanel. loadData and saveData move the panel's text to
 * and from disk as raw bytes in the platform charset. Every edit in a panel triggers a refresh of
 * the tab's buttons.
 */
package com.taldatec.explorer.script;

import com.taldatec.common.ComponentLinkListener;
import com.taldatec.explorer.MultiTabbedPanel;
import com.taldatec.explorer.ObserverTab;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.snmp4j.Snmp;

public class ScriptsTab extends MultiTabbedPanel
        implements ComponentLinkListener, ObserverTab, ToolPanelPlugin,
        ActionListener
{

    public ScriptsTab(UserConfigFile config,
                      JFrame myFrame, Snmp session, MIBRepository rep,
                      DefaultRepositoryManager repMan,
                      Map<String, GenTarget> targets)
    {
        // Passes "Script" as the tab kind and ".VM" as the file extension to the shared multi-tab
        // base.
        super(config, myFrame, null, session, rep, repMan, targets, "Script",
              new String[] { ".VM" });
    }

    public ScriptsTab()
    {
        // Builds the tab with every dependency null.
        this(null, null, null, null, null,  null);
    }


    public boolean onExit()
    {
        return false;
    }

    /**
     * The whole file is read in a buffer sized by available(), then handed to the panel as a
     * String. tp must be a ScriptPanel, and the stream is closed even on failure.
     */
    protected void loadData(TabbedControlledPanel tp, File file)
            throws IOException
    {
        FileInputStream in = new FileInputStream(file);
        try
        {
            byte[] text = new byte[in.available()];
            in.read(text);
            ScriptPanel sp = (ScriptPanel)tp;
            sp.setData(new String(text));
        }
        finally
        {
            in.close();
        }
    }

    public void saveData(TabbedControlledPanel tp, File file)
            throws IOException
    {
        // The file is recorded on the panel before any byte is written, so the panel points at the
        // new file even if the write fails; getData must return a String.
        tp.setFile(file);
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            out.write(((String)tp.getData()).getBytes());
            out.flush();
        }
        finally
        {
            out.close();
        }
    }

    public TabbedControlledPanel createPanel()
    {
        ScriptPanel p = new ScriptPanel(myFrame, session, rep, repMan, targets,
                                        config);
        // Refreshes the buttons on each undoable edit, so their state follows the editor's
        // changes.
        p.addUndoableEditListener(
                new UndoableEditListener()
        {
            public final void undoableEditHappened(UndoableEditEvent e)
            {
                ScriptsTab.this.updateButtons();
            }
        });
        return p;
    }

}
