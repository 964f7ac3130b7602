// Stand-in for the dependency-injection provider.
package inject

fun interface ValueProvider {
    fun get(): Any?
}
