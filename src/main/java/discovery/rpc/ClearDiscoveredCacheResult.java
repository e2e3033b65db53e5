package discovery.rpc;

import java.io.Serializable;

/**
 * Result struct for clearDiscoveredCache, which returns nothing.
 */
public final class ClearDiscoveredCacheResult implements Serializable {

   public void read(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // no fields are expected; everything is skipped until the end marker
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         o.a.b.n.l_2.a(_iprot, _field.a);
      }

      _iprot.u();
   }

   public void write(o.a.b.n.i_2 _oprot) throws o.a.b.p.f {
      // Only the struct header and stop marker are written.
      _oprot.a(new o.a.b.n.n_2("clearDiscoveredCache_result"));
      _oprot.w();
      _oprot.A();
   }
}
