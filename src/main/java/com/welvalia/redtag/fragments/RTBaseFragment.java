/*
 * Supplies shared state for the app's fragments: onAttach stores the host as a FragmentActivity,
 * and subclasses keep their inflated view in fragmentView. A single progress dialog reference is
 * shown by requestDidStart and dismissed by requestDidFinish. loadResource ties that dialog to web
 * page loads through an inner WebViewClient, which calls the two methods as each page starts and
 * finishes.
 */
package com.welvalia.redtag.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvalia.redtag.utils.RTUtils;

public class RTBaseFragment extends Fragment {

    /**
     * Null whenever no dialog is held; requestDidStart only creates one while this is null, so
     * repeated starts do not stack dialogs.
     */
    public Dialog _progressDialogue;
    protected FragmentActivity activityContext;
    public View fragmentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity; subclasses use
        // this field for resources and the fragment manager.
        activityContext = (FragmentActivity) context;
    }

    public void requestDidStart() {
        if (_progressDialogue != null) {
            if (_progressDialogue.isShowing()) {
            }
        } else {
            try {
                _progressDialogue = RTUtils.showProgressDialog(activityContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    protected void showToast(String msg) {
        RTUtils.showToastOnTop(activityContext, msg);
    }

    public void requestDidFinish() {

        if (_progressDialogue != null && _progressDialogue.isShowing()) {
            try {
                // Clearing the reference after dismissal lets the next requestDidStart create a
                // fresh dialog.
                _progressDialogue.dismiss();
                _progressDialogue = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadResource(WebView webView, String RESOURCE) {
        webView.loadUrl(RESOURCE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.clearCache(false);
        webView.setWebViewClient(new TFWebViewclient(getActivity()));
    }

    // Shows the progress dialog while a page is loading
    class TFWebViewclient extends WebViewClient {

        private Context m_context;

        public TFWebViewclient(Context context) {
            m_context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            requestDidStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            requestDidFinish();
        }
    }
}
