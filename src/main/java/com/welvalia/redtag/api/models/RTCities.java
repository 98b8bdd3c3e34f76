/*
 * Plain holder of an English and an Arabic name, filled either through the two-argument
 * constructor or through the empty one and the setters. It carries no serialization annotations
 * and has no other behavior.
 */
package com.welvalia.redtag.api.models;

/**
 * An English/Arabic name pair (city, occasion or category), built locally for the pickers.
 */
public class RTCities {

    private String name_en;
    private String name_ar;

    public RTCities() {
    }

    public RTCities(String name_en, String name_ar) {
        this.name_en = name_en;
        this.name_ar = name_ar;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_ar() {
        return name_ar;
    }

    public void setName_ar(String name_ar) {
        this.name_ar = name_ar;
    }
}
