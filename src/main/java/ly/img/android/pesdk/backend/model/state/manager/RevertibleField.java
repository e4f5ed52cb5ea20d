/*
 * Runtime-visible marker on instance fields, which Settings.revertibleFields finds by reflection
 * to decide what a memento captures and reverts.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * Marks a field of a {@link Settings} class that its mementos capture and revert.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RevertibleField {
    /**
     * PRIMITIVE falls to the default branches of dumpValue and restoreField, so the field's
     * current reference is stored as it is and later assigned back.
     */
    RevertStrategy strategy() default RevertStrategy.PRIMITIVE;
}
