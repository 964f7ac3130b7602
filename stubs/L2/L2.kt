// Stand-in for the geolocation plugin's stream holder: its sink.
package L2

class b_2(@JvmField val a: messaging.EventSink)
