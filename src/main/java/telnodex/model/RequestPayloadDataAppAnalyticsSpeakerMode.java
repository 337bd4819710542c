/*
 * Holds three nullable counts, one per speaker mode, nested in the app analytics block under
 * speakerMode. With a default Gson each null count is omitted, and an object with all three null
 * serializes as {}.
 */
package telnodex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestPayloadDataAppAnalyticsSpeakerMode implements Serializable {

    @SerializedName("stereo")
    private Integer stereo = null;

    @SerializedName("party")
    private Integer party = null;

    @SerializedName("single")
    private Integer single = null;

    public Integer getStereo() {
        return stereo;
    }

    public void setStereo(Integer stereo) {
        this.stereo = stereo;
    }

    public Integer getParty() {
        return party;
    }

    public void setParty(Integer party) {
        this.party = party;
    }

    public Integer getSingle() {
        return single;
    }

    public void setSingle(Integer single) {
        this.single = single;
    }
}
