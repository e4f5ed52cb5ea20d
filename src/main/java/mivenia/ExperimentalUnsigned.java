package mivenia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import apistatus.ExperimentalMarker;

import meta.DocumentedMeta;
import meta.RetentionKind;
import meta.RetentionMeta;
import meta.TargetKind;
import meta.TargetMeta;

/**
 * Usable only on annotation types. CLASS retention keeps it in compiled classes, but reflection
 * cannot see it at runtime.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@DocumentedMeta
@RetentionMeta(RetentionKind.BINARY)
@TargetMeta(allowedTargets = TargetKind.ANNOTATION_CLASS)
@ExperimentalMarker
public @interface ExperimentalUnsigned {
}
