// Stripe stand-in (plain): the source of analytics events.
package analytics

class AnalyticsSource(@JvmField val name: String)
