// Stand-in for an outside holder type that TaggedCodec only names.
package N7

class a_2 {
    class a
}
