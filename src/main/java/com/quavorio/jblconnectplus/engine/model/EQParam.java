/*
 * Holds a single EQ parameter as a byte id and a byte value, which EQItem looks up by id.
 */
package com.quavorio.jblconnectplus.engine.model;

public class EQParam {

    public byte id;
    public byte value;

    @Override
    public String toString() {
        return "EQParam{" +
                "id=" + id +
                ", value=" + value +
                '}';
    }
}
