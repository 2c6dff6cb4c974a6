/*
 * Lets the user edit the settings of one vehicle, or enter a new one, on a single screen. The
 * caller picks the mode through the KEY_REQUEST_CODE extra: REQUEST_CODE_SETTING loads
 * App.gCurrent_vehicle_info into the views, and REQUEST_CODE_ADD_VEHICLE starts from four wheels,
 * PSI and Celsius. Clicks and checkbox changes only update the fields that track the selected
 * type, units and warning flags. Nothing is saved until back is pressed, either the system key or
 * the title-bar arrow: then the edited record is written through App.gDbOperator, the shared
 * vehicle list is refreshed, a result code is set and the activity finishes.
 */
package com.galmetix.tpmscn.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetix.tpmscn.R;
import com.galmetix.tpmscn.entity.VehicleInfo;
import com.galmetix.tpmscn.global.App;

/**
 * Handles the clicks of every selectable view and both warning checkboxes itself, so onClick and
 * onCheckedChanged pick the action by view id.
 */
public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private final static String LOGTAG = SettingActivity.class.getSimpleName();

	/**
	 * Custom action-bar view built in setUpActionBar; it holds the title text and the back arrow.
	 */
	private AppTitleLayout mAppTitleLayout = null;

	private EditText mEditText_vehicle_name = null;

	/**
	 * Target pressure inputs, one per tire; each gets its own TextWatcher_decimal, and tires 3 and
	 * 4 are disabled and cleared by enableTireInput for vehicle types with fewer wheels.
	 */
	private EditText mEditText_tire1 = null;
	private EditText mEditText_tire2 = null;
	private EditText mEditText_tire3 = null;
	private EditText mEditText_tire4 = null;

	private CheckBox mChkBox_audio = null;
	private CheckBox mChkBox_vibration = null;

	private EditText mEditText_send_2_mobile_number1 = null;
	private EditText mEditText_send_2_mobile_number2 = null;

	private EditText mEditText_email_account = null;
	private EditText mEditText_email_pwd = null;

	private EditText mEditText_send_2_email_addr1 = null;
	private EditText mEditText_send_2_email_addr2 = null;

	private ImageButton mImgBtn_app_title_back = null;
	private TextView mTextView_app_title = null;

	/**
	 * Image buttons for the five vehicle types; the selected one shows its blue drawable and the
	 * others keep the gray one.
	 */
	private ImageView mImgViewBtn_vehicle_4_wheels = null;
	private ImageView mImgViewBtn_vehicle_2_wheels_bicycle = null;
	private ImageView mImgViewBtn_vehicle_2_wheels_moto = null;
	private ImageView mImgViewBtn_vehicle_3_wheels_a = null;
	private ImageView mImgViewBtn_vehicle_3_wheels_v = null;

	/**
	 * Unit buttons drawn as toggles: the selected one gets the pressed background and the app
	 * background colour as text, the rest the normal background with light gray text.
	 */
	private TextView mTextViewBtn_psi = null;
	private TextView mTextViewBtn_bar = null;
	private TextView mTextViewBtn_kpa = null;
	private TextView mTextViewBtn_kgcm2 = null;

	private TextView mTextViewBtn_C = null;
	private TextView mTextViewBtn_F = null;

	/**
	 * Written only by onCheckedChanged, so they follow the checkboxes, and the save methods turn
	 * them into 1 or 0 on the record.
	 */
	private boolean warning_audio = false;
	private boolean warning_vibration = false;

	/**
	 * Mirrors temperature_unit_selected as a flag: true means App.TEMPERATURE_UNIT_C.
	 */
	private boolean isTempC = true;

	// The vehicle type:
	// 1. 4 wheels;2. 2 wheels bicycle;3. 2 wheels moto;
	// 4. 3 wheels a;5. 3 wheels v
	// The unit of pressure
	// PSI, Bar, Kpa, Kg/c㎡
	private int vehicle_type_selected;
	/**
	 * Holds one of the App.PRESSURE_UNIT_* strings once setPressureUnitUI has matched an index; it
	 * stays null until then.
	 */
	private String pressure_unit_selected;
	private String temperature_unit_selected;

	/**
	 * Text read from the inputs at save time; both save methods fill these before copying them to
	 * a VehicleInfo.
	 */
	private String vehicle_name;
	private String goal_pressure_tire1;
	private String goal_pressure_tire2;
	private String goal_pressure_tire3;
	private String goal_pressure_tire4;
	private String mobile_number1;
	private String mobile_number2;
	private String email_account;
	private String email_pwd;
	private String mailbox_addr1;
	private String mailbox_addr2;

	/**
	 * Record built when adding a vehicle; it is created on the first valid save and reused if that
	 * save is tried again.
	 */
	private VehicleInfo mVehicleInfo = null;

	/**
	 * Mode read from the launching intent; it is 0 when the extra is missing, and then neither
	 * branch in init or onBackPressed runs.
	 */
	private int requestCode;
	/**
	 * Request codes the caller sends in the KEY_REQUEST_CODE extra, and result codes this screen
	 * returns through setResult.
	 */
	public static final int REQUEST_CODE_ADD_VEHICLE = 10011;
	public static final int REQUEST_CODE_SETTING = 10012;
	public static final int RESULT_CODE_OKAY_ADD_VEHICLE = 10021;
	public static final int RESULT_CODE_CANCEL_ADD_VEHICLE = 10022;
	public static final int RESULT_CODE_OKAY_MOD_VEHICLE = 10023;
	public static final int RESULT_CODE_CANCEL_MOD_VEHICLE = 10024;
	public static final int RESULT_CODE_OKAY_DELETE_VEHICLE = 10025;
	public static final String KEY_REQUEST_CODE = "request_code";

	/**
	 * Indices local to this screen that setPressureUnitUI maps to the App.PRESSURE_UNIT_* strings.
	 */
	private final static int INDEX_PSI = 1;
	private final static int INDEX_BAR = 2;
	private final static int INDEX_KPA = 3;
	private final static int INDEX_KGCM2 = 4;

	/**
	 * Copies each value of App.gCurrent_vehicle_info into its view, and through the UI setters
	 * also into the selection fields, so that saving without edits writes the same values back.
	 */
	private void fillTheSettingData() {

		String vehicle_name = App.gCurrent_vehicle_info.getVehicle_name();
		int vehicle_type = App.gCurrent_vehicle_info.getVehicle_type();

		String pressure_unit = App.gCurrent_vehicle_info.getPressure_unit();

		String temp_unit = App.gCurrent_vehicle_info.getTemperature_unit();

		String goal_pressure_tire1 = App.gCurrent_vehicle_info
				.getGoal_pressure_tire_1();
		String goal_pressure_tire2 = App.gCurrent_vehicle_info
				.getGoal_pressure_tire_2();
		String goal_pressure_tire3 = App.gCurrent_vehicle_info
				.getGoal_pressure_tire_3();
		String goal_pressure_tire4 = App.gCurrent_vehicle_info
				.getGoal_pressure_tire_4();

		int warning_audio = App.gCurrent_vehicle_info.getWarning_audio();
		int warning_vibration = App.gCurrent_vehicle_info
				.getWarning_vibration();

		String mobile_number_1 = App.gCurrent_vehicle_info
				.getMobile_number_1();
		String mobile_number_2 = App.gCurrent_vehicle_info
				.getMobile_number_2();

		String mailbox_account = App.gCurrent_vehicle_info
				.getMailbox_account();
		String mailbox_pwd = App.gCurrent_vehicle_info.getMailbox_pwd();

		String mailbox_addr_1 = App.gCurrent_vehicle_info.getMailbox_addr_1();
		String mailbox_addr_2 = App.gCurrent_vehicle_info.getMailbox_addr_2();

		mEditText_vehicle_name.setText(vehicle_name);

		// Also enables or clears the tire 3 and 4 inputs, so the fields of missing tires are
		// already off before their stored values are applied below.
		setVehicleTypeUI(vehicle_type);

		// The unit is matched without case against the four App strings; if none matches, no
		// button is highlighted and pressure_unit_selected keeps its previous value.
		if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_PSI)) {
			setPressureUnitUI(INDEX_PSI);
		} else if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_BAR)) {
			setPressureUnitUI(INDEX_BAR);
		} else if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_KPA)) {
			setPressureUnitUI(INDEX_KPA);
		} else if (pressure_unit.equalsIgnoreCase(App.PRESSURE_UNIT_KGCM2)) {
			setPressureUnitUI(INDEX_KGCM2);
		}

		// Any temperature unit other than the Celsius string is shown as Fahrenheit.
		if (temp_unit.equalsIgnoreCase(App.TEMPERATURE_UNIT_C)) {
			setTempUnitC_UI(true);
		} else {
			setTempUnitC_UI(false);
		}

		// Null values are skipped, so the input keeps whatever text it had; for a 2-wheel type,
		// tire 3 and 4 get their stored text set even though they are disabled.
		if (goal_pressure_tire1 != null) {
			mEditText_tire1.setText(goal_pressure_tire1);
		}
		if (goal_pressure_tire2 != null) {
			mEditText_tire2.setText(goal_pressure_tire2);
		}
		if (goal_pressure_tire3 != null) {
			mEditText_tire3.setText(goal_pressure_tire3);
		}
		if (goal_pressure_tire4 != null) {
			mEditText_tire4.setText(goal_pressure_tire4);
		}

		// Only the value 1 counts as on. Because init registered the listener before this runs, a
		// setChecked that changes the state also updates warning_audio or warning_vibration.
		if (warning_audio == 1) {
			mChkBox_audio.setChecked(true);
		} else {
			mChkBox_audio.setChecked(false);
		}
		if (warning_vibration == 1) {
			mChkBox_vibration.setChecked(true);
		} else {
			mChkBox_vibration.setChecked(false);
		}

		// The contact and mailbox fields follow the same rule: they are set only when the stored
		// value is not null.
		if (mobile_number_1 != null) {
			mEditText_send_2_mobile_number1.setText(mobile_number_1);
		}
		if (mobile_number_2 != null) {
			mEditText_send_2_mobile_number2.setText(mobile_number_2);
		}

		if (mailbox_account != null) {
			mEditText_email_account.setText(mailbox_account);
		}
		if (mailbox_pwd != null) {
			mEditText_email_pwd.setText(mailbox_pwd);
		}
		if (mailbox_addr_1 != null) {
			mEditText_send_2_email_addr1.setText(mailbox_addr_1);
		}
		if (mailbox_addr_2 != null) {
			mEditText_send_2_email_addr2.setText(mailbox_addr_2);
		}
	}

	/**
	 * Turns the tire 3 and 4 inputs on or off to match the wheel count, and clears the text of any
	 * it disables. Example: selecting the 3-wheel A type disables and empties tire 4 and
	 * re-enables tire 3. The switch reads vehicle_type_selected, which setVehicleTypeUI assigns
	 * just before calling here, so that field and the argument hold the same value.
	 */
	private void enableTireInput(int which_vehicle_type) {
		switch (vehicle_type_selected) {
		case App.VEHICLE_TYPE_4_WHEELS:
			// The enable calls are guarded, so only inputs that are currently off change.
			if (!mEditText_tire3.isEnabled()) {
				mEditText_tire3.setEnabled(true);
			}
			if (!mEditText_tire4.isEnabled()) {
				mEditText_tire4.setEnabled(true);
			}
			break;

		case App.VEHICLE_TYPE_2_WHEELS_BICYCLE:
			mEditText_tire3.setEnabled(false);
			mEditText_tire3.setText(null);
			mEditText_tire4.setEnabled(false);
			mEditText_tire4.setText(null);
			break;
		case App.VEHICLE_TYPE_2_WHEELS_MOTO:
			mEditText_tire3.setEnabled(false);
			mEditText_tire3.setText(null);
			mEditText_tire4.setEnabled(false);
			mEditText_tire4.setText(null);
			break;
		case App.VEHICLE_TYPE_3_WHEELS_A:
			mEditText_tire4.setEnabled(false);
			mEditText_tire4.setText(null);
			if (!mEditText_tire3.isEnabled()) {
				mEditText_tire3.setEnabled(true);
			}

			break;
		case App.VEHICLE_TYPE_3_WHEELS_V:
			mEditText_tire4.setEnabled(false);
			mEditText_tire4.setText(null);
			if (!mEditText_tire3.isEnabled()) {
				mEditText_tire3.setEnabled(true);
			}
			break;

		}
	}

	/**
	 * Moves the blue highlight from the previous type to the new one. The first switch turns the
	 * old selection, still held in vehicle_type_selected, back to gray; the second paints the new
	 * one blue. The field must be updated only after both switches, or the old image would stay
	 * blue.
	 */
	private void setVehicleTypeUI(int which_vehicle_type) {

		switch (vehicle_type_selected) {
		case App.VEHICLE_TYPE_4_WHEELS:
			mImgViewBtn_vehicle_4_wheels
					.setImageDrawable(getResources().getDrawable(
							R.drawable.vehicle_4_wheels_gray));
			break;

		case App.VEHICLE_TYPE_2_WHEELS_BICYCLE:
			mImgViewBtn_vehicle_2_wheels_bicycle
					.setImageDrawable(getResources().getDrawable(
							R.drawable.vehicle_2_wheels_bicycle_gray));
			break;
		case App.VEHICLE_TYPE_2_WHEELS_MOTO:
			mImgViewBtn_vehicle_2_wheels_moto
					.setImageDrawable(getResources().getDrawable(
							R.drawable.vehicle_2_wheels_moto_gray));
			break;
		case App.VEHICLE_TYPE_3_WHEELS_A:
			mImgViewBtn_vehicle_3_wheels_a
					.setImageDrawable(getResources().getDrawable(
							R.drawable.vehicle_3_wheels_a_gray));
			break;
		case App.VEHICLE_TYPE_3_WHEELS_V:
			mImgViewBtn_vehicle_3_wheels_v
					.setImageDrawable(getResources().getDrawable(
							R.drawable.vehicle_3_wheels_v_gray));
			break;
		}

		switch (which_vehicle_type) {
		case App.VEHICLE_TYPE_4_WHEELS:
			mImgViewBtn_vehicle_4_wheels.setImageDrawable(getResources()
					.getDrawable(R.drawable.vehicle_4_wheels_blue));
			break;

		case App.VEHICLE_TYPE_2_WHEELS_BICYCLE:
			mImgViewBtn_vehicle_2_wheels_bicycle
					.setImageDrawable(getResources().getDrawable(
							R.drawable.vehicle_2_wheels_bicycle_blue));
			break;
		case App.VEHICLE_TYPE_2_WHEELS_MOTO:
			mImgViewBtn_vehicle_2_wheels_moto.setImageDrawable(getResources()
					.getDrawable(R.drawable.vehicle_2_wheels_moto_blue));
			break;
		case App.VEHICLE_TYPE_3_WHEELS_A:
			mImgViewBtn_vehicle_3_wheels_a.setImageDrawable(getResources()
					.getDrawable(R.drawable.vehicle_3_wheels_a_blue));
			break;
		case App.VEHICLE_TYPE_3_WHEELS_V:
			mImgViewBtn_vehicle_3_wheels_v.setImageDrawable(getResources()
					.getDrawable(R.drawable.vehicle_3_wheels_v_blue));
			break;
		}

		// Assigned before enableTireInput because that method switches on this field, not on its
		// argument.
		vehicle_type_selected = which_vehicle_type;

		enableTireInput(which_vehicle_type);
	}

	/**
	 * Highlights one of the four pressure buttons, resets the other three, and stores the matching
	 * App unit string in pressure_unit_selected. An index outside 1 to 4 matches no case and
	 * changes nothing.
	 */
	private void setPressureUnitUI(int pressure_unit_param) {
		switch (pressure_unit_param) {
		case INDEX_PSI:
			mTextViewBtn_psi.setBackgroundResource(R.color.btn_pressed_bg_color);
			mTextViewBtn_psi.setTextColor(getResources().getColor(
					R.color.app_bg_color));

			mTextViewBtn_bar.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_bar.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_kpa.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_kpa.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_kgcm2
					.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_kgcm2.setTextColor(getResources().getColor(
					R.color.light_gray));

			pressure_unit_selected = App.PRESSURE_UNIT_PSI;
			break;
		case INDEX_BAR:
			mTextViewBtn_psi.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_psi.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_bar.setBackgroundResource(R.color.btn_pressed_bg_color);
			mTextViewBtn_bar.setTextColor(getResources().getColor(
					R.color.app_bg_color));

			mTextViewBtn_kpa.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_kpa.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_kgcm2
					.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_kgcm2.setTextColor(getResources().getColor(
					R.color.light_gray));

			pressure_unit_selected = App.PRESSURE_UNIT_BAR;
			break;
		case INDEX_KPA:
			mTextViewBtn_psi.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_psi.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_bar.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_bar.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_kpa.setBackgroundResource(R.color.btn_pressed_bg_color);
			mTextViewBtn_kpa.setTextColor(getResources().getColor(
					R.color.app_bg_color));

			mTextViewBtn_kgcm2
					.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_kgcm2.setTextColor(getResources().getColor(
					R.color.light_gray));

			pressure_unit_selected = App.PRESSURE_UNIT_KPA;
			break;
		case INDEX_KGCM2:
			mTextViewBtn_psi.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_psi.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_bar.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_bar.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_kpa.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_kpa.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_kgcm2
					.setBackgroundResource(R.color.btn_pressed_bg_color);
			mTextViewBtn_kgcm2.setTextColor(getResources().getColor(
					R.color.app_bg_color));

			pressure_unit_selected = App.PRESSURE_UNIT_KGCM2;
			break;

		}
	}

	/**
	 * Sets the isTempC flag and the stored unit string, then shows the chosen button as pressed
	 * and the other as normal.
	 */
	private void setTempUnitC_UI(boolean isC) {

		isTempC = isC;
		if (isTempC) {
			temperature_unit_selected = App.TEMPERATURE_UNIT_C;

			mTextViewBtn_C.setBackgroundResource(R.color.btn_pressed_bg_color);
			mTextViewBtn_C.setTextColor(getResources().getColor(
					R.color.app_bg_color));

			mTextViewBtn_F.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_F.setTextColor(getResources().getColor(
					R.color.light_gray));
		} else {
			temperature_unit_selected = App.TEMPERATURE_UNIT_F;
			mTextViewBtn_C.setBackgroundResource(R.color.btn_normal_bg_color);
			mTextViewBtn_C.setTextColor(getResources().getColor(
					R.color.light_gray));

			mTextViewBtn_F.setBackgroundResource(R.color.btn_pressed_bg_color);
			mTextViewBtn_F.setTextColor(getResources().getColor(
					R.color.app_bg_color));
		}
	}

	/**
	 * Finds the views, attaches this activity as their listener, then shows either the stored
	 * settings or the defaults of a new vehicle. The listeners must be in place before
	 * fillTheSettingData runs, because the warning flags are only updated through
	 * onCheckedChanged.
	 */
	private void init() {

		setUpActionBar();

		mEditText_vehicle_name = (EditText) findViewById(R.id.editText_vehicle_name);
		mImgViewBtn_vehicle_4_wheels = (ImageView) findViewById(R.id.imgView_4_wheels);
		// Image and text views are not clickable by default, so each selectable one is made
		// clickable before its listener is set.
		mImgViewBtn_vehicle_4_wheels.setClickable(true);
		mImgViewBtn_vehicle_4_wheels.setOnClickListener(this);

		mImgViewBtn_vehicle_2_wheels_bicycle = (ImageView) findViewById(R.id.imgView_2_wheels_bicycle);
		mImgViewBtn_vehicle_2_wheels_bicycle.setClickable(true);
		mImgViewBtn_vehicle_2_wheels_bicycle.setOnClickListener(this);

		mImgViewBtn_vehicle_2_wheels_moto = (ImageView) findViewById(R.id.imgView_2_wheels_moto);
		mImgViewBtn_vehicle_2_wheels_moto.setClickable(true);
		mImgViewBtn_vehicle_2_wheels_moto.setOnClickListener(this);

		mImgViewBtn_vehicle_3_wheels_a = (ImageView) findViewById(R.id.imgView_3_wheels_a);
		mImgViewBtn_vehicle_3_wheels_a.setClickable(true);
		mImgViewBtn_vehicle_3_wheels_a.setOnClickListener(this);

		mImgViewBtn_vehicle_3_wheels_v = (ImageView) findViewById(R.id.imgView_3_wheels_v);
		mImgViewBtn_vehicle_3_wheels_v.setClickable(true);
		mImgViewBtn_vehicle_3_wheels_v.setOnClickListener(this);

		mTextViewBtn_psi = (TextView) findViewById(R.id.textViewBtn_psi);
		mTextViewBtn_psi.setClickable(true);
		mTextViewBtn_psi.setOnClickListener(this);

		mTextViewBtn_bar = (TextView) findViewById(R.id.textViewBtn_bar);
		mTextViewBtn_bar.setClickable(true);
		mTextViewBtn_bar.setOnClickListener(this);

		mTextViewBtn_kpa = (TextView) findViewById(R.id.textViewBtn_kpa);
		mTextViewBtn_kpa.setClickable(true);
		mTextViewBtn_kpa.setOnClickListener(this);

		mTextViewBtn_kgcm2 = (TextView) findViewById(R.id.textViewBtn_kgcm2);
		mTextViewBtn_kgcm2.setClickable(true);
		mTextViewBtn_kgcm2.setOnClickListener(this);

		mTextViewBtn_C = (TextView) findViewById(R.id.textViewBtn_C);
		mTextViewBtn_C.setClickable(true);
		mTextViewBtn_C.setOnClickListener(this);

		mTextViewBtn_F = (TextView) findViewById(R.id.textViewBtn_F);
		mTextViewBtn_F.setClickable(true);
		mTextViewBtn_F.setOnClickListener(this);

		mEditText_tire1 = (EditText) findViewById(R.id.editText_tire1);
		mEditText_tire2 = (EditText) findViewById(R.id.editText_tire2);
		mEditText_tire3 = (EditText) findViewById(R.id.editText_tire3);
		mEditText_tire4 = (EditText) findViewById(R.id.editText_tire4);

		// Each input gets its own watcher; the watcher keeps no state, so the separate instances
		// behave alike.
		mEditText_tire1.addTextChangedListener(new TextWatcher_decimal());
		mEditText_tire2.addTextChangedListener(new TextWatcher_decimal());
		mEditText_tire3.addTextChangedListener(new TextWatcher_decimal());
		mEditText_tire4.addTextChangedListener(new TextWatcher_decimal());

		mChkBox_audio = (CheckBox) findViewById(R.id.chkBox_audio);
		mChkBox_audio.setOnCheckedChangeListener(this);

		mChkBox_vibration = (CheckBox) findViewById(R.id.chkBox_vibration);
		mChkBox_vibration.setOnCheckedChangeListener(this);

		mEditText_send_2_mobile_number1 = (EditText) findViewById(R.id.editText_warning_setting_send_to_num1);
		mEditText_send_2_mobile_number2 = (EditText) findViewById(R.id.editText_warning_setting_send_to_num2);

		mEditText_email_account = (EditText) findViewById(R.id.editText_warning_setting_send_email_account);
		mEditText_email_pwd = (EditText) findViewById(R.id.editText_warning_setting_send_email_pwd);

		mEditText_send_2_email_addr1 = (EditText) findViewById(R.id.editText_warning_setting_mail_reception1);
		mEditText_send_2_email_addr2 = (EditText) findViewById(R.id.editText_warning_setting_mail_reception2);

		// The request code decides both what is shown here and what onBackPressed does later.
		Intent intent = getIntent();
		requestCode = intent.getIntExtra(KEY_REQUEST_CODE, 0);
		if (requestCode == REQUEST_CODE_SETTING) {
			fillTheSettingData();
		} else if (requestCode == REQUEST_CODE_ADD_VEHICLE) {
			// Defaults for a new vehicle: four wheels with all tire inputs on, PSI and Celsius.
			setVehicleTypeUI(App.VEHICLE_TYPE_4_WHEELS);
			setPressureUnitUI(INDEX_PSI);
			setTempUnitC_UI(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init looks the views up in this layout, so the content view has to be set first.
		setContentView(R.layout.activity_setting);

		init();
	}

	/**
	 * Replaces the standard action bar with AppTitleLayout, titled with the settings string; its
	 * back arrow is routed to onClick, which treats it like the back key.
	 */
	private void setUpActionBar() {
		mAppTitleLayout = new AppTitleLayout(this, null);

		ActionBar actionBar = this.getActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// Shows only the custom view; this overrides the separate display flags set on the lines
		// above.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(mAppTitleLayout);

		mTextView_app_title = (TextView) mAppTitleLayout
				.findViewById(R.id.textView_app_title);
		mTextView_app_title.setText(R.string.action_settings);

		mImgBtn_app_title_back = (ImageButton) mAppTitleLayout
				.findViewById(R.id.imgBtn_app_back);
		mImgBtn_app_title_back.setImageDrawable(getResources().getDrawable(
				R.drawable.app_back));
		mImgBtn_app_title_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Saves the edits into the shared App.gCurrent_vehicle_info and writes it with
	 * updateVehicleInfo. The record is changed in place before the database call, so the in-memory
	 * copy already holds the edits even if the update returns false, in which case the screen
	 * stays open. The screen finishes only after a successful update, once the global list is
	 * reloaded.
	 */
	private void updateVehicleInfo2Db() {
		vehicle_name = mEditText_vehicle_name.getText().toString().trim();
		// Vehicle name is must.
		if (vehicle_name.length() < 1) {
			Toast.makeText(this, "The vehicle name is required",
					Toast.LENGTH_LONG).show();
			mEditText_vehicle_name.requestFocus();
		} else {
			goal_pressure_tire1 = mEditText_tire1.getText().toString();
			goal_pressure_tire2 = mEditText_tire2.getText().toString();
			goal_pressure_tire3 = mEditText_tire3.getText().toString();
			goal_pressure_tire4 = mEditText_tire4.getText().toString();

			mobile_number1 = mEditText_send_2_mobile_number1.getText()
					.toString();
			mobile_number2 = mEditText_send_2_mobile_number2.getText()
					.toString();

			email_account = mEditText_email_account.getText().toString();
			email_pwd = mEditText_email_pwd.getText().toString();
			mailbox_addr1 = mEditText_send_2_email_addr1.getText().toString();
			mailbox_addr2 = mEditText_send_2_email_addr2.getText().toString();

			App.gCurrent_vehicle_info.setVehicle_name(vehicle_name);
			App.gCurrent_vehicle_info.setVehicle_type(vehicle_type_selected);
			App.gCurrent_vehicle_info.setPressure_unit(pressure_unit_selected);
			App.gCurrent_vehicle_info
					.setTemperature_unit(temperature_unit_selected);
			// A single trailing dot is dropped before the value is stored, for example "32."
			// becomes "32". The decimal watcher allows such a value while the user types.
			if (goal_pressure_tire1.length() > 0) {
				if (goal_pressure_tire1.endsWith(".")) {
					goal_pressure_tire1 = goal_pressure_tire1.substring(0,
							goal_pressure_tire1.length() - 1);

				}
				App.gCurrent_vehicle_info
						.setGoal_pressure_tire_1(goal_pressure_tire1);
			} else {
				// Empty inputs are stored as an empty string, so clearing a field also clears the
				// saved value.
				App.gCurrent_vehicle_info.setGoal_pressure_tire_1("");
			}

			if (goal_pressure_tire2.length() > 0) {
				if (goal_pressure_tire2.endsWith(".")) {
					goal_pressure_tire2 = goal_pressure_tire2.substring(0,
							goal_pressure_tire2.length() - 1);

				}
				App.gCurrent_vehicle_info
						.setGoal_pressure_tire_2(goal_pressure_tire2);
			} else {
				App.gCurrent_vehicle_info.setGoal_pressure_tire_2("");
			}

			if (goal_pressure_tire3.length() > 0) {
				if (goal_pressure_tire3.endsWith(".")) {
					goal_pressure_tire3 = goal_pressure_tire3.substring(0,
							goal_pressure_tire3.length() - 1);

				}
				App.gCurrent_vehicle_info
						.setGoal_pressure_tire_3(goal_pressure_tire3);
			} else {
				App.gCurrent_vehicle_info.setGoal_pressure_tire_3("");
			}

			if (goal_pressure_tire4.length() > 0) {
				if (goal_pressure_tire4.endsWith(".")) {
					goal_pressure_tire4 = goal_pressure_tire4.substring(0,
							goal_pressure_tire4.length() - 1);

				}
				App.gCurrent_vehicle_info
						.setGoal_pressure_tire_4(goal_pressure_tire4);
			} else {
				App.gCurrent_vehicle_info.setGoal_pressure_tire_4("");
			}

			// The checkbox state is kept as the integer 1 or 0, the same encoding
			// fillTheSettingData reads back.
			if (warning_audio) {
				App.gCurrent_vehicle_info.setWarning_audio(1);
			} else {
				App.gCurrent_vehicle_info.setWarning_audio(0);
			}

			if (warning_vibration) {
				App.gCurrent_vehicle_info.setWarning_vibration(1);
			} else {
				App.gCurrent_vehicle_info.setWarning_vibration(0);
			}

			// Contact and mailbox fields follow the tire rule: any non-empty text is stored as
			// typed, without trimming, and empty text becomes "".
			if (mobile_number1.length() > 0) {
				App.gCurrent_vehicle_info.setMobile_number_1(mobile_number1);
			} else {
				App.gCurrent_vehicle_info.setMobile_number_1("");
			}

			if (mobile_number2.length() > 0) {
				App.gCurrent_vehicle_info.setMobile_number_2(mobile_number2);
			} else {
				App.gCurrent_vehicle_info.setMobile_number_2("");
			}

			if (email_account.length() > 0) {
				App.gCurrent_vehicle_info.setMailbox_account(email_account);
			} else {
				App.gCurrent_vehicle_info.setMailbox_account("");
			}
			if (email_pwd.length() > 0) {
				App.gCurrent_vehicle_info.setMailbox_pwd(email_pwd);
			} else {
				App.gCurrent_vehicle_info.setMailbox_pwd("");
			}

			if (mailbox_addr1.length() > 0) {
				App.gCurrent_vehicle_info.setMailbox_addr_1(mailbox_addr1);
			} else {
				App.gCurrent_vehicle_info.setMailbox_addr_1("");
			}

			if (mailbox_addr2.length() > 0) {
				App.gCurrent_vehicle_info.setMailbox_addr_2(mailbox_addr2);
			} else {
				App.gCurrent_vehicle_info.setMailbox_addr_2("");
			}

			// Refreshing the list and finishing happen only when the update reports success.
			boolean bModify = App.gDbOperator
					.updateVehicleInfo(App.gCurrent_vehicle_info);

			if (bModify) {
				// Get the vehicle info array list
				App.refresh_gArrayList_vehicle_info();

				setResult(RESULT_CODE_OKAY_MOD_VEHICLE);
				finish();
			}
		}
	}

	/**
	 * Before update or save the vehicle info,do some checking and reminding
	 * work in need.
	 */
	private void updateVehicleInfo() {
		// update the vehicle info or not
		// if update,then update and return RESULT_CODE_OKAY_MOD_VEHICLE
		// else don't update and return back to the main activity
		// while return value is RESULT_CODE_CANCEL_MOD_VEHICLE
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user has to choose one of the three buttons; CANCEL just closes
		// the dialog and leaves the screen open.
		builder.setCancelable(false);
		builder.setTitle("Information");
		builder.setMessage("Confirm to update the vehicle settings?");
		builder.setNeutralButton("CANCEL",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Validation runs only after YES: an empty name then shows the toast and
						// keeps the screen open.
						updateVehicleInfo2Db();

					}
				});
		// NO leaves both the database and the shared record unchanged and returns the cancel
		// result.
		builder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// don't update the vehicle info to db,and return back

						setResult(RESULT_CODE_CANCEL_MOD_VEHICLE);
						finish();
					}
				});

		builder.create().show();
	}

	/**
	 * Builds a new VehicleInfo from the inputs and inserts it. An empty name does not block
	 * silently: a dialog offers to leave without adding (YES) or to go on editing (NO). Unlike the
	 * update path, empty optional fields are not set on the record at all, so they keep whatever
	 * VehicleInfo starts with.
	 */
	private void addVehicleInfo2Db() {
		vehicle_name = mEditText_vehicle_name.getText().toString().trim();
		// Vehicle name is must.
		if (vehicle_name.length() < 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("Error");
			builder.setMessage("Vehicle name is empty,confirm to return without adding a vehicle?");
			builder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Don't add the vehicle info to db
							// and return the main activity
							setResult(RESULT_CODE_CANCEL_ADD_VEHICLE);
							finish();
						}
					});
			builder.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();

		} else {
			goal_pressure_tire1 = mEditText_tire1.getText().toString();
			goal_pressure_tire2 = mEditText_tire2.getText().toString();
			goal_pressure_tire3 = mEditText_tire3.getText().toString();
			goal_pressure_tire4 = mEditText_tire4.getText().toString();

			mobile_number1 = mEditText_send_2_mobile_number1.getText()
					.toString();
			mobile_number2 = mEditText_send_2_mobile_number2.getText()
					.toString();

			email_account = mEditText_email_account.getText().toString();
			email_pwd = mEditText_email_pwd.getText().toString();
			mailbox_addr1 = mEditText_send_2_email_addr1.getText().toString();
			mailbox_addr2 = mEditText_send_2_email_addr2.getText().toString();

			if (mVehicleInfo == null) {
				mVehicleInfo = new VehicleInfo();
			}
			mVehicleInfo.setVehicle_name(vehicle_name);
			mVehicleInfo.setVehicle_type(vehicle_type_selected);
			mVehicleInfo.setPressure_unit(pressure_unit_selected);
			mVehicleInfo.setTemperature_unit(temperature_unit_selected);

			// A single trailing dot is removed, for example "28." is stored as "28"; empty inputs
			// are skipped.
			if (goal_pressure_tire1.length() > 0) {
				if (goal_pressure_tire1.endsWith(".")) {
					goal_pressure_tire1 = goal_pressure_tire1.substring(0,
							goal_pressure_tire1.length() - 1);
				}
				mVehicleInfo.setGoal_pressure_tire_1(goal_pressure_tire1);
			}

			if (goal_pressure_tire2.length() > 0) {
				if (goal_pressure_tire2.endsWith(".")) {
					goal_pressure_tire2 = goal_pressure_tire2.substring(0,
							goal_pressure_tire2.length() - 1);
				}
				mVehicleInfo.setGoal_pressure_tire_2(goal_pressure_tire2);
			}

			if (goal_pressure_tire3.length() > 0) {
				if (goal_pressure_tire3.endsWith(".")) {
					goal_pressure_tire3 = goal_pressure_tire3.substring(0,
							goal_pressure_tire3.length() - 1);
				}
				mVehicleInfo.setGoal_pressure_tire_3(goal_pressure_tire3);
			}

			if (goal_pressure_tire4.length() > 0) {
				if (goal_pressure_tire4.endsWith(".")) {
					goal_pressure_tire4 = goal_pressure_tire4.substring(0,
							goal_pressure_tire4.length() - 1);
				}
				mVehicleInfo.setGoal_pressure_tire_4(goal_pressure_tire4);
			}

			if (warning_audio) {
				mVehicleInfo.setWarning_audio(1);
			} else {
				mVehicleInfo.setWarning_audio(0);
			}
			if (warning_vibration) {
				mVehicleInfo.setWarning_vibration(1);

			} else {
				mVehicleInfo.setWarning_vibration(0);
			}

			if (mobile_number1.length() > 0) {
				mVehicleInfo.setMobile_number_1(mobile_number1);
			}
			if (mobile_number2.length() > 0) {
				mVehicleInfo.setMobile_number_2(mobile_number2);
			}
			if (email_account.length() > 0) {
				mVehicleInfo.setMailbox_account(email_account);
			}
			if (email_pwd.length() > 0) {
				mVehicleInfo.setMailbox_pwd(email_pwd);
			}
			if (mailbox_addr1.length() > 0) {
				mVehicleInfo.setMailbox_addr_1(mailbox_addr1);
			}
			if (mailbox_addr2.length() > 0) {
				mVehicleInfo.setMailbox_addr_2(mailbox_addr2);
			}

			// On success the global list is reloaded, the current vehicle is switched to the new
			// entry, and the screen returns RESULT_CODE_OKAY_ADD_VEHICLE; on failure it stays
			// open.
			boolean bInsert = App.gDbOperator
					.insertVehicleInfo2Db(mVehicleInfo);

			if (bInsert) {
				// Get the vehicle info array list
				App.refresh_gArrayList_vehicle_info();

				// Refresh the App.gCurrent_vehicle_info by the vehicle info
				// added
				// just now,replace the App.gCurrent_vehicle_info
				for (VehicleInfo vehicleInfo : App.gArraylist_vehicle_info) {
					if (mVehicleInfo.getVehicle_name().equalsIgnoreCase(
							vehicleInfo.getVehicle_name())) {
						App.gCurrent_vehicle_info = vehicleInfo;
						break;
					}
				}

				setResult(RESULT_CODE_OKAY_ADD_VEHICLE);
				finish();
			}
		}
	}

	/**
	 * Back never finishes the activity directly: it always goes through the save flow of the
	 * current mode, and the screen closes only where those flows call finish. With any other
	 * request code, back has no effect.
	 */
	@Override
	public void onBackPressed() {
		// do some checking and reminding work in need.

		if (requestCode == REQUEST_CODE_SETTING) {
			updateVehicleInfo();
		} else if (requestCode == REQUEST_CODE_ADD_VEHICLE) {
			addVehicleInfo2Db();
		}
	}

	/**
	 * Dispatches by view id; the title-bar back arrow reuses onBackPressed so it shows the same
	 * confirm and save flow as the system back key.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.textViewBtn_psi:
			setPressureUnitUI(INDEX_PSI);
			break;
		case R.id.textViewBtn_bar:
			setPressureUnitUI(INDEX_BAR);
			break;
		case R.id.textViewBtn_kpa:
			setPressureUnitUI(INDEX_KPA);
			break;
		case R.id.textViewBtn_C:
			setTempUnitC_UI(true);
			break;
		case R.id.textViewBtn_F:
			setTempUnitC_UI(false);
			break;

		case R.id.imgView_4_wheels:
			setVehicleTypeUI(App.VEHICLE_TYPE_4_WHEELS);
			break;
		case R.id.imgView_2_wheels_bicycle:
			setVehicleTypeUI(App.VEHICLE_TYPE_2_WHEELS_BICYCLE);
			break;
		case R.id.imgView_2_wheels_moto:
			setVehicleTypeUI(App.VEHICLE_TYPE_2_WHEELS_MOTO);
			break;
		case R.id.imgView_3_wheels_a:
			setVehicleTypeUI(App.VEHICLE_TYPE_3_WHEELS_A);
			break;
		case R.id.imgView_3_wheels_v:
			setVehicleTypeUI(App.VEHICLE_TYPE_3_WHEELS_V);
			break;

		case R.id.textViewBtn_kgcm2:
			setPressureUnitUI(INDEX_KGCM2);
			break;

		case R.id.imgBtn_app_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the two warning flags in step with the checkboxes; the save methods read these flags,
	 * not the checkboxes.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chkBox_audio:
			warning_audio = isChecked;
			break;
		case R.id.chkBox_vibration:
			warning_vibration = isChecked;
			break;
		}
	}

	/**
	 * Limits a tire pressure input to a decimal number with at most one digit after the dot, and
	 * removes a leading dot.
	 */
	private class TextWatcher_decimal implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Do Nothing

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Do Nothing
		}

		/**
		 * Editing the Editable here makes Android call this method again with the shortened text,
		 * which trims any further excess. Both checks use temp, the text as it was before the
		 * first delete.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// ignore if the start is .
			String temp = s.toString();
			if (temp.startsWith(".")) {
				s.delete(0, 1);
			}
			// only allow to input 1 decimal
			int posDot = temp.indexOf(".");
			// A dot at index 0 is not treated as a decimal point here, because the leading-dot
			// check above handles it.
			if (posDot > 0) {
				// there is a .
				if ((temp.length() - posDot - 1) > 1) {
					// ignore 1 char if there are two decimal
					s.delete(posDot + 2, posDot + 3);
				}

			}
		}

	}
}
