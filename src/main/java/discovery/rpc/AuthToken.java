/*
 * Carries a hashedSecret string, a long nonce and an optional verifiedData string, read and
 * written as fields 1, 2 and 3. Each string is written only when it is non-null, while the nonce
 * is always written. verifiedData has its own getter, setter and hasVerifiedData test. toString
 * leaves verifiedData out entirely when it is null, but prints a null hashedSecret as "null". Two
 * tokens are equal only if the nonces match and each string is either null in both or equal in
 * both.
 */
package discovery.rpc;

import java.io.Serializable;

public class AuthToken implements o.a.b.d, Serializable {
   private static final o.a.b.n.d hashedSecretField = new o.a.b.n.d("hashedSecret", (byte)11, (short)1);
   private static final o.a.b.n.d nonceField = new o.a.b.n.d("nonce", (byte)10, (short)2);
   private static final o.a.b.n.d verifiedDataField = new o.a.b.n.d("verifiedData", (byte)11, (short)3);
   public String hashedSecret;
   public long nonce;
   public String verifiedData;
   // isSetFlags[0]: nonce has been assigned
   private boolean[] isSetFlags = new boolean[1];

   public AuthToken() {
   }

   /**
    * Leaves verifiedData null, so a token built here writes only fields 1 and 2 until
    * setVerifiedData is called.
    */
   public AuthToken(String hashedSecret, long nonce) {
      this();
      this.hashedSecret = hashedSecret;
      this.nonce = nonce;
      this.isSetFlags[0] = true;
   }

   public String getVerifiedData() {
      return this.verifiedData;
   }

   public void setVerifiedData(String verifiedData) {
      this.verifiedData = verifiedData;
   }

   @Override
   public void a(o.a.b.n.i_2 _iprot) throws o.a.b.h_2 {
      o.a.b.n.d _field;
      // a field of type 0 marks the end of the struct
      for(_iprot.t(); (_field = _iprot.f()).a != 0; _iprot.g()) {
         switch (_field.b) {
            case 1:
               if (_field.a == 11) {
                  this.hashedSecret = _iprot.s();
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 2:
               if (_field.a == 10) {
                  // Field 2 is accepted only with type code 10 and is stored as a long. Any other
                  // type under id 2 is skipped, leaving nonce at its previous value, which is 0 on
                  // a fresh object.
                  this.nonce = _iprot.j();
                  this.isSetFlags[0] = true;
               } else {
                  o.a.b.n.l_2.a(_iprot, _field.a);
               }
               break;
            case 3:
               if (_field.a == 11) {
                  this.verifiedData = _iprot.s();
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
      _oprot.a(new o.a.b.n.n_2("AuthToken"));
      // A null hashedSecret is left out rather than written, so a reader sees the field as absent
      // and a fresh reader object keeps hashedSecret null.
      if (this.hashedSecret != null) {
         _oprot.a(hashedSecretField);
         _oprot.a(this.hashedSecret);
         _oprot.v();
      }

      _oprot.a(nonceField);
      _oprot.a(this.nonce);
      _oprot.v();
      if (this.verifiedData != null && this.verifiedData != null) {
         _oprot.a(verifiedDataField);
         _oprot.a(this.verifiedData);
         _oprot.v();
      }

      _oprot.w();
      _oprot.A();
   }

   public boolean hasVerifiedData() {
      return this.verifiedData != null;
   }

   public void validate() {
   }

   public String toString() {
      StringBuffer _sb = new StringBuffer("AuthToken(");
      _sb.append("hashedSecret:");
      if (this.hashedSecret == null) {
         _sb.append("null");
      } else {
         _sb.append(this.hashedSecret);
      }

      _sb.append(", ").append("nonce:").append(this.nonce);
      // A null verifiedData omits the whole entry, so new AuthToken("a", 5) prints
      // AuthToken(hashedSecret:a, nonce:5).
      if (this.verifiedData != null) {
         _sb.append(", ").append("verifiedData:");
         if (this.verifiedData == null) {
            _sb.append("null");
         } else {
            _sb.append(this.verifiedData);
         }
      }

      _sb.append(")");
      return _sb.toString();
   }

   public boolean isEqualTo(AuthToken _that) {
      if (_that == null) {
         return false;
      } else {
         boolean this_present_hashedSecret = this.hashedSecret != null;
         boolean that_present_hashedSecret = _that.hashedSecret != null;
         if (this_present_hashedSecret || that_present_hashedSecret) {
            if (!this_present_hashedSecret || !that_present_hashedSecret) {
               return false;
            }

            if (!this.hashedSecret.equals(_that.hashedSecret)) {
               return false;
            }
         }

         // verifiedData is examined only after hashedSecret and nonce both match.
         if (this.nonce != _that.nonce) {
            return false;
         } else {
            boolean this_present_verifiedData = this.verifiedData != null;
            boolean that_present_verifiedData = _that.verifiedData != null;
            if (this_present_verifiedData || that_present_verifiedData) {
               if (!this_present_verifiedData || !that_present_verifiedData) {
                  return false;
               }

               if (!this.verifiedData.equals(_that.verifiedData)) {
                  return false;
               }
            }

            return true;
         }
      }
   }

   public int hashCode() {
      o.a.b.a _builder = new o.a.b.a();
      boolean present_hashedSecret = this.hashedSecret != null;
      _builder.a(present_hashedSecret);
      if (present_hashedSecret) {
         _builder.a(this.hashedSecret);
      }

      // Feeds a constant true as the nonce's presence flag and then its value. Each string is
      // likewise preceded by its null flag, so tokens equal under isEqualTo produce the same
      // sequence for the builder.
      _builder.a(true);
      _builder.a(this.nonce);
      boolean present_verifiedData = this.verifiedData != null;
      _builder.a(present_verifiedData);
      if (present_verifiedData) {
         _builder.a(this.verifiedData);
      }

      return _builder.a();
   }

   public boolean equals(Object _that) {
      if (_that == null) {
         return false;
      } else {
         return _that instanceof AuthToken ? this.isEqualTo((AuthToken)_that) : false;
      }
   }
}
