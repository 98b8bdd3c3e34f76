// Stand-in for Google Play services base (com.google.android.gms:play-services-base), whose work
// needs the Google Play services app, which these machines lack.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
