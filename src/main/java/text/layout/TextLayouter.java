/*
 * Breaks a plain string into lines for a TextPaint and draws them. relayout first splits the text
 * at newlines into paragraphRanges and can size wrapWidth to the widest paragraph. layoutLines
 * then breaks each paragraph into lineRanges via findLineEnd, which binary-searches word
 * boundaries against wrapWidth, and recomputes wrapWidth and leftOverhang from glyph bounds. Both
 * range tables end at a row whose start is NO_INDEX and grow in steps of 100 rows. updateSnapshot
 * publishes the layout to RenderState, whose commit copies it into the values its drawing reads.
 */
package text.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;

import androidx.annotation.CheckResult;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import app.geometry.RectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;

/**
 * Class that supports to layout text
 */

@MainThread
public class TextLayouter {

    /**
     * The text.
     */
    public String text = "";

    /**
     * Starting row count of each range table, and the number of rows growRanges adds each time.
     */
    public static final int INITIAL_CAPACITY = 100;

    public TextPaint paint;

    /**
     * Rows of [start, end) offsets of each newline-free paragraph, filled by splitParagraphs and
     * ended by a row whose start is NO_INDEX.
     */
    public int [][] paragraphRanges = new int [INITIAL_CAPACITY][2];

    /**
     * Line ranges for current layout
     */
    public int[][] lineRanges = new int [INITIAL_CAPACITY][2];

    /**
     * The Wrap width of the layout
     */
    public int wrapWidth = 0;

    /**
     * The maximal amout of text should be left of the bounds of the layout.
     */
    public int leftOverhang = 0;

    /**
     * Snapshot for render thread
     */
    public RenderState snapshot = new RenderState();

    /**
     * The Line count.
     */
    public int lineCount = 0;

    /**
     * Is word wrapping enabled
     */
    public boolean wrapWords = true;
    /**
     * Is width fixed
     */
    public boolean fixedWidth = false;

    /**
     * Text size given to the default paint built when the constructor receives null.
     */
    public static final float FONT_SIZE = 1000;

    /**
     * Start value of the row after the last used row in paragraphRanges and lineRanges, so loops
     * stop there instead of at the array length.
     */
    public static final int NO_INDEX = -1;
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    /**
     * Metrics of paint, fetched lazily by getFontMetrics and cleared whenever the paint is
     * replaced or refresh runs.
     */
    public FontMetrics cachedMetrics;

    /**
     * String whose boundaries currently sit in wordBoundaries; findLineEnd recomputes them only
     * when it is handed a different string.
     */
    public String cachedText = null;
    /**
     * Ascending character offsets from WordBoundaryFinder, kept sorted as Collections.binarySearch
     * in findLineEnd requires.
     */
    public ArrayList<Integer> wordBoundaries = new ArrayList<>();

    /**
     * Constructs a layouter with a default paint.
     */
    @MainThread
    public TextLayouter() {
        this(null);
    }

    /**
     * Returns true at the first char that is a surrogate half (any character outside the Basic
     * Multilingual Plane) or an OTHER_SYMBOL. An empty string returns false.
     */
    public static boolean hasSymbolCharacters(String text) {
        for (int i = 0, l = text.length(); i < l; i++) {
            int type = Character.getType(text.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a table 100 rows longer, with the old rows copied by reference to its front. The new
     * rows are zero-filled, so callers still write the NO_INDEX end row themselves. Example: a
     * 100-row table becomes 200 rows.
     */
    @MainThread
    public static int[][] growRanges(int[][] old) {
        int[][] ranges;
        int growSize = old.length + INITIAL_CAPACITY;
        ranges = new int[growSize][2];
        System.arraycopy(old, 0, ranges, 0, old.length);
        return ranges;
    }


    /**
     * Binary-searches the wrap width whose width divided by the resulting text height equals
     * ratio, running setWidth and so a full layoutLines at each probe. For single-word text with
     * wrapping off it just takes the widest paragraph's width via resetWidth.
     */
    @MainThread
    public void fitToRatio(float ratio) {
        if (wrapWords || text.trim().contains(" ")) {
            String text = this.text;
            int lastIndex = text.length();
            int min = 0;
            int newWidth = measureTextWidth(text, 0, lastIndex);
            // Subtracted from each upper bound to keep one pixel of slack; the closing setWidth
            // adds it back.
            final int REQUEST_ERROR = -1;
            int lastMax = newWidth + REQUEST_ERROR;
            // Example: an unwrapped width of 300 gives lastMax 299 and a search span of 0 to 598.
            int max = lastMax << 1;

            // binary search for the width whose width to height ratio matches the requested one
            while (true) {
                // Once the bounds cross, the last probe that came out too wide is used: lastMax
                // holds it minus the slack, so the final setWidth applies that probe width.
                if (min > max) {
                    newWidth = lastMax;
                    break;
                }

                // Parses as ((max - min) >> 1) + min, halving the span without the overflow that
                // max + min could cause.
                int middle = (max - min >> 1) + min;

                // setWidth rewraps the lines, so getTextHeight below reflects this probe width.
                setWidth(middle);

                float newRation = middle / getTextHeight();

                // Width over height is above the target, so the probe is too wide.
                if (ratio < newRation) {
                    max = middle + REQUEST_ERROR;
                    lastMax = max;
                } else if (ratio > newRation) {
                    min = middle + 1;
                    // the text can't get wider than its unwrapped width
                    if (min >= newWidth) {
                        break;
                    }
                } else {
                    // On an exact match the slack is subtracted here so that the closing setWidth
                    // restores middle itself.
                    newWidth = middle + REQUEST_ERROR;
                    break;
                }
            }
            setWidth(newWidth + 1);
        } else {
            resetWidth();
        }
    }
    /**
     * Clearing cachedMetrics first makes the relayout and later line heights use the new paint.
     * Passing false keeps wrapWidth instead of resizing it to the widest paragraph.
     */
    @MainThread
    public void setPaint(TextPaint paint) {
        this.cachedMetrics = null;
        this.paint = paint;
        relayout(false);
    }

    /**
     * A null textPaint keeps the current paint and its cached metrics. forceWidth makes relayout
     * set wrapWidth to the widest paragraph before wrapping.
     */
    @MainThread
    public void setTextAndPaint(String newText, boolean forceWidth, TextPaint textPaint) {
        this.text = newText;

        if (textPaint != null) {
            this.cachedMetrics = null;
            this.paint = textPaint;
        }

        relayout(forceWidth);
    }

    /**
     * Only rewraps from the existing paragraphRanges, so splitParagraphs must already have run for
     * the current text; layoutLines may then replace wrapWidth again.
     */
    @MainThread
    public void setWidth(int newWidth) {
        wrapWidth = newWidth;
        layoutLines();
    }

    /**
     * This calculates the end of a line
     *
     * @param text  The text.
     * @param start The first index of the text that should get rendered.
     * @param end   The last index of the text that should get rendered.
     * @return the end index of the line.
     */
    @MainThread
    public synchronized int findLineEnd(final String text, final int start, final int end) {
        // Boundaries are computed once for the whole string and reused while layoutLines calls
        // this for each line of the same text.
        if (!text.equals(cachedText)) {
            WordBoundaryFinder.findBoundaries(text, wordBoundaries);
            cachedText = text;
        }

        final List<Integer> boundaries = wordBoundaries;

        // For a nonzero start, the search begins at the boundary after the one equal to start;
        // start 0 needs no lookup.
        final int firstIndex = start == 0 ? 0 : Collections.binarySearch(boundaries, start) + 1;
        int lastIndex = Collections.binarySearch(boundaries, end);

        // the first probe lands on the boundary at the end of the paragraph
        int max = lastIndex - firstIndex + lastIndex;

        int min = firstIndex;

        int calculatedEnd;
        int newWidth;
        // Searches boundary indices for the furthest boundary whose prefix from start fits within
        // wrapWidth; lastIndex keeps the current candidate.
        while (min <= max) {

            int middle = (max - min) / 2 + min;

            calculatedEnd = boundaries.get(middle);

            newWidth = measureTextWidth(text, start, calculatedEnd);
            int currentWidth = wrapWidth;
            if (newWidth > currentWidth) {
                max = middle - 1;
                lastIndex = max;
            } else if (newWidth < currentWidth) {
                min = middle + 1;
                // A fitting probe that already reaches the paragraph end means the rest of the
                // paragraph fits on this line.
                if (boundaries.get(middle) >= end) {
                    return end;
                }
            } else {
                lastIndex = middle;
                break;
            }
        }

        // Even the first boundary overflows, so the line still takes that first word.
        if (lastIndex < firstIndex) {
            return boundaries.get(firstIndex);
        }
        if (boundaries.get(lastIndex) > text.length()) {
            return text.length();
        }

        // break the line behind the last whitespace if there is one
        for (int lastLineIndex = boundaries.get(lastIndex) - 1; lastLineIndex > start + 1; lastLineIndex--) {
            String character = "" + text.charAt(lastLineIndex);
            if (character.trim().isEmpty()) {
                return lastLineIndex + 1;
            }
        }
        // With wrapping off and no whitespace found, the line runs to the next space after the
        // boundary, or to the paragraph end, so it is not cut inside the run.
        if (!wrapWords) {
            for (int lastLineIndex = boundaries.get(lastIndex); lastLineIndex < end; lastLineIndex++) {
                if (text.charAt(lastLineIndex) == ' ') {
                    return lastLineIndex + 1;
                }
            }
            return end;
        }
        return boundaries.get(lastIndex);
    }

    /**
     * Measures each paragraph unwrapped and returns the widest right glyph edge plus one. With no
     * paragraphs it returns 1.
     */
    @MainThread
    public int measureMaxWidth() {
        int maxWidth = 0;

        for (final int[] range : paragraphRanges) {
            if (range[0] == NO_INDEX) break;
            final int line = measureTextWidth(text, range[0], range[1]);
            maxWidth = Math.max(maxWidth, line);
        }
        return maxWidth+1;
    }

    /**
     * Rebuilds paragraphRanges from text. Each newline ends a range that excludes it, and text
     * after the last newline forms a final range. Example: "ab\n\ncd" gives [0,2], [3,3], [4,6]
     * and then the NO_INDEX row, while "ab\n" gives only [0,2].
     */
    @MainThread
    public final int[][] splitParagraphs() {
        int count = 0;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                // grow the paragraphRanges ranges if necessary
                if (count >= paragraphRanges.length) {
                    paragraphRanges = growRanges(paragraphRanges);
                }

                paragraphRanges[count][0] = start;
                paragraphRanges[count][1] = i;
                start = i + 1;
                count++;
            }
        }
        if (start < text.length()) {
            if (count >= paragraphRanges.length) {
                paragraphRanges = growRanges(paragraphRanges);
            }
            paragraphRanges[count][0] = start;
            paragraphRanges[count][1] = text.length();
            count++;
        }

        // The end row needs its own slot, so the table can grow even when every range fitted.
        if (count >= paragraphRanges.length) {
            paragraphRanges = growRanges(paragraphRanges);
        }
        paragraphRanges[count][0] = NO_INDEX;
        return paragraphRanges;
    }

    /**
     * Rebuilds lineRanges from paragraphRanges, then sets wrapWidth from the glyph bounds of the
     * lines. With fixedWidth it becomes the widest line's right edge; without word wrapping it is
     * at least the previous wrapWidth; with wrapping it keeps the previous wrapWidth. leftOverhang
     * becomes the furthest any glyph reaches left of x=0.
     */
    @MainThread
    public void layoutLines() {
        int count = 0;
        lineCount = count;

        for (final int[] range : paragraphRanges) {
            if (range[0] == NO_INDEX) break;
            int start = range[0];
            final int end = range[1];

            // An empty paragraph still gets one zero-length line, so a blank line adds a line
            // height to getTextHeight.
            if (start == end) {
                if (count >= lineRanges.length) {
                    lineRanges = growRanges(lineRanges);
                }

                lineRanges[count][0] = start;
                lineRanges[count][1] = end;
                count++;

            } else while (start < end) {
                // findLineEnd returns an exclusive end, which becomes the next line's start.
                final int lineEnd = findLineEnd(text, start, end);

                if (count >= lineRanges.length) {
                    lineRanges = growRanges(lineRanges);
                }
                lineRanges[count][0] = start;
                lineRanges[count][1] = lineEnd;
                start = lineEnd;
                count++;
            }
        }
        lineCount = count;

        if (count >= lineRanges.length) {
            lineRanges = growRanges(lineRanges);
        }
        // mark the end of the used ranges
        lineRanges[count][0] = NO_INDEX;

        int maxRight = 0;
        int maxLeft = 0;
        {
            Rect tempBounds = RectUtils.obtain();

            for (int[] range : lineRanges) {
                if (range[0] == NO_INDEX) break;
                paint.getTextBounds(text, range[0], range[1], tempBounds);
                maxRight = Math.max(maxRight, tempBounds.right);
                maxLeft = Math.max(maxLeft, -tempBounds.left);
            }
            if (!fixedWidth) {
                if (!wrapWords) {
                    maxRight = Math.max(maxRight, wrapWidth);
                } else {
                    maxRight = wrapWidth;
                }
            }
            wrapWidth = maxRight;

            RectUtils.release(tempBounds);
        }

        this.leftOverhang = Math.max(0, maxLeft);

    }

    /**
     * Canvas.drawText places text around x according to the paint's alignment, so x is 0, half the
     * width or the full width. Lines are spaced one line height apart, and the first baseline
     * drops by -top so the tallest glyphs begin at y=0.
     */
    @MainThread
    public void draw(Canvas canvas) {
        float x;
        switch (paint.getTextAlign()) {
            case LEFT:
                x = 0;
                break;
            case CENTER:
                x = getWidth() / 2;
                break;
            case RIGHT:
                x = getWidth();
                break;
            default:
                throw new RuntimeException("Paint has not Align align");
        }
        float y = 0;
        final float lineHeight = getLineHeight();

        for (int i = 0, length = lineRanges.length; i < length; i++) {
            int[] range = lineRanges[i];

            final int start = range[0];
            if (start == NO_INDEX) break;
            int end = Math.min(range[1], text.length());

            // a trailing whitespace or control character is not drawn
            if(end > 1 && text.charAt(end-1) <= ' ') {
                end--;
            }

            if (i == 0) {
                y -= getFontMetrics().top;
            }

            if (end > start) {
                canvas.drawText(text, start, end, x, y, paint);
            }

            y += lineHeight;
        }
    }

    /**
     * Caches the paint's metrics. Code that changes the paint in place has to clear cachedMetrics,
     * for example through refresh, or heights go stale.
     */
    @MainThread
    public FontMetrics getFontMetrics() {
        if (cachedMetrics == null) {
            cachedMetrics = paint.getFontMetrics();
        }
        return cachedMetrics;
    }

    /**
     * Uses the font's full extent from top to bottom, not just ascent and descent.
     */
    @MainThread
    public float getLineHeight() {
        final FontMetrics fm = getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Horizontally from -leftOverhang to wrapWidth, vertically from 0 to the total text height.
     */
    @MainThread
    @NonNull
    public synchronized MultiRect getBounds(MultiRect bounds) {
        bounds.set(-leftOverhang, 0, wrapWidth, getTextHeight());
        return bounds;
    }

    /**
     * Height from the font's ascent down to its lowest descent (bottom).
     */
    @MainThread
    public float getDescentHeight() {
        FontMetrics fm = getFontMetrics();
        return fm.bottom - fm.ascent;
    }


    /**
     * Drops cached metrics, as needed after the paint was changed in place, then splits and
     * rewraps the text.
     */
    @MainThread
    public void refresh(boolean forceWidth) {
        this.cachedMetrics = null;
        relayout(forceWidth);
    }
    /**
     * splitParagraphs must come first because measureMaxWidth and layoutLines both read
     * paragraphRanges.
     */
    @MainThread
    public final void relayout(boolean forceWidth) {
        splitParagraphs();

        if (forceWidth) {
            wrapWidth = measureMaxWidth();
        }
        layoutLines();
    }

    /**
     * Returns the right edge of the glyph bounds from getTextBounds, measured from the drawing
     * origin, and hands the pooled Rect back to RectUtils.
     */
    @MainThread
    public int measureTextWidth(String text, int start, int end) {
        Rect bounds = RectUtils.obtain();
        paint.getTextBounds(text, start, end, bounds);
        int right = bounds.right;
        RectUtils.release(bounds);
        return right;
    }

    /**
     * Returns a pooled MultiRect of the layout bounds grown by a fifth of the line height; the
     * caller should recycle it, as updateSnapshot does.
     */
    @MainThread
    public MultiRect getPaddedBounds() {
        MultiRect bounds = MultiRect.obtain();
        getBounds(bounds);
        bounds.expand(getSpacingUnit());
        return bounds;
    }

    /**
     * Publishes the current layout to snapshot. The renderer sees it only after RenderState.commit
     * copies the pending values.
     */
    @MainThread
    public void updateSnapshot() {
        MultiRect bounds = MultiRect.obtain();
        getBounds(bounds);
        snapshot.update(bounds, lineRanges, paint, text, getWidth());
        bounds.recycle();
    }

    /**
     * A null paint is replaced with an anti-aliased, left-aligned default-typeface paint at
     * FONT_SIZE, with subpixel text and hinting off.
     */
    @MainThread
    public TextLayouter(TextPaint textPaint) {
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(FONT_SIZE);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);
            textPaint.setSubpixelText(true);
            textPaint.setHinting(Paint.HINTING_OFF);
        }
        this.paint = textPaint;
        this.wrapWidth = 0;
    }

    /**
     * InputFilter callback that rejects the whole inserted range by returning an empty string when
     * any char in it is a surrogate or an OTHER_SYMBOL.
     */
    public static CharSequence filterSpecialCharacters(CharSequence source, int start, int end,
                                                       Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            int type = Character.getType(source.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return "";
            }
        }

        // Return null, if no changes are required.
        return null;
    }

    /**
     * The method reference fits InputFilter's single filter method.
     */
    public static InputFilter createSpecialCharFilter() {
        return TextLayouter::filterSpecialCharacters;
    }

    /**
     * Caps wrapWidth at the widest paragraph without rewrapping; a later layout is needed for
     * lineRanges to follow.
     */
    @MainThread
    public int limitWidth(int width) {
        this.wrapWidth = Math.min(measureMaxWidth(), width);
        return wrapWidth;
    }


    /**
     * Takes effect only at the next layout; nothing is rewrapped here.
     */
    public void setWrapWords(boolean wrapWords) {
        this.wrapWords = wrapWords;
    }

    @MainThread
    public void setText(String newText, boolean forceWidth) {
        setTextAndPaint(newText, forceWidth, null);
    }

    /**
     * Takes effect only at the next layoutLines, which then sets wrapWidth to the widest measured
     * line.
     */
    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }


    /**
     * Example: 3 lines at a line height of 20 give 60. lineCount includes the lines of empty
     * paragraphs.
     */
    @MainThread
    public float getTextHeight() {
        return lineCount * getLineHeight();
    }

    @MainThread
    public TextPaint getPaint() {
        return paint;
    }

    @MainThread
    public String getText() {
        return text;
    }

    /**
     * A fifth of the line height, the padding used by getPaddedBounds.
     */
    @MainThread
    public float getSpacingUnit() {
        return getLineHeight() / 5;
    }

    @MainThread
    public int getWidth() {
        return wrapWidth;
    }

    /**
     * Integer.MAX_VALUE never caps the result, so this yields the widest paragraph width.
     */
    @MainThread
    public int resetWidth() {
        return limitWidth(Integer.MAX_VALUE);
    }

    @CheckResult
    public RenderState getSnapshot() {
        return snapshot;
    }

    public boolean isWrapWords() {
        return wrapWords;
    }

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    /**
     * Double-buffered copy of the layout for drawing from another thread. update fills the pending
     * fields under lock and sets isRenderValuesDirty, commit copies them into the rendered fields,
     * and the drawing methods read only the rendered fields.
     */
    public static class RenderState {

        // guards the values passed by update()
        public final Lock lock = new ReentrantLock(true);

        /**
         * Skips the lock when nothing new was published. renderedLines shares row arrays with
         * lines, and later writes do not reach it, because update gives lines fresh cloned rows.
         */
        @CheckResult
        public void commit() {
            if (isRenderValuesDirty) {
                // copies the values passed by update() into the render values
                lock.lock();
                renderedText = renderText;
                renderedWidthCopy = renderedWidth;

                renderPaint.set(paint);
                layoutBounds.set(snapshotBounds);

                if (lines.length != renderedLines.length) {
                    renderedLines = Arrays.copyOf(lines, lines.length);
                } else {
                    System.arraycopy(lines, 0, renderedLines, 0, lines.length);
                }


                isRenderValuesDirty = false;
                lock.unlock();
            }
        }

        /**
         * snapshotBounds is written by update; layoutBounds is the committed copy that
         * getBoundsInto reads.
         */
        public final MultiRect snapshotBounds = MultiRect.obtainPermanent();
        public final MultiRect layoutBounds = MultiRect.obtainPermanent();

        /**
         * lines is the pending table from update; renderedLines is what drawLines reads after
         * commit.
         */
        public int[][] lines = new int[INITIAL_CAPACITY][2];
        public int[][] renderedLines = new int[INITIAL_CAPACITY][2];

        /**
         * paint receives update's values; renderPaint is the committed copy used for metrics and
         * drawing.
         */
        public TextPaint paint = new TextPaint();
        public TextPaint renderPaint = new TextPaint();

        public String renderText = null;
        public String renderedText = null;

        /**
         * renderedWidth is set by update, and commit copies it to renderedWidthCopy, which
         * positions centered and right-aligned lines.
         */
        public int renderedWidth = 0;
        public int renderedWidthCopy = 0;
        /**
         * Reused for every line when drawLines draws outlines.
         */
        public Path textPath = new Path();


        /**
         * Set by update and cleared by commit; volatile so that commit's check without the lock
         * sees the latest value.
         */
        public volatile boolean isRenderValuesDirty = false;


        @CheckResult
        public TextPaint getPaint() {
            return renderPaint;
        }

        @CheckResult
        public @NonNull
        MultiRect getBoundsInto(MultiRect bounds) {
            bounds.set(layoutBounds);
            return bounds;
        }

        /**
         * Reads metrics from renderPaint on each call, since every commit can replace its values.
         */
        public @CheckResult
        float getLineHeight() {
            final FontMetrics fm = getFontMetrics();
            return fm.bottom - fm.top;
        }

        @CheckResult
        public FontMetrics getFontMetrics() {
            return renderPaint.getFontMetrics();
        }

        /**
         * Copies the arguments into the pending fields under lock and clones each row, so later
         * rewraps of the layouter's lineRanges do not reach the renderer.
         */
        @MainThread
        public void update(MultiRect bounds, int[][] lineRanges, TextPaint paint, String text, int wrapWidth) {
            lock.lock();
            this.renderText = text;
            this.renderedWidth = wrapWidth;
            this.paint.set(paint);
            this.snapshotBounds.set(bounds);

            if (this.lines.length != lineRanges.length) {
                this.lines = Arrays.copyOf(lineRanges, lineRanges.length);
            } else {
                System.arraycopy(lineRanges, 0, this.lines, 0, lineRanges.length);
            }
            for (int i = 0; i < this.lines.length; i++) {
                this.lines[i] = this.lines[i].clone();
            }

            this.isRenderValuesDirty = true;
            lock.unlock();

        }

        /**
         * Takes the drawText path of drawLines.
         */
        @CheckResult
        public void draw(final Canvas canvas) {
            drawLines(canvas, true);
        }

        /**
         * Draws the committed lines the way TextLayouter.draw does. With faster false, each line
         * is turned into a Path and drawn as a shape.
         */
        @CheckResult
        public void drawLines(final Canvas canvas, final boolean faster) {
            final String text = renderedText != null ? renderedText : "";
            float x;
            switch (renderPaint.getTextAlign()) {
                case LEFT:
                    x = 0;
                    break;
                case CENTER:
                    // Integer division, so an odd width such as 301 centers at 150.
                    x = renderedWidthCopy / 2;
                    break;
                case RIGHT:
                    x = renderedWidthCopy;
                    break;
                default:
                    throw new RuntimeException("Paint has not Align align");
            }

            float y = 0;
            final float lineHeight = getLineHeight();
            for (int i = 0, length = renderedLines.length; i < length; i++) {
                final int rangeStart = renderedLines[i][0];
                if (rangeStart == NO_INDEX) break;
                final int start = Math.max(rangeStart, 0);
                int end = Math.min(renderedLines[i][1], text.length());

                // a trailing whitespace or control character is not drawn
                if (end > 1 && text.charAt(end - 1) <= ' ') {
                    end--;
                }

                if (i == 0) {
                    y -= getFontMetrics().top;
                }

                if (end > start) {
                    if (faster) {
                        canvas.drawText(text, start, end, x, y, renderPaint);
                    } else {
                        renderPaint.getTextPath(text, start, end, x, y, textPath);
                        canvas.drawPath(textPath, renderPaint);
                    }
                }

                y += lineHeight;
            }
        }

        /**
         * Commits pending values and returns this, so a renderer can commit and draw in one
         * chained call.
         */
        @CheckResult
        public RenderState commitAndGet() {
            commit();
            return this;
        }

        @CheckResult
        public float getSpacing() {
            return getLineHeight() / 5;
        }

        /**
         * Returns a pooled MultiRect of the committed bounds grown by a fifth of the line height;
         * the caller owns it.
         */
        @CheckResult
        public @NonNull
        MultiRect getBounds() {
            MultiRect bounds = MultiRect.obtain();
            getBoundsInto(bounds);
            bounds.expand(getSpacing());
            return bounds;
        }
    }

}
