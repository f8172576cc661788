/*
 * Pairs a state with a result; map transforms only the result.
 */
package nl.veldevia.noise.data

data class State<S, A>(val value: S, val result: A) {

    fun <B> map(f: (A) -> B): State<S, B> =
        State(value, f(result))

    fun <T> state(): T? = value as T?
}
