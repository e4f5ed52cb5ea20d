/*
 * Callback that receives one state change event as a log string.
 */
package app.state2;

public interface StateChangeListener {
    void onStateChangeEvent(final String stateLog);
}
