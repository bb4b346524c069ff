/*
 * Shows a screen after an image is saved: it counts the save in shared preferences, shows a banner
 * ad and lets the user share the image or leave. onCreate reads the image URI from the launching
 * intent and increments the saved counter. It then sizes and loads the banner through setupAdView
 * and loadAd, and wires the buttons to onClick. Both share paths build ACTION_SEND intents around
 * imageUri: shareToApp targets one installed activity picked by its class name, and shareMore
 * opens the system chooser. The ad listener callbacks can switch adsEnabled off, and a later close
 * of the ad then clears the banner.
 */
package app.website.addquick.neoneffect

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.preference.PreferenceManager
import app.image.AppSettings
import app.image.ViewIds
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class ASave : Activity(), View.OnClickListener {
    private var imageUri: String? = null
    private var adView: AdView? = null
    /**
     * Counts how often the banner was opened during this activity's life and is compared with
     * admob_limit_number_each in onAdOpened.
     */
    private var openCount = 0
    /**
     * Set from the time check in loadAd and updated on each open; onAdClosed reads it to decide
     * whether to remove the banner.
     */
    private var adsEnabled = true

    private val adSize: AdSize
        get() {
            val displayMetrics = AppSettings.INSTANCE.getDisplayMetrics(this)
            val density = displayMetrics.density
            val adContainer = findViewById<RelativeLayout>(ViewIds.AD_VIEW_CONTAINER)
            var adWidthPixels = adContainer.width.toFloat()
            // The container width is 0 before the first layout pass, as it is when onCreate runs,
            // so the screen width is used instead. Example: 1080 px at density 2.625 gives 411 dp
            // for the adaptive size.
            if (adWidthPixels == 0f) {
                adWidthPixels = displayMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }

    private fun bindClickListeners() {
        findViewById<View>(R.id.saved_top_t)?.setOnClickListener(this)
        findViewById<View>(R.id.saved_back_t)?.setOnClickListener(this)
        findViewById<View>(R.id.save_twitter)?.setOnClickListener(this)
        findViewById<View>(R.id.save_face)?.setOnClickListener(this)
        findViewById<View>(R.id.save_line)?.setOnClickListener(this)
        findViewById<View>(R.id.save_insta)?.setOnClickListener(this)
        findViewById<View>(R.id.save_more)?.setOnClickListener(this)
        findViewById<View>(R.id.save_back)?.setOnClickListener(this)
        findViewById<View>(R.id.save_to_top)?.setOnClickListener(this)
    }

    private fun loadAd(container: RelativeLayout, adUnitId: String) {
        // When this time gate returns false, no request is made and the AdView stays in its
        // container unloaded.
        adsEnabled = AppSettings.checkInterval(applicationContext, System.currentTimeMillis())

        if (!adsEnabled) return

        val consentCode = AdConfig.getConsentCode(applicationContext)
        // A consent code of -10 skips the request entirely, leaving the banner container empty.
        if (consentCode == -10) return

        // The unit id and size are set before loading. adView is non-null here because setupAdView
        // creates it before calling this method.
        adView?.apply {
            this.adUnitId = adUnitId
            setAdSize(this@ASave.adSize)
        }

        // Consent code 10 sends a plain request. Any other code adds AdMob's "npa"=1 extra, which
        // asks for non-personalized ads.
        val adRequest = if (consentCode == 10) {
            AdRequest.Builder().build()
        } else {
            val extras = Bundle().apply {
                putString("npa", "1")
            }
            AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        }

        adView?.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Clears the banner only when an earlier onAdOpened turned ads off, emptying both
                // the AdView and its container.
                if (!adsEnabled) {
                    adView?.removeAllViews()
                    container.removeAllViews()
                }
            }

            override fun onAdFailedToLoad(errorCode: LoadAdError) {
            }

            override fun onAdOpened() {
                // openCount is per activity instance and resets on every new ASave. Reaching the
                // resource limit disables ads even when checkAndRotate allowed them.
                openCount++
                adsEnabled = AppSettings.checkAndRotate(applicationContext, System.currentTimeMillis())
                if (openCount >= resources.getInteger(R.integer.admob_limit_number_each)) {
                    adsEnabled = false
                }
            }

            override fun onAdClicked() {
            }
        }

        adView?.loadAd(adRequest)
    }

    /**
     * Queries the activities that accept the share intent and starts the first whose class name
     * contains the fragment, for example ".facebook.". If starting it throws, the next match is
     * tried. If no match starts, a toast asks the user to install the app.
     */
    private fun shareToApp(name: String) {
        val intent = Intent(Intent.ACTION_SEND)
        attachShareExtras(intent)
        val matches = packageManager.queryIntentActivities(intent, 0)
        for (i in matches.indices) {
            if (matches[i].activityInfo.name.contains(name)) {
                val activityInfo = matches[i].activityInfo
                intent.component = ComponentName(
                    activityInfo.applicationInfo.packageName,
                    activityInfo.name
                )
                try {
                    startActivity(intent)
                } catch (ignored: Exception) {
                    continue
                }
                return
            }
        }
        AppSettings.showToast(applicationContext, getString(R.string.instorllapp))
    }

    override fun onDestroy() {
        System.gc()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_asave)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // The double-bang throws when the launching intent has no extras; a missing key only
        // leaves imageUri null.
        imageUri = intent.extras!!.getString("SEND_IMAGE_URI")
        incrementSavedCount()

        val adsSpace = findViewById<RelativeLayout>(ViewIds.SAVE_ADS_SPACE)
        val adViewContainer = findViewById<RelativeLayout>(ViewIds.AD_VIEW_CONTAINER)

        val adId = getString(R.string.ad_save_banner_id)
        setupAdView(adsSpace, adViewContainer, adId)

        bindClickListeners()
    }

    /**
     * Call this method when loading the activity to initialize the banner.
     */
    private fun setupAdView(adsSpace: RelativeLayout, adContainer: RelativeLayout, adUnitId: String) {
        val lp = adsSpace.layoutParams
        // Sets the outer area's height from AppSettings before any ad arrives, so the space is
        // reserved up front.
        lp.height = AppSettings.dpToPx(applicationContext, AppSettings.getStoredScale(applicationContext)).toInt()

        // Created and attached before loadAd, which configures and loads only through adView and
        // does nothing to a null one.
        adView = AdView(this).also {
            adContainer.addView(it)
        }

        loadAd(adContainer, adUnitId)
    }

    /**
     * Fills the intent used by shareToApp with the app name, the image stream and grant flags, and
     * returns the same instance.
     */
    private fun attachShareExtras(intent: Intent): Intent {
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name_to_send))
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }

    /**
     * Back finishes without setResult, so the caller gets the default canceled result. Other keys
     * return false and are not consumed here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return false
    }

    /**
     * Increment the number of times the user has saved an image.
     */
    private fun incrementSavedCount() {
        try {
            val sp = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val editor = sp.edit()
            // Reads and writes under the same string-resource key, and commit writes
            // synchronously. Any exception is swallowed, so a preferences failure does not stop
            // the screen from opening.
            val current = sp.getInt(getString(R.string.set_saved_count), 0)
            editor.putInt(getString(R.string.set_saved_count), current + 1).commit()
        } catch (ignored: Exception) {}
    }

    private fun shareMore() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri))
        shareIntent.putExtra(Intent.EXTRA_TEXT, "by " + getString(R.string.app_name_to_send) + " (Android App)")
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            // The chooser lets the user pick any target that accepts the image; if starting it
            // throws, a send-error toast is shown instead.
            startActivity(Intent.createChooser(shareIntent, resources.getText(R.string.more)))
        } catch (ex: Exception) {
            AppSettings.showToast(applicationContext, getString(R.string.sendError))
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.save_back, R.id.saved_back_t -> finish()
            // Only these two buttons return RESULT_OK, so the caller can tell a request to go to
            // the top apart from a plain back.
            R.id.saved_top_t, R.id.save_to_top -> {
                setResult(RESULT_OK, Intent())
                finish()
            }
            R.id.save_face -> shareToApp(".facebook.")
            R.id.save_insta -> shareToApp(".instagram.")
            R.id.save_line -> shareToApp(".line.")
            R.id.save_more -> shareMore()
            R.id.save_twitter -> shareToApp(".twitter.")
        }
    }

}
