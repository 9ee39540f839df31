/*
 * Records device logs for as long as the service runs. A background thread starts logcat writers
 * for the main and radio buffers and a tcpdump capture, each only when its preference is set,
 * writing to files in a folder on external storage. When a cut interval is stored, a Timer
 * periodically stops the matching process, renames its file with a running number and starts it
 * again. onDestroy cancels both timers, kills the processes and renames the files with the stop
 * time; while MainActivity.isLogEnabled_applog holds, it also schedules a repeating alarm so
 * SwitchReceiver restarts the service. The file-name fields and counters are static and shared by
 * the start thread, both timer threads and onDestroy.
 */
package com.android.dmlogging.call_log_enabler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessService extends Service {
	private static final String LOG_TAG = "LogApp";
	/* ddms_fileName & pcap_fileName is used to save the file (Format : callLog_YYYYMMDD_HHMMSS_HHMMSS.extension) */
	public static String ddms_fileName = null;
	public static String pcap_fileName = null;
	
	/* arg_xxx is used to make log file / ddms is text (Format : Folder_path/callLog_YYYYMMDD_HHMMSS_<Save file Time>.txt) */
	public static String arg_ddms = null;
	public static String arg_pcap = null;
	public static String arg_radio = null;

	/**
	 * Root of every log path; Log_path is appended to it to form the folder the service writes
	 * into and the folder the onDestroy media scan covers.
	 */
	static final String Folder_path = Environment.getExternalStorageDirectory().getPath();
	static final String Log_path = "/calllog_app/";
	static final String Log_path_VT = "/calllog/";
	
	/**
	 * Never assigned in this class; when it is true on an eng build, the destroy methods also kill
	 * matching processes by name through a shell.
	 */
	static boolean isBusyboxExist = false;
	static boolean isClearBuffer = false;
	static final int PROCESS_NOW = 0;
	static final int PROCESS_BEFORE = 1;

	/**
	 * Count of finished cuts for each stream, used as the numeric suffix of each renamed cut file;
	 * runLogProcess resets both to 0.
	 */
	static int ddms_numbers = 0;
	static int pcap_numbers = 0;
	
	private UserSharedPreference mUserSharedPreference;
	public final String pref_CALLLOG_ONGOING = "sip_IsCallLog_ongoing";
	public final String pref_UDP_CHECKED = "sip_IsUDP_checked";
	public final String pref_DDMS_CHECKED = "sip_IsDDMS_checked";
	public final String pref_PCAP_CHECKED = "sip_IsPCAP_checked";
	public final String pref_RADIO_CHECKED = "sip_IsRADIO_checked";
	public final String pref_REMOVE_BUFFER_CHECKED = "sip_IsRemoveBuffer_checked";
	public final String pref_IS_BUSYBOX_EXIST = "sip_IsBUSYBOX_exist";
	public final String pref_DDMS_CUT_TIMER = "sip_ddms_Cut_Timer";
	public final String pref_PCAP_CUT_TIMER = "sip_pcap_Cut_Timer";
	
	public final int DDMS = 1;
	public final int PCAP = 2;
	public final int RADIO = 3;
	
	/**
	 * Handles to the running logcat and tcpdump children; the destroy methods null them after
	 * destroy() so a second call skips them.
	 */
	Process ddms_process = null;
	Process pcap_process = null;
	Process radio_process = null;
	
	Timer ddmsTimer = null, pcapTimer = null;
	
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    public void onCreate() {
    	super.onCreate();
    	
    	// Cancels any pending restart alarm set by onDestroy, since the service is running again;
    	// cancel only finds it because the receiver and action match the PendingIntent built
    	// there.
    	Intent intent = new Intent(this, SwitchReceiver.class);
    	intent.setAction(SwitchReceiver.ACTION_RESTART_PROCESSSERVICE);
    	PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
    	AlarmManager am = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
    	am.cancel(sender);
    	
        mUserSharedPreference = new UserSharedPreference(getApplicationContext());
    }
    
    public void onDestroy() {
        super.onDestroy();
        
        // The flag is cleared before the processes are killed, so a later boot broadcast does not
        // resume logging.
        setBoolean_pref(pref_CALLLOG_ONGOING, false);
        destroyLogProcess();
        // A media-mounted broadcast for the log folder lets the media scanner pick up the newly
        // renamed files.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
        		Uri.parse("file://" + new File(Folder_path 
        				+ Log_path))));
        
        if(MainActivity.isLogEnabled_applog) {
        	/* auto restart ProcessService through SwitchReceiver */
        	Intent intent = new Intent(this, SwitchReceiver.class);
        	intent.setAction(SwitchReceiver.ACTION_RESTART_PROCESSSERVICE);
        	PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 
        			PendingIntent.FLAG_UPDATE_CURRENT);
        	
        	// The alarm first fires 100 ms from now and then every 5000 ms, each time sending
        	// ACTION_RESTART_PROCESSSERVICE to SwitchReceiver until onCreate cancels it.
        	long firstTime = SystemClock.elapsedRealtime();
        	firstTime += 100;

        	AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
        			firstTime, 5000, sender);
        }
    }
    
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A null intent leaves the previous static isClearBuffer value in place.
    	if(intent != null)
    	{
        	isClearBuffer = intent
        			.getBooleanExtra("isclearbuffer", false);
        	Log.d(LOG_TAG, "Make log > isClearBuffer : " + isClearBuffer);
    	}
    	runLogProcess();
        return super.onStartCommand(intent, flags, startId);
    }
	
    /**
     * Each call resets the cut counters, derives new base names from the current time, and
     * replaces the processes and timers.
     */
    public void runLogProcess() {
      	Log.d(LOG_TAG, "Make log Start");
      	
      	ddms_numbers = 0;
      	pcap_numbers = 0;
      	
  		/** Show toast message if the folder can't be made **/
  		File file = new File(Folder_path + Log_path);
  		// mkdirs returns false when the folder already exists, so isDirectory is checked as well;
  		// on real failure nothing is started.
  		if(!file.mkdirs() && !file.isDirectory()) {
  			ShowToast("Make directory failed!!", Toast.LENGTH_SHORT);
  		}
  		else
  		{  		
  	    	/** Define the ddms_fileName , pcap_fileName & arg_XXX which the path is setted **/
  	    	ddms_fileName = Folder_path 
  					+ Log_path + "callLog_" + getTime(true);
  			pcap_fileName = Folder_path 
  					+ Log_path + "callLog_" + getTime(true);
  			
  			// The base names carry no extension, so cut numbers and stop times can be inserted
  			// before ".txt", "_radio.txt" or ".pcap".
  			arg_ddms = ddms_fileName + ".txt";
  			arg_radio = ddms_fileName + "_radio.txt";
  			arg_pcap = pcap_fileName + ".pcap";
  			
  			/* run log process at first run time */ 
  			new Thread(new Runnable(){
  				public void run(){
  					setBoolean_pref(pref_CALLLOG_ONGOING, true);
  					if(isClearBuffer)
  						clearBuffer();
  					ddmsLogProcess();
  			        pcapLogProcess();
  				}
  			}).start();
  			
  			/* refresh logcat & tcpdump */
    		int ddmsRefreshTime = getInt_pref(pref_DDMS_CUT_TIMER); // ddmsRefreshTime
			int pcapRefreshTime = getInt_pref(pref_PCAP_CUT_TIMER); // pcapRefreshTime
			
			Log.d(LOG_TAG, "Make log > ddmsRefreshTime : " + ddmsRefreshTime);
			Log.d(LOG_TAG, "Make log > pcapRefreshTime : " + pcapRefreshTime);
			
			if(ddmsRefreshTime != 0)
			{
				TimerTask ddmsLogTask = new TimerTask() {
					@Override
					public void run() {
						Log.d(LOG_TAG, "Make log > "
								+ "continue ddms log");
			        	// The counter rises before the rename, so the first cut file becomes
			        	// base_1.txt; the buffers are cleared so the new logcat does not repeat
			        	// lines already in the closed file.
			        	ddms_numbers ++;
			        	clearBuffer();
						// Passing false leaves arg_ddms unchanged, so the restarted logcat writes
						// to the same .txt name again.
						ddmsDestroyLogProcess(ddms_fileName + "_" + ddms_numbers, false);
						ddmsLogProcess(); 
					}
				};

				ddmsTimer = new Timer();
				ddmsTimer.schedule(ddmsLogTask, ddmsRefreshTime*60*1000, ddmsRefreshTime*60*1000);
			}
			if(pcapRefreshTime != 0)
			{
				TimerTask pcapLogTask = new TimerTask() {
					@Override
					public void run() {
						Log.d(LOG_TAG, "Make log > "
								+ "continue pcap log");
			        	pcap_numbers ++;
						// As with the logcat cut, the counter is bumped first and arg_pcap stays
						// the same, so tcpdump reopens the unsuffixed .pcap name.
						pcapDestroyLogProcess(pcap_fileName + "_" + pcap_numbers, false);
                        pcapLogProcess();  
					};
				};

				pcapTimer = new Timer();
				pcapTimer.schedule(pcapLogTask, pcapRefreshTime*60*1000, pcapRefreshTime*60*1000);
			}
  		}
   	}	

    public void ddmsLogProcess() {
    	// logcat -f writes the file itself; stderr is merged into stdout, which is never read.
    	String[] commands_ddms = { "logcat", "-v", "time", "-f", arg_ddms };
    	ProcessBuilder pb_ddms = new ProcessBuilder(commands_ddms);
        pb_ddms.redirectErrorStream(true);
        
        String[] commands_radio = { "logcat", "-v", "time", "-b", "radio", "-f", arg_radio };
        ProcessBuilder pb_radio = new ProcessBuilder(commands_radio);
        pb_radio.redirectErrorStream(true);
    	
        try {
            // Each buffer starts only if its preference is on; an IOException from either start
            // stops all logging and clears the ongoing flag.
            if(getBoolean_pref(pref_DDMS_CHECKED))
            {
	            ddms_process = pb_ddms.start();
	            Log.d(LOG_TAG, "Make log path logcat : " + arg_ddms);
            }
            if(getBoolean_pref(pref_RADIO_CHECKED))
            {
	            radio_process = pb_radio.start();
	            Log.d(LOG_TAG, "Make log path radio : " + arg_radio);
            }
          } catch (IOException e) {
        	  Log.d(LOG_TAG, "make log > ddmsLogProcess()) error");
         	  destroyLogProcess();      
         	  setBoolean_pref(pref_CALLLOG_ONGOING, false);
          	  e.printStackTrace(); 
          }
    }
    
    public void pcapLogProcess() {
    	ProcessBuilder pb_pcap;
    	// The extra "udp" filter limits the capture to UDP; -s 0 keeps whole packets and -U
    	// flushes each packet, so the file stays usable when the process is killed.
    	if(getBoolean_pref(pref_UDP_CHECKED))
    	{
    		String[] commands_pcap = { "tcpdump", "-i", "any", "-p", "-s", "0", "-w", arg_pcap, "-U", "udp" };
    		pb_pcap = new ProcessBuilder(commands_pcap);
    	}
    	else
    	{
    		String[] commands_pcap = { "tcpdump", "-i", "any", "-p", "-s", "0", "-w", arg_pcap, "-U" };
    		pb_pcap = new ProcessBuilder(commands_pcap);
    	}
    	
    	pb_pcap.redirectErrorStream(true);
    	
	     try {
	         if(getBoolean_pref(pref_PCAP_CHECKED))
	         {
	        	 pcap_process=pb_pcap.start();
	        	 Log.d(LOG_TAG, "Make log path pcap : " + arg_pcap);
	         }
	     } catch (IOException e) {
	    	 Log.d(LOG_TAG, "make log > pcapLogProcess() error");
         	 destroyLogProcess();
         	 setBoolean_pref(pref_CALLLOG_ONGOING, false);
	    	 e.printStackTrace();
	     }
    }

	/**
	 * Empties the main and radio buffers for the selected streams and waits for each command to
	 * finish; failures are only printed.
	 */
	public void clearBuffer() {
		Log.d(LOG_TAG, "Make log - Clear buffer");
        if(getBoolean_pref(pref_DDMS_CHECKED))
        {
        	try {
        		new ProcessBuilder("logcat", "-c").start().waitFor();
        	} catch (IOException e) {
        		e.printStackTrace();
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
        if(getBoolean_pref(pref_RADIO_CHECKED))
        {
            try {
            	new ProcessBuilder("logcat", "-c", "-b", "radio").start().waitFor();
        	} catch (IOException e) {
        		e.printStackTrace();
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Final stop: cancels both timers, appends the stop time (and the next cut number, if any cuts
	 * were made) to the base names, then kills and renames through the stream-specific methods.
	 */
	public void destroyLogProcess() {
		Log.e(LOG_TAG, "Make log is onging - kill log process");
		if(ddmsTimer != null)
		{
			ddmsTimer.cancel();
		}
		if(pcapTimer != null)
		{
			pcapTimer.cancel();
		}
		
		// If no cuts were made, the name becomes base_HHMMSS; after two cuts (ddms_numbers 2), it
		// becomes base_3_HHMMSS, following base_1 and base_2.
		if(ddms_numbers == 0)
			ddms_fileName = ddms_fileName + "_" + getTime(false);
		else
			ddms_fileName = ddms_fileName + "_"  + (++ddms_numbers) + "_" +  getTime(false);
		
		if(pcap_numbers == 0)
			pcap_fileName = pcap_fileName + "_" + getTime(false);
		else
			pcap_fileName = pcap_fileName + "_"  + (++pcap_numbers) + "_" +  getTime(false);

		// true makes arg_ddms, arg_radio and arg_pcap follow the final renamed paths.
		ddmsDestroyLogProcess(ddms_fileName, true);
		pcapDestroyLogProcess(pcap_fileName, true);
	}
	
	public void ddmsDestroyLogProcess(String mfileName, boolean isFinish) {
		if(ddms_process != null)
		{
			ddms_process.destroy();
			ddms_process = null;
		}
		if(radio_process != null)
		{
			radio_process.destroy();
			radio_process = null;
		}
		// Besides the tracked handles, this kills every logcat listed by ps through a shell
		// pipeline; the shell process is not waited for.
		if(MainActivity.isEngBinary && isBusyboxExist)
		{
			Process process_ddms = null; 
            try {
            	/* kill $(ps | busybox grep 'logcat' | busybox awk '{print $2}')*/
            	ProcessBuilder exec_ddms = new ProcessBuilder("/system/bin/sh", "-c",
            			"kill $(ps | busybox grep 'logcat' | busybox awk '{print $2}')");
	            process_ddms = exec_ddms.start();
            } catch (IOException e) {
    	     	  if(process_ddms != null) process_ddms.destroy();
    	     	  setBoolean_pref(pref_CALLLOG_ONGOING, true);
                  e.printStackTrace();
            }
		}
		else
			Log.e(LOG_TAG, "Make log doesn't have busy box");
		
		// The rename is tried whenever the path is set; isFinish only decides whether arg_ddms is
		// updated to the new name.
		if(arg_ddms != null && reNameFile(new File(arg_ddms), new File(mfileName + ".txt")) && isFinish) { // txt extension 
			arg_ddms = mfileName + ".txt";
		}
		
		if(arg_radio != null && reNameFile(new File(arg_radio), new File(mfileName + "_radio.txt")) && isFinish) { // txt extension 
			arg_radio = mfileName + "_radio.txt";
		}
	}

	public void pcapDestroyLogProcess(String mfileName, boolean isFinish) {
		if(pcap_process != null)
		{
			pcap_process.destroy();
			pcap_process = null;
		}
		if(MainActivity.isEngBinary && isBusyboxExist)
		{
			Process process_pcap = null; 
            try {
            	/* kill $(ps | busybox grep 'tcpdump' | busybox awk '{print $2}')*/
            	ProcessBuilder exec_pcap = new ProcessBuilder("/system/bin/sh", "-c",
		                "kill $(ps | busybox grep 'tcpdump' | busybox awk '{print $2}')");
	            process_pcap = exec_pcap.start();
            } catch (IOException e) {
    	     	  if(process_pcap != null) process_pcap.destroy();
    	     	  setBoolean_pref(pref_CALLLOG_ONGOING, true);
                  e.printStackTrace();
            }
		}
		else
			Log.e(LOG_TAG, "Make log doesn't have busy box");
		
		// The rename runs regardless of isFinish, which only controls whether arg_pcap moves to
		// the new name.
		if(arg_pcap != null && reNameFile(new File(arg_pcap), new File(mfileName + ".pcap")) && isFinish) {
			arg_pcap = mfileName + ".pcap";
		}
	}

	/**
	 * Reuses MainActivity's shared toast when there is one, so messages replace each other; time
	 * is used only for a newly made toast.
	 */
	public void ShowToast(String string, int time) {
   		Toast m_Toast = MainActivity.m_Toast;
   		if(m_Toast!=null)
   		{
   			m_Toast.setText(string);
   			m_Toast.show();
   		}
   		else
   		{
   			Toast.makeText(this.getApplicationContext(), string, time).show();
   		}
	}

	/***** 
	 * Renames (input_file) to (output_File) if it exists
	 * @return true if the file was renamed
	 */
	private boolean reNameFile(File input_file, File output_File){
		// The conditions short-circuit, so renameTo is called only on an existing source; a
		// missing file gives false.
		return (
				input_file != null &&
				input_file.exists() &&
				input_file.renameTo(output_File));
	}
   
	/**
	 * true gives YYYYMMDD_HHMMSS and false gives HHMMSS, so 09:05:03 becomes "090503"; one is
	 * added to the month because Calendar.MONTH counts from zero.
	 */
	public String getTime(boolean dayORtime) {
		Calendar c = Calendar.getInstance();
		int Year = c.get(Calendar.YEAR);
		int Month = c.get(Calendar.MONTH) + 1;
		int Day = c.get(Calendar.DAY_OF_MONTH);
		
		int Hour = c.get(Calendar.HOUR_OF_DAY);
		int Minute = c.get(Calendar.MINUTE);
		int Second = c.get(Calendar.SECOND);
		if(dayORtime)
			return String.format("%4d%02d%02d" + "_" + "%02d%02d%02d",
						Year, Month, Day,
						Hour, Minute, Second);
		else
			return String.format("%02d%02d%02d",
					Hour, Minute, Second);
	}

	/**
	 * These wrappers delegate to mUserSharedPreference, so they only work once onCreate has run.
	 */
	public boolean getBoolean_pref(String pref_string) {
		return mUserSharedPreference.getBoolean_pref(pref_string);
	}
	
	public void setBoolean_pref(String pref_string, boolean _value) {
		mUserSharedPreference.setBoolean_pref(pref_string, _value);
	}
	
	public int getInt_pref(String pref_string) {
		return mUserSharedPreference.getInt_pref(pref_string);
	}
	
	public void setInt_pref(String pref_string, int _value) {
		mUserSharedPreference.setInt_pref(pref_string, _value);
	}
	
}
