/*
 * Pins down the rules of the app's AsyncTask on its serial executor, using latches to hold each
 * task in doInBackground and a shared event log to record the order of callbacks. Queued tasks
 * wait for the running one to finish. A task cancelled while queued gets onCancelled and never
 * runs or posts. cancel(true) interrupts a running task, and a task cannot be executed twice.
 */
package kr.selmelor.smartcrew3down.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the download queue rests on: one task at a time, and a cancelled task never posts its result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerialTaskTest {

    /**
     * The list is synchronized because background threads and the main looper both append to it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private class Task extends AsyncTask<Void, Void, String> {
        final String name;
        /**
         * started opens when doInBackground begins, so a test can tell whether the executor has
         * let a task run yet.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        Task(String name) {
            this.name = name;
        }

        @Override
        protected String doInBackground(Void... params) {
            events.add(name + " start");
            started.countDown();
            try {
                // The wait is capped at 10 seconds so a task that is never released cannot hang
                // the test.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt from cancel(true) lands here and is logged, and the task still logs
                // its end and returns.
                events.add(name + " interrupted");
            }
            events.add(name + " end");
            return name;
        }

        @Override
        protected void onPostExecute(String result) {
            events.add("post " + result);
        }

        @Override
        protected void onCancelled() {
            events.add("cancelled " + name);
        }
    }

    /**
     * Polls at most 500 times at 10 ms, about 5 seconds, and idles the main looper each time so
     * that posted onPostExecute or onCancelled calls run before the status check.
     */
    private static void awaitFinished(AsyncTask<?, ?, ?> task) throws InterruptedException {
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    @Test
    public void serialExecutorRunsOneTaskAtATimeAndSkipsACancelledOne() throws Exception {
        Task a = new Task("a"), b = new Task("b"), c = new Task("c");
        a.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        b.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        c.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        assertTrue(a.started.await(5, TimeUnit.SECONDS));
        // If b has not started within 300 ms while a is held, the executor is running one task at
        // a time.
        assertFalse(b.started.await(300, TimeUnit.MILLISECONDS));
        // c is cancelled while still queued, so its doInBackground must never run.
        c.cancel(true);

        a.release.countDown();
        assertTrue(b.started.await(5, TimeUnit.SECONDS));
        b.release.countDown();
        awaitFinished(b);
        awaitFinished(c);

        assertTrue(events.indexOf("a end") < events.indexOf("b start"));
        assertTrue(events.containsAll(List.of("post a", "post b", "cancelled c")));
        assertFalse(events.contains("c start"));
        assertFalse(events.contains("post c"));
    }

    @Test
    public void cancelInterruptsTheRunningTaskWhichEndsInOnCancelled() throws Exception {
        Task task = new Task("t");
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        assertTrue(task.started.await(5, TimeUnit.SECONDS));

        // true means the running task accepted the cancel, and its thread is interrupted.
        assertTrue(task.cancel(true));
        awaitFinished(task);

        assertTrue(task.isCancelled());
        // The exact order shows the interrupted body finishing first and onCancelled replacing
        // onPostExecute.
        assertEquals(List.of("t start", "t interrupted", "t end", "cancelled t"), events);
        assertThrows(IllegalStateException.class, () -> task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR));
    }
}
