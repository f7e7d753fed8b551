/*
 * Reports a product, with the quantity chosen, that was added.
 */
package com.example.bbc.interfaces;

import com.example.bbc.dataModels.WSBarcodeInfo;

public interface OnProductAddedListener {
    void onProductAdded(WSBarcodeInfo wsBarcodeInfo, double quantity);
}
