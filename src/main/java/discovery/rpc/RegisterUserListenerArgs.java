/*
 * Carries a DeviceCallback listener as field 1 and a boolean returnUserInfo as field 2 of
 * registerUserListener_args. read builds the listener by letting a new DeviceCallback parse
 * itself. It takes the boolean only when the field has type code 2 and records that in
 * isSetFlags[0]. write omits a null listener but always writes the boolean.
 */
package discovery.rpc;

import java.io.Serializable;

public final class RegisterUserListenerArgs implements Serializable {
   private static final o.a.b.n.d listenerField = new o.a.b.n.d("listener", (byte)12, (short)1);
   private static final o.a.b.n.d returnUserInfoField = new o.a.b.n.d("returnUserInfo", (byte)2, (short)2);
   public DeviceCallback listener;
   public boolean returnUserInfo;
   // isSetFlags[0]: returnUserInfo has been assigned
   private boolean[] isSetFlags = new boolean[1];

   public RegisterUserListenerArgs() {
   }

   public RegisterUserListenerArgs(DeviceCallback listener, boolean returnUserInfo) {
      this();
      this.listener = listener;
      this.returnUserInfo = returnUserInfo;
      this.isSetFlags[0] = true;
   }

   public void read(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 1:
               if (_field.a == 12) {
                  this.listener = new DeviceCallback();
                  this.listener.a(_iprot);
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 2:
               if (_field.a == 2) {
                  this.returnUserInfo = _iprot.c();
                  this.isSetFlags[0] = true;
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
      _oprot.a(new o.a.b.n.n_2("registerUserListener_args"));
      if (this.listener != null) {
         _oprot.a(listenerField);
         this.listener.b(_oprot);
         _oprot.v();
      }

      // returnUserInfo is sent even when it was never assigned, so a no-arg instance sends false.
      // read then sets the flag exactly as it would for an explicit false.
      _oprot.a(returnUserInfoField);
      _oprot.a(this.returnUserInfo);
      _oprot.v();
      _oprot.w();
      _oprot.A();
   }
}
