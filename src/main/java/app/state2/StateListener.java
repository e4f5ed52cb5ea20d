/*
 * Callback with separate hooks for state updates, actions, and named flags.
 */
package app.state2;

public interface StateListener {
    public void onStateUpdate(Object state);

    public void onStateAction(Object actionName);

    public void onStateFlag(final String flagName, final boolean isLeaving);
}
