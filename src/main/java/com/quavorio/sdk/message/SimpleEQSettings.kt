/*
 * Holds an equalizer setting as a mutable value that Gson maps to JSON under the names in its
 * SerializedName annotations, and that Java serialization can also write. The nested Parameter
 * pairs a type byte with a value byte, and the settings keep these pairs in an ordered list.
 * Equality and hashing cover category, status, scope and the list element by element, so the same
 * parameters in another order make the settings differ.
 */
package com.quavorio.sdk.message

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.LinkedList

class SimpleEQSettings: Serializable {

    @SerializedName("categoryId")
    var categoryId: Byte = 0

    @SerializedName("status")
    var status = STATUS_OFF

    @SerializedName("param")
    var param = LinkedList<Parameter>()

    @SerializedName("scope")
    var scope = PARAMETER_SCOPE_2

    class Parameter(var type: Byte, var value: Byte) {
        override fun toString(): String {
            return "Parameter(type=$type, value=$value)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing exact classes instead of using is means a subclass instance never equals a
            // plain Parameter, which keeps equals symmetric.
            if (javaClass != other?.javaClass) return false
            other as Parameter
            if (type != other.type) return false
            if (value != other.value) return false
            return true
        }

        override fun hashCode(): Int {
            var result = type
            // The combined value is truncated to a byte
            result = (31 * result + value).toByte()
            // For type 5 and value 0, 31*5 = 155 wraps to -101 before widening, so every hash
            // stays in -128..127.
            return result.toInt()
        }
    }

    override fun toString(): String {
        return "GeneralEQSettings(categoryId=$categoryId, status=$status, scope=$scope, param=$param)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SimpleEQSettings
        if (categoryId != other.categoryId) return false
        if (status != other.status) return false
        if (param != other.param) return false
        if (scope != other.scope) return false
        return true
    }

    /**
     * Fields are combined in the same order that equals checks them, so equal settings hash alike;
     * categoryId 1 and status 1 give 31*1+1 = 32 before the list hash is folded in.
     */
    override fun hashCode(): Int {
        var result = categoryId.toInt()
        result = 31 * result + status
        result = 31 * result + param.hashCode()
        result = 31 * result + scope
        return result
    }


    companion object {
        const val PB_SIMPLE_EQ_BALANCE : Byte = 0
        const val PB_SIMPLE_EQ_BASS_BOOST_1 : Byte = 1
        const val PB_SIMPLE_EQ_BASS_BOOST_2 : Byte = 2
        const val PB_SIMPLE_EQ_VOCAL : Byte = 3
        const val PB_SIMPLE_EQ_METAL : Byte = 4
        const val PB_SIMPLE_EQ_CLASSICAL : Byte = 5

        /**
         * Custom presets use negative byte ids, which keeps them clear of the 0..5 built-in ids
         * above.
         */
        const val SIMPLE_EQ_CUSTOM_1 : Byte = -63
        const val SIMPLE_EQ_CUSTOM_2 : Byte = -62

        const val DEFAULT_SIMPLE_EQ_ID : Byte = 1

        const val STATUS_OFF : Byte = 0
        const val STATUS_ON : Byte = 1

        const val PARAMETER_TYPE_BASS : Byte = 1
        const val PARAMETER_TYPE_MID : Byte = 2
        const val PARAMETER_TYPE_TREBLE : Byte = 3


        const val PARAMETER_SCOPE_1 : Byte = 1
        const val PARAMETER_SCOPE_2 : Byte = 2

        const val BAND_TYPE_1 : Byte = 1
        const val BAND_TYPE_2 : Byte = 2
        const val BAND_TYPE_3 : Byte = 3
        const val BAND_TYPE_4 : Byte = 4
        const val BAND_TYPE_5 : Byte = 5
    }
}
