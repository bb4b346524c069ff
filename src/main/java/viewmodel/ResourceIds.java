/*
 * Holds one resource id as a non-final static int literal.
 */
package viewmodel;

public abstract class ResourceIds {
   public static int resourceId = 2131296864;
}
