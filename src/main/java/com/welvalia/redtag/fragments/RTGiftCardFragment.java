package com.welvalia.redtag.fragments;

/**
 * The gift card information page, in the stored language, loaded as the terms page is.
 */
public class RTGiftCardFragment extends RTTermsAndConditionFragment {

    @Override
    protected String page() {
        return "giftcard";
    }

    @Override
    protected String screenName() {
        return "Gift Card";
    }
}
