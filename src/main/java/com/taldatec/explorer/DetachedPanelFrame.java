package com.taldatec.explorer;

import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.StandardFrame;

/**
 * Window that holds a detached panel. Closing it asks the panel's link listeners to unlink the
 * panel.
 */
final class DetachedPanelFrame extends StandardFrame
{
  private DetachedFrameOpener this$0;

  DetachedPanelFrame(DetachedFrameOpener outer, boolean flag)
  {
    super(false);
    this.this$0 = outer;
  }
  
  /**
   * Returns false when a listener rejected the unlink, for example when the close was cancelled,
   * so the frame stays open.
   */
  public final boolean cancel()
  {
    ComponentLinkEvent evt = new ComponentLinkEvent(this, this.this$0.this$0, this.this$0.this$0.getTitle());
    this.this$0.this$0.fireUnlinkComponent(evt);
    return evt.isAccepted();
  }
}
