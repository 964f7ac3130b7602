// Stripe stand-in (plain): the card widgets and their text listener.
package com.stripe.android.view

/**
 * Plain text holders here, whereas Stripe's CardInputWidget and CardMultilineWidget are views
 * whose text sits in edit fields.
 */
class CardInputWidget {
    @JvmField
    var cardNumber = ""

    @JvmField
    var postalCode = ""

    companion object {
        @JvmStatic
        fun d(widget: CardInputWidget, text: String) { widget.postalCode = text }

        @JvmStatic
        fun h(widget: CardInputWidget, text: String) { widget.cardNumber = text }
    }
}

class CardMultilineWidget {
    @JvmField
    var expiryDate = ""

    @JvmField
    var cvc = ""

    companion object {
        @JvmStatic
        fun e(widget: CardMultilineWidget, text: String) { widget.expiryDate = text }

        @JvmStatic
        fun f(widget: CardMultilineWidget, text: String) { widget.cvc = text }
    }
}

class StripeEditText {
    fun interface AfterTextChangedListener {
        fun onTextChanged(text: String)
    }
}

class CardWidgetViewModel(@JvmField val source: Any?) {
    class Factory(@JvmField val source: Any?) {
        companion object {
            @JvmStatic
            fun a(factory: Factory) = CardWidgetViewModel(factory.source)
        }
    }
}
