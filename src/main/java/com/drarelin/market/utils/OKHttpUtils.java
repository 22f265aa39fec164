/*
 * Process-wide HTTP helper around a single OkHttp client. initNetTools builds that client with a
 * fallback DNS resolver, system certificate validation and 15-second timeouts, and the request
 * methods run synchronous GET or POST calls on it. The client sits in a static field shared
 * through the getIns singleton, so initNetTools must run before any request, and after release
 * requests fail until it runs again. The string variants read and close the body, while
 * getResponseBody, pUrl and getUrlBoby hand an open body or response to the caller.
 */
package com.drarelin.market.utils;

import android.content.Context;

import androidx.collection.ArrayMap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

public class OKHttpUtils {

    private static OKHttpUtils okHttpUtils;

    private MHttpDns mHttpDns;
    private static OkHttpClient okHttpClient;

    private static final String TAG = "OKHttpUtils";


    private OKHttpUtils() {

    }

    public static OKHttpUtils getIns() {
        // Double-checked creation: the second check under the class lock stops two threads that
        // both saw null from each storing an instance.
        if (okHttpUtils == null) {
            synchronized (OKHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OKHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    public void release() {
        if (mHttpDns != null) {
            mHttpDns.release();
            mHttpDns = null;
        }
        // Requests made after this hit a null client, and the NullPointerException is caught
        // inside each method's try, so they return null.
        okHttpClient = null;
    }

    public void initNetTools(Context context) {
        // The old resolver is released first, so any client still holding it falls back to system
        // lookup.
        if (mHttpDns != null) {
            mHttpDns.release();
        }
        mHttpDns = new MHttpDns(context);

        SSLSocketFactory sSLSocketFactory = null;
        TrustManager[] trustManagers = null;

        try
        {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default CA set.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sSLContext = SSLContext.getInstance("SSL");
            sSLContext.init(null, trustManagers, new SecureRandom());
            sSLSocketFactory = sSLContext.getSocketFactory();
        }
        catch (Exception e)
        {
            // On failure the socket factory stays null and the block below is skipped, leaving
            // OkHttp's own TLS defaults.
            e.printStackTrace();
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 超时设置
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        MHttpDns dns = mHttpDns;
        Objects.requireNonNull(dns, "dns == null");
        builder.dns(dns);
        // OkHttp will not retry a failed connection on its own; retrying is left to the caller.
        builder.retryOnConnectionFailure(false);

        if (sSLSocketFactory != null)
        {
            // The first manager from the default factory is cast to X509TrustManager and paired
            // with the socket factory built from the same array.
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            Objects.requireNonNull(trustManager, "trustManager == null");

            builder.sslSocketFactory(sSLSocketFactory, trustManager);
        }
        okHttpClient = builder.build();
    }

    /**
     * Empty hook that is called with each executed response, and from getUrlBoby with null when
     * the call failed.
     */
    public void printHeaders(Response response) {

    }

    public OkHttpClient getOhc() {
        return okHttpClient;
    }

    public ResponseBody getResponseBody(String url, Map<String, String> headers) {
        Response response = null;

        Request.Builder builder = new Request.Builder();
        int size = headers != null ? headers.size() : 0;

        // Headers are added before the try, so an exception from addHeader reaches the caller
        // instead of producing a null return.
        if (size > 0) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.addHeader(key, headers.get(key));
            }
        }
        try
        {
            builder.url(url);
            Request request = builder.build();
            response = okHttpClient.newCall(request).execute();
            printHeaders(response);

            // The body is returned open and unread; the caller must close it to free the
            // connection.
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getUrlStr(String url) {
        String str = null;
        ResponseBody body = null;

        Response response = pUrl(url);
        try
        {
            body = response.body();
            // string() reads the whole body into memory; a null response from pUrl throws here,
            // and that exception is swallowed, giving null.
            str = body.string();
        } catch (Exception ignored) {
        } finally {
            if (body != null) {
                body.close();
            }
        }
        return str;
    }

    public String getUrlStr(String url, Map<String, String> headers) {

        Request request = null;
        String str = null;
        ResponseBody body = null;

        Request.Builder builder = new Request.Builder();
        int size = headers != null ? headers.size() : 0;
        if (size > 0) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.addHeader(key, headers.get(key));
            }
        }

        try
        {
            builder.url(url);
            request = builder.build();
            Response response = okHttpClient.newCall(request).execute();
            printHeaders(response);

            body = response.body();
            // The status code is not checked, so the body of an error response is returned the
            // same way as a success.
            str = body.string();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception ignored) {
                }
            }
        }
        return str;
    }

    /**
     * getMap supplies request headers, not query parameters; a non-empty postMap turns the request
     * into a form POST, and otherwise it stays a GET.
     */
    public String getJsonUrlStr(String url, ArrayMap<String, String> getMap, ArrayMap<String, String> postMap) {
        String str = null;
        ResponseBody body = null;
        Response response = null;

        Request.Builder builder = new Request.Builder();
        int size = getMap != null ? getMap.size() : 0;
        if (size > 0) {
            Set<String> keys = getMap.keySet();
            for (String key : keys) {
                builder.addHeader(key, getMap.getOrDefault(key, null));
            }
        }

        int size2 = postMap != null ? postMap.size() : 0;
        /**添加表单参数*/
        if (size2 > 0) {
            // FormBody.Builder form-encodes each name and value in UTF-8.
            FormBody.Builder form = new FormBody.Builder();

            Set<String> keys2 = postMap.keySet();
            for (String key : keys2)
            {
                String value = postMap.getOrDefault(key, null);

                Objects.requireNonNull(key, "name == null");
                // Checked outside the try, so a null form value throws to the caller rather than
                // yielding null.
                Objects.requireNonNull(value, "value == null");

                form.add(key, value);
            }

            FormBody formBody = form.build();

            builder.method("POST", formBody);
        }

        try {
            builder.url(url);
            Request request = builder.build();
            response = okHttpClient.newCall(request).execute();

            body = response.body();
            str = body.string();
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception ignored) {
                }
            }
        }

        return str;
    }

    /**
     * Returns the raw response, or null on any failure; the caller owns the response and must
     * close its body.
     */
    public Response pUrl(String url) {
        Request.Builder builder = new Request.Builder();
        Response response2 = null;
        try
        {
            builder.url(url);
            Request request = builder.build();
            Call call = okHttpClient.newCall(request);
            response2 = call.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response2;
    }


    public ResponseBody getUrlBoby(String url) {
        Response response = pUrl(url);
        printHeaders(response);
        // Null only when pUrl failed; otherwise the open body is handed over for the caller to
        // close.
        return response == null ? null : response.body();
    }

    public String getJsonUrlStr(String url, String json) {

        ResponseBody body = null;
        String str = null;

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        // 取媒体类型声明的编码，无效时退回 UTF-8
        Charset charset = StandardCharsets.UTF_8;
        // With the constant type above, the declared charset is utf-8, so charset ends as UTF-8
        // and the type is kept; charset=utf-8 is appended only for a type with no charset or an
        // unknown one.
        if (mediaType != null) {
            try {
                String charsetName = mediaType.charset() == null ? null : mediaType.charset().name();
                if (charsetName != null) {
                    charset = Charset.forName(charsetName);
                } else {
                    charset = null;
                }
            } catch (IllegalArgumentException e) {
                charset = null;
            }
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
                mediaType = MediaType.parse(mediaType + "; charset=utf-8");
            }
        }

        RequestBody requestBody;
        // Encoding happens outside the try, so a null json throws to the caller.
        byte[] bytes = json.getBytes(charset);

        int length = bytes.length;
        Util.checkOffsetAndCount(bytes.length, 0, length);
        requestBody = RequestBody.create(mediaType, bytes, 0, length);

        Request.Builder builder = new Request.Builder();

        try {
            builder.url(url);
            builder.method("POST", requestBody);
            Request request = builder.build();
            Response response = okHttpClient.newCall(request).execute();
            printHeaders(response);

            body = response.body();
            str = body.string();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception ignored) {
                }
            }
        }
        return str;
    }
}
