/*
 * Extends HttpRequest with a disk cache around GET and raw POST calls. getCached and writeBytes
 * store the flags, build a key from the URL with ignored query parameters removed plus a version
 * and any request body, and check DiskCache for a usable entry; the network call runs when flag
 * bit 2 is set, or bit 4 is set and no valid entry was found. Responses reach disk only through
 * CacheListener, which writes the payload of events 5 and 6 when flag bit 8 is set. flags, key and
 * cache are per-instance state, so each new call replaces what an earlier response would be
 * written under.
 */
package app.http;

import android.text.TextUtils;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

public class CacheWriter extends HttpRequest {
    public int flags = 0;
    public String key = "";
    public CacheFilter filter;
    public final List<String> ignoredParams;
    public CacheListener cacheListener;
    public CacheStore cache;
    public boolean verbose = false;

    // 读取缓存并用过滤器校验，返回缓存中是否有可用数据
    private boolean checkCache(String url, int paramFlags, int version, String data) {
        url = stripIgnoredParams(url);
        key = url + version + data;
        // Cleared first so CacheListener never writes through a store built for an earlier key;
        // when the lookup is skipped the store is created later from key.
        cache = null;
        boolean valid = true;
        boolean cached = false;
        // Bit 1 of the second argument enables the disk lookup; without it the method returns
        // false without touching disk.
        if ((paramFlags & 1) == 1) {
            cache = new DiskCache(key);
            String cacheString = cache.read();
            if (!TextUtils.isEmpty(cacheString)) {
                // A rejected entry is deleted, so the next lookup misses instead of rejecting it
                // again; an empty or missing entry counts as not cached.
                if (filter != null && !filter.accept(cacheString)) {
                    valid = false;
                }
                if (!valid) {
                    cache.remove();
                }
                cached = valid;
            }
        }
        return cached;
    }

    @Override
    public String normalizeUrl(String url) {
        if (verbose) {
        }
        return url;
    }

    public void setFilter(CacheFilter filter) {
        this.filter = filter;
    }

    public void getCached(String url, int cacheFlags, int paramFlags) {
        flags = cacheFlags;
        // cacheFlags goes in as checkCache's second argument, so its bit 1 enables the lookup, and
        // paramFlags becomes the version folded into the key.
        boolean valid = checkCache(url, cacheFlags, paramFlags, "");
        if ((flags & 2) == 2 ||
                (flags & 4) == 4 && !valid) {
            getString(url);
        }
    }

    public void writeBytes(String url, byte[] requestData, int cacheFlags, int paramFlags) {
        flags = cacheFlags;
        // The body's Arrays.toString form, e.g. "[1, 2]", is part of the key, so different bodies
        // sent to one URL are cached apart.
        boolean valid = checkCache(url, cacheFlags, paramFlags, Arrays.toString(requestData));
        if ((cacheFlags & 2) == 2 ||
                (cacheFlags & 4) == 4 && !valid) {
            postRaw(url, requestData);
        }
    }

    public long getRequestId() {
        return requestInfo == null ? 0 : requestInfo.requestId;
    }

    public CacheWriter(List<String> list, AbsNetHelper.NetLogger logger) {
        // A null logger gives the superclass a null ResultListener; otherwise success and failure
        // messages go to logInfo and logError.
        super(logger == null ? null : new ResultListener() {

            @Override
            public void onSuccess(String TAG, String msg) {
                logger.logInfo(TAG, msg);
            }

            @Override
            public void onFailure(String TAG, String msg) {
                logger.logError(TAG, msg);
            }
        });

        ignoredParams = list;
        cacheListener = new CacheListener();
    }

    public String stripIgnoredParams(String url) {
        // Kept parameters are re-emitted each followed by '&', and matching is by prefix, so
        // ignoring "t" also drops "token=...". A URL without '?' makes substring(0, -1) throw, and
        // the catch returns the URL unchanged.
        StringBuilder builder = new StringBuilder();
        try {
            int index = url.indexOf("?");
            int size = url.length();
            builder.append(url.substring(0, index));
            builder.append("?");
            if (index > 0) {
                String query = url.substring(index + 1, size);
                String[] strings = query.split("&");
                for (String s : strings) {
                    boolean ignored = false;
                    if (ignoredParams != null) {
                        for (String ignoredParam : ignoredParams) {
                            if (s.startsWith(ignoredParam)) {
                                ignored = true;
                                break;
                            }
                        }
                    }
                    if (!ignored) {
                        builder.append(s);
                        builder.append("&");
                    }
                }
            }
        } catch (Exception ex) {
            builder.setLength(0);
            builder.append(url);
        }
        return builder.toString();
    }

    @Override
    public void setListener(ResponseListener listener) {
        // The caller's listener becomes the next link and cacheListener is what the superclass
        // notifies, so caching happens only after setListener has been called.
        cacheListener.setNext(listener);
        super.setListener(cacheListener);
    }

    @Override
    public void getString(String url) {
        super.getString(url);
    }

    @Override
    public void postRaw(String url, byte[] data) {
        super.postRaw(url, data);
    }

    public class CacheListener implements ResponseListener {

        public ResponseListener next;

        @Override
        public void onEvent(HttpRequest request, int event, Object data) {

            // With no next listener, events are dropped and nothing is cached. The downstream
            // listener runs first and outside the try, so if it throws, the payload is not
            // written.
            if (next != null) {
                next.onEvent(request, event, data);
                try {
                    // Byte payloads are decoded as UTF-8 before writing; the flags checked are
                    // those of the latest getCached or writeBytes call.
                    if ((event == 5 || event == 6) &&
                            (flags & 8) == 8) {
                        // Lazily created with the key from the last checkCache call.
                        if (cache == null) {
                            cache = new DiskCache(key);
                        }
                        if (data instanceof String) { // string
                            cache.write((String) data);
                        } else if (data instanceof byte[]) { // bytes
                            try {
                                cache.write(new String((byte[]) data, "UTF-8"));
                            } catch (Throwable ex) {
                                LogUtil.e(ex.getMessage());
                            }
                        }
                    } else if (event == 0) {
                        // Event 0 closes the store; any failure while caching is logged and not
                        // rethrown.
                        if (cache != null) {
                            cache.close();
                        }
                    }
                } catch (Throwable ex) {
                    LogUtil.e(ex.getMessage());
                }
            }
        }

        public void setNext(ResponseListener next) {
            this.next = next;
        }
    }
}
