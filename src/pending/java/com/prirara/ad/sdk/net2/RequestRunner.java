/*
 * Runs a request's execute on a pool of ten threads shared by every RequestRunner, so at most ten
 * requests run at once and the rest wait in the queue.
 */
package com.prirara.ad.sdk.net2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestRunner {

    private static ExecutorService executor = Executors.newFixedThreadPool(10);
    private BaseRequest request;

    public RequestRunner(BaseRequest request) {
        this.request = request;
    }

    public void start() {
        // 提交任务开始执行网络请求
        executor.submit(new Runnable() {
            @Override
            public void run() {
                request.execute();
            }
        });
    }
}
