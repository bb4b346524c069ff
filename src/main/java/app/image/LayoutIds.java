/*
 * Holds layout resource ids as non-final static ints. All but colorItem are integer literals;
 * colorItem is copied from the generated R class when this class is initialised, and any field can
 * be reassigned at run time.
 */
package app.image;

import app.website.addquick.neoneffect.R;

public abstract class LayoutIds {
   public static int layoutIdA = 2131492892;
   public static int layoutIdB = 2131492893;
   public static int layoutIdC = 2131492894;
   public static int layoutIdD = 2131492895;
   public static int layoutIdE = 2131492896;
   public static int layoutIdF = 2131492897;
   public static int layoutIdG = 2131492898;
   public static int layoutIdH = 2131492899;
   public static int layoutIdI = 2131492903;
   public static int layoutIdJ = 2131492907;
   public static int layoutIdK = 2131492908;
   public static int layoutIdL = 2131492909;
   public static int layoutIdM = 2131492911;
   public static int layoutIdN = 2131492912;
   public static int layoutIdO = 2131492952;
   public static int colorItem = R.layout.color_item;
}
