/*
 * Collects every boundary the platform's word BreakIterator reports into the caller's list, which
 * is cleared first; "hi there" gives 0, 2, 3 and 8, and empty text gives only 0.
 */
package text.layout;

import java.text.BreakIterator;
import java.util.List;

/**
 * Finds the word boundaries of a text: where its words, spaces and line breaks start and end,
 * including 0 and the text's length, in ascending order.
 */
final class WordBoundaryFinder {
    private WordBoundaryFinder() {
    }

    static void findBoundaries(String text, List<Integer> boundaries) {
        boundaries.clear();
        BreakIterator iterator = BreakIterator.getWordInstance();
        iterator.setText(text);
        for (int boundary = iterator.first(); boundary != BreakIterator.DONE; boundary = iterator.next()) {
            boundaries.add(boundary);
        }
    }
}
