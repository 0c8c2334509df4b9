package app.util;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the shared thread pool, so tasks run side by side.
 */
public class TaskRunner {

    @SafeVarargs
    public static <P, Q, R> AsyncTask<P, Q, R> execute(AsyncTask<P, Q, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
