/*
 * Holds donation and ad-free pricing figures parsed from JSON by Gson, with each key bound to a
 * field through SerializedName. Lombok generates a getter and setter for every field.
 */
package com.welvovio.apps.anilabx3.models;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DonateInfo {
    @SerializedName("calc_coef")
    private double calcCoef;
    @SerializedName("calc_coef_r")
    private double calcCoefReadable;
    /**
     * Rouble, hryvnia and discount fields are int. A fractional JSON value for one of these keys
     * makes Gson throw a JsonSyntaxException, and a missing key leaves the field at 0.
     */
    @SerializedName("month_rub")
    private int monthRub;
    @SerializedName("month_rub_r")
    private int monthRubReadable;
    @SerializedName("month_uah")
    private int monthUah;
    @SerializedName("month_uah_r")
    private int monthUahReadable;
    /**
     * Dollar amounts are double, so fractional values parse.
     */
    @SerializedName("month_usd")
    private double monthUsd;
    @SerializedName("month_usd_r")
    private double monthUsdReadable;
    @SerializedName("no_ads_rub")
    private int noAdsRub;
    @SerializedName("no_ads_uah")
    private int noAdsUah;
    @SerializedName("no_ads_usd")
    private double noAdsUsd;
    @SerializedName("year_discount")
    private int yearDiscount;
    @SerializedName("year_discount_r")
    private int yearDiscountReadable;
    @SerializedName("year_rub")
    private int yearRub;
    @SerializedName("year_rub_r")
    private int yearRubReadable;
}
