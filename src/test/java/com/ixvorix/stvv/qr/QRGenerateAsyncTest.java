/*
 * Generates QR codes with QRGenerateAsync and reads them back from the cache that
 * QRCache.checkCache finds for the same data, colour code and size. The first test checks that no
 * entry exists before generation and that the stored PNG is 240 pixels wide. It also checks that
 * ZXing decodes the PNG back to the full web address, and that the same data at another size has
 * no entry. The second test checks that colour codes 1 and 2 draw red and green modules and are
 * cached under different Uris.
 */
package com.ixvorix.stvv.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRGenerateAsyncTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Waits up to ten seconds for the task, then decodes the file at the cached Uri's path; with
     * no cache entry, cached.getPath() throws a NullPointerException.
     */
    private Bitmap generate(String data, int colorCode) throws Exception {
        new QRGenerateAsync(context, data, colorCode, 240).execute().get(10, TimeUnit.SECONDS);
        Uri cached = new QRCache().checkCache(context, data, colorCode, 240);
        try (FileInputStream in = new FileInputStream(cached.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void ticketBarcodeIsCachedAsAPngThatDecodesBackToItsData() throws Exception {
        // A web address, slashes and all, is one cached file.
        String ticket = "https://club.example/tickets/TICKET-2026-0042";
        // The test needs a fresh cache, since an entry left from earlier would make this null
        // check fail.
        assertNull(new QRCache().checkCache(context, ticket, 0, 240));
        Bitmap png = generate(ticket, 0);
        assertEquals(240, png.getWidth());
        // Copies the pixels row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects; HybridBinarizer then turns them into the black and white
        // matrix that QRCodeReader decodes.
        int[] pixels = new int[png.getWidth() * png.getHeight()];
        png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)));
        assertEquals(ticket, new QRCodeReader().decode(binary).getText());
        // The size is part of the cache key, so the same ticket at 120 pixels has no entry.
        assertNull(new QRCache().checkCache(context, ticket, 0, 120));
    }

    @Test
    public void colourCodesDrawRedAndGreenModules() throws Exception {
        assertEquals(Color.RED, darkestPixel(generate("SEAT-12", 1)));
        assertEquals(Color.GREEN, darkestPixel(generate("SEAT-12", 2)));
        // Each colour of the same data gets its own cached file.
        assertNotEquals(new QRCache().checkCache(context, "SEAT-12", 1, 240), new QRCache().checkCache(context, "SEAT-12", 2, 240));
    }

    /** The first pixel that is not white: the colour of the modules. */
    private static int darkestPixel(Bitmap bitmap) {
        // Scans from the top-left corner, row by row, and stops at the first non-white pixel,
        // which belongs to a module.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    return bitmap.getPixel(x, y);
                }
            }
        }
        // An all-white bitmap returns white, which then fails the red and green assertions.
        return Color.WHITE;
    }
}
