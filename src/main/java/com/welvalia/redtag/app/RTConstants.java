package com.welvalia.redtag.app;

/**
 * App-wide flags and request codes. The flags are mutable and shared between screens: a screen
 * sets one, and the screen that reads it resets it.
 */
public class RTConstants {

    /** Set by the edit profile screen after a successful update; the container reloads the profile. */
    public static boolean IS_PROFILE_UPDATED = false;

    /** Set after a new profile picture was uploaded. */
    public static boolean IS_PROFILE_PIC_CHANGE = false;

    /** Set once the membership card screen has shown its card. */
    public static boolean CARD_LOADED = false;

    /** Request codes; they fit in 16 bits, as FragmentActivity requires. */
    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int GALLERY_INTENT_CALLED = 1002;
}
