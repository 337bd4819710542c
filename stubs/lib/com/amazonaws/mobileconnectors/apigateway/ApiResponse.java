// Stands in for the AWS API Gateway client's ApiResponse (aws-android-sdk-apigateway-core, served by no registry):
// the client interfaces name it, nothing calls it.
package com.amazonaws.mobileconnectors.apigateway;

public class ApiResponse {
}
