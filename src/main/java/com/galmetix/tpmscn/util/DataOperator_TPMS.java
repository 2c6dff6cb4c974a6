/*
 * Decodes TPMS sensor data given as space-separated hex byte text and posts the pressure and
 * temperature to App.gMainHandler as MSG_TPMS_PSI_RESULT and MSG_TPMS_TEMP_RESULT, with the device
 * number in arg1. Two layouts are read: broadcast data with pressure in tokens 41–42, temperature
 * in 43–44 and battery in 45, where pressure is corrected for temperature, and a short form with
 * pressure in tokens 0–1 and temperature in token 2. Pressure arrives in tenths of psi and is
 * shown rounded to half a psi. A date formatter and an email format check sit alongside.
 */
package com.galmetix.tpmscn.util;

import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.ui.MainHandler;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataOperator_TPMS {
    private static final String LOGTAG = DataOperator_TPMS.class
	    .getSimpleName();

    public static boolean isClearingNow = false;

    public static final int DEVICE_TPMS_1 = 1;
    public static final int DEVICE_TPMS_2 = 2;
    public static final int DEVICE_TPMS_3 = 3;
    public static final int DEVICE_TPMS_4 = 4;

    private static final String SPACE = " ";

    /**
     * Added to each decoded temperature; 0 leaves readings unchanged.
     */
    private static final int TEMPERATURE_FIX = 0;

    public static String getCurrentDate() {
	Date date = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	return sdf.format(date);
    }

    public static boolean chkEmailAddr(String email_addr) {
	/*
	 * Email的正規式
	 */
	String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	Pattern regex = Pattern.compile(check);
	Matcher matcher = regex.matcher(email_addr);
	return matcher.matches();
    }

    // 由廣播資料解析胎壓、溫度與電量
    public static void processTMPSData_only_broadcast(String data,
	    String device_name) {
	// Needs at least 46 tokens; shorter data throws ArrayIndexOutOfBoundsException.
	String final_data[] = data.split(SPACE);
	// 我們取 tx_power[41][42] 轉換為 psi
	String result_temp = getTemperature(final_data[43] + final_data[44]);
	String result_psi = getPsiOffset(final_data[41] + final_data[42],
		result_temp);
	int batteryLevel = getBatteryLevel(final_data[45]);

	// Names other than ML_TPMS_1 to ML_TPMS_4, compared ignoring case, leave device 0, and the
	// results are still posted.
	int device = 0;
	if (device_name.equalsIgnoreCase("ML_TPMS_1")) {
	    device = DEVICE_TPMS_1;
	} else if (device_name.equalsIgnoreCase("ML_TPMS_2")) {
	    device = DEVICE_TPMS_2;
	} else if (device_name.equalsIgnoreCase("ML_TPMS_3")) {
	    device = DEVICE_TPMS_3;
	} else if (device_name.equalsIgnoreCase("ML_TPMS_4")) {
	    device = DEVICE_TPMS_4;
	}
	App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_PSI_RESULT,
		device, batteryLevel, result_psi);
	App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_TEMP_RESULT,
		device, MainHandler.ARG_NOTHING, result_temp);

    }

    public static void processTPMSData(String data, String device_name) {
	String final_data[] = data.split(SPACE);
	String result_psi = getPsi(final_data[0] + final_data[1]);
	String result_temp = getTemperature(final_data[2]);

	int device = 0;
	if (device_name.equalsIgnoreCase("ML_TPMS_1")) {
	    device = DEVICE_TPMS_1;
	} else if (device_name.equalsIgnoreCase("ML_TPMS_2")) {
	    device = DEVICE_TPMS_2;
	} else if (device_name.equalsIgnoreCase("ML_TPMS_3")) {
	    device = DEVICE_TPMS_3;
	} else if (device_name.equalsIgnoreCase("ML_TPMS_4")) {
	    device = DEVICE_TPMS_4;
	}

	App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_PSI_RESULT,
		device, MainHandler.ARG_NOTHING, result_psi);
	App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_TEMP_RESULT,
		device, MainHandler.ARG_NOTHING, result_temp);

    }

    // 16進位字串轉10進位
    private static int hexString2Int(String hexStr) {
	return Integer.parseInt(hexStr, 16);
    }

    private static String getTemperature(String hexStr) {
	boolean sign_negetive = false;

	// A leading 80 byte marks a negative value and the rest is the magnitude: "8005" gives "-5",
	// "0019" gives "25".
	if (hexStr.startsWith("80")) {
	    sign_negetive = true;
	    hexStr = hexStr.substring(2);
	}

	int result = hexString2Int(hexStr) + TEMPERATURE_FIX;

	String final_result = String.valueOf(result);

	if (sign_negetive) {
	    final_result = "-" + final_result;
	}

	return final_result;
    }

    private static String getPsi(String hexStr) {
	int result = hexString2Int(hexStr);
	String psi;

	// Raw values are tenths of psi, so anything under 5.0 psi shows as "0".
	if (result < 50) {
	    psi = "0";
	} else {
	    String str_result = String.valueOf(result);
	    // 如果最後一個位數小於０.2　直接捨棄　變０
	    // 如果大於０.２　小於０．８　顯示成０．５
	    // 如果大於０．８不保留　直接進一位
	    String str_decimal_num = str_result.substring(str_result.length() - 1);
	    int decimal_num = Integer.valueOf(str_decimal_num);

	    StringBuilder final_result = new StringBuilder(str_result);

	    // The last digit is tenths: 322 gives "32.0", 327 gives "32.5", and 328 becomes 338 then
	    // "33.0".
	    if (decimal_num <= 2) {
		final_result.setCharAt(str_result.length() - 1, '0');
	    } else if ((decimal_num > 2) && (decimal_num < 8)) {
		final_result.setCharAt(str_result.length() - 1, '5');
	    } else if (decimal_num >= 8) {
		result = result + 10;
		final_result = new StringBuilder(String.valueOf(result));
		final_result.setCharAt(final_result.length() - 1, '0');
	    }

	    final_result.insert(final_result.length() - 1, ".");
	    psi = final_result.toString();
	}
	return psi;
    }

    private static String getPsiOffset(String hexStr, String result_temp) {
	int result = hexString2Int(hexStr);
	String psi;

	if (result < 50) {
	    psi = "0";
	} else {
	    String str_result = String.valueOf(result);
	    StringBuilder final_result = new StringBuilder(str_result);
	    final_result.insert(final_result.length() - 1, ".");
	    float psi_float = Float.valueOf(final_result.toString());

	    int temp = Integer.valueOf(result_temp);
	    // Adds psi/900 per degree below 25 and subtracts it above: 32.7 at 15 gives about 33.063,
	    // rounded half up to 33.1.
	    psi_float = psi_float + psi_float / 900f * (25 - temp);
	    psi_float = new BigDecimal(psi_float).setScale(1,
		    BigDecimal.ROUND_HALF_UP).floatValue();

	    // 如果最後一個位數小於０.2　直接捨棄　變０
	    // 如果大於０.２　小於０．８　顯示成０．５
	    // 如果大於０．８不保留　直接進一位

	    String str_temp_psi = String.valueOf(psi_float);
	    final_result = new StringBuilder(str_temp_psi);
	    String str_decimal_num = final_result.substring(
		    final_result.length() - 1);
	    // After rounding to one place the float's text ends in its tenths digit, with whole values
	    // printed as "x.0"; 33.1 becomes "33.0" and 33.8 becomes 34.8 then "34.0".
	    int decimal_num = Integer.valueOf(str_decimal_num);

	    if (decimal_num <= 2) {
		final_result.setCharAt(final_result.length() - 1,
			'0');
	    } else if ((decimal_num > 2) && (decimal_num < 8)) {
		final_result.setCharAt(final_result.length() - 1,
			'5');
	    } else if (decimal_num >= 8) {
		psi_float = psi_float + 1.0f;

		str_temp_psi = String.valueOf(psi_float);
		final_result = new StringBuilder(str_temp_psi);
		final_result.setCharAt(final_result.length() - 1,
			'0');
	    }

	    psi = final_result.toString();
	}
	return psi;
    }

    /**
     * The battery byte is passed on unscaled, so "5A" gives 90.
     */
    private static int getBatteryLevel(String hexStr) {
	return hexString2Int(hexStr);
    }
}
