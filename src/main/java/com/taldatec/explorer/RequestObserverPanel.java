/*
 * Tracks one SNMP request at a time in a status strip that holds a cancel button, a progress bar,
 * a message label and, optionally, a memory monitor. request() checks the target and sizes the
 * progress bar to timeout times (1 + retries). For anything but a trap, it then starts a
 * RequestTimerTask on a daemon timer that ticks every 10 ms, and sends the PDU through the shared
 * Snmp session. Response listeners call resendRequest() to continue with a follow-up PDU, and
 * requestFinished() or requestFinishedWithError() to end the request; stop() and the cancel button
 * abort it. A non-null currentTask is what marks a request as active: it enables the cancel button
 * and makes isRequestCanceled() return false.
 */
package com.taldatec.explorer;

import com.taldatec.common.MemoryStatus;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.gui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.transport.UnsupportedAddressClassException;

/**
 * This class implements <code>RequestObserver</code> but observes only
 * one request at a time.
 *
 */
public class RequestObserverPanel extends JPanel implements RequestObserver
{
   /**
    * Enabled only while a timer task is active; a click goes to cancelCurrentRequest().
    */
   private JButton cancelButton = new JButton();
   /**
    * Timer task of the active request; null means no request is observed, which
    * isRequestCanceled() reports as canceled.
    */
   private RequestTimerTask currentTask;
   /**
    * Used both to send requests and, in RequestTimerTask.abort(), to cancel the pending one; the
    * no-argument constructor passes null here.
    */
   private Snmp snmp;
   /**
    * Created as a daemon timer (argument true), so its thread does not keep the JVM alive; it runs
    * every RequestTimerTask this panel schedules.
    */
   private Timer timer = new Timer(true);
   private transient volatile boolean halted = false;
   private boolean showMemoryStatus = false;
   
   private JPanel buttonPanel = new JPanel();
   private JProgressBar progressBar = new JProgressBar();
   private JLabel messageLabel = new JLabel();
   private BorderLayout borderLayout = new BorderLayout();
   private FlowLayout flowLayout = new FlowLayout();
   private JPanel memoryPanel = new JPanel();
   private VerticalFlowLayout verticalLayout = new VerticalFlowLayout();
   /**
    * Request-to-listener map filled by addOutstanding() and, in multi-request mode, by request()
    * and resendRequest(); resendRequest() only starts a new timer task when this map is not empty.
    */
   private Hashtable outstanding = new Hashtable(10);
   /**
    * When true, every PDU sent by request() or resendRequest() is also put into outstanding with
    * its listener.
    */
   private boolean multiRequest;
   
   /**
    * The task runs every 10 ms and adds step (10) each time, so progress counts roughly elapsed
    * milliseconds against limit; for example, limit 3000 fills the bar after 300 ticks.
    */
   final class RequestTimerTask extends TimerTask
   {
      /**
       * Milliseconds counted since the task started or was last restarted.
       */
      private int progress = 0;
      /**
       * The maximum time allowed between responses.
       */
      private int limit;
      /**
       * The pending PDU and its listener, kept so that abort() can cancel exactly that request in
       * the session.
       */
      private PDU pdu;
      private org.snmp4j.event.ResponseListener listener;
      
      // 10 millisecond steps
      private int step = 10;
      
      public RequestTimerTask(PDU pdu, org.snmp4j.event.ResponseListener listener, int limit)
      {
         this.pdu = pdu;
         this.listener = listener;
         this.limit = limit;
      }
      
      /**
       * Reuses the already scheduled task for a follow-up request: swaps in the PDU and listener
       * that abort() would cancel and resets progress, so the bar starts again from zero on the
       * next tick while limit stays the same.
       */
      public final void restart(PDU pdu, org.snmp4j.event.ResponseListener listener)
      {
         this.pdu = pdu;
         this.listener = listener;
         progress = 0;
      }
      
      /**
       * Stops the ticks first, then cancels the pending request in the session and zeroes the bar;
       * the button refresh here still sees currentTask set, so callers that clear currentTask
       * afterwards refresh the button again.
       */
      public final void abort()
      {
         cancel();
         snmp.cancel(pdu, listener);
         progress = 0;
         progressBar.setValue(progress);
         updateTimerButtons();
      }
      
      /**
       * Called on the timer thread; once progress reaches limit the bar stays pinned at limit
       * until the task is aborted or restarted.
       */
      public final void run()
      {
         if (progress < limit)
         {
            progress += step;
            progressBar.setValue(progress);
         }
         else
         {
            progressBar.setValue(limit);
         }
      }
   }
   
   /**
    * Same as the two-argument constructor, with no memory monitor.
    */
   public RequestObserverPanel(Snmp session)
   {
      this(session, false);
   }
   
   /**
    * Constructs a new <code>RequestObserverPanel</code>. Use this observer
    * only for asynchronous requests. It has to have an associated snmp
    * session to be able to cancel a pending request.
    * @param session the SNMP session to send the requests with.
    * @param showMemoryStatus whether to show memory status or not.
    */
   public RequestObserverPanel(Snmp session, boolean showMemoryStatus)
   {
      // Any exception while building the panel is printed, and the panel keeps whatever parts were
      // added before it.
      this.showMemoryStatus = showMemoryStatus;
      this.snmp = session;
      try
      {
         this.setLayout(borderLayout);
         // A blank string gets no trailing period from setMessage(), so the label shows a single
         // space until the first real message.
         this.setMessage(" ");
         ClassLoader loader = Thread.currentThread().getContextClassLoader();
         URL stopURL =
             loader.getResource("toolbarButtonGraphics/media/Stop16.gif");

         this.cancelButton.setIcon(new ImageIcon(stopURL));
         this.cancelButton.setToolTipText("Cancel current request");
         // Stays disabled until request() or resendRequest() creates a timer task.
         this.cancelButton.setEnabled(false);
         
         this.cancelButton.addActionListener(new ActionListener()
         {
            public final void actionPerformed(ActionEvent e)
            {
               cancelCurrentRequest();
            }
         } );
         
         this.buttonPanel.setLayout(flowLayout);
         flowLayout.setAlignment(FlowLayout.LEFT);
         this.memoryPanel.setLayout(verticalLayout);
         verticalLayout.setAlignment(VerticalFlowLayout.BOTTOM);
         
         this.add(buttonPanel, BorderLayout.WEST);
         this.buttonPanel.add(cancelButton, null);
         this.buttonPanel.add(progressBar, null);
         this.buttonPanel.add(messageLabel, null);
         this.add(memoryPanel, BorderLayout.EAST);

         // Without the monitor, the east panel is added but stays empty.
         if (showMemoryStatus)
         {
            this.memoryPanel.add(new MemoryStatus(), null);
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   /**
    * Constructs a new <code>RequestObserverPanel</code> without the
    * memory monitor.
    */
   public RequestObserverPanel()
   {
      // Passes a null session and disables the memory monitor.
      this(null);
   }
   
   /**
    * Stops any outstanding request.
    *
    */
   public void stop()
   {
      // Does nothing when no request is active, so stopped() only runs after a running request was
      // really aborted. Aborting first cancels the pending request; clearing currentTask then
      // disables the button and makes isRequestCanceled() return true.
      if (currentTask != null)
      {
         currentTask.abort();
         currentTask = null;
         updateTimerButtons();
         halted = true;
         setMessage("Stopped.");
         stopped();
      }
   }
   
   /**
    * Called from the cancel button; being synchronized on the panel, it cannot interleave with
    * request(), resendRequest() or requestFinished().
    */
   final synchronized void cancelCurrentRequest()
   {
      stop();
   }
   
   /**
    * Override this method to implement post stop actions.
    */
   public void stopped() {}
   
   /**
    * Call this method at the end of a failed update.
    * @param message the message to be displayed.
    */
   public void requestFinishedWithError(String message)
   {
      // requestFinished() first sets "Finished.", and this call then replaces it with the error
      // text.
      requestFinished();
      setMessage(message);
   }
   
   /**
    * Appends a period to any non-blank text that does not already end in '.' or '!': "Stopped"
    * becomes "Stopped.", while "Timeout!" is unchanged. Null and whitespace-only text are shown as
    * given. The lock keeps the check and the set together.
    */
   public void setMessage(String message)
   {
      synchronized (messageLabel)
      {
         if ((message != null) &&
             (message.trim().length() > 0) &&
             !message.endsWith(".") && !message.endsWith("!"))
         {
            message = message + ".";
         }
         messageLabel.setText(message);
      }
   }
   
   /**
    * This method has to be called from outside as soon as the request is
    * finished.
    */
   public synchronized void requestFinished()
   {
      // With no active task, this only refreshes the button and sets the message.
      if (currentTask != null)
      {
         currentTask.abort();
         currentTask = null;
      }
      updateTimerButtons();
      setMessage("Finished.");
   }
   
   public synchronized void addOutstanding(Object request,
                                           org.snmp4j.event.ResponseListener listener)
   {
      // A repeated request key replaces the listener stored earlier.
      outstanding.put(request, listener);
   }
   
   public synchronized void removeOutstanding(Object request)
   {
      outstanding.remove(request);
   }
   
   /**
    * Sets the current request and listener to be observed by the
    * <code>RequestObserver</code>.
    * @param request the current request.
    * @param listener the current response listener.
    * @param message a descriptive message to be shown when the new request
    * is sent.
    */
   public void setCurrentRequest(PDU request, org.snmp4j.event.ResponseListener listener,
                                 String message)
   {
      // Only acts on an active task, whose timing restarts for the new request; with no task,
      // nothing changes, not even the message.
      if (currentTask != null)
      {
         currentTask.restart(request, listener);
         if (message != null)
         {
            setMessage(message);
         }
      }
   }
   
   public void updateTimerButtons()
   {
      // The cancel button is enabled exactly when a timer task exists.
      cancelButton.setEnabled(currentTask != null);
   }
   
   /**
    * Checks to see if the observed request is canceled by the
    * user.
    * @return true if the user canceled the request, false otherwise.
    */
   public synchronized boolean isRequestCanceled()
   {
      // Every state without a timer task counts as canceled: before any request, after stop() or
      // requestFinished(), and after sending a trap.
      if (currentTask == null)
      {
         return true;
      }
      return false;
   }
   
   public synchronized String getMessage()
   {
      return messageLabel.getText();
   }

   /**
    * Sends the SNMP request specified.
    * @param requestType the SNMP request type: PDU.GET,
    * PDU.GETNEXT,
    * PDU.GETBULK, PDU.SET, PDU.INFORM, or
    * PDU.TRAP.
    */
   public synchronized void request(int requestType, PDU pdu, GenTarget gt,
                                    Target target, Object userObject,
                                    org.snmp4j.event.ResponseListener listener,
                                    String message)
   {
      // The previous request is always aborted first, so only one is observed, even when the new
      // one is rejected below.
      if ((currentTask != null))
      {
         currentTask.abort();
      }
      currentTask = null;
      
      // A null target is reported as an engine ID discovery timeout, and a target without an
      // address as an unresolved address; neither is sent.
      if (target == null)
      {
         Toolkit.getDefaultToolkit().beep();
         setMessage("Timeout on engine ID discovery!");
         return;
      }
      else if (target.getAddress() == null)
      {
         Toolkit.getDefaultToolkit().beep();
         setMessage("Could not resolve " +
                    gt.getAddressType() +
                    " address: " +
                    gt.getAddressString());
         return;
      }
      
      // Worst-case wait for a response: for example, a timeout of 5000 ms with 2 retries gives
      // 5000 × 3 = 15000, which the bar reaches after 1500 ticks.
      int limit = (gt.getTimeout()*(1+gt.getRetries()));
      
      progressBar.setMaximum(limit);
      progressBar.setMinimum(0);
      progressBar.setValue(0);
      
      // Traps expect no response, so they get no timer task and currentTask stays null.
      if (requestType != PDU.TRAP)
      {
         currentTask = new RequestTimerTask(pdu, listener, limit);
         updateTimerButtons();
         // The first tick comes at once, then one every 10 ms, matching step.
         timer.scheduleAtFixedRate(currentTask, 0, 10);
      }
      try
      {
         // In the default message, an SNMPv1 GETBULK is shown as GETNEXT. Types that
         // getRequestTypeString() cannot name, such as INFORM and TRAP, get no message here.
         if (message == null)
         {
            String requestTypeName;
            requestTypeName = getRequestTypeString(requestType);
            if (requestTypeName != null)
            {
               if ((target.getVersion() == SnmpConstants.version1) &&
                   (requestType == PDU.GETBULK))
               {
                  requestTypeName =
                     getRequestTypeString(PDU.GETNEXT);
               }
               setMessage("Sending " + requestTypeName +
                         " request to " + target.getAddress().toString());
            }
         }
         else
         {
            setMessage(message);
         }
         // Request types without a case of their own fall through to default and are sent as GET;
         // a trap is sent with no listener and reports "Sent ... to" with the address.
         switch (requestType)
         {
         case (PDU.GET):
         default:
         {
            snmp.get(pdu, target, userObject, listener);
            break;
         }
         case (PDU.GETNEXT):
         {
            snmp.getNext(pdu, target, userObject, listener);
            break;
         }
         case (PDU.GETBULK):
         {
            snmp.getBulk(pdu, target, userObject, listener);
            break;
         }
         case (PDU.SET):
         {
            snmp.set(pdu, target, userObject, listener);
            break;
         }
         case (PDU.INFORM):
         {
            snmp.inform(pdu, target, userObject, listener);
            break;
         }
         case (PDU.TRAP):
         {
            snmp.notify(pdu, target);
            setMessage("Sent " + PDU.getTypeString(requestType) +
                       " to " + target.getAddress());
         }
         }
         // Reached only after the send call returned; in multi-request mode the PDU is then
         // tracked in outstanding.
         SnmpLogger.logRequest(pdu, gt);
         if (multiRequest)
         {
            outstanding.put(pdu, listener);
         }
      }
      catch (UnsupportedAddressClassException acex)
      {
         LogAdapter logger = LogFactory.getLogger("SNMP.Transport");
         logger.error("Failed to send request: "+acex.getMessage());
         stop();

         String transportName = "UDP";
         if (acex.getAddressClass().equals(TcpAddress.class))
         {
            transportName = "TCP";
         }
         JOptionPane.showMessageDialog(
            this,
            new String[]
            {
               "The transport '"+transportName+"' is not available or not enabled.",
               "Please verify under Preferences/Transport that this transport",
               "is enabled and then try again!"
            },
            "Unavailable Transport",
            JOptionPane.ERROR_MESSAGE
         );
      }
      catch (Exception e)
      {
         LogAdapter logger = LogFactory.getLogger("SNMP.Transport");
         logger.fatal("Failed to send request: "+e.getMessage());
         e.printStackTrace();
         stop();
         setMessage("Failed to send request: " + e.getMessage());
      }
   }
   
   /**
    * Continues a request that is already observed, as ResponseListener does for each next GETBULK.
    * A running task is restarted; with no task, a new one starts only while outstanding is
    * non-empty, otherwise the call returns without sending, so a canceled or finished walk stays
    * stopped.
    */
   public synchronized void resendRequest(int requestType, PDU pdu,
                                          GenTarget gt, Target target,
                                          Object userObject,
                                          org.snmp4j.event.ResponseListener listener,
                                          String message)
   {
      
      if (target == null)
      {
         Toolkit.getDefaultToolkit().beep();
         setMessage("Timeout on engine ID discovery!");
         return;
      }
      else if (currentTask != null)
      {
         currentTask.restart(pdu, listener);
      }
      else if (outstanding.size() == 0)
      {
         return;
      }
      else
      {
         // Same timeout × (1 + retries) limit as in request().
         int limit = (gt.getTimeout()*(1+gt.getRetries()));
         currentTask = new RequestTimerTask(pdu, listener, limit);
         timer.scheduleAtFixedRate(currentTask, 0, 10);
      }
      updateTimerButtons();
      try
      {
         if (message == null)
         {
            String requestTypeName =
               getRequestTypeString(requestType);
            if (requestTypeName != null)
            {
               setMessage("Sending " + requestTypeName +
                          " request to " + target.getAddress().toString());
            }
         }
         else
         {
            setMessage(message);
         }
         
         // There is no default case here: request types other than these four match no case and
         // are not sent.
         switch (requestType)
         {
         case (PDU.GET):
         {
            snmp.get(pdu, target, userObject, listener);
            break;
         }
         case (PDU.GETNEXT):
         {
            snmp.getNext(pdu, target, userObject, listener);
            break;
         }
         case (PDU.GETBULK):
         {
            snmp.getBulk(pdu, target, userObject, listener);
            break;
         }
         case (PDU.SET):
         {
            snmp.set(pdu, target, userObject, listener);
            break;
         }
         }
         SnmpLogger.logRequest(pdu, gt);
         if (multiRequest) outstanding.put(pdu, listener);
      }
      catch (Exception e)
      {
         LogAdapter logger = LogFactory.getLogger("SNMP.Transport");
         logger.error("Failed to send request: "+e.getMessage());
         stop();
         setMessage("Failed to send request: " + e.getMessage());
         e.printStackTrace();
      }
   }
   
   /**
    * Returns "GET", "GETNEXT", "SET" or "BULK" (for GETBULK); any other type gives null, which
    * callers read as "no default message".
    */
   public static String getRequestTypeString(int requestType)
   {
      String requestTypeName = null;
      switch (requestType)
      {
         case (PDU.GET): requestTypeName = "GET"; break;
         case (PDU.GETNEXT): requestTypeName = "GETNEXT"; break;
         case (PDU.SET): requestTypeName = "SET"; break;
         case (PDU.GETBULK): requestTypeName = "BULK"; break;
         default:break;
      }
      return requestTypeName;
   }
   
   public void setMultiRequestEnabled(boolean b)
   {
      this.multiRequest = b;
   }
   
   public boolean isMultiRequestEnabled()
   {
      return multiRequest;
   }
   
   public int getRequestedValuesLimit()
   {
      return 0;
   }
   
}
