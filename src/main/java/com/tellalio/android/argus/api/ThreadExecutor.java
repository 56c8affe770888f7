/*
 * Runs submitted work on at most four threads made by ApiThreadFactory. The queue is unbounded, so
 * tasks past the fourth wait in order instead of being rejected. Idle threads, core ones included,
 * end after 30 seconds and are created again on demand.
 */
package com.tellalio.android.argus.api;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor of the HTTP calls: a bounded pool of daemon threads that are let go when idle.
 */
public class ThreadExecutor extends ThreadPoolExecutor {

    private static final int CORE_POOL_SIZE = 4;
    private static final int MAXIMUM_POOL_SIZE = 4;
    private static final long KEEP_ALIVE_SECONDS = 30L;

    public ThreadExecutor() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ApiThreadFactory());
        allowCoreThreadTimeOut(true);
    }

    private static final class ApiThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter is never reset, so a thread created again after a timeout gets a fresh
            // name such as "API #5".
            final Thread thread = new Thread(runnable, "API #" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
