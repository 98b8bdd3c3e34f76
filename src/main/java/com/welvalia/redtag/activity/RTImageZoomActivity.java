/*
 * Shows one image, taken from the "ImageUrl" extra, in a pinch-zoomable view. Glide downloads it
 * as a Bitmap, and loadImage hands that bitmap to the SubsamplingScaleImageView on the UI thread.
 * The progress indicator starts before the download and stops on success or failure. With no URL
 * nothing is loaded and no progress is shown.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welvalia.redtag.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class RTImageZoomActivity extends RTBaseActivity {

    private SubsamplingScaleImageView imageView;
    public Dialog _progressDialogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfimage_zoom);

        initViews();
    }



    private void initViews() {
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        String imageURl = getIntent().getStringExtra("ImageUrl");
        if (imageURl != null) {
            requestDidStart();
            // Uses the application context, so the Glide request is not tied to this activity's
            // lifecycle.
            Glide.with(getApplicationContext()).load(imageURl).asBitmap().into(
                new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        loadImage(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // On failure, progress is closed and a generic error toast is shown; the
                        // view stays empty.
                        requestDidFinish();
                        showToast(getString(R.string.something_went_wrong));
                    }
                });
        }
    }


    private void loadImage(final Bitmap bitmap) {
        // The view is updated on the main thread; requestDidFinish runs here, so progress stays up
        // until the image is set.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestDidFinish();
                imageView.setImage(ImageSource.cachedBitmap(bitmap));
                // Lets the user zoom in until the image reaches 10 dpi on screen. PAN_LIMIT_INSIDE
                // keeps the image from being panned off the view.
                imageView.setMinimumDpi(10);
                imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
            }
        });
    }
}
