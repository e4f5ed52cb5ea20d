/*
 * Builds, once per instance, a curried lookup that turns a selector value and then an output
 * position into one Short sample taken from channelBuffer. The constructor's channelCount picks
 * one branch of nested when expressions. That branch yields a function of the selector, which
 * yields a function of the position. A sample is either copied from one buffer index or combined
 * through AudioOutput.mixSample, pairwise or by folding the whole buffer. The lambdas hold a
 * reference to the buffer, so a caller can refill it and call the same position function again;
 * nothing is read until that innermost function runs.
 */
package app.waveform

import audio.AudioOutput

/**
 * channelBuffer and channelCount are plain constructor parameters, not properties, so they are
 * reachable only through the lambdas stored in readers. Nothing compares channelCount with
 * channelBuffer.size: each branch picks its buffer indices from channelCount alone. The buffer
 * therefore needs at least as many entries as the highest index its branch reads. A shorter buffer
 * throws ArrayIndexOutOfBoundsException when a position function runs, not when the object is
 * constructed.
 */
class ChannelSelector(channelBuffer: ShortArray, channelCount: Int) {
    /**
     * The when branches below compare these constants by value. A name with a B or C suffix
     * therefore matches exactly the same position as the plain name with the same number: INDEX_2,
     * INDEX_2B and INDEX_2C all match position 2. If two branches of one when ever carried equal
     * values, only the first could match.
     */
    companion object {
        internal const val INDEX_0 = 0
        internal const val INDEX_1 = 1
        internal const val INDEX_2 = 2
        /**
         * Same value as INDEX_2. Swapping one for the other in a branch changes nothing.
         */
        internal const val INDEX_2B = 2
        internal const val INDEX_2C = 2
        internal const val INDEX_3 = 3
        internal const val INDEX_3B = 3
        internal const val INDEX_3C = 3
        internal const val INDEX_4 = 4
        internal const val INDEX_4B = 4
        internal const val INDEX_4C = 4
        internal const val INDEX_5 = 5
        internal const val INDEX_5B = 5
        internal const val INDEX_6 = 6
    }

    // For the given selector value, returns a function that maps an output position
    // to a sample read or mixed from channelBuffer; unmapped positions yield 0.
    val readers: (Int) -> (Int) -> Short = let {
        // The let block runs once, during property initialization, and never uses its receiver.
        // readers therefore holds one fixed function for the life of the object, and each later
        // call only walks the selector and position branches of the layout chosen here.
        when (channelCount) {
            // With one channel, every selector and every position returns channelBuffer[0]; for
            // example, readers(5)(99) still reads index 0. An empty buffer throws only when that
            // innermost function is called.
            1 -> {
                { _: Int ->
                    { _: Int ->
                        channelBuffer[0]
                    }
                }
            }
            else -> {
                // channelCount is tested again at each nesting level. Only 2 is handled here;
                // every other value goes on to the when on channelCount below.
                when (channelCount) {
                    // Stereo summary: selector 1 folds both channels; selectors 2 and 4 map
                    // positions 0 and 3 to index 0 and positions 1 and 4 to index 1; selector 3
                    // adds the fold at position 2; any other selector gives seven positions.
                    2 -> {
                        { channelIndex: Int ->
                            when (channelIndex) {
                                // The position is ignored. reduce folds from left to right, so
                                // with two channels the result is mixSample(c0, c1).toShort(). For
                                // a one-element array, reduce returns that element without calling
                                // mixSample. For an empty array it throws
                                // UnsupportedOperationException.
                                1 -> {
                                    { _: Int ->
                                        channelBuffer.reduce { a: Short, b: Short ->
                                            AudioOutput.mixSample(a, b).toShort()
                                        }
                                    }
                                }
                                // Positions 0 and 3 both read index 0, and positions 1 and 4 both
                                // read index 1. Position 2, negatives and 5 or more match no
                                // branch and give 0. Example: readers(2)(4) returns
                                // channelBuffer[1], and readers(2)(2) returns 0.
                                2 -> {
                                    { index: Int ->
                                        when (index) {
                                            INDEX_0 -> {
                                                channelBuffer[0]
                                            }
                                            INDEX_1 -> {
                                                channelBuffer[1]
                                            }
                                            INDEX_3 -> {
                                                channelBuffer[0]
                                            }
                                            INDEX_4 -> {
                                                channelBuffer[1]
                                            }
                                            else -> {
                                                0.toShort()
                                            }
                                        }
                                    }
                                }
                                // Positions 0 and 1 copy the two channels. Position 2 is the same
                                // fold that selector 1 returns, here mixSample(c0, c1).toShort().
                                // Every other position gives 0.
                                3 -> {
                                    { index: Int ->
                                        when (index) {
                                            INDEX_0 -> {
                                                channelBuffer[0]
                                            }
                                            INDEX_1 -> {
                                                channelBuffer[1]
                                            }
                                            INDEX_2 -> {
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                            else -> {
                                                0.toShort()
                                            }
                                        }
                                    }
                                }
                                // This selector gives the same mapping as selector 2, but it is a
                                // separate lambda, so editing one does not change the other.
                                4 -> {
                                    { index: Int ->
                                        when (index) {
                                            INDEX_0 -> {
                                                channelBuffer[0]
                                            }
                                            INDEX_1 -> {
                                                channelBuffer[1]
                                            }
                                            INDEX_3 -> {
                                                channelBuffer[0]
                                            }
                                            INDEX_4 -> {
                                                channelBuffer[1]
                                            }
                                            else -> {
                                                0.toShort()
                                            }
                                        }
                                    }
                                }
                                else -> {
                                    { index: Int ->
                                        when (index) {
                                            // Any selector other than 1 to 4 lands here, including
                                            // 0 and negatives. Positions 0 and 1 are direct;
                                            // positions 2, 3 and 6 are the full fold; positions 4
                                            // and 5 repeat the two channels. Example:
                                            // readers(7)(5) returns channelBuffer[1].
                                            INDEX_0 -> {
                                                channelBuffer[0]
                                            }
                                            INDEX_1 -> {
                                                channelBuffer[1]
                                            }
                                            INDEX_2 -> {
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                            // Positions 2, 3 and 6 each run the full reduce again
                                            // on every call; no mixed value is kept between calls.
                                            INDEX_3 -> {
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                            INDEX_4 -> {
                                                channelBuffer[0]
                                            }
                                            INDEX_5 -> {
                                                channelBuffer[1]
                                            }
                                            INDEX_6 -> {
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                            else -> {
                                                0.toShort()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        // Reached for every channelCount except 1 and 2. It handles 3, 4 and 5
                        // explicitly, and a final else covers all remaining counts.
                        when (channelCount) {
                            // In the three-channel layouts, selectors 2 and 4 mix index 2 into
                            // both the first and the second output position.
                            3 -> {
                                { channelIndex: Int ->
                                    when (channelIndex) {
                                        // The three-channel fold works as mixSample(mixSample(c0,
                                        // c1).toShort(), c2).toShort(): the first two channels are
                                        // combined first, and their result is then combined with
                                        // the third.
                                        1 -> {
                                            { _: Int ->
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                        }
                                        2 -> {
                                            { index: Int ->
                                                when (index) {
                                                    // Example: position 0 gives mixSample(c0, c2) and
                                                    // position 1 gives mixSample(c1, c2), each narrowed
                                                    // with toShort(). The branch below uses the literal
                                                    // 1, which has the same value as INDEX_1.
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[2]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[2]
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        // The position is used directly as the array index, with
                                        // no fallback to 0. readers(3)(2) returns
                                        // channelBuffer[2]. With a three-element buffer,
                                        // readers(3)(3) or a negative position throws
                                        // ArrayIndexOutOfBoundsException instead.
                                        3 -> {
                                            { index: Int ->
                                                channelBuffer[index]
                                            }
                                        }
                                        // Positions 0 and 1 mix index 2 in, as selector 2 does,
                                        // while positions 3 and 4 copy c0 and c1 unmixed. Position
                                        // 2 and anything else give 0.
                                        4 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[2]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[2]
                                                        ).toShort()
                                                    }
                                                    INDEX_3 -> {
                                                        channelBuffer[0]
                                                    }
                                                    INDEX_4 -> {
                                                        channelBuffer[1]
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        else -> {
                                            { index: Int ->
                                                when (index) {
                                                    // Catch-all selector for three channels. Positions 0
                                                    // to 2 are direct, 3 is the full fold, and 4 to 6
                                                    // repeat indices 0 to 2. Example: readers(0)(6)
                                                    // returns channelBuffer[2].
                                                    INDEX_0 -> {
                                                        channelBuffer[0]
                                                    }
                                                    INDEX_1 -> {
                                                        channelBuffer[1]
                                                    }
                                                    INDEX_2 -> {
                                                        channelBuffer[2]
                                                    }
                                                    // INDEX_3B equals 3, so this branch serves position
                                                    // 3.
                                                    INDEX_3B -> {
                                                        channelBuffer.reduce { a: Short, b: Short ->
                                                            AudioOutput.mixSample(a, b).toShort()
                                                        }
                                                    }
                                                    INDEX_4 -> {
                                                        channelBuffer[0]
                                                    }
                                                    INDEX_5 -> {
                                                        channelBuffer[1]
                                                    }
                                                    INDEX_6 -> {
                                                        channelBuffer[2]
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Four-channel layouts pair channel 0 with 2 and channel 1 with 3 in
                            // the two- and three-position selectors.
                            4 -> {
                                { channelIndex: Int ->
                                    when (channelIndex) {
                                        // The four-channel fold is
                                        // mixSample(mixSample(mixSample(c0, c1), c2), c3), with
                                        // each step narrowed. This groups the channels differently
                                        // from position 2 of selector 3, which combines the pairs
                                        // (c0, c2) and (c1, c3).
                                        1 -> {
                                            { _: Int ->
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                        }
                                        // Example: position 0 = mixSample(c0, c2) and position 1 =
                                        // mixSample(c1, c3). Any other position is 0.
                                        2 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[2]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[3]
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        // Positions 0 and 1 match selector 2; this selector adds
                                        // the mix of those two at position 2.
                                        3 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[2]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[3]
                                                        ).toShort()
                                                    }
                                                    // This mixes the two pair mixes:
                                                    // mixSample(mixSample(c0, c2), mixSample(c1, c3)).
                                                    // Each inner result is narrowed with toShort()
                                                    // before the outer mix. Keep that order if the
                                                    // nesting is changed, or position 2 will stop
                                                    // matching positions 0 and 1.
                                                    INDEX_2 -> {
                                                        AudioOutput.mixSample(
                                                            a = AudioOutput.mixSample(
                                                                a = channelBuffer[0],
                                                                b = channelBuffer[2]
                                                            ).toShort(),
                                                            b = AudioOutput.mixSample(
                                                                a = channelBuffer[1],
                                                                b = channelBuffer[3]
                                                            ).toShort()
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        // The position is the array index, with no fallback to 0:
                                        // readers(4)(3) returns c3. With a four-element buffer,
                                        // readers(4)(4) throws ArrayIndexOutOfBoundsException.
                                        4 -> {
                                            { index: Int ->
                                                channelBuffer[index]
                                            }
                                        }
                                        else -> {
                                            { index: Int ->
                                                when (index) {
                                                    // Seven positions from four channels. Positions 0
                                                    // and 1 are direct and 2 is their mix, 3 is the full
                                                    // reduce, 4 and 5 read indices 2 and 3, and 6 is the
                                                    // mix of those two.
                                                    INDEX_0 -> {
                                                        channelBuffer[0]
                                                    }
                                                    INDEX_1 -> {
                                                        channelBuffer[1]
                                                    }
                                                    // Here position 2 mixes indices 0 and 1, unlike
                                                    // selectors 2 and 3, which pair index 0 with index
                                                    // 2.
                                                    INDEX_2 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[1]
                                                        ).toShort()
                                                    }
                                                    INDEX_3 -> {
                                                        channelBuffer.reduce { a: Short, b: Short ->
                                                            AudioOutput.mixSample(a, b).toShort()
                                                        }
                                                    }
                                                    INDEX_4 -> {
                                                        channelBuffer[2]
                                                    }
                                                    INDEX_5 -> {
                                                        channelBuffer[3]
                                                    }
                                                    INDEX_6 -> {
                                                        // Example: position 6 gives mixSample(c2,
                                                        // c3).toShort(), the counterpart of position 2 for
                                                        // the second pair.
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[2],
                                                            b = channelBuffer[3]
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Five-channel layouts pair channel 0 with 3 and channel 1 with 4.
                            5 -> {
                                { channelIndex: Int ->
                                    when (channelIndex) {
                                        // Across selectors 1 to 4, only this full fold reads index
                                        // 2; selectors 2 to 4 use indices 0, 1, 3 and 4. Index 2
                                        // is also read directly by the catch-all selector.
                                        1 -> {
                                            { _: Int ->
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                        }
                                        // Example: position 0 = mixSample(c0, c3) and position 1 =
                                        // mixSample(c1, c4). Other positions are 0.
                                        2 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[3]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[4]
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        3 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[3]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[4]
                                                        ).toShort()
                                                    }
                                                    // INDEX_2B equals 2. This is the same nested mix as
                                                    // the four-channel position 2, built from the pairs
                                                    // (c0, c3) and (c1, c4). Each inner result is
                                                    // narrowed before the outer mix.
                                                    INDEX_2B -> {
                                                        AudioOutput.mixSample(
                                                            a = AudioOutput.mixSample(
                                                                a = channelBuffer[0],
                                                                b = channelBuffer[3]
                                                            ).toShort(),
                                                            b = AudioOutput.mixSample(
                                                                a = channelBuffer[1],
                                                                b = channelBuffer[4]
                                                            ).toShort()
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        // Only positions 0, 1, 3 and 5 produce samples: 3 reads
                                        // index 3 and 5 reads index 4. Positions 2 and 4 and
                                        // everything else are 0.
                                        4 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        channelBuffer[0]
                                                    }
                                                    1 -> {
                                                        channelBuffer[1]
                                                    }
                                                    INDEX_3 -> {
                                                        channelBuffer[3]
                                                    }
                                                    // INDEX_5B equals 5, so position 5 reads buffer
                                                    // index 4; position and index differ by one here.
                                                    // Example: readers(4)(5) returns channelBuffer[4].
                                                    INDEX_5B -> {
                                                        channelBuffer[4]
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        else -> {
                                            { index: Int ->
                                                when (index) {
                                                    in listOf(
                                                        1,
                                                        0,
                                                        INDEX_2C,
                                                        INDEX_3C,
                                                        INDEX_4C
                                                    ) -> {
                                                        // Positions 0 to 4 pass the membership test and read
                                                        // the buffer index equal to the position; the order
                                                        // of the list does not matter. The list is built
                                                        // again on each call. Positions 5 and 6 give 0, so
                                                        // this selector returns five direct outputs and no
                                                        // mixed one.
                                                        channelBuffer[index]
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else -> {
                                { channelIndex: Int ->
                                    when (channelIndex) {
                                        // The final else covers channelCount 0, negatives and 6 or
                                        // more. Selectors 1 to 4 match the five-channel layouts but
                                        // pair channel 0 with 4 and channel 1 with 5.
                                        1 -> {
                                            { _: Int ->
                                                channelBuffer.reduce { a: Short, b: Short ->
                                                    AudioOutput.mixSample(a, b).toShort()
                                                }
                                            }
                                        }
                                        // Taken for channelCount 0, negatives and 6 or more, all
                                        // with the same indices. Every pair needs a buffer of at
                                        // least six entries. Example: with eight channels,
                                        // position 1 gives mixSample(c1, c5).toShort(), and
                                        // channels 6 and 7 are not read.
                                        2 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[4]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[5]
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        3 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[0],
                                                            b = channelBuffer[4]
                                                        ).toShort()
                                                    }
                                                    1 -> {
                                                        AudioOutput.mixSample(
                                                            a = channelBuffer[1],
                                                            b = channelBuffer[5]
                                                        ).toShort()
                                                    }
                                                    // INDEX_2B equals 2. This selector mixes the pairs
                                                    // (c0, c4) and (c1, c5), then mixes the two narrowed
                                                    // results.
                                                    INDEX_2B -> {
                                                        AudioOutput.mixSample(
                                                            a = AudioOutput.mixSample(
                                                                a = channelBuffer[0],
                                                                b = channelBuffer[4]
                                                            ).toShort(),
                                                            b = AudioOutput.mixSample(
                                                                a = channelBuffer[1],
                                                                b = channelBuffer[5]
                                                            ).toShort()
                                                        ).toShort()
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        // Position 3 reads index 4 here, whereas the five-channel
                                        // selector 4 reads index 3. Position 5 reads index 5, and
                                        // positions 2, 4 and 6 give 0.
                                        4 -> {
                                            { index: Int ->
                                                when (index) {
                                                    INDEX_0 -> {
                                                        channelBuffer[0]
                                                    }
                                                    1 -> {
                                                        channelBuffer[1]
                                                    }
                                                    INDEX_3 -> {
                                                        channelBuffer[4]
                                                    }
                                                    INDEX_5B -> {
                                                        channelBuffer[5]
                                                    }
                                                    else -> {
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                        else -> {
                                            { index: Int ->
                                                when (index) {
                                                    // Positions 0 to 5 read the buffer index equal to
                                                    // the position, whatever channelCount is. Only
                                                    // position 6 depends on the count.
                                                    0 -> {
                                                        channelBuffer[0]
                                                    }
                                                    1 -> {
                                                        channelBuffer[1]
                                                    }
                                                    INDEX_2C -> {
                                                        channelBuffer[2]
                                                    }
                                                    INDEX_3C -> {
                                                        channelBuffer[3]
                                                    }
                                                    INDEX_4C -> {
                                                        channelBuffer[4]
                                                    }
                                                    INDEX_5 -> {
                                                        channelBuffer[5]
                                                    }
                                                    6 -> {
                                                        // Example: with channelCount 6, or 0 or a negative
                                                        // count, position 6 gives 0; with channelCount 8 it
                                                        // returns channelBuffer[6]. Position 7 and above
                                                        // always give 0, so indices 7 and above reach an
                                                        // output only through selector 1's fold.
                                                        if (channelCount < 7) {
                                                            0.toShort()
                                                        } else {
                                                            channelBuffer[6]
                                                        }
                                                    }
                                                    else -> {
                                                        // Negative positions and positions from 7 upward end
                                                        // here.
                                                        0.toShort()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
