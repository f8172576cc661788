/*
 * Wraps Data as the agreed secret; its 32-byte SIZE also sizes PublicKey, and construction passes
 * it to Data.require.
 */
package nl.veldevia.noise.cryptography

import nl.veldevia.noise.data.Data
import nl.veldevia.noise.data.Size

@JvmInline
value class SharedSecret(val data: Data) {

    init {
        data.require(SIZE)
    }

    companion object {

        val SIZE: Size = Size(32)
    }
}
