/*
 * Runs tasks on a single daemon thread named sytarel-task, so tasks never overlap and the thread
 * does not keep the process alive.
 */
package com.sytarel.core.common.utils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 一个后台线程, 任务按提交顺序执行 */
public final class TaskManager {
    private static TaskManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sytarel-task");
        t.setDaemon(true);
        return t;
    });

    public static synchronized TaskManager getInstance() {
        if (instance == null) instance = new TaskManager();
        return instance;
    }

    /**
     * Returns at once; the task runs later on that thread, after tasks submitted before it.
     */
    public void run_proxy(Runnable runnable) {
        executor.execute(runnable);
    }
}
