// Stand-in for zxing-lite 1.x (com.king.zxing), not served: the barcode format sets (zxing core formats).
package com.king.zxing

import com.google.zxing.BarcodeFormat
import java.util.EnumSet

object DecodeFormatManager {
    @JvmField
    val QR_CODE_FORMATS: Set<BarcodeFormat> = EnumSet.of(BarcodeFormat.QR_CODE)
}
