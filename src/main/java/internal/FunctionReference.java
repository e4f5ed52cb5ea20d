/*
 * Routes two-receiver get and set through the getter and setter of the reflected property supplied
 * by the base class.
 */
package internal;

import kotlin.SinceKotlin;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class FunctionReference extends FunctionReferenceBase {

    public FunctionReference(KDeclarationContainer container, String name, String signature) {
        // Flags are 0 for a KClass container and 1 otherwise. The container must be a
        // ClassBasedDeclarationContainer, or the cast throws.
        super(((ClassBasedDeclarationContainer) container).getJClass(), name, signature, !(container instanceof KClass) ? 1 : 0);
    }

    @SinceKotlin(version = "1.4")
    public FunctionReference(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }

    @Override
    public Object get(Object arg1, Object arg2) {
        return getGetter().call(arg1, arg2);
    }

    @Override
    public void set(Object arg1, Object arg2, Object arg3) {
        getSetter().call(arg1, arg2, arg3);
    }
}
