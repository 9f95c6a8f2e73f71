/*
 * Renders a string as a black-on-white QR code bitmap using ZXing with the highest
 * error-correction level. The encoder returns a bit matrix, which is copied pixel by pixel into an
 * ARGB bitmap. Failures give null rather than an exception.
 */
package com.example.vod.utils

import android.graphics.Bitmap
import android.graphics.Color

import com.example.vod.utils.AndroidUtilities.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.util.EnumMap

object QRCodeHelper {

    /**
     * widthHeight is in dp and is converted with dp() before encoding, and the margin hint is
     * dp(2) as well. The resulting pixel size therefore depends on screen density.
     */
    fun encodeAsBitmap(str: String?, widthHeight: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val result: BitMatrix
            try {
                val hints: MutableMap<EncodeHintType, Any> = EnumMap(EncodeHintType::class.java)
                hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                hints[EncodeHintType.MARGIN] = dp(2)
                result = QRCodeWriter().encode(
                    str,
                    BarcodeFormat.QR_CODE, dp(widthHeight), dp(widthHeight),
                    hints
                )
            } catch (illegalArgumentException: IllegalArgumentException) {
                // An encode argument rejected with IllegalArgumentException returns null right
                // away. Any other exception reaches the outer catch.
                return null
            }
            // The bitmap size is read from the matrix instead of being assumed equal to the
            // requested size.
            val w = result.width
            val h = result.height
            // The pixels are laid out row by row, so module (x, y) sits at y * w + x. With w =
            // 200, point (3, 1) is index 203.
            val pixels = IntArray(w * h)
            for (y in 0 until h) {
                val offset = y * w
                for (x in 0 until w) {
                    pixels[offset + x] = if (result[x, y]) Color.BLACK else Color.WHITE
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // The stride equals the width, which matches the row-major array built above.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        } catch (e: Exception) {
        }
        // If an exception hits the outer catch, this returns whatever bitmap holds: null unless
        // the failure came after createBitmap.
        return bitmap
    }
}
