package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a class that only holds constants, such as the event names of a state class. */
@Target(ElementType.TYPE)
public @interface ConstantsHolder {
}
