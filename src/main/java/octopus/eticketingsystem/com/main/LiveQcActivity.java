/*
 * Runs a live quality-check video session for one ticket, whose number comes from the intent. On
 * creation it registers the session with the server in a multipart request that carries the
 * signature file and the last known location. The reply names a publisher stream and a subscriber
 * stream. With qcType "2" the device publishes camera and microphone and polls the streaming
 * server's live-stream list until the subscriber stream appears, then plays it. Other types
 * publish with video off and poll WOisOnBroadcast every 30 seconds until the other side is live,
 * then subscribe. Stopping ends the session on the server, looks up the ticket and shows a closing
 * dialog whose answer becomes a closed note.
 */
package octopus.eticketingsystem.com.main;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.veldano.streaming.R5Connection;
import com.veldano.streaming.R5Stream;
import com.veldano.streaming.R5StreamProtocol;
import com.veldano.streaming.config.R5Configuration;
import com.veldano.streaming.event.R5ConnectionEvent;
import com.veldano.streaming.event.R5ConnectionListener;
import com.veldano.streaming.event.R5RemoteCallContainer;
import com.veldano.streaming.media.R5AudioController;
import com.veldano.streaming.source.R5AdaptiveBitrateController;
import com.veldano.streaming.source.R5Camera;
import com.veldano.streaming.source.R5Microphone;
import com.veldano.streaming.view.R5VideoView;

import java.io.File;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.ExceptionHandler;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.live_qc.PublishTestListener;
import octopus.eticketingsystem.com.live_qc.TestContent;
import octopus.eticketingsystem.com.main.AddNotes.AddNote;
import octopus.eticketingsystem.com.main.PdfViewr.PdfViewerActivity;
import octopus.eticketingsystem.com.main.user_profile.Edit_ticket;
import octopus.eticketingsystem.com.services.UploadCallback;
import octopus.eticketingsystem.com.services.UploadData;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.Constants;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Is its own connection listener and its own stop-button click handler. Stream state (publish,
 * subscribe, isPublishing, isSubscribing, listThread) is read and changed from the UI thread, from
 * the streaming library's event callbacks and from short-lived polling threads.
 */
public class LiveQcActivity extends AppCompatActivity implements R5ConnectionListener, View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private Activity activity;
    /**
     * Progress dialog built in onCreate but not shown there. WOisOnBroadcast shows it and leaves
     * it up across polls. callStartQCapi declares a local dialog of the same name, so that method
     * never touches this one.
     */
    private Dialog dialog;
    /**
     * Stays null until the first "not yet broadcasting" reply in WOisOnBroadcast creates it, which
     * is why onDestroy and WOisOnBroadcast test it for null.
     */
    private Handler handler;
    private StoreUserData storeUserData;
    /**
     * Both come from intent extras ("activity_number" and "option"). activity_no is sent with
     * every server call. qcType "2" selects the two-way session and any other value selects the
     * one-way one.
     */
    private String activity_no, qcType;
    /**
     * preview renders the local camera and display renders the remote stream; publish and
     * subscribe are recreated for each connection and set back to null when torn down.
     */
    protected R5VideoView preview, display;
    protected R5Stream publish, subscribe;
    protected R5Camera camera;
    /**
     * Degrees in the range 0–359. The camera open methods set it from the camera's sensor
     * orientation and then add the display-rotation adjustment. publish and switchCamera apply it
     * to the stream and, with a mirror offset, to the preview.
     */
    protected int camOrientation;
    protected Camera cam;
    /**
     * 1 means the front camera is publishing and 0 means the back camera is. switchCamera reads it
     * to choose the other camera and only changes it when that camera actually opened.
     */
    private int currentCamMode = 0;
    /**
     * Set only after a successful two-way start, and re-set in onPause. While it is true, onPause
     * stops the session and the next onResume closes the screen. endQcResponse and the
     * start-failure branch clear it.
     */
    private boolean liveQcStarted = false;
    /**
     * Set from the publish and subscribe connection events. isSubscribing guards the DISCONNECTED
     * handlers so that a subscriber is stopped and nulled at most once per connection.
     */
    protected boolean isPublishing = false;
    protected boolean isSubscribing = false;
    /**
     * Acquired in onCreate and released in onDestroy, so each created instance holds exactly one
     * lock for its lifetime.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Receives buffer-flush callbacks from onConnectionEvent. It is cleared after the flush
     * completes, so one stop is reported at most once.
     */
    protected PublishTestListener publishTestListener;
    /**
     * Stream names taken from the StartLiveQC reply. They stay empty until that reply arrives, so
     * publish and the stream-list match must not run earlier.
     */
    private String publisher = "", subscriber = "";
    /**
     * This is cleared for the one-way session, or when no front camera opens, and is never set
     * back. publish() and switchCamera depend on it.
     */
    private boolean canPublishVideo = true;
    /**
     * Holds the latest thread in the stream-list polling chain. Each step replaces the reference
     * without interrupting the previous thread, so killListThread can only interrupt the most
     * recent one.
     */
    protected Thread listThread;
    /**
     * Posted on handler with a 30-second delay to repeat the broadcast check. onDestroy removes it
     * so no poll fires after the screen is gone.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            WOisOnBroadcast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_qc);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preview = (R5VideoView) findViewById(R.id.videoPreview);
        display = (R5VideoView) findViewById(R.id.videoView);
        activity = LiveQcActivity.this;
        // Built with its cancelable flag false; WOisOnBroadcast is the first to show it.
        dialog = new ApplicationHelper().showProgressDialog(activity, false);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim-screen wake lock keeps the device awake during a session. Together with
        // FLAG_KEEP_SCREEN_ON above, the screen stays on while streaming.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        activity_no = getIntent().getStringExtra("activity_number");
        qcType = getIntent().getStringExtra("option");
        // The raw live_qc resource is handed to TestContent before any GetPropertyString,
        // GetPropertyInt, GetPropertyFloat or GetPropertyBool call, and every stream setting below
        // is read through those calls.
        TestContent.LoadTests(getResources().openRawResource(R.raw.live_qc));
        storeUserData = new StoreUserData(this);
        // Touches on the swipeCamera area go to onPublishTouch, which switches cameras when the
        // finger lifts.
        findViewById(R.id.swipeCamera).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return onPublishTouch(event);
            }
        });
        findViewById(R.id.stopLiveQC).setOnClickListener(this);
        // The session is registered with the server as soon as the screen opens; streaming waits
        // for that reply.
        callStartQCapi(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).onPause(this);
        Log.d(getClass().getSimpleName(), "onPause: ");
        // Leaving the screen during a two-way session ends it. performClick runs onClick
        // synchronously, which calls stopPublish and starts EndLiveQC. The flag is then set true
        // again so that onResume closes the screen on return.
        if (liveQcStarted) {
            TextView stopLiveQC = (TextView) findViewById(R.id.stopLiveQC);
            stopLiveQC.performClick();
            liveQcStarted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).onResume(this);
        // On API 23 and above, a missing WAKE_LOCK or RECORD_AUDIO permission triggers a request
        // with code 333 and returns early. The liveQcStarted check below is then skipped for this
        // resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (!Utils.hasPermission(Manifest.permission.WAKE_LOCK, this) || !Utils.hasPermission(Manifest.permission.RECORD_AUDIO, this))) {
            requestPermissions(new String[]{Manifest.permission.WAKE_LOCK, Manifest.permission.RECORD_AUDIO}, 333);
            return;
        }
        Log.d(getClass().getSimpleName(), "onResume:================= " + activity_no);
        // Coming back after onPause has already stopped a two-way session closes the screen
        // instead of resuming it.
        if (liveQcStarted) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the lock acquired in onCreate, before the streams and the camera are torn down.
        mWakeLock.release();
        // However the screen closes, the poll, the streams and the camera stop with it.
        if (handler != null) handler.removeCallbacks(refreshRunnable);
        killListThread();
        if (subscribe != null) subscribe.stop();
        if (publish != null) publish.stop();
        if (cam != null) cam.release();
        super.onDestroy();
    }

    /**
     * Builds and starts the publishing stream. Video is attached only when the video_on property
     * is true and a front camera opens. Audio is attached when audio_on is true. The stream is
     * published under the server-assigned publisher name and recorded. A listener is installed
     * that starts stream-list polling once streaming begins.
     */
    protected void publish() {
        ExceptionHandler.appendLog(getClass().getSimpleName() + " Publish ", "Demo Labs");
        // Host, port and context come from TestContent, and publish_buffer_time is the buffer for
        // this stream; the subscriber paths use subscribe_buffer_time instead.
        R5Configuration configuration = new R5Configuration(R5StreamProtocol.RTSP,
                TestContent.GetPropertyString("host"),
                TestContent.GetPropertyInt("port"),
                TestContent.GetPropertyString("context"),
                TestContent.GetPropertyFloat("publish_buffer_time"));
        configuration.setLicenseKey(TestContent.GetPropertyString("license_key"));
        configuration.setBundleID(getPackageName());
        R5Connection connection = new R5Connection(configuration);
        publish = new R5Stream(connection);
        publish.audioController.sampleRate = TestContent.GetPropertyInt("sample_rate");
        // This listener is temporary and is replaced by the forwarding listener at the end of the
        // method. Events raised before that replacement reach onConnectionEvent directly.
        publish.setListener(this);
        publish.setLogLevel(R5Stream.LOG_LEVEL_DEBUG);
        R5Camera publishCam = null;
        // The property is checked twice: first to try opening the front camera, then again after
        // canPublishVideo may have been cleared by a failed open.
        if (TestContent.GetPropertyBool("video_on") && canPublishVideo) {
            ExceptionHandler.appendLog(getClass().getSimpleName() + " Publish 2 way", "Demo Labs");
            cam = openFrontFacingCameraGingerbread();
            // Without a front camera the session goes on with audio only.
            canPublishVideo = cam != null;
        }
        if (TestContent.GetPropertyBool("video_on") && canPublishVideo) {
            currentCamMode = 1;
            // The front preview is mirrored by adding 180 to the stream orientation.
            cam.setDisplayOrientation((camOrientation + 180) % 360);
            // Capture size, bitrate and frame rate all come from TestContent properties.
            publishCam = new R5Camera(cam, TestContent.GetPropertyInt("camera_width"), TestContent.GetPropertyInt("camera_height"));
            publishCam.setBitrate(TestContent.GetPropertyInt("bitrate"));
            publishCam.setFramerate(TestContent.GetPropertyInt("fps"));
            publishCam.setOrientation(camOrientation);
            // The preview is placed above the remote video surface in z-order so that both can
            // show at once.
            preview.setZOrderMediaOverlay(true);
        }

        // The controller is attached to the publishing stream before any source is attached and
        // before publishing starts.
        R5AdaptiveBitrateController controller = new R5AdaptiveBitrateController();
        controller.AttachStream(publish);

        if (TestContent.GetPropertyBool("audio_on")) {
            R5Microphone mic = new R5Microphone();
            publish.attachMic(mic);
        }
        if (TestContent.GetPropertyBool("video_on") && canPublishVideo) {
            // The preview view is looked up again before the stream is attached to it.
            preview = (R5VideoView) findViewById(R.id.videoPreview);
            preview.attachStream(publish);
            publish.attachCamera(publishCam);
            preview.showDebugView(TestContent.GetPropertyBool("debug_view"));
        }
        ExceptionHandler.appendLog(activity_no, "Demo Labs");
        Log.d(getClass().getSimpleName(), "publish: " + publisher);
        // Publishes under the name from the StartLiveQC reply; RecordType.Record asks the server
        // to record the stream.
        publish.publish(publisher, R5Stream.RecordType.Record);
        if (TestContent.GetPropertyBool("video_on") && canPublishVideo) {
            // The camera preview starts only after publishing has begun, and only on the video
            // path where cam was opened.
            cam.startPreview();
        }
        // The stream's client is this activity, and R5GetLiveStreams is a public method here,
        // named as the callback in sendRemoteCall.
        publish.client = this;
        final R5ConnectionListener eval = this;

        // Forwards every event to onConnectionEvent first, so license errors and buffer-flush
        // notices are still handled. On START_STREAMING it marks publishing, starts the 2.5-second
        // stream-list poll and shows "Connecting" on the UI thread. On DISCONNECTED it also stops
        // any running subscriber.
        R5ConnectionListener listener = new R5ConnectionListener() {
            @Override
            public void onConnectionEvent(R5ConnectionEvent event) {
                eval.onConnectionEvent(event);
                Log.d(TAG, "onConnectionEvent: ==== publish status == " + R5ConnectionEvent.getEventFromCode(event.value()));
                ExceptionHandler.appendLog(getClass().getSimpleName() + " Publish event " + event, "Demo Labs");
                if (event == R5ConnectionEvent.START_STREAMING) {
                    isPublishing = true;
                    sendRemoteCall();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.tvSubscribeStatus)).setText("Connecting");
                            ((TextView) findViewById(R.id.tvSubscribeStatus)).setTextColor(getResources().getColor(R.color.yellow));
                        }
                    });
                }
                if (event == R5ConnectionEvent.DISCONNECTED) {
                    if (isSubscribing) {
                        isSubscribing = false;
                        subscribe.stop();
                        subscribe = null;
                    }
                    isPublishing = false;
                }
            }
        };
        publish.setListener(listener);
    }

    /**
     * Scans camera indices in order and returns the first front-facing camera that opens. If an
     * open throws, the exception is caught and the scan goes on to later front cameras. It returns
     * null when none opens. On success it sets camOrientation from the sensor and then adds the
     * display-rotation adjustment.
     */
    protected Camera openFrontFacingCameraGingerbread() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        Camera cam = null;
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    camOrientation = cameraInfo.orientation;
                    applyDeviceRotation();
                    return cam;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return cam;
    }

    /**
     * Rotate the camera orientation based on current device orientation
     */
    protected void applyDeviceRotation() {

        // Display rotation maps to degrees with 90 and 270 swapped: ROTATION_90 gives 270 and
        // ROTATION_270 gives 90. An unknown value leaves 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 270;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 90;
                break;
            default:
                break;
        }

        // The window's aspect ratio decides whether 180 more degrees are added. They are added
        // when a landscape-shaped window (ratio above 1) has degrees 0 or 180, or a
        // portrait-shaped window has degrees 90 or 270. A square window never adds them.
        Rect rectangle = new Rect();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getRectSize(rectangle);
        float rectangleRatio = ((1.0f * rectangle.width()) / (1.0f * rectangle.height()));
        // Example: ROTATION_90 in a 1920x1080 window gives ratio 1.78 and degrees 270. Neither
        // clause holds, so degrees stays 270, and a sensor orientation of 270 becomes (270 + 270)
        // % 360 = 180. In a 1080x1920 window at ROTATION_0 the ratio is 0.56 and degrees stays 0.
        if ((rectangleRatio > 1.0f && (degrees % 180) == 0) || (rectangleRatio < 1.0f && (degrees % 180) > 0)) {
            degrees += 180;
        }

        System.out.println("Apply Device Rotation: " + rotation + ", degrees: " + degrees + " CamOrian: " + camOrientation);
        // Both terms can reach 450 together (270 + 180), and the modulo brings the sum back into
        // 0–359.
        camOrientation += degrees;
        camOrientation %= 360;
    }

    /**
     * Ends the local publish and then the server session. It keeps the given listener for flush
     * callbacks, stops the stream, stops and releases the camera held by the stream's video source
     * if there is one, and clears publish. callStartQCapi(false) then disables the stop button and
     * calls EndLiveQC.
     */
    public void stopPublish(PublishTestListener eval) {
        publishTestListener = eval;
        if (publish != null) {
            publish.stop();
            if (publish.getVideoSource() != null) {
                Camera cam = publish.getVideoSource().getCamera();
                cam.stopPreview();
                cam.release();
            }
            publish = null;
        }

        callStartQCapi(false);
    }

    /**
     * When mode is true, this starts the session on the server and then begins streaming. When
     * mode is false, it disables the stop button, ends the session on the server (EndLiveQC) and
     * then loads the ticket to show the end-of-session dialog. In both modes an offline device gets
     * an alert that finishes the screen.
     */
    private void callStartQCapi(boolean mode) {
        // The offline check comes before any request is built, so an offline device sends nothing
        // and the screen finishes once the alert is dismissed.
        ExceptionHandler.appendLog(getClass().getSimpleName() + " callStartQCapi " + mode, "Demo Labs");
        if (!Utils.isConnectedToInternet(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage("Please check your internet connection and try again later.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            }).create().show();
            return;
        }
        String addressString, latitude, longitude, altitude;
        // Location comes from the static last location kept by AddNote. Without one, all four
        // values are sent as the string "00".
        if (AddNote.mLastLocation != null) {
            addressString = Utils.getCompleteAddressString(AddNote.mLastLocation.getLatitude(), AddNote.mLastLocation.getLongitude(), activity);
            latitude = String.valueOf(AddNote.mLastLocation.getLatitude());
            longitude = String.valueOf(AddNote.mLastLocation.getLongitude());
            altitude = String.valueOf(AddNote.mLastLocation.getAltitude());
        } else {
            addressString = "00";
            latitude = "00";
            longitude = "00";
            altitude = "00";
        }
        // This local dialog shadows the field dialog, so the callbacks below dismiss this one.
        Dialog dialog = new ApplicationHelper().showProgressDialog(activity, false);
        if (!isFinishing()) {
            dialog.show();
        }
        RetrofitHelper helper = new RetrofitHelper();
        // The "sign" extra must be a file path. The MIME type is taken from the text after the
        // last dot: for ".../sig.png" the extension is "png". Without a dot, lastIndexOf gives -1
        // and the whole path is used as the extension.
        String filePath = getIntent().getStringExtra("sign");
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                filePath.substring(filePath.lastIndexOf(".") + 1))), file);
        //MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part signature_file = MultipartBody.Part.createFormData("signature_file", file.getName(), requestBody);
        // Every text field goes as a text/plain part. The same values are built for both modes,
        // but only StartLiveQC uses these parts.
        RequestBody client_key = RequestBody.create(MediaType.parse("text/plain"), storeUserData.getString("client_key"));
        RequestBody activityNumber = RequestBody.create(MediaType.parse("text/plain"), activity_no);
        RequestBody latitudeValue = RequestBody.create(MediaType.parse("text/plain"), latitude);
        RequestBody longitudeValue = RequestBody.create(MediaType.parse("text/plain"), longitude);
        RequestBody altitudeValue = RequestBody.create(MediaType.parse("text/plain"), altitude);
        RequestBody locationValue = RequestBody.create(MediaType.parse("text/plain"), addressString);
        RequestBody qcTypeValue = RequestBody.create(MediaType.parse("text/plain"), qcType);
        if (mode) {
            helper.gsonAPI.StartLiveQC(client_key, activityNumber, latitudeValue, longitudeValue, altitudeValue, locationValue, qcTypeValue, signature_file).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog is dismissed only while the activity is not finishing. Other
                    // responses are ignored and only a 200 is parsed.
                    if (!isFinishing() && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d(TAG, "onResponse: " + response.code());
                    if (response.code() == 200) {
                        try {
                            String res = response.body().string();
                            ExceptionHandler.appendLog(getClass().getSimpleName() + "  callStartQCapi Resp = " + res, "Demo Labs");
                            JSONObject object = new JSONObject(res);
                            String result = object.getString("result");
                            Log.d(TAG, "onResponse: " + res);
                            // result is compared as the string "true". A missing "result" key
                            // throws JSONException, which the catch below turns into "Error
                            // Occured" and a finish.
                            if (result.equals("true")) {
                                findViewById(R.id.stopLiveQC).setEnabled(true);
                                // message, publisher_stream and subscriber_stream are all
                                // required. A missing one throws before any streaming starts.
                                String message = object.getString("message");
                                publisher = object.getString("publisher_stream");
                                subscriber = object.getString("subscriber_stream");
                                Log.d(getClass().getSimpleName(), "onResponse: qc response msg " + message);
                                ExceptionHandler.appendLog("publisher: " + publisher + "  subscriber: " + subscriber, "Demo Labs");
                                // Both names are also stored in TestContent: stream2 is the
                                // subscriber name that Subscribe later plays, and stream1 is the
                                // publisher name.
                                TestContent.SetPropertyString("stream2", subscriber);
                                TestContent.SetPropertyString("stream1", publisher);
                                Log.d(getClass().getSimpleName(), "onResponse: === subscriber " + subscriber + " == " + TestContent.GetPropertyString("stream2"));
                                Log.d(getClass().getSimpleName(), "onResponse: === publisher " + publisher + " == " + TestContent.GetPropertyString("stream1"));
                                // Two-way sessions publish with video and mark the session
                                // started, so onPause and onResume then stop and close it.
                                if (qcType.equals("2")) {
                                    publish();
                                    liveQcStarted = true;
                                } else {
                                    // One-way sessions clear video before publishing and begin
                                    // polling WOisOnBroadcast until the other side goes live.
                                    // liveQcStarted is not set here.
                                    canPublishVideo = false;
                                    publish();
                                    WOisOnBroadcast();
                                }
                            } else {
                                // Both branches show the server's message and finish on dismiss.
                                // The first uses message directly and also clears liveQcStarted;
                                // the second falls back to "Error Occured" when the reply has no
                                // message.
                                if (liveQcStarted) {
                                    liveQcStarted = false;
                                    Utils.showAlert(activity, object.getString("message"),
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialogInterface) {
                                                    finish();
                                                }
                                            });
                                } else {
                                    String err = object.has("message") ? object.getString("message") : "Error Occured";
                                    Utils.showAlert(activity, err, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            finish();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showAlert(activity, "Error Occured", new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        }
                    } else {
                        // Any status other than 200 shows the error for that code and closes the
                        // screen on dismiss.
                        Utils.showError(activity, response.code(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    if (dialog != null && dialog.isShowing()) {
                        if (activity != null && !activity.isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                    String mess = "";
                    // The failure type chooses the message. For example, a SocketTimeoutException
                    // gives "Please check your internet connection and try later". Any other
                    // Exception shows its own message, which can be null. A Throwable that is not
                    // an Exception leaves the message empty.
                    if (t instanceof NetworkErrorException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        mess = "Please check your internet connection and try later";
                    } else if (t instanceof ParseException) {
                        mess = "Parsing error! Please try again after some time!!";
                    } else if (t instanceof TimeoutException || t instanceof SSLException || t instanceof SocketException) {
                        mess = "Connection TimeOut! Please check your internet connection.";
                    } else if (t instanceof UnknownHostException) {
                        mess = "Please check your internet connection and try later";
                    } else if (t instanceof Exception) {
                        mess = t.getMessage();
                    }
                    Log.d(getClass().getSimpleName(), "onFailure: ==" + mess);
                    if (activity != null && !activity.isFinishing()) {
                        Utils.showAlert(activity, mess, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                    }
                }
            });
        } else {
            // Disabling the button first means a second tap cannot send another EndLiveQC while
            // this one is running.
            findViewById(R.id.stopLiveQC).setEnabled(false);
            // The session is ended on the server first; the ticket lookup follows either way.
            helper.gsonAPI.EndLiveQC(storeUserData.getString("client_key"), activity_no, latitude, longitude, altitude, addressString).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Success and failure behave the same: the dialog closes and the ticket lookup
                    // with openTicket false leads to the closing dialog.
                    dialog.dismiss();
                    search_ticket1(activity_no, false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dialog.dismiss();
                    search_ticket1(activity_no, false);
                }
            });
        }
    }

    /**
     * Called with the ticket's conference fields once the session has ended. It stops both
     * streams, releases the camera and clears the preview, then shows a non-cancelable-by-touch
     * dialog asking whether there are notes. Both buttons build a closed TblActivityNotesMaster
     * and pass it to callAPI. Dismissing the dialog in any way finishes the screen.
     */
    private void endQcResponse(String username, String duration, String pdfReportLink) throws JSONException {
        if (subscribe != null) {
            subscribe.stop();
        }
        if (publish != null) {
            publish.stop();
        }
        // cam is the camera opened by publish. stopPublish may already have released it through
        // the video source, and both paths lead here.
        if (cam != null) {
            cam.release();
        }
        preview.removeAllViews();
        // Clearing the flag keeps onPause from sending another stop while the closing dialog is
        // up.
        liveQcStarted = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_add_notes_dialog, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        // The dialog is shown only while the activity is alive. Its views are looked up after
        // show() because an AlertDialog installs its content view when it is shown.
        if (!isFinishing()) {
            dialog.show();
        }
        TextView personName = dialog.findViewById(R.id.personName);
        TextView durationView = dialog.findViewById(R.id.duration);
        EditText notes = dialog.findViewById(R.id.notes);
        // The "name" extra fills the greeting line; the conference person and the duration come
        // from the ticket search.
        String greeting = getIntent().getStringExtra("name");
        RadioButton yes = dialog.findViewById(R.id.btnYes),
                no = dialog.findViewById(R.id.btnNo);
        ((TextView) dialog.findViewById(R.id.tvGreeting)).setText(greeting);
        personName.setText(username);
        durationView.setText(duration);
        dialog.findViewById(R.id.viewPdf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every dialog interaction first posts a new bare Object to the default EventBus,
                // then does its own work.
                EventBus.getDefault().post(new Object());
                // The PDF viewer opens only for a non-empty link; otherwise the tap only posts the
                // event.
                if (pdfReportLink != null && !pdfReportLink.isEmpty()) {
                    Intent intent = new Intent(activity, PdfViewerActivity.class);
                    intent.putExtra(Constants.pdfUrl, pdfReportLink);
                    startActivity(intent);
                }
            }
        });
        // Yes reveals the notes field and No hides it. Each listener also reacts to its button
        // being unchecked, so the field follows whichever option was chosen last.
        yes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                EventBus.getDefault().post(new Object());
                if (b) {
                    notes.setVisibility(View.VISIBLE);
                } else {
                    notes.setVisibility(View.GONE);
                }
            }
        });
        no.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                EventBus.getDefault().post(new Object());
                if (b) {
                    notes.setVisibility(View.GONE);
                } else {
                    notes.setVisibility(View.VISIBLE);
                }
            }
        });
        // Builds a closed note for this ticket. When Yes is checked the notes text is required and
        // is saved. When No is checked, "Closed" is saved. When neither is checked, the notes text
        // is used as typed, even if empty.
        dialog.findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a last location these stay "0", unlike the "00" that the session calls
                // send.
                String latitude = "0";
                String longitude = "0";
                String altitude = "0";
                EventBus.getDefault().post(new Object());

                if (AddNote.mLastLocation != null) {
                    latitude = String.valueOf(AddNote.mLastLocation.getLatitude());
                    longitude = String.valueOf(AddNote.mLastLocation.getLongitude());
                    altitude = String.valueOf(AddNote.mLastLocation.getAltitude());
                }
                TblActivityNotesMaster tblActivityNotesMaster = new TblActivityNotesMaster();
                tblActivityNotesMaster.activityNo = activity_no;
                // The four-argument address helper gets the coordinate strings and the note's id
                // as text, and is called before the notes check so it runs even when the check
                // then returns.
                tblActivityNotesMaster.address = Utils.getCompleteAddressString(activity, latitude, longitude, tblActivityNotesMaster.getId() + "");
                // An empty note with Yes checked shows an alert and returns, leaving the dialog
                // open for another try.
                if (notes.getText().toString().isEmpty() && yes.isChecked()) {
                    Utils.showAlert(activity, "Please enter notes");
                    return;
                }
                if (no.isChecked()) {
                    tblActivityNotesMaster.notes = "Closed";
                } else {
                    tblActivityNotesMaster.notes = notes.getText().toString();
                }
                // startTime holds the save moment in epoch milliseconds.
                tblActivityNotesMaster.startTime = System.currentTimeMillis();
                tblActivityNotesMaster.status = "Closed";
                tblActivityNotesMaster.latitude = latitude;
                tblActivityNotesMaster.longitude = longitude;
                tblActivityNotesMaster.altitude = altitude;
                tblActivityNotesMaster.has_issue = false;
                tblActivityNotesMaster.department = "0";
                tblActivityNotesMaster.primary_issue = "0";
                tblActivityNotesMaster.secondary_issue = "0";
                tblActivityNotesMaster.is_uploaded = false;
                // note_id -1 and is_uploaded false mark a note not yet stored on the server; the
                // issue fields are sent as "0" with has_issue false.
                tblActivityNotesMaster.note_id = -1L;
                // The progress indicator is shown only when online, because callAPI saves and
                // finishes at once when offline.
                if (Utils.isConnectedToInternet(activity)) {
                    Utils.showProgress(activity);
                }
                callAPI(tblActivityNotesMaster);
            }
        });
        // Closes the session without notes: whatever is typed or selected, the note text is
        // "Closed". The other fields are the same as for the positive button.
        dialog.findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String latitude = "0";
                String longitude = "0";
                String altitude = "0";
                EventBus.getDefault().post(new Object());

                if (AddNote.mLastLocation != null) {
                    latitude = String.valueOf(AddNote.mLastLocation.getLatitude());
                    longitude = String.valueOf(AddNote.mLastLocation.getLongitude());
                    altitude = String.valueOf(AddNote.mLastLocation.getAltitude());
                }
                TblActivityNotesMaster tblActivityNotesMaster = new TblActivityNotesMaster();
                tblActivityNotesMaster.activityNo = activity_no;
                tblActivityNotesMaster.address = Utils.getCompleteAddressString(activity, latitude, longitude, tblActivityNotesMaster.getId() + "");
                tblActivityNotesMaster.notes = "Closed";
                tblActivityNotesMaster.startTime = System.currentTimeMillis();
                tblActivityNotesMaster.status = "Closed";
                tblActivityNotesMaster.latitude = latitude;
                tblActivityNotesMaster.longitude = longitude;
                tblActivityNotesMaster.altitude = altitude;
                tblActivityNotesMaster.has_issue = false;
                tblActivityNotesMaster.department = "0";
                tblActivityNotesMaster.primary_issue = "0";
                tblActivityNotesMaster.secondary_issue = "0";
                tblActivityNotesMaster.is_uploaded = false;
                tblActivityNotesMaster.note_id = -1L;
                if (Utils.isConnectedToInternet(activity)) {
                    Utils.showProgress(activity);
                }
                callAPI(tblActivityNotesMaster);
            }
        });
        // Any dismissal finishes the screen. The upload paths in callAPI either finish the screen
        // or open the ticket and then finish.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returning true for every event is what keeps ACTION_UP coming. Only a finger lift while
     * publishing video switches the camera.
     */
    private boolean onPublishTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Taps before publishing starts, or in a session without video, do nothing.
            if (publish != null && canPublishVideo)
                switchCamera();
        }
        return true;
    }

    /**
     * Switch between the front facing and the back facing camera of the device
     */
    private void switchCamera() {
        // Swaps the publishing camera in place. The current camera is stopped and released before
        // the other one is opened. The stream keeps its R5Camera source, and only the underlying
        // Camera changes.
        R5Camera publishCam = publish.getVideoSource();
        ExceptionHandler.appendLog(getClass().getSimpleName() + " publish cam " + publishCam, "Demo Labs");
        ExceptionHandler.appendLog(getClass().getSimpleName() + " publishCam.getCamera() " + publishCam.getCamera(), "Demo Labs");
        publishCam.getCamera().stopPreview();
        publishCam.getCamera().release();
        Camera cam = null;
        int displayBuffer = 0;
        // Front to back uses no display offset. Back to front adds the same 180-degree mirror
        // offset that publish uses. The mode changes only when the new camera opened.
        if (currentCamMode == 1) {
            cam = openBackFacingCameraGingerbread();
            if (cam != null)
                currentCamMode = 0;
            displayBuffer = 0;
        } else {
            cam = openFrontFacingCameraGingerbread();
            if (cam != null)
                currentCamMode = 1;
            displayBuffer = 180;
        }
        if (cam != null) {
            // Example: a back camera with camOrientation 90 gets preview 90, while a front camera
            // with 270 gets (270 + 180) % 360 = 90.
            cam.setDisplayOrientation((camOrientation + displayBuffer) % 360);
            publishCam.setCamera(cam);
            publishCam.setOrientation(camOrientation);
            cam.startPreview();
        }
    }

    /**
     * Open the back facing camera on the device
     */
    protected Camera openBackFacingCameraGingerbread() {
        // Mirrors the front-camera search for back-facing cameras. It takes the first back camera
        // that opens, sets camOrientation, adjusts it for rotation without the aspect-ratio step,
        // and returns null if none opens.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        System.out.println("Number of cameras: " + cameraCount);
        Camera cam = null;
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    cam = Camera.open(camIdx);
                    camOrientation = cameraInfo.orientation;
                    applyInverseDeviceRotation();
                    return cam;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return cam;
    }

    /**
     * Rotate the camera orientation based on current device orientation
     */
    protected void applyInverseDeviceRotation() {
        // Uses the same rotation-to-degrees table as applyDeviceRotation, with no window-shape
        // check. Example: sensor orientation 90 at ROTATION_90 gives 90 + 270 = 360, and the
        // modulo makes it 0.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 270;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 90;
                break;
        }
        camOrientation += degrees;
        camOrientation %= 360;
    }

    @Override
    public void onConnectionEvent(R5ConnectionEvent event) {
        // Receives the publishing stream's events, both directly before publish installs its own
        // listener and forwarded from that listener afterwards. Subscribe also registers this
        // method briefly, until its dedicated listener replaces it.
        Log.d("Publisher", ":onConnectionEvent " + event.name());
        // The license alert is posted to the main looper so it can be shown whatever thread raised
        // the event.
        if (event == R5ConnectionEvent.LICENSE_ERROR) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("License is Invalid");

                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });
        }


        // START_STREAMING is deliberately ignored here; the forwarding listener in publish handles
        // it.
        if (event == R5ConnectionEvent.START_STREAMING) {

        } else if (event == R5ConnectionEvent.BUFFER_FLUSH_START) {
            if (publishTestListener != null)
                publishTestListener.onPublishFlushBufferStart();
        } else if (event == R5ConnectionEvent.BUFFER_FLUSH_EMPTY || event == R5ConnectionEvent.DISCONNECTED) {
            if (publishTestListener != null) {
                publishTestListener.onPublishFlushBufferComplete();
                publishTestListener = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the stop button is routed here; it ends the local publish and then the server
        // session.
        switch (view.getId()) {
            case R.id.stopLiveQC:
                stopPublish(publishTestListener);
                break;
        }
    }

    /**
     * Starts one polling step. A new thread waits 2.5 seconds and then calls the server's
     * streams.getLiveStreams, naming R5GetLiveStreams as the method that receives the list. The
     * new thread replaces listThread.
     */
    private void sendRemoteCall() {
        listThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2500);
                    // Thread.interrupted also clears the interrupt flag. An interrupt that arrives
                    // during the sleep raises InterruptedException instead, which the catch below
                    // reports.
                    if (!Thread.interrupted()) {
                        //call the remote proxy function streams.getLiveStreams
                        //using the R5Conn "call" method that takes a R5RemoteCallContainer object
                        //that has the service name, the callback function and any extra argumnents
                        //in this case null
                        publish.connection.call(new R5RemoteCallContainer("streams.getLiveStreams", "R5GetLiveStreams", null));
                    }
                } catch (Exception e) {
                    if (e.toString().contains("InterruptedException")) {
                        e.printStackTrace();
                    }
                    System.out.println("failed to get new streams");
                }
            }
        });
        listThread.start();
    }

    /**
     * This callback function gets the list of streams from the remote server
     *
     * @param streams JSON array of live stream names
     */
    @SuppressWarnings("unused")
    public void R5GetLiveStreams(String streams) {
        // Handles the stream list from the server, as a JSON array of names. Once a subscriber
        // exists the list is ignored, which ends the chain. A list that fails to parse also ends
        // it.
        if (subscribe != null)
            return;

        System.out.println("Got the streams: " + streams);

        /**
         * Parse the streams to make sure the local stream name is an available stream
         */
        JSONArray streamJArr;
        try {
            streamJArr = new JSONArray(streams);
        } catch (Exception e) {
            System.out.println("Failed to parse streams to JSONArray");
            return;
        }
        // A matching name starts a thread that waits 2.5 seconds and then subscribes, and the
        // method returns. Items that are not strings are logged and skipped.
        for (int i = 0; i < streamJArr.length(); i++) {
            try {
                Log.d(getClass().getSimpleName(), "R5GetLiveStreams: stream2 " + TestContent.GetPropertyString("stream2"));
                if (subscriber.equals(streamJArr.getString(i))) {
                    listThread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(2500);
                                if (!Thread.interrupted()) {
                                    onSubscribeReady();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    listThread.start();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("Item at index " + i + " cannot be retrieved as a String");
            }
        }
        // With no match, it waits 1.5 seconds and polls again, and sendRemoteCall adds its own 2.5
        // seconds. Each retry cycle is therefore about 4 seconds plus the server round trip. An
        // interrupt during this sleep stops the chain.
        listThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1500);
                    sendRemoteCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listThread.start();
    }

    /**
     * Plays the subscriber stream named by the server. This can be reached from a polling thread,
     * so the guard exits early if a subscriber already exists, and the stream is built and played
     * in a runnable posted to the main looper.
     */
    private void onSubscribeReady() {
        ExceptionHandler.appendLog(getClass().getSimpleName() + " Subscribe", "Demo Labs");
        if (subscribe != null)
            return;
        System.out.println("bitrate - subscribe start");
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable subscriptionRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("Subscribing");
                R5Configuration configuration = new R5Configuration(R5StreamProtocol.RTSP,
                        TestContent.GetPropertyString("host"),
                        TestContent.GetPropertyInt("port"),
                        TestContent.GetPropertyString("context"),
                        TestContent.GetPropertyFloat("subscribe_buffer_time"));
                configuration.setLicenseKey(TestContent.GetPropertyString("license_key"));
                configuration.setBundleID(getPackageName());
                R5Connection connection = new R5Connection(configuration);
                // Configured like the publisher but with subscribe_buffer_time. Playing output
                // goes to the display view, not the preview.
                subscribe = new R5Stream(connection);
                subscribe.setLogLevel(R5Stream.LOG_LEVEL_DEBUG);
                display.attachStream(subscribe);
                display.showDebugView(TestContent.GetPropertyBool("debug_view"));
                TextView tvSubscribeStatus = (TextView) findViewById(R.id.tvSubscribeStatus);
                R5ConnectionListener subscribeListener = new R5ConnectionListener() {
                    @Override
                    public void onConnectionEvent(R5ConnectionEvent event) {

                        ExceptionHandler.appendLog(getClass().getSimpleName() + " Subscribe Event " + event + " " + event.name() + " " + event.value(), "Demo Labs");
                        Log.d("Subscriber", "== :onConnectionEvent " + event.name() + event.value() + " " + event.message);
                        Log.d(TAG, "onConnectionEvent: ==== Subscriber status == " + R5ConnectionEvent.getEventFromCode(event.value()));

                        // Streaming start marks subscribing and shows "Connected" on the UI
                        // thread.
                        if (event == R5ConnectionEvent.START_STREAMING) {
                            isSubscribing = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvSubscribeStatus.setText("Connected");
                                    tvSubscribeStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                                }
                            });
                        }
                        // An ERROR, or a NET_STATUS while a subscriber exists, stops and clears
                        // the subscriber and restarts list polling. It then shows "Disconnected"
                        // and calls stopPublish on the UI thread, which ends the session on the
                        // server.
                        if (event == R5ConnectionEvent.ERROR || (event == R5ConnectionEvent.NET_STATUS && subscribe != null)) {
                            subscribe.stop();
                            subscribe = null;
                            isSubscribing = false;
                            sendRemoteCall();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvSubscribeStatus.setText("Disconnected");
                                    tvSubscribeStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                    stopPublish(publishTestListener);
                                }
                            });
                        }
                        // A disconnect tears the subscriber down only if it had started streaming,
                        // so it is stopped once even if more events follow.
                        if (event == R5ConnectionEvent.DISCONNECTED) {
                            if (isSubscribing) {
                                isSubscribing = false;
                                subscribe.stop();
                                subscribe = null;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvSubscribeStatus.setText("Disconnected");
                                        tvSubscribeStatus.setTextColor(getResources().getColor(R.color.colorRed));
                                    }
                                });
                            }
                        }
                    }
                };
                subscribe.setListener(subscribeListener);
                Log.d(getClass().getSimpleName(), "run: " + subscriber);
                Log.d("Subscriber", ": + TestContent.GetPropertyString(\"stream2\") " + TestContent.GetPropertyString("stream2"));
                // Plays the stream under the server-assigned subscriber name, which was also
                // stored in TestContent as stream2.
                subscribe.play(subscriber);
                // Once playback has been requested, any pending polling thread is interrupted, so
                // no further list requests or subscribe attempts follow.
                killListThread();
            }
        };
        mainHandler.post(subscriptionRunnable);
    }

    /**
     * Interrupts the current polling thread and drops the reference. A thread interrupted while
     * sleeping skips its next step, which ends the chain. Calling this with no thread does
     * nothing.
     */
    protected void killListThread() {
        if (listThread != null) {
            listThread.interrupt();
            listThread = null;
        }
    }

    /**
     * Starts the one-way viewer once WOisOnBroadcast reports the other side live. It disables
     * video publishing for the rest of the session, builds a subscriber with its own audio
     * controller, and plays the stream2 name stored from the StartLiveQC reply.
     */
    public void Subscribe() {
        ExceptionHandler.appendLog(getClass().getSimpleName() + " Subscribe 1 way ", "Demo Labs");
        Utils.dismissProgress();
        canPublishVideo = false;
        R5Configuration configuration = new R5Configuration(R5StreamProtocol.RTSP,
                TestContent.GetPropertyString("host"),
                TestContent.GetPropertyInt("port"),
                TestContent.GetPropertyString("context"),
                TestContent.GetPropertyFloat("subscribe_buffer_time"));
        configuration.setLicenseKey(TestContent.GetPropertyString("license_key"));
        configuration.setBundleID(activity.getPackageName());
        R5Connection connection = new R5Connection(configuration);
        subscribe = new R5Stream(connection);
        // A fresh audio controller is attached with the same sample_rate property that the
        // publisher uses.
        subscribe.audioController = new R5AudioController();
        subscribe.audioController.sampleRate = TestContent.GetPropertyInt("sample_rate");
        subscribe.client = this;
        // play is called before the dedicated listener is installed at the end of this method, so
        // events in between go to onConnectionEvent.
        subscribe.setListener(this);
        subscribe.setLogLevel(R5Stream.LOG_LEVEL_DEBUG);
        display.attachStream(subscribe);
        display.showDebugView(TestContent.GetPropertyBool("debug_view"));
        subscribe.play(TestContent.GetPropertyString("stream2"));
        TextView tvSubscribeStatus = (TextView) findViewById(R.id.tvSubscribeStatus);
        R5ConnectionListener subscribeListener = new R5ConnectionListener() {
            @Override
            public void onConnectionEvent(R5ConnectionEvent event) {
                // Every event dismisses the progress indicator, whichever event arrives first.
                Utils.dismissProgress();
                ExceptionHandler.appendLog(getClass().getSimpleName() + " Subscribe 1 way Event = " + event.name() + " " + event.value(), "Demo Labs");
                Log.d("Subscriber1", "== :onConnectionEvent " + event.name() + event.value() + " " + event.message);
                Log.d(TAG, "onConnectionEvent: ==== Subscriber status == " + R5ConnectionEvent.getEventFromCode(event.value()));

                if (event == R5ConnectionEvent.START_STREAMING) {
                    isSubscribing = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSubscribeStatus.setText("Connected");
                            tvSubscribeStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }
                    });
                }
                // Handled the same way as the two-way subscriber: the stream is stopped and
                // cleared, list polling restarts, "Disconnected" is shown and stopPublish ends the
                // session on the server.
                if (event == R5ConnectionEvent.ERROR || (event == R5ConnectionEvent.NET_STATUS && subscribe != null)) {
                    subscribe.stop();
                    subscribe = null;
                    isSubscribing = false;
                    sendRemoteCall();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSubscribeStatus.setText("Disconnected");
                            tvSubscribeStatus.setTextColor(getResources().getColor(R.color.colorRed));
                            stopPublish(publishTestListener);
                        }
                    });
                }
                // Only a subscriber that had reached START_STREAMING is torn down on disconnect.
                if (event == R5ConnectionEvent.DISCONNECTED) {
                    if (isSubscribing) {
                        isSubscribing = false;
                        subscribe.stop();
                        subscribe = null;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvSubscribeStatus.setText("Disconnected");
                                tvSubscribeStatus.setTextColor(getResources().getColor(R.color.colorRed));
                            }
                        });
                    }
                }
            }
        };
        subscribe.setListener(subscribeListener);
    }

    /**
     * Sends the closing note. Offline, the note is saved locally and the screen finishes. Online,
     * it is uploaded: success opens the ticket through search_ticket1 with openTicket true, an
     * upload error saves the note locally and finishes, and a multiple-login result only shows the
     * returned message.
     */
    public void callAPI(TblActivityNotesMaster tblActivityNotesMaster) {
        Log.d(getClass().getSimpleName(), "uploadOfflineData: == ** " + tblActivityNotesMaster);
        if (!Utils.isConnectedToInternet(activity)) {
            tblActivityNotesMaster.save();
            finish();
        } else {
            UploadData.uploadOfflineData(activity, tblActivityNotesMaster, new UploadCallback() {
                @Override
                public void onSuccess(String o) {
                    Utils.dismissProgress();
                    search_ticket1(activity_no, true);
                }

                @Override
                public void onMultipleLogin(String o) {
                    ApplicationHelper.showValidationMessage(activity, o);
                }

                @Override
                public void onError(Throwable e) {
                    tblActivityNotesMaster.save();
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during a live session
    }

    /**
     * Asks the server whether the other side of a one-way session is broadcasting. The reply
     * either starts the subscriber or schedules another check in 30 seconds. The progress dialog
     * is shown if it is not already showing, and it stays up between polls because only a live
     * result or an error dismisses it.
     */
    private void WOisOnBroadcast() {
        ExceptionHandler.appendLog(getClass().getSimpleName() + " WOisOnBroadcast", "Demo Labs");
        // As in callStartQCapi, being offline shows an alert that finishes the screen, and no
        // request is sent.
        if (!Utils.isConnectedToInternet(activity)) {
            new AlertDialog.Builder(activity)
                    .setMessage("Please check your internet connection and try again later.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            }).create().show();
            return;
        }
        if (!isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        RetrofitHelper helper = new RetrofitHelper();
        helper.gsonAPI.WOisOnBroadcast(storeUserData.getString("client_key"), activity_no).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "onResponse: " + response.code());
                if (response.code() == 200) {
                    try {
                        String res = response.body().string();
                        JSONObject object = new JSONObject(res);
                        String result = object.getString("result");
                        ExceptionHandler.appendLog(getClass().getSimpleName() + " WOisOnBroadcast resp = " + res, "Demo Labs");
                        Log.d(TAG, "onResponse: " + res);
                        if (result.equals("true")) {
                            String message = object.getString("message");
                            int isOnBroadcast = object.getInt("is_on_broadcast");
                            // 1 means the other side is live. The dialog is closed, all pending
                            // polls are cleared, the subscriber starts, and the local preview and
                            // swipe area are hidden, since nothing is published on video.
                            if (isOnBroadcast == 1) {
                                if (!isFinishing() && dialog != null) {
                                    dialog.dismiss();
                                }
                                if (handler != null) {
                                    // Passing null removes every pending callback and message on
                                    // this handler, including the queued refreshRunnable.
                                    handler.removeCallbacksAndMessages(null);
                                }
                                Subscribe();
                                R5VideoView previewView = findViewById(R.id.videoPreview);
                                previewView.setVisibility(View.GONE);
                                findViewById(R.id.swipeCamera).setVisibility(View.GONE);
                            } else {
                                // Poll again until the other side is broadcasting
                                if (handler == null) {
                                    handler = new Handler();
                                }
                                // Example: a reply with is_on_broadcast 0 posts the next check 30
                                // × 1000 = 30000 ms later, and this repeats until the value is 1,
                                // an error occurs or the screen is destroyed.
                                handler.postDelayed(refreshRunnable, 30 * 1000);
                            }
                        } else {
                            if (!isFinishing() && dialog != null) {
                                dialog.dismiss();
                            }
                            String err = object.has("message") ? object.getString("message") : "Error Occured";
                            Utils.showAlert(activity, err, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        if (!isFinishing() && dialog != null) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                        Utils.showAlert(activity, "Error Occured", new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                    }
                } else {
                    if (!isFinishing() && dialog != null) {
                        dialog.dismiss();
                    }
                    // A non-200 status shows the error with no dismiss listener, so unlike the
                    // other failures the screen stays open and polling stops.
                    Utils.showError(activity, response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (!isFinishing() && dialog != null) {
                    dialog.dismiss();
                }
                // The failure type chooses the message, as in callStartQCapi. The alert is shown
                // only while the activity is alive and finishes it on dismiss.
                String mess = "";
                if (t instanceof NetworkErrorException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    mess = "Please check your internet connection and try later";
                } else if (t instanceof ParseException) {
                    mess = "Parsing error! Please try again after some time!!";
                } else if (t instanceof TimeoutException || t instanceof SSLException || t instanceof SocketException) {
                    mess = "Connection TimeOut! Please check your internet connection.";
                } else if (t instanceof UnknownHostException) {
                    mess = "Please check your internet connection and try later";
                } else if (t instanceof Exception) {
                    mess = t.getMessage();
                }
                if (activity != null && !activity.isFinishing()) {
                    Utils.showAlert(activity, mess, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * The ticket number is sent as the last search filter. When openTicket is true, the first
     * match opens in Edit_ticket. When it is false, its conference fields fill the end-of-session
     * dialog. With no match, the app returns to the "Live Session" screen and clears the task.
     */
    public void search_ticket1(String ticket_number, boolean openTicket) {
        Utils.showProgress(this);
        // All five filters before the ticket number are sent empty, so the search matches on the
        // user, the client key and the ticket number.
        Call call = Utils.callApi().search_my_ticket(storeUserData.getString("user_id"), storeUserData.getString("client_key")
                , "", "", "", "", "",
                ticket_number);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Utils.dismissProgress();
                try {
                    if (response.code() == 200) {
                        String send;
                        MyTicketsPojo obj;
                        // The body is read as a LinkedTreeMap, serialized back to JSON with Gson
                        // and parsed again into MyTicketsPojo. A non-map body throws
                        // ClassCastException, which the catch below handles.
                        LinkedTreeMap data = (LinkedTreeMap) response.body();
                        // A result other than "true" only dismisses the progress: nothing is shown
                        // and the screen stays as it is.
                        if (data.get("result").toString().equals("true")) {
                            Gson gson = new Gson();
                            send = gson.toJsonTree(data).toString();
                            Log.d("Search1", "onResponse: " + send);
                            StringReader reader = new StringReader(send);

                            obj = gson.fromJson(reader, MyTicketsPojo.class);
                            // Only the first matching ticket is used, and it is passed to
                            // Edit_ticket as the "data" extra.
                            if (obj.getData().size() > 0) {
                                Intent intent = new Intent(activity, Edit_ticket.class);
                                MyTicketsPojo.Data data1 = obj.getData().get(0);
                                intent.putExtra("data", data1);
                                if (openTicket) {
                                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                    finish();
                                } else {
                                    // Passes the conference person, the conference duration and
                                    // the PDF link to the closing dialog.
                                    endQcResponse(data1.getConference_with(), data1.getConference_duration(), data1.getPdfLink());
                                }
                            } else {
                                // With no matching ticket, a new task starts on ActivityBase at
                                // the "Live Session" fragment and the old task is cleared.
                                startActivity(new Intent(activity, ActivityBase.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("fragment", "Live Session"));
                                finish();

                            }
                        }
                    } else {
                        Utils.showError(activity, response.code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showAlert(activity, "Error Occured", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }


            }


            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure shows the throwable's message with no finish listener, so the
                // screen stays where it was.
                Utils.dismissProgress();
                Utils.showAlert(activity, t.getMessage());
            }
        });
    }
}
