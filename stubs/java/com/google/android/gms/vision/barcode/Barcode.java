// Stand-in for the Mobile Vision API (com.google.android.gms:play-services-vision), which does its
// work through the Google Play services app, which these machines lack.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int CODE_128 = 1;

    public final String displayValue;

    Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
