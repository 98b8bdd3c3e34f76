// Stand-in for the Maps SDK for Android (com.google.android.gms:play-services-maps), which draws its
// maps through the Google Play services app, which these machines lack. Nothing is drawn, so only
// the zoom is kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final float zoom;

    private CameraPosition(float zoom) {
        this.zoom = zoom;
    }

    public static final class Builder {
        private float zoom;

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(zoom);
        }
    }
}
