/*
 * Pops a panel's content out into its own frame. run builds the frame with the owner frame as
 * window listener and the explorer icon, moves the panel's content into it, then centers and shows
 * it.
 */
package com.taldatec.explorer;

import java.awt.event.WindowListener;

final class DetachedFrameOpener
    implements Runnable {

  final MultiVariablePanel panel;

  DetachedFrameOpener(MultiVariablePanel panel) {
    this.panel = panel;
  }

  public final void run() {
    // The frame keeps this opener so its cancel can reach the panel later.
    panel.detachedFrame = new DetachedPanelFrame(this, false);
    panel.detachedFrame.addWindowListener((WindowListener) panel.ownerFrame);
    panel.detachedFrame.setIconImage(MIBExplorerFrame.explorerIcon);
    panel.detachedFrame.setTitle(panel.getTitle());
    panel.setVisible(true);
    panel.detachedFrame.setPanel(panel.getPanel());
    panel.revalidate();
    panel.repaint();
    MIBExplorerFrame.centerFrame(panel.detachedFrame);
    panel.detachedFrame.setVisible(true);
  }
}
