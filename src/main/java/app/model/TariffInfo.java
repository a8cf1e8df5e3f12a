/*
 * Stores one tariff's prices and limits, filled by setters, and builds Russian display text from
 * them. The three format methods read the currency suffix from VarApplication.settings on every
 * call. They format numbers through the shared Formats.priceFormat and Formats.distanceFormat,
 * skipping any part whose value is not above zero. getVehicleCategory turns vehicleClass into a
 * ResourceIds value. The alias getters at the end expose several fields under other names, so
 * nightSurcharge, for example, is also read as a tariff id.
 */
package app.model;

import app.ui.panels.ResourceIds;

import elletra.taxidriver.main.VarApplication;

import ui.base.Formats;

public class TariffInfo {
    private String description = "";
    private int startFare = 0;
    private int kmIncluded = 0;
    /**
     * Also returned by getSortOrder.
     */
    private int tariffType = 0;
    private double longDistanceKm = 0.0;
    private int cancelFee = 0;
    private double perKmPrice = 0.0;
    private int roundUp = 0;
    private double minPrice = 0.0;
    private double perMinutePrice = 0.0;
    private int freeWaitMinutes = 0;
    /**
     * Also returned by getTariffId.
     */
    private int nightSurcharge = 0;
    private int vehicleClass = 0;
    private int discount = 0;
    /**
     * No initializer, so 0 until setUpdatedAt runs; getId returns this same value.
     */
    private long updatedAt;

    public void setTariffType(int tariffType) {
        this.tariffType = tariffType;
    }
    public void setNightSurcharge(int nightSurcharge) {
        this.nightSurcharge = nightSurcharge;
    }
    public void setKmIncluded(int kmIncluded) {
        this.kmIncluded = kmIncluded;
    }
    public void setPerMinutePrice(double perMinutePrice) {
        this.perMinutePrice = perMinutePrice;
    }
    public void setDiscount(int discount) {
        this.discount = discount;
    }
    /**
     * Gives "от ", the formatted minimum price, the currency and a newline when minPrice is above
     * 0; zero or a negative price gives an empty string.
     */
    public String formatMinPrice() {
        if (minPrice>0.0)
            return "от "+ Formats.priceFormat.format(minPrice) +" "+ VarApplication.settings.getStringOrDefault("currency","")  +"\n";
        else
            return "";
    }
    /**
     * Produces exactly the same text as formatMinPrice.
     */
    public String formatMinPriceText() {
        if (minPrice>0.0)
            return "от "+ Formats.priceFormat.format(minPrice) +" "+ VarApplication.settings.getStringOrDefault("currency","")  +"\n";
        else
            return "";
    }
    /**
     * Each part appears only when its value is above 0, and the result always ends with a newline.
     * For example, longDistanceKm 10, perKmPrice 20 and perMinutePrice 0 give "Более ", the
     * formatted 10 and " км ". A space, the formatted 20, the currency, " за каждый км" and a
     * newline follow, then a second newline from the else branch; two spaces sit before the per-km
     * price when both parts appear.
     */
    public String formatRates(){
        String s = "";
        if (longDistanceKm >0.0) {
            s += "Более "+Formats.distanceFormat.format(longDistanceKm)+" км ";
        }
        if (perKmPrice >0.0) {
            s += " "+ Formats.priceFormat.format(perKmPrice) + " "+VarApplication.settings.getStringOrDefault("currency","")+" за каждый км\n";
        }
        if (perMinutePrice >0.0) {
            s += "Простой "+ Formats.priceFormat.format(perMinutePrice) + " "+VarApplication.settings.getStringOrDefault("currency","")+" за минуту\n";
        }else
            s += "\n";
        return s;
    }

    public int getStartFare() {
        return startFare;
    }
    public int getFreeWaitMinutes() {
        return freeWaitMinutes;
    }
    public double getLongDistanceKm() {
        return longDistanceKm;
    }
    public int getCancelFee() {
        return cancelFee;
    }
    public int getVehicleClass() {
        return vehicleClass;
    }
    public long getUpdatedAt() {
        return updatedAt;
    }
    // ресурс для класса автомобиля
    public int getVehicleCategory(){
        switch (vehicleClass) {
            case 1 : return ResourceIds.vehicleClass1;
            case 2 : return ResourceIds.vehicleClass2;
            case 3 : return ResourceIds.vehicleClass3;
            case 4 : return ResourceIds.vehicleClass4;
            case 5 : return ResourceIds.vehicleClass5;
            case 6 : return ResourceIds.vehicleClass6;
            case 7 : return ResourceIds.vehicleClass7;
            case 8 : return ResourceIds.vehicleClass8;
            default: return ResourceIds.vehicleClassDefault;
        }
    }
    public double getPerKmPrice() {
        return perKmPrice;
    }
    public int getRoundUp() {
        return roundUp;
    }
    public String getDescription() {
        return description;
    }
    public double getMinPrice() {
        return minPrice;
    }
    public int getTariffType() {
        return tariffType;
    }
    public int getNightSurcharge() {
        return nightSurcharge;
    }
    public int getKmIncluded() {
        return kmIncluded;
    }
    public double getPerMinutePrice() {
        return perMinutePrice;
    }
    public int getDiscount() { return discount; }


    public void setStartFare(int startFare) {
        this.startFare = startFare;
    }
    public void setFreeWaitMinutes(int freeWaitMinutes) {
        this.freeWaitMinutes = freeWaitMinutes;
    }
    public void setLongDistanceKm(double longDistanceKm) {
        this.longDistanceKm = longDistanceKm;
    }
    public void setCancelFee(int cancelFee) {
        this.cancelFee = cancelFee;
    }
    public void setVehicleClass(int vehicleClass) {
        this.vehicleClass = vehicleClass;
    }
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
    public void setPerKmPrice(double perKmPrice) {
        this.perKmPrice = perKmPrice;
    }
    public void setRoundUp(int roundUp) {
        this.roundUp = roundUp;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setMinPrice(double minPrice) {
        this.minPrice = minPrice;
    }
    /**
     * Returns description, an empty string until set.
     */
    @Override
    public String toString() {
        return description;
    }

    // Names the service calls, after the tarif_list columns.

    /** _id, the server's tariff id (also stored as current_tariff). */
    public long getId() { return getUpdatedAt(); }

    /** Column tid. */
    public int getTariffId() { return getNightSurcharge(); }

    /** Column position. */
    public int getSortOrder() { return getTariffType(); }

    /**
     * Returns description, so it matches toString.
     */
    public String getTariffName() { return getDescription(); }
}
