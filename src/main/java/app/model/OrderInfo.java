/*
 * Holds one order or track: counters, timestamps and fare parts, which it turns into display text
 * and sums. Many fields are reached under two names. The column-named accessors near the end read
 * and write the same fields as the order accessors; for example, setCarId and setPaymentType share
 * paymentType. toString, getExpensesSum, getTotalSum and setTariffCostId read static state from
 * VarApplication, so that state must be set up before they run. The other methods touch only this
 * object.
 */
package app.model;

import ui.base.Formats;

import elletra.taxidriver.main.VarApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderInfo {
	
	private int orderNumber;
	private int driverId;
	private int status;
	private int pickupType;
	private int zoneId;
	private int cityId;
	private int tariffId;	
	private int paymentType;
	
	private double cost;
	private double finalCost;
	
	private double baseFare;
	private double surcharge;
	private double discount;
	private double waitingFee;
	private double parkingFee;
	private double total;
	
	/**
	 * Seconds, as the existing comment says. setStartTime writes this same field.
	 */
	private long createdAt; // seconds
	private long startedAt;
	private long arrivedAt;
	private long pickupAt;
	private long acceptedAt;
	private long endedAt;
	private long finishedAt;
	
	/**
	 * Filled either by setTariffObject or lazily by the first setTariffCostId call that finds it
	 * null.
	 */
	private FareInfo tariff;
	private String trackName;
	
	private int payMethod;
	private int shiftType;
	
	private double tip;
	private double extra;
	private double distance;
	private double waitTime;
	private double travelDistance;
	private double waitDistance;
	
	private String comment;

	public OrderInfo() {
		
		this.tariff = null;
		this.trackName = "";
		
		this.payMethod = 0;
		this.shiftType = 0;
		// Geometry shares this field, so getGeometry returns "0" until a geometry or comment is
		// set.
		this.comment = "0";
		
		this.orderNumber = 0;
		this.driverId = 0;
		this.status = 0;
		this.pickupType = 0;
		this.zoneId = 0;
		this.cityId = 0;
		this.tariffId = 0;	
		this.paymentType = 0;
		
		this.createdAt = 0L;
		this.startedAt = 0L;
		this.arrivedAt = 0L;
		this.endedAt = 0L;
		this.pickupAt = 0L;
		this.finishedAt = 0L;
		this.acceptedAt = 0L;
		
		this.distance = 0;
		this.travelDistance = 0.00;
		this.waitDistance = 0.00;
		this.waitTime = 0.00;
		this.cost = 0.00;
		this.baseFare = 0.00;
		this.extra = 0.00;
		this.surcharge = 0.00;
		this.discount = 0.00;
		this.tip = 0.00;
		this.waitingFee = 0.00;
		this.parkingFee = 0.00;
		
		this.total = 0.00;
		this.finalCost = 0.00;
	}

	/**
	 * Readable string representation of the order.
	 */
	public String toString() {
		Date date = (new Date(createdAt * 1000));

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm");

		// message builder
		String messageString = "";

		// Money with exactly two decimals, distance with up to two decimals
		NumberFormat df = new DecimalFormat( "###0.00" );
		// Unlike df, this pattern drops trailing zeros. For 12.50, df gives "12.50" and cs gives
		// "12.5"; for 12.0, cs gives "12".
		NumberFormat cs = new DecimalFormat("####.##" );
		
		String trackcreated = "";
		// trackName must be non-null, since isEmpty is called on it. When it is empty, the point
		// count is looked up by driverId, the field behind getId and setId.
		if(this.trackName.isEmpty()) {
			trackcreated = "\nТочек создано: "+VarApplication.trackPointSource.countPointsByTrackId(this.driverId);
		} else {
			trackcreated = "\nТрек построен";
		} 
		
		String tarifname = "не определен";
		// The name is looked up only when tariffSource exists and zoneId, the field behind
		// getTariffId, is positive. An unknown id shows as "ID: " plus the id, and zoneId 0 keeps
		// the default label.
		if(VarApplication.tariffSource != null && (this.zoneId > 0)) {
			TariffInfo tariff = VarApplication.tariffSource.getByTid(this.zoneId);
			if(tariff != null) {
				tarifname = tariff.getDescription();
			} else {
				tarifname = "ID: "+this.zoneId;
			}
		}
		
		// Status 0 shows cost, order number, tariff, track note and pay label. Status 1 drops the
		// order number and tariff. Status 2 drops the pay label. Status 3 drops the cost, and
		// status 4 shows only distance and track note. Status 5 and any code outside 0–4 return an
		// empty string. The status field is not the one that setOrderStatus writes.
		switch (status) {
		  case 0:
			messageString = this.getStatusLabel()+" "+Formats.formatTime(pickupAt) + "\n";		
			// payMethod is the field that setSaveStatus writes, so this label shows the track's
			// sent state.
			messageString += cs.format(distance)+" км - "+df.format(cost)+" "+VarApplication.settings.getString("currency", "")+"\n\u2116 заказа "+orderNumber+" тариф "+tarifname+""+trackcreated+"\n"+getPayMethodLabel(payMethod);
		    break;
		  case 1:
			messageString = this.getStatusLabel()+" "+Formats.formatTime(pickupAt) + "\n";
			messageString += cs.format(distance)+" км - "+df.format(cost)+" "+VarApplication.settings.getString("currency", "")+trackcreated+"\n"+getPayMethodLabel(payMethod);
		    break;
		  case 2:
			messageString = this.getStatusLabel()+" "+Formats.formatTime(pickupAt) + "\n";
			messageString += cs.format(distance)+" км - "+df.format(cost)+" "+VarApplication.settings.getString("currency", "")+"\nтариф "+tarifname+""+trackcreated;
		    break;
		  case 3:
			messageString = this.getStatusLabel()+" "+Formats.formatTime(pickupAt) + "\n";
			messageString += cs.format(distance)+" км\n"+"тариф "+tarifname+""+trackcreated;
		    break;
		  case 4:
			messageString = this.getStatusLabel()+" "+Formats.formatTime(pickupAt) + "\n";
			messageString +=  cs.format(distance)+" км"+trackcreated;
		    break;
		}
		return messageString;
	}
	
	public void setArrivedAt(long arrivedAt) {
		this.arrivedAt = arrivedAt;
	}

	public void setStartedAt(long startedAt) {
		this.startedAt = startedAt;
	}

	public void setPickupAt(long pickupAt) {
		this.pickupAt = pickupAt;
	}
	
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setEndedAt(long endedAt) {
		this.endedAt = endedAt;
	}

	public void setFinishedAt(long finishedAt) {
		this.finishedAt = finishedAt;
	}

	public void setAcceptedAt(long acceptedAt) {
		this.acceptedAt = acceptedAt;
	}
	
	public void setId(int driverId) {
		this.driverId = driverId;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public void setTariffCostId(int tariffId) {
		this.tariffId = tariffId;
		// The tariff is fetched only while none is set. After setTariffCostId(5) and then
		// setTariffCostId(7), tariffId is 7, but the FareInfo still comes from the lookup for 5.
		if(this.tariff == null) {
			this.tariff = VarApplication.tariffCostSource.getTarif(String.valueOf(tariffId));
		}
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public void setPickupType(int pickupType) {
		this.pickupType = pickupType;
	}

	public void setShiftType(int shiftType) {
		this.shiftType = shiftType;
	}

	public void setTravelDistance(double travelDistance) {
		this.travelDistance = travelDistance;
	}
	
	public void setWaitDistance(double waitDistance) {
		this.waitDistance = waitDistance;
	}
	
	public void setBaseFare(double baseFare) {
		this.baseFare = baseFare;
	}

	public void setSurcharge(double surcharge) {
		this.surcharge = surcharge;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setWaitingFee(double waitingFee) {
		this.waitingFee = waitingFee;
	}

	public void setParkingFee(double parkingFee) {
		this.parkingFee = parkingFee;
	}

	/**
	 * Stored in total, which getTotalSum subtracts.
	 */
	public void setActionCost(double total) {
		this.total = total;
	}
	
	public void setFinalCost(double finalCost) {
		this.finalCost = finalCost;
	}

	public void setTip(double tip) {
		this.tip = tip;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;		
	}
	
	/**
	 * Writes waitTime, a double that is separate from getWaitTime, which reads endedAt.
	 */
	public void setPodachaCost(double wait) {
		this.waitTime = wait;		
	}
	
	public void setPayMethod(int method) {
		this.payMethod = method;		
	}
	
	public void setExtra(double extra) {
		this.extra = extra;
	}

	public void setComment(String comment) {
		this.comment = comment;		
	}

	public void setTrackName(String track) {
		this.trackName = track;
	}
	
	public void setTariffObject(FareInfo object) {
		this.tariff = object;
		// Raises baseFare to the boarding price but never lowers it. With baseFare 0 and a
		// boarding price of 100, the result is 100; with baseFare 150, it stays 150. A later
		// setBaseFare can still lower it.
		if(this.tariff != null && this.baseFare < object.getBoardingPrice()) {
			this.baseFare = object.getBoardingPrice();
		}
	}
	
	public String getTrackName() {
		return this.trackName;
	}

	public FareInfo getTariffObject() {
		return this.tariff;
	}

	public int getTariffCostId() {
		return this.tariffId;
	}

	public int getZoneId() {
		return this.zoneId;
	}

	public int getStatus() {
		return this.status;
	}

	public double getActionCost() {
		return this.total;
	}
	
	public double getTip() {
		return this.tip;
	}
	
	public double getDistance() {
		return this.distance;		
	}

	public double getTravelDistance() {
		return this.travelDistance;
	}
	
	public double getWaitDistance() {
		return this.waitDistance;
	}
	
	public double getPodachaCost() {
		return this.waitTime;
	}
	
	public int getPayMethod() {
		return this.payMethod;		
	}
	
	public double getCost() {
		return this.cost;
	}
	
	public int getPaymentType() {
		return this.paymentType;
	}

	public int getPickupType() {
		return this.pickupType;
	}

	public long getStartedAt() {
		return this.startedAt;
	}

	public long getPickupAt() {
		return this.pickupAt;
	}

	public long getCreatedAt() {
		return this.createdAt;
	}

	public long getEndedAt() {
		return this.endedAt;
	}

	public long getFinishedAt() {
		return this.finishedAt;
	}

	public long getAcceptedAt() {
		return this.acceptedAt;
	}
	
	public int getId() {
		return this.driverId;
	}

	public int getOrderNumber() {
		return this.orderNumber;
	}
	
	/**
	 * Ignores this order's own fields and sums the getPrice strings of VarApplication.zoneEntries.
	 * An entry that fails the cast or the parse is skipped, because each entry has its own try.
	 * For example, "10", "abc" and "5.5" give 15.5.
	 */
	public double getExpensesSum() {
		double expenses = 0.00;
		if(VarApplication.zoneEntries.size() > 0) {
			for(int i=0; i < VarApplication.zoneEntries.size(); i++) {
				try {
					expenses += Double.parseDouble(((OrderRecord) VarApplication.zoneEntries.get(i)).getPrice());
				} catch (Exception p) {
					p.printStackTrace();
				}
			}
		}
		return expenses;
	}
	
	public double getExtra() {
		return this.extra;
	}

	public int getCityId() {
		return this.cityId;
	}

	/**
	 * @return label for the given state code, empty for unknown codes
	 */
	public String getPayMethodLabel(int type) {
		// Maps the sent-state codes 0 to 3; the caller passes payMethod, the save status.
		String label = "";
		switch (type) {
			case 1:
				label = "Отправлен";
				break;
			case 0:
				label = "Не отправлен";
				break;
			case 3:
				label = "Суммарный трек";
				break;
			case 2:
				label = "Текущий трек";
				break;
		}
		return label;
	}	
	
	/**
	 * @return Order status as readable label.
	 */
	public String getStatusLabel() {
		int statusCode = this.status;
		String label = "";
		switch (statusCode) {
            case 0:
                label = "Свободный пробег";
                break;
            case 1:
                label = "Таксометр запущен";
                break;
            case 2:
                label = "Приостановлен";
                break;
            case 3:
                label = "Пробег до заказа";
                break;
            case 4:
                label = "Ожидание клиента";
                break;
            case 5:
                label = "Поездка с клиентом";
                break;
            default:
                // An unknown code is shown as its number, e.g. 7 becomes "7".
                label = statusCode+"";
                break;
		}
		return label;
	}

	/**
	 * @return Sum of baseFare, surcharge, waitingFee, parkingFee, discount, tip and extra.
	 */
	public double getSubtotal() {
		// Example: baseFare 100, surcharge 20, tip 10 and every other part at 0 give 130.
		return this.baseFare + this.surcharge + this.waitingFee + this.parkingFee + this.discount + this.tip + this.extra;
	}
	
	/**
	 * @return The cost when an order number is set and the "thecity" setting is 0,
	 *         otherwise the subtotal minus total and finalCost.
	 */
	public double getTotalSum() {
		if(orderNumber > 0) {
			// A missing "thecity" key defaults to 1, so the fixed cost is returned only when the
			// key is present and 0. Without lastOrder, or when orderNumber is 0, the formula below
			// is used.
			if (VarApplication.lastOrder != null && VarApplication.lastOrder.getInt("thecity", 1) == 0) {
				return this.cost;
			}
		}
		// Example: parts summing to 130, total 30 and finalCost 0 give 100.
		return this.baseFare + this.surcharge + this.waitingFee + this.parkingFee + this.discount + this.tip - this.total - this.finalCost + this.extra;
	}
	
	public double getWaitingFee() {
		return this.waitingFee;
	}
	
	public double getDiscount() {
		return this.discount;
	}
	
	public double getSurcharge() {
		return this.surcharge;
	}

	public double getParkingFee() {
		return this.parkingFee;
	}

	public double getBaseFare() {
		return this.baseFare;
	}
	
	public long getArrivedAt() {
		return this.arrivedAt;
	}
	
	public String getComment() {
		return this.comment;
	}

	public int getShiftType() {
		return this.shiftType;
	}
	
	public double getFinalCost() {
		return this.finalCost;
	}

	// The taximeter service and the panels name the track values after their columns. The
	// methods below give them those names over the fields above: _id (getId), system_track_id,
	// order_id, car_id, driver_id, order_status, start_time, end_time, speed_avg, max_speed,
	// road_time, wait_time, all_time, cost (the running total), add_cost (options), road_cost,
	// zones_cost, back_cost (the markup), cost_bn (non-cash), cost_action, cost_tax (podacha),
	// distance_gorod, distance_zagorod, tarif_id, tarif_cost_id, geometry and sended.

	public String getSystemTrackId() { return this.trackName; }
	/**
	 * Replaces trackName, which also decides whether toString prints the point count.
	 */
	public void setSystemTrackId(String systemTrackId) { this.trackName = systemTrackId; }

	public int getOrderId() { return this.orderNumber; }
	public void setOrderId(int orderId) { this.orderNumber = orderId; }

	/**
	 * The car id, driver id and order status use paymentType, pickupType and cityId.
	 * setOrderStatus therefore does not change the status that getStatus and toString use.
	 */
	public int getCarId() { return this.paymentType; }
	public void setCarId(int carId) { this.paymentType = carId; }

	public int getDriverId() { return this.pickupType; }
	public void setDriverId(int driverId) { this.pickupType = driverId; }

	public int getOrderStatus() { return this.cityId; }
	public void setOrderStatus(int orderStatus) { this.cityId = orderStatus; }

	public long getStartTime() { return this.createdAt; }
	public void setStartTime(long startTime) { this.createdAt = startTime; }

	/**
	 * The end time is stored in startedAt, not in endedAt.
	 */
	public long getEndTime() { return this.startedAt; }
	public void setEndTime(long endTime) { this.startedAt = endTime; }

	public long getAvgSpeed() { return this.finishedAt; }
	/**
	 * Average speed, max speed and road time are kept in finishedAt, acceptedAt and arrivedAt.
	 */
	public void setAvgSpeed(long avgSpeed) { this.finishedAt = avgSpeed; }

	public long getMaxSpeed() { return this.acceptedAt; }
	public void setMaxSpeed(long maxSpeed) { this.acceptedAt = maxSpeed; }

	public long getRoadTime() { return this.arrivedAt; }
	public void setRoadTime(long roadTime) { this.arrivedAt = roadTime; }

	/** Standing time in seconds (column wait_time). */
	public long getWaitTime() { return this.endedAt; }
	/**
	 * endedAt holds the standing time, and getRideTime and getDuration return the same value.
	 */
	public void setWaitTime(long waitTime) { this.endedAt = waitTime; }

	public long getAllTime() { return this.pickupAt; }
	/**
	 * The whole time goes into pickupAt, which toString formats with Formats.formatTime after the
	 * status label.
	 */
	public void setAllTime(long allTime) { this.pickupAt = allTime; }

	/** The running total of the track (column cost), the same value as getCost. */
	public double getTotal() { return this.cost; }
	/**
	 * setTotal, setFixedCost and setCost all write the same cost field.
	 */
	public void setTotal(double total) { this.cost = total; }

	/** The order's fixed price, kept as the track's cost (see getTotalSum). */
	public void setFixedCost(double fixedCost) { this.cost = fixedCost; }

	/** The price of the track so far (column cost). */
	public double getPrice() { return this.cost; }

	/**
	 * There is no setter under the column names: options cost is written with setSurcharge, and
	 * zones cost with setExtra.
	 */
	public double getOptionsCost() { return this.surcharge; }

	public double getRoadCost() { return this.parkingFee; }
	public void setRoadCost(double roadCost) { this.parkingFee = roadCost; }

	public double getZonesCost() { return this.extra; }

	/** The markup (column back_cost), added to the total as the extra cost. */
	public double getExtraCost() { return this.tip; }
	/**
	 * setExtraCost and setMarkup both write tip, which getSubtotal and getTotalSum add.
	 */
	public void setExtraCost(double extraCost) { this.tip = extraCost; }
	public void setMarkup(double markup) { this.tip = markup; }

	public double getNoncashCost() { return this.finalCost; }
	/**
	 * Non-cash cost shares finalCost, so getTotalSum subtracts it.
	 */
	public void setNoncashCost(double noncashCost) { this.finalCost = noncashCost; }

	public double getCityDistance() { return this.travelDistance; }
	public void setCityDistance(double cityDistance) { this.travelDistance = cityDistance; }

	public double getOutOfCityDistance() { return this.waitDistance; }
	public void setOutOfCityDistance(double outOfCityDistance) { this.waitDistance = outOfCityDistance; }

	/** The tariff (column tarif_id; toString looks its name up by it). */
	public int getTariffId() { return this.zoneId; }
	/**
	 * Writes zoneId, the field toString uses for the tariff name. It is separate from tariffId,
	 * which setTariffCostId writes.
	 */
	public void setTariffId(int tariffId) { this.zoneId = tariffId; }

	public String getGeometry() { return this.comment; }
	public void setGeometry(String geometry) { this.comment = geometry; }

	/** 0 not sent, 1 sent, 2 current track, 3 summary track (column sended). */
	public int getSaveStatus() { return this.payMethod; }
	public void setSaveStatus(int saveStatus) { this.payMethod = saveStatus; }

	public FareInfo getTariffCost() { return getTariffObject(); }
	/**
	 * Goes through setTariffObject, so the boarding-price raise of baseFare applies here too.
	 */
	public void setTariffCost(FareInfo tariffCost) { setTariffObject(tariffCost); }

	// Names the panels call.

	/** Whole time of the track (column all_time). */
	public long getTotalTime() { return this.pickupAt; }

	/** Standing time (column wait_time), as on the taximeter's wait row. */
	public long getRideTime() { return this.endedAt; }
	public long getDuration() { return this.endedAt; }
}
