package com.brivazo.im.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs IM tasks one after another on one background thread, so packets are queued in the order they were made,
 * and hands each result to the task's callback on the main thread.
 */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-task");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void trigger(final ITask task) {
        if (task == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = task.doTask();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.doCallback(result);
                    }
                });
            }
        });
    }
}
