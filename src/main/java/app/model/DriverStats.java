package app.model;

/**
 * One GPS point of a track, as stored in the tracker table.
 */
public class DriverStats {
	/**
	 * The integer columns start at 0, while the id, datetime and position fields use Java defaults.
	 * The class has setters only, so values can be written here but not read back.
	 */
	private int trackId = 0;
	private int altitude = 0;
	private int speed = 0;
	private int satellites = 0;	
	private int angle = 0;
	private int systemTrackId = 0;
	private long datetime;
	private double latitude;
	private double longitude;
	private long id;

	public DriverStats() {

	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}
	
	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}
	
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setSystemTrackId(int systemTrackId) {
		this.systemTrackId = systemTrackId;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}
}
