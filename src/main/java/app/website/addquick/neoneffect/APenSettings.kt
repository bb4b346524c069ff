/*
 * Shows one of two screens, chosen by the "toSetting" extra: a grid of colors taken from a
 * resource array, or a list of six pen types with the caller's current type highlighted. A tap on
 * either screen finishes the activity with RESULT_OK and an Intent that carries the chosen color
 * or the pen type number 1 to 6. The caller reads that Intent in its onActivityResult. When the
 * device is online, a banner ad is loaded under the content. Its listener counts openings and
 * removes the banner once showing is no longer allowed.
 */
package app.website.addquick.neoneffect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.website.addquick.neoneffect.activity.AEdit

import databinding.PenSettingsBinding

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import app.image.AppSettings
import app.image.ArrayIds
import app.image.ColorIds
import app.image.ConnectivityUtils
import app.image.DrawableIds
import app.image.ExtraResourceIds
import app.image.LayoutIds
import app.image.ResourceIds
import app.image.StringIds

class APenSettings : Activity(), View.OnClickListener {
    private lateinit var binding: PenSettingsBinding
    private var adView: AdView? = null
    private var colorAdapter: ColorAdapter? = null
    /**
     * Counts how often the banner has been opened in this activity. onAdOpened compares it with
     * the maxAdClicks integer resource.
     */
    private var adClicks = 0
    /**
     * Becomes false when the interval check, the rotation check or the click cap refuses ads. The
     * next onAdClosed then empties the banner and its container.
     */
    private var canShowAds = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PenSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 113 is the request code AEdit sends for its pen color request, so that caller gets the
        // color grid. Any other value shows the pen type list, including the default 0 used when
        // the extra is missing.
        if (intent.getIntExtra("toSetting", 0) == 113) {
            setupColorGrid()
        } else {
            showSelectedSettingType()
        }
        loadAdmob(binding.penSettingAdsSpace, binding.adViewContainer, getString(StringIds.adSelectColorBannerId))
        setupBackButton()
    }

    public override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun setupBackButton() {
        val back = findViewById<View>(ResourceIds.back)
        back.setOnClickListener(this)
    }

    private fun setupColorGrid() {
        findViewById<View>(ResourceIds.colorSelectionLayout).visibility = View.VISIBLE
        findViewById<View>(ResourceIds.penSettingsLayout).visibility = View.GONE

        // The colors are copied into a list because ArrayAdapter takes a List. The click listener
        // still reads the original array. Both keep the same order, so grid position 3 returns
        // array[3].
        val colors = ArrayList<Int>()
        val array = resources.getIntArray(ArrayIds.colorSelection)
        for (color in array) colors.add(color)

        colorAdapter = ColorAdapter(applicationContext, LayoutIds.colorItem, colors)
        val colorGrid = findViewById<GridView>(ResourceIds.colorGrid)
        colorGrid.adapter = colorAdapter
        colorGrid.setOnItemClickListener { _, _, position, _ ->
            val selectedColor = array[position]
            // The class named in this Intent plays no part in delivery. setResult hands the extras
            // back to whichever activity started this one for a result.
            val data = Intent(applicationContext, AEdit::class.java)
            data.putExtra(getString(StringIds.penColorKey), selectedColor)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    private fun showSelectedSettingType() {
        findViewById<View>(ResourceIds.colorSelectionLayout).visibility = View.GONE
        findViewById<View>(ResourceIds.penSettingsLayout).visibility = View.VISIBLE

        val settingsContainer = findViewById<View>(ResourceIds.penSettingsLayout)
            .findViewById<LinearLayout>(ResourceIds.penTypeList)

        // The child ids are collected first, and then every child gets this activity as its click
        // listener. Only rows whose ids match penType1 to penType6 produce a result in onClick.
        val childCount = settingsContainer.childCount
        val ids = IntArray(childCount)
        for (i in 0 until settingsContainer.childCount) {
            ids[i] = settingsContainer.getChildAt(i).id
        }

        for (i in 0 until childCount) {
            findViewById<View>(ResourceIds.penSettingsLayout).findViewById<View>(ids[i]).setOnClickListener(this)
        }

        // The caller sends its current line pen type here. The matching row then gets the selected
        // text color and its "selected" icon.
        val selectedIndex = intent.getIntExtra("toSetting_currentType", 0)
        var selectedId = ResourceIds.penType1
        var drawableRes = DrawableIds.penType2Selected

        // Index 2 only changes the id, because the drawable was already initialised to the type 2
        // selected image.
        when (selectedIndex) {
            1 -> {
                selectedId = ResourceIds.penType1
                drawableRes = DrawableIds.penType1Selected
            }

            2 -> selectedId = ResourceIds.penType2
            3 -> {
                selectedId = ResourceIds.penType3
                drawableRes = DrawableIds.penType3Selected
            }

            4 -> {
                selectedId = ResourceIds.penType4
                drawableRes = DrawableIds.penType4Selected
            }

            5 -> {
                selectedId = ResourceIds.penType5
                drawableRes = DrawableIds.penType5Selected
            }

            6 -> {
                selectedId = ResourceIds.penType6
                drawableRes = DrawableIds.penType6Selected
            }
        }

        (findViewById<RelativeLayout>(selectedId).getChildAt(0) as TextView)
            .setTextColor(ContextCompat.getColor(this, ColorIds.selectedText))
        (findViewById<RelativeLayout>(selectedId).getChildAt(1) as ImageView)
            .setImageResource(drawableRes)
    }

    /**
     * Back finishes without calling setResult, so the caller receives RESULT_CANCELED. Each pen
     * type row returns its own number, from 1 to 6.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == ResourceIds.back) finish()
        else if (id == ResourceIds.penType1) finishWithResult(1)
        else if (id == ResourceIds.penType2) finishWithResult(2)
        else if (id == ResourceIds.penType3) finishWithResult(3)
        else if (id == ResourceIds.penType4) finishWithResult(4)
        else if (id == ResourceIds.penType5) finishWithResult(5)
        else if (id == ResourceIds.penType6) finishWithResult(6)
    }

    /**
     * The key for the value comes from a string resource, so it has to match the key the caller
     * uses to read the result.
     */
    private fun finishWithResult(value: Int) {
        val data = Intent(applicationContext, AEdit::class.java)
        data.putExtra(getString(StringIds.penTypeKey), value)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The adaptive banner API takes its width in dp. The width is the container's width in pixels,
     * or the screen width while the container has not been laid out yet and reports 0, divided by
     * the density. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val metrics = AppSettings.INSTANCE.getDisplayMetrics(this)
        val density = metrics.density
        var width = binding.adViewContainer.width.toFloat()
        if (width == 0.0f) width = metrics.widthPixels.toFloat()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            (width / density).toInt()
        )
    }

    private fun loadAdmob(adsSpace: RelativeLayout, container: RelativeLayout, adUnitId: String) {
        // When offline, nothing is added, so the ad space keeps its layout height.
        if (!ConnectivityUtils.isOnline(this)) return
        val parentLayoutParams = adsSpace.layoutParams
        // The ad space gets a fixed height: a stored scale converted from dp to pixels. The AdView
        // is added to the container before loadBanner configures it.
        parentLayoutParams.height = AppSettings.dpToPx(applicationContext, AppSettings.getStoredScale(applicationContext)).toInt()
        adView = AdView(this)
        container.addView(adView)
        loadBanner(container, adUnitId)
    }

    private fun loadBanner(container: RelativeLayout, adUnitId: String) {
        // When the interval check refuses an ad, the empty AdView is left in the container and no
        // request is sent.
        canShowAds = AppSettings.checkInterval(applicationContext, System.currentTimeMillis())
        if (!canShowAds) return

        adView?.adUnitId = adUnitId
        adView?.setAdSize(getAdSize())

        val adRequest = AdRequest.Builder().build()
        adView?.adListener = object : AdListener() {
            override fun onAdClicked() {}

            override fun onAdClosed() {
                if (!canShowAds) {
                    adView?.removeAllViews()
                    container.removeAllViews()
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {}

            // Each opening first asks checkAndRotate whether ads may continue. Reaching the
            // maxAdClicks count then forces canShowAds to false, whatever checkAndRotate returned.
            override fun onAdOpened() {
                adClicks++
                canShowAds = AppSettings.checkAndRotate(applicationContext, System.currentTimeMillis())
                if (adClicks >= resources.getInteger(ExtraResourceIds.maxAdClicks)) {
                    canShowAds = false
                }
            }
        }

        adView?.loadAd(adRequest)
    }

    /**
     * Each grid cell is inflated from the colorItem layout, and that layout's root must be an
     * ImageView. A reused convertView is only tinted again. A null item is tinted black.
     */
    inner class ColorAdapter(context: Context, resource: Int, objects: List<Int>) :
        ArrayAdapter<Int>(context, resource, objects) {
        private val layoutId = resource

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: (context
                .getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(layoutId, null)

            val image = view as ImageView
            val color = if (getItem(position) != null)
                getItem(position)!! else Color.BLACK

            image.setColorFilter(color)
            return view
        }
    }

    /**
     * The adapter's list is cleared and the reference dropped before the activity is destroyed.
     */
    override fun onDestroy() {
        colorAdapter?.clear()
        colorAdapter = null
        System.gc()
        super.onDestroy()
    }
}
