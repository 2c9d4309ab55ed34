/*
 * Holds the one GraphQL client that every data source shares, and wraps query definitions in a
 * root query that carries the configured country.
 */
package co.belvirex.app.utils.dataSources.shopify.helper

import co.belvirex.app.utils.BelvirexConfiguration
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront

object ShopifyHelper {
    const val SHOP_INPUT_LIMIT = 250
    /**
     * This must be assigned before the first query runs; the tests set it in DataLayerTest's init.
     */
    lateinit var graphClient: GraphClient

    /**
     * countryCode is read when this is called, so a query that is already built keeps the country
     * it had.
     */
    fun queryWithCountryContext(definition: Storefront.QueryRootQueryDefinition): Storefront.QueryRootQuery =
        Storefront.query(definition, BelvirexConfiguration.countryCode)

    /**
     * Keeps the first 250 items, so 300 ids become 250; shorter lists pass through unchanged.
     */
    fun <T> trimInputArrayToShopLimit(items: List<T>): List<T> = items.take(SHOP_INPUT_LIMIT)
}
