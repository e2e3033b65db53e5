/*
 * Carries a result AccessLevel and an int currentHighLevel as fields 1 and 2. Method a fills the
 * object from a protocol reader, and b writes it to a writer. equals, hashCode and toString all
 * treat a null result as an absent field, while currentHighLevel is always compared, hashed and
 * written.
 */
package discovery.rpc;

import java.io.Serializable;

public class AuthResult implements o.a.b.d, Serializable {
   /**
    * Field id 1 is declared with type code 8, the same code a checks before it reads the level as
    * an int.
    */
   private static final o.a.b.n.d resultField = new o.a.b.n.d("result", (byte)8, (short)1);
   private static final o.a.b.n.d currentHighLevelField = new o.a.b.n.d("currentHighLevel", (byte)8, (short)2);
   public AccessLevel result;
   public int currentHighLevel;
   // isSetFlags[0]: currentHighLevel has been assigned
   private boolean[] isSetFlags = new boolean[1];

   public AuthResult() {
   }

   public AuthResult(AccessLevel result, int currentHighLevel) {
      this();
      this.result = result;
      this.currentHighLevel = currentHighLevel;
      this.isSetFlags[0] = true;
   }

   @Override
   public void a(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 1:
               if (_field.a == 8) {
                  // For an int outside 0..8, fromValue returns null. A wire value of 9, for
                  // example, leaves result null, and b then omits field 1 when the object is
                  // written back.
                  this.result = AccessLevel.fromValue(_iprot.i());
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 2:
               if (_field.a == 8) {
                  this.currentHighLevel = _iprot.i();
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
      this.validate();
   }

   @Override
   public void b(o.a.b.n.i_2 _oprot) throws o.a.b.h_2 {
      this.validate();
      _oprot.a(new o.a.b.n.n_2("AuthResult"));
      if (this.result != null) {
         _oprot.a(resultField);
         _oprot.a(this.result.getValue());
         _oprot.v();
      }

      // currentHighLevel has no presence test, so it is written even when never set; an object
      // built with the no-arg constructor sends 0.
      _oprot.a(currentHighLevelField);
      _oprot.a(this.currentHighLevel);
      _oprot.v();
      _oprot.w();
      _oprot.A();
   }

   /**
    * The body is empty. Because a calls it after reading and b calls it before writing, any check
    * added here applies in both directions.
    */
   public void validate() {
   }

   public String toString() {
      StringBuffer _sb = new StringBuffer("AuthResult(");
      _sb.append("result:");
      if (this.result == null) {
         _sb.append("null");
      } else {
         _sb.append(this.result);
      }

      _sb.append(", ").append("currentHighLevel:").append(this.currentHighLevel);
      _sb.append(")");
      return _sb.toString();
   }

   public boolean isEqualTo(AuthResult _that) {
      if (_that == null) {
         return false;
      } else {
         boolean this_present_result = this.result != null;
         boolean that_present_result = _that.result != null;
         if (this_present_result || that_present_result) {
            if (!this_present_result || !that_present_result) {
               return false;
            }

            // AccessLevel does not override equals, so this compares references, which match for
            // levels taken from fromValue or from the constants.
            if (!this.result.equals(_that.result)) {
               return false;
            }
         }

         return this.currentHighLevel == _that.currentHighLevel;
      }
   }

   public int hashCode() {
      o.a.b.a _builder = new o.a.b.a();
      boolean present_result = this.result != null;
      _builder.a(present_result);
      if (present_result) {
         _builder.a(this.result.getValue());
      }

      _builder.a(true);
      _builder.a(this.currentHighLevel);
      return _builder.a();
   }

   public boolean equals(Object _that) {
      if (_that == null) {
         return false;
      } else {
         return _that instanceof AuthResult ? this.isEqualTo((AuthResult)_that) : false;
      }
   }
}
