/*
 * Wraps Data as a hash Digest; construction passes the 32-byte SIZE to Data.require.
 */
package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data
import nl.veldevia.noise.data.Size

@JvmInline
value class Digest(val data: Data) {

    init {
        data.require(SIZE)
    }

    companion object {

        val SIZE = Size(32)
    }
}
