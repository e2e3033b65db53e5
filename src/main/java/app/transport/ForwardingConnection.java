package app.transport;

/**
 * Transport that forwards all calls to a wrapped transport.
 */
public class ForwardingConnection extends o.a.b.p.e {

  protected o.a.b.p.e wrapped;

  protected ForwardingConnection(o.a.b.p.e delegate) {
    wrapped = delegate;
  }

  /**
   * Reads from the wrapped transport; an exception of type 4 is returned as -1.
   */
  @Override
  public int a(byte[] buf, int off, int len) throws o.a.b.p.f {
    try {
      return wrapped.a(buf, off, len);
    } catch (o.a.b.p.f ex) {
      // Treat as EOF
      if (ex.a() == 4) {
        return -1;
      }
      throw ex;
    }
  }

  @Override
  public void a() {
    o.a.b.p.e wrapped = this.wrapped;
    if (wrapped == null) {
      return;
    }
    try {
      wrapped.b();
    } catch (Exception ex) {
      // ignore flush errors and close anyway
    }
    // Closes through the field, not the local copy checked for null above.
    this.wrapped.a();
  }

  @Override
  public void a(int timeout) {
    wrapped.a(timeout);
  }

  @Override
  public int b(byte[] buf, int off, int len) throws o.a.b.p.f {
    try {
      return wrapped.b(buf, off, len);
    } catch (o.a.b.p.f ex) {
      // Treat as EOF
      if (ex.a() == 4) {
        return -1;
      }
      throw ex;
    }
  }

  @Override
  public void b() throws o.a.b.p.f {
    // A null wrapped transport makes the flush a no-op.
    o.a.b.p.e wrapped = this.wrapped;
    if (wrapped == null) {
      return;
    }
    wrapped.b();
  }

  @Override
  public void c(byte[] buf, int off, int len) throws o.a.b.p.f {
    wrapped.c(buf, off, len);
  }

  @Override
  public byte[] c() {
    return wrapped.c();
  }

  @Override
  public int d() {
    return wrapped.d();
  }

  @Override
  public int e() {
    return wrapped.e();
  }

  @Override
  public boolean h() {
    o.a.b.p.e wrapped = this.wrapped;
    if (wrapped == null) {
      return false;
    }
    return wrapped.h();
  }
}
