/*
 * Lets the user change their password. It checks that the old password matches the stored
 * current_password and that the new and confirm entries are filled in and equal. It then sends
 * user_key, client_key and the three entries to the server's changePassword call. On a "true"
 * result it saves the new password as current_password, clears password_changed and returns to
 * ActivityBase. When launched with a "first_time" extra of true, the back arrow and system back do
 * nothing, so saving is the only way out.
 */
package octopus.eticketingsystem.com.main;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener,View.OnKeyListener {

    private ImageView back_arrow;
    private EditText oldPassword, editNewPwd, editConfirmPwd;
    private Intent intent;
    /**
     * True only when the launching intent carries "first_time" set to true; a missing extra counts
     * as false.
     */
    private boolean isFirstLogin;
    private StoreUserData storeUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        TextView tv_username = (TextView) findViewById(R.id.txtUserName);

        storeUserData = new StoreUserData(this);
        tv_username.setText("Hello,\n" + storeUserData.getString("PERSON_NAME"));

        back_arrow = (ImageView) findViewById(R.id.backarrow);
        Button Save_Btn = (Button) findViewById(R.id.save);


        oldPassword = (EditText) findViewById(R.id.editpwd);
        editNewPwd = (EditText) findViewById(R.id.editNewPwd);
        editConfirmPwd = (EditText) findViewById(R.id.editConfirmPwd);

        intent = getIntent();
        isFirstLogin = intent.getBooleanExtra("first_time",false);

        // On first login the back arrow gets no listener, so tapping it does nothing.
        if (!intent.getBooleanExtra("first_time",false))
         back_arrow.setOnClickListener(this);

        Save_Btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication app = (MainApplication) getApplication();
        app.onResume(this);

    }


    /**
     * After a first-login change it starts ActivityBase and finishes this screen. Otherwise
     * NEW_TASK with CLEAR_TASK empties the whole task and starts a fresh ActivityBase, which
     * removes this screen with the rest of the task.
     */
    private void onBack() {
        if (isFirstLogin) {
            startActivity(new Intent(ChangePassword.this, ActivityBase.class));
            finish();
        }else {
            startActivity(new Intent(this,ActivityBase.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backarrow:
                finish();
                break;

            case R.id.save:

                ApplicationHelper helper = new ApplicationHelper();

                // Checks run in order and the first failure shows its alert and stops. For
                // example, if the old password matches and new is "abc" but confirm is "abd", only
                // the mismatch alert appears and no request is sent.
                if (oldPassword.getText().toString().isEmpty()) {
                    Utils.showAlert(ChangePassword.this, getString(R.string.error_empty_password),getString(R.string.error_msg_empty_pwd));
                    return;
                } else  if (!oldPassword.getText().toString().equals(storeUserData.getString("current_password"))) {
                    Utils.showAlert(ChangePassword.this, getString(R.string.error_empty_password),getString(R.string.error_msg_invalid_current_password));
                    return;
                } else if (editNewPwd.getText().toString().isEmpty()) {
                    Utils.showAlert(ChangePassword.this, getString(R.string.error_empty_password),getString(R.string.error_msg_empty_new_pwd));
                    return;
                } else if (editConfirmPwd.getText().toString().isEmpty()) {
                    Utils.showAlert(ChangePassword.this, getString(R.string.error_empty_password),getString(R.string.error_msg_empty_confirm_pwd));
                    return;
                } else if (!editNewPwd.getText().toString().equals(editConfirmPwd.getText().toString())) {
                    Utils.showAlert(ChangePassword.this, getString(R.string.error_pwd_mismatch),getString(R.string.error_msg_pwd_mismatch));
                    return;
                }
                final Dialog dialog = helper.showProgressDialog(ChangePassword.this,false);
                dialog.show();

                RetrofitHelper retrofitHelper = new RetrofitHelper();

                // Both the new and the confirm entries are sent, even though they were just
                // checked to be equal.
                Call<ResponseBody> ticketCall = retrofitHelper.gsonAPI.changePassword(storeUserData.getString("user_key"),storeUserData.getString("client_key"),oldPassword.getText().toString(),editNewPwd.getText().toString(),editConfirmPwd.getText().toString());
                ticketCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (response.code() == 200) {
                            try {
                                String responseData = response.body().string();
                                Log.d("change password",responseData);
                                JSONObject jsonObject = new JSONObject(responseData);
                                if (jsonObject.getString("result").equals("true")) {
                                    // Updating current_password keeps ActivityBase's check_login,
                                    // which sends this stored value, in step with the server.
                                    storeUserData.setString("current_password",editNewPwd.getText().toString());
                                    storeUserData.setBoolean("password_changed", false);
                                    Toast.makeText(getApplicationContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                    onBack();
                                } else {
                                    ApplicationHelper.showDialog(ChangePassword.this,jsonObject.getString("message"),"OK",null,null,null);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ApplicationHelper.showDialog(ChangePassword.this,"Please check your internet connection and try later","OK",null,null,null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ApplicationHelper.showDialog(ChangePassword.this,"Parsing error! Please try again after some time!!","OK",null,null,null);
                            }
                        } else {
                            // Any status other than 200 is passed to Utils.showError with its
                            // code.
                            Utils.showError(ChangePassword.this, response.code());
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The first matching exception type chooses the message; an unlisted
                        // Exception shows its own message. The progress dialog is dismissed before
                        // the error dialog opens.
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
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        new ApplicationHelper();
                        ApplicationHelper.showDialog(ChangePassword.this,msg,null,null,"OK",null);
                    }
                });
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // On first login the system back press is swallowed; otherwise it behaves normally.
        if (!isFirstLogin)
        super.onBackPressed();

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EventBus.getDefault().post(new Object());
        return false;
    }
}
