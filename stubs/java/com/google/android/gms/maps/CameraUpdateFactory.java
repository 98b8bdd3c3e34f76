// Stand-in for the Maps SDK for Android (com.google.android.gms:play-services-maps), which draws its
// maps through the Google Play services app, which these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
