package octopus.eticketingsystem.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;

import org.greenrobot.eventbus.EventBus;

import octopus.eticketingsystem.com.utils.Utils;

/**
 * Opens the local database, and tracks the screen in front (the screens report their onResume and onPause) for the session
 * watcher, Waiter.
 */
public class MainApplication extends Application {
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }

    /**
     * A screen came to the front: it is the current screen, and its arrival counts as user
     * activity for Waiter's idle timer.
     */
    public void onResume(Activity activity) {
        currentActivity = activity;
        EventBus.getDefault().post(new Object());
    }

    public void onPause(Activity activity) {
        if (currentActivity == activity)
            currentActivity = null;
    }

    /**
     * The screen in front, or null when none of the app's screens is showing.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isOnline(Context context) {
        return Utils.isConnectedToInternet(context);
    }
}
