/*
 * Checks the value types beneath the cipher: how nonces are coded and where they stop, how Data
 * splits and caps its size, how key lengths are checked, how Size adds up, and how State maps its
 * result.
 */
package nl.veldevia.noise

import nl.veldevia.noise.cryptography.CipherKey
import nl.veldevia.noise.cryptography.Nonce
import nl.veldevia.noise.data.Data
import nl.veldevia.noise.data.Size
import nl.veldevia.noise.data.State
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DataTest {

    @Test
    fun `nonces code little-endian and keep the maximum reserved`() {
        // Increment never reaches ULong.MAX_VALUE: from MAX − 2 it gives MAX − 1, and from MAX − 1
        // it gives null.
        val lastUsable = Nonce(ULong.MAX_VALUE - 1u)
        // 258 is 0x0102, so the low byte 2 comes first and the remaining six bytes are zero.
        assertArrayEquals(byteArrayOf(2, 1, 0, 0, 0, 0, 0, 0), Nonce(258u).bytes)
        assertEquals(lastUsable, Nonce.from(Data(lastUsable.bytes)))
        assertEquals(Nonce.zero, Nonce.from(Data.empty))
        // Nine bytes are more than the eight a nonce holds, so from gives null, while empty input
        // reads as zero.
        assertNull(Nonce.from(Data(ByteArray(9))))
        assertEquals(lastUsable, Nonce(ULong.MAX_VALUE - 2u).increment())
        assertNull(lastUsable.increment())
    }

    @Test
    fun `data splits, stays within 65535 bytes and checks sizes`() {
        val (first, rest) = Data(byteArrayOf(1, 2, 3, 4, 5)).readFirst(Size(2))!!
        assertEquals(Data(byteArrayOf(1, 2)), first)
        assertEquals(Data(byteArrayOf(3, 4, 5)), rest)
        // readFirst gives null rather than throwing when fewer bytes remain than were asked for.
        assertNull(Data(byteArrayOf(1)).readFirst(Size(2)))
        assertThrows<IllegalArgumentException> { Data(ByteArray(65535)) + Data(byteArrayOf(1)) }
        assertThrows<IllegalArgumentException> { Data(ByteArray(2)).xor(Data(ByteArray(3))) }
        val refused = assertThrows<IllegalArgumentException> { CipherKey(Data(ByteArray(31))) }
        assertEquals("Invalid size, must be 32", refused.message)
    }

    @Test
    fun `sizes add up to 65535 and states map their result`() {
        // MAX_MESSAGE is 65535, and a sum past it yields null, whereas concatenating Data past
        // that size throws.
        assertEquals(Size.MAX_MESSAGE, Size(65534) + Size(1))
        assertNull(Size.MAX_MESSAGE + Size(1))
        assertEquals(State("state", 2), State("state", 1).map { it + 1 })
    }
}
