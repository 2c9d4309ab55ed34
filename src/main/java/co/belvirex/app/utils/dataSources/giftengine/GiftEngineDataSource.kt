/*
 * Loads the products of one collection along with a single requested metafield, as the data behind
 * gift items. The query carries the configured country context and is sent from the IO dispatcher.
 */
package co.belvirex.app.utils.dataSources.giftengine

import co.belvirex.app.utils.dataSources.shopify.helper.ShopifyHelper
import co.belvirex.app.utils.dataSources.shopify.products.QueryForProductsByCollectionDefinition
import co.belvirex.app.utils.pokos.Metafield
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import kotlinx.coroutines.*

class GiftEngineDataSource {
    suspend fun getGiftProducts(collectionId: String, productLimit: Int?, metafield: Metafield): List<Storefront.Product> {
        // A null limit asks for SHOP_INPUT_LIMIT products, which is 250.
        val limit = productLimit ?: ShopifyHelper.SHOP_INPUT_LIMIT
        // There is no cursor, sort key or reverse order, so only the first page comes back, in the
        // collection's default order, and later pages are never fetched.
        val query = ShopifyHelper.queryWithCountryContext(QueryForProductsByCollectionDefinition(ID(collectionId), limit, null, null, false, listOf(metafield)))
        // A missing collection or products list gives an empty list instead of an error, while
        // failures of the query itself still reach the caller.
        return withContext(Dispatchers.IO) { ShopifyHelper.graphClient.queryGraph(query) }.collection?.products?.nodes.orEmpty()
    }
}
