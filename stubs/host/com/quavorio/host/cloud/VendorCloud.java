package com.quavorio.host.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the vendor cloud: every host named *.example in the app. A small HTTP server on the
 * loopback address, on a free port. GET and HEAD serve the file cloud.dir/HOST/PATH (default
 * stubs/cloud) with its Last-Modified time; POST stores the body as cloud.posted/HOST/PATH/N
 * (default target/cloud-posted) and answers 200 with the file at that path, if there is one.
 * start() installs, once per JVM, a URL stream handler factory that sends http(s) URLs of *.example
 * hosts to the port in the system property cloud.port, so the app's URLs stay as written. stop()
 * leaves the cloud down.
 */
public final class VendorCloud {
  private static HttpServer server;

  private VendorCloud() {}

  public static synchronized void start() throws IOException {
    if (server != null) return;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", VendorCloud::handle);
    server.start();
    if (System.getProperty("cloud.port") == null) installUrlHandler();
    System.setProperty("cloud.port", String.valueOf(server.getAddress().getPort()));
  }

  public static synchronized void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  private static void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    File file = new File(System.getProperty("cloud.dir", "stubs/cloud"), path);
    if ("POST".equals(ex.getRequestMethod())) {
      File dir = new File(System.getProperty("cloud.posted", "target/cloud-posted"), path);
      dir.mkdirs();
      Files.write(new File(dir, String.valueOf(dir.list().length + 1)).toPath(), ex.getRequestBody().readAllBytes());
    }
    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    boolean head = "HEAD".equals(ex.getRequestMethod());
    if (body == null && "POST".equals(ex.getRequestMethod())) body = new byte[0];
    if (file.isFile()) {
      ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
          Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
    }
    ex.sendResponseHeaders(body != null ? 200 : 404, body == null || head || body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      if (body != null && !head) out.write(body);
    }
  }

  private static void installUrlHandler() throws IOException {
    // URLs made before the factory keep the JDK's handlers: new URL(base, spec) reuses them
    URL http = new URL("http://localhost/");
    URL https = new URL("https://localhost/");
    URL.setURLStreamHandlerFactory(protocol -> {
      if (!protocol.equals("http") && !protocol.equals("https")) return null;
      URL base = protocol.equals("http") ? http : https;
      return new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
          return target(u, base, http).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
          return target(u, base, http).openConnection(p);
        }
      };
    });
  }

  private static URL target(URL u, URL base, URL http) throws IOException {
    if (!u.getHost().endsWith(".example")) return new URL(base, u.toExternalForm());
    String loopback = InetAddress.getLoopbackAddress().getHostAddress();
    return new URL(http, "http://" + loopback + ":"
        + System.getProperty("cloud.port") + "/" + u.getHost() + u.getFile());
  }
}
