package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data
import nl.veldevia.noise.data.Size

@JvmInline
value class Nonce(val value: ULong) {

    fun increment(): Nonce? {
        // The maximum value stays reserved, so the last usable nonce cannot be incremented
        if (value >= ULong.MAX_VALUE - 1u) return null
        return Nonce(value + 1u)
    }

    /**
     * Little-endian over 8 bytes: Nonce(258) gives 02 01 00 00 00 00 00 00.
     */
    val bytes: ByteArray
        get() = SIZE.byteArray { i -> (value shr i * 8).toByte() }

    companion object {

        val SIZE = Size(8)

        val zero: Nonce
            get() = Nonce(0uL)

        fun from(data: Data): Nonce? {
            // More than 8 bytes cannot fit a ULong, and empty data gives zero.
            if (data.size > SIZE) return null
            // Little-endian: the last byte ends up most significant
            var result = 0uL
            for (byte in data.value.reversed()) {
                result = (result shl 8) + byte.toUByte()
            }
            return Nonce(result)
        }
    }
}
