package com.quavorio.jbl.portable.model;

import java.io.Serializable;

/**
 * A position on the colour picker; serializable so that the colour map can be cached on disk.
 */
public class Point implements Serializable {

    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }
}
