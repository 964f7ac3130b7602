// Stripe stand-in (plain): the analytics request factory.
package com.stripe.android.networking

import analytics.AnalyticsSource

class PaymentAnalyticsRequestFactory(@JvmField val source: AnalyticsSource) {
    companion object {
        @JvmStatic
        fun c(source: AnalyticsSource) = PaymentAnalyticsRequestFactory(source)
    }
}
