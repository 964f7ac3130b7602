// Google Play services stand-in: argument checks.
package checks

object Guard {
    @JvmStatic
    fun notNull(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }

    @JvmStatic
    fun notEmpty(value: String?) {
        require(!value.isNullOrEmpty()) { "Given String is empty or null" }
    }

    @JvmStatic
    fun checkName(name: String?) = notEmpty(name)
}
