/*
 * Shows the change-password screen: onCreateView inflates fragment_change_password and registers
 * this fragment as the click listener of its save button, which onClick matches by view id.
 */
package com.welvalia.redtag.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvalia.redtag.R;

public class RTChangePasswordFragment extends RTBaseFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Runs after inflation because it looks the button up through fragmentView.
        setOnClickListener();
        return fragmentView;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.change_password_button_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password_button_save:

                break;
        }
    }
}
