/*
 * Keeps the sink handed over on listen, clears it on cancel, and posts integers or errors to it on
 * the activity's UI thread.
 */
package app.stream

import android.app.Activity
import channel.StreamChannel

class EventStreamHandler : StreamChannel.StreamHandler {

    var eventSink: StreamChannel.EventSink? = null;
    private var activity: Activity? = null

    override fun onListen(arguments: Any?, events: StreamChannel.EventSink?) {
        this.eventSink = events;
    }

    override fun onCancel(arguments: Any?) {
        this.eventSink = null;
    }

    /**
     * Reports error code "-1" with the exception's message; if there is no activity or no sink,
     * nothing is sent.
     */
    fun sendError(ex: Exception) {
        activity?.runOnUiThread {
            this.eventSink?.error("-1", ex.message, ex)
        }
    }

    fun sendInt(i: Int) {
        activity?.runOnUiThread {
            this.eventSink?.success(i);
        }
    }

    fun setActivity(activity: Activity?) {
        this.activity = activity;
    }
}
