/*
 * Wraps one analytics upload: a stream name, a partition key and the AVSRequestPayloadData body.
 */
package com.quavorio.jblconnectplus.engine.model;

import com.quavorio.jblconnectplus.common.constants.AnalyticsConstants;

import java.io.Serializable;

public class AVSRequestPayload implements Serializable {

    private String streamName;
    private AVSRequestPayloadData data;
    private String partitionKey;

    /**
     * Takes the stream name from AnalyticsConstants.AVS_STREAM_NAME and starts the partition key
     * empty; data stays null until setData is called.
     */
    public AVSRequestPayload() {
        super();
        streamName = AnalyticsConstants.AVS_STREAM_NAME;
        partitionKey = "";
    }

    public AVSRequestPayloadData getData() {
        return data;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setData(AVSRequestPayloadData data) {
        this.data = data;
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }
}
