/*
 * Wraps one HttpExchange from the JDK's built-in HTTP server and reads its method, URI, path and
 * query parameters. Parameters are parsed on the first getParam or getParams call and cached in
 * params, and later calls reuse that map.
 */
package http;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request received by the small HTTP server (app.server / app.web): the path and the query
 * parameters of the exchange's URI.
 */
public class HttpRequest {

    public final HttpExchange exchange;
    public Map<String, String> params;

    public HttpRequest(HttpExchange exchange) {
        this.exchange = exchange;
    }

    public HttpExchange getExchange() {
        return exchange;
    }

    public String getMethod() {
        return exchange.getRequestMethod();
    }

    public URI getURI() {
        return exchange.getRequestURI();
    }

    public String getPath() {
        return getURI().getPath();
    }

    public String getParam(String name) {
        return getParams().get(name);
    }

    public Map<String, String> getParams() {
        // The null check makes parsing lazy. A map assigned to params from outside is returned as
        // it is, and no parsing happens.
        if (params == null) {
            params = new LinkedHashMap<>();
            // The raw query still holds its percent-escapes, so it is split on '&' and '=' before
            // decoding. An encoded %26 inside a value stays part of that value.
            String query = getURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    // A pair without '=' becomes a key with an empty value, so "a&b=2" gives a=""
                    // and b="2". A repeated key keeps its last value but stays at its first
                    // position in the LinkedHashMap.
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(decode(key), decode(value));
                }
            }
        }
        return params;
    }

    public static String decode(String s) {
        try {
            // URLDecoder also turns '+' into a space. Java always supports UTF-8, so the fallback
            // that returns the raw text is not reached in practice.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
