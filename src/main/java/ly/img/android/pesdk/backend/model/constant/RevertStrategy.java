package ly.img.android.pesdk.backend.model.constant;

/**
 * How a settings value is captured into a memento and put back when the history reverts it.
 */
public enum RevertStrategy {
    /** The value is kept as it is; it must not be changed in place. */
    PRIMITIVE,
    /** The value is not captured and never reverted. */
    NONE,
    /** A clone of the value is captured and a clone of the capture is put back. */
    CLONE_REVERT,
    /** The value is a ValueHolder; its content is captured and set back into the same holder. */
    REVERTIBLE_INTERFACE,
    /** A list of settings: each entry is captured with its own memento and the list is refilled. */
    SETTINGS_LIST_REVERT
}
