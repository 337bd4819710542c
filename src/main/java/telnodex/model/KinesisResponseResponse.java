package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "response" object of the upload reply; 1 means accepted.
 */
public class KinesisResponseResponse implements Serializable {

    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
