/*
 * Reads gift-engine and cart-banner settings from the configuration's theme options and fetches
 * gift products together with their threshold metafield. The feature counts as enabled only while
 * giftEngineFields exists. Because every property is a getter, each access reads the configuration
 * again, so changes to the settings show up at once.
 */
package co.belvirex.app.utils.repositories.giftengine

import co.belvirex.app.models.settings.themeoptions.CartBannerFields
import co.belvirex.app.models.settings.themeoptions.GiftEngineFields
import co.belvirex.app.utils.BelvirexConfiguration
import co.belvirex.app.utils.BelvirexConfigurationInterface
import co.belvirex.app.utils.dataSources.giftengine.GiftEngineDataSource
import co.belvirex.app.utils.extensions.shopify.getAliasedMetafield
import co.belvirex.app.utils.helpers.safeLet
import co.belvirex.app.utils.helpers.suspendingSafeLet
import co.belvirex.app.utils.pokos.Metafield
import co.belvirex.app.utils.sealeds.exceptions.AsyncException
import com.shopify.buy3.Storefront
import java.math.BigDecimal

class GiftEngineRepository(
    private val belvirexConfiguration: BelvirexConfigurationInterface = BelvirexConfiguration,
    private val giftEngineDataSource: GiftEngineDataSource = GiftEngineDataSource()
) {
    companion object {
        /**
         * Kept as a string and turned into a BigDecimal when dividing, so the cent-to-dollar
         * conversion stays exact.
         */
        const val PENNIES_IN_A_DOLLAR = "100"
    }

    private val cartBannerFields: CartBannerFields? get() = belvirexConfiguration.themeOptions?.cartBannerFields

    private val giftEngineFields: GiftEngineFields? get() = belvirexConfiguration.themeOptions?.giftEngineFields

    /**
     * When the feature is disabled, this yields null, which makes getGiftItems fail before it
     * reaches the data source.
     */
    private val dataSource: GiftEngineDataSource? get() = if (isEnabled) giftEngineDataSource else null

    /**
     * A Metafield exists only when both namespace and key are set. Its fixed alias is the key
     * getThresholdAmount later uses to find the value on a product.
     */
    private val thresholdAmountMetafield: Metafield? get() = safeLet(
        giftEngineFields?.metafieldNamespace,
        giftEngineFields?.metafieldKey
    ) { namespace, key ->
        Metafield(namespace = namespace, key = key, alias = ShopifyMetafieldConstants.GIFT_THRESHOLD_METAFIELD)
    }

    val isEnabled: Boolean get() = giftEngineFields != null

    val cartBannerImageUrl: String? get() = cartBannerFields?.imageUrl

    suspend fun getGiftItems(): List<Storefront.Product> {
        val collectionId = giftEngineFields?.collectionId
        // Taking a local copy reads the getter once before the values are checked for null.
        val thresholdAmountMetafield = thresholdAmountMetafield
        // If the feature is disabled or the collection ID or metafield is missing, this throws
        // NullDataException. A null productLimit is forwarded unchanged to getGiftProducts.
        return suspendingSafeLet(dataSource, collectionId, thresholdAmountMetafield) { dataSource, collectionId, thresholdAmountMetafield ->
            dataSource.getGiftProducts(
                collectionId = collectionId,
                productLimit = null,
                metafield = thresholdAmountMetafield
            )
        } ?: throw AsyncException.NullDataException("collectionId, thresholdAmountMetafield, and dataSource must not be null")
    }

    fun getThresholdAmount(product: Storefront.Product): BigDecimal {
        val thresholdAmount = thresholdAmountMetafield?.alias?.let { aliasedKey ->
            product.getAliasedMetafield(aliasedKey)?.value
        }

        return if (thresholdAmount != null) {
            // A metafield value of "2500" becomes 2500 / 100 = 25 dollars, and "1999" becomes
            // 19.99. BigDecimal(String) throws on text that is not a number.
            BigDecimal(thresholdAmount).divide(PENNIES_IN_A_DOLLAR.toBigDecimal())
        }
        else {
            // This is reached when the metafield configuration is missing or the product has no
            // value under the alias.
            throw AsyncException.NullDataException("threshold amount not found in product")
        }
    }
}
