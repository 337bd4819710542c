package com.quavorio.legallib

object LegalConfig {

    /** The documents in the legal JSON: the EULA text and the privacy page. */
    enum class Type { EULA, PRIVACY }

    enum class Language { EN, CN, DE, FR }
}
