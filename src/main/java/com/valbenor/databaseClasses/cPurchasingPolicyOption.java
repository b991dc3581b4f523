/*
 * Holds one purchase option: a name, an HD flag, a duration, a price and the subscription, asset
 * or channel package it belongs to. An option is built either empty and filled by setters, or
 * parsed from a SoapObject through DisplayHelpers. Each field starts at a fallback: empty text,
 * false, or -1 for Duration and Price. The parsing constructor passes those same fallbacks to
 * every helper call.
 */
package com.valbenor.databaseClasses;

import app.iconify.DisplayHelpers;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class cPurchasingPolicyOption implements Serializable {
    //GENERAL INFORMATION
    private static final long serialVersionUID = 1369882763448316470L;

    private String ReferenceID = "";
    private String Name = "";
    private Boolean HDQuality = false;
    /**
     * -1 marks Duration and Price as not given, so test for it before using either in arithmetic
     * such as summing prices.
     */
    private int Duration = -1;
    private double Price = -1;
    private String SubscriptionService = "";
    private String AssetPackage = "";
    private String ChannelPackage = "";

    //Constructor
    public cPurchasingPolicyOption() {
    }

    //Setters
    public void setAssetPackage(String assetPackage) {
        AssetPackage = assetPackage;
    }

    public void setChannelPackage(String channelPackage) {
        ChannelPackage = channelPackage;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    /**
     * Takes a Boolean wrapper, so null can be stored and later unboxing of getHDQuality would
     * throw.
     */
    public void setHDQuality(Boolean HDQuality) {
        this.HDQuality = HDQuality;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public void setReferenceID(String referenceID) {
        ReferenceID = referenceID;
    }

    public void setSubscriptionService(String subscriptionService) {
        SubscriptionService = subscriptionService;
    }

    //Getters

    public String getAssetPackage() {
        return AssetPackage;
    }

    public String getChannelPackage() {
        return ChannelPackage;
    }

    public int getDuration() {
        return Duration;
    }

    public Boolean getHDQuality() {
        return HDQuality;
    }

    public String getName() {
        return Name;
    }

    public double getPrice() {
        return Price;
    }

    public String getReferenceID() {
        return ReferenceID;
    }

    public String getSubscriptionService() {
        return SubscriptionService;
    }

    //Parse
    public cPurchasingPolicyOption(SoapObject result) {
        // Field initializers have already run before this body, so each assignment overwrites the
        // start value; the last argument of every call repeats that start value as the fallback.
        ReferenceID = DisplayHelpers.parseStringSoap(result, "ReferenceID", "");
        Name = DisplayHelpers.parseStringSoap(result, "Name", "");
        HDQuality = DisplayHelpers.parseBooleanSoap(result, "HDQuality", false);
        Duration = DisplayHelpers.parseIntSoap(result, "Duration", -1);
        // Price is read as a double with -1 as fallback, the same marker as the field initializer.
        Price = DisplayHelpers.parseDoubleSoap(result, "Price", -1);
        SubscriptionService = DisplayHelpers.parseStringSoap(result, "SubscriptionService", "");
        AssetPackage = DisplayHelpers.parseStringSoap(result, "AssetPackage", "");
        ChannelPackage = DisplayHelpers.parseStringSoap(result, "ChannelPackage", "");
    }
}
