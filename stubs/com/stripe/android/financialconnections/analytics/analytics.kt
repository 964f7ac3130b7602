// Stripe stand-in (plain): financial-connections events.
package com.stripe.android.financialconnections.analytics

/**
 * Name and metadata are plain here, unlike Stripe's typed name and metadata.
 */
class FinancialConnectionsEvent(@JvmField val name: String, @JvmField val metadata: Map<String, Any?>)

fun interface FinancialConnectionsEventListener {
    fun onEvent(event: FinancialConnectionsEvent)
}
