/*
 * A remote object that forwards each updateData call to a wrapped observer. UnicastRemoteObject
 * exports it when it is constructed, so the wrapped observer need not itself be exported. Two
 * wrappers count as equal when their wrapped listeners are equal.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.table.RoundRobinEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class MonitorObserverImpl 
    extends UnicastRemoteObject
    implements MonitorObserver {
    
    private MonitorObserver listener;
    
    public MonitorObserverImpl(MonitorObserver l) throws RemoteException {
        super();
        listener = l;
    }

    @Override
    public void updateData(RoundRobinEvent event) throws RemoteException {
        listener.updateData(event);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MonitorObserverImpl) {
            return listener.equals(((MonitorObserverImpl)obj).listener);
        }
        return false;
    }
}
