/*
 * Represents one EQ entry: a byte id and number with a list of EQParam id/value pairs that can be
 * searched by param id.
 */
package com.quavorio.jblconnectplus.engine.model;

import java.util.ArrayList;
import java.util.List;

public class EQItem {
    public byte id;
    public byte number;
    public List<EQParam> params = new ArrayList<>();

    /**
     * Here id is the parameter, which hides the item's own id field, so the scan matches param
     * ids. Returns the first match in list order, or null when the list is null or empty or when
     * nothing matches.
     */
    public EQParam getEQParamById(byte id) {

        if(params != null && !params.isEmpty()) {

            for(int i = 0; i < params.size(); i++) {

                EQParam eqParam = params.get(i);

                if(id == eqParam.id) {
                    return eqParam;
                }
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "EQItem{" +
                "id=" + id +
                ", number=" + number +
                ", params=" + params +
                '}';
    }
}
