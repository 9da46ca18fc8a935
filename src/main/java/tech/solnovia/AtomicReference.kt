package tech.solnovia

/**
 * A reference whose value is read and swapped atomically.
 */
class AtomicReference<T>(initial: T) {
    private val reference = java.util.concurrent.atomic.AtomicReference(initial)

    var value: T
        @JvmName("value") get() = reference.get()
        @JvmName("value") set(newValue) = reference.set(newValue)

    fun getValue(): T = reference.get()

    fun setValue(newValue: T) = reference.set(newValue)

    /**
     * Stores newValue when the value found equals expectedValue, and returns the value found.
     */
    fun compareAndSwap(expectedValue: T, newValue: T): T {
        while (true) {
            val found = reference.get()
            if (found != expectedValue || reference.compareAndSet(found, newValue)) return found
        }
    }
}
