/*
 * Holds helpers, used through static calls or the shared INSTANCE, that keep app state in the
 * SharedPreferences from PreferenceHelper and measure the screen. Every preference key name is
 * looked up from a string resource. checkAndRotate and checkInterval share the stringIdLowerR flag
 * and the stringIdLowerO time stamp. checkAndRotate sets or clears the flag from the time passed
 * since the stamp before last, then shifts the stamps; checkInterval turns a cleared flag back on
 * once its own interval has passed since the last stamp. saveDisplaySize measures the window and
 * hands the sizes to persistSizes, which derives a remaining height, stores every size and sets
 * the flag that isConfigured reports.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.Toast;

import app.preferences.PreferenceHelper;

import kotlin.jvm.internal.Intrinsics;

public final class AppSettings {
   /**
    * Shared instance that static helpers such as isAppPackage use to reach the instance methods.
    */
   public static final AppSettings INSTANCE = new AppSettings();

   private AppSettings() {
   }

   /**
    * Returns true while the stringIdLowerR flag is set, and the flag reads true when it was never
    * stored. When the flag is cleared, the stringIdLowerQ interval is read in minutes and
    * converted to seconds, and the flag is turned back on only after more than that many whole
    * seconds since the stringIdLowerO stamp.
    */
   public static final boolean checkInterval(Context context, long nowMillis) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = PreferenceHelper.getPreferences(context);
      boolean enabled = prefs.getBoolean(context.getString(StringIds.stringIdLowerR), true);
      long storedInterval = prefs.getLong(context.getString(StringIds.stringIdLowerQ), context.getResources().getInteger(ExtraResourceIds.intA)) * 60L;
      if (!enabled) {
         long lastTime = prefs.getLong(context.getString(StringIds.stringIdLowerO), 0L);
         // Example: an interval of 30 minutes is 1800 s. nowMillis - lastTime = 1,900,000 ms
         // divides to 1900 s, which exceeds 1800, so the flag is set and true is returned. Exactly
         // 1800 s still returns false, because the test is strictly greater.
         if ((nowMillis - lastTime) / 1000L > storedInterval) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean(context.getString(StringIds.stringIdLowerR), true);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next read already sees the flag.
            prefsEditor.apply();
            return true;
         } else {
            return false;
         }
      } else {
         return enabled;
      }
   }

   /**
    * Shifts the stored timestamps (M ← N, N ← O, O ← nowMillis). Elapsed time is therefore
    * measured from the call before last, not from the last call.
    */
   public static final boolean checkAndRotate(Context context, long nowMillis) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = PreferenceHelper.getPreferences(context);
      long previousTime = prefs.getLong(context.getString(StringIds.stringIdLowerN), 0L);
      long lastTime = prefs.getLong(context.getString(StringIds.stringIdLowerO), 0L);
      // The interval is stored in minutes under stringIdLowerP, with the intB integer resource as
      // the default, and is multiplied by 60 to get seconds.
      long storedInterval = 60L * prefs.getLong(context.getString(StringIds.stringIdLowerP), context.getResources().getInteger(ExtraResourceIds.intB));
      // While stringIdLowerN is unset it reads 0, so the elapsed time is nowMillis / 1000 and the
      // result is true whenever those whole seconds exceed the interval.
      boolean shouldRotate = (nowMillis - previousTime) / 1000L > storedInterval;
      SharedPreferences.Editor prefsEditor = prefs.edit();
      // The flag is written whether true or false; this is the value checkInterval later inspects.
      // All four writes share one editor and one apply.
      prefsEditor.putBoolean(context.getString(StringIds.stringIdLowerR), shouldRotate);
      prefsEditor.putLong(context.getString(StringIds.stringIdLowerM), previousTime);
      prefsEditor.putLong(context.getString(StringIds.stringIdLowerN), lastTime);
      prefsEditor.putLong(context.getString(StringIds.stringIdLowerO), nowMillis);
      prefsEditor.apply();
      return shouldRotate;
   }

   /**
    * Multiplies by the display density: 16 dp at density 2.0 gives 32 px.
    */
   public static final float dpToPx(Context context, float dp) {
      Intrinsics.checkNotNullParameter(context, "context");
      return dp * context.getResources().getDisplayMetrics().density;
   }

   public static final float getStoredScale(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Returns the float stored under stringIdX, which saveScales writes, or the dimenA dimension
      // in pixels when nothing is stored.
      return PreferenceHelper.getPreferences(context).getFloat(context.getString(StringIds.stringIdX), context.getResources().getDimension(DimenIds.dimenA));
   }

   /**
    * True only when the package name begins with the three characters app; like getPackagePrefix,
    * it throws for a name shorter than three characters.
    */
   public static final boolean isAppPackage(Context con) {
      Intrinsics.checkNotNullParameter(con, "con");
      return Intrinsics.areEqual(INSTANCE.getPackagePrefix(con), "app");
   }

   public static final void showToast(Context context, String text) {
      Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
      // Centres the toast on screen instead of leaving it at the default position.
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
   }

   /**
    * Reads the stringIdLowerA0 counter, which is 0 when absent, stores it plus one and returns the
    * value read back.
    */
   public final int incrementCounter(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences prefs = PreferenceHelper.getPreferences(context);
      SharedPreferences.Editor prefsEditor = prefs.edit();
      int counter = prefs.getInt(context.getString(StringIds.stringIdLowerA0), 0);
      prefsEditor.putInt(context.getString(StringIds.stringIdLowerA0), counter + 1);
      prefsEditor.apply();
      // apply has already updated the in-memory map, so this read returns counter + 1; the second
      // argument is only a default.
      return prefs.getInt(context.getString(StringIds.stringIdLowerA0), counter);
   }

   public final DisplayMetrics getDisplayMetrics(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      DisplayMetrics metrics = new DisplayMetrics();
      // From API 30 (R) the metrics are filled with the real size of the activity's display, and
      // stay at their zeroed initial fields when the activity has no display. Before API 30,
      // getMetrics is used on the default display.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         Display display = activity.getDisplay();
         if (display != null) {
            display.getRealMetrics(metrics);
         }
      } else {
         activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      }

      return metrics;
   }

   public final int getStoredCount(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return PreferenceHelper.getPreferences(context).getInt(context.getString(StringIds.stringIdLowerJ0), 0);
   }

   /**
    * From API 30 the height is the window bounds minus the top and bottom system-bar insets, and
    * the insets count even while the bars are hidden: bounds of 2400 with insets of 100 and 130
    * give 2170. Earlier versions return heightPixels from getMetrics.
    */
   public final int getScreenHeight(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      int height;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
         Intrinsics.checkNotNullExpressionValue(windowMetrics, "activity.windowManager.currentWindowMetrics");
         Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
         Intrinsics.checkNotNullExpressionValue(insets, "windowMetrics.windowInse\u2026Insets.Type.systemBars())");
         height = windowMetrics.getBounds().height() - insets.top - insets.bottom;
      } else {
         DisplayMetrics metrics = new DisplayMetrics();
         activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
         height = metrics.heightPixels;
      }

      return height;
   }

   /**
    * Works like getScreenHeight on the horizontal axis, subtracting the left and right system-bar
    * insets.
    */
   public final int getScreenWidth(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      int width;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
         Intrinsics.checkNotNullExpressionValue(windowMetrics, "activity.windowManager.currentWindowMetrics");
         Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
         Intrinsics.checkNotNullExpressionValue(insets, "windowMetrics.windowInse\u2026Insets.Type.systemBars())");
         width = windowMetrics.getBounds().width() - insets.left - insets.right;
      } else {
         DisplayMetrics metrics = new DisplayMetrics();
         activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
         width = metrics.widthPixels;
      }

      return width;
   }

   public final String getPackagePrefix(Context con) {
      Intrinsics.checkNotNullParameter(con, "con");
      String packageName = con.getPackageName();
      Intrinsics.checkNotNullExpressionValue(packageName, "con.packageName");
      // substring(0, 3) throws StringIndexOutOfBoundsException for a package name shorter than
      // three characters.
      String prefix = packageName.substring(0, 3);
      Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String\u2026ing(startIndex, endIndex)");
      return prefix;
   }

   /**
    * Reads the stringIdO flag through the application context; it stays false until persistSizes
    * has committed.
    */
   public final boolean isConfigured(Context mContext) {
      Intrinsics.checkNotNullParameter(mContext, "mContext");
      Resources res = mContext.getResources();
      return PreferenceHelper.getPreferences(mContext.getApplicationContext()).getBoolean(res.getString(StringIds.stringIdO), false);
   }

   /**
    * Stores count under stringIdLowerJ0, the key that getStoredCount reads with a default of 0.
    */
   public final void saveCount(Context context, int count) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences.Editor prefsEditor = PreferenceHelper.getPreferences(context).edit();
      prefsEditor.putInt(context.getString(StringIds.stringIdLowerJ0), count);
      prefsEditor.apply();
   }

   public final void saveDisplaySize(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Context applicationContext = activity.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(applicationContext, "activity.applicationContext");
      // Both sizes are measured from the activity's window, but they are stored through the
      // application context.
      int screenWidth = getScreenWidth(activity);
      int screenHeight = getScreenHeight(activity);
      persistSizes(applicationContext, screenWidth, screenHeight);
   }

   public final void saveScales(Context context, Float primaryScale, Float secondaryScale) {
      Intrinsics.checkNotNullParameter(context, "context");
      SharedPreferences.Editor prefsEditor = PreferenceHelper.getPreferences(context).edit();
      String primaryKey = context.getString(StringIds.stringIdX);
      // A null scale throws here, before apply, so neither value is saved even though the first
      // one was already put on the editor.
      Intrinsics.checkNotNull(primaryScale);
      prefsEditor.putFloat(primaryKey, primaryScale);
      String secondaryKey = context.getString(StringIds.stringIdY);
      Intrinsics.checkNotNull(secondaryScale);
      prefsEditor.putFloat(secondaryKey, secondaryScale);
      prefsEditor.apply();
   }

   public final void persistSizes(Context mContext, int width, int height) {
      Intrinsics.checkNotNullParameter(mContext, "mContext");
      Resources res = mContext.getResources();
      float remainingHeight;
      try {
         // Subtracts the stored scale converted by dpToPx plus the dimenJ and dimenL dimensions.
         // Example: height 2000, scale 50 at density 2 (100 px), dimenJ 120 and dimenL 80 give
         // 1700.
         remainingHeight = height - (dpToPx(mContext.getApplicationContext(), getStoredScale(mContext.getApplicationContext())) + res.getDimension(DimenIds.dimenJ) + res.getDimension(DimenIds.dimenL));
      } catch (Resources.NotFoundException e) {
         // When a resource lookup fails, a flat 300 px is subtracted instead.
         remainingHeight = height - 300;
      }

      try {
         SharedPreferences.Editor prefsEditor = PreferenceHelper.getPreferences(mContext.getApplicationContext()).edit();
         // The width goes under both stringIdLowerI0 and stringIdB0, and the remaining height
         // under both stringIdLowerT0 and stringIdA0. The int cast truncates, so 1699.7 is stored
         // as 1699.
         prefsEditor.putInt(res.getString(StringIds.stringIdLowerI0), width);
         prefsEditor.putInt(res.getString(StringIds.stringIdLowerH0), height);
         prefsEditor.putInt(res.getString(StringIds.stringIdLowerT0), (int)remainingHeight);
         prefsEditor.putInt(res.getString(StringIds.stringIdB0), width);
         prefsEditor.putInt(res.getString(StringIds.stringIdA0), (int)remainingHeight);
         // The stringIdO flag is written in the same commit as the sizes, so isConfigured turns
         // true only when they have all been stored.
         prefsEditor.putBoolean(res.getString(StringIds.stringIdO), true);
         prefsEditor.putString(res.getString(StringIds.stringIdH), this.getPackagePrefix(mContext.getApplicationContext()));
         // commit writes synchronously on the calling thread. An exception anywhere in this block
         // is caught and ignored, so nothing is reported to the caller.
         prefsEditor.commit();
      } catch (Exception e) {
      }

   }
}
