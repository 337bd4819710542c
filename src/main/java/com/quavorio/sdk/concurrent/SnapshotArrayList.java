/*
 * getSnapshot copies the current elements into a new ArrayList, so later writes to this list never
 * change it.
 */
package com.quavorio.sdk.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnapshotArrayList<E> extends CopyOnWriteArrayList<E> implements SnapshotList<E> {
    @Override
    public List<E> getSnapshot() {
        return new ArrayList<>(this);
    }
}
