/*
 * Holds one balance entry, with money amounts kept as decimal strings that default to "0.00", plus
 * a description, comment and timestamp. toString picks its text by parsing the amounts: credit
 * first, then debit, then balance.
 */
package app.model;

import elletra.taxidriver.main.VarApplication;

public class Payment {

	private String id;
	private String driverId;

	private String credit;
	private String debit;
	private String commission;
	private String balance;
	private String description;
	private String comment;
	/**
	 * Not set by the constructor, so it stays 0 until setTimestamp is called.
	 */
	private long timestamp;
	
	public Payment() {
		this.id = "0";
		this.driverId = "0";
		this.credit = "0.00";
		this.debit = "0.00";
		this.commission = "0.00";
		this.balance = "0.00";
		this.description = "";
		this.comment = "";
	}
	
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	/**
	 * getNote and getComment return the same field, and getTitle and getDescription do too.
	 */
	public String getNote() {
		return this.comment;
	}
	
	public String getComment() {
		return comment;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return this.description;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long datetime) {
		this.timestamp = datetime;
	}

	public String getDebit() {
		return debit;
	}

	public String getId() {
		return id;
	}

	public String getCredit() {
		return credit;
	}

	/**
	 * Throws NumberFormatException when credit is not numeric, because setCredit stores any string
	 * unchecked.
	 */
	public Float getCreditAsFloat() {
		return Float.valueOf(this.credit);
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDebit(String debit) {
		this.debit = debit;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String toString() {
		String currency = VarApplication.settings.getString("currency", "");
		// A positive credit wins even when debit is also positive: credit "5.00" with debit "3.00"
		// gives "+5.00" plus the currency. debit is parsed only when credit is not positive. A
		// non-numeric amount throws NumberFormatException, and a null one throws
		// NullPointerException.
		if(Float.parseFloat(credit) > 0) {
			return "+"+this.credit+" "+currency;
		} else if(Float.parseFloat(debit) > 0) {
			return "-"+this.debit+" "+currency;
		} else {
			return "Баланс: "+this.balance+" "+currency;
		}	
	}
}
