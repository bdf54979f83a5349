/*
 * Starts a local HTTP server at the host and port of the app's cross-promo server address. It
 * answers each request with the bytes of the file at the same path under stubs/crosspromo,
 * resolved from the working directory, and returns the running server so the caller can stop it.
 */
package com.ixtanor.pinkfluffyball;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Serves the cross-promo server's stand-in data, stubs/crosspromo, at the app's server address.
 */
class StubServer {

    static HttpServer start(Context context) throws IOException {
        Uri address = Uri.parse(context.getString(R.string.crosspromo_server));
        // A backlog of 0 lets the system choose the queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", exchange -> {
            // A path with no matching file makes readAllBytes throw before any header is sent.
            byte[] body = Files.readAllBytes(Paths.get("stubs/crosspromo", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream finishes the exchange.
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
        return server;
    }
}
