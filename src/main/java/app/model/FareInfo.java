/*
 * Stores one fare's prices and limits, filled through setters, and renders them as Russian display
 * text. formatFullFare, formatRateLine and toString each read the currency suffix from
 * VarApplication.settings at call time. They format prices with a two-decimal pattern and distance
 * with a one-decimal pattern, and pass durationMinutes through Formats.formatDuration. The alias
 * getters at the end return the same fields under other names, so callers using different names
 * see one value.
 */
package app.model;

import elletra.taxidriver.main.VarApplication;

import ui.base.Formats;

import java.text.DecimalFormat;

/**
 * Holds fare parameters for display. The id and tariffId fields are separate from
 * durationMinutes and distanceKm and are not used by the formatters.
 */
public class FareInfo {

    private double distanceKm = 0.0;
    private int durationMinutes = 0;
    private int id;
    private double costPerKm = 0.0;
    private int minSpeed = 0;
    private int zoneType;
    private double boardingPrice = 0.0;
    private int tariffId;
    private double costPerMinute = 0.0;
    private int waitTimeout = 0;
    private int defaultFlag = 0;

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public double getDistanceKm() {
        return distanceKm;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public int getId() {
        return id;
    }

    public double getCostPerKm() {
        return costPerKm;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    /**
     * Maps zoneType to a label: -1 is intercity (Межгород), 0 is city (Город), and any other
     * value, positive or below -1, is sector (Сектор).
     */
    public String getZoneName() {
        switch (zoneType) {
            case -1: return "Межгород";
            case  0: return "Город";
            default: return "Сектор";
        }
    }
    /**
     * Returns the raw zoneType widened to long, the value that getZoneName turns into a label.
     */
    public long getZoneCode() {
        return zoneType;
    }

    public double getBoardingPrice() {
        return boardingPrice;
    }

    public int getTariffId() {
        return tariffId;
    }

    public double getCostPerMinute() {
        return costPerMinute;
    }

    public int getWaitTimeout() {
        return waitTimeout;
    }

    /**
     * Both patterns keep at least one integer digit and a fixed count of decimals, so 0.5 km
     * prints as 0.5 and a price of 50 as 50.00; the decimal separator follows the default locale.
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#####0.0");
    private DecimalFormat priceFormat = new DecimalFormat("######0.00");


    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }
    public void setDistanceKm(double distanceKm) {
        this.distanceKm = distanceKm;
    }
    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setCostPerKm(double costPerKm) {
        this.costPerKm = costPerKm;
    }
    public void setMinSpeed(int minSpeed) {
        this.minSpeed = minSpeed;
    }
    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }
    public void setBoardingPrice(double boardingPrice) {
        this.boardingPrice = boardingPrice;
    }
    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }
    public void setCostPerMinute(double costPerMinute) {
        this.costPerMinute = costPerMinute;
    }
    public void setWaitTimeout(int waitTimeout) {
        this.waitTimeout = waitTimeout;
    }


    /**
     * Builds two lines. The first holds the boarding price and currency, the distance in km and
     * the formatted duration with a minutes label; the second holds the per-km and per-minute
     * rates after a plus sign.
     */
    public String formatFullFare(){
        String s = "";
        // An absent currency setting gives an empty suffix, leaving a bare space before each unit
        // such as "/км".
        s = VarApplication.settings.getStringOrDefault("currency","");
        String t = "";
        t = "Посадка " + priceFormat.format(boardingPrice)  +" " + s;
        t += " " + distanceFormat.format(distanceKm) +" км и "+ Formats.formatDuration(durationMinutes)+" мин";
        t += "\n+ " + priceFormat.format(costPerKm) +" " + s + "/км";
        t += "  и " + priceFormat.format(costPerMinute) +" " + s +"/мин";
        return t;
    }
    /**
     * One-line variant with only the per-km and per-minute rates, joined by "и".
     */
    public String formatRateLine(){
        String s = "";
        s = VarApplication.settings.getStringOrDefault("currency","");
        String t = priceFormat.format(costPerKm)        +" " + s +"/км и "
                 + priceFormat.format(costPerMinute)    +" " + s +"/мин";
        return t;
    }

    /**
     * Same layout as formatFullFare but without the boarding label, the minutes label or the plus
     * sign, and with a single space between the two rates.
     */
    @Override
    public String toString() {
        String s = "";
        s = VarApplication.settings.getStringOrDefault("currency","");
        String t = "";
        t = priceFormat.format(boardingPrice) +" " + s;
        t += " " + distanceFormat.format(distanceKm) +" км и "+ Formats.formatDuration(durationMinutes);
        t += "\n" + priceFormat.format(costPerKm) +" " + s + "/км" ;
        t += " " + priceFormat.format(costPerMinute) +" " + s +"/мин";

        return t;
    }

    // Names the service calls, after the tarif columns and the server's fields.

    /** Boarding price (posadkacost). */
    public double getLandingCost() { return getBoardingPrice(); }

    public double getPerKm() { return getCostPerKm(); }

    public double getPerMinute() { return getCostPerMinute(); }

    /** Free standing time before waiting is charged (waittimeout). */
    public int getFreeWait() { return getWaitTimeout(); }

    /** Distance included in the boarding price (freekm). */
    public double getIncludedDistance() { return getDistanceKm(); }

    /** Waiting included in the boarding price (freewaittime). */
    public int getIncludedWaitTime() { return getDurationMinutes(); }

    // Names the panels call.

    public double getKm() { return getDistanceKm(); }

    /**
     * Returns the boarding price, not a total computed from distance or time.
     */
    public double getPrice() { return getBoardingPrice(); }
}
