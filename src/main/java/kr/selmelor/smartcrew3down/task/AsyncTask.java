package kr.selmelor.smartcrew3down.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own background task, with the contract of android.os.AsyncTask: onPreExecute on the
 * calling thread, doInBackground on the executor, onProgressUpdate and onPostExecute on the main
 * thread. A cancelled task ends in onCancelled() instead of onPostExecute, once doInBackground has
 * returned (or at once, if it had not started).
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    private static final ExecutorService THREADS = Executors.newCachedThreadPool();

    /** Runs the tasks handed to it one at a time, in the order they came. */
    public static final Executor SERIAL_EXECUTOR = new Executor() {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(() -> {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREADS.execute(active);
            }
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean invoked = new AtomicBoolean();
    private volatile Status status = Status.PENDING;
    private Params[] params;

    private final FutureTask<Result> future = new FutureTask<Result>(() -> {
        invoked.set(true);
        Result result = null;
        try {
            result = doInBackground(params);
        } catch (Throwable t) {
            cancelled.set(true);
            throw t;
        } finally {
            postResult(result);
        }
        return result;
    }) {
        @Override
        protected void done() {
            // Cancelled before it ran: the worker never posts, so the result is posted here.
            if (!invoked.get()) {
                postResult(null);
            }
        }
    };

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    /** Throws IllegalStateException for a task that has already been executed. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        this.params = params;
        exec.execute(future);
        return this;
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /** With mayInterruptIfRunning, the worker thread is interrupted. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            mainHandler.post(() -> onProgressUpdate(values));
        }
    }

    private void postResult(final Result result) {
        mainHandler.post(() -> {
            if (isCancelled()) {
                onCancelled();
            } else {
                onPostExecute(result);
            }
            status = Status.FINISHED;
        });
    }
}
