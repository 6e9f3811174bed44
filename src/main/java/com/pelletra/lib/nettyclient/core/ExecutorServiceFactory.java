package com.pelletra.lib.nettyclient.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads of the TCP client: one "boss" thread runs the reconnect loop, one "work" thread runs heartbeats.
 * Each pool is made again on its next task after a destroy, because a reconnect closes the client and then
 * schedules on the same factory.
 */
public class ExecutorServiceFactory {

    private ExecutorService bossPool;
    private ExecutorService workPool;

    public synchronized void execBossTask(Runnable task) {
        if (bossPool == null || bossPool.isShutdown()) {
            bossPool = Executors.newSingleThreadExecutor();
        }
        bossPool.execute(task);
    }

    public synchronized void execWorkTask(Runnable task) {
        if (workPool == null || workPool.isShutdown()) {
            workPool = Executors.newSingleThreadExecutor();
        }
        workPool.execute(task);
    }

    public synchronized void destroyWorkLoopGroup() {
        if (workPool != null) {
            workPool.shutdownNow();
            workPool = null;
        }
    }

    public synchronized void destroy() {
        destroyWorkLoopGroup();
        if (bossPool != null) {
            bossPool.shutdownNow();
            bossPool = null;
        }
    }
}
