package com.taldatec.explorer;

import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.StandardFrame;

final class UnlinkingFrame extends StandardFrame {
    private ExportFailedMessage exportFailedMessage;

    /**
     * Closing the detached window asks the panel's link listeners to unlink it. It returns false when the
     * close was refused, for example when a save was cancelled.
     */
    public final boolean cancel()
    {
        ComponentLinkEvent event = new ComponentLinkEvent(this,
            this.exportFailedMessage.panel, this.exportFailedMessage.panel.getTitle());
        this.exportFailedMessage.panel.fireUnlinkComponent(event);
        return event.isAccepted();
    }

    UnlinkingFrame(ExportFailedMessage exportFailedMessage, boolean isModal)
    {
        super(false);
        this.exportFailedMessage = exportFailedMessage;
    }
}
