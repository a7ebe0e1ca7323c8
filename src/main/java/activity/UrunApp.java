/*
 * On startup, stores the app context, resources and four preference files in static fields and
 * installs a crash handler. It also keeps a list of live activities so that exit() can finish them
 * all at once. Activities call addActivity when created and removeActivitty when destroyed, and
 * the list belongs to whichever object getInstance returns. onCreate never sets instance, so
 * getInstance builds its own object with new on its first call. defaultIndexFlag is set by exit()
 * and cleared by every getInstance call.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import core.CrashHandler;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class UrunApp extends Application {
	public static Boolean isShowError = true;
	public static  Resources resources = null;
	public static  Context mContext = null;
	private static UrunApp instance=null;
	public static  Activity mActivity = null;
	public static SharedPreferences loginUser = null;
	public static SharedPreferences jsonMenu = null;
	public static SharedPreferences jsonCity = null;
	public static SharedPreferences jsonShareIndex = null;
	public static String menuid;
	private List<Activity> mList = new LinkedList<Activity>();
	public static boolean defaultIndexFlag = false;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		resources = getResources();
		// Each preference file is opened once here and shared through the static fields.
		loginUser = getSharedPreferences("userdata", MODE_PRIVATE);
		jsonMenu = getSharedPreferences("jsonmenu", MODE_PRIVATE);
		jsonCity = getSharedPreferences("jsoncity", MODE_PRIVATE);
		jsonShareIndex = getSharedPreferences("shareindex", MODE_PRIVATE);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	
	public synchronized  static UrunApp getInstance(){
		// Every call clears the flag, so a true value set by exit() lasts only until the next
		// getInstance call, including calls made by activities registering themselves.
		defaultIndexFlag = false;
		if (instance==null) {
			instance=new UrunApp();
		}
		return instance;
	}
	
	public void addActivity(Activity activity) {
        // Kept once, however often it is added, so one removeActivitty lets it go.
        if (!mList.contains(activity)) {
            mList.add(activity);
        }
    }

    public void removeActivitty(Activity activity) {
        // Removing an activity that is not in the list leaves the list unchanged.
        mList.remove(activity);
    }

    public void exit() {
    	try {
    		defaultIndexFlag = true;
            // Activities are finished here but not taken out of the list; any exception is caught
            // and printed, so the method never throws.
            for (Activity activity :mList) {
			     if (activity != null)
			     {
			    	 activity.finish();
			     }
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
