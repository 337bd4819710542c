/*
 * One legal index entry: name, version, source or local path, file name.
 */
package com.quavorio.jbl.legalinfo

data class XmlData(var name:String, var version:String, var url:String, var file: String)
