/*
 * Optional theme settings: a cart banner image, and the collection and metafield the gift engine
 * reads.
 */
package co.belvirex.app.models.settings.themeoptions

data class ThemeOptions(val cartBannerFields: CartBannerFields? = null, val giftEngineFields: GiftEngineFields? = null)

data class CartBannerFields(val imageUrl: String?)

data class GiftEngineFields(val collectionId: String?, val metafieldNamespace: String?, val metafieldKey: String?)
