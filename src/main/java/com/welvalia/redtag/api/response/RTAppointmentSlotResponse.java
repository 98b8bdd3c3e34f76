/*
 * Response that reads the JSON "Data" array into the appointment element type of the appointment
 * history response, so slot entries and history entries share one model.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RTAppointmentSlotResponse extends RTBaseResponse {
    @SerializedName("Data")
    @Expose
    private List<RTAppointmentHistoryResponse.Appointments> data;

    public List<RTAppointmentHistoryResponse.Appointments> getData() {
        return data;
    }

    public void setData(List<RTAppointmentHistoryResponse.Appointments> data) {
        this.data = data;
    }
}
