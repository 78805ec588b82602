/*
 * Adapts the JDK HTTP server to the app's ResourceHandler. Each exchange is wrapped in an
 * HttpRequest and a Hutool HttpServerResponse, handled, and then closed.
 */
package app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import http.HttpRequest;
import cn.hutool.http.server.HttpServerResponse;
import app.web.ResourceHandler;

/**
 * {@link HttpExchange} 到 {@link ResourceHandler} 的适配器。
 */
public class ExchangeHandler implements HttpHandler {

    //-------------------------------------------------------------------
    // Fields
    //-------------------------------------------------------------------

    public final ResourceHandler service;


    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public ExchangeHandler(ResourceHandler service) {
        this.service = service;
    }


    //-------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // If service.handle throws, the exception propagates and the close below is not reached.
        service.handle(new HttpRequest(exchange), new HttpServerResponse(exchange));
        exchange.close();
    }
}
