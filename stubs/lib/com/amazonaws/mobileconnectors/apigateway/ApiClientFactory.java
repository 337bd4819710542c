// Stands in for the AWS API Gateway client factory (aws-android-sdk-apigateway-core, served by no
// registry). build() gives a proxy of the client interface: each @Operation method posts its body
// argument as Gson JSON to endpoint + path, its @Parameter(location = "header") arguments as headers,
// and reads the reply into the method's return type with Gson. Without an endpoint the interface's
// @Service endpoint is used.
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiClientFactory {
    private final Gson gson = new Gson();
    private String endpoint;
    private String apiKey;

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ApiClientFactory apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        String base = endpoint != null ? endpoint : apiClass.getAnnotation(Service.class).endpoint();
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass},
                (proxy, method, args) -> invoke(base, method, args));
    }

    private Object invoke(String base, Method method, Object[] args) throws IOException {
        Operation operation = method.getAnnotation(Operation.class);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + operation.path()).openConnection();
        connection.setRequestMethod(operation.method());
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        if (apiKey != null) {
            connection.setRequestProperty("x-api-key", apiKey);
        }
        Object body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        // Only arguments annotated with header location are sent; a parameter with query or path
        // location is dropped in this stub, whereas the AWS API Gateway client puts it into the
        // request URL's query string or path.
        for (int i = 0; i < annotations.length; i++) {
            Parameter parameter = annotations[i].length > 0 ? (Parameter) annotations[i][0] : null;
            if (parameter == null) {
                body = args[i];
            } else if ("header".equals(parameter.location()) && args[i] != null) {
                connection.setRequestProperty(parameter.name(), args[i].toString());
            }
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new ApiClientException("HTTP " + code + " from " + connection.getURL());
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, method.getGenericReturnType());
        }
    }
}
