package events;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a method as the handler of state events. The calls themselves are listed by hand in the
 * class's CallRegistry table; this annotation only records which events a handler listens to.
 */
@Target(ElementType.METHOD)
public @interface SourceAnnotation {
    /** The event names, such as "FilterSettings.INTENSITY". */
    String[] value() default {};

    /** Whether the handler is also called once when it is registered. */
    boolean doInitCall() default true;

    /** Whether the handler is skipped for events that come from an undo or redo. */
    boolean ignoreReverts() default false;

    /** Delay in milliseconds that bundles quick successive events into one call. */
    int triggerDelay() default 0;
}
