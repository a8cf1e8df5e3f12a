/*
 * Holds a car's descriptive fields as strings, filled from constructor arguments and from flags in
 * a JSONObject. The constructor first gives every field a default, then overwrites the twelve
 * identity fields through the setters, then reads six flags from jCar. toString joins brand and
 * model. The notes field is only set to an empty string and has no accessor in this class.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo {

	protected String carId;
	protected String number; // number of Car

	protected String callSign, parkStatus, fuel, tariffIds, tariffId, optionIds, notes;

	protected String plateNumber, brand, model, color;

	protected String chat;
	protected String autoTax;
	protected String autoTestGps;
	protected String onlineOrders;
	protected String brigadir;
	protected String debugScreen;
	
	public String getAutoTax() {
		return this.autoTax;
	}
	
	public String getAutoTestGps() {
		return this.autoTestGps;
	}
	
	public String getBrigadir() {
		return this.brigadir;
	}
	
	public String getPlateNumber() {
		return plateNumber;
	}

	public String getFuel() {
		return fuel;
	}

	public String getNumber() {
		return number;
	}

	public String getChat() {
		return this.chat;
	}
	
	public String getColor() {
		return color;
	}

	public String getDebugScreen() {
		return debugScreen;
	}
	
	public String getCarId() {
		return carId;
	}

	public String getTariffIds() {
		return tariffIds;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}
	
	public String getOnlineOrders() {
		return this.onlineOrders;
	}
	
	public String getOptionIds() {
		return this.optionIds;
	}

	public String getCallSign() {
		return this.callSign;
	}

	public String getParkStatus() {
		return this.parkStatus;
	}

	public String getTariffId() {
		return this.tariffId;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public void setFuel(String fuel) {
		this.fuel = fuel;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setCarId(String id) {
		this.carId = id;
	}

	public void setTariffIds(String tariffIds) {
		this.tariffIds = tariffIds;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOptionIds(String optionIds) {
		this.optionIds = optionIds;
	}
	
	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public void setParkStatus(String parkStatus) {
		this.parkStatus = parkStatus;
	}

	public void setTariffId(String tariffId) {
		this.tariffId = tariffId;
	}
	
	/**
	 * jCar must be non-null, because each flag block calls jCar.has on it directly and would throw
	 * a NullPointerException.
	 */
	public CarInfo(String id, String number, String callSign, String plateNumber, String brand, String model, String color, String parkStatus, String fuel, String tariffId, String tariffIds, String optionIds, JSONObject jCar) {
		this.carId = "0";
		this.number = "";
		this.callSign = "";
		this.plateNumber = "";
		this.brand = "";
		this.model = "";
		this.color = "";
		this.parkStatus = "";
		this.fuel = "";
		
		this.tariffIds = "";
		this.tariffId = "";
		this.optionIds = "";
		this.notes = "";
		
		// These "1" defaults never survive: each try block below first writes "0". For example,
		// with jCar = {} the chat field ends as "0", not "1".
		this.chat = "1";
		this.autoTax = "1";
		this.autoTestGps = "1";
		this.onlineOrders = "1";
		this.brigadir = "0";
		
		this.debugScreen = "0";
		
		// The arguments are not checked, so a null argument replaces the empty-string default with
		// null.
		setCarId(id);
		setNumber(number);
		setCallSign(callSign);
		setPlateNumber(plateNumber);
		setBrand(brand);
		setModel(model);
		setColor(color);
		setParkStatus(parkStatus);
		setFuel(fuel);
		setTariffId(tariffId);
		setTariffIds(tariffIds);
		setOptionIds(optionIds);
		
		try {
			// "0" is written before has and getString run, so a key whose read throws
			// JSONException also leaves the field at "0". Each flag has its own try, so one
			// failing key does not stop the later ones.
			this.chat = "0";
			if(jCar.has("chat")) {
				this.chat = jCar.getString("chat");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.autoTax = "0";
			if(jCar.has("autotax")) {
				this.autoTax = jCar.getString("autotax");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.autoTestGps = "0";
			if(jCar.has("autotestgps")) {
				this.autoTestGps = jCar.getString("autotestgps");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.onlineOrders = "0";
			if(jCar.has("onlineorders")) {
				this.onlineOrders = jCar.getString("onlineorders");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			this.brigadir = "0";
			if(jCar.has("brigadir")) {
				this.brigadir = jCar.getString("brigadir");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			this.debugScreen = "0";
			if(jCar.has("debug_screen")) {
				this.debugScreen = jCar.getString("debug_screen");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Prints the id to standard output on every construction.
		System.out.println("ObjectCar create id: "+id);
	}
	
	/**
	 * A null brand or model prints as "null".
	 */
	public String toString() {
		return this.brand + " "+ this.model;
	}

}
