/*
 * The contract for a monitor: a title, its round-robin data sources and named consolidations, raw
 * data access, export of a source as CSV or XLS, and chart rendering to a stream in a chosen
 * encoding. getMonitor declares RemoteException, so it may be served over RMI.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.table.RoundRobinDataSource;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Vector;

public interface Monitor {

    String getTitle();

    RoundRobinDataSource[] getValues();
    
    RoundRobinDataSource getConsolidation(String consName);

    Object getData();
    
    Vector getMonitor() throws RemoteException;

    void writeCSV(RoundRobinDataSource v, OutputStream out) throws IOException;
    void writeXLS(RoundRobinDataSource v, OutputStream out) throws IOException;
    
    void saveChart(JCEncodeComponent.Encoding encoding, OutputStream out, String titel)
        throws EncoderException, IOException;
    
    /**
     * Same as the three-argument saveChart, but with an explicit image width and height.
     */
    void saveChart(JCEncodeComponent.Encoding encoding, OutputStream out, 
                        String titel, int width, int height)
        throws EncoderException, IOException;
}
