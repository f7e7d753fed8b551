package com.example.bbc.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps to and from the Base64 image text the web service uses (e.g. WSBarcodeInfo.ImageIcon).
 */
public class BitmapUtils {

    /**
     * The image of the Base64 text; null for null or empty text, or bytes that are no image.
     */
    public static Bitmap getImageIconAsBitmap(String base64Image) {
        if (base64Image == null || base64Image.isEmpty()) {
            return null;
        }
        // DEFAULT also accepts the line breaks bitmapToString writes. Text that is not Base64
        // makes decode throw instead of returning null.
        byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * The bitmap as Base64 text of its PNG bytes.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        // DEFAULT wraps the text in lines of 76 characters and ends it with a line break.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }
}
