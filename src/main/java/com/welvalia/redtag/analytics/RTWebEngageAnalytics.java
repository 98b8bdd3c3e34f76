/*
 * Thin wrapper over the WebEngage SDK that reports screen views and named events, plus a
 * "system_data" event recording that a push notification was read. A single instance is created
 * lazily on the first getInstance call.
 */
package com.welvalia.redtag.analytics;

import com.webengage.sdk.android.WebEngage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RTWebEngageAnalytics {

    public static RTWebEngageAnalytics rtWebEngageAnalytics;

    public static RTWebEngageAnalytics getInstance(){

        if(rtWebEngageAnalytics == null){
            rtWebEngageAnalytics = new RTWebEngageAnalytics();
        }

        return rtWebEngageAnalytics;
    }

    public void trackScreen(String screenName){

        WebEngage.get().analytics().screenNavigated(screenName);
    }
    public void trackEvent(String eventName){
        WebEngage.get().analytics().track(eventName);
    }

    public void setNotificationEvent(String scope){
        Map<String, Object> data = new HashMap<>();
        data.put("scope", scope);
        data.put("event_name", "push_notification_read");
        data.put("license_code", "~YOUR_WEBENGAGE_LICENSE_CODE");
        // The event time uses ISO-style date and time with a numeric zone offset, taken from the
        // device clock and default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        String format = df.format(new Date());
        data.put("event_time", format);
        WebEngage.get().analytics().track("system_data", data);
    }
}
