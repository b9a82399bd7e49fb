package com.taldatec.explorer;

import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.StandardFrame;

final class UnlinkingFrame extends StandardFrame {
    private ExportFailedMessage owner;

    /**
     * Closing the detached window asks the owner to unlink the panel. It returns false when the
     * close was refused, for example when a save was cancelled.
     */
    public final boolean cancel()
    {
        ComponentLinkEvent event = new ComponentLinkEvent(this,
            this.owner.panel, this.owner.panel.getTitle());
        this.owner.panel.fireUnlinkComponent(event);
        return event.isAccepted();
    }

    UnlinkingFrame(ExportFailedMessage owner, boolean isModal)
    {
        super(false);
        this.owner = owner;
    }
}
