// Stand-in for an outside type that the codec classes only name.
package D

class o_2
