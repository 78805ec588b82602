/*
 * Copies the request's host, path and scheme into its CacheInfo tag and reports statuses 300 to
 * 303. It then lets a response keep its caching headers only when it is JSON and already carries
 * Cache-Control. Every other response gets a no-store Cache-Control.
 */
package app.net.interceptor;

import android.text.TextUtils;

import com.dralaro.libs.net.http.OkHttpHelper;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.http.CacheInfo;

public class CacheHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        boolean existsCache = false;
        boolean isJson = false;
        // The request tag must be a CacheInfo; the retry interceptor writes into the same object.
        CacheInfo info = (CacheInfo) request.tag();
        if (request.url() != null) {
            info.host = request.url().host();
            info.url = request.url().encodedPath();
            info.scheme = request.url().scheme();
        }

        if (info.valid) {
            // When info.valid is set, bit 8 is added without clearing bits already present.
            info.statusCode |= 8;
        }

        switch (response.code()) {
            case 301:
            case 302:
            case 303:
            case 300:
                // For 300 to 303, the whole status code replaces the flags and is reported, and
                // then the info is reset.
                info.statusCode = response.code();
                OkHttpHelper.reportNetStatus(info);
                info.reset();
                break;
            default:
                break;
        }

        Headers headers = response.headers();
        for (String key : headers.names()) {
            String value = headers.get(key);
            // Header names are matched case-insensitively; headers.get returns the last value for
            // a name.
            if (!TextUtils.isEmpty(key) && "Cache-Control".equalsIgnoreCase(key)) {
                existsCache = true;
            }

            if (!TextUtils.isEmpty(key) && "Content-Type".equalsIgnoreCase(key)
                    && !TextUtils.isEmpty(value) && value.contains("application/json")) {
                isJson = true;
            }
        }

        if (existsCache && isJson) {
            return response;
        }

        //未同时带 Cache-Control 且为 json 的响应禁止缓存
        return response.newBuilder()
                .header("Cache-Control", "no-store, max-age=0")
                .build();
    }
}
