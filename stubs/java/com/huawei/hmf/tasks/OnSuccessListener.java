// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), not served by any registry: see README "Stand-ins".
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
