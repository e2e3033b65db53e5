/*
 * Holds the DeviceCallback result of registerCallback under field id 0. read creates a new
 * DeviceCallback that consumes its own fields, and write sends it through that callback's b.
 */
package discovery.rpc;

import java.io.Serializable;

public final class RegisterCallbackResult implements Serializable {
   private static final o.a.b.n.d successField = new o.a.b.n.d("success", (byte)12, (short)0);
   public DeviceCallback success;

   public RegisterCallbackResult() {
   }

   public void read(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 0:
               if (_field.a == 12) {
                  this.success = new DeviceCallback();
                  this.success.a(_iprot);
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
      _oprot.a(new o.a.b.n.n_2("registerCallback_result"));
      // A null success is not written, so the struct is empty and reading it back yields success
      // null.
      if (this.success != null) {
         _oprot.a(successField);
         this.success.b(_oprot);
         _oprot.v();
      }

      _oprot.w();
      _oprot.A();
   }
}
