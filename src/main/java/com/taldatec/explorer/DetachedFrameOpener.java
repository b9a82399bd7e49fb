package com.taldatec.explorer;

import java.awt.event.WindowListener;

/**
 * Builds and shows the window for a detached panel.
 */
final class DetachedFrameOpener
    implements Runnable {

  final MultiVariablePanel this$0;

  DetachedFrameOpener(MultiVariablePanel panel) {
    this$0 = panel;
  }

  public final void run() {
    this$0.detachedFrame = new DetachedPanelFrame(this, false);
    // The owner frame must implement WindowListener, or this cast fails.
    this$0.detachedFrame.addWindowListener((WindowListener) this$0.ownerFrame);
    this$0.detachedFrame.setIconImage(MIBExplorerFrame.explorerIcon);
    this$0.detachedFrame.setTitle(this$0.getTitle());
    // The panel is made visible before it moves into the frame. The frame is centered before it is
    // shown.
    this$0.setVisible(true);
    this$0.detachedFrame.setPanel(this$0.getPanel());
    this$0.revalidate();
    this$0.repaint();
    MIBExplorerFrame.centerFrame(this$0.detachedFrame);
    this$0.detachedFrame.setVisible(true);
  }
}
