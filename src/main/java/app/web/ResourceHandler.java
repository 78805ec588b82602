package app.web;

import java.io.IOException;

import http.HttpRequest;
import http.HttpResponse;

/**
 * Writes the whole reply for one request; IO failures reach the caller.
 */
@FunctionalInterface
public interface ResourceHandler {

    void handle(HttpRequest request, HttpResponse response) throws IOException;
}
