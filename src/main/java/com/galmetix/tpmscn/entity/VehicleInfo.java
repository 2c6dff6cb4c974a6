/*
 * Holds one row of the vehicle_info table as a plain object with a getter and a setter per column.
 * The string constants are the column names DatabaseOperator uses in its CREATE TABLE text, as
 * ContentValues keys and for cursor lookups, so renaming one changes the schema and the reads
 * together. Fields start at null or 0 until the setters fill them, either from a cursor row or by
 * the caller before an insert or update.
 */
package com.galmetix.tpmscn.entity;

import java.io.Serializable;

public class VehicleInfo implements Serializable {

	/**
	 * Fixed so that Java serialization treats objects written earlier as the same class; it must
	 * change if the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 4386985799409896013L;

	/**
	 * Primary key column, declared INTEGER PRIMARY KEY AUTOINCREMENT; inserts leave it out and
	 * SQLite fills it in.
	 */
	public static final String ID = "_id";
	/**
	 * Declared UNIQUE, so a second insert with the same name fails.
	 */
	public static final String VEHICLE_NAME = "vehicle_name";
	public static final String VEHICLE_TYPE = "vehicle_type";
	public static final String PRESSURE_UNIT = "pressure_unit";
	public static final String TEMPERATURE_UNIT = "temperature_unit";
	/**
	 * The four goal pressures are stored as TEXT and kept as strings, not numbers.
	 */
	public static final String GOAL_PRESSURE_TIRE_1 = "goal_pressure_tire_1";
	public static final String GOAL_PRESSURE_TIRE_2 = "goal_pressure_tire_2";
	public static final String GOAL_PRESSURE_TIRE_3 = "goal_pressure_tire_3";
	public static final String GOAL_PRESSURE_TIRE_4 = "goal_pressure_tire_4";
	/**
	 * Both warning flags are INTEGER columns held in int fields.
	 */
	public static final String WARNING_AUDIO = "warning_audio";
	public static final String WARNING_VIBRATION = "warning_vibration";
	public static final String MOBILE_NUMBER_1 = "mobile_number_1";
	public static final String MOBILE_NUMBER_2 = "mobile_number_2";
	public static final String MAILBOX_ACCOUNT = "mailbox_account";
	public static final String MAILBOX_PWD = "mailbox_pwd";
	public static final String MAILBOX_ADDR_1 = "mailbox_addr_1";
	public static final String MAILBOX_ADDR_2 = "mailbox_addr_2";
	/**
	 * Four separate MAC slots; updateVehicleMac writes exactly one of them, chosen by an index
	 * from 1 to 4.
	 */
	public static final String VEHICLE_MAC_1 = "vehicle_mac_1";
	public static final String VEHICLE_MAC_2 = "vehicle_mac_2";
	public static final String VEHICLE_MAC_3 = "vehicle_mac_3";
	public static final String VEHICLE_MAC_4 = "vehicle_mac_4";

	/**
	 * Holds 0 until setId runs. updateVehicleInfo selects its row by this value, and since
	 * AUTOINCREMENT ids start at 1, a value of 0 matches nothing.
	 */
	private int id;
	private String vehicle_name;
	private int vehicle_type;
	private String pressure_unit;
	private String temperature_unit;
	private String goal_pressure_tire_1;
	private String goal_pressure_tire_2;
	private String goal_pressure_tire_3;
	private String goal_pressure_tire_4;
	private int warning_audio;
	private int warning_vibration;
	private String mobile_number_1;
	private String mobile_number_2;
	private String mailbox_account;
	private String mailbox_pwd;
	private String mailbox_addr_1;
	private String mailbox_addr_2;
	private String vehicle_mac_1;
	private String vehicle_mac_2;
	private String vehicle_mac_3;
	private String vehicle_mac_4;

	public int getId() {
		return id;
	}

	/**
	 * Filled from the cursor's _id column when rows are read, so an object carries the
	 * database-assigned key only after such a read.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getVehicle_name() {
		return vehicle_name;
	}

	/**
	 * Does no null or duplicate check here; uniqueness is enforced only by the UNIQUE column on
	 * insert.
	 */
	public void setVehicle_name(String vehicle_name) {
		this.vehicle_name = vehicle_name;
	}

	public int getVehicle_type() {
		return vehicle_type;
	}

	public void setVehicle_type(int vehicle_type) {
		this.vehicle_type = vehicle_type;
	}

	public String getPressure_unit() {
		return pressure_unit;
	}

	public void setPressure_unit(String pressure_unit) {
		this.pressure_unit = pressure_unit;
	}

	public String getTemperature_unit() {
		return temperature_unit;
	}

	public void setTemperature_unit(String temperature_unit) {
		this.temperature_unit = temperature_unit;
	}

	public String getGoal_pressure_tire_1() {
		return goal_pressure_tire_1;
	}

	public void setGoal_pressure_tire_1(String goal_pressure_tire_1) {
		this.goal_pressure_tire_1 = goal_pressure_tire_1;
	}

	public String getGoal_pressure_tire_2() {
		return goal_pressure_tire_2;
	}

	public void setGoal_pressure_tire_2(String goal_pressure_tire_2) {
		this.goal_pressure_tire_2 = goal_pressure_tire_2;
	}

	public String getGoal_pressure_tire_3() {
		return goal_pressure_tire_3;
	}

	public void setGoal_pressure_tire_3(String goal_pressure_tire_3) {
		this.goal_pressure_tire_3 = goal_pressure_tire_3;
	}

	public String getGoal_pressure_tire_4() {
		return goal_pressure_tire_4;
	}

	public void setGoal_pressure_tire_4(String goal_pressure_tire_4) {
		this.goal_pressure_tire_4 = goal_pressure_tire_4;
	}

	public int getWarning_audio() {
		return warning_audio;
	}

	public void setWarning_audio(int warning_audio) {
		this.warning_audio = warning_audio;
	}

	public int getWarning_vibration() {
		return warning_vibration;
	}

	public void setWarning_vibration(int warning_vibration) {
		this.warning_vibration = warning_vibration;
	}

	public String getMobile_number_1() {
		return mobile_number_1;
	}

	public void setMobile_number_1(String mobile_number_1) {
		this.mobile_number_1 = mobile_number_1;
	}

	public String getMobile_number_2() {
		return mobile_number_2;
	}

	public void setMobile_number_2(String mobile_number_2) {
		this.mobile_number_2 = mobile_number_2;
	}

	public String getMailbox_account() {
		return mailbox_account;
	}

	public void setMailbox_account(String mailbox_account) {
		this.mailbox_account = mailbox_account;
	}

	public String getMailbox_pwd() {
		return mailbox_pwd;
	}

	public void setMailbox_pwd(String mailbox_pwd) {
		this.mailbox_pwd = mailbox_pwd;
	}

	public String getMailbox_addr_1() {
		return mailbox_addr_1;
	}

	public void setMailbox_addr_1(String mailbox_addr_1) {
		this.mailbox_addr_1 = mailbox_addr_1;
	}

	public String getMailbox_addr_2() {
		return mailbox_addr_2;
	}

	public void setMailbox_addr_2(String mailbox_addr_2) {
		this.mailbox_addr_2 = mailbox_addr_2;
	}

	public String getVehicle_mac_1() {
		return vehicle_mac_1;
	}

	/**
	 * updateVehicleMac reads the matching getter on App.gCurrent_vehicle_info, so the slot must be
	 * set there before that method is called.
	 */
	public void setVehicle_mac_1(String vehicle_mac_1) {
		this.vehicle_mac_1 = vehicle_mac_1;
	}

	public String getVehicle_mac_2() {
		return vehicle_mac_2;
	}

	public void setVehicle_mac_2(String vehicle_mac_2) {
		this.vehicle_mac_2 = vehicle_mac_2;
	}

	public String getVehicle_mac_3() {
		return vehicle_mac_3;
	}

	public void setVehicle_mac_3(String vehicle_mac_3) {
		this.vehicle_mac_3 = vehicle_mac_3;
	}

	public String getVehicle_mac_4() {
		return vehicle_mac_4;
	}

	public void setVehicle_mac_4(String vehicle_mac_4) {
		this.vehicle_mac_4 = vehicle_mac_4;
	}
}
