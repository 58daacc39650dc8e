/*
 * Stand-in for the app store's billing service, which can't be had here. It takes no payment:
 * every purchase it is asked for ends unpaid.
 */
package billing

object StoreBilling {

    /** How the store answers a purchase of a product: paid or not. */
    var store: (String) -> Boolean = { false }

    /** Runs the purchase of productId and tells whether it was paid. */
    fun purchase(productId: String): Boolean = store(productId)
}
