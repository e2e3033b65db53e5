/*
 * Wraps the transport from delegate.a() in a server-mode BridgeTransport and runs its i() before
 * returning it.
 */
package app.transport;

public class AutoOpenTransport extends WrappingTransport {
  public AutoOpenTransport(o.a.b.p.c toWrap) {
    super(toWrap);
  }

  @Override
  protected o.a.b.p.e createTransport() throws o.a.b.p.f {
    o.a.b.p.e trans = delegate.a();
    BridgeTransport bridge = new BridgeTransport(trans);
    bridge.i();
    return bridge;
  }
}
