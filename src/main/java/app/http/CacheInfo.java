/*
 * Mutable, unsynchronized record of one network call: URL and host, resolved IP, protocol, status
 * and error details, and per-phase timings, with state starting at UNKNOWN, valid true and
 * maxRetry 3.
 */
package app.http;

import app.net.interceptor.InterceptListener;

public final class CacheInfo {

    public String protocol;
    public String errorDetail;
    public String scheme;
    public String resolvedIp;
    public String lastModified;
    public long requestId;
    public String originalUrl;

    public String state = "UNKNOWN";
    public int statusCode;
    public InterceptListener source;
    public int errorCode;
    public long duration;
    public String url;
    public String host;

    public long dnsTime;
    public long responseTime;
    public long transferTime;
    public long callTime;
    public long connectTime;
    public long tlsTime;

    public boolean valid = true;
    public int maxRetry = 3;
    /** Exception class name of the last failed attempt (RetryInterceptor). */
    public String errorName;

    /**
     * Marks the record valid again and keeps only the lowest bit of statusCode, so 404 becomes 0
     * and 201 becomes 1.
     */
    public void reset() {
        valid = true;
        statusCode &= 1;
    }
}
