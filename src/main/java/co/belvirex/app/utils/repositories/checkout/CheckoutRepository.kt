/*
 * Watches a checkout in the background until the shop reports an order for it, then publishes that
 * checkout on a state flow for observers to collect.
 */
package co.belvirex.app.utils.repositories.checkout

import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.utils.dataSources.shopify.helper.ShopifyHelper
import com.shopify.graphql.support.ID
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow

object CheckoutRepository {
    private const val MAX_POLLS = 30
    /**
     * With 30 tries and 2 s between them, polling gives up after roughly a minute plus the time
     * the queries take.
     */
    private const val POLL_DELAY_MILLIS = 2_000L

    /** The last checkout Shopify made an order for. */
    val completedCheckout = MutableStateFlow<Checkout?>(null)

    /** Polls in the background until the checkout's order exists or the tries run out. */
    fun pollForCheckout(checkout: Checkout) {
        // Built once and reused for every try; it asks for the node with the checkout's id, read
        // as a Checkout, and only its order id.
        val query = ShopifyHelper.queryWithCountryContext { root ->
            root.field("node", "id" to ID(checkout.id), on = "Checkout") { it.field("order") { order -> order.field("id") } }
        }
        // The launched Job is not kept, so callers can neither cancel nor await the polling, and
        // each call starts its own loop.
        CoroutineScope(Dispatchers.IO).launch {
            repeat(MAX_POLLS) {
                // Any failure, such as a network or GraphQL error, counts the same as no order yet
                // and uses up one try.
                if (runCatching { ShopifyHelper.graphClient.queryGraph(query).node?.order }.getOrNull() != null) {
                    // StateFlow skips a value equal to the current one, so completing the same
                    // checkout twice emits only once.
                    completedCheckout.value = checkout
                    return@launch
                }
                // A try that finds no order waits 2 s, even after the last try, which then ends
                // without emitting anything.
                delay(POLL_DELAY_MILLIS)
            }
        }
    }
}
