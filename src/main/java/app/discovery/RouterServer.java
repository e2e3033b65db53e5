package app.discovery;

import app.core.errors.ServiceException;
import app.registry.ServiceDescriptionWrapper;
import app.rpc.ServiceRoute;
import app.transport.HeaderTransport;
import app.transport.CymeRenServerTransport;
import app.util.Logger;
import app.util.Logger.LogHandler.Session;
import app.util.TaskExecutor;
import app.util.CymeRenUtil;
import lombok.SneakyThrows;
import o.a.b.p.c;
import o.a.b.p.e;
import o.a.b.p.f;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Thread pool server that uses a registry look up to
 * figure out which service to forward the connection to.
 */
public class RouterServer {
  /** Time out period for creating and maintaining a connection. */
  private static long timeoutMillis = TimeUnit.SECONDS.toMillis(30);
  /** Log prefix. */
  private String logTag = "TThreadPoolServiceRouter";
  /** whether the server is in a closed state or not. Default is not closed. */
  private final AtomicBoolean closed = new AtomicBoolean();
  /** Whether the connections handled by this router are secure. */
  private final boolean secure;
  /** A boolean indicating whether or not to stop the Executors. */
  private boolean stopExecutors;
  /** Pool of threads that runs the transport bridges. */
  private TaskExecutor workerPool;
  /** Pool of threads to use to handle connection init requests. */
  private final TaskExecutor connInitPool;
  /** Registry of services and their proxies. */
  private final RegistrarService serviceRegistry;
  /** Server socket to accept connections on. */
  private c serverTransport;
  /** Store a reference of the channelName of the Server. */
  private final String channelName;

  /**
   * Constructor. This method constructs the {@link RouterServer}
   * @param transport an instance of a {@link c}
   * @param registry an instance of a {@link RegistrarService}
   * @param secure a boolean indicating whether or not
   *     the connections to/from the service are to be secure.
   * @param pool an instance of a {@link TaskExecutor} that runs the transport bridges
   * @param channelName name of the channel that the server is registered on.
   */
  public RouterServer(
      c transport, RegistrarService registry, boolean secure,
      TaskExecutor pool, String channelName) {
    // The channel name is upper-cased only for the log prefix; a null channel shows as "null"
    // here, while channelName itself stays null.
    this.logTag = String.format("%s: %s: ", this.logTag, channelName == null ? "null" : channelName.toUpperCase());
    this.secure = secure;
    this.stopExecutors = false;
    this.workerPool = pool;
    this.connInitPool = new TaskExecutor("ConnInitPool");
    // The init pool is built here with 15 threads and is owned by this router, unlike workerPool,
    // which is passed in.
    this.connInitPool.initializeWith(15, null, true);
    this.serviceRegistry = registry;
    this.serverTransport = transport;
    this.channelName = channelName;
  }

  /**
   * Gets the metric key to use based on the type of transport being used.
   * @param transport The transport for evaluation
   * @param metricBase The metric base to use
   * @return A {@link String} representing the key for recording the metric
   */
  private static String metricKey(final e transport, final String metricBase) {
    // A null transport gives a null key, which is then passed on to Logger.recordMetric as it is.
    if (transport == null) {
      return null;
    } else if (!(transport instanceof HeaderTransport)) {
      // Transports without headers are counted under their class name alone, with no base, service
      // or channel.
      return transport.getClass().getSimpleName();
    } else {
      final HeaderTransport headerTransport = (HeaderTransport) transport;
      final String channel = headerTransport.getChannel();
      // For example, a base of "ROUTER_ACCEPT_", a service id suffix of "abc" and a channel "inet"
      // give "ROUTER_ACCEPT_abc_inet".
      return String.format("%s%s_%s",
          metricBase, CymeRenUtil.extractSuffix(headerTransport.getServiceId()), channel);
    }
  }

  /**
   * Closes the server transport.
   */
  private void closeServerTransport() {
    // The field is read once into a local, so a concurrent setServerTransport cannot swap it
    // between the null check and the close.
    c transportToClose = this.serverTransport;
    if (transportToClose != null) {
      transportToClose.d();
    } else {
      Logger.logTrace(logTag, "Server socket null when stopping :"+this.channelName+": is secure? :"+
        this.secure);
    }
  }

  /**
   * Used to determine which channel a {@link RouterServer} is
   * active on. This may return null.
   * @return the name of the channel that this server is active
   *         on.
   */
  public String getChannelName() {
    return this.channelName;
  }

  /**
   * Sets the server transport that this router should use to
   * listen for connections.
   * @param newTransport The transport to be used to listen
   *        for connections.
   * @throws IllegalStateException Thrown if the transport
   *         is reset on an active Server
   */
  public void setServerTransport(final c newTransport) {
    // if you're stopped and have a transport set, you're golden.
    if (this.serverTransport != null && !this.closed.get()) {
      // The transport can only be replaced while it is null or the server is closed. Swapping it
      // under a running serve loop would leave that loop accepting on the old transport.
      throw new IllegalStateException("Cannot reset an active server transport for channel :"+this.channelName+
        ". is secure? :"+this.secure);
    }
    this.serverTransport = newTransport;
  }

  /**
   * Used to determine if the transport connecting this server
   * to clients is a Whisper Transport, or not.
   * @return True if this is a Whisper Transport. False
   *         otherwise.
   */
  public boolean isWhisperTransport() {
    return this.serverTransport instanceof CymeRenServerTransport;
  }

  /**
   * Used to determine if this server is a secure server or
   * not.
   * @return True if this is a secure server. False otherwise.
   */
  public boolean isSecure() {
    return this.secure;
  }

  /**
   * Determines whether the server is in a closed state or not.
   * @return true if closed, false otherwise.
   */
  public boolean isClosed() {
    return this.closed.get();
  }

  /**
   * Accepts connections and hands each of them to the connection init pool
   * until the server is closed.
   */
  @SneakyThrows
  public void serve() {
    // Serving needs both an open state and a transport. Otherwise the transport is closed and an
    // IllegalStateException is thrown.
    if (!this.closed.get() && this.serverTransport != null) {
      try {
        // If listening fails, the transport is closed before the error is rethrown, so it is not
        // left half-open.
        this.serverTransport.e();
      } catch (final f ttx) {
        this.closeServerTransport();
        throw new f("Error occurred during listening", ttx);
      }
      // One metric session covers the whole accept loop and is recorded once in the finally block.
      final Session metricSession = Logger.getSession();
      try {
        int failCount = 0;
        while (!closed.get()) {
          e client;
          try {
            client = this.serverTransport.a();
          } catch (final ServiceException sexIn) {
            String metric = String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_",
                sexIn.a(), channelName);
            Logger.recordMetric(metricSession, metric, Logger.LogHandler.MetricType.COUNTER, 1.0);
            Logger.logWarn(logTag, "Incoming connection exception. Code: "+sexIn.a() +" in "+this.channelName+": is secure? "+
              this.secure);
            // switch to the correct behavior based
            // on the exception code.
            switch (sexIn.a()) {
              // Code 699 means the remote side closed before setup finished. It is only traced,
              // not logged as a failure.
              case 699:
                // the remote side closed its side prior to
                // us finishing the connection setup. Just
                // ignore it and move along.
                Logger.logTrace(logTag, "Remote side closed prematurely. Ignoring exception.");
                break;
              default:
                Logger.logDebug(logTag, "Incoming exception failed: ", sexIn);
                break;
            }
            continue;
          } catch (final f ttx) {
            String metric = String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_",
                ttx.a(), channelName);
            Logger.recordMetric(metricSession, metric, Logger.LogHandler.MetricType.COUNTER, 1.0);
            // Three counted failures in a row end serving. The fourth failure closes the transport
            // and throws, because the count is cleared only after a connection is accepted.
            if (failCount == 3) {
              this.closeServerTransport();
              throw new f("Threadpool router server"
                + " transport reaches maximum retry", ttx);
            } else {
              switch (ttx.a()) {
                // Code 1 means the socket is not open, so retrying cannot help. The transport is
                // closed and the error is rethrown at once, whatever the count.
                case 1:
                  Logger.logWarn(logTag, "Server socket is not open, recover router and try again");
                  this.closeServerTransport();
                  throw new f("Threadpool router server"
                    + " transport is not open", ttx);
                default:
                  // all other failures: count them and keep retrying
                  failCount++;
                  break;
              }
            }
            continue;
          }
          // If close() ran while accept was blocked, a connection that arrives late is closed and
          // serve returns. That return skips the executor shutdown below.
          if (closed.get()) {
            if (client != null && client.h()) {
              client.a();
            }
            return;
          }
          String connSetupKey = null;
          try {
            // The setup timer started here is stopped or removed by the ConnectionHandler, which
            // builds the same key from the same client.
            connSetupKey = metricKey(client, "SERVER_CONNECTION_SETUP_TIME_");
            Logger.recordMetric(metricSession, connSetupKey, Logger.LogHandler.MetricType.START_TIMER, 0.0);
            String metric = metricKey(client, "ROUTER_ACCEPT_");
            Logger.recordMetric(metricSession, metric, Logger.LogHandler.MetricType.COUNTER, 1.0);
            final ConnectionHandler connectionHandler = new ConnectionHandler(client);
            connectionHandler.setMetrics(metricSession);
            this.connInitPool.submit(connectionHandler);

          } catch (final RejectedExecutionException rejectedExecutionException) {
            // A rejected submit removes the pending setup timer so it does not stay open, and the
            // client gets a 504 before it is closed.
            Logger.recordMetric(metricSession, connSetupKey, Logger.LogHandler.MetricType.REMOVE_TIMER, 0.0);
            Logger.recordMetric(metricSession, null, Logger.LogHandler.MetricType.RECORD, 0.0);
            Logger.logInfo(logTag, "Execution Rejected, this should not be possible if shutdowns are called correctly", rejectedExecutionException);
            if (client instanceof HeaderTransport) {
              ((HeaderTransport) client).setResponseCode(504);
            }
            // close the client connection.
            if (client != null && client.h()) {
                client.a();
            }
          }
          // the retry count starts over after each accepted connection
          failCount = 0;
        }
      } finally {
        Logger.recordMetric(metricSession, null, Logger.LogHandler.MetricType.RECORD, 0.0);
      }

      // if you reach here, execute shut downs optionally.
      if (this.stopExecutors) {
        // Both pools get the same shutdown arguments. stopExecutors is never set to true in this
        // class, so this only runs if something else sets it.
        this.connInitPool.shutdown(2000L, 5000L);
        this.workerPool.shutdown(2000L, 5000L);
      }
    } else {
      this.closeServerTransport();
      throw new IllegalStateException("Fail to serve the thread pool, stopped=" + closed.get() + ", serverTransport=" + this.serverTransport);
    }
  }

  /**
   * Reset the state of the current server, to be fired back up.
   */
  public void reset() {

    // Only a closed server is reopened; an open one is left as it is. The server transport is not
    // restored here, so setServerTransport may be needed before serve.
    closed.compareAndSet(true, false);
  }

  /**
   * Call this method to close the threads.
   */
  public void close() {
    // compareAndSet makes close idempotent: only the first caller closes the transport, and later
    // calls only log.
    if (closed.compareAndSet(false, true)) {
      this.closeServerTransport();
    } else {
      Logger.logTrace(logTag, "Server socket already closed :"+this.channelName+": is secure? :"+this.secure);
    }
  }
/**
 * Inner class that handles an individual connection from the server and forwards it
 * to the services.
 */
class ConnectionHandler implements Runnable {
  /**
   * Server side transport to speak to the service.
   */
  private final e serverTransport;
  /** Session instance for recording metrics. */
  private Session metrics = null;

  public ConnectionHandler(final e serverTransport) {
    this.serverTransport = serverTransport;
  }

  public void setMetrics(final Session s) {
    this.metrics = s;
  }

  @Override
  public void run() {
    e intermediateTransport = null;
    final String connSetupKey = metricKey(this.serverTransport, "SERVER_CONNECTION_SETUP_TIME_");
    try {

      // A regular service gets at most two attempts. The loop repeats only after a code 1 (not
      // open) failure, once the service has been refreshed.
      int retry = 2;
      e serviceTransport = null;

      // Only header transports carry the service id and device id that routing needs. Any other
      // transport is rejected and closed.
      if (!(this.serverTransport instanceof HeaderTransport)) {
        throw new f("Wrong TTransport returned from server.  Does not implement TCymeRenTransport.");
      }

      final HeaderTransport headerTransport = (HeaderTransport) this.serverTransport;
      // The result of this lookup is discarded.
      serviceRegistry.getServiceProxy(headerTransport.getCallerServiceId(), headerTransport.getCallerProxyId());

      final String sid = headerTransport.getServiceId();
      Logger.logWarn(logTag, String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s",
        sid, headerTransport.getDeviceId(), headerTransport.getConnectionId(), headerTransport.getChannel()));
      // findService sets a response code and throws if the service is unknown, local only, needs a
      // known device, or has the wrong security.
      final ServiceRoute target = this.findService(sid, headerTransport);

      // a callback service is tried only once
      boolean callback = false;
      boolean connected = false;
      // A callback sets callback to true on its first pass, so it is never retried, even after a
      // code 1 failure.
      while (retry > 0 && !callback && !connected) {
          retry--;
          final int serviceProxyId = target.getProxyId();
          e assocTransport = null;
          if (CymeRenUtil.isCallbackService(target)) {
            intermediateTransport = this.findCallback(headerTransport, sid, serviceProxyId);
            callback = true;
          } else {
            serviceTransport = this.findRunningService(headerTransport, sid, serviceProxyId);
            intermediateTransport = serviceTransport;
            // check assoc transport.
            if (headerTransport.hasAssociatedTransport()) {
              // The associated proxy is fetched only when the client has an associated transport.
              // bridgeConnection checks both again before it bridges.
              assocTransport = serviceRegistry.getServiceProxy(sid, serviceProxyId);
            }
          }
          try {
            this.bridgeConnection(headerTransport, intermediateTransport, assocTransport);

            // signal that the connection setup is complete.
            headerTransport.completeConnectionSetup();
            Logger.recordMetric(this.metrics, connSetupKey, Logger.LogHandler.MetricType.STOP_TIMER, 0.0);
            connected = true;
          } catch (ServiceException sex) {
            String metric = String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_",
                sex.a(), channelName);
            Logger.recordMetric(this.metrics, metric, Logger.LogHandler.MetricType.COUNTER, 1.0);
            Logger.recordMetric(this.metrics, connSetupKey, Logger.LogHandler.MetricType.REMOVE_TIMER, 0.0);
            // Code 1002 is answered with 503; every other service error gets 500. In both cases
            // the setup timer is removed and the error is rethrown, with no retry.
            if (sex.a() == 1002) {
              headerTransport.setResponseCode(503);
            } else {
              headerTransport.setResponseCode(500);
            }
            // propagate this up to the outer
            // exception block.
            throw sex;
          } catch (f e) {
              String metric = String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_",
                  e.a(), channelName);
              Logger.recordMetric(this.metrics, metric, Logger.LogHandler.MetricType.COUNTER, 1.0);

              Logger.recordMetric(this.metrics, connSetupKey, Logger.LogHandler.MetricType.REMOVE_TIMER, 0.0);

              if (e.a() == 1) {
                  // if the socket is not open, re-register the service.
                  Logger.logWarn(logTag, "Unable to connect to service, deregistering: "+target);
                  // When a callback is unreachable it is deregistered. A regular service is
                  // refreshed instead, so the next attempt can reach a restarted instance.
                  if (CymeRenUtil.isCallbackService(target)) {
                    serviceRegistry.removeRegisteredService(target.getSid());
                  } else {
                    serviceRegistry.refreshService(target);
                  }
              } else {
                  headerTransport.setResponseCode(500);
                  throw e;
              }
          }
      }

      // This is reached only when every attempt failed with code 1, so the client gets 500.
      if (!connected) {
        headerTransport.setResponseCode(500);
        throw new f("Can't connect to the service after"
            + " retry, sid=" + sid);
      }

    } catch (Exception e) {
      Logger.logWarn(logTag, "Connection received but execution failed", e);
      // On any failure both sides are closed: the service side first, if it was reached, and then
      // the client.
      if (intermediateTransport != null) {
        intermediateTransport.a();
      }
      if (serverTransport != null) {
        serverTransport.a();
      }
    } finally {
      Logger.recordMetric(this.metrics, null, Logger.LogHandler.MetricType.RECORD, 0.0);
    }
  }

  private e findRunningService(
      final HeaderTransport headerTransport, final String sid, final int serviceProxyId)
      throws InterruptedException, f {
    // expect that the service is in the registry.
    serviceRegistry.startAndWait(sid, RouterServer.timeoutMillis);
    e serviceTransport = serviceRegistry.getServiceProxy(sid, serviceProxyId);

    // if service is null throw exception
    if (serviceTransport == null) {
      Logger.logDebug(logTag, "Service is null: "+sid);
      headerTransport.setResponseCode(404);
      throw new f("No running service found for connection,"
          + " sid=" + sid);
    }
    return serviceTransport;
  }

  /**
   * Callbacks are not started on demand. A missing proxy deregisters the callback and answers 404.
   */
  private e findCallback(final HeaderTransport headerTransport, final String sid, final int serviceProxyId)
      throws f {
    // get service proxy.
    e serviceTransport = serviceRegistry.getServiceProxy(sid, serviceProxyId);
    // if proxy is null throw exception
    if (serviceTransport == null) {
      // de-register the service, so it shows up as not alive now.
      serviceRegistry.removeRegisteredService(sid);
      headerTransport.setResponseCode(404);
      throw new f("No running callback found for connection,"
          + " sid=" + sid);
    }

    return serviceTransport;
  }

  private void bridgeConnection(
      final HeaderTransport headerTransport, final e serviceTransport, final e assocTransport)
      throws f {
    // if the service transport supports connection headers, set them up
    // from the incoming connection.
    if (serviceTransport instanceof HeaderTransport) {
      // The client transport is marked secure before its headers are copied to the service side,
      // so the service sees the secure flag.
      if (secure) {
        // set to secure
        headerTransport.setSecure();
      }
      ((HeaderTransport) serviceTransport).setConnectionHeaders(headerTransport);
    }

    // open transports
    serviceTransport.i();

    try {
      // Two bridges copy bytes both ways, so each connection uses two worker threads, or three
      // with an associated transport.
      workerPool.submit(
        new TransportBridge(headerTransport, serviceTransport,
          "External->Service Connection Id: " + headerTransport.getConnectionId()));
      workerPool.submit(
        new TransportBridge(serviceTransport, headerTransport,
          "Service->External Connection Id: " + headerTransport.getConnectionId()));

      if (assocTransport != null && headerTransport.hasAssociatedTransport()) {
        assocTransport.i();
        workerPool.submit(new TransportBridge(headerTransport.getAssociatedTransport(), assocTransport, "External(Associated)->Service"));
      }
    } catch (RejectedExecutionException rejectedExecutionException) {
      // A full worker pool becomes ServiceException 1001. run() answers it with 500, since it is
      // not 1002.
      Logger.logInfo(logTag,
          "Transport bridge thread pool full. Connection Id: " + headerTransport.getConnectionId() + " Cannot execute connection :" + rejectedExecutionException.getMessage());
      throw new ServiceException(1001);
    }
  }

  /**
   * Looks up the service that the client is trying to connect to and checks
   * that the connection is allowed to reach it.
   *
   * @param sid The Service ID that should be searched for in the registry.
   * @param headerTransport The connection requesting client.
   * @return the registered service.
   * @throws f If the service is not registered, requires a known device,
   *           is local only, or does not match the security of this router.
   */
  private ServiceRoute findService(
      final String sid,
      final HeaderTransport headerTransport)
      throws f {

    // get the matched service description
    final ServiceRoute target = serviceRegistry.getServiceOrUnknown(sid);

    // if the service isn't registered, fail.
    if (target == null) {
      // service is not registered.
      headerTransport.setResponseCode(404);
      throw new f(
        "No runnable service found for sid=" + sid);
    }

    // get the descriptions encapsulated in a more helpful wrapper.
    final ServiceDescriptionWrapper service =
      new ServiceDescriptionWrapper(target);
    // get the device id to use for the check
    final String incomingDeviceId = headerTransport.getDeviceId();

    // first check the capability to see if communication is symmetric.
    final boolean symmetricRequired = service.hasThirdCapability();
    Logger.logTrace(logTag, "Service: "+service.getServiceName() +" requires symmetric discovery="+symmetricRequired);
    // A service with the third capability accepts only devices that can be found by their UUID.
    // Unknown devices get 505.
    if (symmetricRequired &&
      CymeRenUtil.getDeviceByUuid(incomingDeviceId) == null) {
        headerTransport.setResponseCode(505);
        throw new f(
          "Incoming connection is from unknown device=" + incomingDeviceId);
    }

    // a local only service cannot be reached from a remote device.
    if (service.hasFirstCapability()) {
      // cannot forward a remote connection.
      headerTransport.setResponseCode(404);
      throw new f("Local service " + sid + " can't be" +
        " executed from remote device!");
    }
    // check for secure requirement based on capability.
    if (service.hasSecondCapability() != secure) {
        headerTransport.setResponseCode(404);
        throw new f("This service requires a secure connection.");
    }

    return target;
  }
}

/** Inner class that forwards messages from a received connection to the service. */
private static class TransportBridge implements Runnable {
  /** The input transport provider that is read by this reader. */
  private final e input;

  /** The output transport provider that is written to by this bridge. */
  private final e output;

  /** Label for keeping track of flows in the logs. */
  private final String label;

  /** Used by metric processing to keep track of service methods. */
  private final String clientProcessingMetricKey;

  /** Variable to store a metric session when recording metrics. */
  private final Session metricSession;

  /**
   * Constructor to add the transports and label to the local variables.
   * @param in the input transport.
   * @param out the output transport.
   * @param label_in the label for this transport.
   */
  public TransportBridge(
      final e in,
      final e out,
      final String label_in) {
    this.input = in;
    this.output = out;
    this.label = label_in;
    // The metric key and session are taken when the bridge is built, on the submitting thread, not
    // on the worker thread that runs it.
    this.clientProcessingMetricKey = metricKey(this.input, "SERVER_METHOD_CALL_PROCESSING_TIME_");
    this.metricSession = Logger.getSession();
  }

  @Override
  public void run() {
    Logger.logTrace("TThreadPoolServiceRouter.TransportBridge",
        "Starting bridge " + this.label + ", in=" + this.input
            + ", out_=" + this.output);
    byte[] buf = new byte[4096];
    int bytesRead;

    if (input == null || output == null) {
      return;
    }

    try {
      // Copying stops when a read returns zero or less. Each chunk is flushed straight away, so
      // messages are not held in a buffer.
      while ((bytesRead = this.input.a(buf, 0, buf.length)) > 0) {
        // time the write and flush of each chunk.
        Logger.recordMetric(this.metricSession, this.clientProcessingMetricKey, Logger.LogHandler.MetricType.START_TIMER, 0.0);
        this.output.c(buf, 0, bytesRead);
        this.output.b();
        Logger.recordMetric(this.metricSession, this.clientProcessingMetricKey, Logger.LogHandler.MetricType.STOP_TIMER, 0.0);
      }
    } catch (f e) {
      Logger.recordMetric(this.metricSession, this.clientProcessingMetricKey, Logger.LogHandler.MetricType.REMOVE_TIMER, 0.0);
      // Code 4 (end of file) and code 1 (not open) are the normal ways a peer closes, so they are
      // only traced.
      if (e.a() == 4) {
        Logger.logTrace("TThreadPoolServiceRouter.TransportBridge",
                this.label + " closed connection. EOF Reached. Message : "
                        + e.getMessage());
      } else if (e.a() == 1) {
        Logger.logTrace("TThreadPoolServiceRouter.TransportBridge",
                this.label + " closed connection. Socket Not Open. Message : "
                        + e.getMessage());
      } else {
        Logger.logInfo("TThreadPoolServiceRouter.TransportBridge",
                "Transport error on " + this.label, e);
      }
    } catch (final Exception e) {
      Logger.recordMetric(this.metricSession, this.clientProcessingMetricKey, Logger.LogHandler.MetricType.REMOVE_TIMER, 0.0);
      Logger.logInfo("TThreadPoolServiceRouter.TransportBridge",
              "Error occurred during processing of message in " + this.label
                      + " message:" + e.getMessage(), e);
    } finally {
      // Both ends are closed whichever way the loop ends, which also stops the bridge running the
      // other way once its read fails.
      this.output.a();
      this.input.a();
      Logger.recordMetric(this.metricSession, null, Logger.LogHandler.MetricType.RECORD, 0.0);
    }
  }
}
}
