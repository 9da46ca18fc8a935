package tech.solnovia

class CasMap<K, V> {
    // Stored maps are never mutated; every change swaps in a new map.
    private val ref = AtomicReference(emptyMap<K, V>())

    fun clear() {
        ref.value = emptyMap()
    }

    fun remove(key: K) {
        update {
            // Copies into a new HashMap before removing, so the stored map is never changed; an
            // absent key still swaps in a copy.
            HashMap(it).apply { remove(key) }
        }
    }

    operator fun set(key: K, value: V) {
        update {
            HashMap(it).apply { put(key, value) }
        }
    }

    // The returned map is never mutated afterwards.
    fun snapshot(): Map<K, V> = ref.value

    /**
     * Loops until the swap succeeds, so the updater may run more than once and must tolerate
     * repeats.
     */
    fun update(updater: (Map<K, V>) -> Map<K, V>) {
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
