/*
 * Handles one request by writing its response; I/O failures propagate as IOException.
 */
package app.web;

import java.io.IOException;

import http.HttpRequest;
import cn.hutool.http.server.HttpServerResponse;

@FunctionalInterface
public interface ResourceHandler {

    void handle(HttpRequest request, HttpServerResponse response) throws IOException;
}
