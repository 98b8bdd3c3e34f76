/*
 * Runs an appointment booking screen: the user picks a city, a store in that city, an occasion, a
 * category and a date, then checks which slots are open, picks one and books it. Stores are
 * fetched once the view exists and kept only if they match the saved country slug, and the city
 * list is built from those kept stores. Picking a city narrows the store spinner and clears any
 * chosen store. Checking availability posts the store name and date and fills a three-column grid,
 * where tapping a slot reveals the book button. Booking posts the slot id with the occasion and
 * category and, on success, hands the slot to the container activity; each of the three network
 * callbacks first ends the loading state and logs out on status code 30000.
 */
package com.welvalia.redtag.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvalia.redtag.R;
import com.welvalia.redtag.activity.RTContainerActivity;
import com.welvalia.redtag.adapter.RTAppointmentSlotAdapter;
import com.welvalia.redtag.adapter.RTCityAdapter;
import com.welvalia.redtag.adapter.RTOfferStoreAdapter;
import com.welvalia.redtag.api.RTApiResponseWrapper;
import com.welvalia.redtag.api.RTNetworkManager;
import com.welvalia.redtag.api.models.RTCities;
import com.welvalia.redtag.api.request.RTBookSlotRequest;
import com.welvalia.redtag.api.request.RTgetAvailableSlotRequest;
import com.welvalia.redtag.api.response.RTAppointmentHistoryResponse;
import com.welvalia.redtag.api.response.RTAppointmentSlotResponse;
import com.welvalia.redtag.api.response.RTMyPointsResponse;
import com.welvalia.redtag.api.response.RTStoreResponse;
import com.welvalia.redtag.app.RTApplication;
import com.welvalia.redtag.utils.RTPreferenceUtils;
import com.welvalia.redtag.utils.RTUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Implements the click listener itself, so the single onClick below dispatches on view id for
 * every clickable view wired in initViews.
 */
public class RTChekAppoinemtSlotAvailabilityFragment extends RTBaseFragment implements View.OnClickListener {
    public Button checkAvailability;
    public Button bookNow;
    public View dateContainer;
    public View bookNowContaoner;
    public TextView dateDay;
    public TextView dateMonth;
    public TextView dateYear;
    public View nohistory;
    /**
     * Built in showDate, which runs in onViewCreated, so it exists before any click on the date
     * container can show it.
     */
    private DatePickerDialog appointmentDatePicker;
    /**
     * Supplies the year, month and day the picker opens on, which is the current date.
     */
    private Calendar newCalendar;
    TextView storeText,categoryText,occasionText,cityText;

    /**
     * Each spinner is opened by a click on its matching text view, and that text view then shows
     * the chosen label.
     */
    Spinner storespinner,citySpinner,occasionSpinner,categorySpinner;
    private RecyclerView availableSlots;
    /**
     * English-formatted date sent as the request date; it stays null until a date is picked, and
     * while null the availability check only shows a toast.
     */
    private String selectedDate;
    /**
     * Display-formatted date, split on dashes in year-month-day order to fill the three date text
     * views.
     */
    private String selectedDateDefault;
    RTMyPointsResponse.TFMyPoints myPointData = null;
    /**
     * Last parsed store response; iterateStore reads the store data from this field.
     */
    private RTStoreResponse rtStoreResponse;
    RTStoreResponse.RTStore selectedStore;
    /**
     * Stores that passed the country and coordinate filter; filterAndPopulateStores reads from it
     * without changing it, so each city pick filters the full set.
     */
    private List<RTStoreResponse.RTStore> rtStoreList = new ArrayList<>();
    /**
     * City entries derived from the kept stores, with duplicates skipped by English name.
     */
    private List<RTCities> cities = new ArrayList<>();
    /**
     * Set when a grid slot is tapped and read by bookSlot.
     */
    RTAppointmentHistoryResponse.Appointments selectedSlot;
    /**
     * These hold English names even when the interface is Arabic; a null selectedCity blocks both
     * the store picker and the availability check.
     */
    String selectedCity,selectedCategory,selectedOccasion;
    TextView availableSlotLabel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in fragmentView, which initViews uses for every lookup, so
        // inflation must come first.
        fragmentView = inflater.inflate(R.layout.fragment_check_slot_availabilty, container, false);

        initViews();
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the store fetch; the city and store spinners have no adapter until its response
        // arrives.
        getStoreList();
        showDate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view on each resume, not only on first creation.
        RTApplication.getInstance().trackScreenView(getActivity(), "Book Appointment");
    }
    private void initViews() {
        checkAvailability = fragmentView.findViewById(R.id.check_availability);
        bookNow = fragmentView.findViewById(R.id.book_now);
        bookNowContaoner = fragmentView.findViewById(R.id.booknowContainer);
        dateDay = fragmentView.findViewById(R.id.date_day);
        dateMonth = fragmentView.findViewById(R.id.date_month);
        dateYear = fragmentView.findViewById(R.id.date_year);
        storespinner = fragmentView.findViewById(R.id.store_spinner);
        storeText = fragmentView.findViewById(R.id.store_text);
        dateContainer = fragmentView.findViewById(R.id.date_container);
        citySpinner = fragmentView.findViewById(R.id.city_spinner);
        cityText = fragmentView.findViewById(R.id.city_text);
        dateContainer.setOnClickListener(this);
        storeText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        bookNow.setOnClickListener(this);
        availableSlots = fragmentView.findViewById(R.id.listAvailableSlots);
        checkAvailability.setOnClickListener(this);
        availableSlotLabel = fragmentView.findViewById(R.id.label_availability);
        categorySpinner = fragmentView.findViewById(R.id.category_spinner);
        categoryText = fragmentView.findViewById(R.id.category_text);
        occasionSpinner = fragmentView.findViewById(R.id.occasion_spinner);
        occasionText = fragmentView.findViewById(R.id.occasion_text);
        categoryText.setOnClickListener(this);
        occasionText.setOnClickListener(this);
        // Occasion and category lists come from local array resources, so unlike stores and cities
        // they are ready without a network call.
        setOccasionSpinner();
        setFashionCategorySpinner();
    }

    private void bookSlot(){

        try {
            RTBookSlotRequest request = new RTBookSlotRequest();
            // The request carries the session and user id from preferences alongside the slot,
            // occasion and category.
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            // The slot id is turned into a string by concatenating it with an empty string.
            request.setSlotId(selectedSlot.getSlotId()+"");
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));
            request.setOccasion(selectedOccasion);
            request.setCategory(selectedCategory);
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));
            request.setVersion("v2");

            // Occasion and category are copied onto the slot so the fragment shown after a
            // successful booking receives them with the slot.
            selectedSlot.setOccasion(selectedOccasion);
            selectedSlot.setCategory(selectedCategory);
            Gson gson = new Gson();
            String input = gson.toJson(request);
            // Starts the loading state; requestDidFinish at the top of the callback ends it on
            // both the success and the failure path.
            requestDidStart();

            RTNetworkManager.post(activityContext, "request-appointment", input, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(final RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        RTAppointmentHistoryResponse rtAppointmentHistoryResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), RTAppointmentHistoryResponse.class);
                        if (rtAppointmentHistoryResponse != null) {
                            // Only status codes 30000, 10000 and 20000 are handled; a null parsed
                            // object or any other code leaves the screen unchanged.
                            if (30000 == rtAppointmentHistoryResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == rtAppointmentHistoryResponse.getStatusCode()) {
                                showToast(rtAppointmentHistoryResponse.getStatus());
                                // Marks the appointment history screen so it reloads and shows the
                                // new booking.
                                RTAppoinmentHistoryFragment.requiredRefresh = true;
                                RTApplication.getInstance().trackEvent("Fashion Stylist","event_appointment_booked","");
                                if(selectedSlot!=null){
                                    // The appointment id from the response is copied onto the slot
                                    // before it is passed to showBooknowFragment.
                                    selectedSlot.setAppointmentId(rtAppointmentHistoryResponse.getData().getAppoinment().getId());
                                }
                                ((RTContainerActivity) getActivity()).showBooknowFragment(selectedSlot);
                            }
                            else if (20000 == rtAppointmentHistoryResponse.getStatusCode()) {
                                showToast(rtAppointmentHistoryResponse.getStatus());
                            }
                        }
                    } else {
                        // A failed request shows the wrapper's message instead of parsing a body.
                        showToast(responseWrapper.getMessage());

                    }
                }
            });
        } catch (Exception e1) {
            // Exceptions raised inside the try are only printed; the user sees no message.
            e1.printStackTrace();
        }
    }
    @Override
    public void onClick(View view) {

        if(view.getId()== R.id.book_now){
            bookSlot();
        }
        if(view.getId()== R.id.store_text){
            // The store picker opens only after a city is chosen, because its list is narrowed per
            // city.
            if(selectedCity==null){
                showToast(getString(R.string.select_city_validation));
            }
            else {
                storespinner.performClick();
            }

        }
        if(view.getId()== R.id.city_text){
            citySpinner.performClick();
        }
        if(view.getId()== R.id.occasion_text){
            occasionSpinner.performClick();
        }
        if(view.getId()== R.id.category_text){
            categorySpinner.performClick();
        }
        if(view.getId()== R.id.date_container){
            appointmentDatePicker.show();
        }

        if(view.getId()== R.id.check_availability ){
            // All three values are required. The else-if chain checks city, then store, then date,
            // so only the first missing one is reported; with no city and no store, only the city
            // message shows.
            if(selectedStore!=null&&selectedDate!=null && selectedCity!=null){
                // The book button and its container are hidden before the new fetch and reappear
                // only when a slot from the new grid is tapped.
                bookNow.setAnimation(new AlphaAnimation(1f, 0f));
                bookNow.setVisibility(View.GONE);
                bookNowContaoner.setVisibility(View.GONE);
                getAvailableslot();
            }
            else if(selectedCity==null){
                showToast(getString(R.string.select_city_validation));

            }
            else if(selectedStore==null){
                showToast(getString(R.string.select_store_msg));

            }
            else if(selectedDate==null){
                showToast(getString(R.string.select_date_msg));

            }

        }

    }
    private void showDate() {
        newCalendar = Calendar.getInstance();
        appointmentDatePicker = new DatePickerDialog(activityContext, R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // DatePicker reports a zero-based month and Calendar.set takes a zero-based month,
                // so no adjustment is needed.
                newDate.set(year, monthOfYear, dayOfMonth);

                String formattedDate = RTUtils.getFormattedDate(newDate.getTime());

                // Both formats come from the same formatted date: the English one goes into the
                // slot request, the other only fills the date views.
                selectedDate = RTUtils.getFormattedRegDateEn(formattedDate);
                selectedDateDefault = RTUtils.getFormattedRegDate(formattedDate);
                // The split assumes year-month-day order, so index 0 is the year, 1 the month and
                // 2 the day.
                String[] dateParts = selectedDateDefault.split("-");
                RTUtils.setValueToView(dateDay, dateParts[2]);
                RTUtils.setValueToView(dateMonth, dateParts[1]);
                RTUtils.setValueToView(dateYear, dateParts[0]);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // The minimum date is the current moment, so days before today cannot be picked.
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(new Date());

        // Appointments can be booked from today up to 29 days ahead
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.DATE, 29);
        appointmentDatePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());
        appointmentDatePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }
    private void getAvailableslot(){

        try {
            RTgetAvailableSlotRequest request = new RTgetAvailableSlotRequest();
            request.setApiKey("YOUR_API_KEY");
            request.setLanguage(RTPreferenceUtils.getLanguage(activityContext));
            request.setSource("Mobile");
            request.setSessionId(RTPreferenceUtils.getSessionId(activityContext));
            request.setUserId(RTPreferenceUtils.getUserId(activityContext));
            // The store is identified to the server by its English name, not by an id.
            request.setStore(selectedStore.getStoreName());
            request.setDate(selectedDate);

            Gson gson = new Gson();
            String input = gson.toJson(request);
            requestDidStart();

            RTNetworkManager.post(activityContext, "available-slots", input, new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(final RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        RTAppointmentSlotResponse slotResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), RTAppointmentSlotResponse.class);
                        if (slotResponse != null) {
                            if (30000 == slotResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            }
                            else if (10000 == slotResponse.getStatusCode()) {
                                // With data, the grid is refilled and the error layout hidden;
                                // without data, an empty list clears any earlier slots from the
                                // grid and the error layout is shown.
                                if(slotResponse.getData()!=null){
                                    initAppointmentData(slotResponse.getData());
                                    fragmentView.findViewById(R.id.something_went_wrong_layout).setVisibility(View.GONE);
                                    availableSlotLabel.setVisibility(View.VISIBLE);
                                }
                                else {
                                    showToast(getString(R.string.please_chose_another_day));
                                    List<RTAppointmentHistoryResponse.Appointments> emptyList = new ArrayList<>();
                                    initAppointmentData(emptyList);
                                    fragmentView.findViewById(R.id.something_went_wrong_layout).setVisibility(View.VISIBLE);
                                    availableSlotLabel.setVisibility(View.GONE);
                                }

                            }

                            else if (20000 == slotResponse.getStatusCode()) {
                                // On 20000 only the error layout is shown; the grid and the
                                // availability label are left as they were.
                                fragmentView.findViewById(R.id.something_went_wrong_layout).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        showToast(responseWrapper.getMessage());

                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    public void getStoreList() {

        try {
            // Built as a plain JSON object with only the key and language, with no session or user
            // id, unlike the slot and booking requests.
            JSONObject input = new JSONObject();
            input.put("apiKey", "YOUR_API_KEY");
            input.put("language", RTPreferenceUtils.getLanguage(activityContext));
            requestDidStart();

            RTNetworkManager.post(activityContext, "getStoresV2", input.toString(), new RTNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(final RTApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                         rtStoreResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), RTStoreResponse.class);
                        if (rtStoreResponse != null) {
                            if (30000 == rtStoreResponse.getStatusCode()) {
                                ((RTContainerActivity) activityContext).logout();
                            } else if (10000 == rtStoreResponse.getStatusCode()) {
                                if (rtStoreResponse != null) {
                                    // A missing or empty store list leaves both spinners
                                    // untouched.
                                    if (rtStoreResponse.getData() != null && rtStoreResponse.getData().size() > 0) {

                                        iterateStore(rtStoreResponse.getData());

                                    }
                                }
                            }
                        }
                    } else {
                        showToast(responseWrapper.getMessage());

                    }

                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    private void iterateStore(List<RTStoreResponse.RTStore> rtStores) {
        // Reads the stores from the rtStoreResponse field set in getStoreList's callback.
        if (rtStoreResponse != null && rtStoreResponse.getData() != null) {
            if (rtStoreResponse.getData().size() > 0) {
                // Both lists are emptied first: a view made again fetches the stores again.
                rtStoreList.clear();
                cities.clear();
                for (int i = 0; i < rtStoreResponse.getData().size(); i++) {

                    RTStoreResponse.RTStore storeModel = rtStoreResponse.getData().get(i);
                    // Without a saved country slug no store is kept, so both spinner setters
                    // return early on the empty list and neither spinner gets an adapter.
                    if (RTPreferenceUtils.getCountrySlug(activityContext) != null) {
                        // A store is kept only if its org name contains the country slug and both
                        // coordinates are non-empty and not "NA", ignoring case.
                        if (storeModel.getOrg_name().contains(RTPreferenceUtils.getCountrySlug(activityContext))
                                && !TextUtils.isEmpty(storeModel.getLattitide())
                                && !TextUtils.isEmpty(storeModel.getLongitude())
                                && !"NA".equalsIgnoreCase(storeModel.getLattitide())
                                && !"NA".equalsIgnoreCase(storeModel.getLongitude())) {
                            rtStoreList.add(storeModel);
                                // A store whose English or Arabic city name is "NA" is still kept,
                                // but adds no city entry.
                                if(!"NA".equalsIgnoreCase(storeModel.getCityName())&& !"NA".equalsIgnoreCase(storeModel.getArabic_city_name())) {
                                    boolean isCityAdded = false;
                                    RTCities rtCities = new RTCities();
                                    rtCities.setName_en(storeModel.getCityName());
                                    rtCities.setName_ar(storeModel.getArabic_city_name());
                                    for (int j = 0; j < cities.size(); j++) {
                                        if (i == 0) {
                                            cities.add(rtCities);
                                        }
                                        // Duplicate cities are found by exact, case-sensitive
                                        // English name, while filterAndPopulateStores matches
                                        // store cities ignoring case.
                                        if (cities.get(j).getName_en().equals(rtCities.getName_en())) {
                                            isCityAdded = true;
                                        }
                                    }

                                    // Add the city only if it is not already in the list
                                    if (!isCityAdded) {
                                        cities.add(rtCities);
                                    }
                                }

                        }
                    }
                }
                // The store spinner first gets every kept store, but its text view stays closed
                // until a city is picked, which swaps in the filtered list.
                setCitySpinner();
                setStoresSpinner(rtStoreList);
            }
        }
    }
    private void setStoresSpinner(List<RTStoreResponse.RTStore> rtStoreList) {
        if (rtStoreList != null) {
            if (rtStoreList.size() > 0) {

                // Selection is reported through the adapter's own listener rather than the
                // spinner's item-selected callback, so the dropdown is closed by hand below.
                RTOfferStoreAdapter spinnerArrayAdapter = new RTOfferStoreAdapter(getActivity(),
                        R.layout.spinner_item, rtStoreList, null,null);
                spinnerArrayAdapter.setListener(new RTOfferStoreAdapter.StoreSpinnerListener() {
                    @Override
                    public void onItemClick(RTStoreResponse.RTStore rtStore) {
                        // The language preference is compared with the exact string "Arabic" to
                        // choose the Arabic or English label.
                        if (RTPreferenceUtils.getLanguage(activityContext).equals("Arabic")) {
                            RTUtils.setValueToView(storeText, rtStore.getArabicStoreName());

                        } else {
                            RTUtils.setValueToView(storeText, rtStore.getStoreName());
                        }
                        RTUtils.hideSpinnerDropDown(storespinner);

                        selectedStore = rtStore;
                    }
                });
                storespinner.setAdapter(spinnerArrayAdapter);
            }
        }
    }
    private void setCitySpinner() {
        if (rtStoreList != null) {
            // The guard checks rtStoreList, not cities; cities are only built from kept stores, so
            // an empty store list means no cities as well.
            if (rtStoreList.size() > 0) {

                RTCityAdapter spinnerArrayAdapter = new RTCityAdapter(getActivity(),
                        R.layout.spinner_item, cities, null,null);

                spinnerArrayAdapter.setListener(new RTCityAdapter.StoreSpinnerListener() {
                    @Override
                    public void onItemClick(RTCities rtCities) {
                        if (RTPreferenceUtils.getLanguage(activityContext).equals("Arabic")) {
                            RTUtils.setValueToView(cityText, rtCities.getName_ar());
                        } else {
                            RTUtils.setValueToView(cityText, rtCities.getName_en());
                        }
                        // Changing the city clears the store label and selectedStore, so a store
                        // from the previous city cannot stay chosen and the availability check
                        // asks for a store again.
                        RTUtils.setValueToView(storeText, "");
                        selectedStore = null;
                        storeText.setEnabled(true);
                        RTUtils.hideSpinnerDropDown(citySpinner);

                        // The English name is stored whatever the interface language, since
                        // filterAndPopulateStores compares it with the stores' English city names.
                        selectedCity = rtCities.getName_en();
                        filterAndPopulateStores(selectedCity);


                    }
                });
                citySpinner.setAdapter(spinnerArrayAdapter);

            }
        }
    }
    private void setOccasionSpinner() {

        // The same array resource is read in the English and the Arabic locale, so the two arrays
        // pair up by index.
        String [] englishArray = RTUtils.getStringByLocal(getActivity(),R.array.fashion_occasion,"en");
        String [] arabicArray = RTUtils.getStringByLocal(getActivity(),R.array.fashion_occasion,"ar");

        ArrayList<RTCities> occasionList = new ArrayList<>();
        // The loop runs to the Arabic array's length and indexes the English array with the same
        // i, so both localized arrays must have the same length.
        for (int i=0;i<arabicArray.length;i++){
            // RTCities serves here only as an English and Arabic name pair for an occasion.
            occasionList.add(new RTCities(englishArray[i], arabicArray[i]));
        }
        RTCityAdapter spinnerArrayAdapter = new RTCityAdapter(getActivity(),
                R.layout.spinner_item, occasionList, null,null);

        spinnerArrayAdapter.setListener(new RTCityAdapter.StoreSpinnerListener() {
            @Override
            public void onItemClick(RTCities rtCities) {
                if (RTPreferenceUtils.getLanguage(activityContext).equals("Arabic")) {
                    RTUtils.setValueToView(occasionText, rtCities.getName_ar());
                } else {
                    RTUtils.setValueToView(occasionText, rtCities.getName_en());
                }
                RTUtils.hideSpinnerDropDown(occasionSpinner);

                // The English occasion name is what bookSlot sends; it stays null if no occasion
                // is picked.
                selectedOccasion = rtCities.getName_en();
            }
        });
        occasionSpinner.setAdapter(spinnerArrayAdapter);
    }
    private void setFashionCategorySpinner() {

        String [] englishArray = RTUtils.getStringByLocal(getActivity(),R.array.fashion_category,"en");
        String [] arabicArray = RTUtils.getStringByLocal(getActivity(),R.array.fashion_category,"ar");

        ArrayList<RTCities> categoryList = new ArrayList<>();
        // This loop runs to the English array's length and indexes the Arabic array with the same
        // i, so both arrays must match in length.
        for (int i=0;i<englishArray.length;i++){
            categoryList.add(new RTCities(englishArray[i], arabicArray[i]));
        }
        RTCityAdapter spinnerArrayAdapter = new RTCityAdapter(getActivity(),
                R.layout.spinner_item, categoryList, null,null);

        spinnerArrayAdapter.setListener(new RTCityAdapter.StoreSpinnerListener() {
            @Override
            public void onItemClick(RTCities rtCities) {
                if (RTPreferenceUtils.getLanguage(activityContext).equals("Arabic")) {
                    RTUtils.setValueToView(categoryText, rtCities.getName_ar());
                } else {
                    RTUtils.setValueToView(categoryText, rtCities.getName_en());
                }
                RTUtils.hideSpinnerDropDown(categorySpinner);

                // The English category name is what bookSlot sends; it stays null if no category
                // is picked.
                selectedCategory = rtCities.getName_en();
            }
        });
        categorySpinner.setAdapter(spinnerArrayAdapter);
    }
    private void filterAndPopulateStores(String cityName)
    {
        List<RTStoreResponse.RTStore> stores = new ArrayList<>();
        // A new list is built, so rtStoreList keeps every store for later city picks.
        rtStoreList.forEach(new Consumer<RTStoreResponse.RTStore>() {
            @Override
            public void accept(RTStoreResponse.RTStore rtStore) {
                // The match ignores case; a store city of "ABU DHABI" matches a selected city of
                // "Abu Dhabi".
                if(rtStore.getCityName().toLowerCase().equals(cityName.toLowerCase())){
                    stores.add(rtStore);
                }
            }
        });
        // If no store matches, setStoresSpinner returns without setting an adapter, so the spinner
        // keeps the list it had before.
        setStoresSpinner(stores);
    }
    private void initAppointmentData(List<RTAppointmentHistoryResponse.Appointments> appointments) {
        // A new layout manager and adapter are set on each call, replacing any earlier grid; with
        // three columns, seven slots fill rows of 3, 3 and 1.
        availableSlots.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        RTAppointmentSlotAdapter slotAdapter = new RTAppointmentSlotAdapter(getActivity(), appointments);
        slotAdapter.setListener(new RTAppointmentSlotAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(RTAppointmentHistoryResponse.Appointments appointment) {
                // Tapping a slot shows the book button and its container and fades the button in,
                // undoing the hiding done before each availability fetch.
                bookNow.setVisibility(View.VISIBLE);
                bookNowContaoner.setVisibility(View.VISIBLE);
                bookNow.setAnimation(new AlphaAnimation(0f, 1f));
                selectedSlot = appointment;
            }
        });
        availableSlots.setAdapter(slotAdapter);
        // noSlotAvailable stays true only when no slot reports availability 1; an empty list also
        // leaves it true, so the "choose another day" toast is shown.
        boolean noSlotAvailable = true;
        for (int j=0;j<appointments.size();j++){
            // Only an availability value of exactly 1 counts as an open slot.
            if(appointments.get(j).getSlotAvailability()==1){
                noSlotAvailable = false;
            }
        }
        if(noSlotAvailable){
            showToast(getString(R.string.please_chose_another_day));
        }

    }
}
