/*
 * Callback carrying an applied discount value plus isDiscountAmount and userInput flags.
 */
package com.example.bbc.ipos.fragments;

interface OnDiscountAppliedListener {
    void onDiscountApplied(double discountAmount, boolean isDiscountAmount, boolean userInput);
}
