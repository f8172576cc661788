/*
 * A byte count held as an unsigned 16-bit value, compared and summed as Int, where addition yields
 * null instead of wrapping past 65535.
 */
package nl.veldevia.noise.data

/**
 * Size in bytes.
 */
@JvmInline
value class Size(val value: UShort) {
    /**
     * Int conversion keeps only the low 16 bits, so 65536 becomes 0.
     */
    constructor(value: Int) : this(value.toUShort())

    inline val integerValue: Int
        get() = value.toInt()

    inline operator fun compareTo(size: Size): Int =
        this.integerValue.compareTo(size.integerValue)

    fun byteArray(f: (offset: Int) -> Byte): ByteArray =
        ByteArray(integerValue) { f(it) }

    operator fun plus(size: Size): Size? =
        (integerValue + size.integerValue)
            .let { i -> if (i <= UShort.MAX_VALUE.toInt()) i.toUShort() else null }
            ?.let(::Size)

    companion object {
        val MAX_MESSAGE = Size(UShort.MAX_VALUE)
    }
}
