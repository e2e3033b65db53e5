/*
 * Carries a single sid string as field 1 of getLocalService_args. read accepts it only when the
 * field's type code is 11, matching how write declares it, and skips any other field.
 */
package discovery.rpc;

import java.io.Serializable;

public final class GetLocalServiceArgs implements Serializable {
   private static final o.a.b.n.d sidField = new o.a.b.n.d("sid", (byte)11, (short)1);
   public String sid;

   public GetLocalServiceArgs() {
   }

   public GetLocalServiceArgs(String sid) {
      this();
      this.sid = sid;
   }

   public void read(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 1:
               if (_field.a == 11) {
                  this.sid = _iprot.s();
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
      _oprot.a(new o.a.b.n.n_2("getLocalService_args"));
      // Writing with a null sid produces an empty struct, which read turns back into an object
      // whose sid stays null.
      if (this.sid != null) {
         _oprot.a(sidField);
         _oprot.a(this.sid);
         _oprot.v();
      }

      _oprot.w();
      _oprot.A();
   }
}
