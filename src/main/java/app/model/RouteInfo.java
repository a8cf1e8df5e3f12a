/*
 * Plain mutable holder for a route's title, start and end times, price, percent, paid flag and
 * ids, with one getter and setter per field and no checks between them.
 */
package app.model;

public class RouteInfo {
    /**
     * price, percent and paid have explicit starting values; tariffId and id
     * default to 0.
     */
    private double price = 0.0;
    /**
     * title, endTime and startTime have no initializer, so they stay null until set.
     */
    private String title;
    /**
     * Times are kept as plain strings; nothing parses them or checks that the end follows the
     * start.
     */
    private String endTime;
    private int percent = 0;
    private String startTime;
    private int tariffId;
    private boolean paid = false;
    private int id;

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getPercent() {
        return percent;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getTariffId() {
        return tariffId;
    }

    public boolean isPaid() {
        return paid;
    }

    public int getId() {
        return id;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Stored as given; no range is enforced.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTariffId(int tariffId) {
        this.tariffId = tariffId;
    }

    public void setId(int id) {
        this.id = id;
    }

}
