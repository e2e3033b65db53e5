/*
 * Forwarding transport that runs a Device handshake on i(). Client mode passes whether bridgeInfo
 * is set to proto.a and then writes the Device; server mode reads a Device into bridgeInfo only
 * when proto.c() returns true. clientOpened and serverOpened make repeat i() calls skip a
 * handshake that already succeeded, and a failed handshake is logged and rethrown as o.a.b.p.f.
 */
package app.transport;

import app.util.Logger;
import discovery.rpc.Device;

public class BridgeTransport extends ForwardingConnection {

  private boolean clientOpened;

  private boolean serverOpened;

  // Device written by the client side or read by the server side.
  private Device bridgeInfo;

  private boolean serverMode;

  public BridgeTransport(o.a.b.p.e baseTransport) {
    // The one-argument form is server mode with no Device, as AutoOpenTransport uses it.
    this(baseTransport, null, true);
  }

  public BridgeTransport(o.a.b.p.e baseTransport, Device deviceInfo) {
    this(baseTransport, deviceInfo, false);
  }

  public BridgeTransport(o.a.b.p.e baseTransport,
                         Device deviceInfo, boolean isServer) {
    super(baseTransport);
    this.bridgeInfo = deviceInfo;
    this.serverMode = isServer;
  }

  private void openClient() throws o.a.b.p.f {
    if (clientOpened) {
      return;
    }
    try {
      o.a.b.n.b proto = new o.a.b.n.b(wrapped);
      proto.a(bridgeInfo != null);
      if (bridgeInfo != null) {
        bridgeInfo.write(proto);
      }
      clientOpened = true;
    } catch (o.a.b.h_2 ex) {
      Logger.logInfo("TBridgeTransport", "Open Client Error:", ex);
      throw new o.a.b.p.f("Bad write of Device", ex);
    }
  }

  private void openServer() throws o.a.b.p.f {
    if (serverOpened) {
      return;
    }
    try {
      o.a.b.n.b proto = new o.a.b.n.b(wrapped);
      if (proto.c()) {
        bridgeInfo = new Device();
        bridgeInfo.read(proto);
      }
      serverOpened = true;
    } catch (o.a.b.h_2 ex) {
      Logger.logInfo("TBridgeTransport", "Open Server Error:", ex);
      throw new o.a.b.p.f("Bad read of Device", ex);
    }
  }

  @Override
  public void i() throws o.a.b.p.f {
    // Only client mode calls the wrapped i(), and only when wrapped.h() is false.
    if (!wrapped.h() && !serverMode) {
      wrapped.i();
    }
    if (serverMode) {
      openServer();
    } else {
      openClient();
    }
  }
}
