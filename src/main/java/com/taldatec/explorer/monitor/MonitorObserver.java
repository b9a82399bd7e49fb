/*
 * Remote callback interface: updateData delivers a RoundRobinEvent data update across RMI.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.table.RoundRobinEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MonitorObserver extends Remote {

    void updateData(RoundRobinEvent event) throws RemoteException;
    
}
