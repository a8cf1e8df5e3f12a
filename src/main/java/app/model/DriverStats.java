package app.model;

/**
 * Holds driver statistics.
 */
public class DriverStats {
	/**
	 * The counters start at 0, while the time, distance and income fields use Java defaults. The
	 * class has setters only, so values can be written here but not read back.
	 */
	private int rating = 0;
	private int ordersCount = 0;
	private int rejected = 0;
	private int completed = 0;	
	private int missed = 0;
	private int cancelled = 0;
	private long lastSeen;
	private double distance;
	private double income;
	private long startTime;

	public DriverStats() {

	}

	public void setOrdersCount(int count) {
		this.ordersCount = count;
	}
	
	public void setMissed(int count) {
		this.missed = count;
	}

	public void setLastSeen(long seen) {
		this.lastSeen = seen;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public void setCompleted(int completed) {
		this.completed = completed;
	}
	
	public void setRejected(int rejected) {
		this.rejected = rejected;
	}

	public void setCancelled(int cancelled) {
		this.cancelled = cancelled;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
}
