/*
 * Builds a text layout by cutting the input into a random number of word lines, merging lines that
 * are too short, turning each line into a laid-out text line with a randomly picked font, and
 * wrapping all of it in a TextLayout. createLayout drives the flow: preprocessText, then
 * createBalancedLines (splitIntoLines, countLines, distributeWords, buildLines), then
 * postProcessLines and createTextLines. Each random source is passed to addToPool with listeners,
 * and notifyListeners(seed) calls setSeed on every member of that set. bindStateHandler must come
 * before anything reads assetConfig or fonts. Subclasses adjust the result through the open hooks.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import lineattributes.TextLineAttributes as TextAttributes
import effects.FrameRenderer
import textline.SimpleTextLine as PlainTextLine
import textline.TextLine
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import random.sampling.ParkMillerRandom
import random.sampling.RandomArrayPicker
import random.sampling.RandomSource
import random.sampling.addToPool
import app.text.StringWordList
import app.obvilix.TextLayout
import version.SemVersion
import kotlin.math.max as maxFloat
import kotlin.math.min as minInt
import kotlin.math.ceil
import kotlin.math.sqrt

abstract class ObviLix : AbstractAsset, Parcelable {

    open var textStyle: FrameRenderer? = null

    /**
     * The getter throws when no handler is bound, so the non-null assertion in assetConfig never
     * sees null; a missing bindStateHandler call surfaces as this RuntimeException.
     */
    var stateHandler: StateHandler? = null
        get() = field ?: throw RuntimeException(
            "You have to call bindStateHandler before you can render the layout"
        )

    var lineSpacing: Float = 0f

    /** The version whose layout a legacy design reproduces, null for the current one. */
    open val legacyVersion: SemVersion? = null

    var fontIdentifiers = emptyList<String>()

    /**
     * Resolved once on first access, without synchronisation, so it keeps the handler bound at
     * that moment even if bindStateHandler is called again later.
     */
    val assetConfig: AssetConfig by lazy(LazyThreadSafetyMode.NONE) {
        stateHandler!!.getStateModel(AssetConfig::class.java)
    }

    /**
     * Each identifier must resolve to a FontAsset or the non-null assertion throws; the array
     * keeps the order of fontIdentifiers and is built only once.
     */
    open val fonts: Array<FontAsset> by lazy {
        Array(fontIdentifiers.size) {
            assetConfig.getAsset(FontAsset::class.java, fontIdentifiers[it])!!
        }
    }

    val listeners = HashSet<RandomSource>()

    /**
     * The lambda defers reading fonts until the first pick, so building this picker does not need
     * a bound state handler.
     */
    val fontAssetsProperty = RandomArrayPicker { fonts }.addToPool(listeners)

    private val extraLineRandom = ParkMillerRandom().addToPool(listeners)
    private val lineIndexRandom = ParkMillerRandom().addToPool(listeners)

    /**
     * createLayout treats left and right as fractions of the width: with width 1000, left 0.1 and
     * right 0.05, lines get 1000 - 100 - 50 = 850.
     */
    val padding: MultiRect = MultiRect.obtainPermanent(0.0f, 0.0f, 0.0f, 0.0f)

    constructor(identifier: String, fontIdentifiers: List<String>) : super(identifier) {
        this.fontIdentifiers = fontIdentifiers
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Must read in the same order writeToParcel writes: superclass data first, then this
        // string list.
        fontIdentifiers = parcel.createStringArrayList()!!
    }

    fun notifyListeners(seed: Long) {
        listeners.forEach { it.setSeed(seed) }
    }

    // Splits the text into a random number of lines with a random number of words each
    fun splitIntoLines(text: String): ArrayList<StringWordList> {
        val words = StringWordList().also { it.addWords(text) }
        val lineCount = countLines(words)
        val lineCharacters = distributeWords(lineCount, words.size)
        return buildLines(words, lineCharacters)
    }

    fun buildLines(
        words: StringWordList,
        numberOfWordsPerLine: IntArray,
    ): ArrayList<StringWordList> {
        val lines = arrayListOf<StringWordList>()

        var fromWordIndex = 0

        for (count in numberOfWordsPerLine) {
            val toWordIndex = fromWordIndex + count
            // Slices are consecutive: for 5 words and counts [2,1,2] the lines are words 0–1, 2
            // and 3–4; the min keeps the end inside the list when the counts add up to more than
            // the words.
            val lineWords = words.subList(fromWordIndex, minInt(toWordIndex, words.size))
            lines.add(StringWordList(lineWords))
            fromWordIndex = toWordIndex
        }

        return lines
    }

    // Merges lines with less than 3 characters into the shorter neighbouring line
    open fun createBalancedLines(
        text: String,
    ): ArrayList<StringWordList> {
        val lines = splitIntoLines(text)

        do {
            val lineWithLittleChars = lines.indexOfFirst {
                it.totalLength() < 3
            }

            // A short first line has no previous neighbour (length MAX_VALUE) and merges forward;
            // a short last line merges backward; ties also merge forward.
            if (lineWithLittleChars > -1) {

                val previousLine = lines.getOrNull(lineWithLittleChars - 1)
                val nextLine = lines.getOrNull(lineWithLittleChars + 1)

                val previousLength = previousLine?.totalLength() ?: Int.MAX_VALUE
                val nextLength = nextLine?.totalLength() ?: Int.MAX_VALUE

                if (previousLength < nextLength) {
                    // Appending to the previous line and prepending to the next line keep the
                    // words in their original order.
                    previousLine?.addAll(lines.removeAt(lineWithLittleChars))
                } else {
                    nextLine?.addAll(0, lines.removeAt(lineWithLittleChars))
                }
            }
            // Repeat till no line with less then 3 chars characters or only one line left
        } while (lineWithLittleChars > -1 && lines.size > 1)

        return lines
    }

    open fun countWords(words: StringWordList): Int = words.size

    fun countLines(
        words: StringWordList,
    ): Int {

        val estimatedLineCount = estimateLineCount(words)

        // Example: 9 words give an estimate of 3 and 3 × 0.4 = 1.2, so the range is 0..1; fewer
        // than 4 words never get extra lines.
        val extraLines = if (words.size >= LINE_SPLIT_THRESHOLD) {
            extraLineRandom.nextInRange(
                0..maxFloat(
                    estimatedLineCount * LINE_COUNT_FACTOR, 1f
                ).toInt()
            )
        } else {
            0
        }

        val lineCount = estimatedLineCount + extraLines

        // Capping at the word count keeps distributeWords from being asked for more lines than
        // there are words.
        return minInt(lineCount, countWords(words))
    }

    open fun createLayout(
        text: String,
        width: Float,
    ): TextLayout {

        val preprocessedText = preprocessText(text)

        val lines: ArrayList<StringWordList> = createBalancedLines(
            preprocessedText
        ).let { postProcessLines(it) }

        val textLines = createTextLines(
            lines, width - padding.left * width - padding.right * width
        )

        return TextLayout(
            preprocessedText,
            lines,
            padding,
            lineSpacing,
            textLines,
            textStyle,
            width
        )
    }

    open fun createTextLines(
        lines: ArrayList<StringWordList>,
        width: Float,
    ): MutableList<TextLine> {
        // Fonts are picked in line order, and each line is laid out before it is placed in the
        // list.
        return MutableList(lines.size) { index ->
            val lineAttributes = TextAttributes(
                fontAsset = getFontAsset(index, lines[index])
            )
            createTextLine(
                lines[index],
                index,
                width,
                lineAttributes
            ).also { it.layout() }
        }
    }

    open fun createTextLine(
        words: StringWordList,
        index: Int,
        width: Float,
        attributes: TextAttributes,
    ): TextLine = PlainTextLine(
        words,
        width,
        attributes,
    )

    open fun estimateLineCount(
        words: StringWordList,
    ): Int {
        // The square root gives a roughly square block: 10 words give ceil(3.16) = 4 lines, and 0
        // words give 0 lines.
        return ceil(sqrt(words.size.toDouble())).toInt()
    }

    open fun preprocessText(inputText: String): String {
        // Newlines and tabs become spaces, so line breaks typed by the user are dropped and the
        // random split sets the lines.
        return inputText.replace('\n', ' ').replace('\t', ' ')
    }

    open fun postProcessLines(
        inputLines: ArrayList<StringWordList>,
    ): ArrayList<StringWordList> {
        return inputLines
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the superclass data, in the order the Parcel constructor reads it back.
        dest.writeStringList(fontIdentifiers)
    }

    fun distributeWords(
        numberOfLines: Int,
        numberOfWords: Int,
    ): IntArray {

        // every line gets at least one word
        if (numberOfLines == 0 && numberOfWords > 0) {
            throw IllegalArgumentException("zero lines by more then zero words")
        }

        // Every line starts with one word, so no line is empty as long as numberOfLines does not
        // exceed numberOfWords.
        val wordsPerLine = IntArray(numberOfLines) { 1 }

        // distribute the remaining words over random lines
        for (round in numberOfLines until numberOfWords) {
            // Each remaining word goes to a randomly chosen line: for 7 words over 3 lines, 4
            // extra words are added to [1,1,1], so the counts always sum to 7.
            val addToLineIndex = lineIndexRandom.nextBounded(numberOfLines)
            wordsPerLine[addToLineIndex] = wordsPerLine[addToLineIndex] + 1
        }

        return wordsPerLine
    }

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    open fun getFontAsset(index: Int, words: StringWordList): FontAsset {
        // Ignores the index and the words; subclasses can override this to choose a font per line.
        return fontAssetsProperty.pick()
    }

    override fun getConfigType(): Class<out AbstractAsset> = ObviLix::class.java

    companion object {
        /**
         * Texts with fewer words than this never get extra lines in countLines.
         */
        const val LINE_SPLIT_THRESHOLD = 4
        const val LINE_COUNT_FACTOR = 0.4f
    }
}
