/*
 * Wraps Data in an inline class that gives it a distinct type.
 */
package nl.veldevia.noise

import nl.veldevia.noise.data.Data

/**
 * On the JVM, a value class must carry this annotation.
 */
@JvmInline
value class Payload(val data: Data)
