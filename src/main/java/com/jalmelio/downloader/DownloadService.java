/*
 * Runs the download manager as an Android service: remote clients call the AIDL binder to start,
 * pause, resume, cancel or query downloads, and the service files each task into one of three
 * shared lists (pending, downloading, paused) through a single DownloadQueue. Starting a task
 * saves the entity through FileEntityDao, then hands it to a FileDownloader built with mHandler.
 * Messages on that handler drive handleOperate, which relays each state to the task's callback,
 * clears finished or failed tasks and starts the next queued one. On success it also sends the
 * report requests described by the entity's report JSON and can open the downloaded file.
 */
package com.jalmelio.downloader;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.jalmelio.downloader.control.BroadcastManager;
import com.jalmelio.downloader.control.DownloadQueue;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.FileUtils;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.jalmelio.downloader.util.OkhttpUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every client request and every downloader message ends up changing the same static lists and the
 * database, so a state change should keep the entity's fileState, its list membership and its
 * stored record in step.
 */
public class DownloadService extends Service {

    /**
     * Static, so every instance of the service and the static getCallbackById share the one queue;
     * it is assigned in onCreate, and nothing here works before that has run.
     */
    private static DownloadQueue mDownloadQueue;// 下载队列，单例
    /**
     * These three public static lists are the targets handed to addTaskToQueue; a task is moved by
     * adding it to the new list and then removing it from the old one.
     */
    public static ArrayList<DownTask> mPendingQuques = new ArrayList<>();
    public static ArrayList<DownTask> mDownloadingQuques = new ArrayList<>();
    public static ArrayList<DownTask> mPausedQuques = new ArrayList<>();
    private final static String TAG = "ZGP";
    private FileEntityDao mEntityDao;
    /**
     * One receiver instance handles both the package broadcasts and the connectivity broadcasts
     * registered in onCreate.
     */
    private BroadcastManager mBroadcastManager;
    /**
     * Set true by pauseAllTasks and false by resumeAllTasks; no method shown here reads it.
     */
    public boolean mIsPauseAll = false;

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
        // The same stub instance is handed to every client that binds, so all clients act on the
        // same queue.
        return mBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化一个下载队列
        // 初始化数据层
        LogUtils.e("service onCreate()");
        // The null checks keep the existing queue, DAO and receiver if onCreate runs on an object
        // that already has them.
        if (mDownloadQueue == null) {
            mDownloadQueue = DownloadQueue.getInstance();
        }
        LogUtils.w("mDownloadQueue->" + mDownloadQueue);
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(getApplicationContext());
        }
        if (mBroadcastManager == null) {
            mBroadcastManager = new BroadcastManager();
        }
        //监听包安装广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);//系统环境增加了应用
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);//系统环境中的应用被替换
        // Package added and replaced broadcasts carry a package: data URI, so the filter matches
        // them only if this scheme is set.
        intentFilter.addDataScheme("package");
        registerReceiver(mBroadcastManager, intentFilter);
        //监听网络广播
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LogUtils.e("注册网络广播");
        // A second registration of the same receiver with a separate filter; the single
        // unregisterReceiver call in onDestroy removes both.
        registerReceiver(mBroadcastManager, intentFilter1);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    // 提供的AIDL类
    private IService.Stub mBinder = new IService.Stub() {
        //下载的方法
        @Override
        public void download(final FileEntity entity, final Callback callback)
                throws RemoteException {
            LogUtils.e("download().mDownloadQueue->" + mDownloadQueue);
            LogUtils.e("服务接收到 callback:" + callback);
            // A task with the same id that is already waiting or downloading is refused with
            // onFail, so an id is never queued twice from here; a paused task with that id is not
            // checked for.
            DownTask pendingTask = mDownloadQueue.isTaskPending(entity.id);
            if (pendingTask != null) {
                LogUtils.e("任务已经在等待队列中：" + mDownloadingQuques.size());
                callback.onFail("下载失败，任务正在等待下载中");
                // The toast goes through toastHandler, which runs on the main looper, so it is
                // shown on the UI thread whatever thread called download; code 4 means still
                // waiting, code 1 means already downloading.
                new Thread() {
                    public void run() {
                        Message msg = Message
                                .obtain();
                        msg.what = 4;
                        msg.obj = entity.needToast;
                        toastHandler.sendMessage(msg);
                    }

                }.start();
                //如果当前的任务正在下载
            } else if (mDownloadQueue.isTaskDownloading(entity.id) != null) {
                LogUtils.e("任务已经在下载队列中：");
                callback.onFail("下载失败，任务已经在下载中");
                new Thread() {
                    public void run() {
                        Message msg = Message
                                .obtain();
                        msg.what = 1;
                        msg.obj = entity.needToast;
                        toastHandler.sendMessage(msg);
                    }

                }.start();
            } else {
                //任务开始准备下载
                DownTask task = new DownTask();
                task.setEntity(entity);
                task.setCallback(callback);
                // The record is written before the task is queued, so the updateRecord made by
                // startDownload or by later pause and resume steps finds a stored row for this id.
                judgeAddOrUpdateDataBase(entity); //先去数据库查找
                judgeAddPengingorDownload(task); //先进队列 然后再下载
            }
        }
        //暂停下载的方法

        @Override
        public String pauseDownload(String appId) {
            // Returns "success" when the task is found in the pending or downloading list, a
            // message string when it is in neither, and also "success" if any step throws.
            LogUtils.e("Service接收到暂停请求");
            try {
                String result = "success";//默认返回结果是success
                DownTask pending = mDownloadQueue.isTaskPending(appId);//判断当前的任务是不是在等待中
                LogUtils.e("先判断任务在不在等待队列中:" + pending);
                // A waiting task has no downloader yet, so the service itself marks it paused,
                // tells the client, saves the state and moves it from the pending list to the
                // paused list.
                if (pending != null) {//在等待队列中
                    FileEntity entity = pending.getEntity();
                    Callback callback = pending.getCallback();
                    LogUtils.e("任务还在等待对列");
                    entity.fileState = FileState.STATE_PAUSE;
                    // AD_BROADCAST tasks report through a broadcast carrying the entity; every
                    // other type reports through its stored callback.
                    if (entity.downType == DownType.AD_BROADCAST) {
                        //发广播
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(), null, entity);
                    } else {
                        //回调回退
                        callback.onPause();
                    }
                    mEntityDao.updateRecord(entity);
                    //放入暂停队列
                    mDownloadQueue.addTaskToQueue(pending, mPausedQuques);
                    //移除等待列表
                    mDownloadQueue.removePendingTask(pending);
                    return result;
                }
                //进行判断是不是在下载列表中

                DownTask downing = mDownloadQueue.isTaskDownloading(appId); //判断当前的任务是不是在下载过程中
                LogUtils.e("判断任务在不在下载队列中:" + downing);
                // For a running task only the shared entity's fileState is changed here; no list
                // move happens in this method, and the STATE_PAUSE branch of handleOperate is
                // where a downloading task moves to the paused list.
                if (downing != null) {//任务正在下载中
                    LogUtils.e("任务正在下载中");
                    downing.getEntity().fileState = FileState.STATE_PAUSE;
                    return result;
                }
                LogUtils.e("任务没有在下载，无法暂停");
                // Reached for unknown ids and for tasks that are already paused.
                result = "任务没有在下载，无法暂停";
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, which is printed and not reported to the caller.
            return "success";
        }

        //重新开始下载的方法
        @Override
        public String resumeDownload(String appId, Callback callback) {
            // The callback passed in is used only to report a refusal; a resumed paused task keeps
            // the callback stored on it, which updateCallback can replace.
            LogUtils.e("Service接收到继续下载请求");
            try {
                //取到该任务
                DownTask task = mDownloadQueue.isTaskExist(appId);
                // isTaskExist covers all three lists, so a null here means the id is in none of
                // them.
                if (task == null) {
                    LogUtils.e("任务在Service中不存在");
                    return "任务在Service中不存在";

                } else {
                    //判断是不是在等待队列中
                    DownTask sactiveTask = mDownloadQueue.isTaskPending(appId);
                    // Waiting or downloading tasks cannot be resumed; the refusal goes out as a
                    // broadcast with a message and no entity for AD_BROADCAST, or through onFail
                    // otherwise, and the same text is returned.
                    if (sactiveTask != null) {
                        String result = "任务正在等待下载中";
                        FileEntity entity = sactiveTask.getEntity();
                        if (entity.downType == DownType.AD_BROADCAST) {
                            BroadcastUtil.sendFileBroadcast(getApplicationContext(), result, null);
                        } else {
                            callback.onFail(result); //callback
                        }
                        return result;
                    }
                    LogUtils.e("任务不在等待队列中");
                    //判断是不是在下载的队列中
                    DownTask DownTask = mDownloadQueue.isTaskDownloading(appId);
                    LogUtils.e("task->" + DownTask);
                    if (DownTask != null) {
                        String result = "任务正在下载中";
                        FileEntity entity = DownTask.getEntity();
                        if (entity.downType == DownType.AD_BROADCAST) {
                            BroadcastUtil.sendFileBroadcast(getApplicationContext(), result, null);
                        } else {
                            callback.onFail(result); //callback
                        }
                        return result;
                    }
                    LogUtils.e("任务不是在下载队列中");
                    //继续下载 先判断暂停队列有没有，然后修改数据库状态，判断是不是可以下载，如果可以加入下载队列，如果不行 加入等待队列

                    DownTask pauseTask = mDownloadQueue.isTaskPaused(appId);
                    // If the task is in none of the pending, downloading or paused checks, nothing
                    // is queued and the method still returns "success".
                    if (pauseTask != null) {
                        LogUtils.e("任务在暂停队列中");
                        FileEntity entity = pauseTask.getEntity();
                        mEntityDao.updateRecord(entity);
                        // judgeAddPengingorDownload adds the task to the downloading or pending
                        // list before it is removed from the paused list, so the task stays in one
                        // of the lists the whole time.
                        judgeAddPengingorDownload(pauseTask);
                        //从暂停队列中移除
                        mDownloadQueue.removePauseTask(pauseTask);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "success";
        }

        @Override
        public String cancelDownload(String appId) {
            LogUtils.e("Service-->cancelDownload()");
            // The task is cleared at once whatever its state, and the result is always "success",
            // even for an unknown id.
            clearTask(appId, true);
            return "success";
        }

        //回调接口，应对不同的回调接口。
        @Override
        public String updateCallback(String appId, Callback callback) {
            LogUtils.e("Service  updateCallback():" + callback);
            String result = "success";
            // Replacing the callback lets a client that bound again take over the progress and
            // state callbacks of a task already in any of the three lists.
            DownTask DownTask = mDownloadQueue.isTaskExist(appId);
            if (DownTask != null) {
                DownTask.setCallback(callback);
            } else {
                LogUtils.e("任务不存在");
                result = "任务不存在";
            }
            return result;
        }

        @Override
        public void pauseAllTask() {
            LogUtils.e("service pauseAllTask()");
            pauseAllTasks();
        }

        @Override
        public void resumeAllTask() {
            LogUtils.e("service resumeAllTask()");
            resumeAllTasks();
        }

        @Override
        public FileEntity queryById(String id) {
            LogUtils.e("service queryById()" + id);
            // Returns the live entity from the queue, not the stored copy, and may drop the task
            // as a side effect; see queryTask.
            return queryTask(id);
        }

    };

    /**
     * Returns null when the id is in none of the lists; relies on mDownloadQueue having been set
     * by onCreate.
     */
    public static Callback getCallbackById(String id) {
        DownTask downTask = mDownloadQueue.isTaskExist(id);
        if (downTask != null) {
            Callback callback = downTask.getCallback();
            return callback;
        } else {
            return null;
        }
    }

    private void judgeAddPengingorDownload(DownTask task) {
        // canDownload decides between starting now and waiting; in the start branch startDownload
        // sets the state to downloading, in the wait branch the state is set to pending here and
        // the client is told.
        if (mDownloadQueue.canDownload()) {
            LogUtils.e("任务可以直接下载：");
            mDownloadQueue.addTaskToQueue(task, mDownloadingQuques);
            LogUtils.e("下载队列中有几个正在下载" + mDownloadingQuques.size());
            startDownload(task);
        } else {
            LogUtils.e("任务需要等待下载：");
            mDownloadQueue.addTaskToQueue(task, mPendingQuques);
            // The state is set after the task is added to the pending list, so the entity the
            // client receives already reads STATE_PENDING.
            task.getEntity().fileState = FileState.STATE_PENDING;
            if (task.getEntity().downType == DownType.AD_BROADCAST) {
                //发广播
                BroadcastUtil.sendFileBroadcast(getApplicationContext(), null, task.getEntity());
            } else {
                //callback
                try {
                    task.getCallback().onPending();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void judgeAddOrUpdateDataBase(FileEntity entity) {
        // Insert when no row exists for this id, otherwise overwrite it, so calling this twice for
        // the same entity leaves one row.
        if (mEntityDao.queryById(entity.id) == null) {
            mEntityDao.addRecord(entity);
        } else {
            mEntityDao.updateRecord(entity);
        }
    }

    private FileEntity queryTask(String appId) {
        // The task is returned only when it is both in the queue and in the database; if either
        // side is missing, both are removed, so a task queued without a stored row is dropped and
        // null is returned.
        DownTask task = mDownloadQueue.isTaskExist(appId);
        FileEntity databaseEntity = mEntityDao.queryById(appId);
        FileEntity entity = null;
        if (task != null && databaseEntity != null && task.getEntity() != null) {
            entity = task.getEntity();
        } else {
            mDownloadQueue.removeTask(appId);
            mEntityDao.deleteById(appId);
        }
        return entity;
    }

    //查看本地数据库有没有，有就作为新任务加入队列
    private String checkDatabase(String appId, Callback callback) {
        // Rebuilds a task from the stored record with the given callback and queues it as new;
        // returns "任务不存在" when no record exists, otherwise "一个新任务在执行".
        String resultStatus = "任务不存在";
        FileEntity entity = mEntityDao.queryById(appId);
        if (entity != null) {
            resultStatus = "一个新任务在执行";
            entity.fileState = FileState.STATE_PENDING;
            DownTask dTask = new DownTask();
            dTask.setCallback(callback);
            dTask.setEntity(entity);
            judgeAddPengingorDownload(dTask);
        }
        return resultStatus;
    }

    public void pauseAllTasks() {
        try {
            LogUtils.e(" pauseAllTasks()");
            // Pending and downloading tasks are gathered into one list and each one is marked
            // paused, reported, added to the paused list, taken out of the pending list if it is
            // there, and saved.
            mIsPauseAll = true;
            Log.e("hh", "pauseAllTasks().mDownloadQueue->" + mDownloadQueue);
            ArrayList<DownTask> lists = mDownloadQueue.getPendingQueues(); //得到在等待的任务队列中任务
            LogUtils.e("等待中的任务有list.size->" + lists.size());
            LogUtils.e("下载中的任务有list.size->" + mDownloadQueue.getDownloadingQueues().size());
            // Downloading tasks stay in the downloading list here; only their entity state changes
            // to paused, and a RemoteException from any onPause stops the loop for the remaining
            // tasks.
            lists.addAll(mDownloadQueue.getDownloadingQueues());//加上下载的，总共的
            LogUtils.e("加上等待的共有的list.size->" + lists.size());
            if (lists.size() > 0) {
                for (int i = 0; i < lists.size(); i++) {
                    DownTask DownTask = lists.get(i);//取出下载任务
                    FileEntity entity = DownTask.getEntity();//取出entity
                    Callback callback = DownTask.getCallback();//取出callback;
                    entity.fileState = FileState.STATE_PAUSE;//进行状态更新
                    if (entity.downType == DownType.AD_BROADCAST) {
                        BroadcastUtil.sendFileBroadcast(getApplicationContext(), null, entity);
                    } else {
                        callback.onPause(); //正常的流程发送回调
                    }
                    mDownloadQueue.addTaskToQueue(DownTask, mPausedQuques); //加入暂停队列
                    // Only pending tasks are removed here; a downloading task ends up in both the
                    // paused and downloading lists until handleOperate's STATE_PAUSE branch
                    // removes it from the downloading list.
                    if (mDownloadQueue.isTaskPending(entity.id) != null) {
                        mDownloadQueue.removePendingTask(DownTask);
                    }
                    mEntityDao.updateRecord(entity); //数据库数据状态更新
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resumeAllTasks() {
        LogUtils.e(" resumeAllTasks()");
        // Each paused task goes to the downloading list while canDownload allows it and to the
        // pending list after that, so with room for two, three paused tasks give two started and
        // one pending.
        mIsPauseAll = false;
        ArrayList<DownTask> lists = mDownloadQueue.getPausedQueues();
        LogUtils.e(" resumeAllTasks().lists->" + lists);
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                //改变数据库状态
                DownTask DownTask = lists.get(i);
                FileEntity entity = DownTask.getEntity();
                // Ensures a row exists before the updateRecord below, in case the record was
                // deleted while the task was paused.
                judgeAddOrUpdateDataBase(entity);
                if (mDownloadQueue.canDownload()) {
                    LogUtils.e(" resumeAllTasks().mDownloadQueue.canDownload()->" + mDownloadQueue.canDownload());
                    // Setting downloading here is repeated by startDownload, which also saves the
                    // state.
                    entity.fileState = FileState.STATE_DOWNLOADING;
                    mDownloadQueue.addTaskToQueue(DownTask, mDownloadingQuques); //加入下载队列
                    startDownload(DownTask);  //开始下载
                } else { //下载队列已满，加入等待队列
                    entity.fileState = FileState.STATE_PENDING;
                    mDownloadQueue.addTaskToQueue(DownTask, mPendingQuques); //加入等待队列
                }
                mEntityDao.updateRecord(entity); //更新数据库
                // Removal from the paused list happens only after the task has been added to its
                // new list.
                mDownloadQueue.removePauseTask(DownTask); //从暂停队列中移除
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when it was created, which avoids an
        // IllegalArgumentException for a receiver that was never registered.
        stopSelf();
        if (mBroadcastManager != null) {
            unregisterReceiver(mBroadcastManager);
        }
        LogUtils.e("Service onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.w("Service onUnbind");
        return super.onUnbind(intent);
    }

    private void startDownload(DownTask task) {
        // Each call starts a new FileDownloader for the task, so it must only be called for a task
        // that has no downloader running.
        final FileEntity entity = task.getEntity();
        LogUtils.e("开始下载:");
        new Thread() {
            public void run() {
                Message msg = Message
                        .obtain();
                // Code 3 shows the start toast when the entity's needToast is true.
                msg.what = 3;
                msg.obj = entity.needToast;
                toastHandler.sendMessage(msg);
            }

        }.start();
        //开启线程，下载任务
        entity.fileState = FileState.STATE_DOWNLOADING;
        mEntityDao.updateRecord(entity); //更新
        // The downloader is given mHandler, the handler whose 5001 and 50010 messages lead to
        // handleOperate and doClear.
        FileDownloader downLoadThread =
                new FileDownloader(mHandler, task, getApplicationContext());
        downLoadThread.download();
    }

    // 下载器发过来的消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both message codes expect msg.obj to be a FileEntity; other codes are ignored.
            switch (msg.what) {
                case 50010:
                    doClear(msg);
                    break;
                case 5001:
                    handleOperate(msg);
                    break;
            }
        }
    };

    /**
     * Bound to the main looper, so toasts can be posted from any thread; msg.obj is the entity's
     * needToast flag and no toast is shown when it is false.
     */
    private Handler toastHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if((boolean)msg.obj)
                        Toast.makeText(DownloadService.this, "任务正在下载中", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if((boolean)msg.obj)
                        Toast.makeText(DownloadService.this, "开始下载....", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if((boolean)msg.obj)
                        Toast.makeText(DownloadService.this, "任务正在等待中", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public void doClear(Message msg) {
        // Clears the task whose entity came with the message, deleting its temporary file; the
        // next queued task is not started from here.
        FileEntity entity = (FileEntity) msg.obj;
        clearTask(entity.id, true);
    }

    private void handleOperate(Message msg) { //处理事务
        // Tells the task's callback about the new state (onData first, then the state call), does
        // any cleanup for that state, and then in every case asks the queue for the next task and
        // starts it.
        FileEntity entity = (FileEntity) msg.obj;
        Log.i(TAG, "handleOperate.entity->" + entity);
        DownTask DownTask;
        // Tasks in none of the lists, or with no callback, are not notified, but the cleanup steps
        // below for fail, success and cancel still run.
        switch (entity.fileState) {
            case STATE_PENDING: //等待中
                LogUtils.e("mHandler:STATE_PENDING");
                DownTask = mDownloadQueue.isTaskExist(entity.id);
                if (DownTask != null) { //如果存在队列中
                    if (DownTask.getCallback() != null) {
                        try {
                            DownTask.getCallback().onData(entity);
                            DownTask.getCallback().onPending();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case STATE_DOWNLOADING://下载中
                DownTask = mDownloadQueue.isTaskExist(entity.id);
                if (DownTask != null) {
                    if (DownTask.getCallback() != null) {
                        try {
                            DownTask.getCallback().onData(entity);
                            DownTask.getCallback().onProgress(entity.downloadSize, entity.totalSize);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // A failed task is cleared after the client is told, which removes its row, its list
            // entry and its temporary file.
            case STATE_FAIL: //失败。
                LogUtils.e("handler STATE_FAIL");
                DownTask = mDownloadQueue.isTaskExist(entity.id);
                if (DownTask != null) {
                    if (DownTask.getCallback() != null) {
                        try {
                            DownTask.getCallback().onData(entity);
                            DownTask.getCallback().onFail("下载失败");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                clearTask(entity.id, true);
                break;
            case STATE_SUCCESS:
                Log.i("hh", "success STATE_SUCCESS");
                DownTask = mDownloadQueue.isTaskExist(entity.id);
                if (DownTask != null) {
                    if (DownTask.getCallback() != null) {
                        try {
                            DownTask.getCallback().onData(entity);
                            DownTask.getCallback().onSuccess();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only THEME records are deleted at this step; other types are left to clearTask
                // below.
                removeRecord(entity); //删除记录
                downloadcompleteReportJson(entity);   //下载完成后去发送
                // The file opened is name + "." + extension inside targetFolder, the finished
                // file, not the temporary one.
                if (entity.autoOpen) { //如果是自动打开
                    File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                    // context, and the read grant lets the viewing app open the content URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".fileprovider", so it must match the
                    // FileProvider authority the app declares; the MIME type is guessed from the
                    // extension.
                    intent.setDataAndType(FileProvider.getUriForFile(MXDownloadClient.mContext,
                            MXDownloadClient.mContext.getPackageName() + ".fileprovider", file), MimeUtils.guessMimeTypeFromExtension(entity.extension));
                    // The install-start report is sent right after the viewer is launched, not
                    // after any install has finished.
                    MXDownloadClient.mContext.startActivity(intent);
                    //安装启动
                    installStartReportJson(entity);//安装启动上报
                }
                // Clearing after the reports lets both report methods read the entity before the
                // task leaves the queue.
                clearTask(entity.id, true);
                break;
            case STATE_PAUSE://暂停状态
                DownTask = mDownloadQueue.isTaskExist(entity.id);
                if (DownTask != null) {
                    if (DownTask.getCallback() != null) {
                        try {
                            DownTask.getCallback().onData(entity);
                            DownTask.getCallback().onPause();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // A pause confirmed by the downloader moves the task from the downloading list
                    // to the paused list, where resumeDownload and resumeAllTasks look for it.
                    mDownloadQueue.addTaskToQueue(DownTask, mPausedQuques);
                    mDownloadQueue.removeDownloadingTask(DownTask);
                }
                break;
            case STATE_ONSTART: //开始状态
                DownTask = mDownloadQueue.isTaskExist(entity.id);
                if (DownTask != null) {
                    if (DownTask.getCallback() != null) {
                        try {
                            DownTask.getCallback().onData(entity);
                            DownTask.getCallback().onStart();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case STATE_CANCEL:
                LogUtils.e("mHandler:STATE_CANCEL");
                DownTask dTask;
                dTask = mDownloadQueue.isTaskExist(entity.id);
                if (dTask != null) {
                    if (dTask.getCallback() != null) {
                        try {
                            dTask.getCallback().onData(entity);
                            dTask.getCallback().onStop();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A cancelled task is cleared like a failed one, so its stored row and temporary
                // file are removed.
                clearTask(entity.id, true); //从队列中移除
        }
        // Runs after every state, progress updates included, so any message can start a waiting
        // task once the queue reports one.
        DownTask nextDownTask = mDownloadQueue.getNextDownTask();
        LogUtils.e("还有下一个任务么->" + nextDownTask);
        if (nextDownTask != null) { //有就开始下载
            startDownload(nextDownTask);
        }
    }

    private void installStartReportJson(final FileEntity entity) {
        // Reads the "installstart" object of the entity's report JSON and sends up to three
        // reports in order: a POST to service.url, a statistics event from stat, and GET requests
        // to each entry of the url array; any exception ends the method and only its message is
        // logged.
        try {
            LogUtils.e("installStartReportJson()");
            LinkedHashMap<String, String> install_start_map = new LinkedHashMap<>();
            List<String> url_list = new ArrayList<>();
            LinkedHashMap<String, String> service_map = new LinkedHashMap<>();
            JSONObject jsonObject = new JSONObject(entity.stringReportJson);
            // A missing "installstart" object makes the next call throw, so none of the three
            // reports is sent.
            JSONObject isatrtobj = jsonObject.optJSONObject("installstart");
            LogUtils.e("installstart->" + isatrtobj);
            //service excute
            JSONObject serviceobj = isatrtobj.optJSONObject("service");
            if (serviceobj != null) {
                JSONObject service_body = serviceobj.optJSONObject("body");
                if (service_body != null) {
                    String source = service_body.optString("source");
                    String reportData = service_body.optString("reportData");
                    service_map.put("source", source.toString());
                    service_map.put("reportData", reportData.toString());
                    LogUtils.w("download service_map->" + service_map);
                }
                // The POST goes out even when service has no body, in which case the map is empty;
                // a missing url gives an empty string.
                String url = serviceobj.optString("url");
                entity.reportMethod = "post";
                // reportMethod is set on the shared entity just before each report, so the last
                // report sent decides the value left on it.
                OkhttpUtils.reportDataString(entity, url.toString(), service_map); //发送post请求

            }
            //stat excute
            JSONObject stat = isatrtobj.optJSONObject("stat");
            if (stat != null) {
                LogUtils.e("stat->" + stat);
                String name = stat.optString("name");
                // All objects in data are merged into one map, and a later key replaces an earlier
                // one; for [{"a":"1"},{"a":"2","b":"3"}] the event gets a=2 and b=3.
                JSONArray data = stat.optJSONArray("data");
                if (data != null && data.length() != 0) { //数组有数值
                    for (int j = 0; j < data.length(); j++) {
                        JSONObject json = new JSONObject(data.get(j).toString());
                        LogUtils.e("dataObj->" + json);
                        Iterator<?> iterator = json.keys();
                        while (iterator.hasNext()) {//遍历json对象
                            String key = iterator.next().toString();
                            String value = json.optString(key, "");//取出数据。
                            if (value != null) {
                                install_start_map.put(key, value);
                            }
                        }
                    }
                    LogUtils.e("install_start_map->" + install_start_map);
                    if (name != null && install_start_map != null) {
                        // The event is sent only when data holds at least one object.
                        MxStatisticsAgent.onEventNow(name, install_start_map); //发送事件统计
                    }
                }
            }
            //url  excute
            JSONArray urlarray = isatrtobj.optJSONArray("url");
            if (urlarray != null) {
                LogUtils.e("url->" + urlarray);
                for (int i = 0; i < urlarray.length(); i++) {
                    // Each entry must be a string; any other value throws ClassCastException,
                    // which the outer catch handles, so no GET is sent.
                    String url = (String) urlarray.get(i);
                    if (url != null) {
                        url_list.add(url);
                    }
                }
                entity.reportMethod = "get";
                // The GET requests are sent even when the array is empty.
                OkhttpUtils.reportDataList(entity, url_list, null);
            }

        } catch (Exception e) {
            LogUtils.i("e->" + e.getMessage());
            e.getStackTrace();
        }
    }

    private void removeRecord(FileEntity entity) { //删除记录
        if (entity != null) {
            switch (entity.downType) {
                case THEME:
                    LogUtils.e("删除主题文件下载记录:" + entity.id);
                    mEntityDao.deleteById(entity.id);
                    break;
                default:
                    break;
            }
        }
    }

    private void downloadcompleteReportJson(final FileEntity entity) {
        try {
            LinkedHashMap<String, String> download_map = new LinkedHashMap<>();
            List<String> url_list = new ArrayList<>();
            LinkedHashMap<String, String> service_map = new LinkedHashMap<>();
            // Same reading as installStartReportJson but from the "download" object; a missing
            // object is checked here, and the method returns without sending anything.
            JSONObject jsonObject = new JSONObject(entity.stringReportJson);
            JSONObject isatrtobj = jsonObject.optJSONObject("download");
            if (isatrtobj != null) {
                //service excute
                JSONObject serviceobj = isatrtobj.optJSONObject("service");
                if (serviceobj != null) {
                    JSONObject service_body = serviceobj.optJSONObject("body");
                    if (service_body != null) {
                        String source = service_body.optString("source");
                        String reportData = service_body.optString("reportData");
                        service_map.put("source", source.toString());
                        service_map.put("reportData", reportData.toString());
                    }
                    String url = serviceobj.optString("url");
                    entity.reportMethod = "post";
                    OkhttpUtils.reportDataString(entity, url.toString(), service_map); //发送post请求

                }
                //stat excute
                JSONObject stat = isatrtobj.optJSONObject("stat");
                if (stat != null) {
                    String name = stat.optString("name");
                    JSONArray data = stat.optJSONArray("data");
                    if (data != null && data.length() != 0) { //数组有数值
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject json = new JSONObject(data.get(j).toString());
                            LogUtils.e("dataObj->" + json);
                            Iterator<?> iterator = json.keys();
                            while (iterator.hasNext()) {//遍历json对象
                                String key = iterator.next().toString();
                                String value = json.optString(key, "");//取出数据。
                                if (value != null) {
                                    download_map.put(key, value);
                                }
                            }
                        }
                        if (name != null && download_map != null) {
                            MxStatisticsAgent.onEventNow(name, download_map); //发送事件统计
                        }
                    }
                }
                //url  excute
                JSONArray urlarray = isatrtobj.optJSONArray("url");
                if (urlarray != null) {
                    for (int i = 0; i < urlarray.length(); i++) {
                        String url = (String) urlarray.get(i);
                        if (url != null) {
                            url_list.add(url);
                        }
                    }
                    // The urls are joined with commas into downTracking; for ["u1","u2"] it
                    // becomes "u1,u2", and an empty array gives "".
                    entity.downTracking = getStr(url_list);
                    entity.reportMethod = "get";
                    if (entity.downTracking != null) {
                        // When getDownAndInstallTrackingList gives null, the joined string is sent
                        // as one report; otherwise the list it returns is sent.
                        if (entity.getDownAndInstallTrackingList(entity.downTracking) == null) {
                            OkhttpUtils.reportDataString(entity, entity.downTracking, null);
                        } else {
                            OkhttpUtils.reportDataList(entity, entity.getDownAndInstallTrackingList(entity.downTracking), null);
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Joins the strings with "," between them and none at either end, so ["a","b","c"] gives
     * "a,b,c", one item gives just that item, and null or empty gives "".
     */
    public String getStr(List<String> stringsList) {
        boolean flag = false;
        StringBuilder stringBuilder = new StringBuilder();
        if (stringsList != null && stringsList.size() > 0) {
            for (int i = 0; i < stringsList.size(); i++) {
                if (flag) {
                    stringBuilder.append(",");
                } else {
                    flag = true;
                }
                stringBuilder.append(stringsList.get(i));
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Removes the task from every list and may delete its stored row and a file; an id in no list
     * only logs and changes nothing.
     */
    private void clearTask(String appId, boolean isTemp) {  //移除任务
        LogUtils.e("clearTask():" + appId + "," + isTemp);
        DownTask downTask = mDownloadQueue.isTaskExist(appId);
        LogUtils.i("task——>" + downTask);
        if (downTask != null) {
            // Failed and cancelled tasks always lose their row; for other states the next check
            // decides.
            if (FileState.STATE_FAIL == downTask.getEntity().fileState || FileState.STATE_CANCEL == downTask.getEntity().fileState) { //失败或者取消
                mEntityDao.deleteById(appId);
            }
            // Only AD and AD_BROADCAST tasks keep their row, and only when not failed or
            // cancelled; for example a finished AD task keeps it, while a finished THEME task
            // loses it.
            if (!(downTask.getEntity().downType == DownType.AD || downTask.getEntity().downType == DownType.AD_BROADCAST)) {
                //不是广告类型就删除本地记录
                mEntityDao.deleteById(appId);
            }
            mDownloadQueue.removeTask(appId);
            // Every caller shown passes true, so the name + ".tmp" file in targetFolder is the one
            // deleted.
            if (isTemp) {
                LogUtils.i("mDownloadQueue.isTaskExist(id)->" + mDownloadQueue.isTaskExist(appId));
                File tempFile = new File(downTask.getEntity().targetFolder, downTask.getEntity().name + ".tmp");
                LogUtils.e("删除temp文件");
                if (tempFile.exists()) {
                    deleteFile(tempFile);
                }
            } else {
                File apkFile = new File(downTask.getEntity().targetFolder, downTask.getEntity().name + downTask.getEntity().extension);
                LogUtils.e("删除apk文件");
                if (apkFile.exists()) {
                    deleteFile(apkFile);
                }
            }
        } else {
            LogUtils.e("task不存在!返回");
        }
    }

    /**
     * Deletes a file, or a directory after deleting its contents one by one; a path that is
     * neither a file nor a directory is left alone.
     */
    private void deleteFile(File file) {
        if (file.isFile()) {
            FileUtils.deleteFileSafely(file);
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                FileUtils.deleteFileSafely(file);
            } else {
                // Children are deleted before their directory, since a directory with contents
                // cannot be deleted as a single file.
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
                FileUtils.deleteFileSafely(file);
            }
        }
    }

}
