/*
 * Stand-in for Firebase Storage (not served by any registry here): object paths are files under
 * stubs/storage (system property standin.storage overrides the folder), and download URLs point at a
 * small file server on 127.0.0.1 that this class starts on first use.
 */
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static HttpServer server;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The folder that holds the stored objects. */
    public static File folder() {
        return new File(System.getProperty("standin.storage", "stubs/storage"));
    }

    static synchronized String serverUrl() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                File file = new File(folder(), URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8));
                byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
