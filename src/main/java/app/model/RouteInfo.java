package app.model;

/**
 * The string fields start as null, not empty, so callers must check them for null before use.
 */
public class RouteInfo {
    /**
     * price, stopCount and paid have explicit starting values; durationMinutes and passengers
     * default to 0.
     */
    private double price = 0.0;
    private String title;
    private String endAddress;
    private int stopCount = 0;
    private String startAddress;
    private int durationMinutes;
    private boolean paid = false;
    private int passengers;

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public int getStopCount() {
        return stopCount;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public boolean isPaid() {
        return paid;
    }

    public int getPassengers() {
        return passengers;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /**
     * A double price can show floating-point rounding, so format it before display.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setStopCount(int stopCount) {
        this.stopCount = stopCount;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

}
