package tech.solnovia

class CasList<V> {
    // Stored lists are never mutated; every change swaps in a new list.
    private val ref = AtomicReference(emptyList<V>())

    fun add(item: V) {
        // it + item builds a new list, leaving the stored one untouched.
        update { it + item }
    }

    fun clear() {
        ref.value = emptyList()
    }

    // The returned list is never mutated afterwards.
    fun snapshot(): List<V> = ref.value

    /**
     * Retries until the swap succeeds, so the updater can run several times and should have no
     * side effects; each retry sees the list another thread stored.
     */
    fun update(updater: (List<V>) -> List<V>) {
        var lastValue = ref.value
        var isSwapped = false

        while (!isSwapped) {
            val newValue = updater(lastValue)
            // compareAndSwap returns the value found in the reference.
            val foundValue = ref.compareAndSwap(
                expectedValue = lastValue,
                newValue = newValue,
            )
            isSwapped = lastValue == foundValue
            lastValue = foundValue
        }
    }
}
