/*
 * Runs one ESPTouch Wi-Fi provisioning attempt at a time on a background AsyncTask and reports the
 * outcome to a uni-app JS callback as a JSON object with code, msg and data. onStart turns the
 * options' SSID, password and BSSID into bytes, cancels any task held in the static mTask, and
 * starts a new task. onStop only cancels. The task builds the library's EsptouchTask on the worker
 * thread and waits for one device result. Then, on the main thread, it maps that result to code
 * 200, -1, -2 or -3 and clears mTask.
 */
package com.telnovik.ubase.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.telnovik.ubase.R;
import com.telnovik.ubase.bean.EspTouchOptions;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.lang.ref.WeakReference;
import java.util.List;

public class EspTouchUtils {
    private static final String TAG = "EspTouchUtils";
    /**
     * The task started by the latest onStart. The task sets it back to null when it finishes,
     * unless a newer task has already replaced it.
     */
    private static EsptouchAsyncTask mTask;
    public static void onStart(Context context, EspTouchOptions options, UniJSCallback callback){
        LogUtils.e(TAG,"onStart");
        String SSID = options.getSSID();
        String BSSID = options.getBSSID();
        String password = options.getPassword();
        byte[] ssid = ByteUtil.getBytesByString(SSID);
        byte[] pwd = ByteUtil.getBytesByString(password);
        byte[] bssid = TouchNetUtil.parseBssid2bytes(BSSID);

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, which leaves the mTask
        // assigned just below in place.
        if (null != mTask) {
            mTask.cancelEsptouch();
        }

        mTask = new EsptouchAsyncTask(context,callback);
        // The three arrays go in the order ssid, bssid, password, which is the order
        // doInBackground reads back by index.
        mTask.execute(ssid, bssid, pwd);
    }
    /**
     * Cancels the running task but leaves mTask set. The task clears mTask itself when its
     * onCancelled path runs.
     */
    public static void onStop(){
        LogUtils.e(TAG,"onStop");
        if (null != mTask) {
            mTask.cancelEsptouch();
        }
    }
    private static class EsptouchAsyncTask extends AsyncTask<byte[], IEsptouchResult, List<IEsptouchResult>> {
        /**
         * Held weakly so that a pending run does not keep the caller's context alive. If the
         * context is collected, every message falls back to an empty string.
         */
        private final WeakReference<Context> mContext;

        /**
         * Held weakly as well. If the JS callback has been collected by the time the task
         * finishes, the outcome is dropped without any report.
         */
        private final WeakReference<UniJSCallback> mCallback;

        /**
         * Guards mEsptouchTask between cancelEsptouch on the calling thread and doInBackground on
         * the worker. Either the cancel finds the built task and interrupts it, or the worker,
         * still holding the lock, sees isCancelled and interrupts the task itself.
         */
        private final Object mLock = new Object();

        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask(Context context,UniJSCallback  callback) {
            mContext = new WeakReference<>(context);
            mCallback = new WeakReference<>(callback);
        }

        /**
         * cancel(true) runs first so that isCancelled is already true if doInBackground has not
         * yet built the library task.
         */
        void cancelEsptouch() {
            cancel(true);
            synchronized (mLock) {
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(IEsptouchResult... values) {
            // values[0] is the single result that the listener passes to publishProgress. It is
            // only logged, and only while the context is still reachable.
            Context context = mContext.get();
            if (context != null) {
                Log.i(TAG, "EspTouchResult: " + values[0]);
            }
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            Context context = mContext.get();
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                // Built on the worker thread, so a cancelEsptouch called before this point is
                // passed on here.
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setPackageBroadcast(false);
                mEsptouchTask.setEsptouchListener(result -> publishProgress(result));
                if (isCancelled()) {
                    mEsptouchTask.interrupt();
                }
            }
            // This call runs outside the lock, so cancelEsptouch can take the lock and interrupt
            // while the call blocks. The argument 1 asks for a single device result, which is why
            // only index 0 is read later.
            return mEsptouchTask.executeForResults(1);
        }

        /**
         * Cancelled by onStop or a later onStart: answers its callback as onPostExecute does (-2 once
         * the task saw the interrupt) but keeps a newer task in mTask.
         */
        @Override
        protected void onCancelled(List<IEsptouchResult> result) {
            EsptouchAsyncTask current = mTask;
            onPostExecute(result);
            if (current != this) {
                mTask = current;
            }
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            UniJSCallback callback = mCallback.get();

            // Cleared before the callback runs. onCancelled puts it back when a newer task has
            // already taken its place.
            mTask = null;

            // A missing list is reported as a timeout. The checks then run in the order cancelled
            // (-2), failed (-3), success (200), and each branch answers the callback once and
            // returns.
            if (result == null) {
                JSONObject object = new JSONObject();
                object.put("code",-1);
                object.put("msg",(( mContext != null && mContext.get()!=null) ? mContext.get().getString(R.string.timeout_not_completed) : ""));
                object.put("data",null);
                if(callback!=null){
                    callback.invoke(object);
                }
                return;
            }

            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled
            if (firstResult.isCancelled()) {
                JSONObject object = new JSONObject();
                object.put("code",-2);
                object.put("msg",(( mContext != null && mContext.get()!=null) ? mContext.get().getString(R.string.user_cancels) : ""));
                object.put("data",null);
                if(callback!=null){
                    callback.invoke(object);
                }
                return;
            }
            if (!firstResult.isSuc()) {
                JSONObject object = new JSONObject();
                object.put("code",-3);
                object.put("msg",(( mContext != null && mContext.get()!=null) ? mContext.get().getString(R.string.network_configuration_failed) : ""));
                object.put("data",null);
                if(callback!=null){
                    callback.invoke(object);
                }
                return;
            }

            JSONObject object = new JSONObject();
            object.put("code",200);
            object.put("msg",( mContext != null && mContext.get()!=null) ? mContext.get().getString(R.string.network_configuration_is_successful) : "");
            // data holds the library's result object itself, so fastjson and the bridge decide how
            // it is serialized.
            object.put("data",firstResult);

            if(callback!=null){
                callback.invoke(object);
            }
        }
    }
}
