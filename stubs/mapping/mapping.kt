// Google Play services stand-in: maps API exceptions to statuses.
package mapping

class StatusMapper(@JvmField val mode: Int)
