/*
 * Stores vehicle settings in one SQLite table and maps its rows to VehicleInfo objects. Callers
 * must run connect2Db first, because every read and write uses the db field it sets. The table
 * itself is built by onCreate when the helper first opens a new file. Reads go through
 * getAllVehicleInfoFromDb, which walks a cursor into a list. Inserts and updates copy VehicleInfo
 * getters into ContentValues keyed by the same column constants. The cursor field is shared by the
 * version query and the row read, and each call replaces it.
 */
package com.galmetix.tpmscn.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.galmetix.tpmscn.global.App;

import java.util.ArrayList;

public class DatabaseOperator extends SQLiteOpenHelper {
	
	private static final String LOGTAG = DatabaseOperator.class.getSimpleName();
	
	public static final int DB_INIT_VERSION = 1;
	public static final String DB_NAME = "tpms.db";
	public static final String TBL_VEHICLE_INFO = "vehicle_info";
	
	/**
	 * Set only by connect2Db and null until then, so calling any read or write method earlier
	 * throws NullPointerException.
	 */
	private SQLiteDatabase db;
	/**
	 * Reused by getSQLiteVersion and getAllVehicleInfoFromDb; each one overwrites it and closes it
	 * before returning.
	 */
	private Cursor cursor;
	/**
	 * Row count from the latest getAllVehicleInfoFromDb call; it stays 0 until that method runs.
	 */
	private int howManyVehicles = 0;
	
	/**
	 * Only hands its arguments to SQLiteOpenHelper; no file is opened until getReadableDatabase
	 * runs in connect2Db.
	 */
	public DatabaseOperator(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Asks the SQLite library for its version through a throwaway in-memory database, so the app's
	 * own file and the db field are not touched.
	 */
	public String getSQLiteVersion() {
		SQLiteDatabase db_version = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
		cursor = db_version.rawQuery("select sqlite_version() AS sqlite_version", null);
		
		String sqliteVersion = "";
		try {
			// The query yields one row, so the loop appends a single value to the empty string;
			// with no row the result stays empty.
			while (cursor.moveToNext()) {
				sqliteVersion += cursor.getString(0);
			}
		} finally {
			// Runs even if reading fails, so neither the cursor nor the in-memory database is left
			// open.
			cursor.close();
			db_version.close();
		}
		return sqliteVersion;
	}
	
	/**
	 * Opens the file, creating it and calling onCreate if it does not yet exist, and keeps the
	 * handle for all later calls. The returned flag reports whether that handle is open. The
	 * handle can be read-only, which is why the insert and full update check isReadOnly.
	 */
	public boolean connect2Db() {
        db = getReadableDatabase();
        return db.isOpen();
    }
	
	/**
	 * read out all vehicle_info
	 */
	public ArrayList<VehicleInfo> getAllVehicleInfoFromDb() {
		ArrayList<VehicleInfo> mArrayList_vehicle_info = new ArrayList<VehicleInfo>();
		
		// Fetches all columns and all rows in no stated order, so a table with N vehicles yields a
		// list of N objects.
		cursor = db.query(TBL_VEHICLE_INFO, null, null, null, null, null, null);
		
		// An empty table gives 0 here and skips the loop, so the method returns an empty list
		// rather than null.
		howManyVehicles = cursor.getCount();
		if (howManyVehicles > 0) {
			// Position the cursor at the beginning.
			cursor.moveToFirst();

			// Read the rows one by one.
			while (!cursor.isAfterLast()) {
				VehicleInfo mVehicleInfo = new VehicleInfo();
				// Columns are found by name, so a renamed or missing column makes
				// getColumnIndexOrThrow throw instead of reading the wrong slot.
				mVehicleInfo.setId(cursor.getInt(cursor
						.getColumnIndexOrThrow(VehicleInfo.ID)));
				mVehicleInfo.setVehicle_name(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.VEHICLE_NAME)));
				mVehicleInfo.setVehicle_type(cursor.getInt(cursor
						.getColumnIndexOrThrow(VehicleInfo.VEHICLE_TYPE)));
				mVehicleInfo.setPressure_unit(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.PRESSURE_UNIT)));
				mVehicleInfo.setTemperature_unit(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.TEMPERATURE_UNIT)));
				mVehicleInfo.setGoal_pressure_tire_1(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.GOAL_PRESSURE_TIRE_1)));
				mVehicleInfo.setGoal_pressure_tire_2(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.GOAL_PRESSURE_TIRE_2)));
				mVehicleInfo.setGoal_pressure_tire_3(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.GOAL_PRESSURE_TIRE_3)));
				mVehicleInfo.setGoal_pressure_tire_4(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.GOAL_PRESSURE_TIRE_4)));
				mVehicleInfo.setWarning_audio(cursor.getInt(cursor
						.getColumnIndexOrThrow(VehicleInfo.WARNING_AUDIO)));
				mVehicleInfo.setWarning_vibration(cursor.getInt(cursor
						.getColumnIndexOrThrow(VehicleInfo.WARNING_VIBRATION)));
				mVehicleInfo.setMobile_number_1(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.MOBILE_NUMBER_1)));
				mVehicleInfo.setMobile_number_2(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.MOBILE_NUMBER_2)));
				mVehicleInfo.setMailbox_account(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.MAILBOX_ACCOUNT)));
				mVehicleInfo.setMailbox_pwd(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.MAILBOX_PWD)));
				mVehicleInfo.setMailbox_addr_1(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.MAILBOX_ADDR_1)));
				mVehicleInfo.setMailbox_addr_2(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.MAILBOX_ADDR_2)));
				mVehicleInfo.setVehicle_mac_1(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.VEHICLE_MAC_1)));
				mVehicleInfo.setVehicle_mac_2(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.VEHICLE_MAC_2)));
				mVehicleInfo.setVehicle_mac_3(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.VEHICLE_MAC_3)));
				mVehicleInfo.setVehicle_mac_4(cursor.getString(cursor
						.getColumnIndexOrThrow(VehicleInfo.VEHICLE_MAC_4)));
				mArrayList_vehicle_info.add(mVehicleInfo);

				// Without this step isAfterLast never turns true and the loop keeps adding the
				// same row.
				cursor.moveToNext();
			}
			
		}
		// Clean up.
		if (cursor != null) {
			cursor.close();
		}
		
		return mArrayList_vehicle_info;
	}
	
	/**
	 * create a new vehicle info
	 */
	public boolean insertVehicleInfo2Db(VehicleInfo vehicleInfo) {
		boolean isInsertVehicleInfoSuccess = false;
		if (!db.isReadOnly()) {
			ContentValues values = new ContentValues();
			// _id is not put, so SQLite assigns the next AUTOINCREMENT value and any id set on
			// vehicleInfo is ignored here.
			values.put(VehicleInfo.VEHICLE_NAME, vehicleInfo.getVehicle_name());
			values.put(VehicleInfo.VEHICLE_TYPE, vehicleInfo.getVehicle_type());
			values.put(VehicleInfo.PRESSURE_UNIT, vehicleInfo.getPressure_unit());
			values.put(VehicleInfo.TEMPERATURE_UNIT, vehicleInfo.getTemperature_unit());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_1, vehicleInfo.getGoal_pressure_tire_1());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_2, vehicleInfo.getGoal_pressure_tire_2());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_3, vehicleInfo.getGoal_pressure_tire_3());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_4, vehicleInfo.getGoal_pressure_tire_4());
			values.put(VehicleInfo.WARNING_AUDIO, vehicleInfo.getWarning_audio());
			values.put(VehicleInfo.WARNING_VIBRATION, vehicleInfo.getWarning_vibration());
			values.put(VehicleInfo.MOBILE_NUMBER_1, vehicleInfo.getMobile_number_1());
			values.put(VehicleInfo.MOBILE_NUMBER_2, vehicleInfo.getMobile_number_2());
			values.put(VehicleInfo.MAILBOX_ACCOUNT, vehicleInfo.getMailbox_account());
			values.put(VehicleInfo.MAILBOX_PWD, vehicleInfo.getMailbox_pwd());
			values.put(VehicleInfo.MAILBOX_ADDR_1, vehicleInfo.getMailbox_addr_1());
			values.put(VehicleInfo.MAILBOX_ADDR_2, vehicleInfo.getMailbox_addr_2());
			values.put(VehicleInfo.VEHICLE_MAC_1, vehicleInfo.getVehicle_mac_1());
			values.put(VehicleInfo.VEHICLE_MAC_2, vehicleInfo.getVehicle_mac_2());
			values.put(VehicleInfo.VEHICLE_MAC_3, vehicleInfo.getVehicle_mac_3());
			values.put(VehicleInfo.VEHICLE_MAC_4, vehicleInfo.getVehicle_mac_4());
			try {
				// insertOrThrow raises SQLException on a constraint breach. Because vehicle_name
				// is UNIQUE, adding a second vehicle named "Car" lands in the catch, shows the
				// toast and returns false.
				db.insertOrThrow(TBL_VEHICLE_INFO, null, values);
				isInsertVehicleInfoSuccess = true;
			} catch (SQLException e) {
				e.printStackTrace();
				Toast.makeText(App.getApplication(), "The name already exists", Toast.LENGTH_SHORT).show();
			}
		}
		
		return isInsertVehicleInfoSuccess;
	}
	
	/**
	 * delete an existing vehicle info
	 */
	public boolean deleteVehicleInfo(int _id) {
		boolean isDeleteVehicleInfoSuccess = false;
		String _id_str = Integer.toString(_id);
		String[] whereArg = new String[] { _id_str };
		
		// The id is bound as a selection argument rather than placed in the SQL text. _id is the
		// primary key, so result is 0 or 1; deleting id 7 when no such row exists returns false.
		int result = db.delete(TBL_VEHICLE_INFO, VehicleInfo.ID + "=?", whereArg);

		if (result != 0) {
			isDeleteVehicleInfoSuccess = true;
		}
		
		return isDeleteVehicleInfoSuccess;
	}
	
	/**
	 * update an existing vehicle mac
	 */
	public boolean updateVehicleMac(int _id, int mac_index) {
		// Writes one MAC column, taken from App.gCurrent_vehicle_info rather than from a
		// parameter, into the row chosen by _id. For mac_index 3 and _id 5, vehicle_mac_3 of row 5
		// becomes the global vehicle's third MAC, and the other three MAC columns are left as they
		// are. A value other than 1 to 4 matches no case and puts nothing into values.
		boolean isUpdateVehicleMacSuccess = false;
		
		ContentValues values = new ContentValues();
		switch (mac_index) {
		case 1:
			values.put(VehicleInfo.VEHICLE_MAC_1, App.gCurrent_vehicle_info.getVehicle_mac_1());
			break;
		case 2:
			values.put(VehicleInfo.VEHICLE_MAC_2, App.gCurrent_vehicle_info.getVehicle_mac_2());
			break;
		case 3:
			values.put(VehicleInfo.VEHICLE_MAC_3, App.gCurrent_vehicle_info.getVehicle_mac_3());
			break;
		case 4:
			values.put(VehicleInfo.VEHICLE_MAC_4, App.gCurrent_vehicle_info.getVehicle_mac_4());
			break;
		}
		String _id_str = Integer.toString(_id);
		String[] whereArg = new String[] { _id_str };
		
		int result = db.update(TBL_VEHICLE_INFO, values, VehicleInfo.ID + "=?", whereArg);

		// A nonzero count means the row with this _id existed and was changed.
		if (result != 0) {
			isUpdateVehicleMacSuccess = true;
		}
		
		return isUpdateVehicleMacSuccess;
	}
	
	/**
	 * update an existing vehicle info
	 */
	public boolean updateVehicleInfo(VehicleInfo vehicleInfo) {
		// Writes every column except _id, which instead selects the row. An object whose id was
		// never set still holds 0 and matches no row, since AUTOINCREMENT ids start at 1, so the
		// method returns false.
		boolean isUpdateVehicleInfoSuccess = false;
		if (!db.isReadOnly()) {
			ContentValues values = new ContentValues();
			values.put(VehicleInfo.VEHICLE_NAME, vehicleInfo.getVehicle_name());
			values.put(VehicleInfo.VEHICLE_TYPE, vehicleInfo.getVehicle_type());
			values.put(VehicleInfo.PRESSURE_UNIT, vehicleInfo.getPressure_unit());
			values.put(VehicleInfo.TEMPERATURE_UNIT, vehicleInfo.getTemperature_unit());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_1, vehicleInfo.getGoal_pressure_tire_1());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_2, vehicleInfo.getGoal_pressure_tire_2());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_3, vehicleInfo.getGoal_pressure_tire_3());
			values.put(VehicleInfo.GOAL_PRESSURE_TIRE_4, vehicleInfo.getGoal_pressure_tire_4());
			values.put(VehicleInfo.WARNING_AUDIO, vehicleInfo.getWarning_audio());
			values.put(VehicleInfo.WARNING_VIBRATION, vehicleInfo.getWarning_vibration());
			values.put(VehicleInfo.MOBILE_NUMBER_1, vehicleInfo.getMobile_number_1());
			values.put(VehicleInfo.MOBILE_NUMBER_2, vehicleInfo.getMobile_number_2());
			values.put(VehicleInfo.MAILBOX_ACCOUNT, vehicleInfo.getMailbox_account());
			values.put(VehicleInfo.MAILBOX_PWD, vehicleInfo.getMailbox_pwd());
			values.put(VehicleInfo.MAILBOX_ADDR_1, vehicleInfo.getMailbox_addr_1());
			values.put(VehicleInfo.MAILBOX_ADDR_2, vehicleInfo.getMailbox_addr_2());
			values.put(VehicleInfo.VEHICLE_MAC_1, vehicleInfo.getVehicle_mac_1());
			values.put(VehicleInfo.VEHICLE_MAC_2, vehicleInfo.getVehicle_mac_2());
			values.put(VehicleInfo.VEHICLE_MAC_3, vehicleInfo.getVehicle_mac_3());
			values.put(VehicleInfo.VEHICLE_MAC_4, vehicleInfo.getVehicle_mac_4());
			String _id_str = Integer.toString(vehicleInfo.getId());
			String[] whereArg = new String[] { _id_str };
			
			int result = db.update(TBL_VEHICLE_INFO, values, VehicleInfo.ID + "=?", whereArg);
			
			if (result != 0) {
				isUpdateVehicleInfoSuccess = true;
			}
		}
		
		return isUpdateVehicleInfoSuccess;
	}
	
	/**
	 * SQLiteOpenHelper calls this once, when the file is new, and IF NOT EXISTS keeps a repeated
	 * run from failing. The column list must match the constants read in getAllVehicleInfoFromDb,
	 * or those reads throw.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String createTblVehicleInfo = "CREATE TABLE IF NOT EXISTS " + TBL_VEHICLE_INFO + "("
				+ VehicleInfo.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ VehicleInfo.VEHICLE_NAME + " TEXT UNIQUE,"
				+ VehicleInfo.VEHICLE_TYPE + " INTEGER,"
				+ VehicleInfo.PRESSURE_UNIT + " TEXT,"
				+ VehicleInfo.TEMPERATURE_UNIT + " TEXT,"
				+ VehicleInfo.GOAL_PRESSURE_TIRE_1 + " TEXT,"
				+ VehicleInfo.GOAL_PRESSURE_TIRE_2 + " TEXT,"
				+ VehicleInfo.GOAL_PRESSURE_TIRE_3 + " TEXT,"
				+ VehicleInfo.GOAL_PRESSURE_TIRE_4 + " TEXT,"
				+ VehicleInfo.WARNING_AUDIO + " INTEGER,"
				+ VehicleInfo.WARNING_VIBRATION + " INTEGER,"
				+ VehicleInfo.MOBILE_NUMBER_1 + " TEXT,"
				+ VehicleInfo.MOBILE_NUMBER_2 + " TEXT,"
				+ VehicleInfo.MAILBOX_ACCOUNT + " TEXT,"
				+ VehicleInfo.MAILBOX_PWD + " TEXT,"
				+ VehicleInfo.MAILBOX_ADDR_1 + " TEXT,"
				+ VehicleInfo.MAILBOX_ADDR_2 + " TEXT,"
				+ VehicleInfo.VEHICLE_MAC_1 + " TEXT,"
				+ VehicleInfo.VEHICLE_MAC_2 + " TEXT,"
				+ VehicleInfo.VEHICLE_MAC_3 + " TEXT,"
				+ VehicleInfo.VEHICLE_MAC_4 + " TEXT)";
		db.execSQL(createTblVehicleInfo);
	}

	/**
	 * Empty, so raising the version passed to the constructor changes nothing in an existing file;
	 * columns added to onCreate appear only in newly created databases.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
