/*
 * Declares a class with no fields or methods, so its instances hold no state.
 */
package com.quavorio.jbl.portable.model

class PresetModelList {
}
