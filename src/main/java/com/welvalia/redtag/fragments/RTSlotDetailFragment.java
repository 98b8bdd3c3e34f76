/*
 * Shows one appointment: store name, category and occasion in the user's language, date, time and
 * status, a map of the store, the store's offers in a swipeable pager, and actions to call,
 * navigate or cancel. The appointment passed under the "data" argument is kept in selectedSlot,
 * and every step reads it. initViews binds the layout from it, asks for the map asynchronously and
 * fetches offers over the network. Cancelling goes through a confirmation dialog to
 * cancelAppointment, which on success sets the status to 5 and reruns initViews so the screen
 * redraws as cancelled. The fragment's lifecycle calls are passed on to the MapView.
 */
package com.welvalia.redtag.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTAppointmentHistoryAdapter;
import com.welvalia.redtag.adapter.RTStoreOffersPagerAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.request.RTCancelAppointmentRequest;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.api.response.RTBaseResponse;
import com.welvalia.redtag.api.response.RTGeneralOfferResponse;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.List;

import org.json.JSONObject;

public class RTSlotDetailFragment extends RTBaseFragment implements View.OnClickListener {

    public TextView appoinmentDate;
    public View nohistory;
    public TextView  appoinmentStatus;
    InkPageIndicator offerIndicator;
    public TextView  appoinmentTime;
    public TextView  storeName;
    public TextView  category;
    public TextView  occasion;

    /**
     * The appointment on screen. It is set once from the arguments in onViewCreated and read by
     * the map, the bindings, the click handlers and the cancel request. A successful cancel
     * changes its status in place.
     */
    RTAppointmentHistoryResponse.Appointments selectedSlot;
    private RecyclerView historyList;
    private MapView     mMapView;
    public TextView contactUs;
    ViewPager offerpager;
    RTStoreOffersPagerAdapter offerPagerAdapter;

    RTMyPointsResponse.TFMyPoints myPointData = null;

    /**
     * Null until getMapAsync delivers the map. setUpMapIfNeeded checks it, so rerunning initViews
     * asks for the map only once.
     */
    private GoogleMap mMap;
    /**
     * Zoom used when the camera is placed, starting at 7. The camera listener in setUpMap
     * overwrites it with the user's latest zoom.
     */
    private float zoomPosition = 7;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the inherited fragmentView because initViews and both network callbacks look up
        // their views in it.
        fragmentView= inflater.inflate(R.layout.fragment_book_appoinment, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // The caller must put an Appointments under the "data" key. A missing or wrong
            // argument throws here and is only printed, which leaves the views unbound.
            selectedSlot = (RTAppointmentHistoryResponse.Appointments)getArguments().getSerializable("data");
            initViews();
            // The map view's lifecycle starts here, not in initViews, which runs again after a
            // cancel.
            mMapView.onCreate(savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RTApplication.getInstance().trackScreenView(getActivity(),"Appointment Details");
        // A MapView only works if the host passes its lifecycle on, so onResume, onPause and
        // onDestroy each forward theirs.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
    /**
     * Asks for the map only while mMap is null. The callback stores the map before calling
     * setUpMap, which depends on mMap being set.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if (map != null) {
                        mMap = map;
                        setUpMap();
                    }
                }
            });
        }
    }

    /**
     * The anchor (0.5, 0.5) centres the icon on the coordinate. The title appears in the info
     * window and is later passed to showInGoogleMap.
     */
    protected void createMarker(double latitude, double longitude, String title) {
        mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_template)));
    }

    /**
     * Skips the marker when either coordinate text is null or empty. Otherwise it parses both, so
     * text that is not a number throws NumberFormatException.
     */
    private void setUPMarker(String latitude,String longitude,String title){
        if(latitude!=null && latitude.length()>0 && longitude!=null && longitude.length()>0){
            createMarker(Double.parseDouble(latitude),Double.parseDouble(longitude),title);
        }
    }
    /**
     * Runs once per map instance, from onMapReady. It turns off the compass and map toolbar, adds
     * the store marker and animates the camera to the store at the current zoomPosition.
     */
    private void setUpMap() {

        mMap.getUiSettings().setCompassEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        LatLng latLng = new LatLng(selectedSlot.getLatitude(), selectedSlot.getLongitude());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoomPosition)
                .build();


        // The coordinates go through string form so setUPMarker can check them before parsing back
        // to doubles.
        setUPMarker(""+selectedSlot.getLatitude(),""+selectedSlot.getLongitude(),selectedSlot.getStoreName());
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Records every camera move's zoom so zoomPosition follows the user.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                zoomPosition = cameraPosition.zoom;
            }
        });
        // Tapping the marker's info window hands its position and title to an external map app.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                showInGoogleMap(marker.getPosition().latitude,marker.getPosition().longitude,marker.getTitle());
            }
        });
    }


    public void showInGoogleMap(double latitude,double longitude,String title){
        // Builds a geo URI with a q= query so the map app labels the point with the encoded title,
        // e.g. q=25.2,55.3(Red%20Store). If no app handles it, the tap is ignored.
        Uri gmmIntentUri = Uri.parse("geo:"+latitude+","+longitude+"?q="+latitude+","+longitude+"("+Uri.encode(title)+")");
        try{
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }catch (ActivityNotFoundException ex){
        }
    }

    /**
     * Binds every view from selectedSlot and can run more than once: it runs again after a
     * successful cancel to redraw the status. For that reason, visibility steps reset what they
     * show rather than assume a fresh layout.
     */
    private void initViews(){

        // Initializes the Maps API before setUpMap uses BitmapDescriptorFactory and
        // CameraUpdateFactory.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView)fragmentView.findViewById(R.id.locate_store_map);
        contactUs = (Button)fragmentView.findViewById(R.id.contact_us);
        storeName = (TextView)fragmentView.findViewById(R.id.storeName);
        appoinmentDate = (TextView)fragmentView.findViewById(R.id.appoinmentDate);
        appoinmentTime = (TextView)fragmentView.findViewById(R.id.appoinmentTime);
        occasion = (TextView)fragmentView.findViewById(R.id.appoinmentOccasion);
        category = (TextView)fragmentView.findViewById(R.id.appoinmentCategory);
        appoinmentTime = (TextView)fragmentView.findViewById(R.id.appoinmentTime);
        appoinmentStatus = (TextView)fragmentView.findViewById(R.id.appoinmentStatus);
        offerpager = (ViewPager)fragmentView.findViewById(R.id.history_pager);
        offerIndicator = (InkPageIndicator) fragmentView.findViewById(R.id.history_indicator);
        contactUs.setOnClickListener(this);
        setUpMapIfNeeded();

        // The store name uses the Arabic field only when the saved language is exactly "Arabic".
        if(RTPreferenceUtils.getLanguage(activityContext).equals("Arabic")){
            RTUtils.setValueToView(storeName, selectedSlot.getStoreNameArabic());
        }else {
            RTUtils.setValueToView(storeName, selectedSlot.getStoreName());
        }

        // The same array resources are read in English and Arabic locales. Index i in one array is
        // taken as the match for index i in the other.
        String[] occasionTitles = RTUtils.getStringByLocal(getActivity(), R.array.fashion_occasion, "en");
        String[] occasionCallOuts = RTUtils.getStringByLocal(getActivity(), R.array.fashion_occasion, "ar");
        String[] categoryTitles = RTUtils.getStringByLocal(getActivity(), R.array.fashion_category, "en");
        String[] categoryCallOuts = RTUtils.getStringByLocal(getActivity(), R.array.fashion_category, "ar");

        // An empty or null (not picked) category hides its whole row, while an empty occasion
        // leaves that field as it is in the layout.
        if(!TextUtils.isEmpty(selectedSlot.getCategory())){
            RTUtils.setValueToView(category, selectedSlot.getCategory());
        }else {
            fragmentView.findViewById(R.id.category_container).setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(selectedSlot.getOccasion())){
            RTUtils.setValueToView(occasion, selectedSlot.getOccasion());
        }
        // Find the English entry matching the slot and show its Arabic counterpart when needed
        int j=0;
        // Finds the English category title that matches ignoring case, and counts its index in j.
        // For example, if the slot's category equals the third title, j is 2 and a non-English
        // user sees categoryCallOuts[2]. With no match, or a null category, the loop ends and the
        // value bound above stays.
        for(String s:categoryTitles){
            if(!s.equalsIgnoreCase(selectedSlot.getCategory()))
            {j++;continue;}
            if(RTPreferenceUtils.getLanguage(getActivity()).equals("English")) {
                RTUtils.setValueToView(category, selectedSlot.getCategory());
            }else{
                RTUtils.setValueToView(category, categoryCallOuts[j]);
            }
            break;
        }

        // j is reset so the occasion search counts from index 0 of its own arrays.
        j=0;
        for(String s:occasionTitles){
            if(!s.equalsIgnoreCase(selectedSlot.getOccasion()))
            {j++;continue;}
            if(RTPreferenceUtils.getLanguage(getActivity()).equals("English")) {
                RTUtils.setValueToView(occasion, selectedSlot.getOccasion());
            }else{
                RTUtils.setValueToView(occasion, occasionCallOuts[j]);
            }
            break;
        }

        // Offers are requested by the English store name on every initViews run, including the run
        // after a cancel.
        showGeneralOffers(selectedSlot.getStoreName());

        // RTUtils formats the raw start time and date for display.
        RTUtils.setValueToView(appoinmentTime, RTUtils.getLocaltime(selectedSlot.getStartTime()));
        RTUtils.setValueToView(appoinmentDate, RTUtils.getDateOnly(selectedSlot.getDate()));

        // Both are hidden first so that a rerun after a cancel clears any thank-you panel or
        // cancel button shown before.
        fragmentView.findViewById(R.id.thankyouLayout).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.cancel_appointment).setVisibility(View.GONE);

        // Status 1, or any code outside 1–5, shows pending with the thank-you panel and cancel
        // button. Status 2 shows accepted with the cancel button. Statuses 3, 4 and 5 show their
        // text only, so a cancelled appointment cannot be cancelled again.
        if(selectedSlot.getStatus()==1) {
            fragmentView.findViewById(R.id.thankyouLayout).setVisibility(View.VISIBLE);
            RTUtils.setValueToView(appoinmentStatus, activityContext.getString(R.string.status_pending));
            fragmentView.findViewById(R.id.cancel_appointment).setVisibility(View.VISIBLE);
        } else if(selectedSlot.getStatus()==2) {
            RTUtils.setValueToView(appoinmentStatus, activityContext.getString(R.string.status_accept));
            fragmentView.findViewById(R.id.cancel_appointment).setVisibility(View.VISIBLE);
        }else if(selectedSlot.getStatus()==3) {
            RTUtils.setValueToView(appoinmentStatus, activityContext.getString(R.string.status_rejected));
        }else if(selectedSlot.getStatus()==4) {
            RTUtils.setValueToView(appoinmentStatus, activityContext.getString(R.string.status_completed));
        }else if(selectedSlot.getStatus()==5) {
            RTUtils.setValueToView(appoinmentStatus, activityContext.getString(R.string.status_canceled));
        }else{
            fragmentView.findViewById(R.id.thankyouLayout).setVisibility(View.VISIBLE);
            RTUtils.setValueToView(appoinmentStatus, activityContext.getString(R.string.status_pending));
            fragmentView.findViewById(R.id.cancel_appointment).setVisibility(View.VISIBLE);
        }


        // The listener reads selectedSlot when tapped, so it always cancels the appointment
        // currently shown.
        fragmentView.findViewById(R.id.cancel_appointment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog(selectedSlot);
            }
        });

        // Navigation goes to the slot's stored coordinates, not to the map's current camera.
        fragmentView.findViewById(R.id.navigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNavigationView(""+ selectedSlot.getLatitude(),""+selectedSlot.getLongitude());
            }
        });

    }

    /**
     * The google.navigation scheme with q=lat,lng asks for turn-by-turn directions to that point,
     * e.g. google.navigation:q=25.2,55.3.
     */
    public void loadNavigationView(String latitude, String longitude) {
        Uri mapUri = Uri.parse("google.navigation:q="+latitude+","+longitude);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
        // Restricts the intent to the Google Maps app instead of any geo handler. Without that app
        // the tap is ignored.
        mapIntent.setPackage("com.google.android.apps.maps");
        try{
            startActivity(mapIntent);
        }catch (ActivityNotFoundException ex){
        }
    }

    @Override
    public void onClick(View view) {
        // ACTION_DIAL opens the dialer with the appointment's mobile number filled in; the user
        // still places the call.
        if(view.getId()==R.id.contact_us){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + selectedSlot.getMobile()));
            startActivity(intent);
        }
    }

    /**
     * Shows the given appointments as a vertical list in historyList, using
     * RTAppointmentHistoryAdapter.
     */
    private void initAppointmentData(List<RTAppointmentHistoryResponse.Appointments> data){
        historyList.setAdapter(new RTAppointmentHistoryAdapter(getActivity(), data));
        historyList.setLayoutManager(new LinearLayoutManager(activityContext));
    }

    /**
     * Replaces whatever is in the child fragment_container with the target. The unnamed back-stack
     * entry lets Back restore the previous child.
     */
    private void changeFragmemt(Fragment targetFregment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, targetFregment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Posts a "getOffers" request for page 1 of the given store in the saved language. The reply
     * decides whether the offer container is shown and filled.
     */
    private void showGeneralOffers(String brand) {
        try {

            JSONObject jsonMain = new JSONObject();
            jsonMain.put("apiKey", "YOUR_API_KEY");
            jsonMain.put("source", "Mobile");
            jsonMain.put("language", RTPreferenceUtils.getLanguage(activityContext));

            jsonMain.put("store", brand);
            jsonMain.put("page", 1);

            // Every requestDidStart is paired with the requestDidFinish that the callback calls
            // first, whatever the outcome.
            requestDidStart();

            RTNetworkManager.post(activityContext,
                    "getOffers", jsonMain.toString(), new RTNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(RTApiResponseWrapper response) {
                            requestDidFinish();
                            if (response.isSuccess()) {
                                Gson gson = new Gson();
                                RTGeneralOfferResponse data = gson.fromJson(response.getJsonObjectResponse().toString(), RTGeneralOfferResponse.class);
                                if (data != null) {
                                    // Status code 10000 with a non-empty list shows and fills the
                                    // offer pager. An empty or null list hides the whole offer
                                    // container.
                                    if (10000 == data.getStatusCode()) {

                                        if (data.getData()==null || data.getData().size()<=0) {
                                            fragmentView.findViewById(R.id.offerContainer).setVisibility(View.GONE);
                                        } else {
                                            fragmentView.findViewById(R.id.offerContainer).setVisibility(View.VISIBLE);
                                            setofferPager(data.getData());
                                        }
                                    } else if (30000 == data.getStatusCode()) {
                                        ((RTContainerActivity) activityContext).logout();
                                    }
                                }
                            } else {
                                // A failed request shows the wrapper's message and leaves the
                                // offer container as it was.
                                showToast(response.getMessage());
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds the offer pager and its dot indicator. A new adapter is made on each call, replacing
     * any earlier one. The item callbacks do nothing, so offer pages have no selection or rating
     * action here.
     */
    private void setofferPager(List<RTGeneralOfferResponse.OfferData> data) {

        offerPagerAdapter = new RTStoreOffersPagerAdapter(activityContext, data, new RTStoreOffersPagerAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RTAppointmentHistoryResponse.Appointments item) {
            }

            @Override
            public void onRateNow(RTAppointmentHistoryResponse.Appointments selctedData) {
            }

            @Override
            public void onViewRating(RTAppointmentHistoryResponse.Appointments selctedData) {
            }
        });
        offerpager.setAdapter(offerPagerAdapter);
        // Nested scrolling is turned off only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            offerpager.setNestedScrollingEnabled(false);
        }
        // The indicator is bound after the adapter is set, so it is attached to a pager that
        // already has its pages.
        offerIndicator.setViewPager(offerpager);
        offerpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

    }

    /**
     * Shows a confirmation dialog that reuses logout_dialog with the cancel message as its title.
     * Only the yes button goes on to cancelAppointment.
     */
    private void showCancelDialog(final RTAppointmentHistoryResponse.Appointments data){
        final Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.logout_dialog);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dlg.getWindow().getAttributes());
        // The dialog is sized from the screen's pixel size minus fixed margins. For example, a
        // 1080×1920 screen gives a 1060×1840 dialog.
        int scWidth = size.x - 20;
        int scHeight = size.y - 80;
        params.width = scWidth;
        params.height = scHeight;
        dlg.getWindow().setAttributes(params);
        dlg.show();


        ((TextView) dlg.findViewById(R.id.dialog_title)).setText(getResources().getString(R.string.cancel_appointment_message));

        dlg.findViewById(R.id.dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so a second tap cannot send
                // another cancel.
                dlg.dismiss();

                cancelAppointment(data);
            }
        });

        dlg.findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Sends a cancel request for the appointment with the saved session, user id and language. On
     * success it redraws this screen as cancelled and flags the history screen.
     */
    private void cancelAppointment(RTAppointmentHistoryResponse.Appointments item) {
        try {

            RTCancelAppointmentRequest rRequest = new RTCancelAppointmentRequest();
            rRequest.setApiKey("YOUR_API_KEY");
            rRequest.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            rRequest.setSource("Mobile");
            rRequest.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            rRequest.setUserId(RTPreferenceUtils.getUserId(activityContext));
            // The appointment id is already a String; ""+ only turns a null id into "null".
            rRequest.setAppointmentId(""+item.getAppointmentId());

            Gson gson = new Gson();
            // Gson turns the request bean into the JSON body, using its field names as keys.
            String json = gson.toJson(rRequest);

            requestDidStart();
            RTNetworkManager.post(activityContext,
                    "cancel-appointment", json, new RTNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(RTApiResponseWrapper response) {
                            // Called before any branch, so the request's start is always matched,
                            // even on failure.
                            requestDidFinish();
                            if (response.isSuccess()) {

                                if (response.isSuccess()) {
                                    Gson gson = new Gson();
                                    RTBaseResponse data = gson.fromJson(response.getJsonObjectResponse().toString(), RTBaseResponse.class);
                                    if (data != null) {
                                        // The status text is shown either way. Only status 10000 is
                                        // a successful cancel; any other code leaves the
                                        // appointment as it is.
                                        showToast(data.getStatus());
                                        if (10000 == data.getStatusCode()) {
                                            RTApplication.getInstance().trackEvent("Fashion Stylist", "event_cancel_appointment", "");
                                            // Status 5 is set before initViews reruns, so the
                                            // redraw shows the cancelled text and keeps the cancel
                                            // button hidden.
                                            selectedSlot.setStatus(5);
                                            initViews();
                                            // A static flag on RTAppoinmentHistoryFragment records
                                            // that an appointment changed while this screen was
                                            // open.
                                            RTAppoinmentHistoryFragment.requiredRefresh = true;
                                        }
                                    }
                                } else {
                                    showToast(response.getMessage());
                                }
                            } else {
                                showToast(response.getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
