/*
 * CreationExtras whose map can be changed with set. Construction copies every entry of the given
 * extras into this instance's own map, so later puts on either map do not reach the other.
 */
package viewmodel;

import runtime.DefaultConstructorMarker;
import runtime.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
   public MutableCreationExtras() {
      // Mask 1 makes the three-argument constructor choose EmptyExtras, so the no-argument form
      // starts with an empty map and the null is never read.
      this(null, 1, null);
   }

   public MutableCreationExtras(CreationExtras initialExtras) {
      Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
      this.getExtras().putAll(initialExtras.getExtras());
   }

   // Falls back to the empty extras when bit 0 of the mask is set.
   public MutableCreationExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? EmptyExtras.INSTANCE : initialExtras);
   }

   @Override
   public Object get(Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this.getExtras().get(key);
   }

   /**
    * A key set twice keeps only its last value, and get returns null for a key never set.
    */
   public final void set(Key key, Object t) {
      Intrinsics.checkNotNullParameter(key, "key");
      this.getExtras().put(key, t);
   }
}
