/*
 * Holds the settings of one sprite entry as mutable properties: text, geometry, color, seed, flip
 * and inversion flags, and an optional time window, some of them marked Required. Value equality,
 * a matching hash and a text form are built from these properties. The lateinit fields text,
 * identifier, color and position must be set before equals, hashCode or toString runs, or Kotlin
 * throws UninitializedPropertyAccessException.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.Required

class PESDKFileObviLixSpriteOptions {
    @Required
    var width: Double = 0.1

    @Required
    var seed: Long = 0

    lateinit var identifier: String

    lateinit var color: PESDKFileSuperColor

    lateinit var position: PESDKFileVector

    var endTime: Double? = null

    lateinit var text: String

    var rotation: Double = 0.0

    var startTime: Double? = null

    @Required
    var inverted: Boolean = false

    var padding: Double? = null

    @Required
    var flipHorizontally: Boolean = false

    @Required
    var flipVertically: Boolean = false

    /**
     * startTime and endTime are compared too, so two options that differ only in timing are not
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is check means a subclass instance never equals
        // a base instance, which keeps equality symmetric.
        if (other?.javaClass != javaClass) return false

        other as PESDKFileObviLixSpriteOptions

        if (this.text != other.text) return false
        if (this.inverted != other.inverted) return false
        // Doubles compare by IEEE rules here, so a NaN width makes two separately built options
        // unequal; the identity check above still matches an instance with itself.
        if (this.width != other.width) return false
        if (this.seed != other.seed) return false
        if (this.identifier != other.identifier) return false
        if (this.color != other.color) return false
        if (this.position != other.position) return false
        if (this.rotation != other.rotation) return false
        if (this.padding != other.padding) return false
        if (this.flipHorizontally != other.flipHorizontally) return false
        if (this.flipVertically != other.flipVertically) return false
        if (this.startTime != other.startTime) return false
        if (this.endTime != other.endTime) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, multiplying by 31 at each step and letting
        // Int wrap around; a null padding, startTime or endTime contributes 0.
        return (((((((((((text.hashCode() * 31
                + inverted.hashCode()) * 31
                + width.hashCode()) * 31
                + seed.hashCode()) * 31
                + identifier.hashCode()) * 31
                + color.hashCode()) * 31
                + position.hashCode()) * 31
                + rotation.hashCode()) * 31
                + (padding?.hashCode()
                ?: 0)) * 31
                + flipHorizontally.hashCode()) * 31
                + flipVertically.hashCode()) * 31
                + (startTime?.hashCode() ?: 0)) * 31
                + (endTime?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "PESDKFileObviLixSpriteOptions(" +
                "text='$text', " +
                "inverted=$inverted, " +
                "width=$width, " +
                "seed=$seed, " +
                "identifier='$identifier', " +
                "color=$color, " +
                "position=$position, " +
                "rotation=$rotation, " +
                "padding=$padding, " +
                "flipHorizontally=$flipHorizontally, " +
                "flipVertically=$flipVertically)"
    }
}
