/*
 * Wraps a byte array no longer than Size.MAX_MESSAGE and offers concatenation, bytewise XOR of
 * equal-length values, size checks and splitting off a prefix, with equality and hashing by
 * content.
 */
package nl.veldevia.noise.data

/**
 * Generic data type.
 */
data class Data(val value: ByteArray) {

    init {
        // Keeps the length within 16 bits so the size getter never truncates: 65535 bytes pass,
        // 65536 throw IllegalArgumentException.
        require(value.size <= Size.MAX_MESSAGE.integerValue)
    }

    val size: Size
        get() = Size(value.size.toUShort())

    /**
     * Concatenation runs through init, so a sum past the maximum throws.
     */
    operator fun plus(that: Data): Data =
        Data(value + that.value)

    fun isEmpty(): Boolean =
        value.isEmpty()

    fun xor(that: Data): Data {
        require(value.size == that.value.size)
        return Data(ByteArray(value.size) { i ->
            (value[i].toInt() xor that.value[i].toInt()).toByte()
        })
    }

    fun require(requiredSize: Size) {
        require(size == requiredSize) { "Invalid size, must be ${requiredSize.value}"}
    }

    /**
     * Returns the first size bytes and the remainder, or null if too short: 5 bytes split at 2
     * give 2 and 3; split at 5, the remainder is empty.
     */
    fun readFirst(size: Size): Pair<Data, Data>? =
        if (this.size >= size)
            value.sliceArray(0 until size.integerValue)
                .let { first ->
                    value.sliceArray(size.integerValue until value.size)
                        .let { second -> Pair(first, second) }
                }
                .let { (first, second) -> Pair(Data(first), Data(second)) }
        else {
            null
        }

    // Compare by array content rather than by array reference
    override fun equals(other: Any?): Boolean =
        this === other || ((other as? Data)?.let { value.contentEquals(it.value) } ?: false)

    override fun hashCode(): Int =
        value.contentHashCode()

    companion object {
        val empty: Data
            get() = Data(byteArrayOf())
    }
}
