/*
 * Declares an API Gateway client whose annotations let the AWS mobile connector build HTTP calls
 * to the production audio stage.
 */
package telnodex;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

import telnodex.model.KinesisResponse;
import telnodex.model.RequestPayload;

@Service(endpoint = "https://audio-gateway.example/prod-stage")
public interface APIAWSVALSAudioProductionClient {
     /**
      * Sends an arbitrary prepared request and hands back the unparsed response, bypassing the
      * typed operation below.
      */
     ApiResponse execute(final ApiRequest input);

    @Operation(path = "/devicesinfo", method = "POST")
    KinesisResponse devicesinfoPost(RequestPayload body, @Parameter(location = "header", name = "authorizationtoken") String authorizationtoken);
}
