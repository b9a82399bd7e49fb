/*
 * A detached panel frame whose cancel asks the panel's listeners to unlink the panel and reports
 * whether they accepted.
 */
package com.taldatec.explorer;

import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.StandardFrame;

final class DetachedPanelFrame extends StandardFrame
{
  private DetachedFrameOpener opener;

  DetachedPanelFrame(DetachedFrameOpener opener, boolean isModal)
  {
    super(false);
    this.opener = opener;
  }
  
  public final boolean cancel()
  {
    // The event carries this frame as source, the panel as component and the panel's title as
    // name.
    ComponentLinkEvent evt = new ComponentLinkEvent(this, this.opener.panel, this.opener.panel.getTitle());
    this.opener.panel.fireUnlinkComponent(evt);
    // A listener that refuses the unlink clears the accepted flag, so false here keeps the frame
    // open.
    return evt.isAccepted();
  }
}
