/*
 * Resolves host names for OkHttp by trying several sources in turn: a fixed per-host address, an
 * address array from NetUtils.resolveHost that is cached and refreshed in the background, a check
 * against a known IP list that swaps in an HTTP DNS answer when the resolved address is not on it,
 * and finally cached or queried HTTP DNS, per-host fallback lists and the system resolver. All
 * caches are static concurrent maps shared by every instance and by PrefetchTask, so they are
 * written and read across threads. This class only reads fixedAddresses, ipListCache and
 * fallbackIps.
 */
package app.http;

import android.text.TextUtils;

import com.dralaro.libs.net.http.OkHttpHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * HttpDns 解析类
 */
public class HttpDnsResolver implements Dns {
    public volatile static List<String> preferredHosts;

    /**
     * 域名对应的可信ip列表，域名作为key
     */
    public volatile static ConcurrentHashMap<String, List<InetAddress>> ipListCache = new ConcurrentHashMap<String, List<InetAddress>>();

    /**
     * 存储Dnspod请求返回的地址
     */
    public volatile static ConcurrentHashMap<String, InetAddress> dnspodCache = new ConcurrentHashMap<String, InetAddress>();

    /**
     * 预加载缓存
     */
    public static volatile ConcurrentHashMap<String, InetAddress[]> addressArrayCache = new ConcurrentHashMap<String, InetAddress[]>();

    /**
     * 固定映射关系，优先级最高
     */
    public static volatile ConcurrentHashMap<String, InetAddress> fixedAddresses = new ConcurrentHashMap<String, InetAddress>();

    /**
     * 用于缓存fallback备用ip
     */
    public volatile static ConcurrentHashMap<String, List<InetAddress>> fallbackIps = new ConcurrentHashMap<String, List<InetAddress>>();

    /**
     * Retry count passed to NetUtils.resolveHost by both lookup and PrefetchTask. It is read at
     * call time, so a change affects later resolutions.
     */
    public static volatile int lookupRetries = 4;

    public HttpDnsResolver() {
    }

    /**
     * Re-resolves one host off the calling thread and overwrites its addressArrayCache entry, so
     * the next lookup sees the new addresses; an empty host does nothing.
     */
    public static class PrefetchTask implements Runnable {
        public String host;

        public PrefetchTask(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(this.host)) {
                try {
                    // A null result leaves the old entry in place; any throwable is swallowed and
                    // reported to the monitor together with the host.
                    InetAddress[] addrs = NetUtils.resolveHost(this.host, lookupRetries);
                    if (null != addrs) {
                        HttpDnsResolver.getAddressArrayCache().put(this.host, addrs);
                    }
                } catch (Throwable e) {
                    OkHttpHelper.reportMonitor(5, this.host);
                }

            }
        }
    }

    /**
     * Asks the HTTP DNS endpoint for an address of host. Returns null on an empty host, a non-200
     * reply, an empty body or any exception. The whole body text is handed to
     * InetAddress.getByName, and if that throws, null is returned; the host is appended to the
     * query unencoded.
     */
    public static InetAddress queryDnspod(String host) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        try {
            // DNSPod HttpDNS
            String url = "http://119.29.29.29/d?dn=" + host;
            URL httpUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            // Blocking call that can take up to 10 s to connect and 20 s to read, on whatever
            // thread lookup runs on.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setUseCaches(false);
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream in = conn.getInputStream();
                if (null != in) {
                    String ip = NetUtils.readStream(in);
                    if (!TextUtils.isEmpty(ip)) {
                        return InetAddress.getByName(ip);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the live shared map itself with a raw type, so writes through it affect lookup
     * directly.
     */
    public static ConcurrentHashMap getAddressArrayCache() {
        return addressArrayCache;
    }

    /**
     * Sources in order: fixed mapping, then the cached or freshly resolved array, then the
     * known-list check, then HTTP DNS, fallbackIps and the system resolver. Example: ipListCache
     * holds [A] and the cached array is [B, C]. B is not in the list, so an HTTP DNS answer D is
     * cached and [D] is returned. If no answer comes back, lookup carries on and returns [B, C].
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        if (host == null) {
            throw new UnknownHostException("hostname == null");
        }
        InetAddress first = null;
        List<InetAddress> allRes = null;
        List<InetAddress> knownIps = null;
        InetAddress[] addressArray = null;
        if (fixedAddresses.containsKey(host)) {
            first = fixedAddresses.get(host);
            if (null != first) {
                allRes = Collections.singletonList(first);
                return allRes;
            }
        }
        // The first lookup of a host resolves synchronously. A failure leaves first null and
        // stores nothing, while any non-null array, even an empty one, is cached.
        if (!addressArrayCache.containsKey(host)) {
            try {
                addressArray = NetUtils.resolveHost(host, lookupRetries);
                if (null != addressArray && addressArray.length > 0) {
                    first = addressArray[0];
                }
            } catch (Exception e) {
                // resolution failed, fall through to the other sources
            }
            if (null != addressArray) {
                addressArrayCache.put(host, addressArray);
            }
        } else {
            // 可以先用之前的，然后用后台线程慢慢解析
            addressArray = addressArrayCache.get(host);
            // The stale array is used for this call while the refresh runs in the background.
            if (null != addressArray && addressArray.length > 0) {
                first = addressArray[0];
            }

            // Every cached hit schedules another refresh, so repeated lookups of one host queue
            // one PrefetchTask per call.
            TaskExecutor.execute(new PrefetchTask(host));
        }
        if (ipListCache.containsKey(host)) {
            knownIps = ipListCache.get(host);
            // When first is null, contains(null) is false for a list without null entries, so a
            // failed resolution also takes this branch and can be replaced by HTTP DNS.
            if (null != knownIps && !knownIps.contains(first)) {
                if (null != first) {
                    OkHttpHelper.logHttp(-1L, false, "dns hijack::" + first.toString());
                }
                // HTTP DNS answers are cached per host, so the network query repeats only until
                // one succeeds; each failure is reported.
                InetAddress dnspodIp = dnspodCache.get(host);
                if (null == dnspodIp) {
                    dnspodIp = queryDnspod(host);
                    if (null != dnspodIp) {
                        OkHttpHelper.logHttp(-1L, false,
                                "getDnspod ip:" + dnspodIp.toString());
                        dnspodCache.put(host, dnspodIp);
                    } else {
                        OkHttpHelper.reportMonitor(6, host);
                    }
                }
                if (null != dnspodIp) {
                    if (null != first) {
                        OkHttpHelper.logHttp(-1L, false,
                                "fixdns:" + first.toString() + "->" + dnspodIp.toString());
                    }
                    // 输出ip切换过程
                    OkHttpHelper.reportMonitor(1, host, first, Boolean.TRUE);
                    allRes = Collections.singletonList(dnspodIp);
                    return allRes;
                }
                // No replacement was found, so lookup falls through and uses the resolved
                // addresses even though they missed the known list.
                OkHttpHelper.reportMonitor(1, host, first, Boolean.FALSE);
            }
        }
        // Resolved addresses win; otherwise lookup tries HTTP DNS, then fallbackIps, then the
        // system resolver.
        if (first != null) {
            if (null != addressArray && addressArray.length > 0) {
                allRes = Arrays.asList(addressArray);
            } else {
                allRes = Collections.singletonList(first);
            }
        } else {
            InetAddress dnspod = dnspodCache.get(host);
            if (null == dnspod) {
                // This answer is returned but not put into dnspodCache, so the next such lookup
                // queries again.
                dnspod = queryDnspod(host);
            }
            if (null != dnspod) {
                allRes = Collections.singletonList(dnspod);
            } else {
                if (fallbackIps.containsKey(host)) {
                    allRes = fallbackIps.get(host);
                } else {
                    // Dns.SYSTEM throws UnknownHostException when the system resolver cannot find
                    // the host, and lookup lets it propagate to OkHttp.
                    allRes = Dns.SYSTEM.lookup(host);
                }
            }
        }
        return allRes;
    }
}
