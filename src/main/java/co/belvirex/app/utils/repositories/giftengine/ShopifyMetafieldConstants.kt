/*
 * The alias under which the gift threshold metafield is requested and read back.
 */
package co.belvirex.app.utils.repositories.giftengine

object ShopifyMetafieldConstants {
    const val GIFT_THRESHOLD_METAFIELD = "giftThreshold"
}
