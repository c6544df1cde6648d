/*
 * Two fixed, read-only sets of ZXing formats, one of linear barcodes and one of two-dimensional
 * codes, which a decoder can be given separately or together. The unmodifiable wrapper makes any
 * attempt to change them throw.
 */
package app.scan.camera;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * 扫码时识别的条码格式
 */
public final class DecodeFormats {

    private DecodeFormats() {
    }

    /** 一维码 */
    public static final Set<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));

    /** 二维码 */
    public static final Set<BarcodeFormat> TWO_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC));
}
