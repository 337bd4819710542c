/*
 * Orders map entries by their Int key in ascending order, with null keys sorting before any
 * number.
 */
package com.quavorio.sdk.command

class EntryKeyComparator<T> : Comparator<Map.Entry<Int?, T>> {
    
    override fun compare(obj1: Map.Entry<Int?, T>, obj2: Map.Entry<Int?, T>): Int {
        val key1 = obj1.key
        val key2 = obj2.key
        return compareValues(key1, key2)
    }
}
