// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), not served by any registry: see README "Stand-ins".
// The other stand-ins complete their tasks through this class.
package com.huawei.hmf.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }
}
