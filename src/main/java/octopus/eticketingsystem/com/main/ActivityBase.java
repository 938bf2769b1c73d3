/*
 * Hosts the main screen: a toolbar, a navigation drawer and a frame that swaps fragments, with
 * Home shown first. On creation it sends the stored USER_ID and current_password, together with
 * the FCM token and app version, to the server's login call, and saves the returned keys in
 * StoreUserData. If the server rejects them, it shows a message and runs the logout call once that
 * message is dismissed. A drawer pick swaps the fragment in the frame, starts another activity, or
 * confirms and performs logout. A connectivity receiver, registered in onCreate and unregistered
 * in onDestroy, starts the UploadData service when the network comes back.
 */
package octopus.eticketingsystem.com.main;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.ExceptionHandler;
import octopus.eticketingsystem.com.helpers.TblActivityDepartmentMaster;
import octopus.eticketingsystem.com.helpers.TblActivityMaster;
import octopus.eticketingsystem.com.helpers.TblActivityPrimaryIssueMaster;
import octopus.eticketingsystem.com.helpers.TblActivityRequiredPhoto;
import octopus.eticketingsystem.com.helpers.TblActivitySecondaryIssueMaster;
import octopus.eticketingsystem.com.helpers.TblClockInOutData;
import octopus.eticketingsystem.com.helpers.TblLocation;
import octopus.eticketingsystem.com.main.AddActivity.AddActivity;
import octopus.eticketingsystem.com.main.fragment.Home;
import octopus.eticketingsystem.com.main.fragment.Profile;
import octopus.eticketingsystem.com.main.fragment.Tickets;
import octopus.eticketingsystem.com.main.navigation.NavigationDrawerCallbacks;
import octopus.eticketingsystem.com.main.navigation.NavigationDrawerFragment;
import octopus.eticketingsystem.com.main.user_profile.LoginActivity;
import octopus.eticketingsystem.com.main.user_profile.Search_ticket;
import octopus.eticketingsystem.com.services.UploadData;
import octopus.eticketingsystem.com.services.Waiter;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityBase extends AppCompatActivity implements NavigationDrawerCallbacks {
    private Toolbar mToolbar;
    boolean doubleBackToExitPressedOnce = false;
    protected FrameLayout container;
    Activity activity;
    protected RelativeLayout relativeMain;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    FragmentManager fragmentManager;
    StoreUserData storeUserData;
    /**
     * Static, so other classes can reach the header views without a reference to the activity.
     * Each onCreate reassigns these fields, so they point at the views of the most recently
     * created instance.
     */
    public static TextView hader_title;
    /**
     * Created with the activity so that the same instance is registered in onCreate and
     * unregistered in onDestroy; unregistering a different instance would throw.
     */
    private MyConnectionReceiver connectionReceiver = new MyConnectionReceiver();
    public static TextView tv_username;

    private ArrayList<String> formNameList = new ArrayList<>();
    private ArrayList<String> formIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitybase);
        hader_title = (TextView) findViewById(R.id.hader_title);
        tv_username = (TextView) findViewById(R.id.txtUserName);

        activity = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        relativeMain = (RelativeLayout) findViewById(R.id.relativeMain);
        container = (FrameLayout) findViewById(R.id.frame_layout);

        // Must exist before check_login below, which reads the saved USER_ID and current_password
        // from it and later writes the server's keys into it.
        storeUserData = new StoreUserData(this);

        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.menu));
        setSupportActionBar(mToolbar);

        fragmentManager = getSupportFragmentManager();

        // The server call is enqueued, so the rest of onCreate runs at once. The keys it stores
        // (client_key, user_key and others) arrive later, in its callback.
        check_login();

        tv_username.setText("Hello,\n" + storeUserData.getString("PERSON_NAME"));

        // Both branches show Home first; a "fragment" extra checked at the end of onCreate may
        // then replace it.
        Intent intent = getIntent();
        if (null != intent) {
            fragmentManager.beginTransaction().replace(R.id.frame_layout, new Home()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.frame_layout, new Home()).commit();

        }

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM", "InstanceID token: " + refreshedToken);

        // Stores the current FCM token under USER_GCM; IS_APP_OPEN stays true until onDestroy sets
        // it back to false.
        storeUserData.setString("USER_GCM", refreshedToken);
        storeUserData.setBoolean("IS_APP_OPEN", true);
        storeUserData.setBoolean("loadedDynamicForm", true);

        // Looked up through the platform fragment manager, not the support manager that handles
        // the frame layout. The drawer then starts closed.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);

        mNavigationDrawerFragment.closeDrawer();

        // Listens for connectivity broadcasts for as long as this activity lives; see
        // MyConnectionReceiver.
        registerReceiver(connectionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        // Routes the extra through the same handler as a drawer pick, so a caller can open for
        // example "Profile" or "Forms" directly.
        if (intent.hasExtra("fragment")) {
            onNavigationDrawerItemSelected(intent.getStringExtra("fragment"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getSimpleName(), "onDestroy: ===");
        // Clears the flags this screen owns: IS_APP_OPEN, set in onCreate, and Account.
        storeUserData.setBoolean("IS_APP_OPEN", false);
        storeUserData.setBoolean("Account", false);
        unregisterReceiver(connectionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any progress indicator still open through Utils, then tells MainApplication this
        // activity is in the foreground; onPause reports the opposite.
        Utils.dismissProgress();
        MainApplication app = (MainApplication) getApplication();
        app.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication app = (MainApplication) getApplication();
        app.onPause(this);
    }

    @Override
    public void onNavigationDrawerItemSelected(String name) {
        // Posts a plain Object on the default EventBus before the pick is handled, so every
        // subscriber to Object events runs on each selection.
        EventBus.getDefault().post(new Object());

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = null;
        // "Home", "Profile" and "Live Session" choose a fragment. "Logout", "Search Case", "New
        // Case" and "Forms" leave newFragment null and open a dialog or activity instead. Any
        // other name falls back to Home. A null name throws NullPointerException from the string
        // switch.
        switch (name) {
            case "Home":
                newFragment = new Home();
                break;

            case "Profile":
                newFragment = new Profile();
                break;
            case "Live Session":
                newFragment = new Tickets();
                break;
            case "Logout":
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.logout_dialog, null);
                builder.setView(dialogView);

                final Dialog dialog = builder.create();
                TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialogMessage);
                dialogMessage.setText("Do you want to logout?");
                Button buttonYes = (Button) dialogView.findViewById(R.id.btnPositive);
                buttonYes.setText("Yes");
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Uses the "user_id" key for the logout request.
                        logout(storeUserData.getString("user_id"));
                    }
                });
                Button buttonNo = (Button) dialogView.findViewById(R.id.btnNegative);
                buttonNo.setText("NO");
                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Called after show() to stretch the dialog window to the full screen width, with
                // height fitted to its content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                break;

            case "Search Case":
                Intent searchIntent = new Intent(activity, Search_ticket.class);
                searchIntent.putExtra("name", getString(R.string.head_my_activity));
                startActivity(searchIntent);
                break;

            case "New Case":
                Intent intent = new Intent(activity, AddActivity.class);
                intent.putExtra("ticket_type", "my_tickets");
                startActivity(intent);
                break;

            case "Forms":
                startActivity(new Intent(activity, ActiveFormsActivity.class));
                break;

            default:
                newFragment = new Home();
                break;
        }
        // popBackStack() only schedules the pop, so the count read next is still the count before
        // it. For example, with 2 entries the check sees 2 > 1 and the new fragment is added to
        // the stack; with 0 or 1 it is not.
        if (null != newFragment) {
            fragmentManager.popBackStack();
            FragmentTransaction mainFragment = fragmentManager.beginTransaction();
            mainFragment.replace(R.id.frame_layout, newFragment);

            if (fragmentManager.getBackStackEntryCount() > 1)
                mainFragment.addToBackStack(null);

            mainFragment.commit();
        }
    }

    private void logout(String user_id) {

        RetrofitHelper retrofitHelper = new RetrofitHelper();
        // Built before the connectivity check; when offline the method shows an alert and returns
        // without contacting the server.
        final Dialog dialog = new ApplicationHelper(ActivityBase.this).showProgressDialog(ActivityBase.this, false);

        if (!MainApplication.isOnline(this)) {
            Utils.showAlert(ActivityBase.this, "Please check your internet connection and try later");
            return;
        }
        Call<ResponseBody> ticketCall = retrofitHelper.gsonAPI.user_logout(user_id);
        // Retrofit delivers these callbacks on the main thread, so the UI work inside them runs
        // directly.
        ticketCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Utils.dismissProgress();

                // Stops the Waiter service on any HTTP response, whether or not the logout
                // succeeded.
                stopService(new Intent(getApplicationContext(), Waiter.class));
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.code() == 200) {
                    try {
                        String strResponse = response.body().string();
                        Log.d("Login", strResponse);
                        JSONObject dataRes = new JSONObject(strResponse);
                        // Only the string "true" in "result" counts as success. Stored user data
                        // and the seven local tables are cleared before LoginActivity opens, and
                        // this activity finishes so back does not return to it.
                        if (dataRes.getString("result").equals("true")) {
                            new StoreUserData(ActivityBase.this).clearData(ActivityBase.this);
                            new Delete().from(TblClockInOutData.class).execute();
                            new Delete().from(TblLocation.class).execute();
                            new Delete().from(TblActivityMaster.class).execute();
                            new Delete().from(TblActivityRequiredPhoto.class).execute();
                            new Delete().from(TblActivityDepartmentMaster.class).execute();
                            new Delete().from(TblActivitySecondaryIssueMaster.class).execute();
                            new Delete().from(TblActivityPrimaryIssueMaster.class).execute();
                            Toast.makeText(activity, "Logout Successfully", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(ActivityBase.this, LoginActivity.class));
                            finish();
                        } else {
                            // optString yields an empty string when the server sends no "message".
                            Utils.showAlert(ActivityBase.this, dataRes.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showAlert(ActivityBase.this, "Parsing error! Please try again after some time!!");
                    }
                } else {
                    // Any status other than 200 is passed to Utils.showError with its code.
                    Utils.showError(ActivityBase.this, response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                t.printStackTrace();
                // The checks run in order and the first match wins. For example, a
                // SocketTimeoutException gives the connection message, and an unlisted Exception
                // shows its own message. A Throwable that is not an Exception leaves msg null.
                String msg = null;
                if (t instanceof NetworkErrorException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof SocketTimeoutException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof ConnectException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof ParseException) {
                    msg = "Parsing error! Please try again after some time!!";
                } else if (t instanceof TimeoutException) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                } else if (t instanceof UnknownHostException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof Exception) {
                    msg = t.getMessage();
                }
                Utils.showAlert(ActivityBase.this, msg);
            }
        });
    }


    /**
     * Replaces whatever is in the frame layout. With addToStack true the transaction is saved
     * under tag, so back restores the previous fragment. A null bundle leaves the fragment's
     * existing arguments unchanged. Arguments are set before commit, while the fragment is not yet
     * attached.
     */
    public void changeFragment(Fragment fragment, String tag, Bundle bundle, final boolean addToStack) {
        FragmentTransaction transaction;
        if (addToStack)
            transaction = getSupportFragmentManager().beginTransaction().addToBackStack(tag);
        else transaction = getSupportFragmentManager().beginTransaction();

        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        transaction.replace(R.id.frame_layout, fragment).commit();
    }


    /**
     * Inner receiver for connectivity broadcasts, registered in onCreate. It starts UploadData
     * only when Utils reports a connection and UploadData reports no live instance.
     */
    public class MyConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d(getClass().getSimpleName(), "onReceive: ===");
            // Start the upload service once the connection is back, unless it is already running
            boolean isConnected = Utils.isConnectedToInternet(context);
            if (isConnected) {
                if (!UploadData.isInstanceCreated()) {
                    // From Android O on, a background app cannot start a plain service, so the
                    // foreground-service start is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, new Intent(context, UploadData.class));
                    } else {
                        context.startService(new Intent(context, UploadData.class));
                    }
                }
            }
        }
    }

    /**
     * Back first closes an open drawer. With an empty back stack it exits from Home, and from any
     * other fragment it returns to Home without a stack entry: back from Profile shows Home, and
     * the next back finishes. With stack entries it pops one.
     */
    @Override
    public void onBackPressed() {

        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else {
            if (fragmentManager.getBackStackEntryCount() == 0) {
                doubleBackToExitPressedOnce = true;
                FragmentTransaction mainFragment = getSupportFragmentManager().beginTransaction();
                Fragment mContent = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
                if (mContent instanceof Home) {
                    finish();
                } else {
                    mainFragment.replace(R.id.frame_layout, new Home()).commit();
                }

            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("opo", "oppp");
        // Request code 5 is forwarded to the fragment in the frame, which must be a Profile for
        // the cast to succeed.
        if (requestCode == 5) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            Profile mainFragment = (Profile) fragment;
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Re-validates the saved login with the server. It sends USER_ID, current_password, the FCM
     * token, the platform name "android" and this package's versionName. On success it refreshes
     * the keys later calls use, such as user_key and client_key; on rejection it leads to logout.
     */
    public void check_login() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        RetrofitHelper retrofitHelper = new RetrofitHelper();
        PackageInfo piCheck = null;
        try {
            piCheck = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Offline: shows the internet alert, marks loadedDynamicForm false and makes no request.
        if (!Utils.isConnectedToInternet(this)) {
            Utils.internetAlert(ActivityBase.this);
            storeUserData.setBoolean("loadedDynamicForm", false);
            return;
        }

        final Dialog progressDialog = new ApplicationHelper(activity).showProgressDialog(activity, false);
        progressDialog.show();
        Call<ResponseBody> ticketCall = retrofitHelper.gsonAPI.login(storeUserData.getString("USER_ID"), storeUserData.getString("current_password"), refreshedToken, "android", piCheck.versionName);
        ticketCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Skips the dismiss when the activity is already finishing.
                if (!isFinishing())
                    progressDialog.dismiss();

                try {
                    if (response.code() != 200) {
                        Utils.showError(ActivityBase.this, response.code());
                        return;
                    }
                    String strResponse = response.body().string();
                    Log.d("check loginresponse", String.valueOf(response.code()));
                    ExceptionHandler.appendLog("check loginresponse " + response.code(), "Demo Client");
                    Log.i("Response", String.valueOf(response.code()));

                    JSONObject dataRes = new JSONObject(strResponse);
                    // The response's "data" object must hold every key read below; a missing one
                    // throws and is reported by the generic catch.
                    if (dataRes.getString("result").equals("true")) {

                        JSONObject object = dataRes.getJSONObject("data");
                        int buttonShow = object.getInt("button_show");

                        storeUserData.setString("client_key", object.getString("client_key"));
                        storeUserData.setInt("photo_compulsory", object.getInt("photo_compulsory"));
                        storeUserData.setBoolean("runService", false);
                        String org_vendor_id = object.getString("org_vendor_id");
                        storeUserData.setString("org_vendor_id", org_vendor_id);
                        storeUserData.setString("client_key", object.getString("client_key"));
                        storeUserData.setString("user_key", object.getString("user_key"));
                        storeUserData.setString("user_account", object.getString("user_account"));

                        // button_show equal to 1 stores "true", and any other number stores
                        // "false", as a string rather than a boolean.
                        storeUserData.setString("DSAT_DDS", buttonShow == 1 ? "true" : "false");

                        Log.d(getClass().getSimpleName(), "onResponse: == "+org_vendor_id+"  ==  "+storeUserData.getString("org_vendor_id"));

                    } else {
                        // Stored login is no longer accepted: log the user out once the message is closed
                        new ApplicationHelper(ActivityBase.this);

                        ApplicationHelper.showDialog(ActivityBase.this, getString(R.string.message_check_login), "OK", null, null, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                logout(storeUserData.getString("user_id"));
                            }


                        });

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    new ApplicationHelper();
                    ApplicationHelper.showDialog(ActivityBase.this, e.toString(), null, null, "OK", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    new ApplicationHelper();
                    ApplicationHelper.showDialog(ActivityBase.this, e.toString(), null, null, "OK", null);
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                progressDialog.dismiss();
                Log.i("Response", t.toString());

                // Same mapping as in logout: the first matching type chooses the message, and an
                // unlisted Exception shows its own message.
                String msg = null;
                if (t instanceof NetworkErrorException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof SocketTimeoutException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof ConnectException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof ParseException) {
                    msg = "Parsing error! Please try again after some time!!";
                } else if (t instanceof TimeoutException) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                } else if (t instanceof UnknownHostException) {
                    msg = "Please check your internet connection and try later";
                } else if (t instanceof Exception) {
                    msg = t.getMessage();
                }
                // The alert is skipped when the activity is finishing, as for the dismiss in
                // onResponse.
                if (!isFinishing())
                    Utils.showAlert(ActivityBase.this, msg);
            }
        });
    }


}
