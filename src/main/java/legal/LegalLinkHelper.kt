package legal

import android.content.Context
import com.quavorio.legallib.LegalConfig
import com.quavorio.legallib.LegalManager
import java.util.Locale

object LegalLinkHelper {

    /** The page URL of the given legal document in the locale's language, or English. */
    fun getUrl(context: Context, type: LegalConfig.Type, locale: Locale): String? =
        LegalManager.getLegalFileContent(context, type, locale)
}
