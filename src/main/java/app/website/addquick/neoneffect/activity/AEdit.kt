package app.website.addquick.neoneffect.activity

import android.os.Build

import java.io.IOException

import kotlin.jvm.internal.Ref

/**
 * Reports the outcome through isSaved. It starts false, so an exception thrown before the final
 * assignment leaves it false.
 */
private fun saveImage(isSaved: Ref.BooleanRef){
        isSaved.element = false
        val previewPaint = getEditorView()!!.getSaveImg()
        setSourceBitmap(previewPaint)
        // API 29 and up save through MediaStore, while older versions write to external storage
        // directly.
        isSaved.element = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and above
            var mediaStoreSuccess = false
            try {
                mediaStoreSuccess = saveToMediaStore(
                    applicationContext,
                    getSourceBitmap()!!,
                    getCompressFormat(),
                    "image/jpeg",
                    buildFileName(".jpg")
                )
            } catch (e: IOException) {
                // An IOException counts as a failed save instead of propagating.
                mediaStoreSuccess = false
            }
            mediaStoreSuccess

        } else {
            // Android 9 and below
            saveBitmapToExternalStorage(
                getSourceBitmap()!!,
                getCompressFormat(),
                buildFileName(".jpg")
            )
        }
    }
