/*
 * Shows and edits the signed-in user's profile inside the host activity. onCreateView binds the
 * fields, loads the current profile through get_profile, and wires up the save, change-password
 * and photo buttons. A photo comes either from the camera, which writes to the path held in
 * imgPath, or from a gallery picker. onActivityResult turns either source into image_full_path.
 * Save checks the name, mobile and email, then uploadImages sends the fields and any chosen photo
 * as one multipart request; on success it updates the stored user data and leaves the screen.
 */
package octopus.eticketingsystem.com.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tangxiaolv.telegramgallery.GalleryActivity;
import com.tangxiaolv.telegramgallery.GalleryConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.main.ActivityBase;
import octopus.eticketingsystem.com.main.ChangePassword;
import octopus.eticketingsystem.com.modal.GlobalArrayModel;
import octopus.eticketingsystem.com.utils.MultipartUtility;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile extends Fragment implements View.OnKeyListener, View.OnClickListener, TextWatcher {

    /**
     * get_profile fills all eight fields, but uploadImages sends back only editName, mobile and
     * email.
     */
    EditText email, mobile, editName, editUsername, role, editac, timezone, team;
    ImageView imguser;
    private static final int INITIAL_REQUEST = 1337;
    private static final String[] INITIAL_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Request code 1338, passed when the upload button asks for the camera permission.
     */
    private static final int CAMERA_REQUEST = INITIAL_REQUEST + 1;
    private static final String[] CAMERA_PERMS = {
            Manifest.permission.CAMERA
    };
    private static final int CONTACTS_REQUEST = INITIAL_REQUEST + 2;
    private static final String[] CONTACTS_PERMS = {
            Manifest.permission.READ_CONTACTS
    };

    private static final int LOCATION_REQUEST = INITIAL_REQUEST + 3;
    private static final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * File the camera writes to. It is set just before the camera starts and read again in
     * onActivityResult for request code 1.
     */
    private String imgPath = "";
    private File files;
    Spinner time_zone_pick;
    Intent intent = null;
    String code = "";
    private Uri fileUri;
    /**
     * Paths returned by the gallery picker under the "PHOTOS" extra.
     */
    private List<String> photos;
    private Button save;
    /**
     * Path of the photo to upload. An empty string means no photo was chosen, and uploadImages
     * then sends no file part.
     */
    public String image_full_path = "";
    // vars
    Activity activity;
    StoreUserData storeUserData;
    Profile prof;
    TextView upload;
    private View changePassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        activity = getActivity();
        storeUserData = new StoreUserData(activity);
        prof = new Profile();

        // Allows blocking disk and network work on the current thread without StrictMode flagging
        // it. signup_upload relies on this because it sends its request synchronously.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        upload = (TextView) view.findViewById(R.id.upload);
        editName = (EditText) view.findViewById(R.id.editnameEdit);
        editUsername = (EditText) view.findViewById(R.id.editname);
        editac = (EditText) view.findViewById(R.id.editac);
        timezone = (EditText) view.findViewById(R.id.timezone);
        role = (EditText) view.findViewById(R.id.role);
        email = (EditText) view.findViewById(R.id.email);
        mobile = (EditText) view.findViewById(R.id.mobile);
        team = (EditText) view.findViewById(R.id.team);
        imguser = (ImageView) view.findViewById(R.id.imguser);
        save = (Button) view.findViewById(R.id.save);
        time_zone_pick = (Spinner) view.findViewById(R.id.time_zone_pick);
        changePassword = view.findViewById(R.id.changePassword);

        // hader_title is a static view on ActivityBase, so this sets the shared header text for
        // whichever screen is showing.
        ActivityBase.hader_title.setText("Profile");

        //listeners
        upload.setOnClickListener(this);
        editName.addTextChangedListener(this);
        editUsername.addTextChangedListener(this);
        editac.addTextChangedListener(this);
        timezone.addTextChangedListener(this);
        role.addTextChangedListener(this);
        email.addTextChangedListener(this);
        mobile.addTextChangedListener(this);
        team.addTextChangedListener(this);
        imguser.setOnClickListener(this);

        // Hides the host's online indicator. The try block covers the case where the host layout
        // has no such view and findViewById returns null.
        try {
            activity.findViewById(R.id.ivUserOnline).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Object());

                Intent intent = new Intent(getActivity(), ChangePassword.class);
                intent.putExtra("first_login", false);
                startActivity(intent);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a plain event on the default EventBus, as every interaction handler in
                // this class does.
                EventBus.getDefault().post(new Object());
                // Checks run in order and stop at the first failure: connectivity, then a
                // non-blank name, mobile and email (blank after trim), then the email format.
                // Example: name "Ann", blank mobile and email "x" shows only "Enter Mobile
                // Number".
                if (Utils.isConnectedToInternet(activity)) {
                    if (editName.getText().toString().trim().equals("")) {
                        Toast.makeText(getContext(), "Enter Name", Toast.LENGTH_LONG).show();
                    } else if (mobile.getText().toString().trim().equals("")) {
                        Toast.makeText(getContext(), "Enter Mobile Number", Toast.LENGTH_LONG).show();
                    } else if (email.getText().toString().trim().equals("")) {
                        Toast.makeText(getContext(), "Enter Email", Toast.LENGTH_LONG).show();
                    } else if (isValidEmail(email.getText().toString().trim())) {
                        uploadImages();
                    } else {
                        Toast.makeText(getContext(), "Enter Valid Email", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Utils.internetAlert(activity);
                }
            }
        });

        // This replaces the listener set to this fragment earlier, so a tap on upload opens the
        // chooser instead of only posting the bus event.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only if the camera permission is already granted. Otherwise
                // the permission is requested with CAMERA_REQUEST.
                if (canAccessCamera()) {
                    final CharSequence[] options = {"Take Photo", "Choose From Gallery", "Cancel"};
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Select Option");
                    builder.setCancelable(false);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (options[item].equals("Take Photo")) {
                                dialog.dismiss();
                                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // Creates the capture directory under external storage if it does
                                // not exist yet.
                                File photo = new File(Environment.getExternalStorageDirectory(), "/Sample App/.Sent/Image");
                                if (!photo.exists()) {
                                    photo.mkdirs();
                                }

                                // Builds the file name from the current time down to the second,
                                // so two captures in the same second share a name.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                                String str = sdf.format(new Date());

                                File imageFile = new File(photo.getPath(), str + ".jpg");
                                imgPath = imageFile.getPath(); // path the camera writes the photo to
                                // The camera receives a content URI, not a file path. The
                                // authority must match a provider declared as the package name
                                // plus ".provider".
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", imageFile));
                                // Request code 1 selects the camera branch in onActivityResult.
                                startActivityForResult(intent,
                                        1);
                            } else if (options[item].equals("Choose From Gallery")) {
                                dialog.dismiss();

                                // Limits the picker to a single photo. Request code 5 matches the
                                // gallery branch in onActivityResult, but the picker is launched
                                // through the host activity, not this fragment.
                                GalleryConfig config = new GalleryConfig.Build()
                                        .singlePhoto(true)
                                        .hintOfPick("Can't share more than 5 media items")
                                        .filterMimeTypes(new String[]{})
                                        .build();
                                GalleryActivity.openActivity(activity, 5, config);
                            } else if (options[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                } else {

                    requestPermissions(CAMERA_PERMS, CAMERA_REQUEST);
                }
            }
        });

        // The profile is fetched only when online; offline, the form stays empty and an alert is
        // shown.
        if (Utils.isConnectedToInternet(activity)) {
            get_profile();
        } else {
            Utils.internetAlert(activity);
        }

        return view;
    }

    /**
     * Requests the profile with the stored user_key, client_key, USER_ID and vendor_id. Retrofit
     * delivers the callback on the main thread, so the fields can be set directly. The progress
     * indicator is dismissed on both response and failure.
     */
    public void get_profile() {
        Utils.showProgress(activity);
        Call<ResponseBody> call = Utils.callApi().getprofile(storeUserData.getString("user_key"), storeUserData.getString("client_key"), storeUserData.getString("USER_ID"), storeUserData.getString("vendor_id"));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Utils.dismissProgress();
                if (response.code() == 200) {
                    Log.i("call", call.request().method() +
                            "-" + call.request().url() + "-" +
                            call.request().tag() + "-" +
                            call.request().toString());
                    try {
                        String response_string = response.body().string();
                        Log.i("API_Response", response_string);
                        JSONObject json = new JSONObject(response_string);
                        // result is compared as the text "true", so any other value, such as
                        // "false", falls through to the error toast.
                        String result = json.getString("result");
                        if (result.equals("true")) {
                            //parse profile data
                            JSONObject ob = json.getJSONObject("data");
                            // Each getString throws JSONException for a missing key. Fields filled
                            // before that key keep their new text, later ones stay unchanged, and
                            // the catch only prints the trace.
                            editName.setText(ob.getString("user_name"));
                            editUsername.setText(ob.getString("username"));
                            editac.setText(ob.getString("user_account"));
                            timezone.setText(ob.getString("user_timezone"));
                            email.setText(ob.getString("user_email"));
                            role.setText(ob.getString("user_role"));
                            mobile.setText(ob.getString("user_phone"));
                            team.setText(ob.getString("user_team"));

                            if (ob.getString("photo").equals("") || ob.getString("photo").equals("null") || ob.getString("photo") == null) {
                                Glide.with(getActivity()).load(ob.getString("photo")).asBitmap().centerCrop().placeholder(R.drawable.user).error(R.drawable.user).into(imguser);
                            } else {
                                Glide.with(imguser.getContext()).load(ob.getString("photo")).asBitmap().centerCrop().placeholder(R.drawable.user).error(R.drawable.user).into(imguser);
                            }
                        } else {
                            String msg = json.getString("data");
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 is passed to Utils.showError.
                    Utils.showError(getActivity(), response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.dismissProgress();
                // On a network failure the progress indicator is dismissed and the error is only
                // logged; the user gets no message.
                Log.i("Error Response", t.getMessage() + call.toString());
            }
        });
    }

    /**
     * Records the chosen photo from either source in files, fileUri and image_full_path and shows
     * it in imguser. Results other than RESULT_OK leave the earlier choice in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("yyyyyyyyy", "iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {

                if (imgPath != null) {
                    files = new File(imgPath);
                    // imgPath is kept from before the camera started, so the photo is read from
                    // the path the camera was told to write to.
                    fileUri = Uri.fromFile(new File(imgPath));
                    image_full_path = imgPath;
                    Log.d("dtsfsm", imgPath);
                    Glide.with(getActivity()).load(new File(imgPath)).asBitmap().centerCrop().into(imguser);
                }
            } else if (requestCode == 5) {

                // The picker returns its paths as a serializable list under "PHOTOS". data must be
                // non-null here.
                photos = (List<String>) data.getSerializableExtra("PHOTOS");

                Log.i("photos.get(i)", "-" + photos.size() + "--[[");

                // Offline only triggers an alert; the chosen photo is still recorded.
                if (!Utils.isConnectedToInternet(activity)) {
                    Utils.internetAlert(activity);
                }

                // Each pass overwrites the same fields, so the last path wins. With paths A and B,
                // image_full_path ends as B.
                for (int i = 0; i < photos.size(); i++) {
                    Log.i("photos.get(i)", "-" + photos.get(i));
                    File f = new File(photos.get(i));
                    files = f;
                    fileUri = Uri.fromFile(new File(photos.get(i)));
                    // Decodes the file at full size straight into the view.
                    imguser.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
                    image_full_path = photos.get(i);
                }
            }

            Log.i("midfdnus", "minus");
        } else {
            Log.i("minus", "minus");
        }
    }

    //copy file from src to dst
    public static void copyFile(File src, File dst) throws IOException {

        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        if (!dst.exists()) {

            dst.createNewFile();
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public void uploadImage(String mnumber, String nameperson) {
        if (!Utils.isConnectedToInternet(activity)) {
            Utils.internetAlert(activity);
        }
    }

    /**
     * Sends the same five form fields and a user_photo part as uploadImages through
     * Utils.callApi(). It only logs the response body and never parses it.
     */
    private void uploadFile(File file) {
        //create upload service client

        Utils.showProgress(activity);
        RequestBody fileReq = RequestBody.create(MediaType.parse("image*//*"), file);
        MultipartBody.Part image = MultipartBody.Part.createFormData("user_photo", file.getName(), fileReq);


        Call<ResponseBody> call = Utils.callApi().upload(RequestBody.create(MultipartBody.FORM, storeUserData.getString("client_key")),
                RequestBody.create(MultipartBody.FORM, storeUserData.getString("user_key")),
                RequestBody.create(MultipartBody.FORM, editName.getText().toString()),
                RequestBody.create(MultipartBody.FORM, mobile.getText().toString()),
                RequestBody.create(MultipartBody.FORM, email.getText().toString()),
                RequestBody.create(MultipartBody.FORM, storeUserData.getString("USER_ID")),
                image);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Utils.dismissProgress();
                if (response.code() == 200) {
                    Log.i("call", call.request().method() +
                            "-" + call.request().url() + "-" +
                            call.request().tag() + "-" +
                            call.request().toString());
                    try {
                        String response_string = response.body().string();
                        Log.i("API_Response", response_string);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showError(getActivity(), response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Upload error:", t.getMessage());
            }
        });
    }

    /**
     * Sends the name, mobile, email, stored keys and user id as form parts, with the photo part
     * only when image_full_path is set. Note it uses a RetrofitHelper's gsonAPI, not
     * Utils.callApi().
     */
    public void uploadImages() {

        //create upload service client
        Utils.showProgress(activity);
        // Stays null when no photo was chosen, so upload receives a null photo part.
        MultipartBody.Part image = null;

        //add the photo part only when a photo was picked
        if (!image_full_path.equals("")) {
            File file = new File(image_full_path);
            RequestBody fileReq = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            image = MultipartBody.Part.createFormData("user_photo", file.getName(), fileReq);
        }


        RetrofitHelper retrofit = new RetrofitHelper();
        Call<ResponseBody> call = retrofit.gsonAPI.upload(RequestBody.create(MultipartBody.FORM, storeUserData.getString("client_key")),
                RequestBody.create(MultipartBody.FORM, storeUserData.getString("user_key")),
                RequestBody.create(MultipartBody.FORM, editName.getText().toString()),
                RequestBody.create(MultipartBody.FORM, mobile.getText().toString()),
                RequestBody.create(MultipartBody.FORM, email.getText().toString()),
                RequestBody.create(MultipartBody.FORM, storeUserData.getString("USER_ID")),
                image);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Utils.dismissProgress();

                try {
                    if (response.code() == 200) {
                        String response_string = response.body().string();
                        Log.d("octopus", "onResponse: " + response_string);
                        JSONObject obj = new JSONObject(response_string);

                        String result = obj.getString("result");
                        String msg = obj.getString("data");
                        // optJSONObject returns null when user_profile is absent. The name lookup
                        // below then throws, and the broad catch swallows it after the toast and
                        // image URL have been handled.
                        JSONObject userProfile = obj.optJSONObject("user_profile");

                        if (result.equals("true")) {
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();

                            // The server's image_msg value is stored as the user's image URL.
                            storeUserData.setString("USER_IMAGE_URL", obj.getString("image_msg"));

                            // The stored name and the greeting in ActivityBase.tv_username change
                            // only when the returned name differs from the stored one.
                            if (!storeUserData.getString("PERSON_NAME").equals(userProfile.getString("name"))) {
                                storeUserData.setString("PERSON_NAME", userProfile.getString("name"));
                                ActivityBase.tv_username.setText("Hello,\n" + storeUserData.getString("PERSON_NAME"));
                            }

                            // Leaves the profile screen after a successful save.
                            getActivity().onBackPressed();
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        }
                        Log.i("API_Response", response_string);
                    } else {
                        Utils.showError(getActivity(), response.code());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Utils.dismissProgress();
                Log.i("Error Response", t.getMessage() + call.toString());
            }
        });
    }

    /**
     * Posts the profile to update_profile through MultipartUtility, blocking the calling thread
     * until the response arrives. It sends the role and the spinner's time zone code along with
     * the fields. The photoUri argument is not read. Every exception is caught and printed.
     */
    public void signup_upload(Uri photoUri, String selectedPath) {
        Log.i("iii", "iii");
        File uploadFile = new File(selectedPath);
        try {
            String requestURL = "http://203.0.113.10/index.php/api_ticket/update_profile";
            MultipartUtility multipart = new MultipartUtility(requestURL, "UTF-8");

            multipart.addHeaderField("User-Agent", "CodeJava");
            multipart.addHeaderField("Test-Header", "Header-Value");

            multipart.addFormField("client_key", storeUserData.getString("client_key"));
            multipart.addFormField("user_key", storeUserData.getString("user_key"));
            multipart.addFormField("user_name", editName.getText().toString());
            // If the spinner has no selection, getSelectedItem returns null; the resulting
            // exception reaches the outer catch and nothing is sent.
            multipart.addFormField("time_zone", ((GlobalArrayModel) time_zone_pick.getSelectedItem()).getTimezone_code().toString());
            multipart.addFormField("phone", mobile.getText().toString());
            multipart.addFormField("email", email.getText().toString());
            multipart.addFormField("user_id", storeUserData.getString("USER_ID"));
            multipart.addFormField("user_role", role.getText().toString());
            multipart.addFilePart("user_photo", uploadFile);

            Log.i("yurr", "pp");
            // finish completes the request and returns the response body as a string, which is
            // only parsed and logged.
            String mResponse = multipart.finish();

            Log.i("response-", mResponse);
            try {
                JSONObject responseJson = new JSONObject(mResponse);
                Log.i("yu", responseJson.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            System.err.println("iiii" + e);
        }
    }

    /**
     * True only when the CAMERA permission is currently granted to the host activity.
     */
    private boolean canAccessCamera() {
        return (hasPermission(Manifest.permission.CAMERA));
    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(getActivity(), perm));
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
        }
    }

    /**
     * Returning false leaves the key event unconsumed, so normal key handling continues.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        EventBus.getDefault().post(new Object());
        return false;
    }

    /**
     * Handles clicks on imguser; it only posts the bus event.
     */
    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new Object());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Runs on every edit in the eight registered fields, posting one bus event per change.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        EventBus.getDefault().post(new Object());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
