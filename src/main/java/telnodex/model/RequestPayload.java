/*
 * Request body for the devices-info call, serialized by Gson under the keys streamName,
 * partitionKey and data; every field starts null and is set only through plain setters.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestPayload implements Serializable {


    @SerializedName("streamName")
    private String streamName = null;


    @SerializedName("partitionKey")
    private String partitionKey = null;

    /**
     * Serialized as a nested JSON object rather than a string.
     */
    @SerializedName("data")
    private RequestPayloadData data = null;


    /**
     * @return streamName
     **/
    public String getStreamName() {
        return streamName;
    }


    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }


    /**
     * @return partitionKey
     **/
    public String getPartitionKey() {
        return partitionKey;
    }


    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }


    /**
     * @return data
     **/
    public RequestPayloadData getData() {
        return data;
    }


    public void setData(RequestPayloadData data) {
        this.data = data;
    }


    @Override
    public String toString() {
        // Builds a readable dump with the two string fields quoted; data prints through its own
        // toString, and any null field prints as the word null.
        final StringBuffer sb = new StringBuffer("RequestPayload{");
        sb.append("streamName='").append(streamName).append('\'');
        sb.append(", partitionKey='").append(partitionKey).append('\'');
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }
}
