package com.quavorio.sdk.concurrent;

import java.util.List;

/** A list that hands out a copy to iterate while others change it. */
public interface SnapshotList<E> extends List<E> {
    List<E> getSnapshot();
}
