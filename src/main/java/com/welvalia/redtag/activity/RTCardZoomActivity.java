/*
 * Full-screen view of a card or barcode image that closes itself when a countdown ends or when the
 * close button is pressed. onCreate reads the image, time and page name from the Intent before it
 * inflates the layout. initViews then uses the page name to pick the code text and the time, and
 * for scanned products a per-country image. setTime starts the countdown, which shows minutes and
 * seconds each second, and onDestroy cancels it.
 */
package com.welvalia.redtag.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

import java.util.Locale;

/**
 * Class to show the zoomed view of the card image.
 */
public class RTCardZoomActivity extends RTBaseActivity implements View.OnClickListener {

    private Bitmap cardImageBitmap;
    private TextView countDownText;
    /**
     * Countdown length in ms, taken from TIME_EXTRA (0 if absent) and replaced by two minutes for
     * the Offer and scanned products pages.
     */
    private long milliSecondsRemain;
    private CountDownTimer countDownTimer;
    private ImageView barcodeImageView;
    private String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData must run before initViews, which reads the bitmap, time and page that it sets.
        getData();
        setContentView(R.layout.card_zoom_layout);
        initViews();
        setOnClickListener();
    }

    private void initViews() {
        // The locale is reapplied only when the language setting is Arabic; other languages leave
        // it unchanged.
        if (RTPreferenceUtils.getLanguage(RTCardZoomActivity.this).equals("Arabic")) {
            RTPreferenceUtils.setLanguage(RTCardZoomActivity.this, "Arabic");
            RTUtils.setLanguageLocate(this);
        }
        countDownText = (TextView) findViewById(R.id.remaining_time);
        barcodeImageView = (ImageView) findViewById(R.id.barcode_voucher_image);
        barcodeImageView.setImageBitmap(cardImageBitmap);
        // The writes to the code text run in order and the last one wins: the mobile number by
        // default, the code extra for affiliate, OFFER_ID for Offer, and item_code plus OFFER_ID
        // for scanned products.
        RTUtils.setValueToView(findViewById(R.id.user_card_number), RTPreferenceUtils.getMobileNumber(this));
        if ("affiliate".equals(screenName)) {
            RTUtils.setValueToView(findViewById(R.id.user_card_number), getIntent().getStringExtra("code"));
        }
        if ("Offer".equals(screenName) || "scanned products".equals(screenName)) {
            milliSecondsRemain = 1000 * 60 * 2; // to set it to static 2 minutes
            RTUtils.setValueToView(findViewById(R.id.user_card_number), getIntent().getStringExtra("OFFER_ID"));
        }
        // Called after the page checks so that the timer gets the two-minute override as its
        // duration.
        setTime();
        // Store names map to bundled images and are matched ignoring case; a null or unknown name
        // falls back to dummy_qrcode.
        if ("scanned products".equals(screenName)) {
            String countrySlug = RTPreferenceUtils.getCountrySlug(RTCardZoomActivity.this);
            if (countrySlug != null) {
                if ("Redtag UAE".equalsIgnoreCase(countrySlug)) {
                    barcodeImageView.setImageResource(R.drawable.uae);
                } else if ("Redtag Saudi".equalsIgnoreCase(countrySlug)) {
                    barcodeImageView.setImageResource(R.drawable.ksa);
                } else if ("Redtag Bahrain".equalsIgnoreCase(countrySlug)) {
                    barcodeImageView.setImageResource(R.drawable.bah);
                } else if ("Redtag Oman".equalsIgnoreCase(countrySlug)) {
                    barcodeImageView.setImageResource(R.drawable.omn);
                } else if ("Redtag Kuwait".equalsIgnoreCase(countrySlug)) {
                    barcodeImageView.setImageResource(R.drawable.kwt);
                } else if ("Redtag Qatar".equalsIgnoreCase(countrySlug)) {
                    barcodeImageView.setImageResource(R.drawable.qat);
                } else {
                    barcodeImageView.setImageResource(R.drawable.dummy_qrcode);
                }
            } else {
                barcodeImageView.setImageResource(R.drawable.dummy_qrcode);
            }
            RTUtils.setValueToView(findViewById(R.id.user_card_number), getString(R.string.item_code) + " " + getIntent().getStringExtra("OFFER_ID"));
        } else {
            barcodeImageView.setImageBitmap(cardImageBitmap);
        }
    }

    private void setOnClickListener() {
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    private void getData() {
        cardImageBitmap = getIntent().getParcelableExtra("CARD_IMAGE");
        milliSecondsRemain = getIntent().getLongExtra("TIME_EXTRA", 0);
        screenName = getIntent().getStringExtra("PAGE");
    }

   private void setTime() {
        // Ticks every 1000 ms; with a duration of 0 the timer finishes at once and the screen
        // closes.
        countDownTimer = new CountDownTimer(milliSecondsRemain, 1000) {

            public void onTick(long millisUntilFinished) {

                // For example, 95000 ms left gives minutes 1 and seconds 35, shown as 01 : 35, or
                // as 35 : 01 for Arabic; 65000 ms gives seconds 5, padded to 05. A literal 0 is
                // placed before minutes % 60, so 2 minutes shows as 02.
                int minutes = (int) (millisUntilFinished / (60 * 1000));
                int seconds = (int) ((millisUntilFinished / 1000) % 60);
                String secondsText = String.valueOf(seconds);
                if (seconds < 10) {
                    secondsText = String.format(Locale.US, "%02d", seconds);
                }
                if (RTUtils.getLanguageString(RTCardZoomActivity.this).equalsIgnoreCase("Arabic")) {
                    countDownText.setText(secondsText + " : 0" + minutes % 60);
                } else {
                    countDownText.setText("0" + minutes % 60 + " : " + secondsText);
                }
            }

            public void onFinish() {
                finish();
            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks and keeps onFinish from calling finish on a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
        }
    }

}
