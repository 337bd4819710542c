// Stands in for the AWS API Gateway client's ApiClientException (aws-android-sdk-apigateway-core,
// served by no registry): thrown when the endpoint answers with a status other than 2xx.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiClientException extends RuntimeException {
    public ApiClientException(String message) {
        super(message);
    }
}
