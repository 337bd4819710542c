package com.quavorio.host.cloud;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.net.InetAddress;
import java.net.URI;
import org.apache.http.client.methods.HttpRequestBase;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the name lookup of the Apache HTTP client's requests, which do not go through the
 * URL handler that VendorCloud installs: once the cloud stand-in runs (system property cloud.port),
 * a request to an http(s) URL of a *.example host goes to the stand-in, as cloud.port/HOST/PATH.
 * robolectric.properties lists it.
 */
@Implements(value = HttpRequestBase.class, isInAndroidSdk = false)
public class ShadowHttpRequestBase {
  @RealObject private HttpRequestBase request;

  @Implementation
  public URI getURI() {
    URI u = reflector(RequestReflector.class, request).getURI();
    String port = System.getProperty("cloud.port");
    if (port == null || u == null || u.getHost() == null || !u.getHost().endsWith(".example")) return u;
    return URI.create("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/"
        + u.getHost() + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()));
  }

  @ForType(HttpRequestBase.class)
  interface RequestReflector {
    @Direct
    URI getURI();
  }
}
