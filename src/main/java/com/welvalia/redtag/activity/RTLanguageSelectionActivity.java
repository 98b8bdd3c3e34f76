/*
 * Lets the user pick English or Arabic, either with the two direct buttons or with the confirm
 * button, which uses the last wheel-picker index. The choice is saved, the locale is applied, and
 * the app moves on without animation. On the first launch it goes to the dashboard and clears the
 * first-time flag; later it goes to the welcome page. onStop cancels the timer field if one is
 * set.
 */
package com.welvalia.redtag.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.VideoView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.welvalia.redtag.R;
import com.welvalia.redtag.api.models.RTCountryData;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class RTLanguageSelectionActivity extends RTBaseActivity implements WheelPicker.OnItemSelectedListener, View.OnClickListener {

    //UI Reference
    private VideoView splashVideoView;
    private WheelPicker languageSelectWheel;
    private WheelPicker countrySelectWheel;


    //Variables
    private static int SPLASH_TIME_OUT = 2000;
    private Timer timer;
    private List<String> languageList;
    /**
     * Last index reported by the wheel. The default of 0 means the confirm button picks English if
     * the wheel was never moved.
     */
    private int position = 0;
    private boolean isFromRegister = false;
    private List<String> countryList = new ArrayList<>();
    private List<RTCountryData> countryDataList;
    private String countryId = "";
    private String countryCode = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        initViews();
        setOnClickListener();
        RTUtils.facebookHashKey(this);
    }

    private void initViews() {
        languageList = new ArrayList<String>();
        // List order matches the indexes in setLanguageAndChangeMenu: 0 is English and 1 is
        // Arabic.
        languageList.add(getResources().getString(R.string.language_english));
        languageList.add(getResources().getString(R.string.language_arabic));
        // Applies the stored language when the screen opens.
        RTUtils.setLanguageLocate(activityContext);
    }


    private void setOnClickListener() {
        findViewById(R.id.language_select).setOnClickListener(this);
        findViewById(R.id.english).setOnClickListener(this);
        findViewById(R.id.arabic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english:
                setLanguageAndChangeMenu(0);
                break;
            case R.id.arabic:
                setLanguageAndChangeMenu(1);
                break;
            case R.id.language_select:
                setLanguageAndChangeMenu(position);
                break;
        }
    }

    private void setLanguageAndChangeMenu(int position) {

        // Any index other than 0 selects Arabic, e.g. 1.
        if (position == 0) {
            RTPreferenceUtils.setLanguage(this, "English");
        } else {
            RTPreferenceUtils.setLanguage(this, "Arabic");
        }
        // The locale is set before the next screen starts, so that screen opens in the chosen
        // language.
        RTUtils.setLanguageLocate(this);
        Intent intent;

        // The flag is cleared here, so only the first pass through this screen goes to the
        // dashboard.
        if (RTPreferenceUtils.getIsFirstTime(this)) {
            intent = new Intent(new Intent(this, RTDashBoardActivity.class));
            RTPreferenceUtils.setIsFirstTime(this,false);
        }else {
            intent = new Intent(new Intent(this, RTWelcomePageActivity.class));
        }
        // setFlags replaces any existing flags; CLEAR_TOP is then added on top. With
        // overridePendingTransition(0, 0) the switch has no animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Only stored here; it takes effect when the confirm button is tapped.
        this.position = position;
    }

    @Override
    protected void onStop() {
        if (timer != null) {
            timer.cancel();
            // Set to null so a later onStop does not cancel it a second time.
            timer = null;
        }
        super.onStop();
    }
}
