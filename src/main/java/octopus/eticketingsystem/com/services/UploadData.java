package octopus.eticketingsystem.com.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the notes saved while offline (TblActivityNotesMaster rows with note_id -1) through
 * AddWorkOrderNotes, one after the other, deleting each row the server has stored; then it stops.
 * The connectivity receiver in ActivityBase starts it when the connection returns.
 */
public class UploadData extends Service {
    private static final String CHANNEL_ID = "upload_data";
    private static final int NOTIFICATION_ID = 1001;
    private static UploadData instance;

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.upload_channel_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.upload_notification_text))
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        uploadNext();
        return START_NOT_STICKY;
    }

    /**
     * Sends the oldest queued note; after it is stored the next one follows. An empty queue, a
     * lost connection or a refused or failed upload stops the service, leaving the rest queued.
     */
    private void uploadNext() {
        TblActivityNotesMaster note = new Select().from(TblActivityNotesMaster.class).where("note_id = ?", -1).orderBy("startTime").executeSingle();
        if (note == null || !Utils.isConnectedToInternet(this)) {
            stopSelf();
            return;
        }
        uploadOfflineData(this, note, new UploadCallback() {
            @Override
            public void onSuccess(String message) {
                uploadNext();
            }

            @Override
            public void onMultipleLogin(String message) {
                stopSelf();
            }

            @Override
            public void onError(Throwable e) {
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        instance = null;
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts one note with AddWorkOrderNotes; its files are the comma-joined file_path entries,
     * sent as "file[]" parts with the matching comma-joined description entries as
     * "description[]" parts. When the server stores it ("result" "true"), a saved row is deleted,
     * "photo_update" is broadcast for its activity number and onSuccess gets the server's
     * message. A refusal ("result" other than "true") gives onMultipleLogin with the server's
     * message; anything else gives onError. The callbacks run on the main thread.
     */
    public static void uploadOfflineData(final Context context, final TblActivityNotesMaster note, final UploadCallback callback) {
        StoreUserData storeUserData = new StoreUserData(context);
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(note.startTime));
        List<MultipartBody.Part> files = new ArrayList<>();
        List<MultipartBody.Part> descriptions = new ArrayList<>();
        if (note.file_path != null && !note.file_path.isEmpty()) {
            String[] paths = note.file_path.split(",");
            String[] labels = note.description != null ? note.description.split(",") : new String[0];
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                files.add(MultipartBody.Part.createFormData("file[]", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file)));
                descriptions.add(MultipartBody.Part.createFormData("description[]", i < labels.length ? labels[i] : ""));
            }
        }
        new RetrofitHelper().gsonAPI.AddWorkOrderNotes(
                text(storeUserData.getString("client_key")),
                text(storeUserData.getString("user_key")),
                text(note.activityNo),
                text(note.notes),
                text(startTime),
                text(note.latitude),
                text(note.longitude),
                text(note.altitude),
                text(note.status),
                text(note.address),
                text(note.has_issue ? "1" : "0"),
                text(note.primary_issue),
                text(note.secondary_issue),
                text(note.department),
                text(String.valueOf(storeUserData.getInt("photo_compulsory"))),
                files.toArray(new MultipartBody.Part[0]),
                descriptions.toArray(new MultipartBody.Part[0])).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject reply;
                String result;
                try {
                    if (response.code() != 200)
                        throw new IOException("HTTP " + response.code());
                    reply = new JSONObject(response.body().string());
                    result = reply.getString("result");
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                if (!result.equals("true")) {
                    callback.onMultipleLogin(reply.optString("message"));
                    return;
                }
                if (note.getId() != null)
                    new Delete().from(TblActivityNotesMaster.class).where("Id = ?", note.getId()).execute();
                context.sendBroadcast(new Intent("photo_update").putExtra("activity_number", note.activityNo));
                callback.onSuccess(reply.optString("message"));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * A text part; a null value leaves the part out.
     */
    private static RequestBody text(String value) {
        return value == null ? null : RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
