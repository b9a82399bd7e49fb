/*
 * Standard dialog for editing a user configuration. Its help button opens target help, and
 * applying it validates and saves the owning frame's target configuration.
 */
package com.taldatec.explorer;

import com.taldatec.common.StandardDialog;

import java.awt.Frame;

  final class MIBExplorerFrame$17 extends StandardDialog {
    private UserConfiguration configuration;
    final MIBExplorerFrame frame;
    // The boolean flags are not forwarded; the dialog is always created with all options enabled.
    MIBExplorerFrame$17(MIBExplorerFrame frame, Frame parent, String title, boolean modal, boolean okButton, boolean cancelButton, boolean applyButton, UserConfiguration configuration) {
        super(parent, title, true, true, true, true);
        this.frame = frame;
        this.configuration = configuration;
    }

    public final void init() {
        this.jButtonHelp.addActionListener(new TargetHelpListener(this));
    }

    public final boolean apply() {
        // The && chain short-circuits: targets are saved only after the USM user check and the
        // target check both return true, and access$20200 runs only if that save succeeds. Any
        // false result ends apply with false.
        return this.configuration.checkInconsistentUSMUsers() && this.frame.targetConfiguration.checkTargets() && this.frame.targetConfiguration.save() && MIBExplorerFrame.access$20200(this.frame, this.configuration);
    }
}
