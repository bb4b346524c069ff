/*
 * Abstract key-value store handed to view-model factories. Each instance owns an insertion-ordered
 * map reachable through getExtras, Key is an empty marker type for its keys, and subclasses decide
 * how get reads. EmptyExtras is one shared instance whose get returns null for any key.
 */
package viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import runtime.Intrinsics;

public abstract class CreationExtras {
   private final Map extras = new LinkedHashMap();

   public final Map getExtras() {
      return this.extras;
   }

   public abstract Object get(Key key);

   public interface Key {
   }

   public static final class EmptyExtras extends CreationExtras {
      public static final EmptyExtras INSTANCE = new EmptyExtras();

      private EmptyExtras() {
      }

      @Override
      public Object get(Key key) {
         Intrinsics.checkNotNullParameter(key, "key");
         return null;
      }
   }
}
