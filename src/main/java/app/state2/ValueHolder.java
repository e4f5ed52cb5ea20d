/*
 * Generic read and write access to one value of type T.
 */
package app.state2;

public interface ValueHolder<T> {

  T getValue();

  void setValue(T value);

}
