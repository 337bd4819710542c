/*
 * Receives the shared cached entry list, sometimes from a worker thread.
 */
package com.quavorio.jbl.legalinfo

interface XmlListener {
    fun getData(list: MutableList<XmlData>?)
}
