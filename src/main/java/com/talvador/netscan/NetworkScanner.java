/*
 * Scans a network over SNMP by passing scan entities through a chain of queues run on a shared
 * TaskScheduler. An optional PingQueue tests ICMP reachability, ScanQueue requests the task's scan
 * OIDs, and an optional DiscoverQueue reads each responder's ARP net-address column and feeds new
 * addresses back to the head of the chain. Seeds enter that head queue, and SNMP responses arrive
 * asynchronously through listeners that record entities in the ScanTask and probe their supported
 * versions. Timer-driven RefreshTasks stop a scan after its scan interval and, for start(),
 * rebuild it from the entities found so far.
 */
package com.talvador.netscan;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.SecureTarget;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableListener;
import org.snmp4j.util.TableUtils;
import org.snmp4j.util.TaskScheduler;
import org.snmp4j.util.ThreadPool;

/**
 * The <code>NetworkScanner</code> class implements a versatile SNMP Network
 * scanning mechanism.
 *
 */
public class NetworkScanner {

  private static final LogAdapter logger =
      LogFactory.getLogger(NetworkScanner.class);

  /**
   * The internet subtree; a GETNEXT on it returns the first object an agent exposes, so any answer
   * shows that the probed version works.
   */
  private static final OID rootOID = new OID(new int[]{1, 3, 6, 1});
  /**
   * Column of the ARP table that holds neighbour IP addresses; DiscoverQueue walks it to find new
   * hosts.
   */
  private static final OID ipNetToMediaNetAddressOID =
      new OID(new int[]{1, 3, 6, 1, 2, 1, 4, 22, 1, 3});

  private static final OID[] ipNetToMediaNetAddressOIDs = {ipNetToMediaNetAddressOID};

  /**
   * Community used for version probes when the entity's target is not a CommunityTarget.
   */
  private OctetString versionCheckCommunity = new OctetString("public");

  /**
   * Milliseconds a queue waits for new work before giving up on the current pass.
   */
  private static final long DEFAULT_QUEUE_TIMEOUT = 1000;

  private static final int DEFAULT_PING_TIMEOUT = 1000;

  private Snmp session;
  private ThreadPool threadPool;
  private TaskScheduler scheduler;
  private Thread schedulerThread;
  /**
   * Single timer thread shared by all RefreshTasks; once dispose cancels it, java.util.Timer
   * rejects new schedules, so no scan can start afterwards.
   */
  private Timer refreshTimer = new Timer();
  /**
   * Read by each PingQueue when it is constructed, so a change applies only to queues created
   * afterwards.
   */
  private int pingTimeoutMillis = DEFAULT_PING_TIMEOUT;

  private boolean pingAvailable;

  /**
   * Number of worker threads in the pool that the first scan creates.
   */
  private int threadPoolSize = 3;

  /**
   * Maps each running task to its queue chain; stop removes the entry, and RefreshTask restarts
   * only tasks that are still present.
   */
  private Hashtable<ScanTask, List<AbstractQueue>> scanTasks = new Hashtable<ScanTask, List<AbstractQueue>>(5);

  /**
   * Null when the session has no MPv3 model, which turns the SNMPv3 probe into a no-op.
   */
  private MPv3 mpv3 = null;

  /**
   * Creates a NetworkScanner.
   *
   * @param session a configured <code>Snmp</code> instance used to scan the network.
   */
  public NetworkScanner(Snmp session) {
    this.session = session;
    mpv3 = (MPv3) session.getMessageProcessingModel(MessageProcessingModel.MPv3);
    String javaVersion = System.getProperty("java.version");
    // Lexicographic comparison of the version string against "1.5"; the result decides whether a
    // PingQueue is built.
    if (javaVersion.compareTo("1.5") >= 0) {
      pingAvailable = true;
    }
  }

  /**
   * Scans the network using a set of seeds that are configured for the given
   * scan task, without refresh.
   *
   * @param task a ScanTask instance that defines the scan to perform.
   */
  public void scan(ScanTask task) {
    List<SNMPScanEntity> l = createSeeds(task);
    startScan(task, l, false);
  }

  /**
   * Starts scanning the network using a set of seeds that are configured for
   * the given scan task. The scan is refreshed periodically.
   *
   * @param task a ScanTask instance that defines the scan to perform.
   */
  public void start(ScanTask task) {
    List<SNMPScanEntity> l = createSeeds(task);
    startScan(task, l, true);
  }

  /**
   * Wraps each seed target in an SNMPScanEntity with a null parent, keeping the seed order.
   */
  private static LinkedList<SNMPScanEntity> createSeeds(ScanTask task) {
    List<Target> seeds = task.getSeedTargets();
    LinkedList<SNMPScanEntity> l = new LinkedList<SNMPScanEntity>();
    for (Object seed : seeds) {
      SNMPScanEntity e = new SNMPScanEntity((Target) seed, null);
      l.add(e);
    }
    return l;
  }

  /**
   * Builds a fresh queue chain on each call and returns it; the pool, the scheduler and its thread
   * are shared by all calls and created only once.
   */
  private List<AbstractQueue> startScan(ScanTask task, List seeds, boolean refresh) {
    if (threadPool == null) {
      threadPool = ThreadPool.create("NetworkScanner", threadPoolSize);
      threadPool.setRespawnThreads(true);
      scheduler = new TaskScheduler(threadPool);
      // The scheduler runs on its own thread and hands the queue tasks to the pool.
      schedulerThread = new Thread(scheduler);
      schedulerThread.start();
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Start scan with " + seeds.size() + " seeds and " +
          task.getScanOIDs().size() + " scan OIDs");
    }

    // create queue chain
    List<AbstractQueue> queues = new ArrayList<AbstractQueue>(3);
    // Chain order: PingQueue forwards to ScanQueue, ScanQueue to DiscoverQueue, and DiscoverQueue
    // back to the head queue, so discovered hosts are pinged and scanned like seeds.
    ScanQueue scanQueue = new ScanQueue(task);
    AbstractQueue queue = scanQueue;
    queues.add(queue);
    // When ping is available the PingQueue becomes the head, so the ScanQueue must be scheduled
    // here, because only the head is scheduled below.
    if (pingAvailable) {
      queue = new PingQueue(task, scanQueue);
      scheduler.addTask(scanQueue);
      queues.add(queue);
    }
    // The DiscoverQueue links back to whichever queue is currently the head, which closes the
    // loop.
    if (task.isDiscoveryEnabled()) {
      DiscoverQueue discoverQueue = new DiscoverQueue(task, queue);
      scanQueue.setChainLink(discoverQueue);
      scheduler.addTask(discoverQueue);
      queues.add(discoverQueue);
    }

    for (Object seed : seeds) {
      SNMPScanEntity se = (SNMPScanEntity) seed;
      // Resetting the trial counter makes each new chain try the seed credentials from the first
      // seed again.
      se.setTargetTrials(0);
      queue.add(seed);
    }
    // Registers the chain so that stop, dispose and RefreshTask can find it; an earlier chain for
    // the same task is replaced.
    scanTasks.put(task, queues);
    scheduler.addTask(queue);

    // One-shot job that stops this chain after the scan interval without restarting it.
    refreshTimer.schedule(new RefreshTask(task, false, queues),
        task.getScanInterval());
    if (refresh) {
      // A second one-shot job that, after the refresh interval, stops the chain and starts a new
      // one; the new chain schedules its own jobs, so refreshing repeats until the task is
      // stopped.
      refreshTimer.schedule(new RefreshTask(task, true, queues),
          task.getRefreshInterval());
    }
    return queues;
  }

  /**
   * Stops the schedule for the given scan task and terminates execution if in
   * progress.
   *
   * @param task a ScanTask instance.
   */
  public void stop(ScanTask task) {
    // Removing the entry first keeps a pending RefreshTask from restarting the task.
    List<AbstractQueue> queues = scanTasks.remove(task);
    if (queues != null) {
      stopQueues(queues);
    }
  }

  /**
   * Removes all scan schedules and tries to stop any pending executions.
   */
  public void dispose() {
    // Cancelling the timer first keeps refresh jobs from starting new chains during shutdown.
    refreshTimer.cancel();
    for (List<AbstractQueue> queues : scanTasks.values()) {
      stopQueues(queues);
    }
    if (threadPool != null) threadPool.cancel();
    if (scheduler != null) {
      scheduler.setStop(true);
      try {
        // Joining makes dispose wait until the scheduler thread has ended.
        schedulerThread.join();
      }
      catch (InterruptedException ex) {
        logger.warn("Interrupted while joining scheduler thread");
      }
    }
  }

  private void stopQueues(List<AbstractQueue> queues) {
    if (logger.isDebugEnabled()) {
      logger.debug("Stopping queues...");
    }
    for (AbstractQueue queue : queues) {
      // setStop also wakes any queue waiting for work, so the stop is seen without waiting out the
      // timeout.
      queue.setDone(true);
      queue.setStop(true);
    }
  }

  /**
   * Timer job bound to one task's chain: with refresh false it only stops the chain; with refresh
   * true it also restarts the scan from the SNMP entities scanned so far.
   */
  class RefreshTask extends TimerTask {

    private boolean refresh;
    private List<AbstractQueue> queues;
    private ScanTask task;

    public RefreshTask(ScanTask task, boolean refresh, List<AbstractQueue> queues) {
      this.task = task;
      this.refresh = refresh;
      this.queues = queues;
    }

    /**
     * Stops the chain and returns true in every case, without calling TimerTask.cancel.
     */
    public boolean cancel() {
      stopQueues();
      return true;
    }

    private void stopQueues() {
      NetworkScanner.this.stopQueues(queues);
    }

    public void run() {
      // The old chain is stopped before a restart, so its queues stop taking work before the new
      // chain starts.
      stopQueues();
      if (refresh && scanTasks.containsKey(task)) {
        LinkedList<SNMPScanEntity> seeds = new LinkedList<SNMPScanEntity>();
        LinkedHashMap<Address, ScanEntity> map = task.getScannedEntities();
        // Entities that are not SNMPScanEntity instances are skipped because a seed must carry a
        // scan target.
        for (ScanEntity e : map.values()) {
          if (e instanceof SNMPScanEntity) {
            seeds.add((SNMPScanEntity) e);
          }
        }
        startScan(task, seeds, true);
      }
    }
  }

  /**
   * Queue that takes one entity per run, tests its ICMP reachability through
   * InetAddress.isReachable and then hands it on to the ScanQueue.
   */
  class PingQueue extends AbstractQueue {

    private Method methodIsReachable;
    private ScanTask scanTask;
    /**
     * Boxed timeout argument for the reflective isReachable call, fixed when the queue is created.
     */
    private Object[] pingTimeoutParam = new Object[]{pingTimeoutMillis};

    public PingQueue(ScanTask scanTask, AbstractQueue nextChainLink) {
      this.scanTask = scanTask;
      this.chainLink = nextChainLink;

      try {
        // Looked up by reflection; startScan creates this queue only when pingAvailable is set.
        methodIsReachable = InetAddress.class.getMethod("isReachable", int.class);
      }
      catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
      catch (SecurityException e) {
        e.printStackTrace();
      }
    }

    public void run() {
      ScanEntity next = null;
      synchronized (queue) {
        if (queue.size() > 0) {
          // removeLast makes the queue last-in first-out, so the most recently added entity is
          // handled next.
          next = (ScanEntity) queue.removeLast();
        }
        else {
          try {
            // Sleeps until add or notifyQueue signals or the timeout passes, then returns from
            // this pass without work.
            queue.wait(DEFAULT_QUEUE_TIMEOUT);
          }
          catch (InterruptedException ex) {
            // Interruption sets the stop flag, after which isReadyToRun reports the queue as not
            // ready.
            stop = true;
            return;
          }
        }
      }
      if (next != null) {
        Address addr = next.getAddress();
        if (addr instanceof IpAddress) {
          InetAddress in = ((IpAddress) addr).getInetAddress();
          try {
            // Multicast and wildcard addresses are not pinged but are still forwarded.
            if (!in.isMulticastAddress() && !in.isAnyLocalAddress()) {
              Boolean reachable = (Boolean)
                  methodIsReachable.invoke(in, pingTimeoutParam);
              // Stores the ping result and the resolved host name; only reachable entities are
              // added to the task's results here.
              next.setReachable(reachable);
              next.setDns(in.getHostName());
              if (reachable) {
                scanTask.addScannedEntity(next);
              }
              if (logger.isDebugEnabled()) {
                logger.debug("Address " + next.getAddress() +
                    " is " + ((!reachable) ? "NOT" : "") + " reachable");
              }
            }

            // Forwards after the check and returns, so the fallback below does not forward the
            // entity a second time.
            if (chainLink != null) {
              chainLink.add(next);
              chainLink.notifyQueue();
            }
            return;
          }
          catch (Exception ex1) {
            ex1.printStackTrace();
            logger.fatal(ex1);
          }
        }
        // non-IP addresses and failed ping checks are passed on unchanged
        if (chainLink != null) {
          chainLink.add(next);
        }
      }
    }

    /**
     * Hooks required by SchedulerTask; this queue ends only through its stop flag.
     */
    public void terminate() {
    }

    public void join() throws InterruptedException {
    }

    public void interrupt() {
    }
  }


  /**
   * Starts version checks for the given entity that contains a valid SNMP
   * scan target. For a community target, the method checks the availability
   * of SNMPv2c (if the scan target has version SNMPv1) or SNMPv1 (otherwise)
   * and of SNMPv3 if MPv3 is available. For other targets, SNMPv1 and SNMPv2c
   * are checked with the default version check community. The supported
   * version and the versions checked flag are set asynchronously when the
   * responses arrive.
   *
   * @param scanEntity a previously scanned {@link ScanEntity}.
   */
  public void checkVersions(SNMPScanEntity scanEntity) {
    Target t = scanEntity.getScanTarget();
    int supportedVersion = t.getVersion();
    if (t instanceof CommunityTarget) {
      // Only the version the target does not already use is probed, because the scan response
      // handlers record the target's own version.
      if (supportedVersion == SnmpConstants.version1) {
        checkSNMPv1v2c((CommunityTarget) t, scanEntity, SnmpConstants.version2c);
      } else {
        checkSNMPv1v2c((CommunityTarget) t, scanEntity, SnmpConstants.version1);
      }
      checkSNMPv3(scanEntity, t.getAddress());
    } else {
      // Non-community targets are probed with a community target built from versionCheckCommunity,
      // reusing the original retry, timeout and PDU size settings.
      CommunityTarget ct =
          new CommunityTarget<Address>(scanEntity.getAddress(), versionCheckCommunity);
      ct.setRetries(t.getRetries());
      ct.setTimeout(t.getTimeout());
      ct.setMaxSizeRequestPDU(t.getMaxSizeRequestPDU());
      checkSNMPv1v2c(ct, scanEntity, SnmpConstants.version1);
      checkSNMPv1v2c(ct, scanEntity, SnmpConstants.version2c);
    }
  }

  /**
   * Probes SNMPv3 with an empty scoped GET to a UserTarget with no user; the exchange serves
   * engine discovery, and the engine ID that MPv3 then holds for the address decides support.
   */
  private void checkSNMPv3(final SNMPScanEntity scanEntity, Address address) {
    if (mpv3 == null) return;
    if (logger.isDebugEnabled()) {
      logger.debug("Checking for SNMPv3 support of "+address);
    }
    long timeout = scanEntity.getScanTarget().getTimeout();
    ScopedPDU scopedPDU = new ScopedPDU();
    scopedPDU.setType(PDU.GET);
    SecureTarget target = new UserTarget();
    target.setTimeout(timeout);
    target.setAddress(address);
    try {
      session.send(scopedPDU, target, scanEntity,
          new ResponseListener() {
            public void onResponse(ResponseEvent event) {
              SNMPScanEntity scanEntity =
                  (SNMPScanEntity) event.getUserObject();
              OctetString engineID = mpv3.getEngineID(scanEntity.getAddress());
              if (engineID != null) {
                scanEntity.setVersionSupported(SnmpConstants.version3);
              }
              // Set on every callback, timeouts included, so whichever probe finishes first marks
              // the entity as checked.
              scanEntity.setVersionsChecked(true);
            }
          });
    }
    catch (IOException ex) {
      logger.error("IO error while checking for SNMPv3 support of " +
          scanEntity.getAddress(), ex);
    }
  }

  /**
   * Probes one community-based version with a GETNEXT on the internet root; any non-null response
   * marks that version supported.
   */
  private void checkSNMPv1v2c(CommunityTarget t, SNMPScanEntity scanEntity,
                              final int version) {
    if (logger.isDebugEnabled()) {
      // SnmpConstants.version1 is 0 and version2c is 1, so the message reads SNMPv1 or SNMPv2.
      logger.debug("Checking for "+"SNMPv"+(version+1)+" support of "+t.getAddress());
    }
    // The clone is changed, not the caller's target, so its version stays intact when the same
    // target is probed twice in a row.
    final CommunityTarget ct = (CommunityTarget) t.clone();
    ct.setVersion(version);
    PDU pdu = new PDU();
    pdu.add(new VariableBinding(rootOID));
    try {
      session.getNext(pdu, ct, scanEntity,
          new ResponseListener() {
            public void onResponse(ResponseEvent event) {
              SNMPScanEntity scanEntity =
                  (SNMPScanEntity) event.getUserObject();
              if (event.getResponse() != null) {
                scanEntity.setVersionSupported(version);
              }
              scanEntity.setVersionsChecked(true);
            }
          });
    }
    catch (IOException ex) {
      logger.error("IO error while checking for SNMPv1 or v2c support of "+ct, ex);
    }
  }

  /**
   * Sends the task's scan OIDs once to each address, retries hosts that time out with other seed
   * credentials, and hands responders to the next queue in the chain.
   */
  class ScanQueue extends AbstractQueue implements ResponseListener {

    private ScanTask task;
    private RefreshTask refreshTask;

    /**
     * Addresses already scanned in this chain; it has its own lock because response callbacks also
     * change it.
     */
    private HashSet scanned = new HashSet();

    public ScanQueue(ScanTask task) {
      this.task = task;
    }

    public void run() {
      SNMPScanEntity next = null;
      synchronized (queue) {
        if (queue.size() > 0) {
          next = (SNMPScanEntity) queue.removeLast();
        }
        else {
          try {
            queue.wait(DEFAULT_QUEUE_TIMEOUT);
          }
          catch (InterruptedException ex) {
            stop = true;
            return;
          }
        }
      }
      if (next != null) {
        boolean added;
        synchronized (scanned) {
          // HashSet.add returns false for an address seen before, so repeats from discovery or
          // multicast replies are skipped.
          added = scanned.add(next.getAddress());
        }
        if (!added) {
          if (logger.isDebugEnabled()) {
            logger.debug("Skipped scan for " + next.getAddress());
          }
          return;
        }
        else {
          if (logger.isDebugEnabled()) {
            logger.debug("Scanning entity with address " + next.getAddress());
          }
          scan(next);
          // Recorded before any reply arrives; the response handler records the entity again with
          // its results.
          task.addScannedEntity(next);
        }
      }
    }

    private void scan(SNMPScanEntity next) {
      // Slots are indexed by each OID's lookup type, so at most one GET PDU for exact lookups and
      // one GETNEXT PDU are built, and lookup types must be 0 or 1.
      PDU[] pdus = new PDU[2];
      List<ScanOID> scanOIDs = task.getScanOIDs();
      for (ScanOID scanOID : scanOIDs) {
        int type = scanOID.getLookupType();
        if (pdus[type] == null) {
          pdus[type] =
              DefaultPDUFactory.createPDU(next.getScanTarget(),
                  (type == ScanOID.LOOKUP_EXACT) ? PDU.GET : PDU.GETNEXT);
        }
        pdus[type].add(new VariableBinding(scanOID.getOid()));
      }
      boolean sent = false;
      for (PDU pdu : pdus) {
        if (pdu != null) {
          try {
            if (logger.isDebugEnabled()) {
              logger.debug("Scanning OIDs from " + next.getAddress());
            }
            // This queue is the listener, so each reply or timeout reaches onResponse with the
            // entity as user object.
            session.send(pdu, next.getScanTarget(), next, this);
            sent = true;
          }
          catch (IOException ex) {
            logger.error(ex.getMessage(), ex);
          }
        }
      }
      // With no request sent no response will forward the entity, so it goes to discovery here
      // instead.
      if (!sent && chainLink != null) {
        if (logger.isDebugEnabled()) {
          logger.debug("Discovering network elements from "+next.getAddress());
        }
        chainLink.add(next);
        chainLink.notifyQueue();
      }
    }

    /**
     * Clears both flags so the queue can take work again.
     */
    public void reset() {
      stop = false;
      done = false;
    }

    public void setRefreshTask(RefreshTask refreshTask) {
      this.refreshTask = refreshTask;
    }

    /**
     * @return the refreshTask
     */
    public RefreshTask getRefreshTask() {
      return refreshTask;
    }

    /**
     * Handles the reply or timeout for one scan request: a reply is recorded and forwarded, and a
     * timeout retries the address with the next seed's credentials.
     */
    public void onResponse(ResponseEvent event) {
      SNMPScanEntity e = (SNMPScanEntity) event.getUserObject();
      if (event.getResponse() != null) {
        // create a new SNMPScanEntity if we received a response from a
        // different address than we have send the request
        TransportIpAddress taddr =
            (TransportIpAddress) e.getScanTarget().getAddress();
        IpAddress saddr = (IpAddress) event.getPeerAddress();
        // A reply from another host, or one to a multicast target, gets its own entity at the
        // responder's IP and the original port, with the requester as parent and the same hop
        // count.
        if (taddr.getInetAddress().isMulticastAddress() ||
            !saddr.getInetAddress().equals(taddr.getInetAddress())) {
          if (logger.isDebugEnabled()) {
            logger.debug("Received response from multicast/broadcast target: "+
                taddr+"->"+saddr);
          }
          Target nt = (Target) e.getScanTarget().clone();
          nt.setAddress(new UdpAddress(saddr.getInetAddress(), taddr.getPort()));
          int hops = e.getHopsFromRoot();
          e = new SNMPScanEntity(nt, e);
          e.setHopsFromRoot(hops);
        } else {
          // Only the unicast case cancels the request, so a multicast request is not ended by its
          // first reply.
          NetworkScanner.this.session.cancel(event.getRequest(), this);
        }
        PDU pdu = event.getResponse();
        e.setErrorStatus(pdu.getErrorStatus());
        // The error status is stored either way, but only error-free replies refresh the monitored
        // values.
        if (pdu.getErrorStatus() == PDU.noError) {
          if (logger.isDebugEnabled()) {
            logger.debug("Received " + pdu.size() + "variables from " +
                e.getAddress());
          }
          e.setLastUpdateTime(System.currentTimeMillis());
          e.updateMonitored(pdu.getVariableBindings());
        } else {
          logger.warn("Got error response from "+event.getPeerAddress());
        }
        // A reply shows that the target's own version works; the other versions are then probed
        // once per entity.
        e.setVersionSupported(e.getScanTarget().getVersion());
        task.addScannedEntity(e);
        if (!e.isVersionsChecked()) {
          checkVersions(e);
        }
        if (chainLink != null) {
          chainLink.add(e);
        }
      } else {
        if (logger.isDebugEnabled()) {
          logger.debug("Failed to contact " + e.getAddress() +
              ", trying next seed after " + e.getTargetTrials());
        }
        // On a timeout the trial counter indexes the seed list. Example with three seeds, trials
        // at 0 and a target equal to seed 0: trials becomes 1 and seed 1's credentials are applied
        // to the entity's address before it is queued again. The increment below then makes trials
        // 2, so the next timeout tries seed 2, and a third timeout, at trials 3, retries nothing.
        if (e.getTargetTrials() < task.getSeedTargets().size()) {
          Target seed = task.getSeedTargets().
              get(e.getTargetTrials());
          if (e.getScanTarget().equals(seed)) {
            e.incTargetTrials();
            if (e.getTargetTrials() < task.getSeedTargets().size()) {
              seed = task.getSeedTargets().get(e.getTargetTrials());
            }
          }
          Target t = (Target) seed.clone();
          t.setAddress(e.getScanTarget().getAddress());
          e.setScanTarget(t);
          // asked again with other credentials, so it is not yet done with
          synchronized (scanned) {
            // Removed so that run does not skip the re-queued entity as already scanned.
            scanned.remove(e.getAddress());
          }
          // add puts the entity at the tail, which run takes next.
          add(e);
        }
        e.incTargetTrials();
      }
    }

    public void terminate() {
    }

    public void join() throws InterruptedException {
    }

    public void interrupt() {
    }
  }

  /**
   * Walks each queued entity's ARP net-address column and turns every scannable neighbour address
   * into an entity for the head queue, one hop farther from the seeds.
   */
  class DiscoverQueue extends AbstractQueue implements TableListener {

    private TableUtils tableUtils;

    private ScanTask task;

    /**
     * Addresses already walked in the current run; cleared whenever run starts.
     */
    private HashSet visited = new HashSet();

    public DiscoverQueue(ScanTask task, AbstractQueue scanQueue) {
      this.task = task;
      chainLink = scanQueue;
      tableUtils = new TableUtils(session, new DefaultPDUFactory(PDU.GETNEXT));
    }

    public void run() {
      // Unlike the other queues, this run loops, so one call serves the queue until its stop flag
      // is set.
      visited.clear();
      while (!stop) {
        SNMPScanEntity next = null;
        synchronized (queue) {
          if (queue.size() > 0) {
            next = (SNMPScanEntity) queue.removeLast();
          }
          else {
            try {
              queue.wait(DEFAULT_QUEUE_TIMEOUT);
            }
            catch (InterruptedException ex) {
              stop = true;
              break;
            }
          }
        }
        if ((next != null) && (visited.add(next.getAddress()))) {
          discover(next);
        }
      }
      done = true;
    }

    private void discover(SNMPScanEntity next) {
      // Asynchronous walk of the whole column: rows arrive in next and the end in finished, each
      // with the entity as user object.
      tableUtils.getDenseTable(next.getScanTarget(),
          ipNetToMediaNetAddressOIDs, this, next, null, null);
    }

    /**
     * Called for each table row; returning false asks TableUtils to end the walk, which happens
     * once the queue is stopped.
     */
    public boolean next(TableEvent event) {
      if (event.getStatus() == TableEvent.STATUS_OK) {
        SNMPScanEntity e = (SNMPScanEntity) event.getUserObject();
        e.setVersionSupported(e.getScanTarget().getVersion());
        e.setLastUpdateTime(System.currentTimeMillis());
        if (!e.isVersionsChecked()) {
          checkVersions(e);
        }
        VariableBinding vb = event.getColumns()[0];
        if ((vb != null) &&
            (vb.getOid().startsWith(ipNetToMediaNetAddressOID))) {
          IpAddress addr = (IpAddress) vb.getVariable();
          ScanEntity next = task.getScannedEntity(addr);
          if (logger.isDebugEnabled()) {
            if ((next != null) && (next instanceof SNMPScanEntity)) {
              logger.debug("Validated entity " + next);
            }
            else {
              logger.debug("Discovered address " + addr);
            }
          }
          // Unvisited, scannable addresses go to the head queue; a known SNMPScanEntity is reused,
          // otherwise a new entity is built from a clone of the parent's target.
          if (!visited.contains(addr) && task.isScannable(addr)) {
            if ((next == null) || !(next instanceof SNMPScanEntity)) {
              // The port falls back to the standard agent port 161 when the parent's address
              // carries no port.
              int port = SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT;
              if (e.getScanTarget().getAddress() instanceof TransportIpAddress) {
                port = ((TransportIpAddress) e.getScanTarget().getAddress()).
                    getPort();
              }
              Target t = (Target) e.getScanTarget().clone();
              t.setAddress(new UdpAddress(addr.getInetAddress(), port));
              next = new SNMPScanEntity(t, e);
            }
            next.setHopsFromRoot(e.getHopsFromRoot() + 1);
            chainLink.add(next);
            chainLink.notifyQueue();
          } else if ((next != null) &&
              (next.getHopsFromRoot() > (e.getHopsFromRoot() + 1))) {
            next.setHopsFromRoot(e.getHopsFromRoot() + 1);
          }

        }
      }
      if (stop) return false;
      return true;
    }

    public void finished(TableEvent event) {
      // A completed walk also shows that the target's version works.
      if (event.getStatus() == TableEvent.STATUS_OK) {
        SNMPScanEntity e = (SNMPScanEntity) event.getUserObject();
        e.setVersionSupported(e.getScanTarget().getVersion());
      }
    }

    /**
     * terminate and interrupt only set the stop flag, which run checks on its next loop pass, at
     * most DEFAULT_QUEUE_TIMEOUT later while the queue is idle.
     */
    public void terminate() {
      stop = true;
    }

    public void join() throws InterruptedException {
    }

    public void interrupt() {
      stop = true;
    }

    public boolean isFinished() {
      return false;
    }
  }

  /**
   * Sets the timeout for checking reachability using ICMP ping.
   * @param pingTimeoutMillis the timeout in milliseconds.
   */
  public void setPingTimeoutMillis(int pingTimeoutMillis) {
    this.pingTimeoutMillis = pingTimeoutMillis;
  }

  /**
   * Gets the timeout in milliseconds used for checking reachability using ICMP ping.
   * @return the timeout in milliseconds.
   */
  public int getPingTimeoutMillis() {
    return pingTimeoutMillis;
  }

  /**
   * Returns <code>true</code> if a Java version of at least 1.5 has been
   * detected, which can use ICMP ping via
   * <code>java.net.InetAddress.isReachable</code>.
   * @return <code>true</code> if ping is available.
   */
  public boolean isPingAvailable() {
    return pingAvailable;
  }

}
