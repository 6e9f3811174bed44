/*
 * Thread-safe FIFO of pending Runnables backed by a ConcurrentLinkedQueue; poll returns null when
 * empty, and enqueue throws NullPointerException on null.
 */
package com.baidu.rtc.model;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RunnableQueue {

    private Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public RunnableQueue() {
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public Runnable poll() {
        return tasks.poll();
    }

    public void enqueue(Runnable runnable) {
        tasks.add(runnable);
    }

    public void clear() {
        tasks.clear();
    }
}
