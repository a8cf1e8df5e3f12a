/*
 * Mutable record of one order's fields, including a price kept as text, whose toString builds a
 * list label from the name and stop count. The label also depends on global VarApplication state
 * read at call time. The same record can therefore print differently as parkId, queuePosition or
 * offerCounter change.
 */
package app.model;

import elletra.taxidriver.main.VarApplication;

import ui.base.Formats;

public class OrderRecord {
    /**
     * No initializer, so timestamp is 0 until setTimestamp runs.
     */
    private long timestamp;
    private int state = 0;
    /**
     * Compared against VarApplication.parkId in toString to choose the label form.
     */
    private int priority = 0;
    private int bonus = 0;
    private String name = "";
    private int stops = 0;
    private int waitMinutes = 0;  // время ожидания
    private String note = "";  // примечание
    private int paymentType = 0;
    private int quantity = 1;  // количество мест
    private String address = "";  // адрес посадки
    /**
     * Kept as text starting at "0"; nothing here parses or formats it.
     */
    private String price = "0";
    private String destination = ""; // адрес назначения

    public String getPrice() {
        return price;
    }
    public String getAddress() {
        return address;
    }
    public int getState() {
        return state;
    }
    public String getDestination() {
        return destination;
    }
    public int getStops() {
        return stops;
    }
    public int getWaitMinutes() {
        return waitMinutes;
    }
    public int getQuantity() {
        return quantity;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getName() { return name; }
    public int getBonus() { return bonus; }
    public int getPriority() {
        return priority;
    }
    public int getPaymentType() {
        return paymentType;
    }
    public String getNote() {
        return note;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setState(int state) {
        this.state = state;
    }
    public void setDestination(String destination) {
        this.destination = destination;
    }
    public void setStops(int stops) {
        this.stops = stops;
    }
    public void setWaitMinutes(int waitMinutes) {
        this.waitMinutes = waitMinutes;
    }
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * When priority equals the global parkId, the text also shows queuePosition and offerCounter
     * read at call time. Otherwise a stop count of zero or below is left out.
     */
    @Override
    public String toString() {
        if (VarApplication.parkId == getPriority()) {
            // Here the stop count is shown even when it is 0. For example, name "Taxi", stops 0
            // and queuePosition 3 give "Taxi 0 [3-й, " followed by the formatted offer counter and
            // "]".
            return name + " " + getStops() + " ["+VarApplication.queuePosition +"-й, " +Formats.formatOffer(VarApplication.offerCounter) + "]" ;
        }
        else {
            // For example, stops 2 gives "Taxi 2", while stops 0 or -1 gives just "Taxi".
            if (getStops()>0)
                return name + " " + getStops();
            else
                return name;
        }
    }
}
