/*
 * Builds on PropertyReferenceBase to act as a KMutableProperty2. The reflected object comes from
 * Reflection.mutableProperty2, and the getter, setter and delegate lookups all cast that object
 * and forward to it.
 */
package internal;

import kotlin.SinceKotlin;
import kotlin.reflect.KCallable;
import kotlin.reflect.KMutableProperty2;
import kotlin.reflect.KProperty2;

public abstract class FunctionReferenceBase extends PropertyReferenceBase implements KMutableProperty2 {
    public FunctionReferenceBase() {
    }

    @SinceKotlin(version = "1.4")
    public FunctionReferenceBase(Class owner, String name, String signature, int flags) {
        // NO_RECEIVER leaves the reference unbound, so both receivers are supplied on each call.
        super(CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    public KProperty2.Getter getGetter() {
        return ((KMutableProperty2) getReflected()).getGetter();
    }

    @Override
    public KMutableProperty2.Setter getSetter() {
        return ((KMutableProperty2) getReflected()).getSetter();
    }

    @Override
    public KCallable computeReflected() {
        return Reflection.mutableProperty2(this);
    }

    @Override
    @SinceKotlin(version = "1.1")
    public Object getDelegate(Object arg1, Object arg2) {
        return ((KMutableProperty2) getReflected()).getDelegate(arg1, arg2);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Invoking the reference is the same as reading it through get.
        return get(obj, obj2);
    }
}
