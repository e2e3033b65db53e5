/*
 * Defines nine shared AccessLevel instances that carry the integers 0 through 8, and the private
 * constructor keeps other classes from building new ones. getValue gives the integer used when a
 * level is written, and fromValue maps an integer that was read back to the matching shared
 * instance.
 */
package discovery.rpc;

import java.io.Serializable;

public class AccessLevel implements o.a.b.g_2, Serializable {
   public static final AccessLevel ZERO = new AccessLevel(0);
   public static final AccessLevel ONE = new AccessLevel(1);
   public static final AccessLevel TWO = new AccessLevel(2);
   public static final AccessLevel THREE = new AccessLevel(3);
   public static final AccessLevel FOUR = new AccessLevel(4);
   public static final AccessLevel FIVE = new AccessLevel(5);
   public static final AccessLevel SIX = new AccessLevel(6);
   public static final AccessLevel SEVEN = new AccessLevel(7);
   public static final AccessLevel EIGHT = new AccessLevel(8);
   /**
    * Set once in the constructor. AuthResult writes it as the value of its result field, and
    * fromValue's switch must list every constant so that the two mappings stay inverse.
    */
   private final int value;

   private AccessLevel(int value) {
      this.value = value;
   }

   @Override
   public int getValue() {
      return this.value;
   }

   // returns null for values outside 0..8
   public static AccessLevel fromValue(int value) {
      switch (value) {
         case 0:
            return ZERO;
         case 1:
            return ONE;
         case 2:
            return TWO;
         case 3:
            return THREE;
         case 4:
            return FOUR;
         case 5:
            return FIVE;
         case 6:
            return SIX;
         case 7:
            return SEVEN;
         case 8:
            return EIGHT;
         default:
            return null;
      }
   }
}
