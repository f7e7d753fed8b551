/*
 * Drives a customer-facing screen on a secondary display. A looping advertising video fills the
 * screen until items are added, after which the video and a product list share it. Each added item
 * appends a row built in code and refreshes the total from the shared State shopping cart.
 * Clearing removes the rows and gives the whole screen back to the video.
 * refreshCustomerDisplayQuantities rebuilds all rows from the cart, and showVideo returns to the
 * video-only view.
 */
package com.example.bbc.ipos.activities;

import android.app.Presentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

public class CustomerDisplayActivity extends Presentation {
    /**
     * Default shared preferences, which supply the advertising video path.
     */
    SharedPreferences sharedPreferences;
    private VideoView videoView;
    private LinearLayout overlayLayout;
    private LinearLayout productsContainer;
    private ScrollView scrollView;
    private TextView totalTextView;

    public CustomerDisplayActivity(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_display);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());

        videoView = findViewById(R.id.customer_video_view);
        overlayLayout = findViewById(R.id.customer_overlay_layout);
        scrollView = findViewById(R.id.customer_scroll_view);
        productsContainer = findViewById(R.id.customer_products_container);
        totalTextView = findViewById(R.id.customer_total_price);

        playVideo();
    }

    private void playVideo() {
        try {
            // The path comes from the adsVideoPath_preference setting; playback starts in the
            // prepared callback and loops.
            String videoPath = sharedPreferences.getString("adsVideoPath_preference", "");
            Uri videoUri = Uri.parse(videoPath);
            videoView.setVideoURI(videoUri);
            videoView.setOnPreparedListener(mediaPlayer -> {
                mediaPlayer.setLooping(true);
                videoView.start();
            });
        } catch (Exception e) {
            // Video playback errors are ignored
        }
    }

    /**
     * Each call switches to split view and appends one row of quantity, name and line total. It
     * then updates the total and scrolls to the newest row. Rows stay in the order added, and
     * cancelItembyIndex relies on that order.
     */
    public void addProductOnCustomerDisplay(String productName, double price, double quantity) {
        switchToSplitScreen();
        LinearLayout productLayout = new LinearLayout(this.getContext());
        productLayout.setOrientation(LinearLayout.HORIZONTAL);
        productLayout.setPadding(16, 8, 16, 8);
        TextView quantityTextView = new TextView(this.getContext());
        // Quantity is shown without decimals, rounded half up, so 2.5 shows as 3.
        quantityTextView.setText(String.format("%.0f X ", quantity));
        quantityTextView.setTextColor(Color.WHITE);
        quantityTextView.setTextSize(16);
        quantityTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView productNameTextView = new TextView(this.getContext());
        productNameTextView.setText(productName);
        productNameTextView.setTextColor(Color.WHITE);
        productNameTextView.setTextSize(18);
        // Width 0 with weight 1 lets the name take all the space left between quantity and price.
        productNameTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        TextView priceTextView = new TextView(this.getContext());
        // Line total: price 1.25 with quantity 2 shows 2.50 EUR. The decimal separator follows the
        // default locale.
        priceTextView.setText(String.format("%.2f EUR", (price * quantity)));
        priceTextView.setTextColor(Color.WHITE);
        priceTextView.setTextSize(16);
        priceTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        productLayout.addView(quantityTextView);
        productLayout.addView(productNameTextView);
        productLayout.addView(priceTextView);
        productsContainer.addView(productLayout);
        setCustomerDisplayTotal();
        // Posted so the scroll runs after the new row has been laid out.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Weights 3 and 2 split the parent's space between the video and the overlay;
     * clearCustomerDisplay sets them back to 1 and 0.
     */
    private void switchToSplitScreen() {
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.weight = 3;
        videoView.setLayoutParams(videoParams);

        LinearLayout.LayoutParams overlayParams = (LinearLayout.LayoutParams) overlayLayout.getLayoutParams();
        overlayParams.weight = 2;
        overlayLayout.setLayoutParams(overlayParams);
        overlayLayout.setVisibility(View.VISIBLE);
    }

    public void setCustomerDisplayTotal() {
        // Skipped when no cart exists, which leaves the previous total on screen.
        if (State.Instance.shoppingCart != null)
            totalTextView.setText(Util.getPriceString(State.Instance.shoppingCart.netValue));

    }

    public void displayProducts() {
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    public void clearCustomerDisplay() {
        productsContainer.removeAllViews();
        totalTextView.setText("0.00");
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.weight = 1;
        videoView.setLayoutParams(videoParams);

        LinearLayout.LayoutParams overlayParams = (LinearLayout.LayoutParams) overlayLayout.getLayoutParams();
        overlayParams.weight = 0;
        overlayLayout.setLayoutParams(overlayParams);
        overlayLayout.setVisibility(View.GONE);
    }

    /**
     * Removes only the row; the total stays as it was until setCustomerDisplayTotal is called.
     */
    public void cancelItembyIndex(int index) {
        productsContainer.removeViewAt(index);
    }

    /**
     * Hides and resets the product list. If the video is not playing, it installs a prepared
     * listener that sizes the view to fit the screen while keeping the aspect ratio.
     */
    public void showVideo() {
        overlayLayout.setVisibility(View.GONE);  // Hide the overlay
        videoView.setVisibility(View.VISIBLE);   // Show the video
        clearCustomerDisplay();

        if (!videoView.isPlaying()) {
            videoView.setOnPreparedListener(mediaPlayer -> {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                float scaleX = (float) screenWidth / videoWidth;
                float scaleY = (float) screenHeight / videoHeight;
                // The smaller scale keeps the whole frame visible. A 1280x720 video on a 1920x1200
                // screen gives scales 1.5 and about 1.667, so 1.5 is used and the view becomes
                // 1920x1080.
                float scale = Math.min(scaleX, scaleY);
                int width = Math.round(videoWidth * scale);
                int height = Math.round(videoHeight * scale);
                videoView.getLayoutParams().width = width;
                videoView.getLayoutParams().height = height;
                videoView.requestLayout();
                mediaPlayer.setLooping(true);
                videoView.start();
            });
        }
    }

    /**
     * Rebuilds every row from State.Instance.shoppingCart, which is read here without the null
     * check that setCustomerDisplayTotal makes.
     */
    public void refreshCustomerDisplayQuantities() {
        clearCustomerDisplay();
        for (ShoppingCartItem item : State.Instance.shoppingCart.cartItems) {
            // The row value is divided by quantity because addProductOnCustomerDisplay multiplies
            // it back; a quantity of 0 yields an infinite or NaN unit price.
            addProductOnCustomerDisplay(item.barcodeInfo.Name,item.netRowValue / item.quantity,item.quantity);
        }
    }
}
