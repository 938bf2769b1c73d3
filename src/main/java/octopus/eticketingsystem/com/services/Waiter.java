package octopus.eticketingsystem.com.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The session watcher, running from login to logout. Every user interaction is posted on the
 * default EventBus as a bare Object, and every screen coming to the front does the same through
 * MainApplication.onResume; each restarts the idle timer. When the timer runs out while a session
 * is stored, the session is ended and the login screen is shown.
 */
public class Waiter extends Service {
    /**
     * How long the app may go without user activity before the session ends.
     */
    public static final long IDLE_TIME = 30 * 60 * 1000L;

    private static Waiter instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            endSession();
        }
    };

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EventBus.getDefault().register(this);
        handler.postDelayed(timeout, IDLE_TIME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserActivity(Object event) {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, IDLE_TIME);
    }

    /**
     * Logs the stored user out on the server, clears the stored session and shows the login
     * screen (the app's launcher) in a fresh task, over the screen in front if there is one.
     */
    private void endSession() {
        StoreUserData storeUserData = new StoreUserData(this);
        if (storeUserData.getString("USER_ID").length() > 0) {
            new RetrofitHelper().gsonAPI.user_logout(storeUserData.getString("user_id")).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
            storeUserData.clearData(this);
            Activity screen = ((MainApplication) getApplication()).getCurrentActivity();
            Context from = screen != null ? screen : this;
            Intent login = getPackageManager().getLaunchIntentForPackage(getPackageName());
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            from.startActivity(login);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(timeout);
        EventBus.getDefault().unregister(this);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
