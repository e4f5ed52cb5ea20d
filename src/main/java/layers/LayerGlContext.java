/*
 * Bridges a layer and its GL objects. onRelease first calls the owner's onGlContextLost so that
 * its setup runs again. It then reflects over the owner's class and its superclasses below base,
 * calling onRelease on every non-null, non-static GlResource field. onRebound is passed straight
 * on to the owner.
 */
package layers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import gl.quad.GlResource;

/**
 * Ties a layer to the GL context of the render thread that draws it: created on that thread, it
 * is told when the context is lost, then frees the GL objects the layer's fields hold, and when a
 * new context is bound.
 */
class LayerGlContext extends GlResource {
    interface Owner {
        void onGlContextLost();

        void onRebound();
    }

    private final Owner owner;
    private final Class<?> base;

    LayerGlContext(Owner owner, Class<?> base) {
        this.owner = owner;
        this.base = base;
    }

    @Override
    public void onRelease() {
        owner.onGlContextLost();
        // The walk stops at base, so fields of base and of its superclasses are never touched.
        for (Class<?> type = owner.getClass(); type != null && type != base; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && GlResource.class.isAssignableFrom(field.getType())) {
                    try {
                        // setAccessible lets private fields be read; an access failure becomes an
                        // IllegalStateException.
                        field.setAccessible(true);
                        Object value = field.get(owner);
                        if (value != null) ((GlResource) value).onRelease();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void onRebound() {
        owner.onRebound();
    }
}
