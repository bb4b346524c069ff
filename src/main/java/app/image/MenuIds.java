/*
 * Holds one menu resource id as a non-final static int literal.
 */
package app.image;

public abstract class MenuIds {
   public static int menuIdA = 2131558400;
}
