/*
 * Shows a customer's appointment screen: a banner video, an offer description, a horizontal
 * carousel of past appointments and a pager of user reviews, with dialogs for rating a visit and
 * reading a review. onViewCreated binds the views, posts the view-appointment-history request and
 * sets up the video on a SurfaceView. The response fills both the appointment adapter and the
 * review pager, and a pull-to-refresh or a submitted rating posts further requests through
 * RTNetworkManager. One MediaPlayer is shared by the surface callbacks, the lifecycle methods and
 * the navigation and dialog actions, which call pauseVideoPlayback before leaving the video. The
 * app-wide RTApplication.isVideoPlayed flag makes the clip autoplay with sound only once; after
 * that it is started muted and paused.
 */
package com.welvalia.redtag.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTAppointmentHistoryAdapter;
import com.welvalia.redtag.adapter.RTBookingHistoryPagerAdapter;
import com.welvalia.redtag.adapter.RTUserReviewsPagerAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.request.RTBaseRequest;
import com.welvalia.redtag.api.request.RTCancelAppointmentRequest;
import com.welvalia.redtag.api.request.RTRateNowRequest;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.api.response.RTUserReviews;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;
import com.kikt.view.CustomRatingBar;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

/**
 * Implements the click listener itself, so initViews can register this fragment on the book,
 * view-all and left/right review arrows, and onClick dispatches by view id.
 */
public class RTAppoinmentHistoryFragment extends RTBaseFragment implements View.OnClickListener {
    FloatingActionButton fabAdd;
    ViewPager userRViewPager;
    LinearLayoutManager mLayoutManager;
    ViewPager histroyViewPager;
    private RecyclerView historyList;
    RTMyPointsResponse.TFMyPoints myPointData = null;
    SwipeRefreshLayout pullToRefresh;
    RTAppointmentHistoryAdapter appointmentHistoryAdapter;
    public View nohistory;
    ImageView videoPlayIcon;
    VideoView videoView;
    TextView description;
    MediaController mediaController;
    RTBookingHistoryPagerAdapter bookingHistoryPagerAdapter;
    RTUserReviewsPagerAdapter userReviewsPagerAdapter;
    InkPageIndicator viewPagerIndicator;
    ScrollingPagerIndicator historyIndicator;
    /**
     * Points at a raw video resource chosen by language in initVideos; surfaceCreated only builds
     * a player while this is non-null.
     */
    private Uri mVideoUri;
    /**
     * Created in surfaceCreated, then released and nulled in surfaceDestroyed, so it is null
     * whenever no surface exists; onBackStackChanged, onPause and pauseVideoPlayback check for
     * null before pausing.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mFirstSurface;
    private SurfaceHolder mSecondSurface;
    private SurfaceHolder mActiveSurface;
    /**
     * Gates autoplay in surfaceChanged: cleared when that callback first starts playback with
     * sound, and set back to true by onPause when a player exists, so the next surface change
     * decides again between playing and the muted start-and-pause.
     */
    boolean isFirstResume = true;
    /**
     * Video thumbnail image; every path that changes videoPlayIcon copies its visibility here, so
     * the two are shown and hidden together.
     */
    ImageView thump;
    NestedScrollView scrollView;
    View left;
    View right;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 10; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int page = 0;
    MediaController ctrl;
    public TextView bookNow;
    public TextView viewAll;
    public TextView bookAppointment;
    /**
     * Public and static, so it outlives this instance; in this class it is read and cleared only
     * by the back-stack listener, which refetches history from the start once the stack is back to
     * one entry.
     */
    public static boolean requiredRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment manager adds the returned view to the
        // container itself; fragmentView is the root every later findViewById goes through.
        fragmentView = inflater.inflate(R.layout.fragment_appoinment_home, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the request, because getAppointmentHistory reads
        // pullToRefresh at once and the response callback uses historyList, the pagers and the
        // indicator.
        initViews();
        getAppointmentHistory(true);
        // initVideos only registers the surface callback; the player itself is created later, once
        // the SurfaceView's surface exists.
        initVideos();

        // When the back stack drops back to one entry the video is paused, and if requiredRefresh
        // was set the history is fetched again from the start and the flag is cleared.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                if (backStackEntryCount == 1) {
                    if (mMediaPlayer != null && isAdded()) {
                        videoPlayIcon.setVisibility(View.VISIBLE);
                        thump.setVisibility(videoPlayIcon.getVisibility());
                        mMediaPlayer.pause();
                    }
                }
                if (backStackEntryCount == 1) {
                    if (requiredRefresh & isAdded()) {
                        getAppointmentHistory(true);
                        requiredRefresh = false;
                    }
                }

            }
        });


        fragmentView
                .findViewById(R.id.banner_container)
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        int width = 0, height = 0;

                        View bannerVideoContainer = fragmentView.findViewById(R.id.banner_container);
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        width = metrics.widthPixels;
                        // Banner height is 31.25% of the screen height, so a 1920 px tall screen
                        // gives 600 px; width is the full screen width. Removed after the first
                        // pass, since setting the params lays the tree out again.
                        bannerVideoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        height = (int) (metrics.heightPixels * 31.25f / 100);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                        bannerVideoContainer.setLayoutParams(layoutParams);
                    }
                });


    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(),"Appointment Booking History");
    }

    @Override
    public void onPause() {
        super.onPause();
        RTApplication.getInstance().trackScreenView(getActivity(),"Appointment Booking History");
        // isFirstResume is reset only when a player exists, so after returning the next
        // surfaceChanged may autoplay again; pauseVideoPlayback also shows the play icon and
        // thumbnail.
        if (mMediaPlayer != null) {
            isFirstResume = true;
            pauseVideoPlayback();
        }
    }

    private void initViews() {
        ctrl = new MediaController(getActivity());
        description = (TextView) fragmentView.findViewById(R.id.description);
        mLayoutManager = new LinearLayoutManager(activityContext);
        nohistory = (LinearLayout) fragmentView.findViewById(R.id.something_went_wrong_layout);
        histroyViewPager = fragmentView.findViewById(R.id.history_pager);
        userRViewPager = fragmentView.findViewById(R.id.review_pager);
        viewPagerIndicator = fragmentView.findViewById(R.id.history_indicator);
        historyIndicator = fragmentView.findViewById(R.id.indicator);
        scrollView = fragmentView.findViewById(R.id.scrollView);
        bookAppointment = (Button) fragmentView.findViewById(R.id.book_appoinment);
        viewAll = fragmentView.findViewById(R.id.vieAll);

        // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags underlines the link while
        // keeping the flags the TextView already had.
        viewAll.setPaintFlags(viewAll.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        left = fragmentView.findViewById(R.id.left);
        right = fragmentView.findViewById(R.id.right);
        bookAppointment.setOnClickListener(this);
        pullToRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.pullToRefresh);
        // The same colour is passed three times, so the refresh spinner cycles through red only.
        pullToRefresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED);
        pullToRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        // A pull reloads from the first page; getAppointmentHistory skips its own
                        // progress call while the swipe spinner is showing.
                        getAppointmentHistory(true);
                    }
                }
        );
        historyList = (RecyclerView) fragmentView.findViewById(R.id.appointment_history);
        // Appointments scroll horizontally, and PagerSnapHelper snaps each fling to a single card,
        // so the list behaves like a pager.
        historyList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(historyList);
        viewAll.setOnClickListener(this);
        final android.graphics.Rect scrollBounds = new android.graphics.Rect();
        scrollView.getHitRect(scrollBounds);

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int i, int i1, int i2, int i3) {
                if (description != null && description.getLocalVisibleRect(scrollBounds)) {

                    if (description.getLocalVisibleRect(scrollBounds)) {
                        int visibleHeight = scrollBounds.height();
                        int descriptionHeight = description.getHeight();
                    }
                }
            }
        });


        // The description text comes from stored preferences: only the exact language value
        // "English" gives the English text, and any other value gives the Arabic one.
        if (RTPreferenceUtils.getLanguage(getActivity()).equals("English")) {
            description.setText(RTPreferenceUtils.getFashionOfferDescriptionEnglish(getActivity()));
        } else {
            description.setText(RTPreferenceUtils.getFashionOfferDescriptionArabic(getActivity()));
        }
        description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the line count is checked once, after the
                // first layout has given the TextView its width.
                description.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // getLineCount is read before setMaxLines(3), so it counts the full text: a
                // description that wraps to 5 lines is cut to 3 with an ellipsis and shows the
                // view-all link, while one of 3 lines or fewer hides the link.
                int count = description.getLineCount();
                description.setMaxLines(3);
                if (count > 3) {
                    description.setEllipsize(TextUtils.TruncateAt.END);
                    viewAll.setVisibility(View.VISIBLE);
                } else {
                    viewAll.setVisibility(View.GONE);
                }

            }
        });
    }


    private void isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        scrollView.getDrawingRect(scrollBounds);

        float top = view.getY();
        float bottom = top + view.getHeight();

        if (scrollBounds.top < top && scrollBounds.bottom > bottom) {
            showToast("hidefab");
        } else {
            showToast("showfab");
        }
    }


    public void setOnScrollListener() {
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItem + visibleThreshold)) {
                    // Near the end of the list: load the next page
                    getAppointmentHistory(false);

                    loading = true;
                }
            }
        });
    }

    private void initVideos() {

        videoPlayIcon = (ImageView) fragmentView.findViewById(R.id.videoPlayIc);
        thump = (ImageView) fragmentView.findViewById(R.id.videothump);

        // The clip is chosen the same way as the description: "English" gets the fashion clip and
        // anything else the Arabic one, addressed by resource id through an android.resource URI.
        if (RTPreferenceUtils.getLanguage(getActivity()).equals("English")) {
            mVideoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.fashion);
        } else {
            mVideoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.fashion_arabic);
        }
        SurfaceView firstSurface = (SurfaceView) fragmentView.findViewById(R.id.firstSurface);

        // The surface callbacks own the player's lifetime: it is created against this surface when
        // the surface appears and released when the surface is destroyed.
        firstSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                mFirstSurface = holder;
                // A player is built only if none exists, so repeated surfaceCreated calls keep the
                // current one; MediaPlayer.create prepares the URI with this holder as its
                // display, and the play icon is hidden up front.
                if (mVideoUri != null && mMediaPlayer == null) {
                    mMediaPlayer = MediaPlayer.create(getContext(), mVideoUri, mFirstSurface);
                    mActiveSurface = mFirstSurface;
                    videoPlayIcon.setVisibility(View.GONE);
                    thump.setVisibility(videoPlayIcon.getVisibility());
                    // On completion the play icon and thumbnail come back, so a tap on the surface
                    // can start the clip again.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            videoPlayIcon.setVisibility(View.VISIBLE);
                            thump.setVisibility(videoPlayIcon.getVisibility());
                        }
                    });
                    Fragment fragment = null;

                    // The last fragment in the manager's list is treated as the one on top;
                    // playback starts here only when that is this fragment, so a player created
                    // beneath another screen stays stopped.
                    fragment = getFragmentManager().getFragments().get(getFragmentManager().getFragments().size() - 1);


                    if (fragment instanceof RTAppoinmentHistoryFragment) {
                        // Until the app-wide isVideoPlayed flag is set the clip plays with sound;
                        // once set, it starts muted and a Handler pauses it 100 ms later with the
                        // play icon and thumbnail shown. Only surfaceChanged sets the flag.
                        if (!RTApplication.isVideoPlayed) {
                            mMediaPlayer.start();
                        } else {
                            mMediaPlayer.setVolume(0.0f, 0.0f);
                            mMediaPlayer.start();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMediaPlayer.pause();
                                }
                            }, 100);
                            videoPlayIcon.setVisibility(View.VISIBLE);
                            thump.setVisibility(videoPlayIcon.getVisibility());
                        }
                    }
                }


            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Fragment fragment = null;
                // Runs after surfaceCreated for the same surface. Playback is handled when this
                // fragment is last in the manager's list or the back stack holds exactly one
                // entry, and only while a player exists and isFirstResume is still true.
                fragment = getFragmentManager().getFragments().get(getFragmentManager().getFragments().size() - 1);
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                if ((fragment instanceof RTAppoinmentHistoryFragment) || backStackEntryCount == 1) {
                    if (mMediaPlayer != null && isFirstResume) {
                        // First play in the app: starts with sound, hides the icon and clears
                        // isFirstResume while setting the app-wide flag, so every later surface
                        // change or new surface takes the muted branch.
                        if (!RTApplication.isVideoPlayed) {
                            isFirstResume = false;
                            mMediaPlayer.start();

                            videoPlayIcon.setVisibility(View.GONE);
                            thump.setVisibility(videoPlayIcon.getVisibility());

                            RTApplication.isVideoPlayed = true;
                        } else {
                            // Already played once: start, mute, and pause 100 ms later through a
                            // Handler on the current thread's looper, leaving the play icon and
                            // thumbnail visible; the volume comes back only when the user taps the
                            // surface.
                            mMediaPlayer.start();
                            mMediaPlayer.setVolume(0.0f, 0.0f);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMediaPlayer.pause();
                                }
                            }, 100);
                            videoPlayIcon.setVisibility(View.VISIBLE);
                            thump.setVisibility(videoPlayIcon.getVisibility());
                        }
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing frees the player bound to this surface; nulling the field lets the
                // next surfaceCreated build a new player and lets the null checks elsewhere skip
                // pausing.
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        });

        firstSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap first restores full volume, undoing the mute from the autoplay branches,
                // then toggles: a playing clip pauses and shows the icon, and a paused or finished
                // one starts again and hides it.
                mMediaPlayer.setVolume(1.0f, 1.0f);
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    videoPlayIcon.setVisibility(View.VISIBLE);
                    thump.setVisibility(videoPlayIcon.getVisibility());
                } else {
                    try {
                        mMediaPlayer.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoPlayIcon.setVisibility(View.GONE);
                    thump.setVisibility(videoPlayIcon.getVisibility());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.book_appoinment) {
            // Both navigation buttons pause the video before asking the container activity to show
            // the next screen, so the clip does not keep playing underneath it.
            pauseVideoPlayback();
            ((RTContainerActivity) getActivity()).showcheckSlotavailability();
        }

        if (view.getId() == R.id.vieAll) {
            pauseVideoPlayback();
            ((RTContainerActivity) getActivity()).showFashionStylistDescription();
        }
        if (view.getId() == R.id.right) {
            int i = userRViewPager.getCurrentItem() + 1;
            // Moves forward only while the next index is below the review count; the left
            // arrow stops at index 0.
            if (i < userRViewPager.getAdapter().getCount()) {
                userRViewPager.setCurrentItem(i);
            }

        }

        if (view.getId() == R.id.left) {
            int i = userRViewPager.getCurrentItem() - 1;
            if (i >= 0) {
                userRViewPager.setCurrentItem(i);
            }

        }
    }

    /**
     * Posts the view-appointment-history request and applies the result. With mIsfromstart true,
     * page is reset to 1 and the list is rebuilt from the response; with false, page is
     * incremented and the returned appointments are appended to the current adapter.
     */
    private void getAppointmentHistory(Boolean mIsfromstart) {
        try {
            if (mIsfromstart) {
                page = 1;
            } else {
                page++;
            }
            RTBaseRequest request = new RTBaseRequest();
            request.setApiKey("YOUR_API_KEY");
            // Language, session id and user id are read from stored preferences on every call, so
            // a change of language or session applies to the next load.
            request.setLanguage(RTPreferenceUtils.getLanguage(this.activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(this.activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(this.activityContext));
            request.setVersion("v2");
            String toJson = new Gson().toJson(request);
            // During a swipe the pull-to-refresh spinner already shows progress, so
            // requestDidStart is only called for other loads; requestDidFinish runs after every
            // response either way.
            if (!pullToRefresh.isRefreshing()) {
                requestDidStart();
            }
            RTNetworkManager.post(this.activityContext, "view-appointment-history", toJson, new RTNetworkManager.NetworkInterface() {
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    // The swipe spinner is stopped on every response, success or not.
                    pullToRefresh.setRefreshing(false);
                    if (responseWrapper.isSuccess()) {
                        // The wrapper's JSON object is turned back into a string and parsed with
                        // Gson into the typed history response.
                        RTAppointmentHistoryResponse historyResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTAppointmentHistoryResponse.class);
                        if (historyResponse != null) {

                            // Status 30000 logs the user out through the container activity, 10000
                            // applies the data, and 20000 shows the no-history layout; any other
                            // code leaves the screen unchanged.
                            if (30000 == historyResponse.getStatusCode().intValue()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == historyResponse.getStatusCode().intValue()) {
                                // Reviews are applied on every 10000 response before the
                                // appointments are checked, so an empty history still shows
                                // reviews.
                                setUserReviews(historyResponse.getData().getReviews());
                                // A null or empty appointment list on a first-page load installs
                                // an empty adapter and shows the no-history layout; the same
                                // result on an appended page changes nothing, so the cards already
                                // loaded stay.
                                if (historyResponse.getData().getData() == null || historyResponse.getData().getData().size() == 0) {
                                    if (mIsfromstart) {
                                        initAppointmentData(new ArrayList<RTAppointmentHistoryResponse.Appointments>());
                                        fragmentView.findViewById(R.id.something_went_wrong_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A first-page load replaces the adapter through
                                    // initAppointmentData; a later page adds to the existing
                                    // adapter, which must already exist from an earlier first-page
                                    // load.
                                    if (mIsfromstart) {
                                        initAppointmentData(historyResponse.getData().getData());
                                    } else {
                                        appointmentHistoryAdapter.addDataAndNotify(historyResponse.getData().getData());
                                    }
                                    fragmentView.findViewById(R.id.something_went_wrong_layout).setVisibility(View.GONE);
                                }
                            } else if (20000 == historyResponse.getStatusCode().intValue()) {
                                fragmentView.findViewById(R.id.something_went_wrong_layout).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A failed wrapper shows its message as a toast instead.
                        showToast(responseWrapper.getMessage());
                    }
                    requestDidFinish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh adapter for each first-page load and attaches it to historyList with its
     * selection listener, replacing any earlier adapter.
     */
    private void initAppointmentData(List<RTAppointmentHistoryResponse.Appointments> data) {
        appointmentHistoryAdapter = new RTAppointmentHistoryAdapter(getActivity(), data);
        appointmentHistoryAdapter.setListener(new RTAppointmentHistoryAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RTAppointmentHistoryResponse.Appointments item) {
                // Every card action pauses the video first; selecting a card opens the booking
                // screen for that appointment through the container activity.
                pauseVideoPlayback();
                ((RTContainerActivity) getActivity()).showBooknowFragment(item);
            }

            // Viewing a rating and rating now open the same dialog; showRateNowDlg decides from
            // isReviewed whether the stars and comment can be edited.
            @Override
            public void onViewRating(RTAppointmentHistoryResponse.Appointments item) {
                pauseVideoPlayback();
                showRateNowDlg(item);
            }

            @Override
            public void onRateNow(RTAppointmentHistoryResponse.Appointments item) {
                pauseVideoPlayback();
                showRateNowDlg(item);
            }
        });
        mLayoutManager.setAutoMeasureEnabled(true);
        // Nested scrolling is turned off, so the horizontal list takes no part in the enclosing
        // NestedScrollView's nested scrolling.
        historyList.setNestedScrollingEnabled(false);
        historyList.setHasFixedSize(true);
        historyList.setAdapter(appointmentHistoryAdapter);
        // The dot indicator shows at most 9 dots and shifts them as the snapped card changes.
        historyIndicator.setVisibleDotCount(9);
        historyIndicator.attachToRecyclerView(historyList);
    }

    private void setHistoryViewPager(final List<RTAppointmentHistoryResponse.Appointments> list) {

        histroyViewPager = fragmentView.findViewById(R.id.history_pager);

        int currentItem = histroyViewPager.getCurrentItem();
        bookingHistoryPagerAdapter = new RTBookingHistoryPagerAdapter(activityContext, list, new RTBookingHistoryPagerAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RTAppointmentHistoryResponse.Appointments item) {
                ((RTContainerActivity) getActivity()).showBooknowFragment(item);
            }

            @Override
            public void onViewRating(RTAppointmentHistoryResponse.Appointments appointments) {
                showRateNowDlg(appointments);
            }

            @Override
            public void onRateNow(RTAppointmentHistoryResponse.Appointments appointments) {
                showRateNowDlg(appointments);
            }
        });


        histroyViewPager.setAdapter(bookingHistoryPagerAdapter);
        int currentapiVersion = Build.VERSION.SDK_INT;

        viewPagerIndicator.setViewPager(histroyViewPager);
        histroyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        histroyViewPager.setOffscreenPageLimit(list.size() - 1);

    }

    private void setUserReviews(final List<RTUserReviews> reviews) {
        // Expects a non-null list. An empty list hides the review container; otherwise a new
        // adapter is set on the review pager each time this runs, and the left and right arrows in
        // onClick page through it.
        if (reviews.size() > 0) {
            fragmentView.findViewById(R.id.review_container).setVisibility(View.VISIBLE);
            userReviewsPagerAdapter = new RTUserReviewsPagerAdapter(activityContext, reviews, new RTUserReviewsPagerAdapter.ReviewListener() {
                @Override
                public void onClickReview(RTUserReviews data) {
                    // Tapping a review pauses the video and opens the read-only review dialog.
                    pauseVideoPlayback();
                    showViewReview(data);
                }
            });

            userRViewPager.setAdapter(userReviewsPagerAdapter);

            if (Build.VERSION.SDK_INT > 19) {

                userRViewPager.setNestedScrollingEnabled(false);
            }

            userRViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            fragmentView.findViewById(R.id.review_container).setVisibility(View.GONE);
        }
    }

    private void showCancelDialog(final RTAppointmentHistoryResponse.Appointments data) {
        final Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.logout_dialog);
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dlg.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dlg.getWindow().setAttributes(lp);
        dlg.show();
        TextView title = (TextView) dlg.findViewById(R.id.dialog_title);
        title.setText(getResources().getString(R.string.cancel_appointment_message));
        dlg.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                cancelAppointment(data);
            }
        });
        dlg.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private void cancelAppointment(final RTAppointmentHistoryResponse.Appointments data) {
        pauseVideoPlayback();
        try {
            RTCancelAppointmentRequest request = new RTCancelAppointmentRequest();
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(this.activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(this.activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(this.activityContext));
            request.setAppointmentId(data.getAppointmentId() + "");
            String toJson = new Gson().toJson(request);
            requestDidStart();
            RTNetworkManager.post(this.activityContext, "cancel-appointment", toJson, new RTNetworkManager.NetworkInterface() {
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        if (responseWrapper.isSuccess()) {
                            RTBaseResponse historyResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                            if (historyResponse != null && historyResponse.getStatus() != null) {
                                RTApplication.getInstance().trackEvent("Fashion Stylist","event_cancel_appointment","");
                                showToast(historyResponse.getStatus());
                                data.setStatus(5);
                                appointmentHistoryAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                        showToast(responseWrapper.getMessage());
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeFragmemt(Fragment fragment) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Opens the rating dialog for one appointment, taking the title from its status and the edit
     * mode from isReviewed; submitting hands a filled RTRateNowRequest to rateNow.
     */
    private void showRateNowDlg(final RTAppointmentHistoryResponse.Appointments data) {
        pauseVideoPlayback();
        final Dialog dlog = new Dialog(getActivity());
        dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.rate_now_dialog);
        dlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog is sized from the default display, 50 px narrower and 80 px shorter than the
        // screen, so 1080 x 1920 gives 1030 x 1840; copying the current window attributes first
        // keeps the dialog's other window settings.
        int width = size.x - 50;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dlog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dlog.getWindow().setAttributes(lp);
        dlog.show();
        final CustomRatingBar ratingBar = (CustomRatingBar) dlog.findViewById(R.id.rating);

        // For Arabic the bar is mirrored with scaleX -1, so the stars fill from the right.
        if (RTPreferenceUtils.getLanguage(getActivity()).equals("Arabic")) {
            ratingBar.setScaleX(-1);
            ratingBar.setScaleY(1);
            ratingBar.setTranslationX(1);
        }

        TextView storeNameView = (TextView) dlog.findViewById(R.id.storeName);
        TextView textView = (TextView) dlog.findViewById(R.id.dialog_title);
        TextView visitDate = (TextView) dlog.findViewById(R.id.visit_date);
        TextView visitTime = (TextView) dlog.findViewById(R.id.visit_time);
        final EditText message = (EditText) dlog.findViewById(R.id.user_msg);
        TextView rateLabel = (TextView) dlog.findViewById(R.id.rateLabel);
        TextView thanks = (TextView) dlog.findViewById(R.id.thanksMsg);
        final Button yes = (Button) dlog.findViewById(R.id.dialog_yes);
        final Button cancel = (Button) dlog.findViewById(R.id.cancel);
        // Statuses 1 to 5 pick the pending, accepted, rejected, completed and canceled titles; any
        // other status leaves the layout's own title text.
        if (data.getStatus() == 1) {
            RTUtils.setValueToView(textView, activityContext.getString(R.string.appointment_pending_status_msg));
        } else if (data.getStatus() == 2) {
            RTUtils.setValueToView(textView, activityContext.getString(R.string.appointment_status_accepted_msg));
        } else if (data.getStatus() == 3) {
            RTUtils.setValueToView(textView, activityContext.getString(R.string.appointment_status_rejected_msg));
        } else if (data.getStatus() == 4) {
            RTUtils.setValueToView(textView, activityContext.getString(R.string.appointment_status_completed_msg));
        } else if (data.getStatus() == 5) {
            RTUtils.setValueToView(textView, activityContext.getString(R.string.appointment_canceled));
        }

        // Partial stars are rounded up to whole ones: a touch that reads 3.2 sets 4, while exactly
        // 3.0 stays 3.
        ratingBar.setOnStarChangeListener(new CustomRatingBar.OnStarChangeListener() {
            public void onStarChange(CustomRatingBar ratingBar, float stars) {
                ratingBar.setStars((int) Math.ceil(Double.parseDouble("" + stars)));
            }
        });

        storeNameView.setText(data.getStoreName());
        visitDate.setText(RTUtils.getDateOnly(data.getDate()));
        visitTime.setText(RTUtils.getLocaltime(data.getStartTime()));
        // With isReviewed 0 the rate label and thank-you text show and the submit button replaces
        // cancel; any other value disables and fills the comment field, shows the stored stars
        // read-only, and shows cancel in place of submit.
        if (data.getIsReviewed() == 0) {
            ratingBar.setCanChange(true);
            rateLabel.setVisibility(View.VISIBLE);
            thanks.setVisibility(View.VISIBLE);
            visitTime.setText(RTUtils.getLocaltime(data.getStartTime()));
            cancel.setVisibility(View.GONE);
            yes.setVisibility(View.VISIBLE);
        } else {
            message.setEnabled(false);
            ratingBar.setCanChange(false);
            ratingBar.setStars(data.getUserRating());
            rateLabel.setVisibility(View.GONE);
            thanks.setVisibility(View.GONE);
            message.setText(data.getUserComment());
            visitTime.setText(RTUtils.getLocaltime(data.getStartTime()));
            cancel.setVisibility(View.VISIBLE);
            yes.setVisibility(View.GONE);
        }
        dlog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                                                       public void onClick(View v) {
                                                                           dlog.dismiss();
                                                                       }
                                                                   }
        );
        dlog.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submit closes the dialog first, then builds the request with the same session
                // fields as the history request plus the appointment id, the stars and the
                // comment.
                dlog.dismiss();
                RTRateNowRequest request = new RTRateNowRequest();
                request.setApiKey("YOUR_API_KEY");
                request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
                request.setSource("Mobile");
                request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
                request.setUserId(RTPreferenceUtils.getUserId(activityContext));
                request.setAppointmentId(data.getAppointmentId());
                // The whole stars picked are sent, the scale setStars shows a stored rating in.
                request.setRatings((int) ratingBar.getStars());
                request.setComments(message.getText().toString());
                rateNow(request);
            }
        });
        dlog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                                                                             public void onClick(View v) {
                                                                                 dlog.dismiss();
                                                                             }
                                                                         }
        );
    }

    /**
     * Read-only dialog for one user review, sized and mirrored like the rating dialog; it only
     * fills the name, date, stars and text and offers a close button.
     */
    private void showViewReview(final RTUserReviews data) {
        pauseVideoPlayback();
        final Dialog dlog = new Dialog(getActivity());
        dlog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlog.setContentView(R.layout.user_review_dialog);
        dlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Same sizing as the rating dialog: the screen size minus 50 px in width and 80 px in
        // height.
        int width = size.x - 50;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dlog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        dlog.getWindow().setAttributes(lp);
        dlog.show();
        TextView user_msg = (TextView) dlog.findViewById(R.id.user_msg);
        TextView user_name = (TextView) dlog.findViewById(R.id.user_name);
        CustomRatingBar review_rating = (CustomRatingBar) dlog.findViewById(R.id.review_rating);
        TextView reviewDate = (TextView) dlog.findViewById(R.id.review_date);
        user_name.setText(data.getUserName());
        reviewDate.setText(data.getDate());
        review_rating.setStars(data.getRating());
        if (RTPreferenceUtils.getLanguage(getActivity()).equals("Arabic")) {
            review_rating.setScaleX(-1);
            review_rating.setScaleY(1);
            review_rating.setTranslationX(1);
        }

        user_msg.setText(data.getUserReview());
        dlog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                                                                             public void onClick(View v) {
                                                                                 dlog.dismiss();
                                                                             }
                                                                         }
        );
    }

    /**
     * Shows the play icon and thumbnail and pauses the player, which is null while no surface
     * exists.
     */
    private void pauseVideoPlayback() {
        videoPlayIcon.setVisibility(View.VISIBLE);
        thump.setVisibility(videoPlayIcon.getVisibility());
        if (mMediaPlayer != null) mMediaPlayer.pause();
    }

    /**
     * Posts the review-appointment request. Status 30000 logs out, 20000 toasts the server status,
     * and 10000 toasts it and calls getAppointmentHistory(false), which appends the response's
     * appointments to the adapter rather than rebuilding from the first page.
     */
    private void rateNow(RTRateNowRequest data) {
        try {
            String toJson = new Gson().toJson(data);
            requestDidStart();
            RTNetworkManager.post(this.activityContext, "review-appointment", toJson, new RTNetworkManager.NetworkInterface() {
                public void onResponse(RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        RTBaseResponse baseResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), RTBaseResponse.class);
                        if (baseResponse != null) {
                            if (30000 == baseResponse.getStatusCode().intValue()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == baseResponse.getStatusCode().intValue()) {

                                showToast(baseResponse.getStatus());
                                getAppointmentHistory(false);

                            } else if (20000 == baseResponse.getStatusCode().intValue()) {
                                showToast(baseResponse.getStatus());
                            }
                            return;
                        }
                        return;
                    }
                    // Only a failed wrapper reaches this toast; every parsed response returns
                    // earlier, even one with an unknown status code.
                    showToast(responseWrapper.getMessage());
                    return;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
