// Stripe stand-in (plain): the embedded element module.
package com.stripe.android.paymentelement.embedded

import inject.ValueProvider

class EmbeddedCommonModule {
    companion object {
        fun c(provider: ValueProvider): Any? = provider.get()
    }
}
