package co.belvirex.app.utils

import co.belvirex.app.models.settings.themeoptions.ThemeOptions

interface BelvirexConfigurationInterface {
    val themeOptions: ThemeOptions?
}

object BelvirexConfiguration : BelvirexConfigurationInterface {
    /**
     * A var so tests and setup can swap options; the interface exposes it read-only.
     */
    override var themeOptions: ThemeOptions? = null
    /** Such as "CA"; null gives queries no country context. */
    var countryCode: String? = null
}
