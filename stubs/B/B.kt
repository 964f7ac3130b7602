// Compose stand-in: the marker interface TaggedEncoder implements.
package B

interface Z_2
