// Stand-in for the Flutter engine's event channel: the handler of a stream that the other side
// listens to, and the sink its events go into.
package channel;

public class StreamChannel {

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  /**
   * This sink has no endOfStream, which the Flutter engine's EventSink offers for closing a
   * stream.
   */
  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);
  }
}
