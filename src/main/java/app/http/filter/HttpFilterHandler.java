package app.http.filter;

import com.sun.net.httpserver.Filter;

import java.io.IOException;

import http.HttpRequest;
import http.HttpResponse;

/**
 * One step of an HTTP filter; the handler chooses whether to continue through chain.
 */
@FunctionalInterface
public interface HttpFilterHandler {
	void handle(final HttpRequest req, final HttpResponse res, final Filter.Chain chain) throws IOException;
}
