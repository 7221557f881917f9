/*
 * Runs ParallelTask jobs on a two-thread pool but lets at most concurrencyLimit (1) run at once,
 * so queued tasks execute one after another in queue order. Tasks added before start, or while one
 * is running, wait in pendingTasks. start sets RUNNING and drains the queue, and each finished
 * task calls runNext from its worker thread to pull the next one. runningCount is the shared slot
 * counter: execute raises it and the worker lowers it in finally. cancelAll moves to FINISHED and
 * drops queued tasks; a later start builds a new pool.
 */
package com.calverex.sdk.config.service.activator.parallel.task;

import android.text.TextUtils;

import com.calverex.sdk.hardware.ActivatorTracker;
import com.calverex.sdk.hardware.ParallelTask;
import com.calverex.smart.android.common.utils.L;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskQueue {
    public enum Status {
        //未初始化
        PENDING,
        //运行中
        RUNNING,
        //任务执行完毕
        FINISHED
    }

    public static final String TAG = "Act_Parallel_TaskQueue";
    /**
     * With a limit of 1, only one task is in flight even though the pool has two threads.
     */
    public final int concurrencyLimit = 1;
    public ThreadPoolExecutor executor;
    public AtomicInteger runningCount = new AtomicInteger(0);
    public final Queue<ParallelTask> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * getTaskTags returns this same list rather than a copy, and cancelAll clears it.
     */
    public List<String> taskTags = new CopyOnWriteArrayList<>();
    public Status status = Status.PENDING;

    public TaskQueue() {
        executor = new ThreadPoolExecutor(2, 2,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue());
    }

    /**
     * Example: with status RUNNING and runningCount 0, the task runs at once; with runningCount 1,
     * or before start, it is queued for runNext or start.
     */
    public synchronized void addTask(ParallelTask task) {
        if (task != null) {
            ActivatorTracker.getInstance().track(task.getTaskInfo().token, task.getTaskInfo().deviceType, task.getTaskInfo().uuid, task.getTaskInfo().productId);
        }
        // 如果队列是活跃的并且当前没有正在执行的任务，立即执行
        if (status == Status.RUNNING && runningCount.get() < concurrencyLimit) {
            execute(task);
        } else {
            L.i(TAG, "add task success = " + pendingTasks.offer(task));
        }
    }

    /**
     * Synchronized with addTask and start, so two threads cannot both see a free slot; poll gives
     * null on an empty queue, which execute ignores.
     */
    public final synchronized void runNext() {
        if (status == Status.RUNNING && runningCount.get() < concurrencyLimit) {
            execute(pendingTasks.poll());
        }
    }

    /**
     * Drops the first queued task whose name equals tag; a task already handed to the pool is not
     * affected.
     */
    public boolean removeTask(String tag) {
        synchronized (pendingTasks) {
            Iterator<ParallelTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                ParallelTask queueItem = iterator.next();
                if (TextUtils.equals(tag, queueItem.getName())) {
                    iterator.remove();
                    return true;
                }
            }
            return false;
        }
    }

    public synchronized void start() {
        status = Status.RUNNING;
        // cancelAll shuts the pool down, so a start after it gets a new one of the same shape.
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(2, 2,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue());
        }
        if (pendingTasks.isEmpty()) {
            L.i(TAG, "tasks is empty");
            return;
        }
        while (runningCount.get() < concurrencyLimit && !pendingTasks.isEmpty()) {
            // 依次取出队列中的任务执行，直到达到并发上限
            execute(pendingTasks.poll());
        }
    }

    public final void execute(final ParallelTask task) {
        if (task == null) {
            return;
        }
        // Raised on the caller's thread before the job reaches the pool, so the slot counts as
        // taken before the worker starts.
        runningCount.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    L.i(TAG, "run ====== " + task.getName());
                    task.run();
                } catch (Exception e) {
                    L.i(TAG, "happened exception " + e.getMessage());
                } finally {
                    runningCount.decrementAndGet();
                    runNext();
                }
            }
        });
    }


    public List<String> getTaskTags() {
        return taskTags;
    }

    /**
     * FINISHED makes addTask queue instead of run, and runNext start nothing. Pending tasks get
     * cancel(); running ones are only interrupted if the pool has not ended within 100 ms.
     */
    public void cancelAll() {
        L.i(TAG, "TaskQueue cancelAll");
        // Set first, so workers finishing during shutdown call runNext and start nothing.
        status = Status.FINISHED;
        if (taskTags != null) {
            taskTags.clear();
        }
        synchronized (pendingTasks) {
            Iterator<ParallelTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                ParallelTask queueItem = iterator.next();
                queueItem.cancel();
            }
            pendingTasks.clear();
        }

        //关闭线程池，在指定时间内等待中断并回收资源
        executor.shutdown();
        try {
            if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
            executor = null;
        } catch (InterruptedException e) {
            L.i(TAG, "shut down executor e -> " + e.getMessage());
        }
    }

    public void removeTag(String tag) {
        taskTags.remove(tag);
    }
}
