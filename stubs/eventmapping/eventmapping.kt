// Stand-in for the payments plugin's event mapping.
package eventmapping

import com.stripe.android.financialconnections.analytics.FinancialConnectionsEvent

object EventMappers {
    @JvmStatic
    fun toEventMap(event: FinancialConnectionsEvent): HashMap<String, Any?> =
        hashMapOf("name" to event.name, "metadata" to HashMap(event.metadata))
}
