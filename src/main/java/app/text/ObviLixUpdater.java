/*
 * Queues a worker task, named TextDesing, that calls f1_2.a(); the text and buffer type arguments
 * are not used.
 */
package app.text;

import android.widget.TextView;

import app.layout.f1_2;

import ly.img.android.pesdk.utils.ThreadUtils;

public class ObviLixUpdater {
    public void updateObviLix(CharSequence charSequence, TextView.BufferType bufferType) {
        ThreadUtils.getWorker().addTask(new ThreadUtils.WorkerTask("TextDesing") {
            @Override
            public void run() {
                f1_2.a();
            }
        });
    }
}
