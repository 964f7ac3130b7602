// Stand-in for an outside owner type that TaggedCallback only names.
package B7

class e_2
