/*
 * Wraps one WearEngineClient, created with a listener that only logs service connect and
 * disconnect, and offers an API level check. checkApi first reads the client API level, and only
 * after that succeeds reads the service API level, then reports one integer code through
 * ApiCheckCallback. Every result and failure is posted to the main thread through mainHandler.
 * WearEngineException codes pass through convertErrorCode before they are delivered.
 */
package com.study.vascular.core.connect;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.wearengine.HiWear;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.client.ServiceConnectionListener;
import com.huawei.wearengine.client.WearEngineClient;
import com.study.common.log.LogUtils;
import com.study.vascular.App;

public class WearEngineManager {

    private static final String TAG = "WearEngineManager";

    /**
     * Bound to the main looper, so runnables posted by runOnMain run on the UI thread.
     */
    private Handler mainHandler=new Handler(Looper.getMainLooper());

    private WearEngineManager() {
        this.client = HiWear.getWearEngineClient(App.getAppContext(), new ServiceConnectionListener() {
            @Override
            public void onServiceConnect() {
                LogUtils.i(TAG,"onServiceConnect");
            }

            @Override
            public void onServiceDisconnect() {
                LogUtils.w(TAG,"onServiceDisconnect");
            }

        });
    }
    private WearEngineClient client;

    /**
     * The holder class is initialized on the first getInstance call, so the client is created
     * lazily and only once under the class loading rules.
     */
    private static class InstanceHolder{
        private static final WearEngineManager INSTANCE = new WearEngineManager();
    }

    public synchronized static WearEngineManager getInstance(){
        return WearEngineManager.InstanceHolder.INSTANCE;
    }

    public void runOnMain(Runnable runnable){
        mainHandler.post(runnable);
    }


    public void checkApi(final ApiCheckCallback callback){
        // A null callback returns before any WearEngine call, so no level query is made.
        if(callback==null)return;
        client.getClientApiLevel().addOnSuccessListener(new OnSuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer clientApiLevel) {
                LogUtils.i(TAG,"clientApi:"+clientApiLevel);
                final int clientApi = clientApiLevel;
                // The service level is requested inside the client-level success handler, so the
                // two queries run in sequence and both levels are known for the comparison.
                client.getServiceApiLevel().addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer serviceApiLevel) {
                        LogUtils.i(TAG,"serviceApi:"+serviceApiLevel);
                        final int serviceApi = serviceApiLevel;
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // A client level above the service level gives 1004, otherwise 0;
                                // for example, client 5 and service 4 give 1004, while 4 and 4
                                // give 0.
                                if(clientApi>serviceApi){
                                    callback.onCheckSuccess(1004);
                                }else{
                                    callback.onCheckSuccess(0);
                                }
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(final Exception e) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // WearEngineException codes are converted; any other exception is
                                // reported as 1004, the same code as a client level above the
                                // service level.
                                if (e instanceof WearEngineException){
                                    LogUtils.i(TAG,"checkApi WearEngineException");
                                    callback.onCheckSuccess(convertErrorCode(((WearEngineException) e).getErrorCode()));
                                }else{
                                    LogUtils.i(TAG,"checkApi OtherException");
                                    callback.onCheckSuccess(1004);
                                }
                            }
                        });
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            // If the client level cannot be read, the code is mapped as for the service level.
            @Override
            public void onFailure(Exception e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckSuccess(e instanceof WearEngineException
                                ? convertErrorCode(((WearEngineException) e).getErrorCode()) : 1004);
                    }
                });
            }

        });
    }

    // Maps WearEngine error codes to the app's own codes; others pass through
    private int convertErrorCode(int code){
        // For example, code 2 returns 1002, 12 returns -2, and 7 is returned unchanged.
        if(code==2){
            return 1002;
        }else if(code==12){
            return -2;
        }else{
            return code;
        }
    }


    public interface ApiCheckCallback{
        /**
         * Called once per checkApi call with a non-null callback, on the main thread, for success
         * and failure alike, so implementations must tell outcomes apart by the code.
         */
        void onCheckSuccess(int code);
    }


}
