// Stand-in for an outside type that the codec classes only name.
package T3

class l
