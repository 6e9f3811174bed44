/*
 * Task with Object params and Integer progress; subclasses supply doInBackground.
 */
package com.prirara.ad.sdk.task;

public abstract class ResultTask<Result> extends ExecutorTask<Object, Integer, Result> {
}
