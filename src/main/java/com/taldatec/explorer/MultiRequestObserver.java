package com.taldatec.explorer;

import com.taldatec.common.StatusBar;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.snmp.GenTarget;

import java.io.IOException;
import java.util.Hashtable;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * To be used to send multiple requests at once. The observer supports
 * sending all outgoing messages and tracking the pending requests
 * (incomming messages).
 */
public class MultiRequestObserver implements StatusBar, RequestObserver {

	private StatusBar	statusBar;
	/**
	 * Maps each pending request PDU to its listener. isFinished is true only when the map is
	 * empty.
	 */
	private Hashtable	pendingRequests = new Hashtable(20);
	private Snmp		snmp;

	public MultiRequestObserver(Snmp snmp) {
		this.snmp = snmp;
	}

	public MultiRequestObserver(Snmp snmp, StatusBar statusBar) {
		this(snmp);
		this.statusBar = statusBar;
	}

	/**
	 * Display error message in status bar and reset the pending requests.
	 *
	 * @param	error	error message
	 */
	public void requestFinishedWithError(String error) {
		requestFinished();
		setMessage(error);
	}

	/**
	 * 
	 * @param messageTag int
	 * @param pdu PDU
	 * @param target GenTarget
	 * @param snmpTarget Target
	 * @param handback Object
	 * @param l ResponseListener
	 * @param message String
	 * @throws IOException
	 * @see RequestObserver#request(int, PDU, GenTarget, Target, Object, ResponseListener,String)
	 */
	public synchronized void request(int messageTag, PDU pdu, GenTarget target,
			Target snmpTarget, Object handback, ResponseListener l, String message) throws IOException {

		// A null SNMP target is reported as a timeout during engine ID discovery. Nothing is sent
		// or recorded in that case.
		if (snmpTarget == null) {
			setMessage(target.toString() +
					   ": Timeout on engine ID discovery!");
			return;
		}
		try {
			// The request is recorded before it is sent, so a quick response can already remove it
			// through setCurrentRequest.
			pendingRequests.put(pdu, l);

			if (message == null) {
				String m = RequestObserverPanel.getRequestTypeString(messageTag);
				if (m != null) {
					setMessage("Sending "+m+" request to " + snmpTarget.getAddress());
				}
			}
			else {
				setMessage(message);
			}

			// Only these four request types are sent by this observer.
			switch (messageTag) {
				case PDU.GET:
					snmp.get(pdu, snmpTarget, handback, l);
					break;
				case PDU.GETNEXT:
					snmp.getNext(pdu, snmpTarget, handback, l);
					break;
				case PDU.SET:
					snmp.set(pdu, snmpTarget, handback, l);
					break;
				case PDU.GETBULK:
					snmp.getBulk(pdu, snmpTarget, handback, l);
					break;
			}
			SnmpLogger.logRequest(pdu, target);
		}
		catch (IOException ex) {
			// a request that could not be sent is no longer pending
			pendingRequests.remove(pdu);
			LogAdapter logger =
					LogFactory.getLogger("SNMP.Transport");
			logger.fatal("Failed to send request: " + ex.getMessage());
			setMessage("Failed to send request: " + ex.getMessage());
			throw ex;
		}
	}

	/**
	 * Goes through request, so the resent PDU is recorded as pending again.
	 */
	public void resendRequest(int messageTag, PDU pdu, GenTarget target, Target snmpTarget,
							  Object handback, ResponseListener l, String message) throws IOException {
		request(messageTag, pdu, target, snmpTarget, handback, l, message);
	}

	/**
	 * Returns the status message
	 *
	 * @return the message of the underlying status bar, or null without a status bar
	 */
	public String getMessage() {
		return (statusBar == null) ? null : statusBar.getMessage();
	}

	/**
	 * Display the status message.
	 *
	 * @param message message to be displayed
	 */
	public void setMessage(String message) {
		// Without a status bar, messages are dropped.
		if (statusBar == null) {
			return;
		}
		// Locks the status bar so messages from several request threads are set one at a time.
		synchronized (statusBar) {
			// Appends a period unless the message is null, blank or already ends with "." or "!".
			// For example, "Sending GET request to x" becomes "Sending GET request to x.".
			if ((message != null) &&
				(message.trim().length() > 0) &&
				!message.endsWith(".") &&
				!message.endsWith("!")) {
				message += ".";
			}
			statusBar.setMessage(message);
		}
	}

	/**
	 * Indicate that requests are finished
	 */
	public synchronized void requestFinished() {
		// Drops all pending requests at once, so isFinished returns true afterwards.
		pendingRequests = new Hashtable();
		setMessage("Finished.");
	}

	/**
	 * Removes the given request from the pending requests.
	 */
	public void setCurrentRequest(PDU request, ResponseListener l, String endOfRequestString) {
		// Only the request is used; the listener and end-of-request text are ignored.
		pendingRequests.remove(request);
	}

	/**
	 * This method is called when asynchronous SNMP request are cancelled
	 * and does nothing for this implementation.
	 */
	public void cancelRequests() {
	}

	/**
	 * Returns <code>true</code> if the current list of (asynchronous) requests
	 * has been cancelled before they could be processed.
	 *
	 * @return always <code>false</code>
	 */
	public boolean isRequestCanceled() {
		return false;
	}

	/**
	 * Check if all requests have been finished.
	 *
	 * @return true if no requests are pending
	 */
	public boolean isFinished() {
		return (pendingRequests.size() == 0);
	}

	public int getRequestedValuesLimit() {
	  return 0;
	}

}
