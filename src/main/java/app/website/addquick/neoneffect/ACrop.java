/*
 * Shows one image in a crop view, lets the user pick a crop aspect ratio, and on confirmation
 * closes earlier screens and opens the AEdit editor. The image URI is read from default shared
 * preferences. If none is stored, the system content picker opens, and the chosen image is loaded
 * into a new CropView and written back to the same preference key. A banner ad is created during
 * onCreate and only requested when an interval check and a consent code allow it. Its listener
 * counts ad opens and can switch further ads off. Cancel and Back either reopen ATop or just
 * finish, depending on the CallByTop extra.
 */
package app.website.addquick.neoneffect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;

import app.image.AppSettings;
import app.image.ViewIds;
import app.website.addquick.neoneffect.activity.AEdit;

public final class ACrop extends Activity implements View.OnClickListener {

   /**
    * Container the CropView is added to. It is resized to the crop view's width and height once
    * those are known.
    */
   private RelativeLayout cropLayout = null;
   /**
    * Stays null until an image has loaded. The confirm and aspect handlers check it so they ignore
    * taps before that.
    */
   private CropView cropView = null;
   private AdView adView = null;
   private Uri imageUri = null;
   /**
    * Counts onAdOpened calls. Once it reaches the admob_limit_number_each resource value,
    * adsAllowed is forced to false.
    */
   private int adOpenCount = 0;
   /**
    * Set by loadAd from the interval check and by onAdOpened. While false, closing an ad empties
    * the banner views.
    */
   private boolean adsAllowed = true;
   /**
    * Taken from the CallByTop extra. It decides whether Cancel and Back start ATop or only finish
    * this screen.
    */
   private boolean callByTop = false;
   private boolean imageLoaded = false;
   /**
    * Taken from the from_activity extra, with -1 as the default. Only the values 0 and 1 make
    * finishSourceActivities close anything.
    */
   private int fromActivity;
   private final int requestCodePickFromTop = 111;
   private final int requestCodeGetContent = 112;
   /**
    * Set in pickImage and cleared at the end of onRestart, so it covers exactly one restart.
    */
   private boolean returnedFromPicker = false;
   /**
    * View id of the aspect icon that currently has the highlight color filter. It is 0 until
    * selectAspect first runs.
    */
   private int selectedAspectId;

   /**
    * Both request codes are handled the same way. A usable URI is loaded, an unusable one raises
    * the error dialog, and a cancelled pick leaves the screen only if no image has been loaded
    * yet.
    */
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodePickFromTop || requestCode == requestCodeGetContent) {
			if (resultCode == RESULT_OK && data != null) {
				// If the result has no data URI, fall back to the one saved under "pictureUri" in
				// this activity's private preferences. With neither, the error dialog shows.
				Uri selectedImage = data.getData() != null
						? data.getData()
						: Uri.parse(getPreferences(MODE_PRIVATE).getString("pictureUri", ""));
				if (ImageUriChecker.isValidUri(selectedImage)) {
					loadImage(selectedImage);
				} else {
					showLoadErrorDialog();
				}
			} else if (resultCode == RESULT_CANCELED)
			{
				// With no crop view there is nothing to show, so the user is sent back to the top
				// screen. If an image is already loaded, a cancelled re-pick keeps it.
				if (cropView == null)
				{
					returnToTop();
				}
			}
		}
	}


   public ACrop()
   {
   }

	/**
	 * Each aspect icon and its text label share one case. A case sets the CropView aspect and then
	 * breaks out so the pair is highlighted below. If cropView is still null, the case returns
	 * early and the highlight stays on the old aspect.
	 */
	@Override
	public void onClick(View v)
	{
		int aspectViewId;
		int aspectTextId;
		switch (v.getId()) {
			case R.id.crop_image_enter:
				if (cropView == null) {
					return;
				}
				confirmCrop();
				return;
			case R.id.crop_image_cancel:
				if (callByTop) {
					goToTop();
				} else {
					finish();
				}
				return;
			case R.id.crop_aspect_free:
			case R.id.crop_aspect_free_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_FREE);
					aspectViewId = R.id.crop_aspect_free;
					aspectTextId = R.id.crop_aspect_free_txt;
					break;
				}
				return;
			case R.id.crop_aspect_original:
			case R.id.crop_aspect_original_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_ORIGINAL);
					aspectViewId = R.id.crop_aspect_original;
					aspectTextId = R.id.crop_aspect_original_txt;
					break;
				}
				return;
			case R.id.crop_aspect_1_1:
			case R.id.crop_aspect_1_1_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_1_1);
					aspectViewId = R.id.crop_aspect_1_1;
					aspectTextId = R.id.crop_aspect_1_1_txt;
					break;
				}
				return;
			case R.id.crop_aspect_3_4:
			case R.id.crop_aspect_3_4_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_3_4);
					aspectViewId = R.id.crop_aspect_3_4;
					aspectTextId = R.id.crop_aspect_3_4_txt;
					break;
				}
				return;
			case R.id.crop_aspect_4_3:
			case R.id.crop_aspect_4_3_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_4_3);
					aspectViewId = R.id.crop_aspect_4_3;
					aspectTextId = R.id.crop_aspect_4_3_txt;
					break;
				}
				return;
			case R.id.crop_aspect_4_5:
			case R.id.crop_aspect_4_5_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_4_5);
					aspectViewId = R.id.crop_aspect_4_5;
					aspectTextId = R.id.crop_aspect_4_5_txt;
					break;
				}
				return;
			case R.id.crop_aspect_5_4:
			case R.id.crop_aspect_5_4_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_5_4);
					aspectViewId = R.id.crop_aspect_5_4;
					aspectTextId = R.id.crop_aspect_5_4_txt;
					break;
				}
				return;
			case R.id.crop_aspect_2_3:
			case R.id.crop_aspect_2_3_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_2_3);
					aspectViewId = R.id.crop_aspect_2_3;
					aspectTextId = R.id.crop_aspect_2_3_txt;
					break;
				}
				return;
			case R.id.crop_aspect_3_2:
			case R.id.crop_aspect_3_2_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_3_2);
					aspectViewId = R.id.crop_aspect_3_2;
					aspectTextId = R.id.crop_aspect_3_2_txt;
					break;
				}
				return;
			case R.id.crop_aspect_9_16:
			case R.id.crop_aspect_9_16_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_9_16);
					aspectViewId = R.id.crop_aspect_9_16;
					aspectTextId = R.id.crop_aspect_9_16_txt;
					break;
				}
				return;
			case R.id.crop_aspect_16_9:
			case R.id.crop_aspect_16_9_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_16_9);
					aspectViewId = R.id.crop_aspect_16_9;
					aspectTextId = R.id.crop_aspect_16_9_txt;
					break;
				}
				return;
			case R.id.crop_aspect_1_2:
			case R.id.crop_aspect_1_2_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_1_2);
					aspectViewId = R.id.crop_aspect_1_2;
					aspectTextId = R.id.crop_aspect_1_2_txt;
					break;
				}
				return;
			case R.id.crop_aspect_2_1:
			case R.id.crop_aspect_2_1_txt:
				if (cropView != null) {
					cropView.setCropAspect(cropView.ASPECT_2_1);
					aspectViewId = R.id.crop_aspect_2_1;
					aspectTextId = R.id.crop_aspect_2_1_txt;
					break;
				}
				return;
			default:
				return;
		}

		selectAspect(aspectViewId, aspectTextId);

	}

	/**
	 * Back behaves like the Cancel button. Returning true consumes the key, so the default Back
	 * handling does not also run.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if ( ( keyCode == KeyEvent.KEYCODE_BACK ) )
		{
			if (callByTop) {
				goToTop();
			} else {
				finish();
			}

			return true;
		}

		return super.onKeyDown( keyCode, event );
	}

    /**
     * The order of steps matters. bindCropViews must run before an image is loaded because it sets
     * cropLayout, and the ad banner looks up its containers through getViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acrop);
        // From Android 11 the status bar is hidden through the insets controller; older versions
        // use the fullscreen window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars());
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


		imageUri = null;
		bindCropViews();
		setupAdBanner((RelativeLayout) getViewById(ViewIds.cropAdsSpace), (RelativeLayout) getViewById(ViewIds.adViewContainer),
				getString(R.string.ad_crop_banner_id));

		try {
			fromActivity = getIntent().getIntExtra("from_activity", -1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			callByTop = getIntent().getBooleanExtra("CallByTop", false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		try {
			// A missing preference yields the setvalue_no_uri string. The check below compares
			// against that same string, so a missing key leads to the picker.
			imageUri = Uri.parse(preferences.getString(getString(R.string.set_img_uri), getString(R.string.setvalue_no_uri)));
		} catch (Exception ex) {
		}


		if (imageUri != null && !String.valueOf(imageUri).equals(getString(R.string.setvalue_no_uri))) {
			cropView = new CropView(ACrop.this, imageUri);
			cropLayout.addView(cropView);
		} else {
			pickImage();
		}

	}

	@Override
	protected void onPause()
	{
		 super.onPause();
	}

   @Override
   protected void onResume()
   {

      super.onResume();
   }

	/**
	 * When the activity comes back without having launched the picker, an invalid saved URI sends
	 * the user to the top screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!returnedFromPicker && !ImageUriChecker.isValidUri(imageUri)) {
			returnToTop();
		}
		returnedFromPicker = false;
	}

	/**
	 * Releases the crop view and destroys the ad view. It then walks the whole layout tree to drop
	 * drawables, backgrounds and listeners before asking for a garbage collection.
	 */
	@Override
	protected void onDestroy() {
		if (cropView != null) {
			cropView.release();
			cropView = null;
		}
		cropLayout.removeAllViews();
		cropLayout = null;
		if (adView != null) adView.destroy();

		try
		{
			View rootView = findViewById(R.id.activity_crop);
			recycleView(rootView);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * A view's width and height are only nonzero after layout, so the container is matched to the
	 * crop view whenever the window gains or loses focus.
	 */
	@Override
	 public void onWindowFocusChanged(boolean hasFocus) {
		 super.onWindowFocusChanged(hasFocus);
		 if(cropView != null){
			 resizeCropLayout(cropView.getWidth(),cropView.getHeight());
		 }
	 }

	/**
	 * Returns early, with no request, when the interval check fails or the consent code is -10.
	 * Code 10 requests personalized ads; any other code adds the npa extra for non-personalized
	 * ads.
	 */
	private void loadAd(final RelativeLayout adsSpace, final String adUnitId){
		boolean intervalPassed;
		Context appContext = getApplicationContext();
		long currentMillis = System.currentTimeMillis();
		intervalPassed = AppSettings.checkInterval(appContext, currentMillis);
		adsAllowed = intervalPassed;
		if (!intervalPassed) {
			return;
		}


		int effectiveMode = AdConfig.getConsentCode(getApplicationContext());
		if (effectiveMode == -10) {
			return;
		}
		if (adView != null) {
			adView.setAdUnitId(adUnitId);
		}

		if (adView != null) {
			adView.setAdSize(getAdSize());
		}

		AdRequest adRequest;
		if (effectiveMode == 10) {
			adRequest = new AdRequest.Builder().build();
		} else {
			// request non-personalized ads
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();
		}

		if (adView != null) {
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if (!adsAllowed) {
						if (adView != null) {
							adView.removeAllViews();
						}
						adsSpace.removeAllViews();
					}
				}

				@Override
				public void onAdClicked() {
				}

				@Override
				public void onAdFailedToLoad(LoadAdError error) {
				}

				// Example: if admob_limit_number_each is 3, the third open sets adsAllowed to
				// false whatever checkAndRotate returned.
				@Override
				public void onAdOpened() {
					adOpenCount = adOpenCount + 1;
					adsAllowed = AppSettings.checkAndRotate(ACrop.this.getApplicationContext(), System.currentTimeMillis());
					if (adOpenCount >= ACrop.this.getResources().getInteger(R.integer.admob_limit_number_each)) {
						adsAllowed = false;
					}
				}
			});
		}

		if (adView != null) {
			adView.loadAd(adRequest);
		}


	}

	/**
	 * The ad space height is the stored scale converted from dp to pixels. The AdView is added to
	 * its container before loadAd runs because getAdSize measures that container.
	 */
	private void setupAdBanner(RelativeLayout adsSpace, RelativeLayout adContainer, String adUnitId) {
		adsSpace.getLayoutParams().height = (int) AppSettings.dpToPx(getApplicationContext(), AppSettings.getStoredScale(getApplicationContext()));
		adView = new AdView(ACrop.this);
		adContainer.addView(adView);
		loadAd(adsSpace, adUnitId);
	}

	/**
	 * Converts the container width from pixels to dp for the adaptive banner. For example, 1080 px
	 * at density 2.625 gives 411 dp. A width of 0, meaning the container has not been laid out
	 * yet, falls back to the screen width.
	 */
	private AdSize getAdSize() {
		DisplayMetrics metrics = AppSettings.INSTANCE.getDisplayMetrics(this);
		float density = metrics.density;
		RelativeLayout adsSpace = (RelativeLayout) getViewById(ViewIds.adViewContainer);
		float containerWidth = adsSpace.getWidth();
		int adWidth = (int) ((containerWidth == 0 ? metrics.widthPixels : containerWidth) / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	/**
	 * Makes this activity the click listener for the confirm and cancel buttons and for all 13
	 * aspect icons and their labels. It then highlights the free aspect as the starting choice.
	 */
	private void bindCropViews() {
		cropLayout = (RelativeLayout) findViewById(R.id.crop_image_layout);

		findViewById(R.id.crop_image_enter).setOnClickListener(this);
		findViewById(R.id.crop_image_cancel).setOnClickListener(this);

		findViewById(R.id.crop_aspect_free).setOnClickListener(this);
		findViewById(R.id.crop_aspect_original).setOnClickListener(this);
		findViewById(R.id.crop_aspect_1_1).setOnClickListener(this);
		findViewById(R.id.crop_aspect_3_4).setOnClickListener(this);
		findViewById(R.id.crop_aspect_4_3).setOnClickListener(this);
		findViewById(R.id.crop_aspect_4_5).setOnClickListener(this);
		findViewById(R.id.crop_aspect_5_4).setOnClickListener(this);
		findViewById(R.id.crop_aspect_2_3).setOnClickListener(this);
		findViewById(R.id.crop_aspect_3_2).setOnClickListener(this);
		findViewById(R.id.crop_aspect_9_16).setOnClickListener(this);
		findViewById(R.id.crop_aspect_16_9).setOnClickListener(this);
		findViewById(R.id.crop_aspect_1_2).setOnClickListener(this);
		findViewById(R.id.crop_aspect_2_1).setOnClickListener(this);
		findViewById(R.id.crop_aspect_free_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_original_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_1_1_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_3_4_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_4_3_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_4_5_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_5_4_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_2_3_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_3_2_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_9_16_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_16_9_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_1_2_txt).setOnClickListener(this);
		findViewById(R.id.crop_aspect_2_1_txt).setOnClickListener(this);

		selectAspect(R.id.crop_aspect_free, R.id.crop_aspect_free_txt);
	}

	/**
	 * When no view matches the previous id, for example on the first call, the cast call throws a
	 * NullPointerException. That exception is swallowed, so only the new icon gets the filter.
	 */
	private void selectAspect(int aspectViewId, int aspectTextId) {
		try {
			((ImageView) findViewById(selectedAspectId)).clearColorFilter();
		} catch (NullPointerException ignored) {}
		selectedAspectId = aspectViewId;
		ImageView selectedView = (ImageView) findViewById(aspectViewId);
		selectedView.setColorFilter(ContextCompat.getColor(ACrop.this, R.color.crop_selected_color));
	}

	/**
	 * commit writes synchronously, so the key the next onCreate reads is already stored. Any
	 * failure is ignored and the URI simply is not remembered.
	 */
	private void saveImageUri(Uri uri) {
		try {
			Resources resources = getResources();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			editor.putString(resources.getString(R.string.set_img_uri), uri.toString());
			editor.commit();
		} catch (Exception ignored) {
		}
	}

	private void resizeCropLayout(int width, int height) {
		ViewGroup.LayoutParams params = cropLayout.getLayoutParams();
		params.width = width;
		params.height = height;
		cropLayout.setLayoutParams(params);
		cropLayout.setGravity(Gravity.CENTER);
	}

	/**
	 * Unlike returnToTop, this leaves earlier screens open and passes no CALL_TOP extra.
	 */
	private void goToTop() {
		startActivity(new Intent(getApplicationContext(), ATop.class));
		finish();
	}

	/**
	 * Closes the screens recorded by fromActivity before starting ATop with CALL_TOP set, then
	 * finishes this activity.
	 */
	private void returnToTop() {
		finishSourceActivities();
		Intent intent = new Intent(getApplicationContext(), ATop.class);
		intent.putExtra("CALL_TOP", true);
		startActivity(intent);
		finish();
	}

	private void pickImage() {
		System.gc();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Set before the picker opens: Android calls onRestart before onActivityResult, and that
		// onRestart must not send the user back to the top screen.
		returnedFromPicker = true;
		startActivityForResult(intent, requestCodeGetContent);
	}

	/**
	 * Does nothing while getCropStatus is negative. Otherwise it closes the earlier screens and
	 * opens AEdit with a flag marking that the image came from cropping.
	 */
	private void confirmCrop() {
		if (cropView.getCropStatus() >= 0) {
			finishSourceActivities();
			Intent intent = new Intent(getApplicationContext(), AEdit.class);
			intent.putExtra("From_ACropActivity_Cropped", true);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Closes earlier screens through their static references. Each finish is wrapped separately,
	 * so a null or already finished reference does not stop the next one. For example,
	 * fromActivity 0 closes the top and detail screens, while 1 closes the detail and grid
	 * screens.
	 */
	private void finishSourceActivities() {
		if (fromActivity == 0) {
			try {
				ATop.topActivity.finish();
			} catch (Exception ignored) {}
			try {
				ImageDetailActivity.sourceActivity.finish();
			} catch (Exception ignored) {}
		}

		if (fromActivity == 1) {
			try {
				ImageDetailActivity.sourceActivity.finish();
			} catch (Exception ignored) {}

			try {
				ImageGridActivity.gridActivity.finish();
			} catch (Exception ignored) {}
		}
	}

	/**
	 * Yes opens the picker again, the cancel button returns to the top screen, and dismissing the
	 * dialog any other way also reopens the picker.
	 */
	private void showLoadErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(ACrop.this);
		dialog.setMessage(getString(R.string.error_load_img_for_select));
		dialog.setPositiveButton(getString(R.string.yes), (dialogInterface, i) -> pickImage());
		dialog.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> returnToTop());
		dialog.setOnCancelListener(dialogInterface -> pickImage());
		dialog.create();
		dialog.show();
	}

	/**
	 * A null URI is ignored. The URI is saved to preferences and to the field only after the
	 * CropView has been built and added. Any exception shows a toast and reopens the picker
	 * instead.
	 */
	private void loadImage(Uri imageUri) {
		if (imageUri != null) {
			try {
				cropView = new CropView(ACrop.this, imageUri);
				cropLayout.addView(cropView);

				if(cropView != null){
					resizeCropLayout(cropView.getWidth(), cropView.getHeight());
				}

				saveImageUri(imageUri);
				this.imageUri = imageUri;
			} catch (Exception e) {
				e.printStackTrace();
				AppSettings.showToast(getApplicationContext(), getString(R.string.error_load_img_for_select));
				pickImage();
			}
		}

	}

	/**
	 * While imageLoaded is false, shows the top-screen load error and returns to ATop.
	 */
	public final void checkImageLoaded() {
		if (!imageLoaded) {
			AppSettings.showToast(getApplicationContext(), getString(R.string.error_load_img_for_top));
			returnToTop();
		}
	}

	/**
	 * Looks up views once and keeps them in a lazily created cache. A lookup that found nothing
	 * stores null, and because get then returns null, that id is searched again on the next call.
	 */
	public View getViewById(int id) {
		if (viewCache == null) {
			viewCache = new HashMap<>();
		}
		View view = viewCache.get(id);
		if (view == null) {
			view = findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}

	/**
	 * Depth-first: each view is cleared and then all of its children are recursed into, and
	 * listeners are removed last.
	 */
	private void recycleView(View rootView) {
		if (rootView instanceof ImageView) {
			ImageView iv = (ImageView) rootView;
			iv.setImageDrawable(null);
			iv.setContentDescription(null);
		}
		rootView.setBackground(null);
		if (rootView instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) rootView;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = vg.getChildAt(i);
				recycleView(child);
			}
		}
		rootView.setOnClickListener(null);
		rootView.setOnLongClickListener(null);
		rootView.setOnKeyListener(null);
	}

	private HashMap<Integer, View> viewCache;


}
