/*
 * Response model Gson fills from a reply with a "Data" object and a "Page" object, each bound to
 * one of the two inner classes. Data holds Arabic and English program descriptions, three tier
 * image values, an offer interval, a notification status flag and an appointment to be reviewed.
 * That appointment reuses the model of the history response. Page holds the count and the limit as
 * strings. The getters only return what was parsed; nothing here is computed or checked.
 */
package com.welvalia.redtag.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RTFationTierImagesResponse extends RTBaseResponse implements Serializable{
    @SerializedName("Data")
    @Expose
    Data DataObject;

    @SerializedName("Page")
    @Expose
    Page PageObject;

    public Data getData()
    {
        return DataObject;
    }

    public Page getPage()
    {
        return PageObject;
    }

    public void setData(Data dataObject)
    {
        this.DataObject = dataObject;
    }

    public void setPage(Page pageObject)
    {
        this.PageObject = pageObject;
    }

    public class Data implements Serializable
    {
        @SerializedName("program_desc_ar")
        @Expose
        private String program_desc_ar;
        @SerializedName("tier1_image")
        @Expose
        private String tier1_image;
        @SerializedName("tier2_image")
        @Expose
        private String tier2_image=null;
        @SerializedName("tier3_image")
        @Expose
        private String tier3_image=null;

        @SerializedName("program_desc_en")
        @Expose
        private String program_desc_en;
        @SerializedName("offer_interval")
        @Expose
        private int offer_interval;

        public int getIs_notification_status() {
            return is_notification_status;
        }

        public void setIs_notification_status(int is_notification_status) {
            this.is_notification_status = is_notification_status;
        }

        @SerializedName("is_notification_status")
        @Expose
        private int is_notification_status;

        public RTAppointmentHistoryResponse.Appointments getTobe_reviewed() {
            return tobe_reviewed;
        }

        public void setTobe_reviewed(RTAppointmentHistoryResponse.Appointments tobe_reviewed) {
            this.tobe_reviewed = tobe_reviewed;
        }

        @SerializedName("tobe_reviewed")
        @Expose
        private RTAppointmentHistoryResponse.Appointments tobe_reviewed;

        public String getProgram_desc_ar()
        {
            return program_desc_ar;
        }

        public void setProgram_desc_ar(String program_desc_ar)
        {
            this.program_desc_ar = program_desc_ar;
        }

        public String getTier1_image()
        {
            return tier1_image;
        }

        public String getTier2_image()
        {
            return tier2_image;
        }

        public String getTier3_image()
        {
            return tier3_image;
        }

        public String getProgram_desc_en()
        {
            return program_desc_en;
        }

        public int getOffer_interval()
        {
            return offer_interval;
        }

        public void setTier1_image(String tier1_image)
        {
            this.tier1_image = tier1_image;
        }

        public void setTier2_image(String tier2_image)
        {
            this.tier2_image = tier2_image;
        }

        public void setTier3_image(String tier3_image)
        {
            this.tier3_image = tier3_image;
        }

        public void setProgram_desc_en(String program_desc_en)
        {
            this.program_desc_en = program_desc_en;
        }

        public void setOffer_interval(int offer_interval)
        {
            this.offer_interval = offer_interval;
        }
    }

    public class Page implements Serializable
    {
        @SerializedName("totalCount")
        @Expose
        private String totalCount;
        @SerializedName("limit")
        @Expose
        private String limit;

        public String getTotalCount()
        {
            return totalCount;
        }

        public String getLimit()
        {
            return limit;
        }

        public void setTotalCount(String totalCount)
        {
            this.totalCount = totalCount;
        }

        public void setLimit(String limit)
        {
            this.limit = limit;
        }
    }

}
