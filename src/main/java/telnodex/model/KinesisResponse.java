/*
 * Wraps the service's JSON reply; Gson fills the single field from the "response" key, leaving it
 * null when that key is absent.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response of the Amazon Kinesis stream
 */
public class KinesisResponse  implements Serializable {


    @SerializedName("response")
    private KinesisResponseResponse response = null;
    

  public KinesisResponseResponse getResponse() {
    return response;
  }
  public void setResponse(KinesisResponseResponse response) {
    this.response = response;
  }
  

}
