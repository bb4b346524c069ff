/*
 * Runs an info and settings screen with menu rows for closing, rating, sharing, opening the
 * website and the privacy policy, an ad-mute switch, and, for region code 0, a row that reopens
 * the ad consent form. onCreate inflates the layout, and setupViews routes every row to the single
 * onClick dispatcher and restores the mute switch. setupAdContainer then creates the AdView and
 * hands off to loadBannerAd, which loads an anchored adaptive banner only when the interval check
 * and the stored consent code allow it. viewState records whether a privacy-policy WebView sits on
 * top of infoFrame, so Close and Back first remove it and only finish on the next press.
 */
package app.website.addquick.neoneffect

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.image.AppSettings
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import java.net.MalformedURLException
import java.net.URL

/**
 * このアプリの設定画面
 */
class AInfo : Activity(), View.OnClickListener {
    /**
     * Created in setupAdContainer, so loadBannerAd and onDestroy reach it through safe calls.
     */
    private var adView: AdView? = null
    /**
     * Counts banner opens for this activity instance only and is compared against
     * admob_limit_number_each.
     */
    private var adOpenCount = 0
    /**
     * Set by checkInterval before loading and lowered after opens; onAdClosed reads it to decide
     * whether to remove the banner.
     */
    private var adsAllowed = true
    private var infoFrame: FrameLayout? = null
    private var consentForm: ConsentForm? = null


    /**
     * These two codes are the only values viewState takes; WEB_VIEW_STATE_CODE means the last
     * child of infoFrame is the WebView added by openPrivacyPolicy.
     */
    private val WEB_VIEW_STATE_CODE = 222
    private val DEFAULT_STATE_CODE = 221
    private var viewState = DEFAULT_STATE_CODE


    /**
     * アプリをシェアする
     */
    private fun shareApp() {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        // trimIndent removes the shared indentation, so the text is two lines: the app name
        // followed by "(Android App)", then the store URL.
        shareIntent.putExtra(Intent.EXTRA_TEXT, """
    ${getString(R.string.app_name)}(Android App)
    $uri
    """.trimIndent())
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // If no app handles ACTION_SEND, startActivity throws and a send-error toast is shown
        // instead.
        try {
            startActivity(shareIntent)
        } catch (e: Exception) {
            AppSettings.showToast(applicationContext, getString(R.string.sendError))
        }
    }

    private fun onCloseRequested() {
        // In the default state the screen finishes with RESULT_OK. In the WebView state the top
        // child of infoFrame is removed and the activity stays open.
        when (viewState) {
            DEFAULT_STATE_CODE -> finishOk()
            WEB_VIEW_STATE_CODE -> {
                viewState = DEFAULT_STATE_CODE
                infoFrame!!.removeViewAt(infoFrame!!.childCount - 1)
            }
        }
    }

    private fun requestConsent() {
        // The form loads asynchronously and is shown from onConsentFormLoaded, which reads the
        // consentForm field, so the field is assigned before load() is called.
        if (!AdConfig.isConsentUnavailable(applicationContext)) {
            consentForm = buildConsentForm()
            consentForm!!.load()
        } else {
            showConsentErrorDialog()
        }
    }

    private fun finishCanceled() {
        // Both finish helpers return an explicit Intent for ATop along with the result code.
        setResult(Activity.RESULT_CANCELED, Intent(applicationContext, ATop::class.java))
        finish()
    }

    private fun finishOk() {
        setResult(Activity.RESULT_OK, Intent(applicationContext, ATop::class.java))
        finish()
    }

    private val adSize: AdSize
        /**
         * 動的に広告サイズを生成する
         */
        get() {
            // When this runs from onCreate the container has not been laid out, so its width is 0
            // and the screen width is used. Pixels are divided by density to get dp. For example,
            // 1080 px at density 2.625 gives 411 dp.
            val displayMetrics = AppSettings.INSTANCE.getDisplayMetrics(this)
            val density = displayMetrics.density
            var adWidth = findViewById<RelativeLayout>(infoBannerId).width.toFloat()
            if (adWidth == 0f) {
                adWidth = displayMetrics.widthPixels.toFloat()
            }
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    this, (adWidth / density).toInt()
            )
        }

    private fun setupViews() {
        findViewById<View>(R.id.info_menu_close).setOnClickListener(this)
        findViewById<View>(R.id.info_menu_rating).setOnClickListener(this)
        findViewById<View>(R.id.info_menu_shares).setOnClickListener(this)
        findViewById<View>(R.id.info_menu_webs).setOnClickListener(this)
        findViewById<View>(R.id.info_menu_privacy_policy).setOnClickListener(this)
        // Region code 0 makes the consent row visible and clickable; for other regions it keeps
        // the visibility set in the layout.
        if (AdConfig.getRegionCode(applicationContext) == 0) {
            findViewById<View>(R.id.info_menu_setting_ad_eu).visibility = View.VISIBLE
            findViewById<View>(R.id.info_menu_setting_ad_eu).setOnClickListener(this)
        }
        infoFrame = findViewById<FrameLayout>(R.id.info_FrameLayout)
        showAppVersion()
        // If reading the preference fails, the switch starts unmuted.
        var isAdMute = false
        try {
            isAdMute = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    .getBoolean(getString(R.string.set_ad_mute), false)
        } catch (ignored: Exception) {
        }
        findViewById<Switch>(R.id.setting_switch_ad_mute).isChecked = isAdMute
        // The listener is attached after isChecked is set, so restoring the stored value does not
        // call applyAdMute.
        findViewById<Switch>(R.id.setting_switch_ad_mute).setOnCheckedChangeListener { _, isChecked -> applyAdMute(isChecked) }
    }

    /**
     * マーケットのレーティングを開く
     */
    private fun openMarketRating(): Boolean {
        // Returns false when no app handles the market scheme; onClick ignores the result.
        return try {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun loadBannerAd(container: RelativeLayout, adUnitId: String) {
        // Consent code -10 blocks the banner and code 10 requests personalized ads. Any other code
        // adds the npa=1 extras for non-personalized ads.
        adsAllowed = AppSettings.checkInterval(applicationContext, System.currentTimeMillis())
        if (!adsAllowed) return
        val consentCode = AdConfig.getConsentCode(applicationContext)
        if (consentCode == -10) return
        // Unit id and size are set on the AdView before loadAd is called.
        adView?.adUnitId = adUnitId
        adView?.adSize = adSize
        val adRequest = if (consentCode == 10) {
            AdRequest.Builder().build()
        } else { //非パーソナライズ広告
            val extras = Bundle()
            extras.putString("npa", "1")
            AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                    .build()
        }
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
            override fun onAdOpened() {
                // The banner is retired either when checkAndRotate reports the limit reached or
                // when this screen's own open count reaches admob_limit_number_each.
                adOpenCount++
                adsAllowed = AppSettings.checkAndRotate(applicationContext, System.currentTimeMillis())
                if (adOpenCount >= resources.getInteger(R.integer.admob_limit_number_each)) {
                    adsAllowed = false
                }
            }

            override fun onAdClicked() {}
            override fun onAdClosed() {
                // The banner is removed only once the opened ad closes; while adsAllowed stays true
                // it is left in place.
                if (!adsAllowed) {
                    // Clearing the container empties the banner area. The AdView object is kept
                    // until onDestroy destroys it.
                    adView?.removeAllViews()
                    container.removeAllViews()
                }
            }
        }
        adView?.loadAd(adRequest)
    }

    private fun buildConsentForm(): ConsentForm {
        // If the resource string is not a valid URL, privacyUrl stays null and is passed to the
        // builder as null.
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL(getString(R.string.addquick_url_pp_gdpr))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        return ConsentForm.Builder(this, privacyUrl)
                .withListener(object : ConsentFormListener() {
                    override fun onConsentFormLoaded() {
                        consentForm!!.show()
                    }

                    override fun onConsentFormOpened() {}
                    // PERSONALIZED stores 10 and NON_PERSONALIZED stores 11, the same codes
                    // loadBannerAd checks. Any other status resets consent and finishes with
                    // RESULT_CANCELED.
                    override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            AdConfig.setConsentCode(applicationContext, 10)
                            showChangedToast()
                        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            AdConfig.setConsentCode(applicationContext, 11)
                            showChangedToast()
                        } else {
                            AdConfig.resetConsent(applicationContext)
                            finishCanceled()
                        }
                    }

                    override fun onConsentFormError(errorDescription: String) {
                        showConsentErrorDialog()
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build()
    }

    private fun showConsentErrorDialog() {
        // API 21 and later get the Material dialog theme; older versions use the device default
        // dialog theme.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlertDialog.Builder(ContextThemeWrapper(this, android.R.style.Theme_Material_Dialog))
        } else { //Android 4.x 〜 5未満
            AlertDialog.Builder(ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog))
        }
        builder.setMessage(getString(R.string.gdpr_consent_error_message))
        builder.setPositiveButton(getString(R.string.ok)) { _, _ -> }
        builder.create()
        builder.show()
    }

    private fun setupAdContainer(informationAreaLayout: RelativeLayout, bannerContainer: RelativeLayout, unitId : String) {
        val params = informationAreaLayout.layoutParams
        // The layout params object is changed in place during onCreate, before the first layout
        // pass reads it. The height comes from the stored scale converted from dp to pixels.
        params.height = AppSettings.dpToPx(applicationContext, AppSettings.getStoredScale(applicationContext)).toInt()
        adView = AdView(this)
        bannerContainer.addView(adView)
        loadBannerAd(bannerContainer, unitId)
    }

    private fun showChangedToast() {
        AppSettings.showToast(applicationContext, "Changed")
    }

    private fun showAppVersion() {
        val manager = packageManager
        // The version stays an empty string when the package lookup fails or versionName is null.
        var version = ""
        try {
            version = manager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        findViewById<TextView>(R.id.info_menu_version).text = version
    }

    private val infoBannerId: Int
        /**
         * The same container id is used by onCreate for the banner and by adSize for measuring
         * width.
         */
        private get() = R.id.ad_view_container

    private fun openPrivacyPolicy() {
        try {
            // The WebView is stacked full-size on top of infoFrame and loads the GDPR or Japanese
            // policy URL depending on the region code.
            val web = WebView(this)
            infoFrame!!.addView(web, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            web.loadUrl(if (AdConfig.getRegionCode(applicationContext) == 0) Uri.parse(getString(R.string.addquick_url_pp_gdpr)).toString() else Uri.parse(getString(R.string.addquick_url_pp_ja)).toString())
            // viewState changes only after addView and loadUrl succeed, so a failure leaves the
            // close logic in the default state.
            viewState = WEB_VIEW_STATE_CODE
        } catch (e: NullPointerException) {
            // On a NullPointerException the same region-based URL is opened in an external viewer
            // instead.
            val uri: Uri
            if (AdConfig.getRegionCode(applicationContext) == 0) { //EU
                uri = Uri.parse(getString(R.string.addquick_url_pp_gdpr))
            } else { //Japan
                uri = Uri.parse(getString(R.string.addquick_url_pp_ja))
            }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }


    private fun applyAdMute(muted: Boolean) {
        //true:ミュート, false:ミュート解除
        val volume = if (muted) 0f else 0.01f
        MobileAds.setAppVolume(volume)
        try {
            val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            editor.putBoolean(getString(R.string.set_ad_mute), muted)
            // commit writes synchronously. If saving fails, the volume change has already been
            // applied.
            editor.commit()
        } catch (e: Exception) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.info_menu_close -> onCloseRequested()
            R.id.info_menu_rating -> openMarketRating()
            R.id.info_menu_shares -> shareApp()
            R.id.info_menu_webs -> {
                val uri = Uri.parse(getString(R.string.addquick_url))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            R.id.info_menu_setting_ad_eu -> requestConsent()
            R.id.info_menu_privacy_policy -> openPrivacyPolicy()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ainfo)
        setupViews()
        val informationAreaLayout = findViewById<RelativeLayout>(R.id.info_ads_space)
        val bannerContainer = findViewById<RelativeLayout>(infoBannerId)
        val unitId = getString(R.string.ad_info_banner_id)
        setupAdContainer(informationAreaLayout, bannerContainer, unitId)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Dropping the form reference and destroying the AdView happen before super.onDestroy.
        if (consentForm != null) {
            consentForm = null
        }
        adView?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 戻るボタンを押したらcallする
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCloseRequested()
            return true
        }
        return false
    }
}
