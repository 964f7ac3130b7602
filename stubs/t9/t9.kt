// Stand-in for an outside type that the codec classes only name.
package t9

class c_2
