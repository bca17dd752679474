// Plain stand-in written for this project; it is not Google's code.
package com.google.standin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in of the Gmail API server on 127.0.0.1 (free port): accepts users.messages.send
 * (POST .../gmail/v1/users/{user}/messages/send) and keeps each message's decoded `raw` as an .eml file in a folder.
 */
public class GmailServer {
    private final HttpServer server;
    private final File folder;
    private int count;

    public GmailServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gmail/v1/users/", this::handle);
        server.start();
    }

    /** The root URL the Gmail client takes (ends with a slash). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Unlike the Gmail API, which rejects requests without valid OAuth credentials, this stub
     * checks no Authorization header and ignores the user in the path, and it writes the message
     * to an .eml file instead of sending it.
     */
    private void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String raw = null;
        try (JsonParser p = new JsonFactory().createParser(in)) {
            while (p.nextToken() != null) {
                if (p.getCurrentToken() == JsonToken.FIELD_NAME && p.getCurrentName().equals("raw")) {
                    p.nextToken();
                    raw = p.getText();
                }
            }
        }
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().endsWith("/messages/send") || raw == null) {
            reply(ex, 400, "{\"error\": {\"code\": 400, \"message\": \"Invalid request\"}}");
            return;
        }
        String id = String.format("%016x", System.nanoTime());
        try (OutputStream out = new FileOutputStream(new File(folder, String.format("%03d-%s.eml", ++count, id)))) {
            out.write(Base64.getUrlDecoder().decode(raw));
        }
        reply(ex, 200, "{\"id\": \"" + id + "\", \"threadId\": \"" + id + "\", \"labelIds\": [\"SENT\"]}");
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
