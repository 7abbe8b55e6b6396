// Stand-in for the tracking SDK's entry (reached by reflection from TrackingUtils): starts the repo's OAID and battery collectors.
package com.reyun.tracking.sdk;

import com.reyun.tracking.battery.TaskType;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 每种任务一个后台线程，任务按提交顺序执行。
 */
public class TaskScheduler {
    private static final HashMap<TaskType, TaskScheduler> sSchedulers = new HashMap<TaskType, TaskScheduler>();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // 守护线程，不让定时任务拖住进程退出
            Thread thread = new Thread(r, "tracking");
            thread.setDaemon(true);
            return thread;
        }
    });

    private TaskScheduler() {
    }

    public static synchronized TaskScheduler getInstance(TaskType type) {
        TaskScheduler scheduler = sSchedulers.get(type);
        if (scheduler == null) {
            scheduler = new TaskScheduler();
            sSchedulers.put(type, scheduler);
        }
        return scheduler;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    public void executeDelayed(Runnable task, long delayMillis) {
        mExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
