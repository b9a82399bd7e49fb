/*
 * When a window is closing, asks the parent frame to save its help state into the preferences
 * config, but only if that parent is an MIBExplorerFrame.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.explorer.MIBExplorerFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class HelpWindowListener extends WindowAdapter {
	private JFrame parent;
	private Preferences preferences;

	HelpWindowListener(JFrame parent, Preferences preferences) {
		this.parent = parent;
		this.preferences = preferences;
	}

	/**
	 * A parent of any other type, or a null parent, makes closing a no-op.
	 */
	public final void windowClosing(WindowEvent event) {
		if (parent instanceof MIBExplorerFrame) {
			((MIBExplorerFrame) parent).saveHelpState(preferences.config);
		}
	}
}
