/*
 * Maps each service setting to the fixed integer index the native string lookup expects, running
 * from 0 to 6.
 */
package com.ralteto.awsdataanalysisilib.utils;

public enum ParamIndex {
    HASH_KEY(0),
    DEV_URL(1),
    PRO_URL(2),
    DEV_API_KEY(3),
    PRO_API_KEY(4),
    DEV_STREAM_NAME(5),
    PRO_STREAM_NAME(6);

    private int mIndex;

    ParamIndex(int index)
    {
        mIndex = index;
    }

    public int getIndex() { return mIndex; }
}
