/*
 * Shows a barcode image with a two-minute countdown. initViews draws a CODE_128 barcode with
 * RTBarcodeUtils and starts the timer, whose ticks update the remaining-time text about once a
 * second; onDestroy cancels the timer.
 */
package com.welvalia.redtag.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.utils.RTBarcodeUtils;
import com.welvalia.redtag.utils.RTLog;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Locale;

public class RTMyCardFragment extends RTBaseFragment implements View.OnClickListener {

    private ImageView barCodeImage;
    private TextView countdownTextView;
    /**
     * Cancelled in onDestroy so ticks stop writing to the text view.
     */
    private CountDownTimer countDownTimer;
    private int minuteRemaining, secondRemaining;
    private long milliSecondsRemaining;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_card, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        try {
            countdownTextView = (TextView) fragmentView.findViewById(R.id.remaining_time);
            barCodeImage = (ImageView) fragmentView.findViewById(R.id.barcode_image);
            // Encoded as CODE_128 at 500 by 500 pixels; a WriterException skips both the image and
            // the countdown, since showCountDown is inside the same try.
            Bitmap barcode = RTBarcodeUtils.encode("123456789", BarcodeFormat.CODE_128, 500, 500);
            barCodeImage.setImageBitmap(barcode);
            showCountDown();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        if (RTPreferenceUtils.getUserSlab(activityContext) != null) {
            if ("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))) {

            } else if ("Silver".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))) {

            } else if ("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))) {

            }
        }
    }

    private void setOnClickListener() {

    }

    @Override
    public void onClick(View v) {

    }

    private void showCountDown() {
        // Two minutes in total, ticking every 1000 ms.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                RTLog.logInfo("" + millisUntilFinished);
                milliSecondsRemaining = millisUntilFinished;
                // For example, 65,000 ms left gives 65 seconds and 1 minute, so the seconds within
                // the minute are 5 and the text reads "01 : 05"; 95,000 ms gives "01 : 35".
                secondRemaining = (int) (millisUntilFinished/1000);
                minuteRemaining = (int) (millisUntilFinished/(60 * 1000));
                // Both branches leave secondRemaining as the seconds within the current minute, 0
                // to 59; the zero padding comes from the format call in setText.
                if ((secondRemaining%60) > 10) {
                    secondRemaining = secondRemaining%60;
                } else {
                    secondRemaining = Integer.parseInt(String.format(Locale.getDefault(), "%02d", (secondRemaining%60)));
                }
                // Minutes are prefixed with a literal "0", which fits the 0 to 2 minute range of
                // this timer.
                countdownTextView.setText("0" + ((minuteRemaining)%60) + " : " + String.format(Locale.getDefault(), "%02d", secondRemaining));
            }

            @Override
            public void onFinish() {

           }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
