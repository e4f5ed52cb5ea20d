/*
 * Builds text about the current call stack from a fresh Throwable, and writes tagged messages to
 * the Android log. Frame 0 of each trace is the helper that created it, so every helper counts
 * frames from there to point past itself.
 */
package app.layout;

import android.util.Log;

import androidx.annotation.NonNull;

/** Log helpers that tell where a call came from. */
public final class DebugLog {

    /**
     * Only static helpers, so no instances.
     */
    private DebugLog() {
    }

    /** "Class.method(File:line)" of the caller of the method that calls this. */
    @NonNull
    public static String callerInfo() {
        // Frame 0 is callerInfo itself, frame 1 is its caller, and frame 2 is that caller's
        // caller.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // A stack too short to have frame 2 gives the fixed text.
        return trace.length > 2 ? trace[2].toString() : "unknown caller";
    }

    /** The current stack below the caller of this method, one frame a line. */
    @NonNull
    public static String stackTrace() {
        return stackTrace(1);
    }

    /** The current stack, skipping the given number of frames above the caller of this method. */
    @NonNull
    public static String stackTrace(int skip) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        StringBuilder builder = new StringBuilder();
        // Frame 0 is this method, so output starts at frame skip + 1. For example, stackTrace()
        // passes 1 and starts at the frame of its own caller. The min keeps a large skip from
        // running past the end.
        for (int i = Math.min(skip + 1, trace.length); i < trace.length; i++) {
            builder.append("  at ").append(trace[i]).append('\n');
        }
        return builder.toString();
    }

    /** Where the current call came from, with its stack. */
    @NonNull
    public static String describe() {
        // callerInfo names describe's caller. With skip 2, the stack starts at frame 3, one frame
        // above that caller.
        return callerInfo() + "\n" + stackTrace(2);
    }

    /** Like describe(), for messages about the object the caller works on. */
    @NonNull
    public static String describeCreation() {
        return callerInfo() + "\n" + stackTrace(2);
    }

    public static void log(String tag, String message) {
        // Messages are logged at warning level.
        Log.w(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
