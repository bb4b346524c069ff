/*
 * Runs the image editor. It loads the chosen picture into a PaintView and connects the bottom tabs
 * (pen, eraser, adjust, filter, save) and their seek bars to that view. onCreate reads
 * preferences, binds listeners and then loads the image on a Main-dispatcher coroutine whose heavy
 * part runs on the IO dispatcher. When no picture URI is stored, it opens the system picker
 * instead. Pen color and line pen type come back from APenSettings through onActivityResult and
 * are written to preferences. A save writes a JPEG through a coroutine guarded by isSaving, then
 * shows a loaded interstitial or goes straight to ASave. Banner and interstitial ads are requested
 * only when online.
 */
package app.website.addquick.neoneffect.activity

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import app.website.addquick.neoneffect.APenSettings
import app.website.addquick.neoneffect.ASave
import app.website.addquick.neoneffect.ATop
import app.website.addquick.neoneffect.ImageUriChecker

import app.preferences.PreferenceHelper

import app.image.AnimIds
import app.image.AnimatorIds
import app.image.AppSettings
import app.image.ArrayIds
import app.image.BitmapLoader
import app.image.ColorIds
import app.image.ConnectivityUtils
import app.image.DimenIds
import app.image.DrawableIds
import app.image.ExtraResourceIds
import app.image.PaintView
import app.image.StringIds
import app.image.ViewIds
import app.image.ColorMatrixKt.createColorFilter
import app.image.ColorMatrixKt.createPaint as createFilterPaint

import databinding.ActivityEditBinding
import databinding.SubPenBinding

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AEdit : Activity(), View.OnClickListener {

    private val dialogTypeBack = 12
    private val dialogTypeBackAlt = 12
    /**
     * These are the dialog kinds for showConfirmDialog. Save and quit both show the back-to-top
     * confirmation, and clear asks before erasing the drawing.
     */
    private val dialogTypeSave = 22
    private val dialogTypeClear = 23
    private val dialogTypeQuit = 24
    /**
     * selectFilter uses this and isEffectPanelOpen to decide which filter sub-panel is visible.
     * The effect panel takes priority when both are set.
     */
    private var isGradientPanelOpen = false
    /**
     * Holds the effect strength, either reported by PaintView or last set on the effect seek bar.
     * selectFilter and reset_effect write it back into that bar.
     */
    private var savedProgress = 0
    /**
     * A small bitmap from BitmapLoader, or the default_thumbnail drawable when loading fails. It
     * is drawn into the filter buttons and recycled in onDestroy.
     */
    private var thumbnail: Bitmap? = null
    /**
     * Background for an unselected filter button above filterThreshold: the thumbnail on the item
     * background color.
     */
    private var normalFilterDrawable: BitmapDrawable? = null
    /**
     * Background for the selected filter button above filterThreshold: the thumbnail on the
     * selected icon color.
     */
    private var selectedFilterDrawable: BitmapDrawable? = null
    /**
     * Image for the selected filter button at or below filterThreshold: the thumbnail with the
     * check overlay.
     */
    private var checkedFilterDrawable: BitmapDrawable? = null
    /**
     * The ids of the highlighted tab icon, tab text and open menu. selectCategory and the tab
     * branches of onClick keep these in step.
     */
    private var currentIconId = 0
    private var currentTextId = 0
    private var currentMenuId = 0
    /**
     * The number of pen buttons, taken from pen_list's child count. Each button is found by the id
     * name pens_NN.
     */
    private var penCount = 0
    /**
     * The id of the pen button drawn as selected. selectPenColor and the pen color result restore
     * the previous button's background before moving this.
     */
    private var selectedPenButtonId = 0
    private var filterCount = 0
    private var defaultFilterId = 0
    /**
     * A counter read from preferences. onSaved checks it modulo 4.
     */
    private var adCounter = 0
    @JvmField
    var fromCrop = false
    /**
     * The eraser entry drawn as selected. It is passed as the "deselected" argument when another
     * eraser type is picked.
     */
    private var selectedEraserTextId = 0
    /**
     * Loaded from preferences and saved again after APenSettings returns a color. While this is
     * false, tapping the custom pen button opens the color screen.
     */
    private var hasCustomPenColor = false
    private var customPenColor = 0
    /**
     * A Main-dispatcher scope created in onCreate for loading and saving. It is cancelled and
     * dropped in onDestroy.
     */
    private var coroutineScope: CoroutineScope? = null
    private var isLoadingShown = false
    /**
     * True from startSave until the save ends. A second tap on save returns early while it is set.
     */
    private var isSaving = false
    private lateinit var binding: ActivityEditBinding
    private lateinit var bindingSubPen: SubPenBinding
    private var bannerAd: AdView? = null
    /**
     * Records whether canvasContainer is slid up, so animatePanel only animates on a change.
     */
    private var isPanelSlidUp = false
    /**
     * Counts banner openings, and is compared with the ad_show_limit resource.
     */
    private var adShowCount = 0
    private val panelStateHidden = 0
    /**
     * Set in onCreate before the first request and cleared by either load callback. onCreate does
     * not request again while this is set or while an ad is held.
     */
    private var interstitialRequested = false
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set as soon as a request is sent, before any ad arrives. onSaved therefore also checks
     * interstitialAd for null.
     */
    private var interstitialLoadStarted = false
    /**
     * True only while loadEditorImage constructs the PaintView. If onImageLoadFailed runs during
     * that time, it only records the failure, and loadEditorImage later reports it through
     * onLoadFailed.
     */
    private var suppressLoadError = false
    /**
     * Parsed from preferences in onCreate. It is compared with the empty_picture_uri string to
     * decide between loading and opening the picker.
     */
    private var imageUri: Uri? = null
    /**
     * The URI string passed to ASave as SEND_IMAGE_URI. It is a content URI on Android 10 and
     * later and a FileProvider URI before that.
     */
    private var shareUri: String? = null
    /**
     * Set by the save helpers: a MediaStore content URI string, or an absolute file path.
     */
    private var savedFilePath: String? = null
    private var editorView: PaintView? = null
    private var canvasContainer: RelativeLayout? = null
    private var saveBitmap: Bitmap? = null
    private var currentFilterId = 0
    private var currentFilterIndex = 0
    /**
     * Filters with an index at or below this value tint the thumbnail and use the effect panel.
     * Higher indexes use the background drawables and the gradient panel. The value comes from the
     * filter_limit integer resource.
     */
    private var filterThreshold = 0
    /**
     * Becomes false when checkInterval or checkAndRotate refuses, or when the show limit is
     * reached. onAdClosed then tears the banner down.
     */
    private var isBannerAllowed = true
    /**
     * Updated in onPause and onResume. saveImage and onSaved only continue to ASave while this is
     * true.
     */
    private var isResumed = true
    private var isEffectPanelOpen = true
    /**
     * These are request codes for startActivityForResult. openPenSettings also sends 113 and 114
     * as APenSettings' toSetting extra, and 113 selects the color grid there.
     */
    private val requestCamera = 111
    private val requestGallery = 112
    private val requestPenSettings = 113
    private val requestLinePen = 114
    private val requestSave = 222
    private var firstLaunchFlag = true
    private var isToolbarVisible = true
    /**
     * The line pen style number, 1 by default. It is loaded from and saved to preferences and
     * shown as a two-digit label.
     */
    private var linePenType = 1
    private val panelStateSmall = 1
    private val panelStateMedium = 2
    private val panelStateUnknown = -1
    /**
     * Starts as panelStateUnknown. animatePanel computes it once with computePanelState and keeps
     * it for the rest of the activity.
     */
    private var panelState = -1
    /**
     * Cleared by onImageLoadFailed. loadEditorImage checks it after construction to pick the
     * failure path.
     */
    private var isLoadSuccess = true

    /**
     * The tab styling is updated first, then PaintView gets linear or radial. Any id other than
     * the linear text counts as radial.
     */
    private fun selectGradientType(selectedTextId: Int, deselectedTextId: Int) {
        selectGradientTab(selectedTextId, deselectedTextId)
        val type = if (selectedTextId == ViewIds.gradient_linear_text) {
            editorView!!.GRADA_TYPE_LINEAR
        } else {
            editorView!!.GRADA_TYPE_RADIAL
        }
        editorView!!.setGraType(type)
    }

    /**
     * This is the picker path. Unlike loadEditorImage, it builds the PaintView on the main thread.
     * The view is attached before resizeCanvas, which sizes the container to the view's viewW and
     * viewH. setupFilterButtons needs the thumbnail from createFilterDrawables and a non-null
     * editorView.
     */
    private fun openImage(uri: Uri?) {
        if (uri != null) {
            editorView = PaintView(this, uri)
            createFilterDrawables()
            canvasContainer!!.addView(editorView)
            resizeCanvas(editorView!!.viewW.toInt(), editorView!!.viewH.toInt())
            editorView!!.invalidate()
            setupFilterButtons()
        }
    }

    /**
     * Buttons are found by the id name filter_NN with a two-digit index, so 7 gives filter_07 and
     * 12 gives filter_12. Buttons at or below filterThreshold show the thumbnail tinted by
     * PaintView's color filter for that index. Higher ones get the normal drawable as background.
     * The view is then reset to no adjustments and filter 0.
     */
    private fun setupFilterButtons() {
        val childCount = findViewById<LinearLayout>(ViewIds.filter_list).childCount
        for (filterIndex in 0 until childCount) {
            val indexString = if (filterIndex < 10) "0$filterIndex" else filterIndex.toString()
            val filterView = findViewById<ImageView>(resources.getIdentifier("filter_$indexString", "id", packageName))
            if (filterIndex <= filterThreshold) {
                filterView.setImageBitmap(thumbnail)
                if (editorView != null) {
                    filterView.setColorFilter(editorView!!.buildColorFilter(filterIndex))
                }
            } else {
                filterView.background = normalFilterDrawable
            }
        }
        editorView!!.resetAdjustments()
        editorView!!.setFilterType(0)
    }

    /**
     * The ad arrives asynchronously, and only onAdLoaded fills interstitialAd. Both callbacks
     * clear interstitialRequested so another request can be made.
     */
    private fun loadInterstitial(adUnitId: String) {
        if (!ConnectivityUtils.isOnline(this)) return
        val request = AdRequest.Builder().build()
        InterstitialAd.load(this, adUnitId, request, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
                interstitialRequested = false
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                interstitialAd = null
                interstitialRequested = false
            }
        })
        interstitialLoadStarted = true
    }

    /**
     * This compares the stored edit-area height (default 300) with the container height and the
     * absolute menu_height_extra. With stored 900 and extra 150: a container of 500 gives
     * (900-500)/2 = 200 > 150, so hidden. A container of 700 gives 100, not > 150, and 700+150 =
     * 850 < 900, so small. A container of 800 gives 950, not < 900, so medium.
     */
    private fun computePanelState(): Int {
        var state = panelState
        if (state == panelStateUnknown) {
            val containerHeight = canvasContainer!!.height.toFloat()
            val prefs = PreferenceHelper.getPreferences(applicationContext)
            val panelHeight = prefs.getInt(resources.getString(StringIds.edit_area_height), 300).toFloat()
            val extraHeight = resources.getDimension(DimenIds.menu_height_extra)
            state = if ((panelHeight - containerHeight) / 2.0f > Math.abs(extraHeight)) {
                panelStateHidden
            } else if (containerHeight + Math.abs(extraHeight) < panelHeight) {
                panelStateSmall
            } else {
                panelStateMedium
            }
        }
        return state
    }

    /**
     * Tapping a different pen button shows the toolbar, restores the old button's background, sets
     * the color on the view and marks the new button. Tapping the already selected button only
     * toggles the toolbar.
     */
    private fun selectPenColor(buttonId: Int, color: Int) {
        if (selectedPenButtonId != buttonId) {
            if (!isToolbarVisible) {
                setToolbarVisible(true)
            }
            findViewById<View>(selectedPenButtonId).setBackgroundColor(ContextCompat.getColor(this, ColorIds.item_background))
            selectedPenButtonId = buttonId
            editorView!!.setPenColor(color)
            findViewById<View>(selectedPenButtonId).background = ContextCompat.getDrawable(this, DrawableIds.subtitle_text)
        } else {
            setToolbarVisible(!isToolbarVisible)
        }
    }

    /**
     * Only used by saveBitmapToFile on versions before Android 10. It prefers the app folder under
     * public Pictures, then an app folder at the storage root. Otherwise it creates the Pictures
     * folder with mkdir, which makes only the last level. If that fails, opening the stream throws
     * and the save reports false.
     */
    private fun getOutputFile(fileName: String): File {
        val picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/" +
                getString(StringIds.pictures_folder)
        val picturesDir = File(picturesPath)
        if (picturesDir.exists()) {
            return File(picturesPath, fileName)
        }
        val legacyPath = Environment.getExternalStorageDirectory().path + "/" + getString(StringIds.app_folder)
        if (File(legacyPath).exists()) {
            return File(legacyPath, fileName)
        }
        if (!picturesDir.exists()) {
            picturesDir.mkdir()
        }
        return File(picturesDir, fileName)
    }

    /**
     * Writes only when a custom color exists. commit writes synchronously on the calling thread,
     * and exceptions are ignored so the color change still applies.
     */
    private fun saveCustomPenColor() {
        if (hasCustomPenColor) {
            val prefs = PreferenceHelper.getPreferences(applicationContext)
            try {
                val prefsEditor = prefs.edit()
                prefsEditor.putBoolean(getString(StringIds.custom_pen_flag), hasCustomPenColor)
                prefsEditor.putInt(getString(StringIds.custom_pen_color), customPenColor)
                prefsEditor.commit()
            } catch (ignored: Exception) {}
        }
    }

    /**
     * Stores the current line pen type so onCreate can restore it on the next launch.
     */
    private fun saveLinePenType() {
        val prefs = PreferenceHelper.getPreferences(applicationContext)
        try {
            val prefsEditor = prefs.edit()
            prefsEditor.putInt(getString(StringIds.line_style), linePenType)
            prefsEditor.commit()
        } catch (ignored: Exception) {}
    }

    private fun showSaveFailedToast() {
        Toast.makeText(applicationContext, getString(StringIds.save_failed), Toast.LENGTH_SHORT).show()
    }

    private fun setSavedFilePath(path: String?) {
        savedFilePath = path
    }

    /**
     * Inside a withContext lambda, this refers to the coroutine scope, so this method supplies the
     * activity as the Context.
     */
    private fun getActivityContext(): Context {
        return this
    }

    /**
     * The banner width is in dp: the container width, or the screen width while the container
     * still reports 0, divided by the density. For example, 720 px at density 2.0 gives 360 dp.
     */
    private fun buildAdSize(): AdSize {
        val metrics = AppSettings.INSTANCE.getDisplayMetrics(this)
        val density = metrics.density
        val width = binding.adViewContainer.width.toFloat()
        val adWidth = ((if (width == 0f) metrics.widthPixels.toFloat() else width) / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Slides canvasContainer up for true or down for false. It uses the full animators in the
     * small state and the half animators in the medium state. In the hidden state it returns
     * before updating isPanelSlidUp. A repeated request for the current position animates nothing.
     */
    private fun animatePanel(slide: Boolean) {
        if (panelState == panelStateUnknown) {
            panelState = computePanelState()
        }
        val state = panelState
        if (state == panelStateHidden) return
        if (isPanelSlidUp != slide) {
            val animResId = if (slide) {
                if (state == panelStateSmall) AnimatorIds.mute_sub_slide_up else AnimatorIds.mute_sub_slide_up_half
            } else {
                if (state == panelStateSmall) AnimatorIds.mute_sub_slide_down else AnimatorIds.mute_sub_slide_down_half
            }
            val anim = AnimatorInflater.loadAnimator(this, animResId) as AnimatorSet
            anim.setTarget(canvasContainer)
            anim.start()
        }
        isPanelSlidUp = slide
    }

    /**
     * Clears isLoadingShown as well, so the next showLoading can display the overlay again.
     */
    private fun hideLoading() {
        binding.loadingLayout.visibility = View.GONE
        isLoadingShown = false
    }

    /**
     * Values below 10 get a leading zero, so 3 shows "03" and 12 shows "12".
     */
    private fun updateLinePenTypeLabel(type: Int) {
        val label = findViewById<View>(ViewIds.pen_menu).findViewById<TextView>(ViewIds.line_pen_type_text)
        label.text = if (type < 10) "0$type" else "$type"
    }

    /**
     * Must run after setContentView, since every view, count and listener here comes from the
     * inflated layout. The seek bar listeners check editorView for null because the image may
     * still be loading on the coroutine.
     */
    private fun bindViews() {
        canvasContainer = findViewById(ViewIds.canvas_container)
        // Holding the button shows the original image until the finger lifts. The touch is always
        // consumed.
        findViewById<View>(ViewIds.see_original_button).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                editorView?.setShowOriginal(true)
            } else if (event.action == MotionEvent.ACTION_UP) {
                editorView?.setShowOriginal(false)
            }
            true
        }

        findViewById<View>(ViewIds.tab_pen).setOnClickListener(this)
        findViewById<View>(ViewIds.tab_eraser).setOnClickListener(this)
        findViewById<View>(ViewIds.tab_adjust).setOnClickListener(this)
        findViewById<View>(ViewIds.tab_filter).setOnClickListener(this)
        findViewById<View>(ViewIds.tab_spare).setOnClickListener(this)
        findViewById<View>(ViewIds.tab_save).setOnClickListener(this)
        findViewById<View>(ViewIds.eraser_normal_icon).setOnClickListener(this)
        findViewById<View>(ViewIds.eraser_normal_text).setOnClickListener(this)
        findViewById<View>(ViewIds.eraser_linear_icon).setOnClickListener(this)
        findViewById<View>(ViewIds.eraser_linear_text).setOnClickListener(this)
        findViewById<View>(ViewIds.eraser_radial_icon).setOnClickListener(this)
        findViewById<View>(ViewIds.eraser_radial_text).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_eraser_size).setOnClickListener(this)
        findViewById<View>(ViewIds.clear_button).setOnClickListener(this)
        findViewById<View>(ViewIds.undo_button).setOnClickListener(this)
        findViewById<View>(ViewIds.redo_button).setOnClickListener(this)
        findViewById<View>(ViewIds.close_adjust_button).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_brightness).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_warmth).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_saturation).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_contrast).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_hue).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_pen_alpha).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_pen_alpha_src).setOnClickListener(this)
        findViewById<View>(ViewIds.line_pen_settings_button).setOnClickListener(this)
        findViewById<View>(ViewIds.brush_size_text).setOnClickListener(this)
        findViewById<View>(ViewIds.pen_settings_button).setOnClickListener(this)
        findViewById<View>(ViewIds.custom_pen_button).setOnClickListener(this)
        // A long press always opens the color screen, even when a custom color is already set.
        findViewById<View>(ViewIds.custom_pen_button).setOnLongClickListener {
            openPenSettings(requestPenSettings)
            true
        }

        // Adds to the current value. onCreate calls bindViews once, so the result is pen_list's
        // child count.
        penCount += findViewById<LinearLayout>(ViewIds.pen_list).childCount

        // Pen buttons are found by the name pens_NN, such as pens_04. The exception from an id
        // that is not found is caught, and that index is skipped.
        for (penIndex in 0 until penCount) {
            val indexString = if (penIndex < 10) "0$penIndex" else penIndex.toString()
            val penViewId = resources.getIdentifier("pens_$indexString", "id", packageName)
            try {
                findViewById<View>(penViewId).setOnClickListener(this)
            } catch (ignored: Exception) {}
        }

        findViewById<View>(ViewIds.gradient_radial_text).setOnClickListener(this)
        findViewById<View>(ViewIds.gradient_linear_text).setOnClickListener(this)
        findViewById<View>(ViewIds.gradient_radial_icon).setOnClickListener(this)
        findViewById<View>(ViewIds.gradient_linear_icon).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_effect).setOnClickListener(this)
        findViewById<View>(ViewIds.reset_gradient_alpha).setOnClickListener(this)
        findViewById<View>(ViewIds.rotate_gradient).setOnClickListener(this)

        val filterContainer = findViewById<LinearLayout>(ViewIds.filter_list)
        filterCount = filterContainer.childCount
        currentFilterId = ViewIds.filter_00
        currentFilterIndex = 0
        // Read here, before any filter button is set up or selected, because both depend on this
        // boundary.
        filterThreshold = resources.getInteger(ExtraResourceIds.filter_limit)

        val filterContainer2 = findViewById<View>(ViewIds.filter_menu).findViewById<LinearLayout>(ViewIds.filter_list)
        // Each filter button sends its click to onClick, which maps filter_00 through filter_32 to
        // selectFilter.
        for (filterIndex in 0 until filterContainer2.childCount) {
            findViewById<LinearLayout>(ViewIds.filter_list).getChildAt(filterIndex).setOnClickListener(this)
        }

        // While dragging, setBrushSize gets true. On release the last value is sent again with
        // false. The label shows at least 1, so progress 0 and 1 both read "1".
        findViewById<SeekBar>(ViewIds.brush_size_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastProgress = 0
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView == null) return
                lastProgress = progress
                editorView!!.setBrushSize(progress, true)
                findViewById<TextView>(ViewIds.brush_size_text).text = "" + (if (progress > 1) progress else "1")
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (editorView == null) return
                editorView!!.setBrushSize(lastProgress, false)
            }
        })

        findViewById<SeekBar>(ViewIds.brightness_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // The progress is centered on the reset value 50: 50 gives 0, 20 gives -30 and
                    // 80 gives +30.
                    editorView!!.setBrightPaint(progress - 50.0f)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While dragging, only this adjust row stays visible.
                highlightSeekBar(true, ViewIds.brightness_row)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Checks whether any adjust bar has left its midpoint before the rows are shown
                // again.
                checkSeekBarsChanged()
                highlightSeekBar(false, ViewIds.brightness_row)
            }
        })

        findViewById<SeekBar>(ViewIds.contrast_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // Contrast receives the raw progress. Its reset value is 50, like the other
                    // adjust bars.
                    editorView!!.setContrast(progress.toFloat())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                highlightSeekBar(true, ViewIds.contrast_row)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                checkSeekBarsChanged()
                highlightSeekBar(false, ViewIds.contrast_row)
            }
        })

        findViewById<SeekBar>(ViewIds.saturation_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    editorView!!.setSaturation(progress.toFloat())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                highlightSeekBar(true, ViewIds.saturation_row)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                checkSeekBarsChanged()
                highlightSeekBar(false, ViewIds.saturation_row)
            }
        })

        findViewById<SeekBar>(ViewIds.warmth_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // The progress is read as a percentage of 255. For example, 50 gives 127.5 and
                    // 100 gives 255.
                    editorView!!.setWarmth((progress / 100.0f) * 255.0f)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                highlightSeekBar(true, ViewIds.warmth_row)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                checkSeekBarsChanged()
                highlightSeekBar(false, ViewIds.warmth_row)
            }
        })

        findViewById<SeekBar>(ViewIds.hue_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // Centered on the reset value 180, so 180 gives 0, 0 gives -180 and 270 gives
                    // +90.
                    editorView!!.setHue(progress - 180.0f)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                highlightSeekBar(true, ViewIds.hue_row)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                checkSeekBarsChanged()
                highlightSeekBar(false, ViewIds.hue_row)
            }
        })

        findViewById<SeekBar>(ViewIds.pen_alpha_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // The pen alpha bar resets to 255.
                    editorView!!.setPenPaintAlpha(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                highlightSeekBar(true, ViewIds.pen_alpha_row)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                checkSeekBarsChanged()
                highlightSeekBar(false, ViewIds.pen_alpha_row)
            }
        })

        findViewById<SeekBar>(ViewIds.pen_alpha_src_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // This second alpha bar resets to 30.
                    editorView!!.setPenPaintAlphaSRC(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                highlightSeekBar(true, ViewIds.pen_alpha_src_row)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                checkSeekBarsChanged()
                highlightSeekBar(false, ViewIds.pen_alpha_src_row)
            }
        })

        // Same pattern as the brush bar: true while dragging, then the last value with false on
        // release.
        findViewById<SeekBar>(ViewIds.eraser_size_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var lastProgress = 0
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView == null) return
                lastProgress = progress
                editorView!!.setEraserRadius(progress, true)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (editorView == null) return
                editorView!!.setEraserRadius(lastProgress, false)
            }
        })

        val effectSeekBar = findViewById<SeekBar>(ViewIds.effect_seek_bar)
        effectSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    editorView!!.setEffect(progress.toFloat())
                    // Remembered so the effect panel can restore the strength after switching
                    // filters.
                    savedProgress = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Starts from the bar's layout value until a filter or a drag changes it.
        savedProgress = effectSeekBar.progress

        findViewById<SeekBar>(ViewIds.gradient_angle_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // The angle is the progress minus 45, so 45 gives 0 and 90 gives 45.
                    // rotate_gradient sets multiples of 45.
                    editorView!!.setGradaColorAngle(progress - 45.0f)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })

        findViewById<SeekBar>(ViewIds.gradient_alpha_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (editorView != null) {
                    // The center alpha resets to the gradient_center_alpha_default resource.
                    editorView!!.setGradaCenterColorAlpha(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * Splits the stored panel width (default 200) into five equal parts and gives each tab icon
     * and label the same width. For example, 1080 gives 216 and 200 gives 40. If reading the
     * preference throws, the width stays 0. tab_spare is not sized here.
     */
    private fun applyTabWidths() {
        var panelWidth = 0
        try {
            panelWidth = PreferenceHelper.getPreferences(applicationContext)
                .getInt(resources.getString(StringIds.panel_width), 200)
        } catch (ignored: Exception) {}
        val tabViewIds = ArrayList<Int>().apply {
            add(ViewIds.tab_pen)
            add(ViewIds.tab_eraser)
            add(ViewIds.tab_adjust)
            add(ViewIds.tab_filter)
            add(ViewIds.tab_save)
            add(ViewIds.tab_pen_text)
            add(ViewIds.tab_eraser_text)
            add(ViewIds.tab_adjust_text)
            add(ViewIds.tab_filter_text)
            add(ViewIds.tab_save_text)
        }
        setWidths(tabViewIds, panelWidth / 5)
    }

    /**
     * Layout params are reassigned so the new width takes effect on the next layout pass.
     */
    private fun setWidths(ids: ArrayList<Int>, newWidth: Int) {
        for (id in ids) {
            val layoutParams = findViewById<View>(id).layoutParams
            layoutParams.width = newWidth
            findViewById<View>(id).layoutParams = layoutParams
        }
    }

    /**
     * The current ids are set to the pen tab before selectCategory runs. The "previous" tab it
     * greys out is then the pen tab itself, and the call ends with it highlighted.
     */
    private fun initDefaults() {
        currentIconId = ViewIds.tab_pen
        currentTextId = ViewIds.tab_pen_text
        currentMenuId = ViewIds.pen_menu
        selectCategory(currentIconId, currentTextId)

        selectedPenButtonId = ViewIds.default_pen_button
        defaultFilterId = ViewIds.filter_00
        // Filter 0 starts highlighted, matching currentFilterId from bindViews.
        findViewById<View>(defaultFilterId).setBackgroundColor(ContextCompat.getColor(this, ColorIds.design_default_color_primary))
        findViewById<ImageView>(ViewIds.undo_button).setColorFilter(ContextCompat.getColor(this, ColorIds.white))
        findViewById<ImageView>(ViewIds.redo_button).setColorFilter(ContextCompat.getColor(this, ColorIds.white))
        // The linear eraser starts as the selected entry.
        selectedEraserTextId = ViewIds.eraser_linear_text

        // A custom color restored from preferences tints its button at once.
        if (hasCustomPenColor) {
            findViewById<ImageView>(ViewIds.custom_pen_button).setColorFilter(customPenColor)
        }
    }

    /**
     * ASave is started from the dismissal callback, which also requests the next interstitial.
     * Every callback drops the shown ad, because an InterstitialAd is used once.
     */
    private fun showInterstitialAd() {
        val ad = interstitialAd ?: return
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                startSaveActivity(false)
                interstitialAd = null
                loadInterstitial(getString(StringIds.ad_edit_inter_id))
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d("EditActivity", "Ad failed to show.")
                interstitialAd = null
            }
            override fun onAdShowedFullScreenContent() {
                Log.d("EditActivity", "Ad showed fullscreen content.")
                interstitialAd = null
            }
        }
        interstitialAd?.show(this)
    }

    /**
     * A bar counts as changed when its progress differs from half its max. With max 100, progress
     * 50 is unchanged and 51 is changed. The result goes to updateSeekBarState and is also
     * returned.
     */
    private fun checkSeekBarsChanged(): Boolean {
        var seekBarChanged = false
        val seekBarIds = intArrayOf(
            ViewIds.brightness_seek_bar, ViewIds.contrast_seek_bar, ViewIds.saturation_seek_bar,
            ViewIds.warmth_seek_bar, ViewIds.hue_seek_bar
        )
        for (i in 0 until 5) {
            val seekBar = findViewById<SeekBar>(seekBarIds[i])
            if (seekBar.progress != seekBar.max / 2) {
                seekBarChanged = true
            }
        }
        updateSeekBarState(seekBarChanged)
        return seekBarChanged
    }

    /**
     * Shows the overlay only when it is GONE and not already flagged, so repeated calls do
     * nothing.
     */
    private fun showLoading() {
        if (!isLoadingShown) {
            if (binding.loadingLayout.visibility == View.GONE) {
                binding.loadingLayout.visibility = View.VISIBLE
                isLoadingShown = true
            }
        }
    }

    /**
     * When checkInterval refuses, the AdView added by loadBannerAd stays empty and no request is
     * sent.
     */
    private fun loadBanner(container: RelativeLayout, adUnitId: String) {
        isBannerAllowed = AppSettings.checkInterval(applicationContext, System.currentTimeMillis())
        if (!isBannerAllowed) return
        bannerAd?.adUnitId = adUnitId
        bannerAd?.adSize = buildAdSize()
        val request = AdRequest.Builder().build()
        bannerAd?.adListener = object : AdListener() {
            override fun onAdClicked() {}
            override fun onAdClosed() {
                if (!isBannerAllowed) {
                    bannerAd?.removeAllViews()
                    bannerAd?.destroy()
                    container.removeAllViews()
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {}
            override fun onAdOpened() {
                // Each opened banner is counted. Once the count reaches ad_show_limit, or
                // checkAndRotate returns false, isBannerAllowed becomes false, and the next
                // onAdClosed removes and destroys the banner.
                adShowCount++
                isBannerAllowed = AppSettings.checkAndRotate(applicationContext, System.currentTimeMillis())
                if (adShowCount >= resources.getInteger(ExtraResourceIds.ad_show_limit)) {
                    isBannerAllowed = false
                }
            }
        }
        bannerAd?.loadAd(request)
    }

    /**
     * The request code doubles as the toSetting extra. For the line pen request, the view's
     * current type is sent too, so APenSettings can highlight it. That request needs a non-null
     * editorView.
     */
    private fun openPenSettings(requestCode: Int) {
        val intent = Intent(applicationContext, APenSettings::class.java)
        intent.putExtra("toSetting", requestCode)
        if (requestCode == requestLinePen) {
            intent.putExtra("toSetting_currentType", editorView!!.currentLinePenType)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * After a successful load, the view is attached, sized to viewW by viewH, filtered and given
     * the stored line pen type. A failed load goes to onLoadFailed. In both cases, undo and redo
     * start inactive and the line pen label is updated.
     */
    private suspend fun loadEditorImage() {
        try {
            showLoading()
            // PaintView and the filter drawables are built on the IO dispatcher. Attaching the
            // view and sizing the canvas happen back on the main thread after withContext returns.
            // A load failure there only clears isLoadSuccess; onLoadFailed below shows it.
            withContext(Dispatchers.IO) {
                suppressLoadError = true
                editorView = PaintView(getActivityContext(), imageUri)
                suppressLoadError = false
                createFilterDrawables()
            }
        } catch (ignored: Exception) {
            return
        }
        try {
            hideLoading()
            if (!isLoadSuccess) {
                onLoadFailed()
            } else {
                canvasContainer!!.addView(editorView)
                resizeCanvas(editorView!!.viewW.toInt(), editorView!!.viewH.toInt())
                editorView!!.invalidate()
                setupFilterButtons()
                editorView!!.setLinePenType(linePenType)
            }
            tintIcon(ViewIds.undo_button, false)
            tintIcon(ViewIds.redo_button, false)
            updateLinePenTypeLabel(linePenType)
            editorView?.invalidate()
        } catch (ignored: Exception) {}
    }

    /**
     * isSaving blocks a second save while one is running. commitDrawing runs before the result
     * bitmap is taken, and the previous saveBitmap is recycled before a new one replaces it.
     */
    private fun startSave() {
        if (isSaving) return
        isSaving = true
        // Pending strokes are committed before the save bitmap is taken, so they appear in the
        // output.
        editorView!!.commitDrawing()
        try {
            recycleBitmap(saveBitmap)
            // The save runs on the Main-dispatcher scope, and saveImage moves the bitmap work to
            // the IO dispatcher.
            coroutineScope?.launch {
                saveImage()
            }
        } catch (ignored: Exception) {
            isSaving = false
        }
    }

    /**
     * Save and quit share the back-to-top message: OK opens ATop and finishes this activity, and
     * Cancel only closes the dialog. Clear asks before erasing all drawing on the view.
     */
    private fun showConfirmDialog(dialogType: Int) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(this, android.R.style.Theme_Material_Dialog))
        if (dialogType == dialogTypeQuit || dialogType == dialogTypeSave) {
            builder.setMessage(getString(StringIds.confirm_back_to_top))
            builder.setPositiveButton(getString(StringIds.ok)) { _, _ ->
                startActivity(Intent(applicationContext, ATop::class.java))
                finish()
            }
            builder.setNegativeButton(getString(StringIds.cancel), null)
        } else if (dialogType == dialogTypeClear) {
            builder.setMessage(getString(StringIds.confirm_clear))
            builder.setPositiveButton(getString(StringIds.ok)) { _, _ ->
                editorView?.clearAll()
            }
            builder.setNegativeButton(getString(StringIds.cancel), null)
        }
        builder.create()
        builder.show()
    }

    /**
     * The saved image's URI string goes to ASave as SEND_IMAGE_URI. The result returns under
     * requestSave, where a non-OK code ends the save and OK returns to the top screen.
     */
    private fun startSaveActivity(openPlayStore: Boolean) {
        val startIntent = Intent(applicationContext, ASave::class.java)
        startIntent.putExtra("SEND_IMAGE_URI", shareUri)
        startActivityForResult(startIntent, requestSave)
        overridePendingTransition(AnimIds.activity_close_scale, AnimIds.activity_close_translate)
    }

    /**
     * CALL_TOP marks this as a return from the editor. This activity then finishes.
     */
    private fun returnToTop() {
        val intent = Intent(applicationContext, ATop::class.java)
        intent.putExtra("CALL_TOP", true)
        startActivity(intent)
        finish()
    }

    /**
     * OK and cancelling the dialog both reopen the picker. The negative button goes back to the
     * top screen.
     */
    private fun showDiscardDialog() {
        val contextWrapper = ContextThemeWrapper(this, android.R.style.Theme_Material_Dialog)
        val alertDialogBuilder = AlertDialog.Builder(contextWrapper)
        alertDialogBuilder.setMessage(getString(StringIds.discard_image))
        alertDialogBuilder.setPositiveButton(getString(StringIds.ok)) { _, _ ->
            openGallery()
        }
        alertDialogBuilder.setNegativeButton(getString(StringIds.back_to_top)) { _, _ ->
            returnToTop()
        }
        alertDialogBuilder.setOnCancelListener {
            openGallery()
        }
        alertDialogBuilder.create()
        alertDialogBuilder.show()
    }

    /**
     * The name is the app folder name, an underscore, a timestamp and the suffix. A Japanese
     * locale gets a numeric yyyyMMdd_HHmmss timestamp. Any other locale gets MMMddyyyy_HHmmss with
     * English month abbreviations.
     */
    private fun buildFileName(suffix: String): String {
        val currentTimeMillis = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTimeMillis
        val format: DateFormat = if (Locale.getDefault() == Locale.JAPAN) {
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN)
        } else {
            SimpleDateFormat("MMMddyyyy_HHmmss", Locale.US)
        }
        return getString(StringIds.app_folder) + "_" + format.format(calendar.time) + suffix
    }

    /**
     * Asks the media scanner to index the path as a JPEG, and errors are ignored. On Android 10
     * and later, the path passed here is a content URI string.
     */
    private fun scanMediaFile(path: String) {
        try {
            MediaScannerConnection.scanFile(this, arrayOf(path), arrayOf("image/jpeg"), null)
        } catch (ignored: Exception) {}
    }

    /**
     * Null and already recycled bitmaps are skipped, so the method can run more than once on the
     * same field.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        System.gc()
    }

    /**
     * Drops the half-built view, shows the discard message and reopens the picker, so the user can
     * choose another image.
     */
    private fun onLoadFailed() {
        editorView?.release()
        editorView = null
        AppSettings.showToast(applicationContext, getString(StringIds.discard_image))
        openGallery()
    }

    /**
     * Removes images, tints and backgrounds from every filter button. onDestroy calls this before
     * recycling the bitmaps that those buttons display.
     */
    private fun clearFilterButtons() {
        try {
            val childCount = findViewById<LinearLayout>(ViewIds.filter_list).childCount
            for (filterIndex in 0 until childCount) {
                val indexString = if (filterIndex < 10) "0$filterIndex" else filterIndex.toString()
                val filterView = findViewById<ImageView>(resources.getIdentifier("filter_$indexString", "id", packageName))
                filterView.refreshDrawableState()
                filterView.clearFocus()
                filterView.clearColorFilter()
                filterView.setImageDrawable(null)
                filterView.background = null
            }
        } catch (ignored: Exception) {}
    }

    /**
     * Shows the adjust menu again if onSaved hid it, and allows the next save.
     */
    private fun onSaveFinished() {
        if (currentMenuId == ViewIds.adjust_menu) {
            findViewById<View>(ViewIds.adjust_menu).visibility = View.VISIBLE
        }
        isSaving = false
    }

    /**
     * Inserts a MediaStore image row with the display name and MIME type, plus the Pictures/app
     * folder relative path on Android 10 and later. The bitmap is then written to that row at
     * quality 100. On success, the row's content URI becomes savedFilePath. An IOException deletes
     * the partial row and returns false, and the stream is closed in every case.
     */
    @Throws(IOException::class)
    private fun saveBitmapToMediaStore(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        mimeType: String,
        displayName: String
    ): Boolean {
        val relativePath = Environment.DIRECTORY_PICTURES + File.separator + getString(StringIds.app_folder)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        }
        val contentResolver = context.contentResolver
        var stream: OutputStream? = null
        var uri: Uri? = null
        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri == null) {
                throw IOException("Failed to create new MediaStore record.")
            }
            stream = contentResolver.openOutputStream(uri)
            if (stream == null) {
                throw IOException("Failed to get output stream.")
            }
            val compressed = bitmap.compress(format, 100, stream)
            if (!compressed) {
                throw IOException("Failed to save bitmap.")
            }
            setSavedFilePath(uri.toString())
            return compressed
        } catch (e: NullPointerException) {
            return false
        } catch (e: IOException) {
            // Remove the incomplete MediaStore record
            if (uri != null) {
                contentResolver.delete(uri, null, null)
            }
            return false
        } finally {
            stream?.close()
        }
    }

    /**
     * Synchronized on the activity. A recycled bitmap returns false before any file is chosen. The
     * method reports true only when opening, compressing and closing all finish without an
     * exception.
     */
    @Synchronized
    private fun saveBitmapToFile(bitmap: Bitmap, format: Bitmap.CompressFormat, fileName: String): Boolean {
        if (bitmap.isRecycled) {
            return false
        }
        var saved = false
        val file = getOutputFile(fileName)
        var stream: FileOutputStream? = null
        try {
            stream = FileOutputStream(file)
            bitmap.compress(format, 100, stream)
            stream.close()
            saved = true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                stream!!.close()
            } catch (ignored: Exception) {}
            if (stream != null) {
                try {
                    stream.close()
                } catch (ignored: Exception) {}
            }
        }
        setSavedFilePath(file.absolutePath)
        return saved
    }

    /**
     * The full-size result comes from the view. It is written through MediaStore on Android 10 and
     * later, or to a file before that. An exception in that step clears isSaving and returns
     * without a message. After withContext returns, the rest runs on the main thread.
     */
    private suspend fun saveImage() {
        if (editorView == null) return
        var saved = false
        try {
            showLoading()
            withContext(Dispatchers.IO) {
                saveBitmap = editorView!!.getSaveImg()
                saved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveBitmapToMediaStore(getActivityContext(), saveBitmap!!, SAVE_FORMAT, "image/jpeg", buildFileName(".jpg"))
                } else {
                    saveBitmapToFile(saveBitmap!!, SAVE_FORMAT, buildFileName(".jpg"))
                }
            }
        } catch (ignored: Exception) {
            isSaving = false
            return
        }
        try {
            hideLoading()
            if (saved) {
                // After a successful save, isSaving stays true until onSaveFinished or
                // returnToTop runs after ASave. A save that completes while paused clears
                // isSaving and skips onSaved.
                if (isResumed) {
                    onSaved(saved)
                    return
                }
            } else {
                showSaveFailedToast()
            }
            isSaving = false
        } catch (ignored: Exception) {
            isSaving = false
        }
    }

    private fun saveImage(isSaved: Ref.BooleanRef) {
        isSaved.element = false
        val resultBitmap = editorView!!.getSaveImg()
        saveBitmap = resultBitmap
        isSaved.element = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and above
            var mediaStoreSuccess = false
            try {
                mediaStoreSuccess = saveBitmapToMediaStore(
                    applicationContext,
                    saveBitmap!!,
                    getSaveFormat(),
                    "image/jpeg",
                    buildFileName(".jpg")
                )
            } catch (e: IOException) {
                mediaStoreSuccess = false
            }
            mediaStoreSuccess

        } else {
            // Android 9 and below
            saveBitmapToFile(
                saveBitmap!!,
                getSaveFormat(),
                buildFileName(".jpg")
            )
        }
    }

    /**
     * On Android 10 and later, the share URI is the content URI. Before that, the file path
     * becomes a FileProvider URI with the authority "<package>.provider". When the activity is
     * resumed, a loaded interstitial is shown first and ASave starts after it closes. Otherwise
     * ASave starts at once. The adCounter check matches 3, 7, 11 and so on, and applies only while
     * firstLaunchFlag is set.
     */
    private fun onSaved(success: Boolean) {
        val path = savedFilePath
        if (path != null) {
            scanMediaFile(path)
        }
        shareUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            savedFilePath
        } else {
            FileProvider.getUriForFile(this, applicationContext.packageName + ".provider", File(savedFilePath)).toString()
        }
        if (success) {
            if (currentMenuId == ViewIds.adjust_menu) {
                // The adjust menu is hidden while ASave is open, and onSaveFinished shows it
                // again.
                findViewById<View>(ViewIds.adjust_menu).visibility = View.GONE
            }
            if (isResumed) {
                val openPlayStore: Boolean
                if (firstLaunchFlag && adCounter != 0 && adCounter % 4 == 3) {
                    openPlayStore = true
                } else {
                    if (interstitialLoadStarted && interstitialAd != null) {
                        showInterstitialAd()
                        return
                    }
                    openPlayStore = false
                }
                startSaveActivity(openPlayStore)
            } else {
                onSaveFinished()
            }
        } else {
            AppSettings.showToast(applicationContext, getString(StringIds.save_failed))
        }
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT, and the result arrives under requestGallery.
     * fromCrop is cleared so the picked image gets the square thumbnail.
     */
    private fun openGallery() {
        fromCrop = false
        System.gc()
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        startActivityForResult(intent, requestGallery)
    }

    private fun updateSeekBarState(changed: Boolean) {
    }

    /**
     * Acts only when the adjust menu is current and visible. It becomes INVISIBLE, not GONE, so
     * tapping the adjust tab again shows it with animateView.
     */
    private fun fadeOutAdjustMenu() {
        if (currentMenuId == ViewIds.adjust_menu) {
            val overlay = findViewById<View>(currentMenuId)
            if (overlay.visibility == View.VISIBLE) {
                val anim = AnimationUtils.loadAnimation(this, AnimIds.eraser_text_animation)
                overlay.startAnimation(anim)
                overlay.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The ad space is given a fixed height from the stored scale, and a new AdView is added to the
     * pane. loadBanner then decides whether to request an ad.
     */
    private fun loadBannerAd(container: RelativeLayout, pane: RelativeLayout, adUnitId: String) {
        if (!ConnectivityUtils.isOnline(this)) return
        val layoutParams = container.layoutParams
        layoutParams.height = AppSettings.dpToPx(applicationContext, AppSettings.getStoredScale(applicationContext)).toInt()
        bannerAd = AdView(this)
        pane.addView(bannerAd)
        loadBanner(pane, adUnitId)
    }

    /**
     * VISIBLE animates the view in only from a hidden state. GONE animates it out from VISIBLE,
     * hides it without animation from INVISIBLE, and does nothing if it is already GONE. Other
     * values are ignored.
     */
    private fun animateView(viewId: Int, visibility: Int) {
        val view = findViewById<View>(viewId)
        when (visibility) {
            View.VISIBLE -> {
                if (view.visibility != View.VISIBLE) {
                    view.animation = AnimationUtils.loadAnimation(this, AnimIds.marute_show)
                    view.visibility = View.VISIBLE
                }
            }
            View.GONE -> {
                if (view.visibility == View.VISIBLE) {
                    view.animation = AnimationUtils.loadAnimation(this, AnimIds.marute_hide)
                } else if (view.visibility != View.INVISIBLE) {
                    return
                }
                view.visibility = View.GONE
            }
        }
    }

    /**
     * The first argument becomes the highlighted, selected entry and is stored as
     * selectedEraserTextId. The second is drawn as unselected. Any id other than normal or linear
     * maps to the radial icon.
     */
    private fun selectEraserTab(selectedTextId: Int, deselectedTextId: Int) {
        // Text and icon ids are paired, so tapping either the text or the icon styles both.
        val selectedIconId = when (selectedTextId) {
            ViewIds.eraser_normal_text -> ViewIds.eraser_normal_icon
            ViewIds.eraser_linear_text -> ViewIds.eraser_linear_icon
            else -> ViewIds.eraser_radial_icon
        }
        val deselectedIconId = when (deselectedTextId) {
            ViewIds.eraser_normal_text -> ViewIds.eraser_normal_icon
            ViewIds.eraser_linear_text -> ViewIds.eraser_linear_icon
            else -> ViewIds.eraser_radial_icon
        }

        findViewById<TextView>(deselectedTextId).typeface = Typeface.DEFAULT
        findViewById<TextView>(deselectedTextId).setTextColor(ContextCompat.getColor(applicationContext, ColorIds.selected_text))
        findViewById<ImageView>(deselectedIconId).setColorFilter(ContextCompat.getColor(this, ColorIds.selected_text))

        findViewById<TextView>(selectedTextId).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(selectedTextId).setTextColor(ContextCompat.getColor(applicationContext, ColorIds.selected_icon))
        findViewById<ImageView>(selectedIconId).setColorFilter(ContextCompat.getColor(this, ColorIds.selected_icon))
        selectedEraserTextId = selectedTextId
    }

    /**
     * Highlighted icons get selected_icon and the rest get icon_inactive.
     */
    private fun tintIcon(iconId: Int, highlighted: Boolean) {
        val imageView = findViewById<ImageView>(iconId)
        imageView.setColorFilter(ContextCompat.getColor(this, if (highlighted) ColorIds.selected_icon else ColorIds.icon_inactive))
    }

    /**
     * Maps the code returned by PaintView.undo or redo to icon tints. 10 activates redo, 30
     * activates undo, and 40 activates undo and deactivates redo. 20 deactivates undo, and 21
     * activates redo and deactivates undo. Any other code leaves both icons unchanged.
     */
    private fun updateUndoRedoIcons(historyCode: Int) {
        when (historyCode) {
            10 -> tintIcon(ViewIds.redo_button, true)
            30 -> tintIcon(ViewIds.undo_button, true)
            40 -> {
                tintIcon(ViewIds.redo_button, false)
                tintIcon(ViewIds.undo_button, true)
            }
            20 -> tintIcon(ViewIds.undo_button, false)
            21 -> {
                tintIcon(ViewIds.redo_button, true)
                tintIcon(ViewIds.undo_button, false)
            }
        }
    }

    /**
     * A new filter highlights its button, restores the previous one, moves the panel flags when
     * the choice crosses filterThreshold, and updates the current index and id. Tapping the
     * current filter again toggles its panel, except filter 0, which closes both. For example,
     * with a threshold of 9, going from 3 to 12 while the effect panel is open switches to the
     * gradient panel.
     */
    private fun selectFilter(index: Int) {
        val filterIndexString = if (index < 10) "0$index" else index.toString()
        // The id is resolved from the two-digit name, so index 5 looks up filter_05.
        val filterId = resources.getIdentifier("filter_$filterIndexString", "id", packageName)

        if (currentFilterId != filterId) {
            if (editorView != null) {
                // setFilterType returns the effect strength for the chosen filter. It is kept so
                // the effect seek bar can show it when the panel opens.
                savedProgress = editorView!!.setFilterType(index)
            }

            if (index <= filterThreshold) {
                val filterView = findViewById<View>(filterId)
                // Filter 0 is highlighted with the primary color. Other low filters get the
                // selected color and the checked drawable, which is the thumbnail with the
                // check overlay.
                if (index == 0) {
                    filterView.setBackgroundColor(ContextCompat.getColor(this, ColorIds.design_default_color_primary))
                } else {
                    filterView.setBackgroundColor(ContextCompat.getColor(this, ColorIds.selected_icon))
                    val imageView = findViewById<ImageView>(filterId)
                    imageView.setImageDrawable(checkedFilterDrawable)
                    findViewById<ImageView>(filterId).clearColorFilter()
                }
            } else {
                // Above the threshold, the button shows its selected state through image level 1
                // and the selected background.
                findViewById<ImageView>(filterId).setImageLevel(1)
                findViewById<View>(filterId).background = selectedFilterDrawable
            }

            // A previous filter at or below the threshold gets its thumbnail back, tinted for its
            // own index. A previous higher filter gets the normal background and image level 0.
            if (currentFilterIndex <= filterThreshold) {
                findViewById<View>(currentFilterId).setBackgroundColor(ContextCompat.getColor(this, ColorIds.item_background))
                findViewById<ImageView>(currentFilterId).setImageBitmap(thumbnail)
                findViewById<ImageView>(currentFilterId).setColorFilter(
                    createColorFilter(currentFilterIndex, 30f, 1.22f, 1f, 0f, 0f, 0f, 1f, 0f)
                )
            } else {
                findViewById<View>(currentFilterId).background = normalFilterDrawable
                findViewById<ImageView>(currentFilterId).setImageLevel(0)
            }

            if (currentFilterIndex <= filterThreshold && index > filterThreshold) {
                if (isEffectPanelOpen) {
                    isEffectPanelOpen = false
                    isGradientPanelOpen = true
                }
            } else if (currentFilterIndex > filterThreshold && index <= filterThreshold && isGradientPanelOpen) {
                isGradientPanelOpen = false
                isEffectPanelOpen = true
            }

            // Both fields must be updated together, because the restore step on the next call uses
            // them as a pair.
            currentFilterIndex = index
            currentFilterId = filterId
        } else if (index == 0) {
            isEffectPanelOpen = false
            isGradientPanelOpen = false
        } else {
            if (index <= filterThreshold) {
                isEffectPanelOpen = !isEffectPanelOpen
            } else if (index > filterThreshold) {
                isGradientPanelOpen = !isGradientPanelOpen
            }
        }

        // When the effect panel opens, the bar is set to savedProgress, which the setFilterType
        // call above may have just changed.
        if (isEffectPanelOpen) {
            findViewById<SeekBar>(ViewIds.effect_seek_bar).progress = savedProgress
            findViewById<View>(ViewIds.effect_panel).visibility = View.VISIBLE
            findViewById<View>(ViewIds.gradient_panel).visibility = View.GONE
        } else if (isGradientPanelOpen) {
            findViewById<View>(ViewIds.effect_panel).visibility = View.GONE
            findViewById<View>(ViewIds.gradient_panel).visibility = View.VISIBLE
        } else {
            findViewById<View>(ViewIds.effect_panel).visibility = View.GONE
            findViewById<View>(ViewIds.gradient_panel).visibility = View.GONE
        }

        // Filter 0 always ends with both panels hidden, whatever the flags say.
        if (index == 0) {
            findViewById<View>(ViewIds.effect_panel).visibility = View.GONE
            findViewById<View>(ViewIds.gradient_panel).visibility = View.GONE
        }
    }

    /**
     * The old tab is greyed before the ids move, and then the new tab is highlighted. Calling it
     * with the current tab leaves that tab highlighted.
     */
    private fun selectCategory(iconId: Int, textId: Int) {
        findViewById<ImageView>(currentIconId).setColorFilter(ContextCompat.getColor(this, ColorIds.bottom_bar_icon_normal))
        findViewById<TextView>(currentTextId).setTextColor(ContextCompat.getColor(this, ColorIds.bottom_bar_icon_normal))
        currentIconId = iconId
        currentTextId = textId
        findViewById<ImageView>(iconId).setColorFilter(ContextCompat.getColor(this, ColorIds.selected_icon))
        findViewById<TextView>(currentTextId).setTextColor(ContextCompat.getColor(this, ColorIds.selected_icon))
    }

    private fun setSeekProgress(seekBarId: Int, progress: Int) {
        findViewById<SeekBar>(seekBarId).progress = progress
    }

    /**
     * The tabs are restyled before PaintView gets the matching eraser type. Any id other than
     * normal or linear selects radial.
     */
    private fun selectEraserType(selectedTextId: Int, deselectedTextId: Int) {
        selectEraserTab(selectedTextId, deselectedTextId)
        val type = when (selectedTextId) {
            ViewIds.eraser_normal_text -> editorView!!.eraserTypeNormal
            ViewIds.eraser_linear_text -> editorView!!.eraserTypeLinear
            else -> editorView!!.eraserTypeRadial
        }
        editorView!!.setEraserType(type)
    }

    /**
     * Runs on the IO dispatcher from loadEditorImage and on the main thread from openImage. The
     * normal and selected bitmaps are drawn with the thumbnail inset by padding on every side. For
     * example, size 60 and padding 6 place it in the 6 to 54 square. The checked bitmap draws the
     * thumbnail at full size with the check overlay on top. On any exception, only the default
     * thumbnail is set.
     */
    private fun createFilterDrawables() {
        try {
            val bitmap: Bitmap? = if (fromCrop) {
                BitmapLoader.loadCenteredBitmap(this, 80.0f)
            } else {
                BitmapLoader.loadSquareBitmap(this, 80.0f)
            }
            thumbnail = bitmap
            // If BitmapLoader returns null, the default_thumbnail drawable's bitmap is used, so
            // the drawables below can still be built.
            if (bitmap == null) {
                val drawable = ContextCompat.getDrawable(this, DrawableIds.default_thumbnail) as BitmapDrawable?
                thumbnail = drawable!!.bitmap
            }
            if (thumbnail != null) {
                val size = Math.round(resources.getDimension(DimenIds.filter_thumb_size))
                val padding = Math.round(resources.getDimension(DimenIds.filter_thumb_padding))
                val end = size - padding

                // ARGB_4444 halves the memory of ARGB_8888. The checked drawable below keeps
                // ARGB_8888.
                val normalBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444)
                val normalCanvas = Canvas(normalBitmap)
                normalCanvas.drawColor(ContextCompat.getColor(application, ColorIds.item_background))
                normalCanvas.drawBitmap(
                    thumbnail!!,
                    Rect(0, 0, thumbnail!!.width, thumbnail!!.height),
                    Rect(padding, padding, end, end),
                    createFilterPaint(1, 30.0f, 1.1f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f)
                )
                normalFilterDrawable = BitmapDrawable(resources, normalBitmap)

                val selectedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444)
                val selectedCanvas = Canvas(selectedBitmap)
                selectedCanvas.drawColor(ContextCompat.getColor(application, ColorIds.selected_icon))
                selectedCanvas.drawBitmap(
                    thumbnail!!,
                    Rect(0, 0, thumbnail!!.width, thumbnail!!.height),
                    Rect(padding, padding, end, end),
                    createFilterPaint(1, 30.0f, 1.1f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f)
                )
                selectedFilterDrawable = BitmapDrawable(resources, selectedBitmap)

                val checkedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val checkedCanvas = Canvas(checkedBitmap)
                checkedCanvas.drawBitmap(
                    thumbnail!!,
                    Rect(0, 0, thumbnail!!.width, thumbnail!!.height),
                    Rect(0, 0, size, size),
                    Paint()
                )
                val overlay = BitmapFactory.decodeResource(resources, DrawableIds.filter_check_overlay)
                checkedCanvas.drawBitmap(overlay, Rect(0, 0, overlay.width, overlay.height), Rect(0, 0, size, size), Paint())
                checkedFilterDrawable = BitmapDrawable(resources, checkedBitmap)
            }
        } catch (e: Exception) {
            val drawable = ContextCompat.getDrawable(this, DrawableIds.default_thumbnail) as BitmapDrawable?
            thumbnail = drawable!!.bitmap
            e.printStackTrace()
        }
    }

    /**
     * The linear text pairs with the linear icon. Any other selected id is treated as radial, and
     * its icon pair is swapped.
     */
    private fun selectGradientTab(selectedTextId: Int, deselectedTextId: Int) {
        val selectedIconId: Int
        val deselectedIconId: Int

        if (selectedTextId == ViewIds.gradient_linear_text) {
            selectedIconId = ViewIds.gradient_linear_icon
            deselectedIconId = ViewIds.gradient_radial_icon
        } else {
            selectedIconId = ViewIds.gradient_radial_icon
            deselectedIconId = ViewIds.gradient_linear_icon
        }

        findViewById<TextView>(deselectedTextId).typeface = Typeface.DEFAULT
        findViewById<TextView>(deselectedTextId).setTextColor(ContextCompat.getColor(applicationContext, ColorIds.selected_text))
        findViewById<ImageView>(deselectedIconId).setColorFilter(ContextCompat.getColor(this, ColorIds.selected_text))

        findViewById<TextView>(selectedTextId).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(selectedTextId).setTextColor(ContextCompat.getColor(applicationContext, ColorIds.selected_icon))
        findViewById<ImageView>(selectedIconId).setColorFilter(ContextCompat.getColor(this, ColorIds.selected_icon))
    }

    /**
     * The flag is set after the animation starts. selectPenColor reads it to decide whether to
     * show or toggle the toolbar.
     */
    fun setToolbarVisible(visible: Boolean) {
        animateView(ViewIds.pen_toolbar, if (visible) View.VISIBLE else View.GONE)
        isToolbarVisible = visible
    }

    fun setAdjustMenuHidden(hidden: Boolean) {
        findViewById<View>(ViewIds.adjust_menu).visibility = if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * While dragging, the other four adjust rows become INVISIBLE, which keeps their space, and
     * the dragged row loses its background. On release, the rows come back and the row gets the
     * c_main color again.
     */
    fun highlightSeekBar(highlighted: Boolean, rowId: Int) {
        val rowIds = intArrayOf(
            ViewIds.brightness_row, ViewIds.contrast_row, ViewIds.saturation_row,
            ViewIds.warmth_row, ViewIds.hue_row
        )
        for (id in rowIds) {
            if (id != rowId) {
                findViewById<View>(id).visibility = if (highlighted) View.INVISIBLE else View.VISIBLE
            }
        }
        if (highlighted) {
            findViewById<View>(rowId).setBackgroundColor(Color.TRANSPARENT)
        } else {
            findViewById<View>(rowId).setBackgroundColor(ContextCompat.getColor(this, ColorIds.c_main))
        }
    }

    /**
     * Public and not called in this file. While suppressLoadError is set, it only records the
     * failure. Otherwise it shows the load failure message and returns to the top screen.
     */
    fun onImageLoadFailed() {
        isLoadSuccess = false
        if (!suppressLoadError) {
            AppSettings.showToast(applicationContext, getString(StringIds.load_failed))
            returnToTop()
        }
    }

    /**
     * Sets the container's layout size. The callers pass PaintView's viewW and viewH.
     */
    fun resizeCanvas(width: Int, height: Int) {
        val layoutParams = canvasContainer!!.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        canvasContainer!!.layoutParams = layoutParams
    }

    /**
     * Undo, redo and the brush size controls are shown for the pen and eraser tabs and hidden for
     * adjust and filter.
     */
    fun setDrawControlsVisible(visible: Boolean) {
        val vis = if (visible) View.VISIBLE else View.GONE
        findViewById<View>(ViewIds.undo_button).visibility = vis
        findViewById<View>(ViewIds.redo_button).visibility = vis
        findViewById<View>(ViewIds.brush_size_seek_bar).visibility = vis
        findViewById<View>(ViewIds.brush_size_text).visibility = vis
    }

    /**
     * A picker result opens the picked image, or shows the discard dialog when the URI is invalid.
     * Pen color and line pen results update the view, the buttons and preferences, then return. A
     * save result with any code other than RESULT_OK reloads adCounter and ends the save.
     * RESULT_OK from ASave, or a cancelled picker with no image loaded, goes to returnToTop.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCamera || requestCode == requestGallery) {
            // When the picker returns no data URI, the URI kept under "pictureUri" in this
            // activity's private preferences is used instead.
            if (resultCode == RESULT_OK && data != null) {
                val uri: Uri? = if (data.data != null) {
                    data.data
                } else {
                    Uri.parse(getPreferences(MODE_PRIVATE).getString("pictureUri", ""))
                }
                if (!ImageUriChecker.isValidUri(uri)) {
                    showDiscardDialog()
                    return
                }
                openImage(uri)
                return
            }
            // The method reaches returnToTop only when the picker was cancelled and no image is
            // loaded yet. Otherwise the current editor stays.
            if (resultCode != RESULT_CANCELED || editorView != null) {
                return
            }
        } else {
            if (requestCode != requestSave) {
                if (requestCode == requestPenSettings) {
                    if (resultCode == RESULT_OK) {
                        // The color is read with a default of -1 when the extra is missing.
                        val color: Int? = if (data != null) {
                            data.getIntExtra(getString(StringIds.extra_pen_color), -1)
                        } else {
                            null
                        }
                        findViewById<ImageView>(ViewIds.custom_pen_button).setColorFilter(color!!)
                        hasCustomPenColor = true
                        customPenColor = color
                        if (editorView != null) {
                            editorView!!.setPenColor(customPenColor)
                        }
                        // If another pen was selected, the custom button becomes the selected pen
                        // in the same way selectPenColor does it.
                        if (selectedPenButtonId != ViewIds.custom_pen_button) {
                            setToolbarVisible(true)
                            findViewById<View>(selectedPenButtonId).setBackgroundColor(ContextCompat.getColor(this, ColorIds.item_background))
                            selectedPenButtonId = ViewIds.custom_pen_button
                            findViewById<View>(selectedPenButtonId).background = ContextCompat.getDrawable(this, DrawableIds.subtitle_text)
                        }
                        saveCustomPenColor()
                    }
                    return
                }
                // The line pen type defaults to 1 when the extra is missing. It is applied to the
                // view, shown on the label and saved.
                if (requestCode == requestLinePen && resultCode == RESULT_OK) {
                    var type: Int? = null
                    if (data != null) {
                        type = data.getIntExtra(getString(StringIds.extra_line_pen_type), 1)
                    }
                    if (editorView != null) {
                        editorView!!.setLinePenType(type!!)
                    }
                    linePenType = type!!
                    updateLinePenTypeLabel(linePenType)
                    saveLinePenType()
                }
                return
            }
            if (resultCode != RESULT_OK) {
                val prefs = PreferenceHelper.getPreferences(applicationContext)
                try {
                    adCounter = prefs.getInt(getString(StringIds.ad_counter), 0)
                } catch (ignored: Exception) {}
                onSaveFinished()
                return
            }
        }
        returnToTop()
    }

    /**
     * Tab taps swap the open menu with animation, restyle the tab bar and set PaintView's touch
     * mode. Pen and eraser draw and adjust and filter move. The pen and eraser tabs do nothing
     * when their menu is already open, and the adjust tab then shows its menu again. The other ids
     * handle save, undo and redo, resets, filter picks, gradients and pen colors.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == ViewIds.tab_pen) {
            val menuId = currentMenuId
            if (menuId != ViewIds.pen_menu) {
                animateView(menuId, View.GONE)
                currentMenuId = ViewIds.pen_menu
                animateView(currentMenuId, View.VISIBLE)
                selectCategory(ViewIds.tab_pen, ViewIds.tab_pen_text)
                setToolbarVisible(false)
                setDrawControlsVisible(true)
                animatePanel(false)
                if (editorView != null) {
                    // Pen and eraser both leave compare mode and draw, and the eraser tab turns
                    // eraser mode on.
                    editorView!!.setCompareMode(false)
                    editorView!!.setTouchMode(editorView!!.TOUCH_MODE_DRAW)
                    editorView!!.setEraserMode(false)
                }
            }
            return
        }
        if (id == ViewIds.tab_eraser) {
            val menuId = currentMenuId
            if (menuId != ViewIds.eraser_menu) {
                animateView(menuId, View.GONE)
                currentMenuId = ViewIds.eraser_menu
                animateView(currentMenuId, View.VISIBLE)
                selectCategory(ViewIds.tab_eraser, ViewIds.tab_eraser_text)
                setDrawControlsVisible(true)
                animatePanel(false)
                if (editorView != null) {
                    editorView!!.setCompareMode(false)
                    editorView!!.setTouchMode(editorView!!.TOUCH_MODE_DRAW)
                    editorView!!.setEraserMode(true)
                }
            }
            return
        }
        if (id == ViewIds.tab_adjust) {
            val menuId = currentMenuId
            if (menuId == ViewIds.adjust_menu) {
                animateView(menuId, View.VISIBLE)
                return
            }
            animateView(menuId, View.GONE)
            currentMenuId = ViewIds.adjust_menu
            animateView(currentMenuId, View.VISIBLE)
            selectCategory(ViewIds.tab_adjust, ViewIds.tab_adjust_text)
            setDrawControlsVisible(false)
            animatePanel(true)
            // Adjust hides PaintView's menu and filter shows it, and only filter turns compare
            // mode on. Both commit pending strokes so drawing stops before moving.
            if (editorView == null) return
            editorView!!.setMenuGone(true)
            editorView!!.setCompareMode(false)
            editorView!!.setTouchMode(editorView!!.TOUCH_MODE_MOVE)
            editorView!!.commitDrawing()
            return
        }
        if (id == ViewIds.tab_filter) {
            val menuId = currentMenuId
            if (menuId == ViewIds.filter_menu) return
            animateView(menuId, View.GONE)
            currentMenuId = ViewIds.filter_menu
            animateView(currentMenuId, View.VISIBLE)
            selectCategory(ViewIds.tab_filter, ViewIds.tab_filter_text)
            setDrawControlsVisible(false)
            animatePanel(true)
            if (editorView == null) return
            editorView!!.setMenuGone(false)
            editorView!!.setCompareMode(true)
            editorView!!.setTouchMode(editorView!!.TOUCH_MODE_MOVE)
            editorView!!.commitDrawing()
            return
        }
        when (id) {
            ViewIds.tab_save -> {
                if (editorView != null) {
                    // startSave ignores the tap while a save is already running.
                    startSave()
                }
            }
            ViewIds.undo_button -> {
                if (editorView == null) return
                // The code returned by undo decides which icons light up.
                updateUndoRedoIcons(editorView!!.undo())
            }
            ViewIds.redo_button -> {
                if (editorView == null) return
                updateUndoRedoIcons(editorView!!.redo())
            }
            ViewIds.line_pen_settings_button -> openPenSettings(requestLinePen)
            ViewIds.pen_settings_button -> openPenSettings(requestPenSettings)
            ViewIds.custom_pen_button -> {
                // Without a custom color, the tap opens the color screen instead of selecting the
                // button.
                if (hasCustomPenColor) {
                    selectPenColor(id, customPenColor)
                } else {
                    openPenSettings(requestPenSettings)
                }
            }
            ViewIds.clear_button -> showConfirmDialog(dialogTypeClear)
            ViewIds.eraser_normal_icon, ViewIds.eraser_normal_text ->
                selectEraserType(ViewIds.eraser_normal_text, selectedEraserTextId)
            ViewIds.eraser_linear_icon, ViewIds.eraser_linear_text ->
                selectEraserType(ViewIds.eraser_linear_text, selectedEraserTextId)
            ViewIds.eraser_radial_icon, ViewIds.eraser_radial_text ->
                selectEraserType(ViewIds.eraser_radial_text, selectedEraserTextId)
            ViewIds.reset_eraser_size -> {
                findViewById<SeekBar>(ViewIds.eraser_size_seek_bar).progress =
                    resources.getInteger(ExtraResourceIds.eraser_size_default)
            }
            ViewIds.brush_size_text -> {
                if (editorView == null) return
                // Setting the progress fires the brush listener, which updates the view and the
                // label.
                setSeekProgress(ViewIds.brush_size_seek_bar, 25)
            }
            ViewIds.close_adjust_button -> fadeOutAdjustMenu()
            ViewIds.reset_brightness -> {
                if (editorView == null) return
                // Each reset sets its bar to the midpoint. The bar's listener then updates the
                // view.
                setSeekProgress(ViewIds.brightness_seek_bar, 50)
            }
            ViewIds.reset_contrast -> {
                if (editorView == null) return
                setSeekProgress(ViewIds.contrast_seek_bar, 50)
            }
            ViewIds.reset_warmth -> {
                if (editorView == null) return
                setSeekProgress(ViewIds.warmth_seek_bar, 50)
            }
            ViewIds.reset_saturation -> {
                if (editorView == null) return
                setSeekProgress(ViewIds.saturation_seek_bar, 50)
            }
            // 180 is the center of the hue bar and gives a hue offset of 0.
            ViewIds.reset_hue -> setSeekProgress(ViewIds.hue_seek_bar, 180)
            ViewIds.reset_pen_alpha -> {
                if (editorView == null) return
                setSeekProgress(ViewIds.pen_alpha_seek_bar, 255)
            }
            ViewIds.reset_pen_alpha_src -> {
                if (editorView == null) return
                setSeekProgress(ViewIds.pen_alpha_src_seek_bar, 30)
            }
            // Filters 10 to 32 also load their gradient color array after selectFilter.
            ViewIds.filter_00 -> selectFilter(0)
            ViewIds.filter_01 -> selectFilter(1)
            ViewIds.filter_02 -> selectFilter(2)
            ViewIds.filter_03 -> selectFilter(3)
            ViewIds.filter_04 -> selectFilter(4)
            ViewIds.filter_05 -> selectFilter(5)
            ViewIds.filter_06 -> selectFilter(6)
            ViewIds.filter_07 -> selectFilter(7)
            ViewIds.filter_08 -> selectFilter(8)
            ViewIds.filter_09 -> selectFilter(9)
            ViewIds.filter_10 -> {
                selectFilter(10)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_10)
            }
            ViewIds.filter_11 -> {
                selectFilter(11)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_11)
            }
            ViewIds.filter_12 -> {
                selectFilter(12)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_12)
            }
            ViewIds.filter_13 -> {
                selectFilter(13)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_13)
            }
            ViewIds.filter_14 -> {
                selectFilter(14)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_14)
            }
            ViewIds.filter_15 -> {
                selectFilter(15)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_15)
            }
            ViewIds.filter_16 -> {
                selectFilter(16)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_16)
            }
            ViewIds.filter_17 -> {
                selectFilter(17)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_17)
            }
            ViewIds.filter_18 -> {
                selectFilter(18)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_18)
            }
            ViewIds.filter_19 -> {
                selectFilter(19)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_19)
            }
            ViewIds.filter_20 -> {
                selectFilter(20)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_20)
            }
            ViewIds.filter_21 -> {
                selectFilter(21)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_21)
            }
            ViewIds.filter_22 -> {
                selectFilter(22)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_22)
            }
            ViewIds.filter_23 -> {
                selectFilter(23)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_23)
            }
            ViewIds.filter_24 -> {
                selectFilter(24)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_24)
            }
            ViewIds.filter_25 -> {
                selectFilter(25)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_25)
            }
            ViewIds.filter_26 -> {
                selectFilter(26)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_26)
            }
            ViewIds.filter_27 -> {
                selectFilter(27)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_27)
            }
            ViewIds.filter_28 -> {
                selectFilter(28)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_28)
            }
            ViewIds.filter_29 -> {
                selectFilter(29)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_29)
            }
            ViewIds.filter_30 -> {
                selectFilter(30)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_30)
            }
            ViewIds.filter_31 -> {
                selectFilter(31)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_31)
            }
            ViewIds.filter_32 -> {
                selectFilter(32)
                editorView!!.setGradaColor(ArrayIds.gradient_filter_32)
            }
            ViewIds.gradient_radial_text, ViewIds.gradient_radial_icon ->
                selectGradientType(ViewIds.gradient_radial_text, ViewIds.gradient_linear_text)
            ViewIds.gradient_linear_text, ViewIds.gradient_linear_icon ->
                selectGradientType(ViewIds.gradient_linear_text, ViewIds.gradient_radial_text)
            ViewIds.reset_effect -> {
                if (editorView != null) {
                    // The view reports the default strength for its filter, which then goes to the
                    // bar and its listener.
                    savedProgress = editorView!!.getEffectValue()
                }
                findViewById<SeekBar>(ViewIds.effect_seek_bar).progress = savedProgress
            }
            ViewIds.reset_gradient_alpha -> {
                findViewById<SeekBar>(ViewIds.gradient_alpha_seek_bar).progress =
                    resources.getInteger(ExtraResourceIds.gradient_center_alpha_default)
            }
            ViewIds.rotate_gradient -> {
                // Step the gradient angle by 45 degrees, wrapping after eight steps
                val step = findViewById<SeekBar>(ViewIds.gradient_angle_seek_bar).progress / 45
                val nextStep = if (step != 8) step else 0
                findViewById<SeekBar>(ViewIds.gradient_angle_seek_bar).progress = (nextStep + 1) * 45
            }
            else -> {
                // Any other id is matched against the pens_NN buttons. The color comes from
                // color_bottom_bar at the same index, so pens_02 uses entry 2.
                for (penIndex in 0 until penCount) {
                    val indexString = if (penIndex < 10) "0$penIndex" else penIndex.toString()
                    if (id == resources.getIdentifier("pens_$indexString", "id", packageName)) {
                        selectPenColor(id, resources.getIntArray(ArrayIds.color_bottom_bar)[penIndex])
                        return
                    }
                }
            }
        }
    }

    /**
     * The order matters. The layout is inflated, ads are requested and preferences are read first.
     * Then bindViews, initDefaults and applyTabWidths run, and only after that does the image load
     * start, because its later steps use the views and fields set up here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditBinding.inflate(layoutInflater)
        bindingSubPen = SubPenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        imageUri = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            // Before API 30, this is how the status bar is hidden.
            @Suppress("DEPRECATION")
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        loadBannerAd(binding.editAdsSpace, binding.adViewContainer, getString(StringIds.ad_edit_banner_id))

        if (!interstitialRequested && interstitialAd == null) {
            interstitialRequested = true
            loadInterstitial(getString(StringIds.ad_edit_inter_id))
        }

        try {
            // Only the crop screen sends this extra, and it selects the centered thumbnail.
            fromCrop = intent.getBooleanExtra("From_ACropActivity_Cropped", false)
        } catch (ignored: Exception) {}

        val prefs = PreferenceHelper.getPreferences(applicationContext)

        try {
            // The URI is read from preferences. The empty_picture_uri string serves both as the
            // default and as the "no picture" marker checked below.
            imageUri = Uri.parse(prefs.getString(getString(StringIds.picture_uri), getString(StringIds.empty_picture_uri)))
        } catch (ignored: Exception) {}

        try {
            adCounter = prefs.getInt(getString(StringIds.ad_counter), 0)
            firstLaunchFlag = prefs.getBoolean(getString(StringIds.first_launch_flag), true)
        } catch (ignored: Exception) {}

        try {
            hasCustomPenColor = prefs.getBoolean(getString(StringIds.custom_pen_flag), false)
        } catch (ignored: Exception) {}

        try {
            customPenColor = prefs.getInt(getString(StringIds.custom_pen_color), -1)
        } catch (ignored: Exception) {}

        try {
            linePenType = prefs.getInt(getString(StringIds.line_style), 1)
        } catch (ignored: Exception) {}

        // Outside the Japanese locale, the stored flag is set to false on the first launch.
        if (firstLaunchFlag && Locale.getDefault() != Locale.JAPAN) {
            firstLaunchFlag = false
            try {
                val prefsEditor = prefs.edit()
                prefsEditor.putBoolean(getString(StringIds.first_launch_flag), firstLaunchFlag)
                prefsEditor.commit()
            } catch (ignored: Exception) {}
        }

        // For this run the flag is always false, whatever was stored.
        firstLaunchFlag = false

        bindViews()
        initDefaults()
        applyTabWidths()

        coroutineScope = CoroutineScope(Dispatchers.Main)
        val uri = imageUri
        // With a stored picture, the image loads on the coroutine. Without one, a message is shown
        // and the picker opens.
        if (uri != null && uri.toString() != getString(StringIds.empty_picture_uri)) {
            coroutineScope?.launch {
                loadEditorImage()
            }
        } else if (editorView == null) {
            System.gc()
            AppSettings.showToast(applicationContext, getString(StringIds.discard_image))
            openGallery()
        }
    }

    /**
     * Teardown order: recycle the save bitmap, release PaintView, cancel the coroutine scope
     * before its fields are cleared, empty the container, clear the filter buttons, then recycle
     * the drawable bitmaps they showed and finally the thumbnail.
     */
    override fun onDestroy() {
        recycleBitmap(saveBitmap)
        saveBitmap = null
        if (editorView != null) {
            editorView!!.release()
            editorView = null
        }
        val scope = coroutineScope
        if (scope != null) {
            scope.coroutineContext.cancel()
        }
        coroutineScope?.cancel()
        coroutineScope = null
        if (canvasContainer != null) {
            canvasContainer!!.removeAllViews()
        }
        canvasContainer = null
        clearFilterButtons()
        val normalDrawable = normalFilterDrawable
        if (normalDrawable != null) {
            normalDrawable.bitmap.recycle()
        }
        val selectedDrawable = selectedFilterDrawable
        if (selectedDrawable != null) {
            selectedDrawable.bitmap.recycle()
        }
        val checkedDrawable = checkedFilterDrawable
        if (checkedDrawable != null) {
            checkedDrawable.bitmap.recycle()
        }
        normalFilterDrawable = null
        selectedFilterDrawable = null
        checkedFilterDrawable = null
        recycleBitmap(thumbnail)
        thumbnail = null
        System.gc()
        System.gc()
        super.onDestroy()
    }

    /**
     * Other keys return false, so the system handles them as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is always consumed here. Leaving goes through the confirm dialog, which opens the
        // top screen and finishes this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialogTypeBackAlt == dialogTypeBack) {
                showConfirmDialog(dialogTypeSave)
            }
            return true
        }
        return false
    }

    override fun onPause() {
        // Set before super.onPause, so a save finishing during the pause sees the activity as
        // paused.
        isResumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    /**
     * Public and not called in this file. Redo always becomes inactive, and undo is active only
     * when the history is not empty.
     */
    fun resetUndoRedoIcons(historyEmpty: Boolean) {
        if (historyEmpty) {
            tintIcon(ViewIds.undo_button, false)
        } else {
            tintIcon(ViewIds.undo_button, true)
        }
        tintIcon(ViewIds.redo_button, false)
    }

    companion object {
        /**
         * JPEG is used in both save paths, always at quality 100.
         */
        private val SAVE_FORMAT = Bitmap.CompressFormat.JPEG

        fun getSaveFormat(): Bitmap.CompressFormat = SAVE_FORMAT
    }
}
