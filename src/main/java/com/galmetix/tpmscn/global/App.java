/*
 * Application subclass that builds process-wide state at startup and shares it through static
 * fields and helpers. onCreate stores the instance in singleton before calling init(), because
 * init and most static helpers reach the Context through singleton. init loads the default
 * preferences, starts BleService, registers the Bluetooth receiver, opens the vehicle database,
 * configures file logging and creates the media player. isTpmsAlive checks the scanned sensor MACs
 * in gArrayList_TPMS_1..4 against the current vehicle and tells the UI through gMainHandler.
 * showAlarmDialog combines vibration, an asset voice clip and a self-dismissing dialog, and
 * quitApp stops the service and receiver before ending the process.
 */
package com.galmetix.tpmscn.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.galmetix.tpmscn.ble.BleService;
import com.galmetix.tpmscn.ble.BtReceiver;
import com.galmetix.tpmscn.entity.DatabaseOperator;
import com.galmetix.tpmscn.entity.VehicleInfo;
import com.galmetix.tpmscn.ui.MainHandler;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class App extends Application
{
	private static final String LOGTAG = App.class.getSimpleName();

	/**
	 * Assigned in init(), so it is null until onCreate has run.
	 */
	public static SharedPreferences gSharedPreferences = null;
	public static final String KEY_LAST_VEHICLE_ID="last_vehicle_id";//get 'last selected vehicle id' from sharedPreferences
	
	private static BtReceiver gBtReceiver;
	public static Logger gLogger;
	public static final boolean LOGV_ENABLED = false;
	/**
	 * Set in onCreate and read by every static helper that needs a Context, so none of them may
	 * run before the Application is created.
	 */
	private static App singleton;

	public static MainHandler gMainHandler;
	public static BleService gBleService;
	public static Intent gIntent_ble;
	public static boolean gIsBleDeviceConnected=false;//ble device connected flag
	
	public static DatabaseOperator gDbOperator;//including operations with database: create,read,update ...
	
	public static ArrayList<VehicleInfo> gArraylist_vehicle_info;//get all information in the database. not including tpms data

	public static VehicleInfo gCurrent_vehicle_info;//hold current vehicle information
	
	/* TPMS raw data from scanning */
	public static ArrayList<String> gArrayList_TPMS_1= new ArrayList<String>();
	public static ArrayList<String> gArrayList_TPMS_2= new ArrayList<String>();
	public static ArrayList<String> gArrayList_TPMS_3= new ArrayList<String>();
	public static ArrayList<String> gArrayList_TPMS_4= new ArrayList<String>();
	// store all raw data for the 4 TPMS in all scanning processes, used to display dialog when there isn't any tpms-data
	// be matched with the current using mac addresses
	public static ArrayList<String> gArrayList_TPMS_1_raw_data= new ArrayList<String>();
	public static ArrayList<String> gArrayList_TPMS_2_raw_data= new ArrayList<String>();
	public static ArrayList<String> gArrayList_TPMS_3_raw_data= new ArrayList<String>();
	public static ArrayList<String> gArrayList_TPMS_4_raw_data= new ArrayList<String>();
	
	public static boolean isWarningNow=false; //warning dialog pop up displaying...
	public static boolean isInWarningCycle=false;// in warning cycle, which last 5 mins, when this is true, the host won't pop up warning dialog
	
	public static boolean[] gArray_tpms_alive=new boolean[4];// monitor status of the four tpms, to judge whether one of the four tpms doesn't export raw-data in gArrayList_TPMS_x for a long time.
	public final static int SCANNING_TIMES_PERIOD_FOR_DETERMINE_TPMS=3;//What is the max value if current scanning ,HOW_MANY_SCANNING_TIMES, minus last scanning ,HOW_MANY_SCANNING_TIMES, we can regard the missed tpms is dead
	public static int HOW_MANY_SCANNING_TIMES=0;
    
	//vehicle type, refer to VehicleInfo.java
	public static final int VEHICLE_TYPE_4_WHEELS=1;
	public static final int VEHICLE_TYPE_2_WHEELS_BICYCLE=2;
	public static final int VEHICLE_TYPE_2_WHEELS_MOTO=3;
	public static final int VEHICLE_TYPE_3_WHEELS_A=4;
	public static final int VEHICLE_TYPE_3_WHEELS_V=5;
	
	// warning
	private static final int WARNING_DURATION = 1*60000;//Milliseconds, the warning dialog is dismissed automatically after this time
	private static final int WARNING_INTERVAL = 5*60000;// interval millis seconds of two, single warning
	
	private static Vibrator mVibrator;// used to vibrate the phone
	private static MediaPlayer mMediaPlayer; // voice file player
	private static AssetFileDescriptor mAssetFileDescriptor;
	// warning type
	public final static int WARNING_TYPE_PRESSURE_NORMAL=200;
	public final static int WARNING_TYPE_PRESSURE_HIGH=201;
	public final static int WARNING_TYPE_PRESSURE_LOW=202;
	public final static int WARNING_TYPE_TPMS_NOT_FOUND=203;
	public final static int WARNING_TYPE_BATTERY_LOW=204;
	// dialog title, button text
	private static final String WARNING_DIALOG_TITLE = "\u8b66\u544a"; // 警告 (warning)
	private static final String WARNING_DIALOG_OKAY_BUTTON_CN = "\u77e5\u9053\u4e86"; // 知道了， okay
	// dialog message
	private static final String WARNING_PRESSURE_TOO_HIGH_CN = "\u8f6e\u80ce\u6c14\u538b\u8fc7\u9ad8\uff0c\u8bf7\u68c0\u67e5\u8f6e\u80ce"; // 轮胎气压过高，请检查轮胎 (tire pressure too high)
	private static final String WARNING_PRESSURE_TOO_LOW_CN = "\u8f6e\u80ce\u6c14\u538b\u8fc7\u4f4e\uff0c\u8bf7\u68c0\u67e5\u8f6e\u80ce"; // 轮胎气压过低，请检查轮胎 (tire pressure too low)
	private static final String WARNING_TPMS_NOT_FOUND = "TPMS\u8bbe\u5907\u672a\u8fde\u63a5"; // TPMS设备未连接 (tpms device not connected)
	private static final String WARNING_BATTERY_LOW = "TPMS\u7535\u91cf\u8fc7\u4f4e";  // TPMS电量过低  (battery too low)

	// pressure unit
	public static final String PRESSURE_UNIT_KPA="Kpa";
	public static final String PRESSURE_UNIT_BAR="Bar";
	public static final String PRESSURE_UNIT_PSI="PSI";
	public static final String PRESSURE_UNIT_KGCM2="Kg/c\u33a1";//Kg/c㎡
	//temperature unit
	public static final String TEMPERATURE_UNIT_C="\u2103";// ℃
	public static final String TEMPERATURE_UNIT_F="\u2109";// ℉

	/**
	 * Sends log4j output to a file in the external storage root. The root level is DEBUG, and
	 * loggers under org.apache are raised to ERROR so library output stays quiet.
	 */
	private static void initLogger()
	{
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "BatteryMonitor.log");
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.configure();
		gLogger = Logger.getLogger("BatteryMonitorLogTest");
	}

	/**
	 * Reads versionName for this app's own package. It returns null if the package lookup throws
	 * NameNotFoundException, so callers must allow for null.
	 */
	public static String getAppVersion()
	{
		String version = null;
		try
		{
			PackageInfo pInfo = singleton.getPackageManager().getPackageInfo(singleton.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return version;
	}

	/**
	 * Replaces the cached list with a fresh database read; call it after any insert, update or
	 * delete so that gArraylist_vehicle_info does not go stale.
	 */
	public static void refresh_gArrayList_vehicle_info()
	{
		gArraylist_vehicle_info = gDbOperator.getAllVehicleInfoFromDb();
	}
	
	/**
	 * Needs singleton as the Context, so it runs only from init() after onCreate has set it. It
	 * also fills the first vehicle list.
	 */
	private static void initDatabaseOperator()//create database 
	{
		gDbOperator=new DatabaseOperator(singleton, DatabaseOperator.DB_NAME, null, DatabaseOperator.DB_INIT_VERSION);
		gDbOperator.connect2Db();
		gArraylist_vehicle_info=gDbOperator.getAllVehicleInfoFromDb();
	}
	
	/**
	 * Sets gArray_tpms_alive[i] to true only if some scanned MAC in list i+1 equals the vehicle's
	 * mac(i+1), ignoring case. Each non-matching entry writes false, and the first match writes
	 * true and stops the loop, so the result is true exactly when any entry matches. Example: list
	 * 1 holds "aa:01" and "AA:02" and mac1 is "aa:02"; the first entry writes false and the second
	 * writes true. gCurrent_vehicle_info must be non-null.
	 */
	public static void isTpmsAlive()
	{
		// compare the mac addresses of the current vehicle with the scanned tpms mac addresses,
		// to judge whether each tpms shows up in scanning process
		
		String mac1=gCurrent_vehicle_info.getVehicle_mac_1();
		String mac2=gCurrent_vehicle_info.getVehicle_mac_2();
		String mac3=gCurrent_vehicle_info.getVehicle_mac_3();
		String mac4=gCurrent_vehicle_info.getVehicle_mac_4();
		
		// An empty list or a null vehicle MAC both leave the slot false.
		if(gArrayList_TPMS_1.size()>0)
		{
			for(String tpms_mac:gArrayList_TPMS_1)
			{
				if(mac1!=null && mac1.equalsIgnoreCase(tpms_mac))
				{
					gArray_tpms_alive[0]=true;
					break;
				}
				
				gArray_tpms_alive[0]=false;
			}
		}
		else
			gArray_tpms_alive[0]=false;

		if(gArrayList_TPMS_2.size()>0)
		{
			for(String tpms_mac:gArrayList_TPMS_2)
			{
				if(mac2!=null && mac2.equalsIgnoreCase(tpms_mac))
				{
					gArray_tpms_alive[1]=true;
					break;
				}
				gArray_tpms_alive[1]=false;
			}
		}
		else
			gArray_tpms_alive[1]=false;
		
		if(gArrayList_TPMS_3.size()>0)
		{
			for(String tpms_mac:gArrayList_TPMS_3)
			{
				if(mac3!=null && mac3.equalsIgnoreCase(tpms_mac))
				{
					gArray_tpms_alive[2]=true;
					break;
				}
				
				gArray_tpms_alive[2]=false;
			}
		}
		else
			gArray_tpms_alive[2]=false;
		
		if(gArrayList_TPMS_4.size()>0)
		{
			for(String tpms_mac:gArrayList_TPMS_4)
			{
				if(mac4!=null && mac4.equalsIgnoreCase(tpms_mac))
				{
					gArray_tpms_alive[3]=true;
					break;
				}
				gArray_tpms_alive[3]=false;
			}
		}
		else
			gArray_tpms_alive[3]=false;

		// Tells the UI with MSG_TPMS_IS_ALIVE and no payload. The message is not sent when
		// gMainHandler is null.
		sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_IS_ALIVE, MainHandler.ARG_NOTHING, MainHandler.ARG_NOTHING, null);
	}
	
	/**
	 * A single player is created once and reused; playWarningVoice resets it before each clip.
	 */
	private static void initMPlayer()
	{
		mMediaPlayer=new MediaPlayer();
	}
	
	/**
	 * Asset file names opened with AssetManager.openFd, keyed by warning type in playWarningVoice.
	 */
	private static final String FILE_VOICE_F_CN_NOT_FOUND="not_found_f_cn.m4a";// tpms not found
	private static final String FILE_VOICE_F_CN_PRESSURE_NORMAL="normal_pressure_f_cn.m4a";// normal
	private static final String FILE_VOICE_F_CN_PRESSURE_HIGH="high_pressure_f_cn.m4a";// pressure high
	private static final String FILE_VOICE_F_CN_PRESSURE_LOW="low_pressure_f_cn.m4a";// pressure low
	private static final String FILE_VOICE_F_CN_BATTERY_LOW="battery_low_f_cn.m4a";// battery low
	public static void playPressureNormalVoice()
	{
		playWarningVoice(WARNING_TYPE_PRESSURE_NORMAL);
	}
	
	/**
	 * Chooses the asset for voice_type, then reloads the shared player and plays the clip
	 * asynchronously. An IOException from opening or preparing is printed and no sound plays.
	 */
	private static void playWarningVoice(int voice_type)
	{
		try 
		{
			switch (voice_type) 
			{
			case WARNING_TYPE_PRESSURE_NORMAL:
				mAssetFileDescriptor = singleton.getAssets ().openFd(FILE_VOICE_F_CN_PRESSURE_NORMAL);
				break;
			case WARNING_TYPE_PRESSURE_HIGH:	
				mAssetFileDescriptor = singleton.getAssets ().openFd (FILE_VOICE_F_CN_PRESSURE_HIGH);
				break;
			case WARNING_TYPE_PRESSURE_LOW:
				mAssetFileDescriptor = singleton.getAssets ().openFd (FILE_VOICE_F_CN_PRESSURE_LOW);
				break;
			case WARNING_TYPE_BATTERY_LOW:	
				mAssetFileDescriptor = singleton.getAssets ().openFd (FILE_VOICE_F_CN_BATTERY_LOW);
				break;
			case WARNING_TYPE_TPMS_NOT_FOUND:	
				mAssetFileDescriptor = singleton.getAssets ().openFd(FILE_VOICE_F_CN_NOT_FOUND);
				break;
			default:
				break;
			}
			
			// reset() returns the player to the idle state, which setDataSource requires when the
			// player has already played a clip.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor(),mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength());
			mAssetFileDescriptor.close();// the player keeps its own copy of the descriptor
			// prepare() is synchronous, so start() runs only once the clip is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}	
	

	/**
	 * Shows at most one warning at a time: the isWarningNow guard turns away any call made while a
	 * dialog is up. The call starts vibration and the voice clip, then shows a dialog that is
	 * closed either by its button or by a timer after WARNING_DURATION (60000 ms). gMainHandler
	 * must already be set, because it is used here without a check.
	 */
	public static void showAlarmDialog(Activity context,int warning_type)
	{
		if(isWarningNow)
			return ;
		
		isWarningNow=true;
		vibratePhone(true);
		playWarningVoice(warning_type);
		
		// setCancelable(false) keeps back presses and outside touches from closing the dialog, so
		// only the button or the timer can clear isWarningNow and stop the vibration.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false); 
		builder.setTitle(WARNING_DIALOG_TITLE); 
		
		switch (warning_type) 
		{
		case WARNING_TYPE_PRESSURE_HIGH:
			builder.setMessage(WARNING_PRESSURE_TOO_HIGH_CN); 
			break;

		case WARNING_TYPE_PRESSURE_LOW:
			builder.setMessage(WARNING_PRESSURE_TOO_LOW_CN); 
			break;

		case WARNING_TYPE_TPMS_NOT_FOUND:
			builder.setMessage(WARNING_TPMS_NOT_FOUND); 
			break;

		case WARNING_TYPE_BATTERY_LOW:
			builder.setMessage(WARNING_BATTERY_LOW); 
			break;
			
		// An unknown type gets a dialog with a title and no message.
		default:
			break;
		}
		
		builder.setNegativeButton(WARNING_DIALOG_OKAY_BUTTON_CN, 
					new DialogInterface.OnClickListener() 
					{		
						public void onClick(DialogInterface dialog, int which) 
						{
							App.isWarningNow=false;
							vibratePhone(false);
							dialog.dismiss();
						}
					});   
		
		final AlertDialog mDialog = builder.create();
		mDialog.show();
		
		// Runs on the handler's thread after 60000 ms. It has the same effect as the button, so if
		// the user has already closed the dialog the repeat is harmless.
		gMainHandler.postDelayed(new Runnable()/* automatically dismiss the dialog */
		{   
            public void run() 
            {   
                mDialog.dismiss();
        	    App.isWarningNow=false;
                vibratePhone(false);
            }   
        }, WARNING_DURATION);
		
		// After WARNING_INTERVAL (5 × 60000 = 300000 ms) it clears isInWarningCycle. The flag is
		// not set here; callers use it to hold back new warnings during that window.
		gMainHandler.postDelayed(new Runnable() 
		{   
            public void run() 
            {   
                App.isInWarningCycle=false;
            }   
        }, WARNING_INTERVAL);
	}
	
	/**
	 * Gets the Vibrator service once and caches it. enable=true starts a repeating pattern and
	 * false cancels it.
	 */
	private static void vibratePhone(boolean enable) 
	{
		// Durations in milliseconds, alternating off and on: wait 0, then three 1000 ms buzzes
		// 1000 ms apart, then a 5000 ms pause.
		long[] pattern = {0, 1000, 1000, 1000, 1000, 1000, 5000}; // OFF/ON/...
		if (mVibrator == null) 
			mVibrator = (Vibrator) singleton.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Repeat index 0 restarts the pattern from its start, so vibration keeps going until
		// cancel() is called.
		if (enable) 
			mVibrator.vibrate(pattern, 0);
		else if (mVibrator != null) 
			mVibrator.cancel();
	}

	/**
	 * Empties both the per-scan MAC lists and the accumulated raw-data lists. After this,
	 * isTpmsAlive reports every sensor as not alive until new scan data arrives.
	 */
	public static void clearTPMS_Lists()
	{
		gArrayList_TPMS_1.clear();
		gArrayList_TPMS_2.clear();
		gArrayList_TPMS_3.clear();
		gArrayList_TPMS_4.clear();
		
		gArrayList_TPMS_1_raw_data.clear();
		gArrayList_TPMS_2_raw_data.clear();
		gArrayList_TPMS_3_raw_data.clear();
		gArrayList_TPMS_4_raw_data.clear();
	}

	/**
	 * Sleeps in 10 ms steps. With loops starting at 300 / 10 = 30 and the pre-decrement, the body
	 * runs 29 times, which is about 290 ms on the calling thread, so it should not run on the main
	 * thread.
	 */
	public static boolean waitIdle()
	{
		int timeout = 300;
		int test_interval = 10;
		int loops = timeout / test_interval;
		while (--loops > 0)
		{
			try
			{
				Thread.sleep(test_interval);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		return loops > 0;
	}

	/**
	 * Registers on the Application context, so the receiver lives as long as the process until
	 * unregBtReceiver runs.
	 */
	private void regBtReceiver()
	{
		gBtReceiver=new BtReceiver();
		
		IntentFilter gIntentFilter=new IntentFilter();
		gIntentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		gIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		gIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		gIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		
		singleton.registerReceiver(gBtReceiver, gIntentFilter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
	 * this pairs with the single regBtReceiver call.
	 */
	private static void unregBtReceiver()
	{
		singleton.unregisterReceiver(gBtReceiver);
	}

	/**
	 * The Intent is kept in gIntent_ble so that stopBleService can stop the same service.
	 */
	private static void startBleService()
	{
		gIntent_ble = new Intent(singleton, BleService.class);
		singleton.startService(gIntent_ble);
	}

	private static void stopBleService()
	{
		singleton.stopService(gIntent_ble);
	}

	/**
	 * Stops the BLE service and unregisters the receiver before killing the process, so neither
	 * keeps running after the kill.
	 */
	public static void quitApp(Activity activity)
	{
		App.stopBleService();
		App.unregBtReceiver();
		
	    android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Order matters: the preferences come first, and every step after them relies on singleton
	 * having been set in onCreate.
	 */
	private void init()
	{
		gSharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
		
		startBleService();
		regBtReceiver();
		initDatabaseOperator();
		initLogger();
		initMPlayer();
	}
	
	/**
	 * Takes a Message from the global pool and fills in what, arg1, arg2 and obj before sending it
	 * to the handler.
	 */
	public static void sendMsg2UI(Handler handler,int what,int arg1,int arg2,Object obj)
	{
		Message msg=Message.obtain();
		msg.what=what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		msg.obj=obj;
		
		if(handler!=null)
			handler.sendMessage(msg);
	}

	/**
	 * Adds or clears FLAG_FULLSCREEN on the activity's window; ON_OFF true hides the status bar.
	 */
	public static void setFullScreen(Activity activity, boolean ON_OFF)
	{
		if (ON_OFF)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON, which holds the display awake only while this activity's
	 * window is visible.
	 */
	public static void keepScreenOn(Activity activity, boolean ON_OFF)
	{
		if (ON_OFF)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must come before init(), because init and all the static helpers reach the Context
		// through singleton.
		singleton=this;

		init();
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static App getApplication()
	{
		return singleton;
	}	
}
