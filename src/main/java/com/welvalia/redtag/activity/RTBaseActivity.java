/*
 * Shared base for the app's screens: on creation it initializes the Facebook SDK and keeps the
 * activity as a context, then offers helpers that subclasses call for network progress, toasts,
 * headers, navigation and WebEngage user sessions. requestDidStart and requestDidFinish are meant
 * to be called as a pair and share one progress dialog held in _progressDialogue. The navigation
 * helpers can finish the current screen before launching the next one.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.welvalia.redtag.R;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.facebook.FacebookSdk;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

public class RTBaseActivity extends AppCompatActivity {
	/**
	 * At most one progress dialog is held here, and a non-null value stops requestDidStart from
	 * creating another.
	 */
	public Dialog _progressDialogue;

	protected Context activityContext;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);
		activityContext = this;
	}

	public void requestDidStart() {
		if (_progressDialogue != null) {
			@SuppressWarnings("unused")
			boolean sd = _progressDialogue.isShowing();
		} else {
			try {
				_progressDialogue = RTUtils.showProgressDialog(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The field is cleared only after a dialog that is showing has been dismissed without error.
	 */
	public void requestDidFinish() {
		if (_progressDialogue != null) {

			if (_progressDialogue.isShowing()) {
				try {
					_progressDialogue.dismiss();
					_progressDialogue = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	protected void showToast(String message) {
		RTUtils.showToastOnTop(this, message);
	}

	protected void setHeaderName(String header) {
		RTUtils.setValueToView(findViewById(R.id.header_name), header);

	}


	/**
	 * Calling finish first does not stop the launch; it only marks this screen to close, so the
	 * new screen still starts and this one leaves the back stack.
	 */
	protected void startActivityForClass(Class<?> cls, boolean isFinish) {
		if (isFinish)
			finish();
		Intent intent = new Intent(RTBaseActivity.this, cls);
		startActivity(intent);
	}

	protected void startActivityIntent(Intent intent,boolean isFinish){
		if (isFinish)
			finish();

		startActivity(intent);
	}

	/**
	 * Tags the WebEngage user with the stored org id and logs them in under the stored mobile
	 * number; nothing happens when WebEngage returns no user.
	 */
	protected void setUpWebEngageUser() {
		WebEngage webEngage = WebEngage.get();
		User user = webEngage.user();
		if (user != null) {
			RTPreferenceUtils.getOrgId(this);
			user.setAttribute("org_id", RTPreferenceUtils.getOrgId(this));
            user.login(RTPreferenceUtils.getMobileNumber(this));
		}
	}

	protected void logOutWebEngageUser() {
		WebEngage webEngage = WebEngage.get();
		User user = webEngage.user();
		if (user != null) {
			user.logout();
		}
    }
}
