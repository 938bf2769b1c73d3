/*
 * Sends the entered user id to the server's password reset and shows its reply. After a successful
 * reset, the screen closes when that reply is dismissed; after a refusal, it stays open for
 * another try.
 */
package octopus.eticketingsystem.com.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for the user id and has the server reset that user's password (resetpassword), then shows the
 * server's answer; a successful reset closes the screen when the message is closed.
 */
public class ForgotPassword extends AppCompatActivity {

    private EditText edtUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        edtUserId = (EditText) findViewById(R.id.edtUserId);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    private void resetPassword() {
        String userId = edtUserId.getText().toString().trim();
        // The id is trimmed, so blank or whitespace-only input is rejected before any request is
        // made.
        if (userId.length() == 0) {
            ApplicationHelper.showValidationMessage(this, "Please enter User Id");
            return;
        }
        // The connection is checked before the progress dialog appears, so an offline tap shows
        // only the internet alert.
        if (!Utils.isConnectedToInternet(this)) {
            Utils.internetAlert(this);
            return;
        }
        // The dialog is not cancelable and is dismissed first in both callbacks, so it closes
        // whatever the outcome.
        final Dialog dialog = new ApplicationHelper().showProgressDialog(this, false);
        dialog.show();
        new RetrofitHelper().gsonAPI
                .resetForgotPassword(new StoreUserData(this).getString("client_key"), userId)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        dialog.dismiss();
                        if (response.code() != 200) {
                            Utils.showError(ForgotPassword.this, response.code());
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(response.body().string());
                            // Only a "result" equal to "true" closes the screen, and only after
                            // the message is dismissed.
                            if (json.getString("result").equals("true")) {
                                Utils.showAlert(ForgotPassword.this, json.getString("message"), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        finish();
                                    }
                                });
                            } else {
                                // Any other result shows the server message and keeps the screen
                                // open so the id can be corrected.
                                Utils.showAlert(ForgotPassword.this, json.getString("message"));
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or lacks "result" or "message", lands here
                            // and shows the exception text.
                            Utils.showAlert(ForgotPassword.this, e.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        dialog.dismiss();
                        // A network failure shows a fixed message instead of the exception.
                        Utils.showAlert(ForgotPassword.this, "Please check your internet connection and try later");
                    }
                });
    }
}
