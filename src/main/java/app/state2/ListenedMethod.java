/*
 * Method-level marker annotation with no elements, retained at runtime for reflective lookup.
 */
package app.state2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ListenedMethod {
}
