/*
 * Static network helpers: reading a stream fully as UTF-8 text, guessing a MIME type from a URL,
 * and resolving or reordering a host's addresses so one of the preferred IP family comes first.
 * resolveHost and sortAddressList both end in sortByFamily, which changes the array in place and
 * returns that same array; hosts listed in StatHelper.forceIpv4Hosts get IPv4 preference whatever
 * family is asked for.
 */
package app.http;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import stat.StatHelper;

public class NetUtils {

    public static String readStream(InputStream is) throws IOException {
        // Reads 2048-char chunks until read returns -1; neither the reader nor the stream is
        // closed, so the caller still owns it.
        final char[] buff = new char[2048];
        int count;
        final Reader in = new InputStreamReader(is, "UTF-8");
        StringBuilder out = new StringBuilder();
        while ((count = in.read(buff)) >= 0) {
            out.append(buff, 0, count);
        }
        return out.toString();
    }

    public static String getMimeType(String url) {
        String type = null;
        try {
            FileNameMap fn = URLConnection.getFileNameMap();
            // The URL is percent-encoded before lookup, e.g. "a/b.png" becomes "a%2Fb.png"; when
            // the map has no type, application/octet-stream is returned.
            type = fn.getContentTypeFor(URLEncoder.encode(url, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }

    public static InetAddress[] resolveHost(String host, int protocolFamily) {
        // Null comes back for an empty host and for any resolution failure, so callers must handle
        // null rather than an exception.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        InetAddress[] address = null;
        try {
            address = InetAddress.getAllByName(host);
            address = sortByFamily(address, protocolFamily, host);
        } catch (Throwable ignored) {
        }
        return address;
    }

    public static InetAddress[] sortAddressList(List<InetAddress> list, int protocolFamily, String domain) {
        if (list != null && list.size() > 0) {
            // Copies the list into an array for sortByFamily; a null or empty list yields null.
            InetAddress[] array = new InetAddress[list.size()];
            for (int i = 0; i < list.size(); ++i) {
                array[i] = list.get(i);
            }
            return sortByFamily(array, protocolFamily, domain);
        }
        return null;
    }

    public static InetAddress[] sortByFamily(InetAddress[] arr, int protocolFamily, String domain) {
        if (arr == null || arr.length <= 0) {
            return null;
        }
        // 这些域名强制优先使用 IPv4 地址
        if (StatHelper.forceIpv4Hosts != null && StatHelper.forceIpv4Hosts.size() > 0
                && StatHelper.forceIpv4Hosts.contains(domain)) {
            protocolFamily = 4;
        }

        // Only the first address of the wanted family moves to index 0, swapping places with the
        // old first; e.g. [v6a, v6b, v4c] with family 4 becomes [v4c, v6b, v6a]. Null entries are
        // skipped, and an array with no match, or a family other than 4 or 6, comes back
        // unchanged.
        switch (protocolFamily) {
            case 4:
                for (int i = 0; i < arr.length; i++) {
                    InetAddress addr = arr[i];
                    if (addr == null || !(addr instanceof Inet4Address)) {
                        continue;
                    }
                    if (i > 0) {
                        // swap
                        InetAddress oldFirst = arr[0];
                        arr[0] = addr;
                        arr[i] = oldFirst;
                    }
                    break;
                }
                break;
            case 6:
                for (int i = 0; i < arr.length; i++) {
                    InetAddress addr = arr[i];
                    if (addr == null || !(addr instanceof Inet6Address)) {
                        continue;
                    }
                    if (i > 0) {
                        // swap
                        InetAddress oldFirst = arr[0];
                        arr[0] = addr;
                        arr[i] = oldFirst;
                    }
                    break;
                }
                break;
        }
        return arr;
    }
}
