/*
 * Lazily yields the index ranges lying between successive delimiter matches, which the supplied
 * function reports as an index and a length from a search position, or null when none remain.
 * hasNext and next share one computed item through nextState, where -1 means not yet computed, 1
 * means ready and 0 means finished. A nextSearchIndex of -1 means the final range has already been
 * produced.
 */
package app.text.ranges

internal class DelimitedRangesSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val getNextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        private var nextState: Int = -1
        private var nextItem: IntRange? = null
        private var counter: Int = 0
        private var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
        private var nextSearchIndex: Int = currentStartIndex

        private fun calcNext() {
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // counter counts the ranges produced so far, so a limit of 2 gives one delimited
                // range and then the whole remainder as the second.
                if (limit > 0 && ++counter >= limit || nextSearchIndex > input.length) {
                    nextItem = IntRange(currentStartIndex, input.lastIndex)
                    nextSearchIndex = -1
                } else {
                    val match = getNextMatch(input, nextSearchIndex)
                    if (match == null) {
                        nextItem = IntRange(currentStartIndex, input.lastIndex)
                        nextSearchIndex = -1
                    } else {
                        val (index, length) = match
                        // For "a,b" with match (1, 1) this yields 0..0 and restarts at 2, while
                        // adjacent delimiters give empty ranges such as 2..1.
                        nextItem = IntRange(currentStartIndex, index - 1)
                        currentStartIndex = index + length
                        // an empty match must still advance the search position
                        nextSearchIndex = currentStartIndex + (if (length == 0) 1 else 0)
                    }
                }
                nextState = 1
            }
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()

            val result = nextItem as IntRange
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
