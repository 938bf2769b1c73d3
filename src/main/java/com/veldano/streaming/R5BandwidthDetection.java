/*
 * Measures download and upload bandwidth against a host's bandwidthdetection endpoint on port 5080
 * by running four HTTP transfers at once for each direction. checkDownloadSpeed and
 * checkUploadSpeed reset the shared task and result lists and start one AsyncTask per slot on the
 * thread pool. Each task is paired with a TestState and its own listener, and a monitor is then
 * scheduled every 50 ms on a fresh scheduler. Each task reports the bits it moved through
 * onSuccess, or an Error through onFailure. checkSpeeds halves the duration, keeps the caller's
 * listener in reportListener and installs a speed listener before the download check starts.
 */
package com.veldano.streaming;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class R5BandwidthDetection {

    private static final String TAG = "R5BandwidthDetection";

    /**
     * Each check starts exactly this many transfers, and the same number sizes that direction's
     * scheduler pool.
     */
    private final static int DOWNLOAD_THREAD_COUNT = 4;
    private final static int UPLOAD_THREAD_COUNT = 4;

    /** Produces random alphanumeric strings used as upload payload. */
    private class RandomStringGenerator {
        private final char[] alphabet;
        private final Random random;

        /**
         * Builds a 62-character alphabet of 10 digits, then 26 lowercase and 26 uppercase letters.
         */
        private RandomStringGenerator() {
            StringBuilder sb = new StringBuilder();
            for (char c = '0'; c <= '9'; c++) {
                sb.append(c);
            }
            for (char c = 'a'; c <= 'z'; c++) {
                sb.append(c);
            }
            for (char c = 'A'; c <= 'Z'; c++) {
                sb.append(c);
            }
            this.alphabet = sb.toString().toCharArray();
            this.random = new Random();
        }

        String generateRandomString(int length) {
            char[] res = new char[length];
            for (int i = 0; i < res.length; i++) {
                // Each character is drawn uniformly from the 62 symbols, and all of them are
                // ASCII, so the UTF-8 payload has as many bytes as characters.
                res[i] = this.alphabet[this.random.nextInt(this.alphabet.length)];
            }
            return new String(res);
        }
    }

    /**
     * Raw AsyncTask, so parameters arrive as Object[] and the Boolean result is returned as
     * Object.
     */
    private class DownloadTask extends AsyncTask {

        private CallbackListener listener;

        private TestState state;

        DownloadTask(CallbackListener listener, TestState state) {
            this.listener = listener;
            this.state = state;
        }

        /**
         * Returns false after sending an Error to the listener, or true after sending the body
         * size in bits; params[0] must hold the URL.
         */
        protected Boolean performDownload(String... params) {
            HttpURLConnection urlConnection = null;
            Error error;
            int length;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);

                int code = urlConnection.getResponseCode();

                // Any status from 200 to 399 counts as success, so a 302 goes on to read the body
                // while a 404 or 500 ends the task through onFailure.
                if (code < 200 || code >= 400) {
                    error = new Error("Status code returned from server was outside of acceptable range");
                    listener.onFailure(error);
                    return false;
                }

                BufferedInputStream input = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader reader = new InputStreamReader(input);
                StringBuilder builder = new StringBuilder();
                boolean startTimeSet = false;
                while (true) {
                    int data = reader.read();

                    if (data == -1) {
                        break;
                    }
                    // the measurement starts with the first byte received
                    if (!startTimeSet) {
                        startTimeSet = true;
                        this.state.startTime = new Date();
                    }
                    builder.append((char) data);
                }
                String json = builder.toString();

                // The size is the number of chars read times 8, so a 1500-char body reports 12000
                // bits; chars are decoded with the platform default charset, so for non-ASCII
                // content this count differs from the bytes received.
                length = json.length() * 8;
            } catch (IOException ex) {
                // A malformed URL, a connect timeout after CONNECT_TIMEOUT_MS and a read failure
                // all end up here and produce the same generic Error.
                ex.printStackTrace();
                error = new Error("There was an unexpected error when attempting to connect to your server or the bandwidthdetection web app");
                listener.onFailure(error);
                return false;
            } finally {
                // Runs on every exit path, including both early returns, so the connection is
                // released whether or not the test succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Reached only when the body was read to its end without an exception.
            listener.onSuccess(length);
            return true;
        }

        /**
         * The cast works because the start methods pass a String[] as the whole varargs array.
         */
        protected Object doInBackground(Object[] params) {
            return performDownload((String[]) params);
        }

        protected void onPreExecute() {
            // Cancels before doInBackground when no listener was given, because every outcome of
            // the transfer is reported through the listener.
            if (this.listener == null) {
                cancel(true);
            } else {
                super.onPreExecute();
            }
        }
    }

    private class UploadTask extends AsyncTask {

        private CallbackListener listener;

        private TestState state;

        UploadTask(CallbackListener listener, TestState state) {
            this.listener = listener;
            this.state = state;
        }

        protected Boolean performUpload(String... params) {
            HttpURLConnection urlConnection = null;
            Error error;
            try {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                // setDoOutput(true) is needed before getOutputStream can be used to write a
                // request body.
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream outputStream = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                // Each upload sends 40960 fresh random characters.
                String payload = new RandomStringGenerator().generateRandomString(UPLOAD_PAYLOAD_SIZE);

                // Timing starts just before the body is written, whereas a download starts timing
                // at its first received character.
                this.state.startTime = new Date();
                writer.write(payload);
                writer.flush();
                // The body is closed before getResponseCode, which then waits for the server's
                // reply.
                writer.close();
                outputStream.close();

                int code = urlConnection.getResponseCode();

                if (code < 200 || code >= 400) {
                    error = new Error("Status code returned from server was outside of acceptable range");
                    listener.onFailure(error);
                    return false;
                }
            } catch (IOException ex) {

                ex.printStackTrace();
                error = new Error("There was an unexpected error when attempting to connect to your server or the bandwidthdetection web app");
                listener.onFailure(error);
                return false;
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            // Reports 40960 * 8 = 327680 bits, the size of the payload that was sent.
            listener.onSuccess(UPLOAD_PAYLOAD_SIZE * 8);
            return true;
        }

        protected Object doInBackground(Object[] params) {
            return performUpload((String[]) params);
        }

        protected void onPreExecute() {
            if (this.listener == null) {
                cancel(true);
            } else {
                super.onPreExecute();
            }
        }
    }

    /**
     * The tasks here call only the one-argument onSuccess with a bit count; the indexed overload
     * also carries an index.
     */
    public interface CallbackListener {
        public void onSuccess(int averageBits);
        public void onFailure(Error error);
        public void onSuccess(int index, int averageBits);
    }

    enum TestStatus {
        PENDING,
        PROCESSING,
        COMPLETED,
        FAILED
    }

    /**
     * Per-transfer record shared by a task and whoever reads the results; index is its position in
     * the results list.
     */
    class TestState {
        int speed;
        Date endTime;
        int index;
        Date startTime;
        TestStatus status;

        TestState(int index) {
            this.index = index;
            // The task sets startTime again when its transfer actually begins, so this value only
            // holds until then.
            this.startTime = new Date();
            this.status = TestStatus.PENDING;
        }
    }

    /**
     * Raw lists that each check call replaces; the task and the TestState created in one start
     * call sit at the same position.
     */
    ArrayList downloadTasks;
    ArrayList uploadTasks;
    ArrayList downloadResults;
    ArrayList uploadResults;

    /**
     * Applies only to opening the connection; neither task sets a read timeout.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    CallbackListener defaultListener = new DefaultBandwidthListener(this);
    /**
     * -1 marks that no test index is set yet; checkSpeeds resets both indexes to it before
     * starting.
     */
    int downloadTestIndex = -1;
    private boolean debugLogEnabled = false;
    ScheduledExecutorService downloadScheduler;
    /**
     * Shared counter that is zeroed at the start of each check.
     */
    int finishedCount = 0;
    private CallbackListener listener;
    /**
     * Holds the caller's listener while checkSpeeds has replaced the active listener with a speed
     * listener.
     */
    CallbackListener reportListener;
    ScheduledExecutorService uploadScheduler;
    int uploadTestIndex = -1;
    private boolean uploadLogEnabled = false;
    private boolean speedLogEnabled = false;

    /**
     * Characters per upload body, which is also its byte count in UTF-8.
     */
    private static final int UPLOAD_PAYLOAD_SIZE = 40960;

    public R5BandwidthDetection(CallbackListener listener) {
        setListener(listener);
    }

    /**
     * Counts only non-null entries; downloadTasks is first created by checkDownloadSpeed, so this
     * must not be called before that.
     */
    final int countDownloadTasks() {
        Iterator it = this.downloadTasks.iterator();
        int count = 0;
        while (it.hasNext()) {
            if (it.next() != null) {
                count++;
            }
        }
        return count;
    }

    private CallbackListener createDownloadListener(int speedTestIndex, int taskIndex) {
        return new DownloadTaskListener(this, speedTestIndex, taskIndex);
    }

    private CallbackListener createSpeedListener(String host, double duration) {
        return new SpeedCheckListener(this, host, duration);
    }

    private void setListener(CallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Both indexes come from list sizes taken before the adds, so within one check they match: the
     * first call gets 0 and 0, and the fourth gets 3 and 3.
     */
    private void startDownloadTest(String url) {
        int currentResultIndex = this.downloadResults.size();
        TestState currTestState = new TestState(currentResultIndex);
        this.downloadResults.add(currTestState);
        DownloadTask task = new DownloadTask(createDownloadListener(currentResultIndex, this.downloadTasks.size()), currTestState);
        this.downloadTasks.add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        // The state is marked PROCESSING only after the task has been handed to the pool.
        currTestState.status = TestStatus.PROCESSING;
    }

    final int countUploadTasks() {
        Iterator it = this.uploadTasks.iterator();
        int count = 0;
        while (it.hasNext()) {
            if (it.next() != null) {
                count++;
            }
        }
        return count;
    }

    private CallbackListener createUploadListener(int speedTestIndex, int taskIndex) {
        return new UploadTaskListener(this, speedTestIndex, taskIndex);
    }

    final void startUploadTest(String url) {
        int currentResultIndex = this.uploadResults.size();
        TestState currTestState = new TestState(currentResultIndex);
        this.uploadResults.add(currTestState);
        UploadTask task = new UploadTask(createUploadListener(currentResultIndex, this.uploadTasks.size()), currTestState);
        this.uploadTasks.add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
        currTestState.status = TestStatus.PROCESSING;
    }

    final CallbackListener getListener() {
        return this.listener;
    }

    /**
     * Each log group has its own flag, and all flags start false, so nothing is logged until a
     * flag is turned on.
     */
    final void logDebug(String message) {
        if (this.debugLogEnabled) {
            Log.d(TAG, message);
        }
    }

    final void logError(String err) {
        if (this.debugLogEnabled) {
            Log.e(TAG, err);
        }
    }

    final void logUploadDebug(String message) {
        if (this.uploadLogEnabled) {
            Log.d(TAG, message);
        }
    }

    final void logUploadError(String err) {
        if (this.uploadLogEnabled) {
            Log.e(TAG, err);
        }
    }
    final void logSpeedDebug(String message) {
        if (this.speedLogEnabled) {
            Log.d(TAG, message);
        }
    }

    final void logSpeedError(String err) {
        if (this.speedLogEnabled) {
            Log.e(TAG, err);
        }
    }

    /**
     * Throws before anything is started when no listener is set.
     */
    public void checkDownloadSpeed(String host, double duration) throws Exception {
        if (getListener() == null) {
            throw new Exception("R5BandwidthDetection requires a CallbackListener in order to return results");
        }
        String url = "http://" + host + ":5080/bandwidthdetection/detect";

        Date startTime = new Date();
        // Converts seconds to milliseconds and truncates, so 2.5 becomes 2500 and 0.0005 becomes
        // 0.
        long durationMS = (long) (1000.0d * duration);
        int i = 0;
        this.finishedCount = 0;
        // New lists drop the tasks and results of any earlier check before the new ones are added.
        this.downloadTasks = new ArrayList();
        this.downloadResults = new ArrayList();

        while (i < DOWNLOAD_THREAD_COUNT) {
            startDownloadTest(url);
            i++;
        }
        // The earlier scheduler is stopped with shutdownNow, so its monitor cannot keep running
        // beside the new one.
        if (this.downloadScheduler != null) {
            this.downloadScheduler.shutdownNow();
            this.downloadScheduler = null;
        }
        this.downloadScheduler = Executors.newScheduledThreadPool(DOWNLOAD_THREAD_COUNT);
        // The monitor first runs at once and then every 50 ms, using this check's start time,
        // duration in ms and URL.
        this.downloadScheduler.scheduleAtFixedRate(new DownloadMonitor(this, startTime, durationMS, url), 0, 50, TimeUnit.MILLISECONDS);
    }

    public void checkSpeeds(String host, double duration) throws Exception {
        if (getListener() == null) {
            throw new Exception("R5BandwidthDetection requires a CallbackListener in order to return results");
        }
        // the total duration is split between the download and the upload test
        duration *= 0.5d;
        // A total of 10 seconds gives 5 seconds per direction; the caller's listener must be saved
        // here, before setListener replaces it.
        this.reportListener = getListener();
        this.uploadTestIndex = -1;
        this.downloadTestIndex = -1;
        setListener(createSpeedListener(host, duration));
        this.logSpeedDebug("checkSpeeds starting checkDownloadSpeed");
        checkDownloadSpeed(host, duration);
    }

    public void checkUploadSpeed(String host, double duration) throws Exception {
        if (getListener() == null) {
            throw new Exception("R5BandwidthDetection requires a CallbackListener in order to return results");
        }
        String url = "http://" + host + ":5080/bandwidthdetection/detect";

        Date startTime = new Date();
        long durationMS = (long) (1000.0d * duration);
        int i;
        this.finishedCount = 0;
        this.uploadTasks = new ArrayList();
        this.uploadResults = new ArrayList();
        // Slots 0 to 3 are started before the scheduler is replaced, the same order as in the
        // download check.
        for (i = 0; i < UPLOAD_THREAD_COUNT; i++) {
            startUploadTest(url);
        }
        if (this.uploadScheduler != null) {
            this.uploadScheduler.shutdownNow();
            this.uploadScheduler = null;
        }
        this.uploadScheduler = Executors.newScheduledThreadPool(UPLOAD_THREAD_COUNT);
        this.uploadScheduler.scheduleAtFixedRate(new UploadMonitor(this, startTime, durationMS, url), 0, 50, TimeUnit.MILLISECONDS);
    }

}
