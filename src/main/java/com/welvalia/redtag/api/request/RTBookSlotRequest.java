/*
 * Adds the chosen slot id, the occasion and the category to the shared request fields; all three
 * are plain text that Gson writes under their own keys.
 */
package com.welvalia.redtag.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of "request-appointment": the base fields plus the slot, occasion and category.
 */
public class RTBookSlotRequest extends RTBaseRequest {

    /**
     * Uses the same key name and type as Appointments.slotId in the appointment answers.
     */
    @SerializedName("slotId")
    @Expose
    private String slotId;
    @SerializedName("occasion")
    @Expose
    private String occasion;
    @SerializedName("category")
    @Expose
    private String category;

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setOccasion(String occasion) {
        this.occasion = occasion;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
