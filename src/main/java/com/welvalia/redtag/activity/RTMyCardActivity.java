/*
 * Shows the member's loyalty card screen: a tier-specific card video, a barcode built from the
 * stored mobile number, and a two-minute countdown that closes the screen when it runs out.
 * onCreate binds views, fills the point and tier panels from a serialized points object passed in
 * the intent, and then sets up a full-screen splash player whose life follows the SurfaceHolder
 * callbacks. The barcode bitmap is kept in a memory cache keyed by mobile number, so reopening the
 * screen reuses it, and showing it is what starts the countdown. Clicks open a zoom screen with
 * the bitmap and remaining time, or dialogs that load a web tier page chosen by language, tier and
 * country id. A global flag is set while the screen exists and is cleared in onDestroy.
 */
package com.welvalia.redtag.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.analytics.RTWebEngageAnalytics;
import com.welvalia.redtag.api.models.RTTier;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.app.RTConstants;
import com.welvalia.redtag.cache.RTLruCache;
import com.welvalia.redtag.utils.RTCreateBarcodeTask;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;

import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click listener for the card, close, info and tier views, as the surface callback
 * for the splash surface, and as the prepared listener for the splash player created in
 * surfaceCreated.
 */
public class RTMyCardActivity extends RTBaseActivity implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {

    private View cardSilver;
    private View cardGold;
    private View cardPlatinum;
    /**
     * Shows the date the screen was created, formatted by RTUtils; it is not refreshed while the
     * screen stays open.
     */
    private TextView cardDate;
    private TextView countdownTextView;
    /**
     * Hidden until setPintInfo runs for a non-Platinum tier, which makes it visible.
     */
    public View infoHolder;
    private ImageView barCodeImage;
    private RelativeLayout cardLayout;
    private ImageView zoom;
    private VideoView cardVideoView;
    /**
     * Stays null unless the launching intent carries a "points" extra.
     */
    RTMyPointsResponse.TFMyPoints myPointData = null;
    /**
     * Splash surface placed above the window; the splash player draws into its holder.
     */
    public SurfaceView surfaceView;


    /*Managable code start*/
    public View tierContainer;
    public View tierinfo;
    public View pointContainer;
    public View pointInfo;
    public TextView nextTierInfo;
    public TextView tierSilver;
    public TextView tierGold;
    public TextView tierPlatinum;
    public TextView currency;
    public TextView myPoint;
    public TextView userTier;
    public TextView myPointInCurrency;
    public TextView tierSilverRange;
    public TextView tierGoldRange;
    public TextView tierPlatinumRange;
    public TextView silverCurrency;
    public TextView goldCurrency;
    public TextView platinumCurrency;
    /*Managable code end*/

    private int minuteRemaining;
    private int secondRemaining;

    /*Current Card Image*/
    private Bitmap cardImageBitmap;

    /**
     * Taken from surfaceView in initSplash; surfaceCreated binds each new player to it.
     */
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Null whenever there is no live surface; surfaceCreated creates it, and surfaceDestroyed or
     * onDestroy release it and reset it to null.
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * Exists only once a barcode has been shown, so cancelTimer checks it for null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Latest tick value, handed to the zoom screen as TIME_EXTRA; it stays 0 until the first tick.
     */
    private long milliSecondsRemaining;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        // Views must be bound first, because setPint and setPintInfo write into them during
        // initViews.
        initViews();
        setOnClickListener();
        // Marks the card screen as open for the rest of the app; onDestroy sets it back to false.
        RTConstants.CARD_LOADED = true;
        // Registered last; the callback fires only once the surface is actually created, and that
        // builds the splash player.
        initSplash();
    }

    private void initSplash() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViewFrame);
        mSurfaceHolder = surfaceView.getHolder();
        // Drawing the surface on top of the window lets the splash video cover the card views
        // beneath it.
        surfaceView.setZOrderOnTop(true);
        mSurfaceHolder.addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The card video is paused while the screen is in the background; onResume starts it
        // again.
        cardVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For Arabic, the same value is stored again and the locale is reapplied, so the screen's
        // language holds after every resume.
        if (RTPreferenceUtils.getLanguage(this).equals("Arabic")) {
            RTPreferenceUtils.setLanguage(this, "Arabic");
            RTUtils.setLanguageLocate(this);
        }
        cardVideoView.start();

        // Screen view and event are recorded on each resume, so returning from the zoom screen or
        // a dialog counts again.
        RTApplication.getInstance().trackScreenView(this, "My card");
        RTWebEngageAnalytics.getInstance().trackEvent("event_my_card");
    }

    private void initViews() {
        /*Managable code*/
        infoHolder = findViewById(R.id.infoHolder);
        tierSilver = (TextView) findViewById(R.id.tier_silver);
        tierGold = (TextView) findViewById(R.id.tier_gold);
        tierPlatinum = (TextView) findViewById(R.id.tier_platinum);
        silverCurrency = (TextView) findViewById(R.id.silver_in_currency);
        goldCurrency = (TextView) findViewById(R.id.gold_in_currency);
        platinumCurrency = (TextView) findViewById(R.id.platinum_in_currency);
        tierSilverRange = (TextView) findViewById(R.id.sliver_limit);
        tierGoldRange = (TextView) findViewById(R.id.gold_limit);
        tierPlatinumRange = (TextView) findViewById(R.id.platinum_limit);
        nextTierInfo = (TextView) findViewById(R.id.next_tier_info);
        tierContainer = findViewById(R.id.bottom_point_layout_platinum);
        pointContainer = findViewById(R.id.point_container);
        pointInfo = findViewById(R.id.point_info);
        tierinfo = findViewById(R.id.currency_layout);
        userTier = (TextView) findViewById(R.id.user_tier);
        currency = (TextView) findViewById(R.id.currency);
        myPoint = (TextView) findViewById(R.id.my_points);
        myPointInCurrency = (TextView) findViewById(R.id.point_equivalent);
        countdownTextView = (TextView) findViewById(R.id.remaining_time);
        cardDate = (TextView) findViewById(R.id.card_date_text);

        cardSilver = findViewById(R.id.card_silver);
        cardGold = findViewById(R.id.card_gold);
        cardPlatinum = findViewById(R.id.card_platinum);

        cardSilver.setOnClickListener(this);
        cardGold.setOnClickListener(this);
        cardPlatinum.setOnClickListener(this);

        // Point and tier panels are filled only when the intent carries "points"; otherwise they
        // keep their layout defaults. setPint runs before setPintInfo.
        if (getIntent() != null && getIntent().hasExtra("points")) {
            myPointData = (RTMyPointsResponse.TFMyPoints) getIntent().getExtras().getSerializable("points");
            setPint(myPointData);
            setPintInfo(myPointData);
        }

        String dateText = RTUtils.getFormattedDate(new Date());
        RTUtils.setValueToView(cardDate, dateText);
        barCodeImage = (ImageView) findViewById(R.id.barcode_image);
        zoom = (ImageView) findViewById(R.id.card_zoom);
        RTUtils.setValueToView(findViewById(R.id.user_name), RTPreferenceUtils.getUserName(activityContext));
        cardLayout = (RelativeLayout) findViewById(R.id.card_layout);

        cardVideoView = (VideoView) findViewById(R.id.card_video);
        // Runs once, after the first layout, when the display size can be read; it places the zoom
        // icon and then unregisters itself at the end.
        cardVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The params type depends on the zoom icon's parent. A LinearLayout parent
                    // gets a top margin of a third of the screen height; if the cast fails, the
                    // catch treats the parent as a RelativeLayout and uses a sixth.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) zoom.getLayoutParams();
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    float width = size.x;
                    float height = size.y;
                    // On a 1080 x 1920 display this gives a top margin of 1920 / 3 = 640 and a
                    // right margin of 1080 / 9 = 120.
                    layoutParams.topMargin = (int) height / 3;
                    layoutParams.rightMargin = (int) (width / 9.0F);
                    zoom.setLayoutParams(layoutParams);
                } catch (ClassCastException e) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoom.getLayoutParams();
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    float width = size.x;
                    float height = size.y;
                    // Same display in a RelativeLayout: top margin 1920 / 6 = 320, right margin
                    // still 120.
                    layoutParams.topMargin = (int) height / 6;
                    layoutParams.rightMargin = (int) (width / 9.0F);
                    zoom.setLayoutParams(layoutParams);
                }
                // Removing the listener keeps later layout passes from shifting the icon again.
                cardVideoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        cardVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // The placeholder view stays up until the first video frame is drawn, which avoids
                // a blank flash. Returning true marks that info as handled, and other info codes
                // are left to the player.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            findViewById(R.id.dummy).setVisibility(View.GONE);
                            return true;
                        }
                        return false;
                    }
                });


            }
        });
        // Video choice: stored language "English" picks the _en clips and any other value picks
        // _ar. Gold, Silver and Platinum match without regard to case, and any other tier falls
        // back to silver. With no stored tier, no URI is set.
        if (RTPreferenceUtils.getUserSlab(activityContext) != null) {
            if (RTPreferenceUtils.getLanguage(getApplicationContext()).equals("English")) {
                if("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gold_en));
                }else if("Silver".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_en));
                }else if("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.platinum_en));
                }else{
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_en));
                }
            } else {
                if("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gold_ar));
                }else if("Silver".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_ar));
                }else if("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.platinum_ar));
                }else{
                    cardVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_ar));
                }
            }
        }
        cardVideoView.start();

        // Check cache before creating new one
        if (null == RTLruCache.getBitmapFromMemCache(RTPreferenceUtils.getMobileNumber(this))) {
            //Create the bar code just for once
            new RTCreateBarcodeTask(this, RTPreferenceUtils.getMobileNumber(activityContext), new RTCreateBarcodeTask.BarCodeScanner() {
                // Runs when the barcode task has built the bitmap. The card-view event is tracked
                // here, so it is recorded only when the barcode had to be built.
                @Override
                public void getBarcode(Bitmap bitmap) {

                    //Track Card View
                    RTApplication.getInstance().trackEvent("My Card", "event_my_card", "");

                    // Shown first, then cached under the mobile number, so later openings take the
                    // cache branch below.
                    showBarcode(bitmap);
                    //KEY INSERTED
                    RTLruCache.addBitmapToMemoryCache(RTPreferenceUtils.getMobileNumber(activityContext), bitmap);
                }
            }).execute();
        } else {
            // Cache hit: the barcode appears at once, and showBarcode starts the countdown on this
            // path too.
            showBarcode(RTLruCache.getBitmapFromMemCache(RTPreferenceUtils.getMobileNumber(this)));
        }
    }

    /*managable code*/
    public void setPint(RTMyPointsResponse.TFMyPoints data) {
        // Any null or parse failure below ends in the catch, which prints the stack trace and
        // leaves the point views only partly filled.
        try {
            // With no stored point value, none of the point views are touched.
            if (RTPreferenceUtils.getPoint(getApplicationContext()) != null) {
                String pointString = NumberFormat.getInstance(Locale.getDefault()).format(Long.parseLong(RTPreferenceUtils.getPoint(getApplicationContext())));

                if (pointString.contains(",")) {
                    pointString.replace(",", "");
                }

                RTUtils.setValueToView(userTier, data.getCurrentSlab().toUpperCase());
                RTUtils.setValueToView(myPoint, data.getPoints());
                // The stored tier is written after the response's tier, so it is what the user
                // sees.
                RTUtils.setValueToView(userTier, RTPreferenceUtils.getUserSlab(getApplicationContext()).toUpperCase());

                // Points are turned into currency by integer division. For example, 2550 points at
                // 100 points per unit give 25, and the remainder is dropped. Zero points skip the
                // division and show 0.
                int point = Integer.parseInt(data.getPoints());
                int pointPerCurrency = Integer.parseInt(data.getCurrency_to_points());
                int inCurrency = 0;
                if (point != 0) {
                    inCurrency = point / pointPerCurrency;
                } else {
                    inCurrency = point;
                }

                // FLOOR with one optional decimal; because inCurrency is already whole, 25 prints
                // as "25".
                DecimalFormat df = new DecimalFormat("##.#");
                df.setRoundingMode(RoundingMode.FLOOR);
                RTUtils.setValueToView(myPointInCurrency, "" + df.format(inCurrency));
                // The currency label follows the stored language: the Arabic text for "Arabic",
                // the default text for anything else.
                if ("Arabic".equals(RTPreferenceUtils.getLanguage(getApplicationContext()))) {
                    RTUtils.setValueToView(currency, data.getCurrency_ar());
                } else {
                    RTUtils.setValueToView(currency, data.getCurrency());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the tier table and the next-tier message using lifetime purchases, not current points.
     * It must run after setPint, and it throws if the purchases string is not an integer.
     */
    private void setPintInfo(RTMyPointsResponse.TFMyPoints data) {
        Context context = getApplicationContext();
        int point = 0;
        // A missing lifetime purchase value counts as 0, so the full lower limit of the next tier
        // is shown.
        if (data.getLifetime_purchases() != null) {
            point = Integer.parseInt(data.getLifetime_purchases());
        }

        // Each tier row gets the same currency label, picked by stored language.
        if (RTPreferenceUtils.getLanguage(getApplicationContext()).equals("Arabic")) {
            silverCurrency.setText(data.getCurrency_ar());
            goldCurrency.setText(data.getCurrency_ar());
            platinumCurrency.setText(data.getCurrency_ar());
        } else {
            silverCurrency.setText(data.getCurrency());
            goldCurrency.setText(data.getCurrency());
            platinumCurrency.setText(data.getCurrency());
        }

        // Gold and Silver show "lower to upper" with the localized "to"; Platinum shows "lower+",
        // which gives "1000 to 4999" and "5000+" for such limits. Slugs match without regard to
        // case, other slugs are ignored, and for a repeated slug the last one wins.
        for (int i = 0; i < data.getTierLimit().size(); i++) {
            if (data.getTierLimit().get(i).getSlug().equalsIgnoreCase("Gold")) {
                RTUtils.setValueToView(tierGoldRange, data.getTierLimit().get(i).getLower_limit() + " " + getString(R.string.text_to) + " " + data.getTierLimit().get(i).getUpper_limit());
            } else if (data.getTierLimit().get(i).getSlug().equalsIgnoreCase("Platinum")) {
                RTUtils.setValueToView(tierPlatinumRange, data.getTierLimit().get(i).getLower_limit() + "+");
            } else if (data.getTierLimit().get(i).getSlug().equalsIgnoreCase("Silver")) {
                RTUtils.setValueToView(tierSilverRange, data.getTierLimit().get(i).getLower_limit() + " " + getString(R.string.text_to) + " " + data.getTierLimit().get(i).getUpper_limit());
            }
        }

        // Top tier: its row is drawn in black, a fixed message replaces the spend prompt, and
        // infoHolder stays hidden.
        if ("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(context))) {
            tierPlatinumRange.setTextColor(RTUtils.getColor(context, R.color.black));
            tierPlatinum.setTextColor(RTUtils.getColor(context, R.color.black));
            String platinumMsg = getString(R.string.you_are_inplatinum_msg);
            RTUtils.setValueToView(nextTierInfo, platinumMsg);
            RTUtils.setValueToView(nextTierInfo, platinumMsg);

        } else {
            // Only non-Platinum tiers show the info holder.
            infoHolder.setVisibility(View.VISIBLE);
            // Gold is highlighted and the message shows how much more must be spent to reach
            // Platinum.
            if ("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(context))) {
                tierGoldRange.setTextColor(RTUtils.getColor(context, R.color.black));
                tierGold.setTextColor(RTUtils.getColor(context, R.color.black));

                RTTier rtTier = null;
                int point2Platinum = 0;
                String msg = activityContext.getString(R.string.spend_to_reach_new_msg);

                tierSilver = (TextView) findViewById(R.id.tier_silver);
                tierGold = (TextView) findViewById(R.id.tier_gold);
                tierPlatinum = (TextView) findViewById(R.id.tier_platinum);
                // Takes the last Platinum entry in the list; the tier list must contain one, or
                // rtTier is still null at the subtraction.
                for (int i = 0; i < data.getTierLimit().size(); i++) {
                    if (data.getTierLimit().get(i).getSlug().equalsIgnoreCase("Platinum")) {
                        rtTier = data.getTierLimit().get(i);
                    }

                }

                // Example: Platinum lower limit 5000 and lifetime purchases 3200 give 1800.
                // Purchases above the limit give a negative number, such as -200.
                point2Platinum = rtTier.getLower_limit() - (point);
                Float.parseFloat(data.getPoints_to_currency());

                DecimalFormat df = new DecimalFormat("##.#");
                df.setRoundingMode(RoundingMode.FLOOR);

                // In the template, "#" takes the amount, "$" the currency and "@" the target tier
                // name; String.replace swaps every occurrence of each.
                msg = msg.replace("#", "" + df.format(point2Platinum));
                if (RTPreferenceUtils.getLanguage(context).equals("Arabic")) {
                    msg = msg.replace("$", data.getCurrency_ar());
                } else {
                    msg = msg.replace("$", data.getCurrency());
                }


                msg = msg.replace("@", getString(R.string.platinum));
                RTUtils.setValueToView(nextTierInfo, msg);

            } else if ("Silver".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(context))) {
                tierSilverRange.setTextColor(RTUtils.getColor(context, R.color.black));
                tierSilver.setTextColor(RTUtils.getColor(context, R.color.black));

                RTTier rtTier = null;
                int currencyToGold = 0;
                String msg = getString(R.string.spend_to_reach_new_msg);


                for (int i = 0; i < data.getTierLimit().size(); i++) {
                    if (data.getTierLimit().get(i).getSlug().equalsIgnoreCase("Gold")) {
                        rtTier = data.getTierLimit().get(i);
                    }
                }
                // Example: Gold lower limit 1000 and lifetime purchases 250 give 750 left to
                // spend.
                currencyToGold = rtTier.getLower_limit() - (point);
                Float.parseFloat(data.getPoints_to_currency());

                DecimalFormat df = new DecimalFormat("##.#");
                df.setRoundingMode(RoundingMode.FLOOR);

                msg = msg.replace("#", "" + df.format(currencyToGold));
                if (RTPreferenceUtils.getLanguage(context).equals("Arabic")) {
                    msg = msg.replace("$", data.getCurrency_ar());
                } else {
                    msg = msg.replace("$", data.getCurrency());
                }



                msg = msg.replace("@", getString(R.string.gold));
                RTUtils.setValueToView(nextTierInfo, msg);

            }


        }


    }
    /*end managable code*/

    private void showBarcode(Bitmap cardImageBitmap) {
        // Hides the spinner and keeps the bitmap, which showCardImageZoom needs and which stays
        // null until this runs, then starts the countdown.
        findViewById(R.id.card_progress).setVisibility(View.GONE);
        this.cardImageBitmap = cardImageBitmap;
        barCodeImage.setImageBitmap(this.cardImageBitmap);
        showCountDown();
    }

    private void showCountDown() {

        // Counts down two minutes, ticking once a second.
        countDownTimer = new CountDownTimer(120000, 1000) {
            public void onTick(long millisUntilFinished) {
                milliSecondsRemaining = millisUntilFinished;
                // Example tick at 95000 ms: 95 seconds and 1 minute. 95 % 60 = 35 is above 10, so
                // the text is "01 : 35".
                secondRemaining = (int) (millisUntilFinished / 1000l);
                minuteRemaining = (int) (millisUntilFinished / 60000l);
                if (secondRemaining % 60 > 10) {
                    secondRemaining = (secondRemaining % 60);
                } else {
                    // At 65000 ms, 65 % 60 = 5 goes through "%02d" and back to the int 5; the text
                    // at 439 then adds the leading zero, giving "01 : 05".
                    secondRemaining = Integer.parseInt(String.format(Locale.getDefault(), "%02d", (secondRemaining % 60)));
                }
                // The fixed "0" before the minute holds only for single-digit minutes, which is
                // all a two-minute timer produces.
                countdownTextView.setText("0" + (minuteRemaining % 60) + " : " + (secondRemaining < 10 ? "0" : "") + secondRemaining);
            }

            // The screen closes by itself when the countdown expires; onDestroy cancels the timer
            // if the screen closes first.
            public void onFinish() {
                // Terminate the activity after time out
                finish();
            }
        }.start();
    }

    /**
     * Tier card listeners are set in initViews; these three cover the zoom, close and info
     * actions.
     */
    private void setOnClickListener() {
        findViewById(R.id.card_close).setOnClickListener(this);
        findViewById(R.id.card_layout).setOnClickListener(this);
        findViewById(R.id.info_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tier cards open that tier's page for the chosen card, in Arabic only when the stored
        // language is Arabic without regard to case; the info view opens the page for the user's
        // own tier.
        switch (view.getId()) {
            case R.id.card_layout:
                showCardImageZoom();
                break;

            case R.id.card_close:
                finish();
                break;

            case R.id.info_container:
                showSharePointsDialog();
                break;

            case R.id.card_silver:
                if ("Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext))) {
                    showCardTierBenifitsDilogue("https://www.loyalty.example/ar/tier/silver");
                } else {
                    showCardTierBenifitsDilogue("https://www.loyalty.example/en/tier/silver");
                }
                break;

            case R.id.card_gold:
                if ("Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext))) {
                    showCardTierBenifitsDilogue("https://www.loyalty.example/ar/tier/gold");
                } else {
                    showCardTierBenifitsDilogue("https://www.loyalty.example/en/tier/gold");
                }
                break;

            case R.id.card_platinum:
                if ("Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext))) {
                    showCardTierBenifitsDilogue("https://www.loyalty.example/ar/tier/platinum");
                } else {
                    showCardTierBenifitsDilogue("https://www.loyalty.example/en/tier/platinum");
                }
                break;
        }
    }

    /**
     * Dialog size is the display size minus 20 px in width and 80 px in height, so 1080 x 1920
     * gives 1060 x 1840. The current window attributes are copied first so that only the size
     * changes.
     */
    private void showCardTierBenifitsDilogue(String url) {
        final Dialog collectPointDialog = new Dialog(activityContext);
        collectPointDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        collectPointDialog.setContentView(R.layout.card_info_dialog);
        collectPointDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = ((WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(collectPointDialog.getWindow().getAttributes());
        params.width = width;
        params.height = height;
        collectPointDialog.getWindow().setAttributes(params);
        collectPointDialog.show();

        WebView webView = (WebView) collectPointDialog.findViewById(R.id.card_info_web_view);

        // The dialog's spinner stays until the page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                collectPointDialog.findViewById(R.id.card_info_progress).setVisibility(View.GONE);
            }
        });

        loadUrl(webView, url);
        collectPointDialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectPointDialog.dismiss();
            }
        });
    }

    /**
     * Same dialog as the tier cards, but the page comes from the stored tier. Platinum and Gold
     * get their own page, and any other value, including null, gets the silver page.
     */
    private void showSharePointsDialog() {
        final Dialog collectPointDialog = new Dialog(activityContext);
        collectPointDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        collectPointDialog.setContentView(R.layout.card_info_dialog);
        collectPointDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = ((WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(collectPointDialog.getWindow().getAttributes());
        params.width = width;
        params.height = height;
        collectPointDialog.getWindow().setAttributes(params);
        collectPointDialog.show();

        WebView webView = (WebView) collectPointDialog.findViewById(R.id.card_info_web_view);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                collectPointDialog.findViewById(R.id.card_info_progress).setVisibility(View.GONE);
            }
        });
        if ("Arabic".equalsIgnoreCase(RTPreferenceUtils.getLanguage(activityContext))) {
            if ("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))) {
                loadUrl(webView, "https://www.loyalty.example/ar/tier/platinum");
            } else if ("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))) {
                loadUrl(webView, "https://www.loyalty.example/ar/tier/gold");
            } else {
                loadUrl(webView, "https://www.loyalty.example/ar/tier/silver");
            }

        } else {
            if ("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))) {
                loadUrl(webView, "https://www.loyalty.example/en/tier/platinum");
            } else if ("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))) {
                loadUrl(webView, "https://www.loyalty.example/en/tier/gold");
            } else {
                loadUrl(webView, "https://www.loyalty.example/en/tier/silver");
            }
        }

        collectPointDialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectPointDialog.dismiss();
            }
        });
    }

    /**
     * Every page URL ends with "/" and the stored country id, so one base address serves every
     * country.
     */
    private void loadUrl(WebView webView, String url) {
        webView.loadUrl(url + "/" + RTPreferenceUtils.getCountryId(getApplicationContext()));
    }

    private void cancelTimer() {
        // The timer is null if the screen closes before any barcode was shown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from calling finish() after the screen is gone. The player is
        // released here if its surface is still there.
        cancelTimer();
        releaseMediaPlayer();
        // Cleared after teardown so the rest of the app sees the card screen as closed.
        RTConstants.CARD_LOADED = false;
    }

    private void showCardImageZoom() {
        // Does nothing until a barcode bitmap exists.
        if (null != cardImageBitmap) {
            // Sends the bitmap and the remaining milliseconds to the zoom screen, with request
            // code 5000.
            Intent cardIntent = new Intent(this, RTCardZoomActivity.class);
            cardIntent.putExtra("CARD_IMAGE", cardImageBitmap);
            cardIntent.putExtra("TIME_EXTRA", milliSecondsRemaining);
            startActivityForResult(cardIntent, 5000);
        }
    }


    /**
     * Sizes the splash surface to cover the screen while keeping the video's aspect ratio; the
     * overflow on one side runs past the screen edge.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Adjust surface size
        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();
        float videoProportion = Float.parseFloat(videoWidth + "") / Float.parseFloat(videoHeight + "");
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        float screenProportion = Float.parseFloat(screenWidth + "") / Float.parseFloat(screenHeight + "");
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // A video wider than the screen keeps the full height. For example, a 1920 x 1080 video
        // (1.78) on a 1080 x 1920 screen (0.56) gives a width of 1.78 x 1920 = 3413 and a height
        // of 1920.
        if (videoProportion > screenProportion) {
            lp.width = (int) (videoProportion * Float.parseFloat(screenHeight + ""));
            lp.height = screenHeight;
        } else {
            // A narrower video keeps the full width. For example, a 1080 x 2400 video (0.45) on a
            // 1080 x 1920 screen gives a width of 1080 and a height of 1080 / 0.45 = 2400.
            lp.width = screenWidth;
            lp.height = (int) (Float.parseFloat(screenWidth + "") / videoProportion);
        }
        surfaceView.setLayoutParams(lp);
        mMediaPlayer.start();
    }


    /**
     * Each new surface gets a new player bound to the holder, and it picks the same tier and
     * language clip as the card video. prepare runs synchronously, and an IOException is only
     * printed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setDisplay(mSurfaceHolder);
        try {
            if (RTPreferenceUtils.getUserSlab(activityContext) != null) {
                if (RTPreferenceUtils.getLanguage(getApplicationContext()).equals("English")) {
                    if("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gold_en));
                    }else if("Silver".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_en));
                    }else if("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.platinum_en));
                    }else{
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_en));
                    }
                } else {
                    if("Gold".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gold_ar));
                    }else if("Silver".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_ar));
                    }else if("Platinum".equalsIgnoreCase(RTPreferenceUtils.getUserSlab(activityContext))){
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.platinum_ar));
                    }else{
                        mMediaPlayer.setDataSource(getApplicationContext(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.silver_ar));
                    }
                }
            }
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; the surface is sized in onPrepared instead.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surfaceCreated builds a new player for the next surface.
        releaseMediaPlayer();
    }

    /**
     * Resetting to null lets both surfaceDestroyed and onDestroy call this without releasing a
     * player twice.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
