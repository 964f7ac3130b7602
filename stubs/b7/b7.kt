// Stand-in for an outside holder type that TaggedCodec only names.
package b7

class a_2 {
    class a
}
