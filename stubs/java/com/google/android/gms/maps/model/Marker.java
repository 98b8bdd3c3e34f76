// Stand-in for the Maps SDK for Android (com.google.android.gms:play-services-maps), which draws its
// maps through the Google Play services app, which these machines lack.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
