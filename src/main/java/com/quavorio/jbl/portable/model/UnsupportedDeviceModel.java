/*
 * Serializable Gson-mapped entry holding a device name and its qsg string, read from the JSON keys
 * name and qsg; the annotations keep that mapping even if the fields are renamed.
 */
package com.quavorio.jbl.portable.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnsupportedDeviceModel implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("qsg")
    private String qsg;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQsg() {
        return qsg;
    }

    public void setQsg(String qsg) {
        this.qsg = qsg;
    }

}
