/*
 * Client-side RMI proxy for MonitorServer that forwards each of its five interface methods through
 * the inherited RemoteRef. Each method packs its arguments into an Object array and calls
 * RemoteRef.invoke with a reflected Method and a long method hash. The Method objects are looked
 * up once when the class loads and are shared by all instances. Every method maps failures in the
 * same way.
 */
package com.taldatec.explorer.monitor;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.Vector;

/**
 * Stub class for remote object MonitorServerImpl.
 */
public final class MonitorServerImpl_Stub
    extends RemoteStub
    implements MonitorServer, Remote
{
    /**
     * Fixed serialization version; the stub reaches clients by serialization, so changing it
     * breaks deserialization against peers holding the old class.
     */
    private static final long serialVersionUID = 2;

    /**
     * Filled once in the static block and only read afterwards; RemoteRef.invoke uses them to
     * identify the call being made.
     */
    private static Method $method_addRemoteListener_0;
    private static Method $method_getMonitor_1;
    private static Method $method_getRowsAfter_2;
    private static Method $method_removeRemoteListener_3;
    private static Method $method_setMonitor_4;

    static {
        // If an interface method is missing or renamed, class initialization throws
        // NoSuchMethodError, so a mismatched stub fails on first use rather than on a single call.
        try {
            $method_addRemoteListener_0 = MonitorServer.class.getMethod("addRemoteListener", new Class[] {MonitorObserver.class});
            $method_getMonitor_1 = MonitorServer.class.getMethod("getMonitor", new Class[] {});
            $method_getRowsAfter_2 = MonitorServer.class.getMethod("getRowsAfter", new Class[] {java.util.Date.class});
            $method_removeRemoteListener_3 = MonitorServer.class.getMethod("removeRemoteListener", new Class[] {MonitorObserver.class});
            $method_setMonitor_4 = MonitorServer.class.getMethod("setMonitor", new Class[] {java.util.Vector.class});
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(
                "stub class initialization failed");
        }
    }

    /**
     * Constructor.
     */
    public MonitorServerImpl_Stub(RemoteRef ref) {
	super(ref);
    }

    /**
     * Implementation of interface method.
     */
    public final void addRemoteListener(MonitorObserver p0)
	throws java.rmi.RemoteException 
    {
	try {
	    // The long is the method hash for addRemoteListener and must match the hash the server
	    // computes for the same signature.
	    ref.invoke(this, $method_addRemoteListener_0, new java.lang.Object[] {p0}, -7602886616266767436L);
        } catch (RuntimeException e) {
            throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
            // RuntimeException and RemoteException pass through unchanged above; any other checked
            // exception cannot be declared by the interface method, so it is wrapped here.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Implementation of interface method.
     */
    public final Vector getMonitor()
	throws java.rmi.RemoteException 
    {
	try {
	    // There are no arguments, so null is passed instead of an array; a result that is not a
	    // Vector raises ClassCastException in the caller.
	    Object $result = ref.invoke(this, $method_getMonitor_1, null, -8495658538005252828L);
	    return ((Vector) $result);
        } catch (RuntimeException e) {
            throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Implementation of interface method.
     */
    public final Vector getRowsAfter(java.util.Date p0)
	throws java.rmi.RemoteException 
    {
	try {
	    // The Date is serialized with the call, so the server works on a copy and not on the
	    // caller's object.
	    Object $result = ref.invoke(this, $method_getRowsAfter_2, new java.lang.Object[] {p0}, -2552585595908963945L);
	    return ((Vector) $result);
        } catch (RuntimeException e) {
            throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Implementation of interface method.
     */
    public final void removeRemoteListener(MonitorObserver p0)
	throws java.rmi.RemoteException 
    {
	try {
	    ref.invoke(this, $method_removeRemoteListener_3, new java.lang.Object[] {p0}, 4616653738901448707L);
        } catch (RuntimeException e) {
            throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Implementation of interface method.
     */
    public final void setMonitor(Vector p0)
	throws java.rmi.RemoteException 
    {
	try {
	    // The Vector and its elements are serialized, so every element must be serializable, and
	    // later changes to the caller's Vector are not seen remotely.
	    ref.invoke(this, $method_setMonitor_4, new java.lang.Object[] {p0}, 2048161164650574781L);
        } catch (RuntimeException e) {
            throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
