package textline

import app.text.StringWordList
import lineattributes.TextLineAttributes

/**
 * A row that sets its words in one line across its content width; its height follows.
 */
open class SimpleTextLine(
    words: StringWordList,
    width: Float,
    attributes: TextLineAttributes,
) : TextLine(words, width, attributes)
