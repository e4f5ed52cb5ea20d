/*
 * A marker annotation kept in source only, so compiled classes and reflection never see it.
 */
package app.editor.types;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceRetainedMarker {
}
