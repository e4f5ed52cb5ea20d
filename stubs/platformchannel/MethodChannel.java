// Stand-in for the Flutter engine's method channel: a named channel on a messenger whose calls
// reach the handler set on it.
package platformchannel;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setHandler(name, handler);
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  /**
   * Unlike Flutter's Result, this has no error callback.
   */
  public interface Result {
    void success(Object result);

    void notImplemented();
  }
}
