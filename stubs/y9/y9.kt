// Stand-in for an outside type that the codec classes only name.
package y9

class B_2
