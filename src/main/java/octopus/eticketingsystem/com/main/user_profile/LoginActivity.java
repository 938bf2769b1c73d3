/*
 * Signs a user in against a remote API and keeps the session in StoreUserData. onCreate skips
 * straight to ActivityBase when a USER_ID is stored and password_changed is false. Otherwise it
 * shows the form and asks for permissions. The login button runs validate and then login, which
 * posts the credentials, the Firebase token and the app version. On success, login stores profile
 * fields. With one vendor it calls setVendor at once; with several it first shows a picker whose
 * OK button calls setVendor. setVendor's success routes to ChangePassword or ActivityBase, based
 * on first_time_password, which login set earlier.
 */
package octopus.eticketingsystem.com.main.user_profile;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.ExceptionHandler;
import octopus.eticketingsystem.com.main.ActivityBase;
import octopus.eticketingsystem.com.main.ChangePassword;
import octopus.eticketingsystem.com.main.ForgotPassword;
import octopus.eticketingsystem.com.services.Waiter;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText edtMobile;
    private EditText edPassword;
    private TextView txtSignUp;
    /**
     * Written in login from first_time_login and read in the setVendor callback. It is set before
     * it is read because setVendor is only reached after a successful login response. A value of 1
     * sends the user to ChangePassword.
     */
    private int first_time_password;

    /**
     * Created at the start of onCreate, before the auto-login check reads it. Every later read and
     * write in this activity goes through this one instance.
     */
    StoreUserData storeUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned token is discarded here. login reads the token again when it builds the
        // request.
        FirebaseInstanceId.getInstance().getToken();

        storeUserData = new StoreUserData(LoginActivity.this);

        // USER_ID is written on a single-vendor login or after setVendor succeeds.
        // password_changed becomes true when the server marked the login as first-time. That user
        // sees this form again instead of being sent on.
        if (storeUserData.getString("USER_ID").length() > 0 && !storeUserData.getBoolean("password_changed")) {
            Intent intent = new Intent(LoginActivity.this, ActivityBase.class);
            // Clearing the task keeps this login screen out of the back stack behind ActivityBase.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // Returning early skips setContentView, so init and the listeners are never set up on
            // this path.
            return;
        }
        setContentView(R.layout.activity_login);
        requestLocalPermission();
        // A location request happens here only when both fine and coarse location are denied. It
        // uses the same request code, 101, as requestLocalPermission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            Log.d("Permission", "ACCESS_FINE_LOCATION Permission not granted");
        }
        TextView text_version = (TextView)findViewById(R.id.tv_version);
        // The label always reads "Version 1.0", no matter which versionName login sends to the
        // server.
        String version_name = "1.0";
        text_version.setText("Version "+version_name);

        findViewById(R.id.linForgotPass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this, ForgotPassword.class);
                startActivity(intent);
            }
        });


        init();

        ApplicationHelper.changeStatusColor(this);
    }

    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * layout.
     */
    private void init() {
        edtMobile = (EditText) findViewById(R.id.edtMobile);
        edPassword = (EditText) findViewById(R.id.edPassword);
        txtSignUp= (TextView) findViewById(R.id.txt_signup);
        txtSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sign-up address comes from string resources and opens in whatever app
                // handles ACTION_VIEW for it.
                String link = getString(R.string.signup_link);
                Uri website = Uri.parse(link);
                Intent CustomIntent = new Intent(Intent.ACTION_VIEW, website);
                LoginActivity.this.startActivity(CustomIntent);

            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(loginClickListener);
    }

    /**
     * A field initialised when the activity is constructed, so it already exists when init
     * attaches it to the button.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if(validate()) {
                login();
            }
        }
    };


    /**
     * Stops early with an alert when offline. Otherwise it clears old files, shows a blocking
     * progress dialog and sends the login request asynchronously. The outcome is handled in the
     * callback.
     */
    private void login() {

        if (!Utils.isConnectedToInternet(LoginActivity.this)) {
            Utils.internetAlert(LoginActivity.this);
            return;
        }

        final ApplicationHelper applicationHelper = new ApplicationHelper();
        applicationHelper.clearOldFiles();

        final Dialog dialog = applicationHelper.showProgressDialog(LoginActivity.this, false);
        dialog.show();
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String DEVICE_TOKEN=FirebaseInstanceId.getInstance().getToken();
        // The trimmed password is both sent and later saved as current_password, so the two always
        // match.
        final String password=edPassword.getText().toString().trim();
        new RetrofitHelper().gsonAPI
                .login(edtMobile.getText().toString().trim(),
                        password,
                        DEVICE_TOKEN, "android", pInfo.versionName)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The dismiss is skipped once the activity is finishing, but the response
                        // is still parsed and stored.
                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        try {
                            // Only HTTP 200 is parsed. Any other code goes to Utils.showError with
                            // that code.
                            switch (response.code()) {
                                case 200:
                                    // Any missing key or malformed body throws here or below. The
                                    // generic catch then shows e.toString(), and whatever fields
                                    // were stored before the failure stay stored.
                                    String jsonData = response.body().string();
                                    Log.d("loginresponse", "code " + response.code());
                                    ExceptionHandler.appendLog("loginresponse "+response.code(),"Acme Health");
                                    JSONObject jsonRootObject = new JSONObject(jsonData);
                                    // The server's result is compared as the string "true", not as
                                    // a JSON boolean.
                                    if (jsonRootObject.getString("result").equals("true")) {
                                        // Starts the Waiter service only when no instance is
                                        // running, so repeated logins do not start it twice.
                                        if (!Waiter.isInstanceCreated()) {
                                            Log.d(getClass().getSimpleName(), "onCreate: isInstanceCreated false");
                                            startService(new Intent(getApplicationContext(), Waiter.class));

                                        }
                                        JSONObject obj_data = jsonRootObject.getJSONObject("data");

                                        final String org_vendor_id = obj_data.getString("org_vendor_id");
                                        // Only an org_vendor_id of "2" continues the sign-in. Any
                                        // other value shows an alert and stores nothing further.
                                        if (org_vendor_id.equals("2")) {
                                            storeUserData.setString("button_hide", jsonRootObject.getInt("button_hide")+"");
                                            storeUserData.setString("current_password", password);
                                            final String user_id=obj_data.getString("user_id");

                                            first_time_password = obj_data.getInt("first_time_login");

                                            int can_take_photo = obj_data.getInt("photo_compulsory");
                                            int is_new_task = obj_data.getInt("button_show");
                                            storeUserData.setBoolean("runService", false);
                                            final JSONArray jsonarray = obj_data.getJSONArray("user_vendor");

                                            // These keys come from the top-level data object. In
                                            // the multi-vendor path, a chosen vendor may later
                                            // overwrite client_key.
                                            storeUserData.setString("client_key",obj_data.getString("client_key"));
                                            storeUserData.setString("user_key",obj_data.getString("user_key"));
                                            storeUserData.setString("user_account",obj_data.getString("user_account"));

                                            // With exactly one vendor, USER_ID and vendor_id are
                                            // stored here and setVendor is called without asking.
                                            // An empty vendor array falls to the picker branch
                                            // with an empty list.
                                            if (jsonarray.length() == 1) {


                                                storeUserData.setString("USER_ID", user_id);
                                                storeUserData.setString("vendor_id", jsonarray.getJSONObject(0).getString("vendor_id"));
                                                storeUserData.setString("DEVICE_TOKEN", DEVICE_TOKEN);
                                                // getImei returns an empty string, so USER_IMEI is
                                                // stored empty.
                                                storeUserData.setString("USER_IMEI", getImei());
                                                // The mobile number, both name fields, email and
                                                // company all receive user_id. Only PERSON_NAME gets
                                                // user_name.
                                                storeUserData.setString("USER_MOBILE_NUMBER", user_id);

                                                storeUserData.setString("PERSON_NAME", obj_data.getString("user_name"));
                                                storeUserData.setString("USER_FIRST_NAME", user_id);
                                                storeUserData.setString("USER_LAST_NAME", user_id);
                                                storeUserData.setString("USER_EMAIL", user_id);
                                                storeUserData.setString("USER_COMPANY", user_id);
                                                storeUserData.setString("user_id", user_id);
                                                // Stores "true" only when button_show is exactly 1,
                                                // and "false" for any other number.
                                                storeUserData.setString("DSAT_DDS", is_new_task == 1 ?"true":"false");
                                                storeUserData.setInt("photo_compulsory",can_take_photo);
                                                storeUserData.setBoolean("IS_LOGIN_PERFORMED", true);


                                                setVendor(storeUserData.getString("client_key"),storeUserData.getString("user_key"),user_id);
                                            } else {
                                                storeUserData.setString("DEVICE_TOKEN", DEVICE_TOKEN);
                                                storeUserData.setString("USER_IMEI", getImei());
                                                storeUserData.setString("USER_MOBILE_NUMBER", user_id);
                                                storeUserData.setString("PERSON_NAME", obj_data.getString("user_name"));
                                                storeUserData.setString("USER_FIRST_NAME", user_id);
                                                storeUserData.setString("USER_LAST_NAME", user_id);
                                                storeUserData.setString("USER_EMAIL", user_id);
                                                storeUserData.setString("USER_COMPANY", user_id);
                                                storeUserData.setString("user_id", user_id);
                                                storeUserData.setString("DSAT_DDS", is_new_task == 1 ?"true":"false");
                                                storeUserData.setInt("photo_compulsory",can_take_photo);
                                                storeUserData.setBoolean("IS_LOGIN_PERFORMED", true);
                                                // Names are added in array order, so the picker
                                                // lists vendors in the order the server sent them.
                                                ArrayList<String> VENDORS_LIST=new ArrayList<>();
                                                for (int i = 0; i < jsonarray.length(); i++)
                                                {

                                                    JSONObject jsonobject=jsonarray.getJSONObject(i);
                                                    VENDORS_LIST.add(jsonobject.getString("vendor_name"));
                                                }

                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);

                                                TextView title = new TextView(LoginActivity.this);
                                                title.setText("Select Vendor");
                                                title.setGravity(Gravity.CENTER_HORIZONTAL);
                                                title.setPadding(0,25,0,0);
                                                title.setTextSize(20);
                                                title.setTextColor(Color.BLACK);
                                                title.setTypeface(title.getTypeface(),Typeface.BOLD);
                                                alertDialog.setCustomTitle(title);

                                                // A checked index of -1 starts the list with nothing
                                                // chosen.
                                                alertDialog.setSingleChoiceItems(VENDORS_LIST.toArray(new String[VENDORS_LIST.size()]), -1,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int item) {

                                                                ListView lw = ((AlertDialog)dialog).getListView();
                                                                // Reads the checked label back from the list and
                                                                // then matches vendors by name. Every vendor with
                                                                // that name overwrites the stored values, so with
                                                                // duplicate names the last one in the array wins.
                                                                Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());


                                                                try {
                                                                    for (int i = 0; i < jsonarray.length(); i++)
                                                                    {
                                                                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                                                                        Log.i("mylog", "VENDOR_NAME: " + jsonobject.getString("vendor_name"));
                                                                        if (jsonobject.getString("vendor_name").equals(checkedItem)) {
                                                                            Log.i("select_vendor", "" + checkedItem + "==" + jsonobject.getString("vendor_name")+"\n"+jsonobject.getString("vendor_id"));
                                                                            storeUserData.setString("org_vendor_id", org_vendor_id);
                                                                            storeUserData.setString("vendor_id", jsonobject.getString("vendor_id"));
                                                                            // Replaces the client_key stored from the top-level
                                                                            // data with the chosen vendor's key, which OK then
                                                                            // sends.
                                                                            storeUserData.setString("client_key", jsonobject.getString("client_key"));
                                                                        }




                                                                    }
                                                                } catch (JSONException e) {

                                                                    Log.e("mylog", "Error parsing data " + e.toString());
                                                                }


                                                            }
                                                        })
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                // If OK is pressed with nothing chosen, the
                                                                // client_key from the top-level login data is sent
                                                                // unchanged and vendor_id stays as previously
                                                                // stored.
                                                                setVendor(storeUserData.getString("client_key"),storeUserData.getString("user_key"),user_id);
                                                            }
                                                        })
                                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                            // Cancel only closes the picker. The progress dialog
                                                            // is already gone and the profile fields stay
                                                            // stored, so the user remains on the form.
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        });


                                                alertDialog.show();
                                            }

                                        } else {
                                            // Shown when org_vendor_id is not "2". The dismiss
                                            // listener does nothing.
                                            Utils.showAlert(LoginActivity.this, "Please login with vendor 2", new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {

                                                }
                                            });

                                        }

                                    } else {
                                        // A 200 response whose result is not "true" is reported as
                                        // bad credentials.
                                        applicationHelper.showDialog(LoginActivity.this, "Please enter valid user id and password", "OK", null, null, null);
                                    }
                                    break;
                                default:
                                    Utils.showError(LoginActivity.this, response.code());
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            applicationHelper.showDialog(LoginActivity.this, e.toString(), null, null, "OK", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            applicationHelper.showDialog(LoginActivity.this, e.toString(), null, null, "OK", null);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Maps known network failures to fixed messages and any other Exception to
                        // its message. A Throwable that is not an Exception leaves the text null.
                        String defaultError = null;
                        if (t instanceof NetworkErrorException ||
                                t instanceof SocketTimeoutException ||
                                t instanceof ConnectException) {
                            defaultError = "Please check your internet connection and try later";
                        } else if (t instanceof ParseException) {
                            defaultError = "Parsing error! Please try again after some time!!";
                        } else if (t instanceof TimeoutException) {
                            defaultError = "Connection TimeOut! Please check your internet connection.";
                        } else if (t instanceof UnknownHostException) {
                            defaultError = "Please check your internet connection and try later";
                        } else if (t instanceof Exception) {
                            defaultError = t.getMessage();
                        }
                        applicationHelper.showDialog(LoginActivity.this, defaultError, null, null, "OK", null);
                    }
                });
    }


    /**
     * Sends user_key and client_key to register the chosen vendor. user_id is only used to store
     * USER_ID on success.
     */
    private void setVendor(String client_key,String user_key,final String user_id) {
        final ApplicationHelper applicationHelper = new ApplicationHelper();

        final Dialog dialog = applicationHelper.showProgressDialog(LoginActivity.this, false);
        dialog.show();
        new RetrofitHelper().gsonAPI
                .setVendor(user_key,client_key)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            switch (response.code()) {
                                case 200:
                                    String jsonData = response.body().string();
                                    Log.d("setVendor", jsonData);
                                    JSONObject jsonRootObject = new JSONObject(jsonData);
                                    // USER_ID is stored only after the server confirms the vendor,
                                    // which is what later lets onCreate skip the form.
                                    if (jsonRootObject.getString("result").equals("true")) {

                                        storeUserData.setString("USER_ID", user_id);
                                        // Saving this before navigating means a first-time user is
                                        // not auto-forwarded by onCreate on the next launch.
                                        storeUserData.setBoolean("password_changed", first_time_password == 1);
                                        if (first_time_password == 1) {
                                            // No clearing flags are set for ChangePassword, so
                                            // this activity stays beneath it and the first_time
                                            // extra tells the next screen why it opened.
                                            Intent intent = new Intent(LoginActivity.this, ChangePassword.class);
                                            intent.putExtra("first_time", true);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(LoginActivity.this, ActivityBase.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    } else {
                                        applicationHelper.showDialog(LoginActivity.this, "Please try again", "OK", null, null, null);
                                    }
                                    break;
                                default:
                                    Utils.showError(LoginActivity.this, response.code());
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            applicationHelper.showDialog(LoginActivity.this, e.toString(), null, null, "OK", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            applicationHelper.showDialog(LoginActivity.this, e.toString(), null, null, "OK", null);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Unlike in login's failure path, the dismiss here is also skipped once
                        // the activity is finishing.
                        if (dialog != null && dialog.isShowing() && !isFinishing()) {
                            dialog.dismiss();
                        }
                        String defaultError = null;
                        if (t instanceof NetworkErrorException ||
                                t instanceof SocketTimeoutException ||
                                t instanceof ConnectException) {
                            defaultError = "Please check your internet connection and try later";
                        } else if (t instanceof ParseException) {
                            defaultError = "Parsing error! Please try again after some time!!";
                        } else if (t instanceof TimeoutException) {
                            defaultError = "Connection TimeOut! Please check your internet connection.";
                        } else if (t instanceof UnknownHostException) {
                            defaultError = "Please check your internet connection and try later";
                        } else if (t instanceof Exception) {
                            defaultError = t.getMessage();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        applicationHelper.showDialog(LoginActivity.this, defaultError, null, null, "OK", null);
                    }
                });
    }

    /**
     * Checks the user id first, so only one message shows at a time. Whitespace-only input counts
     * as empty because both fields are trimmed.
     */
    private boolean validate() {
        ApplicationHelper applicationHelper = new ApplicationHelper();
        String msg;
        if (edtMobile.getText().toString().trim().length() == 0) {
            msg = "Please enter User Id";
            applicationHelper.showValidationMessage(LoginActivity.this, msg);
            return false;
        } else if (edPassword.getText().toString().trim().length() == 0) {
            msg = "Please enter Password";
            applicationHelper.showValidationMessage(LoginActivity.this, msg);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Runs only on API 23 and later. If storage is missing it asks for storage, camera and both
     * location permissions. If only the camera is missing it asks for camera and location.
     * Location alone is checked in onCreate.
     */
    private void requestLocalPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)

                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        101);
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE Permission not granted");
                return;
            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        101);
                Log.d("Permission", "CAMERA Permission not granted");
                return;

            } else {
                Log.d("Permission", "WRITE_EXTERNAL_STORAGE Permission Granted");
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All requests share code 101, and only the first result is checked, so this logs when the
        // first permission of whichever request answered was granted.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("K", "Permission Granted");
        }
    }

    /**
     * Always returns an empty string.
     */
    private String getImei() {
        return "";
    }
}
