package app.transport;

/**
 * Server transport that forwards lifecycle calls to a delegate; subclasses supply how accepted
 * connections are created.
 */
public class WrappingTransport extends o.a.b.p.c {
  protected o.a.b.p.c delegate;

  public WrappingTransport(o.a.b.p.c toWrap) {
    delegate = toWrap;
  }

  /**
   * Creates the transport for an accepted connection; subclasses implement this.
   *
   * @return The transport connection.
   * @throws o.a.b.p.f on transport errors
   */
  protected o.a.b.p.e createTransport() throws o.a.b.p.f {
    // Thrown when a subclass fails to override this method.
    throw new AbstractMethodError();
  }

  @Override
  public void c() {
    delegate.c();
  }

  @Override
  public void d() {
    delegate.d();
  }

  @Override
  public void e() {
    delegate.e();
  }
}
