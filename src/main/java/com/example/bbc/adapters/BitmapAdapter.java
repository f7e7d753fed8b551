/*
 * Lets Gson store a Bitmap as a Base64 string of its PNG bytes and rebuild the Bitmap from that
 * string, so images can travel inside JSON; a null Bitmap is written as JSON null.
 */
package com.example.bbc.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapAdapter extends TypeAdapter<Bitmap> {
    @Override
    public void write(JsonWriter out, Bitmap value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect for this format.
        value.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        out.value(encodedImage);
    }

    @Override
    public Bitmap read(JsonReader in) throws IOException {
        String encodedImage = in.nextString();
        // Decodes with the same flag used when writing; decodeByteArray returns null if the bytes
        // do not form a readable image.
        byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPremultiplied = true;

        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }
}
