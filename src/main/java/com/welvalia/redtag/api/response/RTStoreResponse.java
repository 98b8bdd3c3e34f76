/*
 * Gson target for getStoresV2. "Data" becomes a list of RTStore, with names in two languages, org
 * name, city, and coordinates kept as text. Gson fills only the annotated fields.
 * RTFindStoreFragment sets distance and locationAvailable afterwards, once it has filtered the
 * stores by org name and coordinates and sorted them, and then hands the list to the adapter.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of "getStoresV2". Coordinates are text ("NA" when unknown); distance and
 * locationAvailable are filled in by the app.
 */
public class RTStoreResponse extends RTBaseResponse {

    @SerializedName("Data")
    @Expose
    private List<RTStore> data;

    public List<RTStore> getData() {
        return data;
    }

    public static class RTStore {

        @SerializedName("storeName")
        @Expose
        private String storeName;
        @SerializedName("arabicStoreName")
        @Expose
        private String arabicStoreName;
        @SerializedName("org_name")
        @Expose
        private String org_name;
        @SerializedName("cityName")
        @Expose
        private String cityName;
        @SerializedName("arabic_city_name")
        @Expose
        private String arabic_city_name;
        /**
         * The JSON key is spelled "lattitide" and must stay so, or Gson leaves the field null.
         * Both coordinates are strings and may be "NA". RTFindStoreFragment drops such stores
         * before it calls Double.parseDouble on these values.
         */
        @SerializedName("lattitide")
        @Expose
        private String lattitide;
        @SerializedName("longitude")
        @Expose
        private String longitude;
        /**
         * Set from RTUtils.meterDistanceBetweenPoints before the stores are sorted; stays 0 when
         * no location is known.
         */
        private double distance;
        /**
         * Only the first store of a shown list gets a meaningful value, because
         * RTFindStoreFragment sets the flag on element 0 alone.
         */
        private boolean locationAvailable;

        public String getStoreName() {
            return storeName;
        }

        public String getArabicStoreName() {
            return arabicStoreName;
        }

        public String getOrg_name() {
            return org_name;
        }

        public String getCityName() {
            return cityName;
        }

        public String getArabic_city_name() {
            return arabic_city_name;
        }

        public String getLattitide() {
            return lattitide;
        }

        public String getLongitude() {
            return longitude;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public boolean isLocationAvailable() {
            return locationAvailable;
        }

        public void setLocationAvailable(boolean locationAvailable) {
            this.locationAvailable = locationAvailable;
        }
    }
}
