// Stand-in for an outside type that the codec classes only name.
package K5

class i
