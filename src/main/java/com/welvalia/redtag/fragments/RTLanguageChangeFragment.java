/*
 * Lets the user pick English or Arabic on a wheel and restarts the home screen in that language.
 * onItemSelected only records the wheel index; the choice is saved and applied when the select
 * button is clicked.
 */
package com.welvalia.redtag.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aigestudio.wheelpicker.WheelPicker;
import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTHomeActivity;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

import java.util.ArrayList;
import java.util.List;

public class RTLanguageChangeFragment extends RTBaseFragment implements WheelPicker.OnItemSelectedListener, View.OnClickListener {

    private WheelPicker languageSelectWheel;
    private List<String> languageList;
    /**
     * Wheel index of the chosen language; it stays 0, meaning English, until the wheel reports a
     * selection.
     */
    private int position = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_language_change, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        // List order defines the index mapping used by setLanguageAndChangeMenu: 0 is English, 1
        // is Arabic.
        languageList = new ArrayList<>();
        languageList.add(getResources().getString(R.string.language_english));
        languageList.add(getResources().getString(R.string.language_arabic));
        languageSelectWheel = (WheelPicker) fragmentView.findViewById(R.id.language_select_wheel);
        languageSelectWheel.setOnItemSelectedListener(this);
        languageSelectWheel.setData(languageList);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.language_select).setOnClickListener(this);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.language_select :
                setLanguageAndChangeMenu(position);
                break;

        }
    }

    private void setLanguageAndChangeMenu(int position) {
        // Index 0 saves "English" and any other index saves "Arabic", the value the home pager
        // compares ignoring case.
        if(position == 0) {
            RTPreferenceUtils.setLanguage(activityContext, "English");
        }else{
            RTPreferenceUtils.setLanguage( activityContext, "Arabic");
        }
        // Applied before restarting, so the home activity started below is created after the
        // change.
        RTUtils.setLanguageLocate(activityContext);
        // Finishes this activity and every activity below it in the task, then starts a fresh home
        // activity; overridePendingTransition(0, 0) removes the transition animation.
        activityContext.finish();
        ActivityCompat.finishAffinity(activityContext);
        Intent intent = new Intent(activityContext, RTHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activityContext.overridePendingTransition(0, 0);
    }

}
