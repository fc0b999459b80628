/*
 * Stand-in for the app's two web hosts, which can't be had here: https://feedback.example takes
 * the uninstall survey's POST /feedbacks (form field "feedback", JSON), keeping and printing each
 * record, and http://download.example serves GET /mzm/launcher.apk from a file given to it. Both
 * names point at this machine through the JVM setting -Djdk.net.hosts.file=stubs/hosts. HTTPS
 * uses the key in the JVM's javax.net.ssl.keyStore (target/stub.p12, which the build makes).
 *
 * Run: java -Djavax.net.ssl.keyStore=target/stub.p12 -Djavax.net.ssl.keyStorePassword=stubpass
 *      stubs/webhost/StubServer.java [apk file] [HTTP port, 80 by default] [HTTPS port, 443]
 */
package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class StubServer {
    /** Each feedback record received, as its JSON text. */
    public final List<String> feedbacks = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final HttpsServer tls;

    public StubServer(int port, int tlsPort, File apk) throws IOException, GeneralSecurityException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        tls.createContext("/feedbacks", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, new byte[0]);
                return;
            }
            for (String field : body.split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2 && "feedback".equals(URLDecoder.decode(pair[0], StandardCharsets.UTF_8))) {
                    String record = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                    feedbacks.add(record);
                    System.out.println("feedback: " + record);
                }
            }
            reply(exchange, 200, new byte[0]);
        });
        server.createContext("/mzm/launcher.apk", exchange -> {
            exchange.getRequestBody().readAllBytes();
            if (apk == null || !apk.isFile()) {
                reply(exchange, 404, new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                reply(exchange, 200, Files.readAllBytes(apk.toPath()));
            }
        });
        server.start();
        tls.start();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        File apk = args.length > 0 ? new File(args[0]) : null;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        int tlsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        new StubServer(port, tlsPort, apk);
        System.out.println("Stub web hosts on 127.0.0.1:" + port + " and HTTPS " + tlsPort + ", serving " + apk);
    }
}
