/*
 * Keeps the sink handed over on listen, clears it on cancel, and posts byte arrays to it on the
 * activity's UI thread.
 */
package app.stream

import android.app.Activity
import channel.StreamChannel

class BytesStreamHandler : StreamChannel.StreamHandler {

    var eventSink: StreamChannel.EventSink? = null;
    private var activity: Activity? = null

    override fun onListen(arguments: Any?, events: StreamChannel.EventSink?) {
        this.eventSink = events;
    }

    override fun onCancel(arguments: Any?) {
        this.eventSink = null;
    }

    /**
     * If there is no activity or no sink, the data is silently dropped.
     */
    fun send(buffer: ByteArray) {
        activity?.runOnUiThread {
            this.eventSink?.success(buffer);
        }
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity;
    }
}
