package com.garvolio.infrastructure.runtime.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具，提供创建线程池和缓冲线程池方法
 *
 */
public final class TaskExecutors {

    /**
     * 线程工厂类，只是重写了newThread方法，使线程名带有"Fans Task #"的前缀
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // Numbering starts at 1 and is shared across all pools.
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "Fans Task #"
                    + threadNumber.getAndIncrement());
        }
    };

    /**
     * 创建线程池并返回
     * @return ThreadPoolExecutor
     */
    public static ThreadPoolExecutor newThreadPool() {
        // Threads above the 5 core ones end after 1 second idle. Each pool has its own queue: up to
        // 20 tasks wait there once the 5 core threads are busy. Past that, extra threads are
        // started, since the maximum is Integer.MAX_VALUE.
        return new ThreadPoolExecutor(
                5,
                Integer.MAX_VALUE,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(20),
                TaskExecutors.THREAD_FACTORY,
                new ThreadPoolExecutor.AbortPolicy()
        );
    }

    /**
     * 创建一个缓冲线程池并返回，可灵活的回收空闲线程
     * @return ExecutorService
     */
    public static ExecutorService newCachedThreadPool() {
        return Executors.newCachedThreadPool();
    }
}
