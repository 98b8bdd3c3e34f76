/*
 * Only inflates the user preference layout; no views are bound and no data is loaded.
 */
package com.welvalia.redtag.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.welvalia.redtag.R;

public class RTUserPreferenceDetailActivity extends RTBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_preference);

    }
}
