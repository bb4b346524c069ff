/*
 * Creates view models from a fixed array of InitializerEntry values. create scans every entry and
 * runs, with the given extras, the initializer of each entry whose class equals the requested one.
 * It throws IllegalArgumentException if no entry matched or the last match returned something
 * other than a ViewModel.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import runtime.Intrinsics;

public final class InitializerFactory implements ViewModelProvider.Factory {
   private final InitializerEntry[] initializers;

   public InitializerFactory(InitializerEntry... initializers) {
      Intrinsics.checkNotNullParameter(initializers, "initializers");
      this.initializers = initializers;
   }

   @Override
   public ViewModel create(Class modelClass, CreationExtras extras) {
      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      Intrinsics.checkNotNullParameter(extras, "extras");
      ViewModel viewModel = null;
      InitializerEntry[] entries = this.initializers;
      int index = 0;

      // The last entry registered for the class wins.
      for(int count = entries.length; index < count; ++index) {
         InitializerEntry initializer = entries[index];
         // Only exact class equality counts, so an entry for a superclass or subclass does not
         // match.
         if (Intrinsics.areEqual(initializer.getClazz(), modelClass)) {
            Object created = initializer.getInitializer().invoke(extras);
            // Every matching initializer runs, and each result replaces the previous one. A later
            // match that returns a non-ViewModel resets the result to null, so create throws even
            // if an earlier match succeeded.
            viewModel = created instanceof ViewModel ? (ViewModel)created : null;
         }
      }

      if (viewModel == null) {
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      } else {
         return viewModel;
      }
   }
}
