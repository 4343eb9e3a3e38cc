/*
 * Sets up one Retrofit instance on an OkHttp client whose interceptor adds headers to every
 * outgoing request: a millisecond timestamp, a fixed source tag, a digest of a key joined with
 * that timestamp, and the login token when the app holds one. Callers get typed service proxies
 * from createService. getInstance lazily creates one shared instance. Each constructor call builds
 * its own client, and that client reads the base address and the retry flag once, at build time.
 */
package com.norsaro.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norsaro.activity.LJFApplication;
import com.norsaro.util.StringUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class HttpControl {

    /**
     * Prefix placed before each request's timestamp string when the auth header digest is
     * computed.
     */
    private static final String SECRETKEY = "YOUR_SECRET_KEY";

    private HttpLoggingInterceptor loggingInterceptor;

    /**
     * volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * object.
     */
    private static volatile HttpControl mInstance;

    private OkHttpClient.Builder builder;

    private Retrofit retrofit;

    /**
     * Defaults to true, so the no-argument constructor and the shared instance retry on connection
     * failure.
     */
    private boolean isRetry = true;

    public HttpControl() {
        createRetrofit();
    }

    /**
     * The context argument is not read. isRetry must be assigned before createRetrofit, which
     * reads it only once, when the client is built.
     */
    public HttpControl(Context context, boolean isRetry) {
        this.isRetry = isRetry;
        createRetrofit();
    }

    public static HttpControl getInstance() {
        if (null == mInstance) {
            synchronized (HttpControl.class) {
                // A second check under the lock stops two threads that both passed the first check
                // from each creating an instance.
                if (null == mInstance) {
                    mInstance = new HttpControl();
                }
            }
        }
        return mInstance;
    }

    /** The backend's address: the system property ticket.baseUrl, or the address the app ships with. */
    public static String getBaseUrl() {
        return System.getProperty("ticket.baseUrl", "https://api.busticket.example");
    }

    private void createRetrofit() {
        builder = new OkHttpClient.Builder();
        builder.addInterceptor(httpHeaderInterceptor());
        // 请求超时时间
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        // 获取数据超时时间
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(isRetry);
        OkHttpClient client = builder.build();
        // Retrofit throws if the base address has a path that does not end in "/". The RxJava
        // adapter lets service methods return Observable.
        retrofit = new Retrofit.Builder().baseUrl(getBaseUrl()).addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .client(client).build();
    }

    /**
     * 为每个请求添加时间戳、来源、签名及登录令牌请求头
     */
    @NonNull
    private Interceptor httpHeaderInterceptor() {
        return chain -> {
            // The same string feeds both the time header and the digest, so the two always match,
            // e.g. time "1234" gives auth = digest(SECRETKEY + "1234").
            String time = System.currentTimeMillis() + "";
            Request originalRequest = chain.request();
            Request.Builder requestBuilder = originalRequest.newBuilder()
                    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .header("time", time)
                    .header("source", "Android")
                    .header("auth", StringUtils.digest(SECRETKEY + time))
                    .method(originalRequest.method(), originalRequest.body());
            // The accToken header is only set when the token is non-empty.
            if (!TextUtils.isEmpty(LJFApplication.getInstance().getToken())) {
                requestBuilder.header("accToken", LJFApplication.getInstance().getToken());
            }
            Request request = requestBuilder.build();
            return chain.proceed(request);
        };
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
