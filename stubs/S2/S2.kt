// Stand-in for an outside type that the codec classes only name.
package S2

class i
