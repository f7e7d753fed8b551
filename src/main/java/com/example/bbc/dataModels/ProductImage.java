package com.example.bbc.dataModels;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ProductImage implements Serializable {

    public String ProductId;
    // Bitmap is not Serializable, so Java-serializing an instance holding an image fails.
    public Bitmap ProductImage;

    /**
     * Both fields start null; callers fill them after construction.
     */
    public ProductImage() {
    }
}
