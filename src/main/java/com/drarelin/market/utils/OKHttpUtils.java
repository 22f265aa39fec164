package com.drarelin.market.utils;

import android.content.Context;

import j.a_2;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import s2.b0_2;
import s2.d0_2;
import s2.p_2;
import s2.s_2;
import s2.u_2;
import s2.v_2;
import s2.x_2;
import s2.y_2;
import s2.z_2;

import t2.c_2;

import z2.e_2;

public class OKHttpUtils {

    private static OKHttpUtils okHttpUtils;

    private MHttpDns mHttpDns;
    private static v_2 okHttpClient;

    private static final String TAG = "OKHttpUtils";


    private OKHttpUtils() {

    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * from each creating one.
     */
    public static OKHttpUtils getIns() {
        if (okHttpUtils == null) {
            synchronized (OKHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OKHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }

    /**
     * After this, the request methods return null until initNetTools is called again.
     */
    public void release() {
        if (mHttpDns != null) {
            mHttpDns.release();
            mHttpDns = null;
        }
        okHttpClient = null;
    }

    /**
     * Must run before any request. Calling it again releases the old DNS and replaces the shared
     * client.
     */
    public void initNetTools(Context context) {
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
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sSLContext = SSLContext.getInstance("SSL");
            sSLContext.init(null, trustManagers, new SecureRandom());
            sSLSocketFactory = sSLContext.getSocketFactory();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        v_2.b_2 builder = new v_2.b_2();
        // 超时设置
        builder.u = c_2.d();
        builder.w = c_2.d();
        builder.v = c_2.d();
        MHttpDns dns = mHttpDns;
        Objects.requireNonNull(dns, "dns == null");
        builder.q = dns;
        builder.t = false;

        // If TLS setup threw, the client is built without its own socket factory.
        if (sSLSocketFactory != null)
        {
            // Only the first trust manager is used. It must be an X509TrustManager, because this
            // cast sits outside any try.
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            Objects.requireNonNull(trustManager, "trustManager == null");

            builder.j = sSLSocketFactory;
            builder.k = e_2.a.c(trustManager);
        }
        okHttpClient = new v_2(builder);
    }

    public void printHeaders(b0_2 response) {

    }

    public v_2 getOhc() {
        return okHttpClient;
    }

    /**
     * The returned body is left open, and the caller must close it. Returns null on any failure.
     */
    public d0_2 getResponseBody(String url, Map<String, String> headers) {
        b0_2 response = null;

        y_2.a_2 builder = new y_2.a_2();
        int size = headers != null ? headers.size() : 0;

        if (size > 0) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                // Each map entry becomes one header. A null or empty map adds none.
                builder.a(key, headers.get(key));
            }
        }
        try
        {
            builder.f(url);
            y_2 request = builder.b();
            response = ((x_2) okHttpClient.a(request)).c();
            printHeaders(response);

            return response.h;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when pUrl failed, because reading from a null response throws inside the try,
     * or when the body cannot be read.
     */
    public String getUrlStr(String url) {
        String str = null;
        d0_2 body = null;

        b0_2 response = pUrl(url);
        try
        {
            body = response.h;
            String.format("url=%s code=%d", url, response.d);
            str = body.y();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (body != null) {
                body.close();
            }
        }
        return str;
    }

    /**
     * Reads the whole body as a string and always closes it. Returns null on failure.
     */
    public String getUrlStr(String url, Map<String, String> headers) {

        y_2 request = null;
        String str = null;
        d0_2 body = null;

        y_2.a_2 builder = new y_2.a_2();
        int size = headers != null ? headers.size() : 0;
        if (size > 0) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                builder.a(key, headers.get(key));
            }
        }

        builder.f(url);
        request = builder.b();

        try
        {
            b0_2 response = ((x_2) okHttpClient.a(request)).c();
            printHeaders(response);

            body = response.h;
            str = body.y();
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
     * getMap entries are added the same way as the headers above. A non-empty postMap turns the
     * request into a form POST.
     */
    public String getJsonUrlStr(String url, a_2<String, String> getMap, a_2<String, String> postMap) {
        String str = null;
        d0_2 body = null;
        b0_2 response = null;

        y_2.a_2 builder = new y_2.a_2();
        int size = getMap != null ? getMap.d : 0;
        if (size > 0) {
            Set<String> keys = getMap.keySet();
            for (String key : keys) {
                builder.a(key, getMap.getOrDefault(key, null));
            }
        }

        int size2 = postMap != null ? postMap.d : 0;
        /**添加表单参数*/
        if (size2 > 0) {
            List<String> nameList = new ArrayList<>();
            List<String> valueList = new ArrayList<>();


            Set<String> keys2 = postMap.keySet();
            for (String key : keys2)
            {
                String value = postMap.getOrDefault(key, null);

                // A null key or value throws here, outside the try, so the exception reaches the
                // caller.
                Objects.requireNonNull(key, "name == null");
                Objects.requireNonNull(value, "value == null");

                String $key = s_2.a(key, 0, key.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null);
                // Names and values go into parallel lists in the same order, so index i pairs
                // them.
                nameList.add($key);

                String $value = s_2.a(value, 0, value.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, true, null);
                valueList.add($value);
            }

            p_2 $body = new p_2(nameList, valueList);

            builder.d("POST", $body);
        }

        builder.f(url);
        y_2 request = builder.b();

        try {
            response = ((x_2) okHttpClient.a(request)).c();

            String.format("url=%s code=%d", url, response.d);

            body = response.h;
            str = body.y();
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
     * Returns null on failure. Otherwise the caller owns the response and must close its body.
     */
    public b0_2 pUrl(String url) {
        y_2.a_2 builder = new y_2.a_2();
        builder.f(url);
        y_2 request = builder.b();
        b0_2 response2 = null;
        try
        {
            x_2 call = (x_2)okHttpClient.a(request);
            response2 = call.c();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response2;
    }


    /**
     * The body stays open for the caller. When the request failed, printHeaders receives null and
     * this returns null.
     */
    public d0_2 getUrlBoby(String url) {
        b0_2 response = pUrl(url);
        printHeaders(response);
        return response == null ? null : response.h;
    }

    /**
     * json must be non-null. getBytes runs outside the try, so a null throws to the caller.
     */
    public String getJsonUrlStr(String url, String json) {

        d0_2 body = null;
        String str = null;

        u_2 mediaType = u_2.b("application/json; charset=utf-8");

        // 取媒体类型声明的编码，无效时退回 UTF-8
        Charset charset = c_2.i;
        if (mediaType != null) {
            try {
                String charsetName = mediaType.b;
                if (charsetName != null) {
                    charset = Charset.forName(charsetName);
                } else {
                    charset = null;
                }
            } catch (IllegalArgumentException e) {
                charset = null;
            }
            // charset=utf-8 is appended so the declared type matches the bytes actually sent.
            if (charset == null) {
                charset = c_2.i;
                mediaType = u_2.b(mediaType + "; charset=utf-8");
            }
        }

        z_2 requestBody;
        byte[] bytes = json.getBytes(charset);

        int length = bytes.length;
        c_2.e(bytes.length, 0, length);
        requestBody = new z_2(mediaType, length, bytes);

        y_2.a_2 builder = new y_2.a_2();
        builder.f(url);
        builder.d("POST", requestBody);
        y_2 request = builder.b();

        try {
            b0_2 response = ((x_2) okHttpClient.a(request)).c();
            printHeaders(response);

            String.format("url=%s code=%d", url, response.d);
            body = response.h;
            str = body.y();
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
