/*
 * Shows tire pressure, temperature and battery level for up to four sensor slots of the selected
 * vehicle, and pairs a slot with a discovered sensor from a four-character pairing code. onCreate
 * binds BleService, and its connection callback starts a BLE scan that reports to
 * App.gMainHandler. The public methods setPsiAndBatteryLevel, setTemp and setTpmsAliveUI update
 * the slot views. Shared state sits in static fields of App: the vehicle list, the current
 * vehicle, each slot's discovered MACs and raw data, the alive flags, and isInWarningCycle, which
 * is checked and set before every alarm dialog so no second alarm opens while it is true. Picking
 * a vehicle goes through VehicleName_onMenuItemClickListener, which reinflates the wheel layout,
 * and picking a sensor goes through DeviceMac_onMenuItemClickListener, which stores its MAC on the
 * vehicle and in the database.
 */
package com.galmetix.tpmscn.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetix.tpmscn.R;
import com.galmetix.tpmscn.ble.BleService;
import com.galmetix.tpmscn.entity.VehicleInfo;
import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.util.DataOperator_TPMS;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MainUI_TPMS_CN extends Activity implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener  {
	private static final String LOGTAG = MainUI_TPMS_CN.class.getSimpleName();
	/**
	 * Each slot's sensor menu uses its own group id, so the one DeviceMac listener can tell the
	 * slot from item.getGroupId(). Item ids inside a group are indexes into that slot's lists.
	 */
	private static final int MENU_GROUPID_TPMS1 = 10010;
	private static final int MENU_GROUPID_TPMS2 = 10020;
	private static final int MENU_GROUPID_TPMS3 = 10030;
	private static final int MENU_GROUPID_TPMS4 = 10040;
	private static final int MENU_GROUPID_VEHICLES = 10050;
	/**
	 * Factors that turn a psi reading into the vehicle's pressure unit. Every reading arrives in
	 * psi and is converted in setPsiAndBatteryLevel.
	 */
	private static final float BAR_PER_PSI = (float) 0.0689;
	private static final float KPA_PER_PSI = (float) 6.895;
	private static final float KGCM2_PER_PSI = (float) 0.0703;
	/**
	 * Range limits for Kg/c㎡ readings. No other unit is range-checked, so other units never raise
	 * a pressure alarm.
	 */
	private static final float MAX_KGCM2 = (float) 2.8;// Kg/c㎡
	private static final float MIN_KGCM2 = (float) 2.0;// Kg/c㎡
	/**
	 * Set by the first back press and cleared by a delayed runnable 2000 ms later. A second press
	 * inside that time exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	private LayoutInflater mInflater;
	private AppTitleLayout mAppTitleLayout;
	private TextView mTextView_app_title;
	private ImageButton mImgBtn_user_settings;
	/**
	 * Per-slot flag, indexed by slot minus one, telling whether the last reading was inside the
	 * Kg/c㎡ range. A reading in any other unit stores false, so the "pressure normal" voice can
	 * only play when the unit is Kg/c㎡.
	 */
	private static boolean[] mArray_pressure_normal = new boolean[4];
	private static int TIMES_LOST_ALL = 0;
	/**
	 * Set when a low or high pressure alarm dialog is actually shown. setTpmsAliveUI clears it
	 * after it plays the "pressure normal" voice, so the voice plays once per recovery.
	 */
	private static boolean shouldPlayPressureNormalVoice = false;

	/**
	 * The inflated wheel layout now shown inside mRelativeLayout_vehicle_container. It is replaced
	 * on every vehicle selection, and the slot view fields below point into it.
	 */
	private RelativeLayout mRelativeLayout_vehicle;
	private RelativeLayout mRelativeLayout_vehicle_container;
	/**
	 * Slot 3 and 4 views are set to null by layouts that lack those wheels, so code that can reach
	 * them on a two- or three-wheel vehicle checks for null first.
	 */
	private ImageView mImgView_bt_icon_1;
	private ImageView mImgView_bt_icon_2;
	private ImageView mImgView_bt_icon_3;
	private ImageView mImgView_bt_icon_4;
	private ImageView mImgView_battery_1;
	private ImageView mImgView_battery_2;
	private ImageView mImgView_battery_3;
	private ImageView mImgView_battery_4;
	private TextView mTextView_vehicle_name;
	private TextView mTextView_vehicle_add;
	private TextView mTextView_psi_1;
	private TextView mTextView_psi_2;
	private TextView mTextView_psi_3;
	private TextView mTextView_psi_4;
	private TextView mTextView_temp_1;
	private TextView mTextView_temp_2;
	private TextView mTextView_temp_3;
	private TextView mTextView_temp_4;

	/**
	 * The four sensor menus are anchored to the slot icons and share
	 * mDeviceMac_onMenuItemClickListener. They are recreated with every layout change.
	 */
	private PopupMenu mPopupMenu_main;
	private PopupMenu mPopupMenu_vehicles;
	private PopupMenu mPopupMenu_tpms_1;
	private PopupMenu mPopupMenu_tpms_2;
	private PopupMenu mPopupMenu_tpms_3;
	private PopupMenu mPopupMenu_tpms_4;
	private DeviceMac_onMenuItemClickListener mDeviceMac_onMenuItemClickListener;
	private VehicleName_onMenuItemClickListener mVehicleName_onMenuItemClickListener;

	/**
	 * Binding is asynchronous. Once connected, the service is published in App.gBleService, given
	 * the callback and initialized. It then scans if Bluetooth is on, or asks to enable it if
	 * Bluetooth is off. Devices without BLE only get a toast and no scan.
	 */
	private ServiceConnection mConnection_ble = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			App.gBleService = ((BleService.LocalBinder) service).getService();
			App.gBleService.setBleServiceCallback(mDCServiceCb);
			App.gBleService.initialize();
			if (App.gBleService.isBleSupported()) {
				if (App.gBleService.isBtEnabled()) {
					App.gBleService.startBleScan(App.gMainHandler, true, null);
				} else {
					App.gBleService.enableBt(MainUI_TPMS_CN.this);
				}
			} else {
				Toast.makeText(App.getApplication(),
						"This device does not support the BluetoothLE",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared so that onResume skips restarting the scan while no service is bound.
			App.gBleService = null;
		}
	};

	/**
	 * Registered with the service in onServiceConnected. None of its methods changes this
	 * activity's state.
	 */
	private DCServiceCb mDCServiceCb = new DCServiceCb();

	public class DCServiceCb implements BleService.BleServiceCallback {
		@Override
		public void displayGATTServices() {
		}

		@Override
		public void displayData(String str) {
		}

		@Override
		public void setConnectionStatue(boolean connectStatus) {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}

		@Override
		public void setBtIcon(boolean btEnabled) {
		}

		@Override
		public void flashBtIcon(boolean startFlash) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void notifyConnectedGATT() {
		}

		@Override
		public void notifyDisconnectedGATT() {
		}

		@Override
		public void displayRssi(int rssi) {
		}
	}

	/**
	 * The pairing code is the last two bytes of a sensor MAC without a colon. Inserting ':' at
	 * index 2 turns "A1B2" into "A1:B2", which is compared, ignoring case, with mac.substring(12),
	 * the last five characters of a "XX:XX:XX:XX:XX:XX" address. On the first match the slot menu
	 * is rebuilt so item indexes equal list indexes, and that item is passed to the pairing
	 * listener as if the user had picked it. The method returns false if nothing matches or the
	 * slot is outside 1 to 4. The suffix needs at least two characters, or insert throws.
	 */
	private boolean isThisTPMSExisted(int whichTpms, String suffix_mac) {
		StringBuffer tempStrBuff_mac = new StringBuffer(suffix_mac);
		tempStrBuff_mac.insert(2, ":");
		switch (whichTpms) {
		case 1:
			int index_1 = 0;
			// index_1 counts list positions in step with the menu that refreshPopupMenu_tpms
			// builds from the same list in the same order, so getItem(index_1) is the matching
			// MAC's item.
			for (String mac : App.gArrayList_TPMS_1) {
				if (mac.substring(12).equalsIgnoreCase(
						tempStrBuff_mac.toString())) {// 配对到
					refreshPopupMenu_tpms(whichTpms);
					mDeviceMac_onMenuItemClickListener
							.onMenuItemClick(mPopupMenu_tpms_1.getMenu()
									.getItem(index_1));
					return true;
				}
				index_1++;
			}
			break;
		case 2:
			int index_2 = 0;
			for (String mac : App.gArrayList_TPMS_2) {
				if (mac.substring(12).equalsIgnoreCase(
						tempStrBuff_mac.toString())) {// 配对到
					refreshPopupMenu_tpms(whichTpms);
					mDeviceMac_onMenuItemClickListener
							.onMenuItemClick(mPopupMenu_tpms_2.getMenu()
									.getItem(index_2));
					return true;
				}
				index_2++;
			}
			break;
		case 3:
			int index_3 = 0;
			for (String mac : App.gArrayList_TPMS_3) {
				if (mac.substring(12).equalsIgnoreCase(
						tempStrBuff_mac.toString())) {// 配对到
					refreshPopupMenu_tpms(whichTpms);
					mDeviceMac_onMenuItemClickListener
							.onMenuItemClick(mPopupMenu_tpms_3.getMenu()
									.getItem(index_3));
					return true;
				}
				index_3++;
			}
			break;
		case 4:
			int index_4 = 0;
			for (String mac : App.gArrayList_TPMS_4) {
				if (mac.substring(12).equalsIgnoreCase(
						tempStrBuff_mac.toString())) {// 配对到
					refreshPopupMenu_tpms(whichTpms);
					mDeviceMac_onMenuItemClickListener
							.onMenuItemClick(mPopupMenu_tpms_4.getMenu()
									.getItem(index_4));
					return true;
				}
				index_4++;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Asked before pairing a slot that already has a MAC. "是" opens the code entry and "否" only
	 * closes the dialog. It is not cancelable, so one of the two buttons must be pressed.
	 */
	private void showWhetherRepairDialog(final int whtchTpms) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("信息");
		builder.setMessage("是否重新配对？");
		builder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						showPairCodeDialogIndeed(whtchTpms);
					}
				});
		builder.create().show();
	}

	/**
	 * Opens the pairing-code entry for one slot. A valid code pairs through isThisTPMSExisted, and
	 * the result is reported in a toast.
	 */
	private void showPairCodeDialogIndeed(final int whichTpms) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("请输入 TPMS" + whichTpms + " 的配对码");
		builder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_paircode,
				(ViewGroup) findViewById(R.id.linearLayout_dialog_paircode));
		builder.setView(layout);

		final EditText mEditText = (EditText) layout
				.findViewById(R.id.editText_dialog_paircode);
		// Posted rather than called at once, so the keyboard request runs after this method has
		// created and shown the dialog holding the field.
		mEditText.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.showSoftInput(mEditText, 0);
			}
		});

		builder.setPositiveButton("是",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Exactly four characters are required. Shorter or longer input shows the
						// length toast and is never matched.
						if (mEditText.length() == 4) {
							if (isThisTPMSExisted(whichTpms, mEditText
									.getText().toString())) {
								Toast.makeText(App.getApplication(), "配对成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(App.getApplication(),
										"配对码不正确，请检查", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(App.getApplication(), "请输入4位配对码",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * A null stored MAC means the slot was never paired, so the code entry opens directly. Any
	 * non-null value, even an empty string, counts as paired and first asks whether to re-pair.
	 * Slots outside 1 to 4 do nothing. This needs App.gCurrent_vehicle_info to be set.
	 */
	private void showPairCodeDialog(int whichTpms) {
		String mac1 = App.gCurrent_vehicle_info.getVehicle_mac_1();
		String mac2 = App.gCurrent_vehicle_info.getVehicle_mac_2();
		String mac3 = App.gCurrent_vehicle_info.getVehicle_mac_3();
		String mac4 = App.gCurrent_vehicle_info.getVehicle_mac_4();
		switch (whichTpms) {
		case 1:
			if (mac1 == null) {
				showPairCodeDialogIndeed(whichTpms);
			} else {
				showWhetherRepairDialog(whichTpms);
			}
			break;
		case 2:
			if (mac2 == null) {
				showPairCodeDialogIndeed(whichTpms);
			} else {
				showWhetherRepairDialog(whichTpms);
			}
			break;
		case 3:
			if (mac3 == null) {
				showPairCodeDialogIndeed(whichTpms);
			} else {
				showWhetherRepairDialog(whichTpms);
			}
			break;
		case 4:
			if (mac4 == null) {
				showPairCodeDialogIndeed(whichTpms);
			} else {
				showWhetherRepairDialog(whichTpms);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Slots whose alive flag is false are blanked first. Then three cases follow: all four alive
	 * may play the "pressure normal" voice, all four lost is counted in TIMES_LOST_ALL, and any
	 * mix raises the not-found alarm unless a warning cycle is active. For example, after a
	 * low-pressure alarm armed the voice, the first call with all slots alive and all four normal
	 * flags true plays it once and disarms it.
	 */
	public void setTpmsAliveUI() {
		if (App.gArray_tpms_alive[0] == false) {// TPMS1没有运行
			clearTPMS_data(1);
		}
		if (App.gArray_tpms_alive[1] == false) {// TPMS2没有运行
			clearTPMS_data(2);
		}
		if (App.gArray_tpms_alive[2] == false) {// TPMS3没有运行
			clearTPMS_data(3);
		}
		if (App.gArray_tpms_alive[3] == false) {// TPMS4没有运行
			clearTPMS_data(4);
		}

		// The voice needs all four normal flags, so it can only play when all four slots hold
		// in-range Kg/c㎡ readings.
		if (App.gArray_tpms_alive[0] == true && App.gArray_tpms_alive[1] == true
				&& App.gArray_tpms_alive[2] == true
				&& App.gArray_tpms_alive[3] == true) {// 正常
			if (App.gArray_tpms_alive[0] == true
					&& App.gArray_tpms_alive[1] == true
					&& App.gArray_tpms_alive[2] == true
					&& App.gArray_tpms_alive[3] == true) {// 正常
				if (shouldPlayPressureNormalVoice == true
						&& mArray_pressure_normal[0] == true
						&& mArray_pressure_normal[1] == true
						&& mArray_pressure_normal[2] == true
						&& mArray_pressure_normal[3] == true) {
					shouldPlayPressureNormalVoice = false;
					App.playPressureNormalVoice();
				}
			}
		} else if (App.gArray_tpms_alive[0] == false
				&& App.gArray_tpms_alive[1] == false
				&& App.gArray_tpms_alive[2] == false
				&& App.gArray_tpms_alive[3] == false) {// 所有TPMS都没有运行
			// TIMES_LOST_ALL counts consecutive calls with every sensor lost and is reset to 0 by
			// each pressure reading. The not-found alarm for "all lost" is raised only on the
			// first two such calls in a row.
			TIMES_LOST_ALL++;
			if (TIMES_LOST_ALL < 3 && App.isInWarningCycle == false) {
				App.isInWarningCycle = true;
				App.showAlarmDialog(MainUI_TPMS_CN.this,
						App.WARNING_TYPE_TPMS_NOT_FOUND);
			}
		} else {
			if (App.isInWarningCycle == false) {
				App.isInWarningCycle = true;
				App.showAlarmDialog(MainUI_TPMS_CN.this,
						App.WARNING_TYPE_TPMS_NOT_FOUND);
			}
		}
	}

	/**
	 * Shown when a slot's list of discovered sensors is empty. Numbers outside 1 to 4 show
	 * nothing.
	 */
	private void showNotFoundToast(int whichTpms) {
		switch (whichTpms) {
		case 1:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(R.string.toast_tpms1_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(R.string.toast_tpms2_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(R.string.toast_tpms3_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(R.string.toast_tpms4_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Shown when a picked menu index is no longer inside the slot's sensor list, which happens if
	 * the list shrank after the menu was built.
	 */
	private void showNotFoundSpecificDeviceToast(int whichTpms) {
		switch (whichTpms) {
		case 1:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(
							R.string.toast_specific_tpms1_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(
							R.string.toast_specific_tpms2_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(
							R.string.toast_specific_tpms3_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(
					MainUI_TPMS_CN.this,
					getResources().getString(
							R.string.toast_specific_tpms4_not_found),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Puts "..." in the blue data color in place of a slot's pressure and temperature and hides
	 * its battery icon. setBatteryLevel shows the icon again on the next reading. Zero clears
	 * every slot, and numbers above 4 or below 0 do nothing.
	 */
	private void clearTPMS_data(int whichTpms) {
		if (whichTpms == 0) {// all TPMS
			mTextView_psi_1.setText("...");
			mTextView_psi_1
					.setTextColor(getResources().getColor(R.color.data_blue));
			mTextView_temp_1.setText("...");
			mImgView_battery_1.setVisibility(View.INVISIBLE);

			mTextView_psi_2.setText("...");
			mTextView_psi_2
					.setTextColor(getResources().getColor(R.color.data_blue));
			mTextView_temp_2.setText("...");
			mImgView_battery_2.setVisibility(View.INVISIBLE);

			// Slots 3 and 4 are null on layouts without those wheels, and their temperature and
			// battery views are nulled at the same time, so checking the pressure view covers all
			// three.
			if (mTextView_psi_3 != null) {
				mTextView_psi_3.setText("...");
				mTextView_psi_3.setTextColor(getResources().getColor(
						R.color.data_blue));
				mTextView_temp_3.setText("...");
				mImgView_battery_3.setVisibility(View.INVISIBLE);
			}

			if (mTextView_psi_4 != null) {
				mTextView_psi_4.setText("...");
				mTextView_psi_4.setTextColor(getResources().getColor(
						R.color.data_blue));
				mTextView_temp_4.setText("...");
				mImgView_battery_4.setVisibility(View.INVISIBLE);
			}
		} else {// each TPMS
			switch (whichTpms) {
			case 1:
				mTextView_psi_1.setText("...");
				mTextView_psi_1.setTextColor(getResources().getColor(
						R.color.data_blue));
				mTextView_temp_1.setText("...");
				mImgView_battery_1.setVisibility(View.INVISIBLE);
				break;
			case 2:
				mTextView_psi_2.setText("...");
				mTextView_psi_2.setTextColor(getResources().getColor(
						R.color.data_blue));
				mTextView_temp_2.setText("...");
				mImgView_battery_2.setVisibility(View.INVISIBLE);
				break;
			case 3:
				if (mTextView_psi_3 != null) {
					mTextView_psi_3.setText("...");
					mTextView_psi_3.setTextColor(getResources().getColor(
							R.color.data_blue));
					mTextView_temp_3.setText("...");
					mImgView_battery_3.setVisibility(View.INVISIBLE);
				}
				break;
			case 4:
				if (mTextView_psi_4 != null) {
					mTextView_psi_4.setText("...");
					mTextView_psi_4.setTextColor(getResources().getColor(
							R.color.data_blue));
					mTextView_temp_4.setText("...");
					mImgView_battery_4.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Item ids are list indexes, and VehicleName_onMenuItemClickListener uses them directly with
	 * App.gArraylist_vehicle_info.get. The menu must therefore be rebuilt whenever that list
	 * changes. The current vehicle, matched by name and ignoring case, is disabled so it cannot be
	 * picked again. App.gCurrent_vehicle_info must be non-null here.
	 */
	private void refreshPopupMenu_vehicles() {
		mPopupMenu_vehicles.getMenu().clear();
		int i = 0;
		for (VehicleInfo info : App.gArraylist_vehicle_info) {
			String name = info.getVehicle_name();
			mPopupMenu_vehicles.getMenu().add(MENU_GROUPID_VEHICLES, i, 0,
					name);
			if (name.equalsIgnoreCase(App.gCurrent_vehicle_info
					.getVehicle_name())) {
				mPopupMenu_vehicles.getMenu().getItem(i).setEnabled(false);
			}
			i++;
		}
	}

	/**
	 * With no vehicles, the settings screen opens with REQUEST_CODE_ADD_VEHICLE instead of an
	 * empty menu.
	 */
	private void showPopupMenu_vehicles() {
		if (App.gArraylist_vehicle_info.size() != 0) {
			// Builds the menu the same way as refreshPopupMenu_vehicles, then shows it under the
			// vehicle name.
			mPopupMenu_vehicles.getMenu().clear();
			int i = 0;
			for (VehicleInfo info : App.gArraylist_vehicle_info) {
				String name = info.getVehicle_name();
				mPopupMenu_vehicles.getMenu().add(MENU_GROUPID_VEHICLES, i, 0,
						name);
				if (name.equalsIgnoreCase(App.gCurrent_vehicle_info
						.getVehicle_name())) {
					mPopupMenu_vehicles.getMenu().getItem(i).setEnabled(false);
				}
				i++;
			}
			mPopupMenu_vehicles.show();
		} else {
			startSettingActivity(SettingActivity.REQUEST_CODE_ADD_VEHICLE);
		}
	}

	/**
	 * Must run before any vehicle is selected, because selection calls the listener created here
	 * and sets text on mTextView_vehicle_name.
	 */
	private void createPopupMenu_vehicles() {
		mTextView_vehicle_name = (TextView) findViewById(R.id.textView_vehicle_name);
		mTextView_vehicle_name.setOnClickListener(this);
		mTextView_vehicle_add = (TextView) findViewById(R.id.textView_vehicle_add);
		mTextView_vehicle_add.setOnClickListener(this);
		mPopupMenu_vehicles = new PopupMenu(this, mTextView_vehicle_name);
		mVehicleName_onMenuItemClickListener = new VehicleName_onMenuItemClickListener();
		mPopupMenu_vehicles
				.setOnMenuItemClickListener(mVehicleName_onMenuItemClickListener);
	}

	/**
	 * Rebuilds one slot's sensor menu from App.gArrayList_TPMS_n with item id equal to list index,
	 * which the DeviceMac listener uses with both the MAC list and the parallel raw-data list. The
	 * currently paired MAC is disabled, and a null stored MAC matches nothing. An empty list
	 * leaves the menu empty and shows the not-found toast.
	 */
	private void refreshPopupMenu_tpms(int whichTpms) {
		switch (whichTpms) {
		case 1:
			mPopupMenu_tpms_1.getMenu().clear();
			if (App.gArrayList_TPMS_1.size() > 0) {
				for (int i = 0; i < App.gArrayList_TPMS_1.size(); i++) {
					String mac = App.gArrayList_TPMS_1.get(i);
					mPopupMenu_tpms_1.getMenu().add(MENU_GROUPID_TPMS1, i, 0,
							mac);
					if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
							.getVehicle_mac_1())) {
						mPopupMenu_tpms_1.getMenu().getItem(i).setEnabled(false);
					}
				}
			} else {
				showNotFoundToast(1);
			}
			break;
		case 2:
			mPopupMenu_tpms_2.getMenu().clear();
			if (App.gArrayList_TPMS_2.size() > 0) {
				for (int i = 0; i < App.gArrayList_TPMS_2.size(); i++) {
					String mac = App.gArrayList_TPMS_2.get(i);
					mPopupMenu_tpms_2.getMenu().add(MENU_GROUPID_TPMS2, i, 0,
							mac);
					if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
							.getVehicle_mac_2())) {
						mPopupMenu_tpms_2.getMenu().getItem(i).setEnabled(false);
					}
				}
			} else {
				showNotFoundToast(2);
			}
			break;
		case 3:
			mPopupMenu_tpms_3.getMenu().clear();
			if (App.gArrayList_TPMS_3.size() > 0) {
				for (int i = 0; i < App.gArrayList_TPMS_3.size(); i++) {
					String mac = App.gArrayList_TPMS_3.get(i);
					mPopupMenu_tpms_3.getMenu().add(MENU_GROUPID_TPMS3, i, 0,
							mac);
					if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
							.getVehicle_mac_3())) {
						mPopupMenu_tpms_3.getMenu().getItem(i).setEnabled(false);
					}
				}
			} else {
				showNotFoundToast(3);
			}
			break;
		case 4:
			mPopupMenu_tpms_4.getMenu().clear();
			if (App.gArrayList_TPMS_4.size() > 0) {
				for (int i = 0; i < App.gArrayList_TPMS_4.size(); i++) {
					String mac = App.gArrayList_TPMS_4.get(i);
					mPopupMenu_tpms_4.getMenu().add(MENU_GROUPID_TPMS4, i, 0,
							mac);
					if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
							.getVehicle_mac_4())) {
						mPopupMenu_tpms_4.getMenu().getItem(i).setEnabled(false);
					}
				}
			} else {
				showNotFoundToast(4);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With no vehicle stored, an error dialog opens in place of a menu. Otherwise the slot's menu
	 * is rebuilt exactly as in refreshPopupMenu_tpms and shown only if the slot has discovered
	 * sensors.
	 */
	private void showPopupMenu_tpms(int whichTpms) {
		if (App.gArraylist_vehicle_info.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Error");
			builder.setMessage("Please input the vehicle name");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			switch (whichTpms) {
			case 1:
				mPopupMenu_tpms_1.getMenu().clear();
				if (App.gArrayList_TPMS_1.size() > 0) {
					for (int i = 0; i < App.gArrayList_TPMS_1.size(); i++) {
						String mac = App.gArrayList_TPMS_1.get(i);
						mPopupMenu_tpms_1.getMenu().add(MENU_GROUPID_TPMS1, i,
								0, mac);
						if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
								.getVehicle_mac_1())) {
							mPopupMenu_tpms_1.getMenu().getItem(i)
									.setEnabled(false);
						}
					}
					mPopupMenu_tpms_1.show();
				} else {
					showNotFoundToast(1);
				}
				break;
			case 2:
				mPopupMenu_tpms_2.getMenu().clear();
				if (App.gArrayList_TPMS_2.size() > 0) {
					for (int i = 0; i < App.gArrayList_TPMS_2.size(); i++) {
						String mac = App.gArrayList_TPMS_2.get(i);
						mPopupMenu_tpms_2.getMenu().add(MENU_GROUPID_TPMS2, i,
								0, mac);
						if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
								.getVehicle_mac_2())) {
							mPopupMenu_tpms_2.getMenu().getItem(i)
									.setEnabled(false);
						}
					}
					mPopupMenu_tpms_2.show();
				} else {
					showNotFoundToast(2);
				}
				break;
			case 3:
				mPopupMenu_tpms_3.getMenu().clear();
				if (App.gArrayList_TPMS_3.size() > 0) {
					for (int i = 0; i < App.gArrayList_TPMS_3.size(); i++) {
						String mac = App.gArrayList_TPMS_3.get(i);
						mPopupMenu_tpms_3.getMenu().add(MENU_GROUPID_TPMS3, i,
								0, mac);
						if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
								.getVehicle_mac_3())) {
							mPopupMenu_tpms_3.getMenu().getItem(i)
									.setEnabled(false);
						}
					}
					mPopupMenu_tpms_3.show();
				} else {
					showNotFoundToast(3);
				}
				break;
			case 4:
				mPopupMenu_tpms_4.getMenu().clear();
				if (App.gArrayList_TPMS_4.size() > 0) {
					for (int i = 0; i < App.gArrayList_TPMS_4.size(); i++) {
						String mac = App.gArrayList_TPMS_4.get(i);
						mPopupMenu_tpms_4.getMenu().add(MENU_GROUPID_TPMS4, i,
								0, mac);
						if (mac.equalsIgnoreCase(App.gCurrent_vehicle_info
								.getVehicle_mac_4())) {
							mPopupMenu_tpms_4.getMenu().getItem(i)
									.setEnabled(false);
						}
					}
					mPopupMenu_tpms_4.show();
				} else {
					showNotFoundToast(4);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called from initLayout_vehicle after the slot icons are looked up, because each menu is
	 * anchored to its slot icon. One listener serves all four menus, and it tells them apart by
	 * group id.
	 */
	private void createPopupMenu_tpms() {
		mDeviceMac_onMenuItemClickListener = new DeviceMac_onMenuItemClickListener();

		mPopupMenu_tpms_1 = new PopupMenu(this, mImgView_bt_icon_1);
		mPopupMenu_tpms_1
				.setOnMenuItemClickListener(mDeviceMac_onMenuItemClickListener);

		mPopupMenu_tpms_2 = new PopupMenu(this, mImgView_bt_icon_2);
		mPopupMenu_tpms_2
				.setOnMenuItemClickListener(mDeviceMac_onMenuItemClickListener);

		mPopupMenu_tpms_3 = new PopupMenu(this, mImgView_bt_icon_3);
		mPopupMenu_tpms_3
				.setOnMenuItemClickListener(mDeviceMac_onMenuItemClickListener);

		mPopupMenu_tpms_4 = new PopupMenu(this, mImgView_bt_icon_4);
		mPopupMenu_tpms_4
				.setOnMenuItemClickListener(mDeviceMac_onMenuItemClickListener);
	}

	/**
	 * mImgBtn_user_settings must already exist, so setUpActionBar runs first. The first item of
	 * the inflated menu is hidden.
	 */
	private void createPopupMainMenu() {
		mPopupMenu_main = new PopupMenu(this, mImgBtn_user_settings);
		mPopupMenu_main.getMenuInflater().inflate(R.menu.main,
				mPopupMenu_main.getMenu());
		mPopupMenu_main.setOnMenuItemClickListener(this);
		mPopupMenu_main.getMenu().getItem(0).setVisible(false);
		registerForContextMenu(mImgBtn_user_settings);
		// PopupMenu hides item icons by default. This looks up its private field mPopup by
		// reflection and calls setForceShowIcon(true) on the helper it holds. If the field or
		// method is absent, the exception is printed and the menu shows without icons.
		try {
			// force the popup menu to show item icons
			Field[] fields = mPopupMenu_main.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(mPopupMenu_main);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the layout for the vehicle type and binds the slot views. Every layout has the root
	 * id layout_vehicle_4. Slots the type lacks are set to null: the two-wheel types keep slots 1
	 * and 2, and the three-wheel types keep slots 1 to 3. Icons and value texts of each kept slot
	 * open the pairing dialog through onClick. An unknown type keeps the previous views.
	 */
	private void initLayout_vehicle(int vehicle_type) {
		switch (vehicle_type) {
		case App.VEHICLE_TYPE_4_WHEELS:
			// Inflating against a throwaway RelativeLayout with attachToRoot false gives the root
			// RelativeLayout layout params from its XML without attaching it. It is added to the
			// real container at the end of this method.
			mRelativeLayout_vehicle = (RelativeLayout) mInflater.inflate(
					R.layout.layout_vehicle_4_wheels, new RelativeLayout(
							mRelativeLayout_vehicle_container.getContext()),
					false).findViewById(R.id.layout_vehicle_4);

			mImgView_bt_icon_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_1);
			mImgView_bt_icon_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_2);
			mImgView_bt_icon_3 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_3);
			mImgView_bt_icon_4 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_4);
			mImgView_bt_icon_1.setClickable(true);
			mImgView_bt_icon_2.setClickable(true);
			mImgView_bt_icon_3.setClickable(true);
			mImgView_bt_icon_4.setClickable(true);
			mImgView_bt_icon_1.setOnClickListener(this);
			mImgView_bt_icon_2.setOnClickListener(this);
			mImgView_bt_icon_3.setOnClickListener(this);
			mImgView_bt_icon_4.setOnClickListener(this);

			mImgView_battery_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_1);
			mImgView_battery_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_2);
			mImgView_battery_3 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_3);
			mImgView_battery_4 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_4);

			mTextView_psi_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_1);
			mTextView_psi_1.setClickable(true);
			mTextView_psi_1.setOnClickListener(this);
			mTextView_temp_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_1);
			mTextView_temp_1.setClickable(true);
			mTextView_temp_1.setOnClickListener(this);

			mTextView_psi_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_2);
			mTextView_psi_2.setClickable(true);
			mTextView_psi_2.setOnClickListener(this);
			mTextView_temp_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_2);
			mTextView_temp_2.setClickable(true);
			mTextView_temp_2.setOnClickListener(this);

			mTextView_psi_3 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_3);
			mTextView_psi_3.setClickable(true);
			mTextView_psi_3.setOnClickListener(this);
			mTextView_temp_3 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_3);
			mTextView_temp_3.setClickable(true);
			mTextView_temp_3.setOnClickListener(this);

			mTextView_psi_4 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_4);
			mTextView_psi_4.setClickable(true);
			mTextView_psi_4.setOnClickListener(this);
			mTextView_temp_4 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_4);
			mTextView_temp_4.setClickable(true);
			mTextView_temp_4.setOnClickListener(this);
			break;
		case App.VEHICLE_TYPE_2_WHEELS_BICYCLE:
			mRelativeLayout_vehicle = (RelativeLayout) mInflater.inflate(
					R.layout.layout_vehicle_2_wheels_bicycle,
					new RelativeLayout(
							mRelativeLayout_vehicle_container.getContext()),
					false).findViewById(R.id.layout_vehicle_4);
			mImgView_bt_icon_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_1);
			mImgView_bt_icon_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_2);
			mImgView_bt_icon_3 = null;
			mImgView_bt_icon_4 = null;
			mImgView_bt_icon_1.setClickable(true);
			mImgView_bt_icon_2.setClickable(true);
			mImgView_bt_icon_1.setOnClickListener(this);
			mImgView_bt_icon_2.setOnClickListener(this);

			mImgView_battery_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_1);
			mImgView_battery_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_2);
			mImgView_battery_3 = null;
			mImgView_battery_4 = null;

			mTextView_psi_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_1);
			mTextView_psi_1.setClickable(true);
			mTextView_psi_1.setOnClickListener(this);
			mTextView_temp_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_1);
			mTextView_temp_1.setClickable(true);
			mTextView_temp_1.setOnClickListener(this);

			mTextView_psi_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_2);
			mTextView_psi_2.setClickable(true);
			mTextView_psi_2.setOnClickListener(this);
			mTextView_temp_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_2);
			mTextView_temp_2.setClickable(true);
			mTextView_temp_2.setOnClickListener(this);

			mTextView_psi_3 = null;
			mTextView_temp_3 = null;
			mTextView_psi_4 = null;
			mTextView_temp_4 = null;
			break;
		case App.VEHICLE_TYPE_2_WHEELS_MOTO:
			mRelativeLayout_vehicle = (RelativeLayout) mInflater.inflate(
					R.layout.layout_vehicle_2_wheels_moto, new RelativeLayout(
							mRelativeLayout_vehicle_container.getContext()),
					false).findViewById(R.id.layout_vehicle_4);

			mImgView_bt_icon_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_1);
			mImgView_bt_icon_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_2);
			mImgView_bt_icon_3 = null;
			mImgView_bt_icon_4 = null;
			mImgView_bt_icon_1.setClickable(true);
			mImgView_bt_icon_2.setClickable(true);
			mImgView_bt_icon_1.setOnClickListener(this);
			mImgView_bt_icon_2.setOnClickListener(this);

			mImgView_battery_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_1);
			mImgView_battery_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_2);
			mImgView_battery_3 = null;
			mImgView_battery_4 = null;

			mTextView_psi_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_1);
			mTextView_psi_1.setClickable(true);
			mTextView_psi_1.setOnClickListener(this);
			mTextView_temp_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_1);
			mTextView_temp_1.setClickable(true);
			mTextView_temp_1.setOnClickListener(this);

			mTextView_psi_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_2);
			mTextView_psi_2.setClickable(true);
			mTextView_psi_2.setOnClickListener(this);
			mTextView_temp_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_2);
			mTextView_temp_2.setClickable(true);
			mTextView_temp_2.setOnClickListener(this);

			mTextView_psi_3 = null;
			mTextView_temp_3 = null;
			mTextView_psi_4 = null;
			mTextView_temp_4 = null;
			break;
		case App.VEHICLE_TYPE_3_WHEELS_A:
			mRelativeLayout_vehicle = (RelativeLayout) mInflater.inflate(
					R.layout.layout_vehicle_3_wheels_a, new RelativeLayout(
							mRelativeLayout_vehicle_container.getContext()),
					false).findViewById(R.id.layout_vehicle_4);

			mImgView_bt_icon_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_1);
			mImgView_bt_icon_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_2);
			mImgView_bt_icon_3 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_3);
			mImgView_bt_icon_4 = null;
			mImgView_bt_icon_1.setClickable(true);
			mImgView_bt_icon_2.setClickable(true);
			mImgView_bt_icon_3.setClickable(true);
			mImgView_bt_icon_1.setOnClickListener(this);
			mImgView_bt_icon_2.setOnClickListener(this);
			mImgView_bt_icon_3.setOnClickListener(this);

			mImgView_battery_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_1);
			mImgView_battery_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_2);
			mImgView_battery_3 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_3);
			mImgView_battery_4 = null;

			mTextView_psi_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_1);
			mTextView_psi_1.setClickable(true);
			mTextView_psi_1.setOnClickListener(this);
			mTextView_temp_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_1);
			mTextView_temp_1.setClickable(true);
			mTextView_temp_1.setOnClickListener(this);

			mTextView_psi_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_2);
			mTextView_psi_2.setClickable(true);
			mTextView_psi_2.setOnClickListener(this);
			mTextView_temp_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_2);
			mTextView_temp_2.setClickable(true);
			mTextView_temp_2.setOnClickListener(this);

			mTextView_psi_3 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_3);
			mTextView_psi_3.setClickable(true);
			mTextView_psi_3.setOnClickListener(this);
			mTextView_temp_3 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_3);
			mTextView_temp_3.setClickable(true);
			mTextView_temp_3.setOnClickListener(this);

			mTextView_psi_4 = null;
			mTextView_temp_4 = null;
			break;
		case App.VEHICLE_TYPE_3_WHEELS_V:
			mRelativeLayout_vehicle = (RelativeLayout) mInflater.inflate(
					R.layout.layout_vehicle_3_wheels_v, new RelativeLayout(
							mRelativeLayout_vehicle_container.getContext()),
					false).findViewById(R.id.layout_vehicle_4);

			mImgView_bt_icon_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_1);
			mImgView_bt_icon_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_2);
			mImgView_bt_icon_3 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_bt_icon_3);
			mImgView_bt_icon_4 = null;
			mImgView_bt_icon_1.setClickable(true);
			mImgView_bt_icon_2.setClickable(true);
			mImgView_bt_icon_3.setClickable(true);
			mImgView_bt_icon_1.setOnClickListener(this);
			mImgView_bt_icon_2.setOnClickListener(this);
			mImgView_bt_icon_3.setOnClickListener(this);

			mImgView_battery_1 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_1);
			mImgView_battery_2 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_2);
			mImgView_battery_3 = (ImageView) mRelativeLayout_vehicle
					.findViewById(R.id.imgView_battery_3);
			mImgView_battery_4 = null;

			mTextView_psi_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_1);
			mTextView_psi_1.setClickable(true);
			mTextView_psi_1.setOnClickListener(this);
			mTextView_temp_1 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_1);
			mTextView_temp_1.setClickable(true);
			mTextView_temp_1.setOnClickListener(this);

			mTextView_psi_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_2);
			mTextView_psi_2.setClickable(true);
			mTextView_psi_2.setOnClickListener(this);
			mTextView_temp_2 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_2);
			mTextView_temp_2.setClickable(true);
			mTextView_temp_2.setOnClickListener(this);

			mTextView_psi_3 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_psi_3);
			mTextView_psi_3.setClickable(true);
			mTextView_psi_3.setOnClickListener(this);
			mTextView_temp_3 = (TextView) mRelativeLayout_vehicle
					.findViewById(R.id.textView_temp_3);
			mTextView_temp_3.setClickable(true);
			mTextView_temp_3.setOnClickListener(this);

			mTextView_psi_4 = null;
			mTextView_temp_4 = null;
			break;
		default:
			break;
		}

		// Menus are recreated so they anchor to the icons of the layout just inflated.
		createPopupMenu_tpms();

		// The old wheel layout is removed before the new one is added, so only one layout is ever
		// shown and the slot fields refer to the visible one.
		mRelativeLayout_vehicle_container.removeAllViews();
		mRelativeLayout_vehicle_container.addView(mRelativeLayout_vehicle);
	}

	/**
	 * Converts psi to bar with two decimals, then snaps the last digit to 0 or 5. The decimal point
	 * is a dot in every locale, since the text is parsed back as a float. Example: 32 psi
	 * × 0.0689 = 2.2048, rounded to 2.20, last digit 0, result "2.20". For 34 psi, 2.3426 becomes
	 * 2.34, and the last digit 4 becomes 5, giving "2.35".
	 */
	private String psi2bar(String psi) {
		DecimalFormat df = new DecimalFormat("#0.00",
				DecimalFormatSymbols.getInstance(Locale.US));
		float psi_float = Float.valueOf(psi);
		float result_float = new BigDecimal(psi_float * BAR_PER_PSI)
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		// round the last digit to 0 or 5
		String str_result = df.format(result_float);
		String str_num = str_result.substring(str_result.length() - 1);
		int num = Integer.valueOf(str_num);
		StringBuilder final_result = new StringBuilder(str_result);
		// The last hundredths digit is mapped so that 0 to 2 become 0 and 3 to 7 become 5.
		if (num <= 2) {
			final_result.setCharAt(str_result.length() - 1, '0');
		} else if (num > 2 && num < 8) {
			final_result.setCharAt(str_result.length() - 1, '5');
		} else if (num >= 8) {
			// For a last digit of 8 or 9, the value carries up to the next tenth. For example 2.38
			// plus 0.1 gives 2.48, and setting the hundredths character to '0' gives "2.40". The
			// carried text comes from String.valueOf, and the index is taken from the two-decimal
			// string.
			result_float = new BigDecimal(result_float + 0.1f).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			final_result = new StringBuilder(String.valueOf(result_float));
			final_result.setCharAt(str_result.length() - 1, '0');
		}

		// Float.parseFloat accepts the trailing "f", and formatting again restores exactly two
		// decimals with a dot.
		return df.format(Float.parseFloat(final_result.toString() + "f"));
	}

	/**
	 * Rounds half up to whole kilopascals with no snapping. For example 32 psi × 6.895 = 220.64
	 * becomes "221". Text that is not a number throws NumberFormatException.
	 */
	private String psi2kpa(String psi) {
		float psi_float = Float.valueOf(psi);
		int result_int = new BigDecimal(psi_float * KPA_PER_PSI).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();

		return String.valueOf(result_int);
	}

	/**
	 * Uses the same two-decimal rounding and 0-or-5 snapping as psi2bar, with the Kg/c㎡ factor.
	 * For example 40 psi × 0.0703 = 2.812 rounds to "2.81", and the last digit 1 gives "2.80".
	 */
	private String psi2kgcm2(String psi) {
		DecimalFormat df = new DecimalFormat("#0.00",
				DecimalFormatSymbols.getInstance(Locale.US));
		float psi_float = Float.parseFloat(psi + "f");
		float result_float = new BigDecimal(psi_float * KGCM2_PER_PSI)
				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

		// round the last digit to 0 or 5
		String str_result = df.format(result_float);
		String str_num = str_result.substring(str_result.length() - 1);
		int num = Integer.valueOf(str_num);
		StringBuilder final_result = new StringBuilder(str_result);
		if (num <= 2) {
			final_result.setCharAt(str_result.length() - 1, '0');
		} else if (num > 2 && num < 8) {
			final_result.setCharAt(str_result.length() - 1, '5');
		} else if (num >= 8) {
			// Example of the carry: 41 psi × 0.0703 = 2.8823 rounds to 2.88, and adding 0.1 gives
			// 2.98, shown as "2.90". That exceeds MAX_KGCM2, so the reading warns.
			result_float = new BigDecimal(result_float + 0.1f).setScale(2,
					BigDecimal.ROUND_HALF_UP).floatValue();
			final_result = new StringBuilder(String.valueOf(result_float));
			final_result.setCharAt(str_result.length() - 1, '0');
		}

		return df.format(Float.parseFloat(final_result.toString() + "f"));
	}

	/**
	 * result is a psi number as text, and whichTpms is a slot from 1 to 4. The text is converted
	 * to the current vehicle's unit and shown with the unit name appended. Only Kg/c㎡ readings are
	 * checked against MIN_KGCM2 and MAX_KGCM2. Slots 3 and 4 are skipped when the layout lacks
	 * them. The battery level goes through setBatteryLevel, which can raise its own alarm.
	 */
	public void setPsiAndBatteryLevel(String result, int whichTpms,
			int batteryLevel) {
		String pressure_unit = App.gCurrent_vehicle_info.getPressure_unit();
		boolean shouldBeWarning = false;
		boolean isPressureNormal = false;

		// Any pressure reading means at least one sensor is heard, so the all-lost counter in
		// setTpmsAliveUI starts over.
		TIMES_LOST_ALL = 0;
		// PSI keeps the input text as is. A unit matching none of these four also keeps the psi
		// number, but labels it with the stored unit name.
		if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_PSI)) {
		} else if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_BAR)) {
			result = psi2bar(result);
		} else if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_KPA)) {
			result = psi2kpa(result);
		} else if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_KGCM2)) {
			result = psi2kgcm2(result);
			float kgcm = Float.valueOf(result);
			// Below 2.0 Kg/c㎡ raises the low alarm, above 2.8 the high one. Both arm the "pressure
			// normal" voice for when readings recover. Example: 28 psi gives 1.97, shown as 1.95,
			// which warns.
			if (kgcm < MIN_KGCM2) {
				shouldBeWarning = true;
				isPressureNormal = false;
				if (App.isInWarningCycle == false) {
					App.isInWarningCycle = true;
					App.showAlarmDialog(MainUI_TPMS_CN.this,
							App.WARNING_TYPE_PRESSURE_LOW);
					shouldPlayPressureNormalVoice = true;
				}
			} else if (kgcm > MAX_KGCM2) {
				shouldBeWarning = true;
				isPressureNormal = false;
				if (App.isInWarningCycle == false) {
					App.isInWarningCycle = true;
					App.showAlarmDialog(MainUI_TPMS_CN.this,
							App.WARNING_TYPE_PRESSURE_HIGH);
					shouldPlayPressureNormalVoice = true;
				}
			} else {
				isPressureNormal = true;
			}
		}
		switch (whichTpms) {
		case 1:
			mTextView_psi_1.setText(result + " "
					+ pressure_unit);
			// Red marks an out-of-range reading even when the alarm dialog was skipped because a
			// warning cycle was already active.
			if (shouldBeWarning) {
				mTextView_psi_1.setTextColor(Color.RED);
			} else {
				mTextView_psi_1.setTextColor(getResources().getColor(
						R.color.data_blue));
			}
			setBatteryLevel(mImgView_battery_1, batteryLevel);
			// The normal flag is stored per slot for the all-slots check in setTpmsAliveUI.
			mArray_pressure_normal[0] = isPressureNormal;
			break;
		case 2:
			mTextView_psi_2.setText(result + " "
					+ pressure_unit);
			if (shouldBeWarning) {
				mTextView_psi_2.setTextColor(Color.RED);
			} else {
				mTextView_psi_2.setTextColor(getResources().getColor(
						R.color.data_blue));
			}
			setBatteryLevel(mImgView_battery_2, batteryLevel);
			mArray_pressure_normal[1] = isPressureNormal;
			break;
		case 3:
			if (mTextView_psi_3 != null) {
				mTextView_psi_3.setText(result + " "
						+ pressure_unit);
				if (shouldBeWarning) {
					mTextView_psi_3.setTextColor(Color.RED);
				} else {
					mTextView_psi_3.setTextColor(getResources().getColor(
							R.color.data_blue));
				}
				setBatteryLevel(mImgView_battery_3, batteryLevel);
				mArray_pressure_normal[2] = isPressureNormal;
			}
			break;
		case 4:
			if (mTextView_psi_4 != null) {
				mTextView_psi_4.setText(result + " "
						+ pressure_unit);
				if (shouldBeWarning) {
					mTextView_psi_4.setTextColor(Color.RED);
				} else {
					mTextView_psi_4.setTextColor(getResources().getColor(
							R.color.data_blue));
				}
				setBatteryLevel(mImgView_battery_4, batteryLevel);
				mArray_pressure_normal[3] = isPressureNormal;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Bands are ≤20, ≤40, ≤60, ≤80 and above; for example, 55 shows battery_60. A level of 20 or
	 * less also raises the battery-low alarm when no warning cycle is active. The icon is always
	 * made visible because clearTPMS_data hides it.
	 */
	private void setBatteryLevel(ImageView imgView, int batteryLevel) {
		// A level of 0 or below also falls in the lowest band and raises the alarm.
		if (batteryLevel <= 20) {
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.battery_20));
			if (App.isInWarningCycle == false) {
				App.isInWarningCycle = true;
				App.showAlarmDialog(MainUI_TPMS_CN.this,
						App.WARNING_TYPE_BATTERY_LOW);
			}
		} else if (batteryLevel > 20 && batteryLevel <= 40) {
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.battery_40));
		} else if (batteryLevel > 40 && batteryLevel <= 60) {
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.battery_60));
		} else if (batteryLevel > 60 && batteryLevel <= 80) {
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.battery_80));
		} else if (batteryLevel > 80) {
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.battery_100));
		}
		imgView.setVisibility(View.VISIBLE);
	}

	/**
	 * result is a whole Celsius number as text. A null unit is shown as Celsius without
	 * conversion. Any unit other than Celsius, ignoring case, is converted with tempC2F and
	 * labelled with the stored unit text. Slots 3 and 4 are skipped when the layout lacks them.
	 */
	public void setTemp(String result, int whichTpms) {
		String temp_unit = App.gCurrent_vehicle_info.getTemperature_unit();
		if (temp_unit == null) {
			temp_unit = App.TEMPERATURE_UNIT_C;
		} else {
			if (temp_unit.equalsIgnoreCase(App.TEMPERATURE_UNIT_C)) {

			} else {
				result = tempC2F(Integer.valueOf(result));
			}
		}

		switch (whichTpms) {
		case 1:
			mTextView_temp_1
					.setText(result + " " + temp_unit);
			break;
		case 2:
			mTextView_temp_2
					.setText(result + " " + temp_unit);
			break;
		case 3:
			if (mTextView_temp_3 != null) {
				mTextView_temp_3.setText(result + " "
						+ temp_unit);
			}
			break;
		case 4:
			if (mTextView_temp_4 != null) {
				mTextView_temp_4.setText(result + " "
						+ temp_unit);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Rounds half up to a whole degree. For example 21 °C gives 1.8 × 21 + 32 = 69.8, shown as
	 * "70", and 25 °C gives exactly 77.
	 */
	private String tempC2F(int tempC) {
		int result_int = new BigDecimal((float) (1.8 * tempC + 32.0)).setScale(0,
				BigDecimal.ROUND_HALF_UP).intValue();
		return String.valueOf(result_int);
	}

	/**
	 * Restores the vehicle saved as last_vehicle_id when it is still stored, otherwise selects the
	 * first vehicle. With no vehicles stored, a default 4-wheel vehicle in Kg/c㎡ and ℃ is inserted
	 * and selected. If that insert fails, no vehicle is selected.
	 */
	private void init() {
		// Order matters here. The action bar creates the settings button that the main menu
		// anchors to. The inflater, container and vehicle menu must exist before a selection calls
		// initLayout_vehicle.
		setUpActionBar();
		createPopupMainMenu();
		mInflater = LayoutInflater.from(this);
		mRelativeLayout_vehicle_container = (RelativeLayout) findViewById(R.id.relativeLayout_vehicle);
		createPopupMenu_vehicles();
		if (App.gArraylist_vehicle_info.size() > 0) {
			int index = 0;
			int last_vehicle_id = App.gSharedPreferences.getInt(
					App.KEY_LAST_VEHICLE_ID, -1);
			if (last_vehicle_id != -1) {// 之前设置过

				for (VehicleInfo info : App.gArraylist_vehicle_info) {
					if (info.getId() == last_vehicle_id) {
						App.gCurrent_vehicle_info = info;
						break;
					}
					index++;
				}
				// The index reaches the list size only when the loop ends without a break, meaning
				// the saved id no longer exists.
				if (index == App.gArraylist_vehicle_info.size()) {// 已被删除
					App.gCurrent_vehicle_info = App.gArraylist_vehicle_info.get(0);
					index = 0;
				}
			} else {
				App.gCurrent_vehicle_info = App.gArraylist_vehicle_info.get(0);
				index = 0;
			}
			// The menu is rebuilt before the item is taken, so index equals both menu position and
			// list position. The selection runs through the vehicle listener so layout and icons
			// load as for a user pick.
			refreshPopupMenu_vehicles();
			mVehicleName_onMenuItemClickListener
					.onMenuItemClick(mPopupMenu_vehicles.getMenu().getItem(
							index));
		} else {
			VehicleInfo mVehicleInfo = new VehicleInfo();
			mVehicleInfo.setVehicle_name("USER_CN");
			mVehicleInfo.setVehicle_type(App.VEHICLE_TYPE_4_WHEELS);
			mVehicleInfo.setPressure_unit(App.PRESSURE_UNIT_KGCM2);
			mVehicleInfo.setTemperature_unit(App.TEMPERATURE_UNIT_C);
			// The default vehicle is reloaded from the database list, not taken from the local
			// object, before the first entry is selected.
			boolean ret = App.gDbOperator
					.insertVehicleInfo2Db(mVehicleInfo);
			if (ret) {
				App.refresh_gArrayList_vehicle_info();

				App.gCurrent_vehicle_info = App.gArraylist_vehicle_info.get(0);

				refreshPopupMenu_vehicles();
				mVehicleName_onMenuItemClickListener
						.onMenuItemClick(mPopupMenu_vehicles.getMenu()
								.getItem(0));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		App.keepScreenOn(this, true);
		// onServiceConnected runs on the main thread after onCreate returns, so App.gMainHandler,
		// assigned on the next line, is set by the time the scan is started with it.
		bindService(App.gIntent_ble, mConnection_ble, BIND_AUTO_CREATE);
		App.gMainHandler = new MainHandler(MainUI_TPMS_CN.this);
		init();
	}

	/**
	 * Replaces the standard title with AppTitleLayout and wires its title text and settings button
	 * to onClick. The button anchors the main popup menu.
	 */
	private void setUpActionBar() {
		mAppTitleLayout = new AppTitleLayout(MainUI_TPMS_CN.this, null);

		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(mAppTitleLayout);

		mTextView_app_title = (TextView) mAppTitleLayout
				.findViewById(R.id.textView_app_title);
		mTextView_app_title.setText(R.string.app_name);
		mTextView_app_title.setClickable(true);
		mTextView_app_title.setOnClickListener(this);

		mImgBtn_user_settings = (ImageButton) mAppTitleLayout
				.findViewById(R.id.imageBtn_user_settings);
		mImgBtn_user_settings.setVisibility(View.VISIBLE);
		mImgBtn_user_settings.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// On the first resume the binding may not have finished, and then onServiceConnected
		// starts the scan instead. Later resumes restart the scan, or ask again to enable
		// Bluetooth if it is off.
		super.onResume();

		if (App.gBleService != null) {
			if (App.gBleService.isBtEnabled()) {
				App.gBleService.startBleScan(App.gMainHandler, true, null);
			} else {
				App.gBleService.enableBt(MainUI_TPMS_CN.this);
			}
		}
	}

	/**
	 * Every request code is also put in the intent as KEY_REQUEST_CODE so the started activity can
	 * read it.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra(SettingActivity.KEY_REQUEST_CODE, requestCode);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refusing to enable Bluetooth ends the activity. Accepting needs no action here.
		if (requestCode == BleService.REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {// Bluetooth enable request refused
			Toast.makeText(this,
					"Please enabled bluetooth and then launch this App",
					Toast.LENGTH_LONG).show();
			finish();

		} else if (requestCode == BleService.REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_OK) {

		} else if (requestCode == SettingActivity.REQUEST_CODE_ADD_VEHICLE
				&& resultCode == SettingActivity.RESULT_CODE_OKAY_ADD_VEHICLE) {
			// After settings return, the vehicle menu is rebuilt and the current vehicle is found
			// again by name, ignoring case. Reselecting it reloads its layout and pairing icons.
			// If names repeat, the last match wins; if none matches, the first vehicle is selected.
			if (App.gArraylist_vehicle_info.size() > 0) {
				refreshPopupMenu_vehicles();
				int index = 0;
				for (int i = 0; i < App.gArraylist_vehicle_info.size(); i++) {
					if (App.gCurrent_vehicle_info.getVehicle_name()
							.equalsIgnoreCase(
									App.gArraylist_vehicle_info.get(i)
											.getVehicle_name())) {
						index = i;
					}
				}
				mVehicleName_onMenuItemClickListener
						.onMenuItemClick(mPopupMenu_vehicles.getMenu()
								.getItem(index));
			}
		} else if (requestCode == SettingActivity.REQUEST_CODE_ADD_VEHICLE
				&& resultCode == SettingActivity.RESULT_CODE_CANCEL_ADD_VEHICLE) {
		} else if (requestCode == SettingActivity.REQUEST_CODE_SETTING
				&& resultCode == SettingActivity.RESULT_CODE_OKAY_MOD_VEHICLE) {
			// The same rebuild and reselection as after adding a vehicle, run when the settings
			// screen reports a modified vehicle.
			if (App.gArraylist_vehicle_info.size() > 0) {
				refreshPopupMenu_vehicles();
				int index = 0;
				for (int i = 0; i < App.gArraylist_vehicle_info.size(); i++) {
					if (App.gCurrent_vehicle_info.getVehicle_name()
							.equalsIgnoreCase(
									App.gArraylist_vehicle_info.get(i)
											.getVehicle_name())) {
						index = i;
					}
				}
				mVehicleName_onMenuItemClickListener
						.onMenuItemClick(mPopupMenu_vehicles.getMenu()
								.getItem(index));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The second press within 2000 ms saves the current vehicle's id as KEY_LAST_VEHICLE_ID,
		// which init reads on the next start. It then unbinds BleService and finishes. commit
		// writes synchronously before the exit.
		if (doubleBackToExitPressedOnce) {
			if (App.gCurrent_vehicle_info != null) {
				App.gSharedPreferences
						.edit()
						.putInt(App.KEY_LAST_VEHICLE_ID,
								App.gCurrent_vehicle_info.getId()).commit();
			}
			unbindService(mConnection_ble);
			finish();
			return;
		}
		doubleBackToExitPressedOnce = true;
		Toast.makeText(this,
				getResources().getString(R.string.twice_on_back_to_quit),
				Toast.LENGTH_SHORT).show();
		// The Handler is created on the main thread, so the reset runs there and does not race
		// with onBackPressed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		App.quitApp(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// For each slot, its Bluetooth icon, pressure text and temperature text all open that
		// slot's pairing dialog. Ids of other views fall through and do nothing.
		switch (v.getId()) {
		case R.id.textView_vehicle_name:
			showPopupMenu_vehicles();
			break;
		case R.id.textView_vehicle_add:
			startSettingActivity(SettingActivity.REQUEST_CODE_ADD_VEHICLE);
			break;
		case R.id.imageBtn_user_settings:
			mPopupMenu_main.show();
			break;
		case R.id.imgView_bt_icon_1:
			showPairCodeDialog(1);
			break;
		case R.id.textView_psi_1:
			showPairCodeDialog(1);
			break;
		case R.id.textView_temp_1:
			showPairCodeDialog(1);
			break;
		case R.id.imgView_bt_icon_2:
			showPairCodeDialog(2);
			break;
		case R.id.textView_psi_2:
			showPairCodeDialog(2);
			break;
		case R.id.textView_temp_2:
			showPairCodeDialog(2);
			break;
		case R.id.imgView_bt_icon_3:
			showPairCodeDialog(3);
			break;
		case R.id.textView_psi_3:
			showPairCodeDialog(3);
			break;
		case R.id.textView_temp_3:
			showPairCodeDialog(3);
			break;
		case R.id.imgView_bt_icon_4:
			showPairCodeDialog(4);
			break;
		case R.id.textView_psi_4:
			showPairCodeDialog(4);
			break;
		case R.id.textView_temp_4:
			showPairCodeDialog(4);
			break;
		default:
			break;
		}
	}

	/**
	 * Goes through the overridden startActivityForResult, so the request code is also placed in
	 * the intent for SettingActivity.
	 */
	private void startSettingActivity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Started without a request code, so onActivityResult receives nothing back from it.
	 */
	private void startAboutActivity() {
		Intent intent = new Intent();
		intent.setClass(this, AboutActivitySingleCN.class);
		startActivity(intent);
	}

	/**
	 * Handles the main popup menu. It returns false for ids it does not know, so the click is not
	 * consumed.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.action_settings:
			startSettingActivity(SettingActivity.REQUEST_CODE_SETTING);
			break;
		case R.id.action_about:
			startAboutActivity();
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Pairs a slot with the picked sensor. The item id is an index into both the slot's MAC list
	 * and its raw-data list, which must stay parallel. The slot is blanked first so readings from
	 * the previous sensor disappear. An index past the list end only shows a toast. Otherwise the
	 * sensor's raw data goes to DataOperator_TPMS.processTMPSData_only_broadcast with the slot
	 * tag, and the MAC is set on the current vehicle and saved by id and slot number. The slot
	 * icon is hidden in both cases.
	 */
	private class DeviceMac_onMenuItemClickListener
			implements PopupMenu.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int groupID = item.getGroupId();
			int itemID = item.getItemId();
			if (groupID == MENU_GROUPID_TPMS1) {
				clearTPMS_data(1);
				if (itemID >= App.gArrayList_TPMS_1.size()) {
					showNotFoundSpecificDeviceToast(1);
				} else {
					DataOperator_TPMS.processTMPSData_only_broadcast(
							App.gArrayList_TPMS_1_raw_data.get(itemID),
							"ML_TPMS_1");
					App.gCurrent_vehicle_info
							.setVehicle_mac_1(App.gArrayList_TPMS_1
									.get(itemID));
					App.gDbOperator.updateVehicleMac(
							App.gCurrent_vehicle_info.getId(), 1);
				}
				mImgView_bt_icon_1.setVisibility(View.GONE);
			} else if (groupID == MENU_GROUPID_TPMS2) {
				clearTPMS_data(2);
				if (itemID >= App.gArrayList_TPMS_2.size()) {
					showNotFoundSpecificDeviceToast(2);
				} else {
					DataOperator_TPMS.processTMPSData_only_broadcast(
							App.gArrayList_TPMS_2_raw_data.get(itemID),
							"ML_TPMS_2");
					App.gCurrent_vehicle_info
							.setVehicle_mac_2(App.gArrayList_TPMS_2
									.get(itemID));
					App.gDbOperator.updateVehicleMac(
							App.gCurrent_vehicle_info.getId(), 2);
				}
				mImgView_bt_icon_2.setVisibility(View.GONE);
			} else if (groupID == MENU_GROUPID_TPMS3) {
				clearTPMS_data(3);
				if (itemID >= App.gArrayList_TPMS_3.size()) {
					showNotFoundSpecificDeviceToast(3);
				} else {
					DataOperator_TPMS.processTMPSData_only_broadcast(
							App.gArrayList_TPMS_3_raw_data.get(itemID),
							"ML_TPMS_3");
					App.gCurrent_vehicle_info
							.setVehicle_mac_3(App.gArrayList_TPMS_3
									.get(itemID));
					App.gDbOperator.updateVehicleMac(
							App.gCurrent_vehicle_info.getId(), 3);
				}
				mImgView_bt_icon_3.setVisibility(View.GONE);
			} else if (groupID == MENU_GROUPID_TPMS4) {
				clearTPMS_data(4);
				if (itemID >= App.gArrayList_TPMS_4.size()) {
					showNotFoundSpecificDeviceToast(4);
				} else {
					DataOperator_TPMS.processTMPSData_only_broadcast(
							App.gArrayList_TPMS_4_raw_data.get(itemID),
							"ML_TPMS_4");
					App.gCurrent_vehicle_info
							.setVehicle_mac_4(App.gArrayList_TPMS_4
									.get(itemID));
					App.gDbOperator.updateVehicleMac(
							App.gCurrent_vehicle_info.getId(), 4);
				}
				mImgView_bt_icon_4.setVisibility(View.GONE);
			}
			return true;
		}
	}

	/**
	 * Selects the vehicle at the item's index in App.gArraylist_vehicle_info, so the menu must
	 * have been built from the current list. It reinflates the layout for the vehicle type, which
	 * also recreates the sensor menus, and shows the name. It hides the Bluetooth icon of every
	 * slot whose stored MAC is longer than five characters. Icons 3 and 4 are checked for null
	 * because smaller layouts lack them. Items from other groups are ignored.
	 */
	private class VehicleName_onMenuItemClickListener
			implements PopupMenu.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int groupID = item.getGroupId();
			int itemID = item.getItemId();
			if (groupID == MENU_GROUPID_VEHICLES) {
				App.gCurrent_vehicle_info = App.gArraylist_vehicle_info
						.get(itemID);
				initLayout_vehicle(App.gCurrent_vehicle_info.getVehicle_type());
				mTextView_vehicle_name.setText(App.gCurrent_vehicle_info
						.getVehicle_name());
				String mac1 = App.gCurrent_vehicle_info.getVehicle_mac_1();
				String mac2 = App.gCurrent_vehicle_info.getVehicle_mac_2();
				String mac3 = App.gCurrent_vehicle_info.getVehicle_mac_3();
				String mac4 = App.gCurrent_vehicle_info.getVehicle_mac_4();
				if (mac1 != null && mac1.length() > 5) {
					mImgView_bt_icon_1.setVisibility(View.GONE);
				}
				if (mac2 != null && mac2.length() > 5) {
					mImgView_bt_icon_2.setVisibility(View.GONE);
				}
				if (mac3 != null && mac3.length() > 5 && mImgView_bt_icon_3 != null) {
					mImgView_bt_icon_3.setVisibility(View.GONE);
				}
				if (mac4 != null && mac4.length() > 5 && mImgView_bt_icon_4 != null) {
					mImgView_bt_icon_4.setVisibility(View.GONE);
				}
			}
			return true;
		}
	}
}
