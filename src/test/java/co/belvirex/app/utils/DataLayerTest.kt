/*
 * Tests query building, gift item loading and web checkout against a local MockWebServer that
 * answers the GraphQL requests. Each test points the shared ShopifyHelper client at its own
 * server, queues canned JSON replies, and checks both the parsed results and the raw request text.
 * The state held in BelvirexConfiguration and CheckoutRepository is global, so values set in one
 * test remain for the others in the same run.
 */
package co.belvirex.app.utils

import co.belvirex.app.models.checkout.Checkout
import co.belvirex.app.models.settings.themeoptions.*
import co.belvirex.app.utils.dataSources.shopify.helper.ShopifyHelper
import co.belvirex.app.utils.dataSources.shopify.products.ProductQueries
import co.belvirex.app.utils.enums.PaymentType
import co.belvirex.app.utils.pokos.Metafield
import co.belvirex.app.utils.repositories.checkout.*
import co.belvirex.app.utils.repositories.giftengine.GiftEngineRepository
import co.belvirex.app.utils.sealeds.exceptions.AsyncException
import com.shopify.buy3.GraphClient
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*

class DataLayerTest {
    // As a JUnit rule, the server starts before each test and shuts down after it.
    @get:Rule val server = MockWebServer()

    // JUnit makes a new instance for each test, so each test points the process-wide client at its
    // own server.
    init { ShopifyHelper.graphClient = GraphClient(server.url("/").toString(), "token") }

    @Test fun productQueries() {
        // The country stays set on the shared configuration for any test that runs later.
        BelvirexConfiguration.countryCode = "CA"
        assertEquals("""query @inContext(country: CA) {product(id:"P"){id,title,handle,availableForSale,metafield__s:metafield(namespace:"a",key:"b"){value}}}""",
            ProductQueries.queryForProductFromID("P", listOf(Metafield("a", "b", "s"))).toString())
        // 300 ids of "#" must reach the query as 250, so splitting on "#" gives 251 pieces.
        assertEquals(251, ProductQueries.queryForProductsFromIDs(List(300) { "#" }).toString().split("#").size)
        val search = { displaySoldOut: Boolean -> ProductQueries.searchProductsQuery("hat", displaySoldOut, 5, null).toString() }
        // Hiding sold-out items must add the availability filter, and showing them must leave it
        // out.
        assertTrue("hat AND available_for_sale:true" in search(false) && "available_" !in search(true))
    }

    @Test fun giftItems() = runBlocking<Unit> {
        // Two products whose aliased threshold metafields hold 2500 and 1000.
        val nodes = listOf(2500, 1000).joinToString { """{"metafield__giftThreshold":{"value":"$it"}}""" }
        server.enqueue(MockResponse().setBody("""{"data":{"collection":{"products":{"nodes":[$nodes]}}}}"""))
        BelvirexConfiguration.themeOptions = ThemeOptions(giftEngineFields = GiftEngineFields("C7", "gifts", "min"))
        val repository = GiftEngineRepository()
        // The thresholds are expected as 25 and 10, each stored value divided by 100.
        assertEquals("[25, 10]", repository.getGiftItems().map(repository::getThresholdAmount).toString())
        val query = server.takeRequest().body.readUtf8()
        // The request body is JSON, so the quotes inside the query arrive escaped as \".
        assertTrue("C7" in query && """metafield__giftThreshold:metafield(namespace:\"gifts\",key:\"min\")""" in query)
        // Without gift engine fields, the repository must report itself disabled and fail with
        // NullDataException.
        BelvirexConfiguration.themeOptions = ThemeOptions()
        assertFalse(repository.isEnabled)
        assertThrows(AsyncException.NullDataException::class.java) { runBlocking { repository.getGiftItems() } }
    }

    @Test fun webCheckout() = runBlocking<Unit> {
        server.enqueue(MockResponse().setBody("""{"data":{"node":{"order":{"id":"O"}}}}"""))
        val checkout = Checkout("K", "https://a.test/c?k=1")
        // SHOP_PAY must hand the success callback the web URL with payment=shop_pay appended after
        // its existing parameters.
        completeWebCheckoutHandler(PaymentType.SHOP_PAY, { assertEquals("https://a.test/c?k=1&payment=shop_pay", it) }, { fail() })(checkout)
        // Waits up to 5 s for the polling, answered by the queued order reply, to publish this
        // checkout.
        assertEquals(checkout, withTimeout(5_000) { CheckoutRepository.completedCheckout.first { it != null } })
        // A checkout without a web URL must reach the error callback, which rethrows so that
        // assertThrows sees it.
        assertThrows(Exception::class.java) { completeWebCheckoutHandler(PaymentType.SHOP_PAY, { fail() }, { throw it })(Checkout("L", null)) }
    }
}
