/*
 * Wraps one DeviceCallback as field 1 of deregisterCallback_args. read builds a fresh callback and
 * lets it parse its own fields. write calls the callback's b between the field header and the
 * field end.
 */
package discovery.rpc;

import java.io.Serializable;

public final class DeregisterCallbackArgs implements Serializable {
   private static final o.a.b.n.d cbField = new o.a.b.n.d("cb", (byte)12, (short)1);
   public DeviceCallback cb;

   public DeregisterCallbackArgs() {
   }

   public DeregisterCallbackArgs(DeviceCallback cb) {
      this();
      this.cb = cb;
   }

   public void read(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 1:
               if (_field.a == 12) {
                  this.cb = new DeviceCallback();
                  this.cb.a(_iprot);
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            default:
               o.a.b.n.l_2.a(_iprot, _field.a);
         }
      }

      _iprot.u();
   }

   public void write(o.a.b.n.i_2 _oprot) throws o.a.b.h_2 {
      _oprot.a(new o.a.b.n.n_2("deregisterCallback_args"));
      // A null cb is omitted, so reading the output back leaves cb null.
      if (this.cb != null) {
         _oprot.a(cbField);
         this.cb.b(_oprot);
         _oprot.v();
      }

      _oprot.w();
      _oprot.A();
   }
}
