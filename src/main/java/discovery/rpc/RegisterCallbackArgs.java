/*
 * Carries four registerCallback_args values as fields 1 to 4: two strings, cbIdPrefix and
 * internalTransport, an int accessLevel and a short version. read dispatches on the field id and
 * checks each type code before storing, setting a flag for each primitive it receives. write sends
 * the strings only when they are non-null, but always sends both primitives.
 */
package discovery.rpc;

import java.io.Serializable;

public final class RegisterCallbackArgs implements Serializable {
   private static final o.a.b.n.d cbIdPrefixField = new o.a.b.n.d("cbIdPrefix", (byte)11, (short)1);
   private static final o.a.b.n.d internalTransportField = new o.a.b.n.d("internalTransport", (byte)11, (short)2);
   private static final o.a.b.n.d accessLevelField = new o.a.b.n.d("accessLevel", (byte)8, (short)3);
   private static final o.a.b.n.d versionField = new o.a.b.n.d("version", (byte)6, (short)4);
   public String cbIdPrefix;
   public String internalTransport;
   /**
    * Stored as a plain int rather than an AccessLevel, so no range check applies here.
    * AccessLevel.fromValue maps 0..8 to a level and returns null for any other value.
    */
   public int accessLevel;
   public short version;
   // isSetFlags[0]: accessLevel assigned, isSetFlags[1]: version assigned
   private boolean[] isSetFlags = new boolean[2];

   public RegisterCallbackArgs() {
   }

   public RegisterCallbackArgs(String cbIdPrefix, String internalTransport, int accessLevel, short version) {
      this();
      this.cbIdPrefix = cbIdPrefix;
      this.internalTransport = internalTransport;
      this.accessLevel = accessLevel;
      this.isSetFlags[0] = true;
      this.version = version;
      this.isSetFlags[1] = true;
   }

   public void read(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 1:
               if (_field.a == 11) {
                  this.cbIdPrefix = _iprot.s();
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 2:
               if (_field.a == 11) {
                  this.internalTransport = _iprot.s();
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 3:
               if (_field.a == 8) {
                  this.accessLevel = _iprot.i();
                  this.isSetFlags[0] = true;
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 4:
               if (_field.a == 6) {
                  // Field 4 must carry type code 6 to be read into the short. A version sent with
                  // any other type is skipped, and the field keeps its default of 0 on a new
                  // object.
                  this.version = _iprot.h();
                  this.isSetFlags[1] = true;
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
      _oprot.a(new o.a.b.n.n_2("registerCallback_args"));
      if (this.cbIdPrefix != null) {
         _oprot.a(cbIdPrefixField);
         _oprot.a(this.cbIdPrefix);
         _oprot.v();
      }

      if (this.internalTransport != null) {
         _oprot.a(internalTransportField);
         _oprot.a(this.internalTransport);
         _oprot.v();
      }

      // The primitives have no null state and are written unconditionally, so an instance built
      // with the no-arg constructor sends accessLevel 0 and version 0.
      _oprot.a(accessLevelField);
      _oprot.a(this.accessLevel);
      _oprot.v();
      _oprot.a(versionField);
      _oprot.a(this.version);
      _oprot.v();
      _oprot.w();
      _oprot.A();
   }
}
