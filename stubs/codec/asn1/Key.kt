// Stand-in for the key type that TaggedCodec looks values up by.
package codec.asn1

class Key
