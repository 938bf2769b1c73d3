/*
 * Builds the Retrofit clients used to reach the ticket server. Two instances share the configured
 * base URL, the same timeout-only OkHttp setup and a main-thread callback executor; they differ
 * only in converter, and each creates its own RetrofitAPI proxy. All of this runs in field
 * initializers, so constructing a RetrofitHelper builds both Retrofit objects, and a failure in
 * client setup surfaces as a RuntimeException from the constructor. CustomBaseURL produces a
 * separate proxy for another base URL on demand, and LoginResponseParser is a Gson-mapped holder
 * for a login reply.
 */
package octopus.eticketingsystem.com.connection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    /**
     * Read at each construction from the system property ticket.server.url (the start command
     * and the tests point it at the local server), with the given URL as the default.
     */
    public final String BASE_URL = System.getProperty("ticket.server.url", "https://api.example/service/");
    public static final String BASE_URL_poer = "https://203.0.113.10/service//6010/";
    /**
     * Milliseconds, applied alike to connect, read and write: 120000 ms is two minutes per phase,
     * not a limit on the whole call.
     */
    public static final int TIMEOUT = 120000;
    /**
     * Callbacks run on the main thread, where the screens touch their views. Retrofit picks this
     * itself only on a Dalvik VM; the Robolectric host is a plain JVM.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A new Handler on the main looper is made for each callback. post queues the
            // runnable, so the callback runs later in the main loop and never inline on the
            // calling thread.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
    /**
     * Field initializers run in declaration order, so BASE_URL is already set when this builder
     * reads it. getUnsafeOkHttpClient is called once per Retrofit, so this instance gets its own
     * client and connection pool.
     */
    public Retrofit gsonretrofit =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getUnsafeOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
    /**
     * The same RetrofitAPI methods also exist on retrofitAPI below, and which proxy a caller picks
     * decides how response bodies are converted.
     */
    public RetrofitAPI gsonAPI = gsonretrofit.create(RetrofitAPI.class);

    /**
     * Identical to gsonretrofit apart from the converter factory.
     */
    public Retrofit retrofit =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(getUnsafeOkHttpClient())
                    .addConverterFactory(CustomConverterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build();
    public RetrofitAPI retrofitAPI = retrofit.create(RetrofitAPI.class);


    public class LoginResponseParser {
        // For Parsing Response from Server
        @SerializedName("success")
        public String success;
        @SerializedName("message")
        public String message;
        @SerializedName("otp")
        public int otp;
        @SerializedName("userId")
        public String userId;

        @Override
        public String toString() {
            // A newline follows success and spaces separate the rest, so the text logs on two
            // lines.
            return "success=" + success + '\n' +
                    "message=" + message + " " +
                    "otp=" + otp + " " +
                    "deviceId=" + userId;
        }
    }

    /**
     * Builds a new Retrofit and proxy on every call, so callers can keep the result instead of
     * rebuilding it per request. It uses a plain OkHttpClient with the same three 120-second
     * timeouts, the custom converter and main-thread callbacks. Retrofit throws
     * IllegalArgumentException if customURL has a path that does not end in a slash.
     */
    public RetrofitAPI CustomBaseURL(String customURL) {
        OkHttpClient okHttpClient =new OkHttpClient();
        Retrofit r = new Retrofit.Builder()
                .baseUrl(customURL)
                .client(okHttpClient.newBuilder()
                        .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                        .build())
                .addConverterFactory(CustomConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
        return r.create(RetrofitAPI.class);
    }

    // The returned client only carries the timeout settings; the all-trusting builder is not used.
    private static OkHttpClient getUnsafeOkHttpClient() {

        // SSLContext setup throws checked exceptions, so they are wrapped and rethrown unchecked.
        // Because this runs from field initializers, the RetrofitHelper constructor fails with
        // that exception.
        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{};
                }
            }};

            // Install the all-trusting trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());


            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustAllCerts[0]);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    Log.d("TAG", "verify: "+hostname);
                    return true;
                }
            });
            // Only this builder's client is returned; it carries the three timeouts and OkHttp's
            // default TLS and hostname handling.
            OkHttpClient.Builder timeoutBuilder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

            return timeoutBuilder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
