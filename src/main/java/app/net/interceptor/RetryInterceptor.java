/*
 * Sends the request up to info.maxRetry times, pausing 300 ms between attempts, after copying
 * host, path and scheme into the request's CacheInfo tag. A cancelled call rethrows its
 * IOException at once. After the final failed attempt, the error name and detail built by
 * OkHttpHelper are stored in the tag, and then the IOException is rethrown.
 */
package app.net.interceptor;

import com.dralaro.libs.net.http.OkHttpHelper;

import java.io.IOException;
import java.util.NoSuchElementException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.http.CacheInfo;

public class RetryInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        CacheInfo info = (CacheInfo) request.tag();
        if (request.url() != null) {
            info.host = request.url().host();
            info.url = request.url().encodedPath();
            info.scheme = request.url().scheme();
        }

        boolean responseOK = false;
        int retryCount = 0;
        // Example with maxRetry 3: fail, fail, succeed gives two sleeps and two log lines; three
        // failures give no third sleep, and the error details are recorded before the exception is
        // rethrown.
        while (!responseOK && (retryCount < info.maxRetry)) {
            try {
                response = chain.proceed(request);
                responseOK = true;
            } catch (IOException e) {
                boolean canceled = false;
                try {
                    // If the cancellation check itself throws, the call counts as not cancelled
                    // and retrying continues.
                    canceled = chain.call().isCanceled();
                } catch (Throwable th) {
                    // ignore
                }
                if (canceled) {
                    throw e;
                }
                if (retryCount == 0) {
                    // Bit 0x10 is added once, on the first failed attempt only.
                    info.statusCode |= 0x10;
                }
                retryCount++;

                if (retryCount < info.maxRetry) {
                    try {
                        // An interrupted sleep skips the log line, keeps the interrupt flag set
                        // and rethrows the last failure.
                        Thread.sleep(300);
                        OkHttpHelper.logHttp(info.requestId, false, "Retry: " + retryCount);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else {
                    JSONObject json = new JSONObject();
                    OkHttpHelper.putErrorDetail(e, json);
                    info.errorDetail = json.optString("error_detail");
                    info.errorName = json.optString("error_name");
                    throw e;
                }
            } catch (NoSuchElementException e){
                // Rethrown as an IOException with the same message, with no retry.
                throw new IOException(e.getMessage());
            }
        }
        return response;
    }
}
