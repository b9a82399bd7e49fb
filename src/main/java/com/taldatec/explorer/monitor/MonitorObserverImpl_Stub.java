package com.taldatec.explorer.monitor;

import com.taldatec.common.table.RoundRobinEvent;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The client-side RMI stub for MonitorObserver. It turns an updateData call into a remote
 * invocation on its RemoteRef. The reflective Method looked up once at class initialization names
 * the remote method. Exceptions are sorted so that callers see only the runtime exceptions and
 * RemoteException that the interface allows.
 */
public final class MonitorObserverImpl_Stub extends RemoteStub implements MonitorObserver, Remote {
    private static final long serialVersionUID = 2L;
    
    private static Method $method_updateData_0;
    
    static {
        // If updateData cannot be found on MonitorObserver, class initialization fails with
        // NoSuchMethodError and the stub cannot be used.
        try {
            $method_updateData_0 = MonitorObserver.class.getMethod("updateData", new Class[] {RoundRobinEvent.class});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }
    
    // constructors
    public MonitorObserverImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of updateData(RoundRobinEvent)
    @Override
    public final void updateData(RoundRobinEvent $param_RoundRobinEvent_1)
        throws RemoteException
    {
        try {
            // Passes the stub, the cached Method, the single argument in an array and a fixed
            // method hash that identifies the remote method to the remote reference.
            ref.invoke(this, $method_updateData_0, new Object[] {$param_RoundRobinEvent_1}, 5947475379777254727L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
