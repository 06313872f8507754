/*
 * Lets tests wait for the app's AsyncTasks. track sends each task to a thread pool and counts it
 * while it runs. settle alternates between draining the main looper and waiting for that count to
 * reach zero.
 */
package com.zallaza.manga_indo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs the app's background loads on counted threads, and lets them finish and reach the screen. */
public final class AppHost {
    private static final ExecutorService THREADS = Executors.newCachedThreadPool();
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private AppHost() {
    }

    /** Call before the app starts, in each test: the host resets it after every test. */
    public static void track() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The count goes up before the task is handed to the pool, so settle never sees zero
            // while a task is queued but not yet started.
            RUNNING.incrementAndGet();
            THREADS.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
    }

    /**
     * Repeats while tasks are still running after the second idle, because results delivered on
     * the main thread can start new tasks that also need waiting for.
     */
    public static void settle() throws InterruptedException {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while (RUNNING.get() > 0) {
                // Polls every 5 ms with no timeout, so a task that never ends keeps the test
                // waiting here.
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (RUNNING.get() > 0);
    }
}
