/*
 * Keeps the text, format and size given to the constructor, and a colour and margin that the
 * setters may change before encodeAsBitmap is called. That call has ZXing's MultiFormatWriter
 * build a bit matrix using UTF-8 text and the chosen margin. It then paints each set module in the
 * foreground colour and each clear one white into an ARGB_8888 bitmap.
 */
package com.ixvorix.stvv.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a text as a barcode (a QR code here) of dimension x dimension pixels, in the foreground
 * colour on white.
 */
public class QRCodeEncoder {
	private final String contents;
	private final BarcodeFormat format;
	private final int dimension;
	private int foregroundColor = Color.BLACK;
	/**
	 * Margin passed to ZXing as EncodeHintType.MARGIN; it is 4 unless setMargin changes it.
	 */
	private int margin = 4;

	/**
	 * @param type only text is encoded ("TEXT_TYPE"); the bundle carries no other kind here
	 */
	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
		this.contents = data;
		// format must be the name of a BarcodeFormat constant, e.g. "QR_CODE"; any other name
		// makes valueOf throw IllegalArgumentException.
		this.format = BarcodeFormat.valueOf(format);
		this.dimension = dimension;
	}

	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public Bitmap encodeAsBitmap() throws WriterException {
		if (contents == null) {
			// Null contents give a null bitmap instead of an exception.
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, margin);
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
		// Width and height are read back from the matrix rather than reused from dimension, so the
		// pixel array always matches what ZXing produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are indexed row by row: with width 200, module (3, 2) lands at 2 * 200 +
				// 3 = 403.
				pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
