/*
 * Pairs a class with the Initializer that builds instances of it, and the constructor rejects null
 * for either. InitializerFactory matches a requested class against getClazz by equality.
 */
package viewmodel;

import functions.Initializer;

import runtime.Intrinsics;

public final class InitializerEntry {
   private final Class clazz;
   private final Initializer initializer;

   public InitializerEntry(Class clazz, Initializer initializer) {
      Intrinsics.checkNotNullParameter(clazz, "clazz");
      Intrinsics.checkNotNullParameter(initializer, "initializer");
      this.clazz = clazz;
      this.initializer = initializer;
   }

   public final Class getClazz() {
      return this.clazz;
   }

   public final Initializer getInitializer() {
      return this.initializer;
   }
}
