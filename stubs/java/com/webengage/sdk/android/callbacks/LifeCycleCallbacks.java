// Stand-in for the WebEngage Android SDK (com.webengage:android-sdk), which is not served by the
// package registry here.
package com.webengage.sdk.android.callbacks;

import android.content.Context;
import android.content.Intent;

public interface LifeCycleCallbacks {

    void onGCMRegistered(Context context, String regID);

    void onGCMMessageReceived(Context context, Intent intent);

    void onAppInstalled(Context context, Intent intent);

    void onAppUpgraded(Context context, int oldVersion, int newVersion);
}
