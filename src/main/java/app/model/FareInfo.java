package app.model;

import elletra.taxidriver.main.VarApplication;

import ui.base.Formats;

import java.text.DecimalFormat;

/**
 * Holds fare parameters for display. The minutes and kilometers fields are separate from
 * durationMinutes and distanceKm and are not used by the formatters.
 */
public class FareInfo {

    private double distanceKm = 0.0;
    private int durationMinutes = 0;
    private int minutes;
    private double costPerKm = 0.0;
    private int freeMinutes = 0;
    private int zoneType;
    private double boardingPrice = 0.0;
    private int kilometers;
    private double costPerMinute = 0.0;
    private int tariffType = 0;
    private int passengerCount = 0;

    public int getPassengerCount() {
        return passengerCount;
    }

    public double getDistanceKm() {
        return distanceKm;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public int getMinutes() {
        return minutes;
    }

    public double getCostPerKm() {
        return costPerKm;
    }

    public int getFreeMinutes() {
        return freeMinutes;
    }

    /**
     * -1 and 0 are the named zones, and every other value, positive or below -1, falls into the
     * same "Сектор" label.
     */
    public String getZoneName() {
        switch (zoneType) {
            case -1: return "Межгород";
            case  0: return "Город";
            default: return "Сектор";
        }
    }
    /**
     * Widens the int zoneType to long; its value is unchanged.
     */
    public long getZoneCode() {
        return zoneType;
    }

    public double getBoardingPrice() {
        return boardingPrice;
    }

    public int getKilometers() {
        return kilometers;
    }

    public double getCostPerMinute() {
        return costPerMinute;
    }

    public int getTariffType() {
        return tariffType;
    }

    /**
     * These are per-instance patterns: one decimal place for distance and two for price, e.g.
     * 3.456 gives "3.5" and "3.46". The decimal separator follows the default locale.
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#####0.0");
    private DecimalFormat priceFormat = new DecimalFormat("######0.00");


    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
    }
    public void setDistanceKm(double distanceKm) {
        this.distanceKm = distanceKm;
    }
    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
    public void setCostPerKm(double costPerKm) {
        this.costPerKm = costPerKm;
    }
    public void setFreeMinutes(int freeMinutes) {
        this.freeMinutes = freeMinutes;
    }
    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }
    public void setBoardingPrice(double boardingPrice) {
        this.boardingPrice = boardingPrice;
    }
    public void setKilometers(int kilometers) {
        this.kilometers = kilometers;
    }
    public void setCostPerMinute(double costPerMinute) {
        this.costPerMinute = costPerMinute;
    }
    public void setTariffType(int tariffType) {
        this.tariffType = tariffType;
    }


    /**
     * Gives the full fare on two lines, boarding price with distance and time, then per-km and
     * per-minute rates, with the currency from settings after each amount.
     */
    public String formatFullFare(){
        String s = "";
        s = VarApplication.settings.getStringOrDefault("currency","");
        String t = "";
        t = "Посадка " + priceFormat.format(boardingPrice)  +" " + s;
        t += " " + distanceFormat.format(distanceKm) +" км и "+ Formats.formatDuration(durationMinutes)+" мин";
        t += "\n+ " + priceFormat.format(costPerKm) +" " + s + "/км";
        t += "  и " + priceFormat.format(costPerMinute) +" " + s +"/мин";
        return t;
    }
    public String formatRateLine(){
        String s = "";
        s = VarApplication.settings.getStringOrDefault("currency","");
        String t = priceFormat.format(costPerKm)        +" " + s +"/км и "
                 + priceFormat.format(costPerMinute)    +" " + s +"/мин";
        return t;
    }

    /**
     * Like formatFullFare but without the words and without the "мин" suffix after the duration,
     * leaving units to formatDuration.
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

    /** _id of the tariff cost row. */
    public int getId() { return getMinutes(); }

    /** The tariff (column tariff_id). */
    public int getTariffId() { return getKilometers(); }

    /** Boarding price (posadkacost). */
    public double getLandingCost() { return getBoardingPrice(); }

    public double getPerKm() { return getCostPerKm(); }

    public double getPerMinute() { return getCostPerMinute(); }

    /** Free standing time before waiting is charged (waittimeout). */
    public int getFreeWait() { return getTariffType(); }

    /** Distance included in the boarding price (freekm). */
    public double getIncludedDistance() { return getDistanceKm(); }

    /** Waiting included in the boarding price (freewaittime). */
    public int getIncludedWaitTime() { return getDurationMinutes(); }

    // Names the panels call.

    public double getKm() { return getDistanceKm(); }

    public double getPrice() { return getBoardingPrice(); }
}
