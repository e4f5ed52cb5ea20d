package mivenia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import apistatus.SinceKotlin;
import apistatus.ExperimentalMarker;

import meta.DocumentedMeta;
import meta.RetentionKind;
import meta.RetentionMeta;
import meta.TargetKind;
import meta.TargetMeta;

/**
 * Like the other markers it targets only annotation types, but it sets the marker level to ERROR
 * explicitly.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@DocumentedMeta
@RetentionMeta(RetentionKind.BINARY)
@TargetMeta(allowedTargets = TargetKind.ANNOTATION_CLASS)
@SinceKotlin(version = "1.3")
@ExperimentalMarker(level = ExperimentalMarker.Level.ERROR)
public @interface RequiresVersion13 {}
