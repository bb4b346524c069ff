/*
 * Shows an info and settings screen with the app version, a gallery type chooser, an ads toggle, a
 * consent button, and links to rate, share, the website and the privacy policy. onCreate inflates
 * the binding and sets up an adaptive banner ad, but only when online, before initViews registers
 * the activity as the click listener. Every tap goes through onClick. The privacy policy opens in
 * a WebView stacked on webContainer and is tracked by currentState, so the back button and back
 * key either remove that WebView or finish with RESULT_OK. Whether ads show depends on AppSettings
 * interval checks and a cap on ad opens.
 */
package app.website.addquick.neoneffect.activity

import app.preferences.PreferenceHelper
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import app.image.AppSettings
import app.image.ConnectivityUtils
import app.image.ExtraResourceIds
import app.image.ResourceIds
import app.image.StringIds
import app.website.addquick.neoneffect.ATop
import databinding.ActivityInfoBinding
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import analytics.AnalyticsConsent
import helper.GdprHelper

class AInfo : Activity(), View.OnClickListener {

    private lateinit var binding: ActivityInfoBinding
    private var webContainer: FrameLayout? = null
    private lateinit var gdprHelper: GdprHelper

    /**
     * Set by loadAd and again on every ad open. When it is false at the moment an ad closes, the
     * banner views are removed.
     */
    private var adsAllowed = true
    private var adView: AdView? = null
    /**
     * Counts ad opens during this activity instance only. onAdOpened compares it against
     * max_ad_clicks.
     */
    private var clickCount = 0

    // baseState: info screen shown, webState: privacy policy WebView on top
    private val baseState = 221
    private val webState  = 222
    private var currentState = baseState

    /**
     * When offline, it returns before sizing adsSpace or creating an AdView, so adView stays null
     * and onDestroy has nothing to destroy.
     */
    private fun setupAdBanner(adsSpace: RelativeLayout, bannerContainer: RelativeLayout, adUnitId: String) {
        if (!ConnectivityUtils.isOnline(this)) return

        val scale = AppSettings.getStoredScale(applicationContext)
        val height = AppSettings.dpToPx(applicationContext, scale)
        adsSpace.layoutParams.height = height.toInt()

        // The new AdView is stored in adView before loadAd runs, because loadAd configures the
        // banner only through adView.
        bannerContainer.addView(AdView(this).also { adView = it })
        loadAd(bannerContainer, adUnitId)
    }

    private fun setGalleryLabel(type: Int) {
        // Any type other than 1 or 2, including negative values, shows label 0.
        val labelId = when (type) {
            1 -> StringIds.gallery_type_label_1
            2 -> StringIds.gallery_type_label_2
            else -> StringIds.gallery_type_label_0
        }
        binding.galleryTypeText.text = getString(labelId)
    }

    private fun showVersionName() {
        val pm = packageManager
        val version: String = try {
            // A null versionName and a failed lookup both leave the version text empty.
            pm.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace(); ""
        }
        findViewById<TextView>(ResourceIds.version_text).text = version
    }

    private fun openPrivacyPolicy() {
        try {
            val wv = WebView(this)
            // If webContainer is null, the !! throws a NullPointerException, and the catch below
            // opens the same policy in an external viewer instead.
            webContainer!!.addView(wv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // A consent status of 1 selects url_pp_ja, and every other status selects url_pp_gdpr.
            // The fallback in the catch block uses the same rule.
            val url = if (gdprHelper.getConsentStatus(this) == 1)
                Uri.parse(getString(StringIds.url_pp_ja)) else Uri.parse(getString(StringIds.url_pp_gdpr))
            wv.loadUrl(url.toString())
            // The state changes only after the WebView has been added and loading has started. If
            // anything throws first, the state stays at base and back finishes the activity.
            currentState = webState
        } catch (e: NullPointerException) {
            val intent = Intent(Intent.ACTION_VIEW,
                if (gdprHelper.getConsentStatus(this) == 1)
                    Uri.parse(getString(StringIds.url_pp_ja))
                else Uri.parse(getString(StringIds.url_pp_gdpr))
            )
            startActivity(intent)
        }
    }

    /**
     * Updates AnalyticsConsent first, then stores the flag under ads_preference_key. initViews
     * reads that same key to restore the switch, defaulting to false.
     */
    private fun saveAdsPreference(enabled: Boolean) {
        AnalyticsConsent.setEnabled(enabled)
        try {
            val prefs = PreferenceHelper.getPreferences(this)
            val editor = prefs.edit()
            editor.putBoolean(getString(StringIds.ads_preference_key), enabled)
            editor.apply()
        } catch (e: Exception) { }
    }

    private fun shareApp() {
        val link = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        val i = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            // trimIndent drops the blank first and last lines and the shared indentation. That
            // leaves two lines: the app name followed by "(Android App)", and the store link.
            putExtra(Intent.EXTRA_TEXT, "\n     ${getString(StringIds.app_name)}(Android App)\n     $link\n     ".trimIndent())
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // If no app can handle the share intent, a share_error toast is shown instead.
        try { startActivity(i) } catch (e: Exception) {
            AppSettings.showToast(applicationContext, getString(StringIds.share_error))
        }
    }

    private fun handleBack() {
        // Covers both the on-screen back button and the hardware back key.
        if (currentState == baseState) finishWithResult()
        else if (currentState == webState) {
            currentState = baseState
            // Removes the most recently added child, which is the policy WebView added by
            // openPrivacyPolicy.
            webContainer!!.removeViewAt(webContainer!!.childCount - 1)
        }
    }

    private fun showConsentPrompt() {
        // The progress indicator's visibility doubles as an in-flight guard, so taps while a
        // request is pending do nothing. Both the success callback and the error dialog hide the
        // indicator again.
        if (binding.consentProgress.visibility == View.GONE) {
            binding.consentProgress.visibility = View.VISIBLE
            gdprHelper.requestConsent(this, true,
                {
                    binding.consentProgress.visibility = View.GONE
                },
                { showConsentErrorDialog() }
            )
        }
    }

    private fun finishWithResult() {
        setResult(RESULT_OK, Intent(applicationContext, ATop::class.java))
        finish()
    }

    /**
     * The container width is 0 before layout, so the screen width in pixels is used instead.
     * Dividing by density gives the width in dp; for example, 1080 px at density 2.75 gives 392
     * dp.
     */
    private fun buildAdSize(): AdSize {
        val metrics = AppSettings.INSTANCE.getDisplayMetrics(this)
        val density = metrics.density
        var adWidthPx = binding.adViewContainer.width.toFloat()
        if (adWidthPx == 0f) adWidthPx = metrics.widthPixels.toFloat()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this, (adWidthPx / density).toInt()
        )
    }

    private fun initViews() {
        gdprHelper = GdprHelper()

        // The consent button is made visible and clickable only when the consent status is not 1.
        if (gdprHelper.getConsentStatus(this) != 1) {
            findViewById<View>(ResourceIds.consent_button).apply {
                visibility = View.VISIBLE
                setOnClickListener(this@AInfo)
            }
        }

        findViewById<View>(ResourceIds.info_view).setOnClickListener(this)
        findViewById<View>(ResourceIds.back_button).setOnClickListener(this)
        findViewById<View>(ResourceIds.rate_button).setOnClickListener(this)
        findViewById<View>(ResourceIds.share_button).setOnClickListener(this)
        findViewById<View>(ResourceIds.website_button).setOnClickListener(this)
        findViewById<View>(ResourceIds.privacy_policy_button).setOnClickListener(this)
        // openPrivacyPolicy and handleBack depend on this container being assigned here.
        webContainer = findViewById<FrameLayout>(ResourceIds.web_container)

        showVersionName()

        val adChecked = try {
            PreferenceHelper.getPreferences(applicationContext).getBoolean(getString(StringIds.ads_preference_key), false)
        } catch (e: Exception) { false }
        binding.adsSwitch.isChecked = adChecked
        binding.adsSwitch.setOnCheckedChangeListener { _, checked -> saveAdsPreference(checked) }

        // The stored count is used as the gallery type index and as the chooser's initially
        // checked item. It is read once, here.
        val current = AppSettings.INSTANCE.getStoredCount(this)
        setGalleryLabel(current)
        binding.galleryTypeRow.setOnClickListener { showTypeChooser(current) }
    }

    private fun rateApp(): Boolean {
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun loadAd(container: RelativeLayout, adUnitId: String) {
        // If the interval check fails, no ad unit, size or listener is set and nothing is
        // requested.
        adsAllowed = AppSettings.checkInterval(applicationContext, System.currentTimeMillis())
        if (!adsAllowed) return

        adView?.adUnitId = adUnitId
        adView?.setAdSize(buildAdSize())

        val request = AdRequest.Builder().build()
        adView?.adListener = object : AdListener() {
            override fun onAdClicked() { }

            override fun onAdClosed() {
                // The banner is cleared only after an open has switched ads off, either through
                // checkAndRotate or the click cap.
                if (!adsAllowed) { adView?.removeAllViews(); container.removeAllViews() }
            }
            override fun onAdFailedToLoad(adError: LoadAdError) { }

            // Every open increments clickCount and re-runs checkAndRotate. Once clickCount reaches
            // max_ad_clicks, adsAllowed is forced to false, whatever checkAndRotate returned.
            override fun onAdOpened() {
                clickCount++
                adsAllowed = AppSettings.checkAndRotate(applicationContext, System.currentTimeMillis())
                if (clickCount >= resources.getInteger(ExtraResourceIds.max_ad_clicks)) adsAllowed = false
            }
        }
        adView?.loadAd(request)
    }

    private fun showConsentErrorDialog() {
        AlertDialog.Builder(ContextThemeWrapper(this, android.R.style.Theme_Material_Dialog)).apply {
            setMessage(getString(StringIds.consent_dialog_message))
            setPositiveButton(getString(StringIds.consent_dialog_button)) { _, _ -> }
            create()
            show()
        }
        // Hides the progress indicator as soon as the dialog appears, which re-enables the consent
        // button's guard.
        binding.consentProgress.visibility = View.GONE
    }

    private fun showTypeChooser(checkedType: Int) {
        val items: Array<CharSequence> = arrayOf(
            getString(StringIds.gallery_type_label_0),
            getString(StringIds.gallery_type_label_1),
            getString(StringIds.gallery_type_label_2)
        )
        AlertDialog.Builder(this)
            .setTitle(getString(StringIds.gallery_type_title))
            .setSingleChoiceItems(items, checkedType) { dialog, clicked ->
                AppSettings.INSTANCE.saveCount(this, clicked)
                // The chosen index is saved as the stored count and shown right away. Cancelling
                // the dialog closes it after a single pick.
                setGalleryLabel(clicked)
                dialog.cancel()
            }
            .setPositiveButton(getString(StringIds.chooser_button)) { _, _ -> }
            .show()
    }

    /**
     * IDs not matched here, including info_view, are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            ResourceIds.back_button -> handleBack()
            ResourceIds.rate_button -> rateApp()
            ResourceIds.share_button -> shareApp()
            ResourceIds.website_button -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(StringIds.website_url))))
            ResourceIds.privacy_policy_button -> openPrivacyPolicy()
            ResourceIds.consent_button -> showConsentPrompt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adsSpace = binding.infoAdsSpace
        val bannerContainer = binding.adViewContainer
        val adUnitId = getString(StringIds.ad_info_banner_id)

        setupAdBanner(adsSpace, bannerContainer, adUnitId)

        initViews()
    }

    /**
     * Releases the banner if one was created.
     */
    override fun onDestroy() { adView?.destroy(); super.onDestroy() }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        when (keyCode) {
            // The back key is always consumed, so handleBack alone decides whether the screen
            // closes.
            KeyEvent.KEYCODE_BACK -> { handleBack(); true }
            else -> false
        }

    override fun onPause() { super.onPause() }
    override fun onResume() { super.onResume() }
}
