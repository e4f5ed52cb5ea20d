/*
 * Stand-in for androidx.vectordrawable's VectorDrawableCompat (no registry here serves it). On the
 * SDK this runs on the platform's VectorDrawable draws vectors, so nothing creates this type; the
 * decoder only checks for it before freeing its bitmap cache.
 */
package androidx.vectordrawable.graphics.drawable;

import android.graphics.drawable.Drawable;

/**
 * Abstract with an empty body here, whereas the androidx class is concrete, with a static create
 * factory and inflation from XML.
 */
public abstract class VectorDrawableCompat extends Drawable {
}
