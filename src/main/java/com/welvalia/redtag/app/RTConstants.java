/*
 * Shared flags and constant request codes used across screens. The flags are plain static fields
 * with no synchronization, set by one screen and picked up by another.
 */
package com.welvalia.redtag.app;

/**
 * App-wide flags and request codes. The flags are mutable statics. IS_PROFILE_UPDATED and
 * IS_PROFILE_PIC_CHANGE are cleared by the code that reads them; CARD_LOADED is not read.
 */
public class RTConstants {

    /** Set by the edit profile screen after a successful update; the container reloads the profile. */
    public static boolean IS_PROFILE_UPDATED = false;

    /** Set after a new profile picture was uploaded. */
    public static boolean IS_PROFILE_PIC_CHANGE = false;

    /** Set in RTMyCardActivity.onCreate and cleared in its onDestroy. */
    public static boolean CARD_LOADED = false;

    /** Request codes; they fit in 16 bits, as FragmentActivity requires. */
    public static final int REQUEST_TAKE_PHOTO = 1001;
    /**
     * Must differ from REQUEST_TAKE_PHOTO so camera and gallery results can be told apart when
     * they come back.
     */
    public static final int GALLERY_INTENT_CALLED = 1002;
}
