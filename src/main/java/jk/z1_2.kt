package jk

/**
 * Opt-in marker; using a declaration marked with it without opting in gives a warning.
 */
@MustBeDocumented
@Retention(value = AnnotationRetention.BINARY)
@Target(
        AnnotationTarget.CLASS,
        AnnotationTarget.ANNOTATION_CLASS,
        AnnotationTarget.PROPERTY,
        AnnotationTarget.FIELD,
        AnnotationTarget.LOCAL_VARIABLE,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.CONSTRUCTOR,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER,
        AnnotationTarget.TYPEALIAS
)
/**
 * WARNING level means code that uses a marked declaration without opting in still compiles. BINARY
 * retention keeps the marker for callers in other modules.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
public annotation class z1_2
