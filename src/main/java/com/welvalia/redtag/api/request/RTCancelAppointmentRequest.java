/*
 * Adds one appointment id to the shared fields; it is text under the same key that Appointments
 * uses, so a listed appointment's id can be passed straight in.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "cancel-appointment": the base fields plus the appointment id.
 */
public class RTCancelAppointmentRequest extends RTBaseRequest {

    @SerializedName("appointmentId")
    @Expose
    private String appointmentId;

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }
}
