// Google Play services stand-in: an OAuth scope, equal by name.
package com.google.android.gms.common.api

class Scope(version: Int, @JvmField val name: String?) {
    override fun equals(other: Any?) = other is Scope && other.name == name
    override fun hashCode() = name.hashCode()
}
