package com.quavorio.sdk.utils

enum class AuthenticationResult(status: Int) {
    Succeed(0), Fail(1);

    val result = status

    companion object {
        /**
         * Method used to get [AuthenticationResult] through the internal integer result value.
         *
         * @param status internal integer result value
         * @return corresponding [AuthenticationResult]
         */
        @JvmStatic
        fun getByValue(status: Int): AuthenticationResult {
            // Any status other than 0 or 1 yields Fail, so unknown values count as failure.
            val tempResult = values().firstOrNull { it.result == status }
            return tempResult ?: Fail
        }

        @JvmStatic
        fun getByValue(status: Byte): AuthenticationResult = getByValue(status.toInt())
    }
}
