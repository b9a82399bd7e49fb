package com.taldatec.explorer.cfg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Registered on the "Enable HTTP Server" checkbox; forwards each item event to
 * HttpServerSettings.enableHTTPServer_itemStateChanged.
 */
final class EnabledItemListener
        implements ItemListener
{

    private HttpServerSettings httpServerSettings;

    EnabledItemListener(HttpServerSettings httpServerSettings)
    {
        this.httpServerSettings = httpServerSettings;
    }

    public final void itemStateChanged(ItemEvent e)
    {
        httpServerSettings.enableHTTPServer_itemStateChanged(e);
    }
}
