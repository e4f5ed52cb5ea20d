package app.binding;

/**
 * Marker interface with no members. Implementers take on no methods from it.
 */
public interface BindingRegistry {
}
