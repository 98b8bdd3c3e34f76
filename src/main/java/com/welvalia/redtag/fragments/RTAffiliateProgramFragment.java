/*
 * Runs the affiliate program screen: it loads the user's membership, lets the user join or rejoin
 * with a five-character code, shows the offer, reveals a barcode discount code for two minutes,
 * and lets the user leave. onCreateView binds the views and listeners, then posts get-affiliate.
 * That answer chooses between the join form and the offer layout, and sets affiliateId and
 * isRejoin, which later requests read. Every request is a Gson-serialized body carrying language,
 * session and user id from RTPreferenceUtils. In every shown callback, status 30000 logs out
 * through RTContainerActivity, and 10000 is treated as success.
 */
package com.welvalia.redtag.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTCardZoomActivity;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.activity.RTImageZoomActivity;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.request.RTBaseRequest;
import com.welvalia.redtag.api.request.RTJoinAffiliateRequest;
import com.welvalia.redtag.api.request.RTViewAffiliateRequest;
import com.welvalia.redtag.api.request.RTleaveAffiliateRequest;
import com.welvalia.redtag.api.response.RTAffiliateResponse;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.api.response.RTViewDiscountCode;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.cache.RTLruCache;
import com.welvalia.redtag.utils.RTCreateBarcodeTask;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Shows the affiliate program in one of three layouts: the join form, the offer with a view-code
 * button, or the timed discount code. A successful get, rejoin or view-code answer, or a join
 * answer that carries an affiliate, shows one of them and hides the other two.
 */
public class RTAffiliateProgramFragment extends RTBaseFragment implements View.OnClickListener {


    RTMyPointsResponse.TFMyPoints myPointData = null;
    private RecyclerView transactionList;
    private LinearLayout pointLayout;
    /**
     * Only showCountDown assigns this, creating a new timer each time. The back-from-code button,
     * onFinish and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Updated on every tick and passed to the zoom activity, so that screen receives the time left
     * at the moment of the tap.
     */
    private long milliSecondsRemaining;
    private int minuteRemaining;
    private int secondRemaining;
    private TextView countdownTextView;
    private NestedScrollView homeScrollView;
    View joinLayout;
    View viewCodeLayout;
    View mycCodeLayout;
    TextView submit = null;
    EditText otpField = null;
    /**
     * Holds the typed code only while the field has exactly five characters, and null otherwise.
     * The submit listener returns early on null, so a shorter or longer input sends nothing.
     */
    String code = null;
    ImageView companyLogo,mycodeCompanyLogo;
    ImageView barcode;
    TextView oferTitle;
    TextView offerDescriptions;
    TextView noOfferData;
    TextView viewCode,leaveProgram;
    Button backfromMycode;
    TextView uniqueCodeText=null;
    /**
     * Set to true only when get-affiliate reports an inactive membership. No code clears it, so
     * from then on submit calls rejoinAffiliate instead of joinAffiliate.
     */
    boolean isRejoin=false;
    /**
     * Stays -1 until a get, join or rejoin answer supplies an id. Rejoin, leave and view-code all
     * send whatever value it holds at that moment.
     */
    int affiliateId=-1;
    /**
     * Null until the async barcode task delivers a bitmap. showCardImageZoom does nothing while it
     * is null.
     */
    Bitmap barcodeBitmap = null;
    /**
     * Assigned in setBarcodeData before the barcode task starts, so it is already set by the time
     * barcodeBitmap becomes non-null.
     */
    RTViewDiscountCode discountCode = null;
    TextView viewMycode;


    /**
     * The order matters: initViews must fill the fields before setOnClickListener attaches
     * listeners to them, and getAffiliate comes last so its callback finds the layouts already
     * bound.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.actvity_partner_membership, container, false);

        initViews();
        setOnClickListener();
        getAffiliate();
        return fragmentView;
    }
    View back;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Cancelling here stops a running countdown, whose onFinish would otherwise call
     * getActivity().onBackPressed() after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    /**
     * viewCode and viewMycode both look up R.id.view_code, so the listener added to viewMycode is
     * the one on the view-code button.
     */
    private void initViews() {
        countdownTextView = (TextView) fragmentView.findViewById(R.id.remaining_time);
        joinLayout = fragmentView.findViewById(R.id.layout_join);
        viewCodeLayout = fragmentView.findViewById(R.id.layout_viewcode);
        mycCodeLayout = fragmentView.findViewById(R.id.layout_view_my_wcode);
        submit = (TextView) fragmentView.findViewById(R.id.submit);
        otpField = (EditText) fragmentView.findViewById(R.id.otp_field);
        companyLogo = (ImageView) fragmentView.findViewById(R.id.companyImage);
        mycodeCompanyLogo = (ImageView) fragmentView.findViewById(R.id.companyImage2);
        barcode = (ImageView) fragmentView.findViewById(R.id.img_barcode);
        oferTitle = (TextView) fragmentView.findViewById(R.id.offer_title);
        viewCode = (TextView) fragmentView.findViewById(R.id.view_code);
        leaveProgram = (TextView) fragmentView.findViewById(R.id.leave_program);
        viewMycode = (TextView) fragmentView.findViewById(R.id.view_code);
        back = fragmentView.findViewById(R.id.back);
        offerDescriptions = (TextView) fragmentView.findViewById(R.id.offer_description);
        // LinkMovementMethod makes links inside the HTML offer description respond to taps.
        offerDescriptions.setMovementMethod(LinkMovementMethod.getInstance());
        offerDescriptions.setClickable(true);
        noOfferData = (TextView) fragmentView.findViewById(R.id.no_offer);
        viewCodeContainer = fragmentView.findViewById(R.id.view_code_container);
        backfromMycode = (Button) fragmentView.findViewById(R.id.back_from_mycode);
        uniqueCodeText = (TextView) fragmentView.findViewById(R.id.unique_code);
        // Only afterTextChanged does any work. It rereads the whole field, so pasting and deleting
        // are handled the same way as typing.
        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a complete 5-character code enables the submit button
                if (otpField.getText().toString().length() == 5) {
                    submit.setBackground(RTUtils.getImageDrawable(R.drawable.button_them, getActivity()));
                    code = otpField.getText().toString();
                } else {
                    submit.setBackground(RTUtils.getImageDrawable(R.drawable.button_light_gray, getActivity()));
                    code = null;
                }
            }
        });


    }

    @Override
    public void onClick(View view) {

    }
    /**
     * Builds a title-less confirmation dialog on a transparent background, sized just under the
     * screen. Only the yes button starts the leave request.
     */
    private void showLeaveDialog() {

        final Dialog leaveDialog = new Dialog(activityContext);
        leaveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        leaveDialog.setContentView(R.layout.logout_dialog);
        leaveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080 x 1920 pixel display gives a 1060 x 1840 pixel dialog window.
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the dialog's other window settings, so only
        // width and height change.
        wmlp.copyFrom(leaveDialog.getWindow().getAttributes());
        wmlp.width = width;
        wmlp.height = height;
        leaveDialog.getWindow().setAttributes(wmlp);
        leaveDialog.show();
        View txt = leaveDialog.findViewById(R.id.dialog_title);
        RTUtils.setValueToView(txt,getResources().getString(R.string.leave_affiliate_program));
        leaveDialog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so it is already gone when
                // the network callback shows its toast or goes back.
                leaveDialog.dismiss();
                leaveAffiliate();
            }
        });
        leaveDialog.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveDialog.dismiss();

            }
        });
    }

    private void showBarcode(Bitmap barCodeBitmap) {

    }

    /**
     * Opens the enlarged barcode with the remaining countdown time, the page tag and the code
     * text, and waits for a result under request code 5000.
     */
    private void showCardImageZoom() {
        if (barcodeBitmap != null) {
            Intent intent = new Intent(getActivity(), RTCardZoomActivity.class);
            intent.putExtra("CARD_IMAGE", barcodeBitmap);
            intent.putExtra("TIME_EXTRA", milliSecondsRemaining);
            intent.putExtra("PAGE", "affiliate");
            // discountCode is non-null here, because setBarcodeData assigns it before the task
            // that fills barcodeBitmap starts.
            intent.putExtra("code",discountCode.getDiscountCode().getCode());
            startActivityForResult(intent, 5000);
        }
    }

    private void setOnClickListener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the watcher stored a complete five-character code.
                if(code==null)
                    return;
                if(!isRejoin)
                joinAffiliate();
                else
                    rejoinAffiliate();
            }
        });
        leaveProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        viewMycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewCode();
            }
        });

        backfromMycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the code view to the offer layout. Cancelling the timer stops
                // onFinish from leaving the screen later.
                mycCodeLayout.setVisibility(View.GONE);
                viewCodeLayout.setVisibility(View.VISIBLE);
                cancelTimer();
            }
        });
        barcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCardImageZoom();
            }
        });
    }

    View viewCodeContainer;

    /**
     * Swaps in the code layout and starts a fresh two-minute countdown. getViewCode calls it only
     * after setBarcodeData.
     */
    private void viewMyCode() {

            mycCodeLayout.setVisibility(View.VISIBLE);
            viewCodeLayout.setVisibility(View.GONE);
            joinLayout.setVisibility(View.GONE);
            showCountDown();


    }


    /**
     * Counts down from 120 seconds in one-second ticks and shows the time as minutes and seconds.
     * When it runs out, it leaves the screen.
     */
    private void showCountDown() {
        countDownTimer = new CountDownTimer(120000L, 1000) {
            @Override
            public void onTick(long millis) {
                milliSecondsRemaining = millis;
                // For example, millis = 95000 gives secondRemaining 95 and minuteRemaining 1. Then
                // 95 % 60 = 35, which is above 10, so the seconds become 35.
                secondRemaining = (int) (millis / 1000);
                minuteRemaining = (int) (millis / (60 * 1000));
                if (secondRemaining % 60 > 10) {
                    secondRemaining = secondRemaining % 60;
                } else {
                    // This branch formats the seconds as two digits and parses them back, which
                    // yields the same int. For example, millis = 65000 gives 65 % 60 = 5,
                    // formatted "05", parsed back to 5.
                    secondRemaining = Integer.parseInt(String.format(Locale.getDefault(), "%02d", secondRemaining % 60));
                }

                // The minutes are a single digit here, so the literal "0" pads them. For example,
                // 95000 ms shows "01 : 35" and 65000 ms shows "01 : 05".
                countdownTextView.setText("0" + minuteRemaining % 60 + " : " + String.format(Locale.getDefault(), "%02d", secondRemaining));
            }

            @Override
            public void onFinish() {
                // Once the two minutes pass, the activity's back handling runs as if the user had
                // pressed back.
                getActivity().onBackPressed();
                cancelTimer();
            }
        }.start();
    }

    /**
     * The null check covers calls made before any code was ever shown, such as onDestroy right
     * after the form was displayed.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Loads the current membership and picks the layout. With no affiliate it shows the join form.
     * With an active membership (status 1) it shows the offer. Any other status shows the join
     * form in rejoin mode.
     */
    private void getAffiliate() {
        try {

            RTBaseRequest request = new RTBaseRequest();
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));

            String requestString = new Gson().toJson(request);
            requestDidStart();
            RTNetworkManager.post(activityContext, "get-affiliate", requestString, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper apiResponse) {
                    if (apiResponse.isSuccess()) {
                        RTAffiliateResponse response = new Gson().fromJson(apiResponse.getJsonObjectResponse().toString(), RTAffiliateResponse.class);
                        if (response != null) {
                            // 30000 logs the user out, and 10000 is handled as data. Other status
                            // codes change nothing on screen.
                            if (30000 == response.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == response.getStatusCode()) {
                                // A null affiliate in a successful answer means the user has no
                                // membership, so only the join form is shown.
                                if (response.getData().getAffiliate() == null) {
                                    joinLayout.setVisibility(View.VISIBLE);
                                    viewCodeLayout.setVisibility(View.GONE);
                                    mycCodeLayout.setVisibility(View.GONE);
                                } else {
                                        // The id is stored before the membership check, so rejoin
                                        // and leave both have it whichever branch follows.
                                        affiliateId = response.getData().getAffiliate().getId();
                                    if(response.getData().getAffiliate().getMembershipStatus()==1) {
                                        joinLayout.setVisibility(View.GONE);
                                        mycCodeLayout.setVisibility(View.GONE);
                                        viewCodeLayout.setVisibility(View.VISIBLE);
                                        setData(response.getData().getAffiliate());
                                    }else{
                                        // Membership exists but is inactive: offer rejoining
                                        isRejoin=true;
                                        showToast(response.getStatus());
                                        joinLayout.setVisibility(View.VISIBLE);
                                        viewCodeLayout.setVisibility(View.GONE);
                                        mycCodeLayout.setVisibility(View.GONE);
                                    }
                                    }

                            }
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                    // Unlike the other requests, this one finishes the request state after
                    // handling the answer, and also on the failure and logout paths.
                    requestDidFinish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the stored affiliateId using the same request class as leave. On 10000 it switches to
     * the offer layout with the returned affiliate and records an analytics event.
     */
    private void rejoinAffiliate() {
        try {

            RTleaveAffiliateRequest request = new RTleaveAffiliateRequest();
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));
            request.setAffiliateId(affiliateId);

            String requestString = new Gson().toJson(request);
            requestDidStart();
            RTNetworkManager.post(activityContext, "rejoin-affiliate-program", requestString, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper apiResponse) {
                    requestDidFinish();
                    if (apiResponse.isSuccess()) {
                        RTAffiliateResponse response = new Gson().fromJson(apiResponse.getJsonObjectResponse().toString(), RTAffiliateResponse.class);
                        if (response != null) {
                            if (30000 == response.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == response.getStatusCode()) {
                                RTApplication.getInstance().trackEvent("Affiliate Program", "event_rejoin_affiliate", "");

                                // The id from the rejoin answer replaces the one from
                                // get-affiliate, so later leave and view-code requests use it.
                                affiliateId=response.getData().getAffiliate().getId();
                                    joinLayout.setVisibility(View.GONE);
                                    mycCodeLayout.setVisibility(View.GONE);
                                    viewCodeLayout.setVisibility(View.VISIBLE);
                                    setData(response.getData().getAffiliate());
                                    showToast(response.getStatus());

                            } else if (20000 == response.getStatusCode()) {
                                // On 20000 the wrapper's message is shown, not the response
                                // status.
                                showToast(apiResponse.getMessage());
                            }
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the leave dialog's yes button. On 10000 it shows the status, records an
     * event and leaves the screen.
     */
    private void leaveAffiliate() {
        try {

            RTleaveAffiliateRequest request = new RTleaveAffiliateRequest();
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));
            request.setAffiliateId(affiliateId);

            String requestString = new Gson().toJson(request);
            requestDidStart();
            RTNetworkManager.post(activityContext, "leave-affiliate-program", requestString, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper apiResponse) {
                    requestDidFinish();
                    if (apiResponse.isSuccess()) {
                        RTAffiliateResponse response = new Gson().fromJson(apiResponse.getJsonObjectResponse().toString(), RTAffiliateResponse.class);
                        if (response != null) {
                            if (30000 == response.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == response.getStatusCode()) {
                                showToast(response.getStatus());
                                RTApplication.getInstance().trackEvent("Affiliate Program", "event_leave_affiliate", "");
                                // The answer may arrive after the fragment has detached. Checking
                                // for a null activity avoids calling onBackPressed on null.
                                if (getActivity() != null)
                                getActivity().onBackPressed();
                            } else if (20000 == response.getStatusCode()) {
                                showToast(apiResponse.getMessage());
                            }
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the code text right away and draws its barcode asynchronously. The image,
     * barcodeBitmap and the cache are filled only when the task calls back.
     */
    private void setBarcodeData(RTViewDiscountCode response) {
        discountCode = response;
        new RTCreateBarcodeTask(getActivity(), response.getDiscountCode().getCode(), new RTCreateBarcodeTask.BarCodeScanner() {
            @Override
            public void getBarcode(Bitmap bitmap) {
                barcode.setImageBitmap(bitmap);
                barcodeBitmap = bitmap;
                // The generated barcode is cached under its own code.
                RTLruCache.addBitmapToMemoryCache(response.getDiscountCode().getCode(), bitmap);
            }
        }).execute();
        // This line runs before the barcode callback fires, so the text appears before the image.
        uniqueCodeText.setText(response.getDiscountCode().getCode());

    }

    /**
     * Fills the offer layout from an affiliate. When an offer is present, its image, localized
     * title and HTML description are used. Otherwise the affiliate image is used and a no-offer
     * message replaces the view-code area.
     */
    private void setData(RTAffiliateResponse.Affiliate data) {
        mycodeCompanyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RTImageZoomActivity.class);
                // The zoom URL uses the same choice as the Glide loads below, so the enlarged
                // image matches the thumbnail.
                intent.putExtra("ImageUrl", data.getOffer()==null?data.getAffiliateImage():data.getOffer().getOfferImage());
                intent.putExtra("landscape", false);
                getActivity().startActivity(intent);
            }
        });
        companyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RTImageZoomActivity.class);
                intent.putExtra("ImageUrl", data.getOffer()==null?data.getAffiliateImage():data.getOffer().getOfferImage());
                intent.putExtra("landscape", false);
                getActivity().startActivity(intent);
            }
        });
        // Both listeners return false, so Glide still applies its own handling to the target on
        // success and on failure. skipMemoryCache makes each load bypass Glide's memory cache.
        Glide.with(this).load(data.getOffer()==null?data.getAffiliateImage():data.getOffer().getOfferImage()).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                return false;
            }
        }).into(mycodeCompanyLogo);
        Glide.with(this).load(data.getOffer()==null?data.getAffiliateImage():data.getOffer().getOfferImage()).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                return false;
            }
        }).into(companyLogo);
        if(data.getOffer()!=null){
            noOfferData.setVisibility(View.GONE);
            viewCodeContainer.setVisibility(View.VISIBLE);
            // Only the exact language value "Arabic" selects the Arabic title and description. Any
            // other value uses the default fields.
            if("Arabic".equals(RTPreferenceUtils.getLanguage(getActivity()))){
                oferTitle.setText(data.getOffer().getTitleArabic());
                // From Android N, fromHtml needs a flags argument. Older versions only have the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    offerDescriptions.setText(Html.fromHtml(data.getOffer().getDescriptionArabic(),Html.FROM_HTML_MODE_COMPACT));

                } else {
                    offerDescriptions.setText(Html.fromHtml(data.getOffer().getDescriptionArabic()));
                }
            }else {
                oferTitle.setText(data.getOffer().getTitle());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    offerDescriptions.setText(Html.fromHtml(data.getOffer().getDescription(), Html.FROM_HTML_MODE_COMPACT));

                } else {
                    offerDescriptions.setText(Html.fromHtml(data.getOffer().getDescription()));
                }
            }


        }else {
            // Without an offer, the view-code container is hidden, so there is no button to
            // request a code.
            noOfferData.setVisibility(View.VISIBLE);
            viewCodeContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Asks for the discount code of the current affiliate. On 10000 it builds the barcode and
     * opens the timed code view. On 20000, and on any other status except 30000, it toasts the
     * response status.
     */
    private void getViewCode() {
        try {

            RTViewAffiliateRequest request = new RTViewAffiliateRequest();
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));
            // The affiliate id is sent as text, so id 42 becomes "42". If no answer has set the
            // id, -1 is sent as "-1".
            request.setCode(affiliateId+"");

            String requestString = new Gson().toJson(request);
            requestDidStart();
            RTNetworkManager.post(activityContext, "view-discount-code", requestString, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper apiResponse) {
                    requestDidFinish();
                    if (apiResponse.isSuccess()) {
                        RTViewDiscountCode response = new Gson().fromJson(apiResponse.getJsonObjectResponse().toString(), RTViewDiscountCode.class);
                        if (response != null) {
                            if (30000 == response.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == response.getStatusCode()) {
                                // setBarcodeData must run before viewMyCode, so discountCode and
                                // the code text are set before the countdown starts.
                                setBarcodeData(response);
                                viewMyCode();

                            } else if (20000 == response.getStatusCode()) {
                                showToast(response.getStatus());
                            } else {
                                showToast(response.getStatus());
                            }
                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the five-character code from the form. On 10000 with an affiliate, it stores the id
     * and shows the offer layout.
     */
    private void joinAffiliate() {
        try {

            RTJoinAffiliateRequest request = new RTJoinAffiliateRequest();
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));
            request.setCode(code);

            String requestString = new Gson().toJson(request);
            requestDidStart();
            RTNetworkManager.post(activityContext, "join-affiliate-program", requestString, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(RTApiResponseWrapper apiResponse) {
                    requestDidFinish();
                    if (apiResponse.isSuccess()) {
                        RTAffiliateResponse response = new Gson().fromJson(apiResponse.getJsonObjectResponse().toString(), RTAffiliateResponse.class);
                        if (response != null) {
                            if (30000 == response.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == response.getStatusCode()) {
                                // A successful answer with no affiliate only shows the wrapper's
                                // message, and the join form stays visible.
                                if (response.getData().getAffiliate() == null)
                                    showToast(apiResponse.getMessage());
                                else {
                                    RTApplication.getInstance().trackEvent("Affiliate Program", "event_join_affiliate", "");
                                    // Storing the new id lets later view-code and leave requests
                                    // work without reloading get-affiliate.
                                    affiliateId=response.getData().getAffiliate().getId();
                                    showToast(response.getStatus());
                                    joinLayout.setVisibility(View.GONE);
                                    mycCodeLayout.setVisibility(View.GONE);
                                    viewCodeLayout.setVisibility(View.VISIBLE);
                                    setData(response.getData().getAffiliate());
                                }
                            } else if (20000 == response.getStatusCode()) {
                                showToast(response.getStatus());
                            }

                        }
                    } else {
                        showToast(apiResponse.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Logs a screen view each time the fragment resumes, including when the user returns from the
     * zoom activities.
     */
    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(), "Affiliate Program");

    }
}
