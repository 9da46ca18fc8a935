/*
 * Compresses text with an LZW-style scheme and writes the code stream as base64 characters.
 * compress grows the current phrase w one character at a time. When the extended phrase is
 * unknown, it writes w's code and stores the extension under the next free code. Codes are written
 * with a width numBits that widens as the dictionary grows. All working state is local to one
 * compress call.
 */
package com.dalratix.idplus.devicerisk.androidsdk

/**
 * lz-string's compression, base64 output: the server decompresses the key with lz-string's
 * decompressFromBase64, so the bits must match lz-string exactly.
 */
object LZString {
    private const val KEY_BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="

    // A null input gives "", like lz-string.
    @JvmStatic
    fun compressToBase64(input: String?): String {
        if (input == null) return ""
        // Each output character carries 6 bits, so the index stays within 0..63 and the trailing
        // "=" of the table is never produced here.
        val res = compress(input, 6) { KEY_BASE64[it] }
        // Pads to a multiple of 4 characters. For example, 5 characters leave remainder 1 and get
        // "===", and 6 characters get "==".
        return when (res.length % 4) {
            1 -> "$res==="
            2 -> "$res=="
            3 -> "$res="
            else -> res
        }
    }

    private fun compress(uncompressed: String, bitsPerChar: Int, charFromInt: (Int) -> Char): String {
        val dictionary = HashMap<String, Int>()
        val dictionaryToCreate = HashSet<String>()
        var w = ""
        var enlargeIn = 2
        // Codes 0, 1 and 2 are taken by the 8-bit literal, 16-bit literal and end-of-stream
        // markers, so dictionary codes start at 3.
        var dictSize = 3
        var numBits = 2
        val data = StringBuilder()
        var dataVal = 0
        var dataPosition = 0

        // Bits go out lowest first, packed into characters of bitsPerChar bits.
        fun writeBits(count: Int, value: Int) {
            var v = value
            repeat(count) {
                // Each bit goes into the low end of dataVal, taking the value's lowest bit first.
                // After bitsPerChar bits, the accumulated value becomes one character.
                dataVal = (dataVal shl 1) or (v and 1)
                v = v shr 1
                if (dataPosition == bitsPerChar - 1) {
                    dataPosition = 0
                    data.append(charFromInt(dataVal))
                    dataVal = 0
                } else {
                    dataPosition++
                }
            }
        }

        // When enlargeIn reaches 0, the width grows by one bit. Starting from numBits 2 and
        // enlargeIn 2, two calls give enlargeIn 1 shl 2 = 4 and numBits 3.
        fun countDown() {
            enlargeIn--
            if (enlargeIn == 0) {
                enlargeIn = 1 shl numBits
                numBits++
            }
        }

        // A phrase's first use writes its character (marker 0: 8 bits, 1: 16 bits), later ones its
        // dictionary index.
        fun produceW() {
            // remove is true only the first time a single character is written. A literal calls
            // countDown twice, and a dictionary index only once.
            if (dictionaryToCreate.remove(w)) {
                val code = w[0].code
                if (code < 256) {
                    writeBits(numBits, 0)
                    writeBits(8, code)
                } else {
                    writeBits(numBits, 1)
                    writeBits(16, code)
                }
                countDown()
            } else {
                writeBits(numBits, dictionary.getValue(w))
            }
            countDown()
        }

        for (ch in uncompressed) {
            val c = ch.toString()
            // A new character gets its code at once but is flagged so its first output is a
            // literal.
            if (!dictionary.containsKey(c)) {
                dictionary[c] = dictSize++
                dictionaryToCreate.add(c)
            }
            val wc = w + c
            if (dictionary.containsKey(wc)) {
                w = wc
            } else {
                // Writes the longest known phrase, stores the extension under the next code, and
                // restarts the phrase at the current character.
                produceW()
                dictionary[wc] = dictSize++
                w = c
            }
        }
        // Empty input skips this and writes only the end marker. "" becomes "Q", which
        // compressToBase64 pads to "Q===".
        if (w != "") produceW()
        // end of stream
        writeBits(numBits, 2)
        // Shifts zero bits into the last partial character until it is full, then appends it.
        while (true) {
            dataVal = dataVal shl 1
            if (dataPosition == bitsPerChar - 1) {
                data.append(charFromInt(dataVal))
                break
            }
            dataPosition++
        }
        return data.toString()
    }
}
