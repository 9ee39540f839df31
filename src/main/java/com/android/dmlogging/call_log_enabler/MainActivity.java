/*
 * Drives a logging control screen in which checkboxes toggle stored boolean options through a
 * UserSharedPreference wrapper, and two master checkboxes start or stop logging. The video-call
 * log is toggled by broadcasting an action and tracked in the static isLogEnabled, which onResume
 * reloads from another package's shared preferences. The app log starts ProcessService, shows a
 * notification through IconService and, when GPS or network location is chosen, starts
 * LogLocationService. The two logs refuse to start while the other is running, and while the app
 * log runs (pref_CALLLOG_ONGOING) most option changes are refused with a toast. onCreate must set
 * mcontext before onActivityCreated wires the listeners, and the options menu resets defaults,
 * flips field-test mode and sets log-cut timers.
 */
package com.android.dmlogging.call_log_enabler;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dmlogging.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static fields below are shared by every instance of the fragment and outlive any single view, so
 * state such as isLogEnabled and m_Toast survives the fragment being recreated.
 */
public class MainActivity extends Fragment{

	/**
	 * CALL_LOG and APP_LOG are only used as the "who" key for ChangeNotification, which picks the
	 * message and icon from them.
	 */
	private final String LOG_TAG = "LogApp";
	private final String CALL_LOG = "calllog";
	private final String APP_LOG = "applog";
	
	//ContentResolver for location settings
	private ContentResolver cr;
	//SharedPreference
	public final String pref_CALLLOG_ONGOING = "sip_IsCallLog_ongoing";
	/**
	 * These keys are passed to the get/set helpers below; pref_CALLLOG_ONGOING, above, is the
	 * running flag that gates most handlers, and this class only ever writes it as false, when the
	 * app log is stopped.
	 */
	public final String pref_UDP_CHECKED = "sip_IsUDP_checked";
	public final String pref_DDMS_CHECKED = "sip_IsDDMS_checked";
	public final String pref_PCAP_CHECKED = "sip_IsPCAP_checked";
	public final String pref_RADIO_CHECKED = "sip_IsRADIO_checked";
	public final String pref_REMOVE_BUFFER_CHECKED = "sip_IsRemoveBuffer_checked";
	public final String pref_USE_APPLOG_IN_USERMODE = "sip_IsUseApplogInUsermode";
	public final String pref_USE_GPS_CHECKED = "sip_IsUse_GPS_checked";
	public final String pref_USE_NETWORK_LOCATION_CHECKED = "sip_IsUse_Network_Location_checked";
	/**
	 * Location refresh time in seconds; 0 means one request per resume, which onResume and onPause
	 * handle by starting and stopping the location service.
	 */
	public final String pref_LOCATION_REFRESHING_TIME = "sip_Location_Refreshing_Time";
	public final String pref_IS_BUSYBOX_CHECKED = "sip_IsBUSYBOX_checked";
	public final String pref_IS_FIELDTEST_MODE = "sip_IsFieldtest_mode";
	public final String pref_IS_BUSYBOX_EXIST = "sip_IsBUSYBOX_exist";
	/**
	 * Cut timers are in minutes, as the menu dialog states, and 0 means the log is not cut.
	 */
	public final String pref_PCAP_CUT_TIMER = "sip_pcap_Cut_Timer";
	public final String pref_DDMS_CUT_TIMER = "sip_ddms_Cut_Timer";
	/**
	 * Created in onActivityCreated; every get/set helper forwards to it, so none of them may run
	 * before that point.
	 */
	private UserSharedPreference mUserSharedPreference;
	
	//Log enable preference under Make log hidden menu.
	private static SharedPreferences VTPref = null;

	//log path
	static final String Log_path = "/calllog_app/";
	/**
	 * Log_path_VT is the video-call folder that is rescanned after that log stops or is cleaned;
	 * Log_path is the app-log folder that the app-log clean button deletes.
	 */
	static final String Log_path_VT = "/calllog/";
	/**
	 * Evaluated once when the class loads, so the external storage path is fixed for the life of
	 * the process.
	 */
	static final String Folder_path =  Environment.getExternalStorageDirectory().getPath();

	//app status feedback
	public static boolean isLogEnabled = false;//Video call's call log option status.
	/**
	 * Kept equal to applog_checkbox's checked state by ChangeCheckboxStatus.
	 */
	public static boolean isLogEnabled_applog = false;// Application call log option status.
	/**
	 * True only when Build.TYPE is exactly "eng"; on any other build onActivityCreated forces PCAP
	 * and UDP off and disables their checkboxes.
	 */
	public static boolean isEngBinary = "eng".equals(Build.TYPE);
	//inform message
	public static Toast m_Toast = null;  
	/**
	 * Set true in onResume and false in onPause.
	 */
	public static boolean isActivityActive = false;

	//current context
	public Context mcontext;

	//UI;	
	CheckBox enable_checkbox;
	/**
	 * All checkboxes are bound in onActivityCreated; updateCheckboxStatus dereferences each of
	 * them, so it must run after that.
	 */
	CheckBox applog_checkbox;
	CheckBox ddms_log_checkbox;
	CheckBox pcap_log_checkbox;
	CheckBox udp_checkbox;
	CheckBox radio_log_checkbox;
	CheckBox remove_buffer_checkbox;
	CheckBox use_gps_checkbox;
	CheckBox use_network_location_checkbox;
	Button clean_appLog_button;
	Button clean_button;
	/**
	 * A Button whose label shows the stored refresh time, for example "30 Sec refreshing" or
	 * "Onetime refreshing" for 0.
	 */
	Button location_refreshing_time_text;
	
	//1st hidden menu.
	public final int first_MENU = 1;
	//2nd hidden menu.
	public final int second_MENU = 2;
	//3rd hidden menu.
	public final int third_MENU = 3;
	//4th hidden menu.
	public final int forth_MENU = 4;
		
	/**
	 * Inflates without a parent, and the controls are later found through
	 * getActivity().findViewById, which works only once this view is attached to the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/*inflate the ui view*/
		View view = inflater.inflate(R.layout.activity_main, null);
		return view;
	}
	
	
	/**
	 * Wires every control and relies on mcontext, which onCreate has already set from the
	 * activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//get ContentResolver for set GPS enabler
		cr = mcontext.getContentResolver();
		mUserSharedPreference = new UserSharedPreference(mcontext);
		
		/*
		 * make button area.
		 */
		//make video call log Enable Button
		enable_checkbox = (CheckBox)getActivity().findViewById(R.id.enable_button);
		// Refuses to start the video-call log while the app log runs; otherwise it broadcasts the
		// toggle action and flips local state. The checkbox and notification are given
		// !isLogEnabled before the flag itself is flipped, so these three lines must stay in this
		// order.
		enable_checkbox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//if applog is set but not finished, make toast and don't go in.
				if(mUserSharedPreference.getBoolean_pref(pref_CALLLOG_ONGOING) && !isLogEnabled){
					ShowToast("Disable Log on this app!!" , Toast.LENGTH_SHORT);
					ChangeCheckboxStatus(enable_checkbox,false);
				}
				//otherwise, start or stop video call log according to video call log status
				else{
					// The same action is sent to both start and stop; the intent carries no extra
					// saying which one is wanted.
					Intent intent = new Intent("com.pantech.action.CALL_LOG_ENABLE");
					mcontext.sendBroadcast(intent);
					ChangeCheckboxStatus(enable_checkbox,!isLogEnabled);
					ChangeNotification(CALL_LOG,!isLogEnabled);
					isLogEnabled = !isLogEnabled;
					if(!isLogEnabled){
						// Sends MEDIA_MOUNTED for the video-call folder, asking the system to
						// rescan it so the finished log files show up.
						mcontext.sendBroadcast( new Intent (Intent.ACTION_MEDIA_MOUNTED , Uri.parse("file://" + new File( Folder_path + Log_path_VT ))));
					}
				}
			}//onClick
		});
		
		//make "Clean" Button
		clean_button = (Button)getActivity().findViewById(R.id.clean_button);
		// Asks for confirmation, then broadcasts the remove action and rescans the video-call
		// folder; unlike the app-log clean button it has no running check.
		clean_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getActivity())						
				 .setTitle("Clean All Logs?")
				    .setMessage("To clean all logs, Click OK")
				    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				        	// continue with delete
							Intent intent = new Intent("com.pantech.action.CALL_LOG_REMOVE");
							mcontext.sendBroadcast(intent);
							mcontext.sendBroadcast( new Intent (Intent.ACTION_MEDIA_MOUNTED , Uri.parse("file://" + new File( Folder_path + Log_path_VT ))));
				        }
				     })
				    .setNegativeButton("No", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) { 
				            // do nothing
				        	dialog.cancel(); 
				        }
				     })
				     .create().show();
			}
		});
		
		// Without READ_LOGS a warning dialog is shown and the app-log checkbox, whose view id is
		// pcap_button, is disabled; either dialog button only closes the dialog.
		if(mcontext.checkCallingOrSelfPermission(Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED){
			new AlertDialog.Builder(getActivity())						
			 .setTitle("Doesn't have READ_LOGS permission!!")
			    .setMessage("You installed app with wrong signing.\nGet Signed or Give permission!!")
			    .setPositiveButton("Close this app", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        }
			     })
			    .setNegativeButton("Use without permission", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	// do nothing
			        }
			     })
			     .create().show();
			getActivity().findViewById(R.id.pcap_button).setEnabled(false);
		}
		
		//make "Enable" Button
		applog_checkbox = (CheckBox)getActivity().findViewById(R.id.pcap_button);
		// Starting needs the video-call log off and at least one of DDMS, PCAP or RADIO checked;
		// UDP alone does not count. Stopping kills the service, clears the running flag, stops
		// location updates, removes the notification, then asks for a suffix for the log file
		// names.
		applog_checkbox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//if app log is not on going, start it.
				if(!getBoolean_pref(pref_CALLLOG_ONGOING)){
					//if video call log is not on going
					if(!isLogEnabled){
						//no logs checked => show message
						if(!getBoolean_pref(pref_DDMS_CHECKED) && !getBoolean_pref(pref_PCAP_CHECKED)
								&& !getBoolean_pref(pref_RADIO_CHECKED)){
							ChangeCheckboxStatus(applog_checkbox,false);
							ShowToast("No logs has been checked" , Toast.LENGTH_SHORT);
						}
						//at least 1 logs - checked => Process Start
						else{
							// The service is started first because startLogProcess reads the
							// remove-buffer option at that moment; location updates follow only if
							// GPS or network location is checked.
							startLogProcess();
							ChangeCheckboxStatus(applog_checkbox,true);
							ChangeNotification(APP_LOG,true);
							requestLocationUpdate();
						}
					}//if isLogEnabled
					//if video call log is already on going, then make toast and return.
					else{
						ChangeCheckboxStatus(applog_checkbox,false);
						ShowToast("Disable Log on Hidden menu!!", Toast.LENGTH_SHORT);
						return;
					}
				}
				//stop app log and add String parameter on logs 
				else if(getBoolean_pref(pref_CALLLOG_ONGOING)){
					ChangeCheckboxStatus(applog_checkbox,false);
					killLogprocess();
					setBoolean_pref(pref_CALLLOG_ONGOING, false);
					removeLocationUpdate();
					// Runs after the checkbox is unchecked, because ChangeNotification removes the
					// notification only when applog_checkbox is not checked.
					ChangeNotification(APP_LOG,false);	
					
					final EditText input = new EditText(mcontext);
					// The dialog cannot be cancelled; an empty entry keeps the file names. With
					// the entry "test", the DDMS file becomes ddms_fileName + "_test.txt", the
					// radio file ddms_fileName + "_radio_test.txt" and the pcap file pcap_fileName
					// + "_test.pcap".
					new AlertDialog.Builder(getActivity()).setTitle("Add String to file name").setView(input)
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    	public void onClick(DialogInterface dialog, int whichButton) {
                    	   String value = input.getText().toString();    
                    	   if(!value.equals("")){
                    		   // Paths come from static fields of ProcessService; reNameFile skips
                    		   // files that do not exist, and its result is ignored here.
                    		   reNameFile(new File (ProcessService.arg_ddms), new File (ProcessService.ddms_fileName + "_" + value + ".txt"));
                    		   reNameFile(new File (ProcessService.arg_radio), new File (ProcessService.ddms_fileName + "_radio_" + value + ".txt"));
                    		   reNameFile(new File (ProcessService.arg_pcap), new File (ProcessService.pcap_fileName + "_" + value + ".pcap"));
                    	   }
                    }
					}).create().show();
		
				}
			}//onClick
		});
		
		//make DDMS Log Button
		ddms_log_checkbox = (CheckBox)getActivity().findViewById(R.id.ddms_log_button);
		// The four log options share one toggle handler, which refuses changes while the app log
		// runs.
		CheckBoxClickListenerGenerater(ddms_log_checkbox,pref_DDMS_CHECKED);
		
		//make PCAP Log Button
		pcap_log_checkbox = (CheckBox)getActivity().findViewById(R.id.pcap_log_button);
		CheckBoxClickListenerGenerater(pcap_log_checkbox,pref_PCAP_CHECKED);
		
		//make RADIO Log Button
		radio_log_checkbox = (CheckBox)getActivity().findViewById(R.id.radio_log_button);
		CheckBoxClickListenerGenerater(radio_log_checkbox,pref_RADIO_CHECKED);
		
		//make UDP Log Button
		udp_checkbox = (CheckBox)getActivity().findViewById(R.id.udp_button);
		CheckBoxClickListenerGenerater(udp_checkbox,pref_UDP_CHECKED);
		
		


		//make Remove Buffer Button
		remove_buffer_checkbox = (CheckBox)getActivity().findViewById(R.id.remove_buffer_button);
		// Toggles the remove-buffer option without a running check; the value only takes effect at
		// the next startLogProcess.
		remove_buffer_checkbox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!getBoolean_pref(pref_REMOVE_BUFFER_CHECKED)){
					setBoolean_pref(pref_REMOVE_BUFFER_CHECKED, true);
					
					ChangeCheckboxStatus(remove_buffer_checkbox,true);
				}
				else{
					setBoolean_pref(pref_REMOVE_BUFFER_CHECKED, false);
					ChangeCheckboxStatus(remove_buffer_checkbox,false);
				}
			}
		});
		
		
		
		//make Location refreshing time
		location_refreshing_time_text = (Button)getActivity().findViewById(R.id.location_refreshing_time_text);
		// The label is set from the stored value here and again after each edit in the dialog
		// below.
		int refreshingTime = getInt_pref(pref_LOCATION_REFRESHING_TIME);
		if(refreshingTime == 0){
			location_refreshing_time_text.setText("Onetime refreshing");
		}
		else{
			location_refreshing_time_text.setText(refreshingTime+" Sec refreshing");
		}
		
		// Editable only while the app log is not running; the field accepts digits only and at
		// most 5 characters, so values run from 0 to 99999 seconds.
		location_refreshing_time_text.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!getBoolean_pref(pref_CALLLOG_ONGOING)){
					final EditText input = new EditText(mcontext);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setText(Integer.toString(getInt_pref(pref_LOCATION_REFRESHING_TIME)));
					input.setSingleLine();
					int maxLength = 5;
					InputFilter[] filterArray = new InputFilter[1];
					filterArray[0] = new InputFilter.LengthFilter(maxLength);
					input.setFilters(filterArray);
					new AlertDialog.Builder(getActivity()).setTitle("Set Location refreshing time\n(Seconds)").setMessage("Set '0' to refresh\nonce/activity resume").setView(input)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                   	public void onClick(DialogInterface dialog, int whichButton) {                    	   
                       String value = input.getText().toString(); 
                       
                          // An emptied field keeps the time.
                          try {
                              setInt_pref(pref_LOCATION_REFRESHING_TIME, Integer.parseInt(value) );
                          } catch (NumberFormatException e) {
                              e.printStackTrace();
                          }
                          
                          // Re-read from the store, so the label shows the saved value whether or
                          // not the parse above succeeded.
                          int refreshingTime = getInt_pref(pref_LOCATION_REFRESHING_TIME);
                          
                          if(refreshingTime == 0){
                        		location_refreshing_time_text.setText("Onetime refreshing");
                          }
                          else{
                        		location_refreshing_time_text.setText(refreshingTime+" Sec refreshing");
                          }
                       }
					}).create().show();
				}
				else{
					ShowToast("Call log is onging!!" , Toast.LENGTH_SHORT);
				}
			}
		});
		
		//make Use GPS Button
		use_gps_checkbox = (CheckBox)getActivity().findViewById(R.id.use_gps_button);
		// GPS and network location use the shared toggle; unchecking them also turns the system
		// provider off through uncheckedOnClick.
		CheckBoxClickListenerGenerater(use_gps_checkbox,pref_USE_GPS_CHECKED);
		
		
		//make Use Network Location Button
		use_network_location_checkbox = (CheckBox)getActivity().findViewById(R.id.use_network_location_button);
		CheckBoxClickListenerGenerater(use_network_location_checkbox,pref_USE_NETWORK_LOCATION_CHECKED);

		//make "Clean" Button
		clean_appLog_button = (Button)getActivity().findViewById(R.id.clean_appLog_button);
		// Refused while the app log runs; on confirmation it deletes each entry directly inside
		// the app-log folder, then the folder, then asks for a rescan.
		clean_appLog_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!getBoolean_pref(pref_CALLLOG_ONGOING)){
					new AlertDialog.Builder(getActivity())						
					 .setTitle("Clean All Logs?")
					    .setMessage("To clean all logs, Click OK")
					    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) { 
					        	// continue with delete
					        	File file = new File( Folder_path + Log_path );
					      		
						      	if( file.exists() ){  
					              	File childFileList[] = file.listFiles();

					              	for( File childFile : childFileList ) {
					              			childFile.delete();  //파일 삭제 
					              	}

					              	file.delete();  
					              	
					              	// Rescans the removed folder so the deleted logs disappear
					              	// from media listings.
					              	mcontext.sendBroadcast( new Intent (Intent.ACTION_MEDIA_MOUNTED , Uri.parse("file://" + new File( Folder_path + Log_path ))));
					              	Log.d(LOG_TAG, "(Make Call log) - Remove Call log folder ");
					              	ShowToast("App Call Log - Removed!!",Toast.LENGTH_SHORT);
					            } else{
					            	ShowToast("App Call Log - Doesn't exist!!",Toast.LENGTH_SHORT);
					            }
					        }
					     })
					    .setNegativeButton("No", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) { 
					            // do nothing
					        	dialog.cancel(); 
					        }
					     })
					     .create().show();
				}
				else{
					ShowToast("Log process is Enabled, Disable Log process" , Toast.LENGTH_SHORT);
				}
			}
		});
		
		/*
		 * check build_type (user or eng) to disable option that available only on eng build.
		 */
		LinearLayout LL = (LinearLayout)getActivity().findViewById(R.id.activity_main);
		// User builds force PCAP and UDP off in storage and disable their checkboxes; eng builds
		// instead remove the user-mode notice text from the layout.
		if(!isEngBinary){
			Log.d(LOG_TAG, "Make log > User Build!!");
			setBoolean_pref(pref_PCAP_CHECKED, false);
			ChangeCheckboxStatus(pcap_log_checkbox,false);
			pcap_log_checkbox.setEnabled(false);
			
			setBoolean_pref(pref_UDP_CHECKED, false);
			ChangeCheckboxStatus(udp_checkbox,false);
			udp_checkbox.setEnabled(false);
		}
		else{
			LL.removeViewInLayout(getActivity().findViewById(R.id.usermode_text));
		}
		
		
	
		
	}
	
	/**
	 * Factory used to create the fragment without arguments.
	 */
	public static MainActivity newInstance(){
		return new MainActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Stores the application context before super.onCreate; every service start, broadcast and
		// toast in this class goes through it.
		mcontext = getActivity().getApplicationContext();
		super.onCreate(savedInstanceState);
			
	}
	
	//toggle the given preference and checkbox on click, unless call log is on going.
	public void CheckBoxClickListenerGenerater(final CheckBox checkbox, final String pref){
		checkbox.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// When the app log runs, the checkbox is reset to the stored value, because a
				// CheckBox has already toggled its own checked state before this listener is
				// called.
				if(!getBoolean_pref(pref_CALLLOG_ONGOING)){
					if(!getBoolean_pref(pref)){
						setBoolean_pref(pref, true);
						// The hook is called after the new value is stored, so it sees the updated
						// preference.
						checkedOnClick(pref);
						ChangeCheckboxStatus(checkbox,true);
					}
					else{
						setBoolean_pref(pref, false);
						uncheckedOnClick(pref);
						ChangeCheckboxStatus(checkbox,false);
					}
				}//if;
				else{
					ChangeCheckboxStatus(checkbox,getBoolean_pref(pref));
					ShowToast("Call log is onging!!" , Toast.LENGTH_SHORT);
				}
			}
		});
	}
		
	/**
	 * Does nothing; turning an option on has no side effect beyond the stored value.
	 */
	public void checkedOnClick(final String pref){
	}
	
	/**
	 * Clearing the GPS option turns the system GPS provider off and sets assisted GPS to 0;
	 * clearing network location turns the network provider off. Any other key has no effect.
	 */
	public void uncheckedOnClick(final String pref){
		if(pref.equals(pref_USE_GPS_CHECKED)){
			//set GPS disabled on Location service
			if(Settings.Secure.isLocationProviderEnabled(cr,LocationManager.GPS_PROVIDER)){
				Settings.Secure.setLocationProviderEnabled( cr , LocationManager.GPS_PROVIDER, false );
			}
			
			// The default of 1 means a missing setting counts as enabled and is written as 0.
			if(Settings.Secure.getInt(cr, "assisted_gps_enabled",1) !=0){
				Settings.Secure.putInt(cr, "assisted_gps_enabled",0);
			}
		}
		else if(pref.equals(pref_USE_NETWORK_LOCATION_CHECKED)){
		
			if(Settings.Secure.isLocationProviderEnabled(cr,LocationManager.NETWORK_PROVIDER)){
				Settings.Secure.setLocationProviderEnabled( cr , LocationManager.NETWORK_PROVIDER, false );
			}
		}
	}

	/**
	 * Reloads the video-call flag from the other package's preferences, with MODE_MULTI_PROCESS so
	 * values written by that process are read; if that package is missing, the flag keeps its last
	 * value. It then syncs checkboxes and notification and, for refresh time 0, requests one
	 * location update per resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			VTPref = mcontext.createPackageContext("com.pantech.app.vt", Context.CONTEXT_IGNORE_SECURITY)
			.getSharedPreferences("Preferences.pref", Context.MODE_MULTI_PROCESS);						
			isLogEnabled = VTPref.getBoolean("sip_IsCallLogEnabled", false);
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e(LOG_TAG, "Make log > get SharedPreference failed!!");
			e1.printStackTrace();
		}
		
		updateCheckboxStatus();
		// With false this removes the notification only if the app-log checkbox is unchecked, so a
		// running app log keeps its notification.
		ChangeNotification(CALL_LOG,isLogEnabled);
		if(getBoolean_pref(pref_CALLLOG_ONGOING) && getInt_pref(pref_LOCATION_REFRESHING_TIME) == 0){
			requestLocationUpdate();
		}
		isActivityActive = true;
	
	}	

	/**
	 * Pairs with onResume: for refresh time 0 the location service runs only while the screen is
	 * visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(getBoolean_pref(pref_CALLLOG_ONGOING) && getInt_pref(pref_LOCATION_REFRESHING_TIME) == 0){
			removeLocationUpdate();
		}
		isActivityActive = false;
	}
	
	/**
	 * Brings every checkbox in line with stored state; ChangeCheckboxStatus also refreshes
	 * isLogEnabled_applog from the running flag.
	 */
	public void updateCheckboxStatus(){
		ChangeCheckboxStatus(enable_checkbox,isLogEnabled);
		ChangeCheckboxStatus(applog_checkbox,getBoolean_pref(pref_CALLLOG_ONGOING));
		ChangeCheckboxStatus(ddms_log_checkbox,getBoolean_pref(pref_DDMS_CHECKED));
		ChangeCheckboxStatus(remove_buffer_checkbox,getBoolean_pref(pref_REMOVE_BUFFER_CHECKED));
		ChangeCheckboxStatus(udp_checkbox,getBoolean_pref(pref_UDP_CHECKED));
		ChangeCheckboxStatus(radio_log_checkbox,getBoolean_pref(pref_RADIO_CHECKED));
		ChangeCheckboxStatus(pcap_log_checkbox,getBoolean_pref(pref_PCAP_CHECKED));
		ChangeCheckboxStatus(use_gps_checkbox,getBoolean_pref(pref_USE_GPS_CHECKED));
		ChangeCheckboxStatus(use_network_location_checkbox,getBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED));
	} 
	
	/**
	 * Only the second and fourth items are added here, as "Set default" and "Set log cutting
	 * timer".
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, second_MENU, 0, "Set default");
	     menu.add(0, forth_MENU, 0, "Set log cutting timer");
	     
	     super.onCreateOptionsMenu(menu,inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()){
	    case first_MENU:
	    	// Flips the user-mode app-log option; nothing in this class reads it back.
	    	setBoolean_pref(pref_USE_APPLOG_IN_USERMODE, !getBoolean_pref(pref_USE_APPLOG_IN_USERMODE) );
	          break;
	    case second_MENU:
	    	// Resetting to defaults is refused while the app log runs.
	    	if(!getBoolean_pref(pref_CALLLOG_ONGOING)){
	    		mUserSharedPreference.setDefault_pref();
	    	}
	    	else{
	    		ShowToast("Call log is onging!!" , Toast.LENGTH_SHORT);
	    	}
	    	break;
	    case third_MENU:
	    	// Flips field-test mode. Turning it on forces GPS and network location to checked; if
	    	// the app log is running and either had been off, the location service is stopped, and
	    	// removeLocationUpdate now sees both as checked, so the stop goes through.
	    	boolean mode_now = getBoolean_pref(pref_IS_FIELDTEST_MODE);
	    	setBoolean_pref(pref_IS_FIELDTEST_MODE, !mode_now);
	    	//FIELDTEST MODE ON.
	    	if(!mode_now){
	    		boolean before_GPS_Checked = getBoolean_pref(pref_USE_GPS_CHECKED);
	    		boolean before_NETWORK_Checked = getBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED);
	    		
	    		setBoolean_pref(pref_USE_GPS_CHECKED, true);
	    		setBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED, true);
	    		
	    		ChangeCheckboxStatus(use_gps_checkbox,getBoolean_pref(pref_USE_GPS_CHECKED));
	    		ChangeCheckboxStatus(use_network_location_checkbox,getBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED));
	    		if(getBoolean_pref(pref_CALLLOG_ONGOING)){
	    			if(!before_GPS_Checked || !before_NETWORK_Checked){
						removeLocationUpdate();
	    			}
	    		}
	    	}
	    	ShowToast("Field Test Mode : " + !mode_now , Toast.LENGTH_SHORT);
	    	break;
	    case forth_MENU:
	    	// Shows both cut timers, prefilled in minutes, in one dialog; the fields are disabled
	    	// while the app log runs, and OK checks the running flag again because logging may
	    	// start while the dialog is open.
	    	LayoutInflater inflater = (LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View EditTextLayout = inflater.inflate(R.layout.edit_text_double, (ViewGroup)getActivity().findViewById(R.id.edit_text_double));
	        
	        final EditText ddmsEditText = (EditText)EditTextLayout.findViewById(R.id.ddms_edittext);
	        ddmsEditText.setText(""+getInt_pref(pref_DDMS_CUT_TIMER));
	        
	        final EditText pcapEditText = (EditText)EditTextLayout.findViewById(R.id.pcap_edittext);
	        pcapEditText.setText(""+getInt_pref(pref_PCAP_CUT_TIMER));
	       
	        if(getBoolean_pref(pref_CALLLOG_ONGOING)){
	        	ddmsEditText.setEnabled(false);
	        	pcapEditText.setEnabled(false);
	        }
			new AlertDialog.Builder(getActivity()).setTitle("Set Log Cut timer (minutes)")
			.setMessage("Set '0' not to cut log").setView(EditTextLayout)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {  
                		if(!getBoolean_pref(pref_CALLLOG_ONGOING)){
                			// An emptied field keeps its timer and the ones after it.
                			try {
                				setInt_pref(pref_DDMS_CUT_TIMER,Integer.parseInt(ddmsEditText.getText().toString()));
                				setInt_pref(pref_PCAP_CUT_TIMER,Integer.parseInt(pcapEditText.getText().toString()));
                			} catch (NumberFormatException e) {
                				e.printStackTrace();
                			}
                		}
                		else{
                    		ShowToast("Call log is onging!!" , Toast.LENGTH_SHORT);
                    	}
                }
			}).create().show();
	    	break;
	    default:
	    	break;
	    }
		
		// Every case, handled or not, returns the superclass result.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * These four helpers only forward to mUserSharedPreference with the given key.
	 */
	public boolean getBoolean_pref(String pref_string){
		return mUserSharedPreference.getBoolean_pref(pref_string);
	}
	
	public void setBoolean_pref(String pref_string,boolean _value) {
		mUserSharedPreference.setBoolean_pref(pref_string, _value);
	}
	
	public int getInt_pref(String pref_string){
		return mUserSharedPreference.getInt_pref(pref_string);
	}

	
	public void setInt_pref(String pref_string,int _value){
		mUserSharedPreference.setInt_pref(pref_string, _value);
	}
	
	/**
	 * Every change to applog_checkbox must go through here, so the static isLogEnabled_applog stays
	 * equal to its checked state.
	 */
	public void ChangeCheckboxStatus(CheckBox checkbox, boolean status){
		// CheckBox keeps Object identity for equals, so only the applog_checkbox instance itself
		// updates isLogEnabled_applog.
		if(checkbox.equals(applog_checkbox)){
			isLogEnabled_applog = status;
		}
		checkbox.setChecked(status);
	}
	
	/**
	 * With true, the text and icon are chosen by who, and any other who shows nothing; with false,
	 * the notification is removed only when the app log is not checked. For example, stopping the
	 * video-call log while the app log runs keeps the notification.
	 */
	public void ChangeNotification(String who, boolean status){
		if(status){
			if(who.equals(CALL_LOG)){
				showNotificiation("Saving Logs 'Call start ~ Call end'",R.drawable.emo_im_cool);
			}
			if(who.equals(APP_LOG)){
				showNotificiation("Saving Logs now!",R.drawable.emo_im_laughing);
			}
		}else{ 
			if( !(applog_checkbox != null && applog_checkbox.isChecked()) ){
				removeNotification();
			}
		}
	}
	
	/**
	 * Copies a raw resource to targetFolder + targetFileName only when that file is missing, first
	 * running chmod 777 on the folder; targetFolder must end with a separator, because the two
	 * parts are joined directly.
	 */
	public void CopyFileToSDcard(int ResourceID,String targetFolder, String targetFileName){
		File file = new File(targetFolder + targetFileName);
		//if selected File(bin or log) doesn't exist In SDcard, create it.
		if(!file.exists()){
			Log.d(LOG_TAG, "Make log > Copy to " + targetFolder + targetFileName);

			ProcessBuilder exec_chmod = new ProcessBuilder("/system/bin/chmod","777",targetFolder);
			try {
				Process process_chmod = exec_chmod.start();
				process_chmod.waitFor();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Resources resources = getResources();
			byte[] buffer = new byte[8192];	
			int length = 0;
			InputStream is = resources.openRawResource(ResourceID);
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
				FileOutputStream fos = new FileOutputStream(targetFolder + targetFileName);
				// read returns -1 at the end of the stream; a 20000-byte resource is written as
				// chunks of 8192, 8192 and 3616 bytes.
				while((length = bis.read(buffer)) >= 0){
					fos.write(buffer,0,length);
				}
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}		

	/**
	 * Reuses a single static Toast so a new message replaces the one on screen; the duration is
	 * only applied when the Toast is first created, and later calls keep it.
	 */
	public void ShowToast(String string, int time){
		if(m_Toast != null){
			m_Toast.setText(string);
			m_Toast.show();
		}else{
			m_Toast = Toast.makeText(mcontext, string, time);
			m_Toast.show();
		}
	}
	
	/**
	 * Returns false when the file is null or missing or the rename fails, and true only after a
	 * successful rename.
	 */
	private boolean reNameFile(File file, File new_name){
		if( file != null && file.exists() ){
           if(file.renameTo(new_name)){
        	    return true;
           }
        }
		return false;
	}

	/**
	 * Passes the text and icon resource id as "text" and "icon" extras to IconService.
	 */
	public void showNotificiation(String text, int icon){
		Intent mintent = new Intent(mcontext,IconService.class);
		mintent.putExtra("text",text);
		mintent.putExtra("icon",icon);
		mcontext.startService(mintent);
	}
	
	public void removeNotification(){
		mcontext.stopService(new Intent(mcontext,IconService.class));
	}

	/**
	 * The remove-buffer choice travels as the "isclearbuffer" extra, read at the moment logging
	 * starts.
	 */
	public void startLogProcess(){
		Intent mintent = new Intent(mcontext,ProcessService.class);
		mintent.putExtra("isclearbuffer",getBoolean_pref(pref_REMOVE_BUFFER_CHECKED));
		mcontext.startService(mintent);
		
		
	}
	public void killLogprocess(){
		mcontext.stopService(new Intent(mcontext,ProcessService.class));
	}
	/**
	 * Starts LogLocationService only when GPS or network location is checked, passing both flags
	 * and the refresh time in seconds as extras.
	 */
	public void requestLocationUpdate(){
		if(getBoolean_pref(pref_USE_GPS_CHECKED) || getBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED)){//Enter here if either of GPS checked of Network Location checked
			Intent mintent = new Intent(mcontext,LogLocationService.class);
			mintent.putExtra("gps",getBoolean_pref(pref_USE_GPS_CHECKED));
			mintent.putExtra("network",getBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED));
			mintent.putExtra("refreshingTime",getInt_pref(pref_LOCATION_REFRESHING_TIME));
			mcontext.startService(mintent);
		}
	}
	
	/**
	 * Stops the service under the same condition it was started with; the UI refuses option
	 * changes while the app log runs, so the two checks see the same values.
	 */
	public void removeLocationUpdate(){
		if(getBoolean_pref(pref_USE_GPS_CHECKED) || getBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED)){//Enter here if either of GPS checked of Network Location checked
			mcontext.stopService(new Intent(mcontext,LogLocationService.class));
		}
	}
	
	
}
