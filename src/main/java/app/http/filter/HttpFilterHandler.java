/*
 * Single-method callback for one filter step, given the request, the response and the chain that
 * continues processing.
 */
package app.http.filter;

import com.sun.net.httpserver.Filter;

import java.io.IOException;

import http.HttpRequest;
import cn.hutool.http.server.HttpServerResponse;

@FunctionalInterface
public interface HttpFilterHandler {
	void handle(final HttpRequest req, final HttpServerResponse res, final Filter.Chain chain) throws IOException;
}
