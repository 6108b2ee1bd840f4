/*
 * Binds a client-side singleton to DownloadService and forwards download, pause, resume, cancel,
 * callback-update and query requests to it over the IService binder. While the binder is not
 * connected, a download is queued in mTaskList, and any other request records its kind in mMsgType
 * together with its file id and callback. The request then starts and binds the service. On
 * connection, mConnection posts the recorded kind to a main-looper handler, which reissues the
 * call and flushes queued downloads through checkAndDoDownload. init must run first, because it
 * sets the static context, parameter checker, DAO and task list that the other methods use.
 */
package com.jalmelio.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.jalmelio.downloader.control.ParamsChecker;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.LogUtils;
import com.nornedex.comics.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载器的客户端,主要功能为全局初始化数据、包装Service、提供下载、暂停下载、取消下载的接口
 */
public class MXDownloadClient {
    private static final String TAG = "ZGP";
    /**
     * Set by init; every network check, service start, bind and broadcast in this class uses it.
     */
    public static Context mContext;
    private static MXDownloadClient mInstance;
    /**
     * Binder proxy; null until onServiceConnected and again after a disconnect. Each request tests
     * it to choose between a direct remote call and initService.
     */
    public static IService mService;

    /**
     * Validates each entity and callback in startDownload before anything is sent to the service.
     */
    private static ParamsChecker mParamsChecker;
    /**
     * Local store for the query methods and removeTaskByDownType, which read it directly without
     * the service.
     */
    private static FileEntityDao mEntityDao;
    /**
     * 当Service未准备好时,暂存下载任务,当Service准备完毕时开始执行任务
     */
    private static ArrayList<DownTask> mTaskList;
    /**
     * Holds the kind of the last requested operation. The bind callback replays it through the
     * handler after connecting, so only the most recent call made while disconnected is retried,
     * besides any queued downloads; earlier ones are lost.
     */
    private int mMsgType = 1001;
    /**
     * Id of the last pause, resume, cancel, update or query request; the handler reads it when
     * replaying that request after binding.
     */
    private String mFileId;
    /**
     * Set only by resumeDownload and updateCallback.
     */
    private Callback mCallback;

    /**
     * 初始化,传入Context并设置是否在Logcat中显示log
     *
     * @param context   传入Application的Context
     * @param showLog 是否在Logcat中显示log
     */
    public static void init(Context context, boolean showLog) {
        mContext = context;
        if (mParamsChecker == null) {
            mParamsChecker = new ParamsChecker();
        }
        if (mEntityDao == null) {
            mEntityDao = new FileEntityDao(context);
        }
        LogUtils.mIsShowLog = showLog;
        // The singleton is created here, so later getInstance calls just return it.
        mInstance = getInstance();
        // A fresh empty list is made on every init call, so downloads queued before a repeated
        // init are no longer sent.
        mTaskList = new ArrayList<>();
    }

    /**
     * 语法糖,缺省默认显示log
     *
     * @param context
     */
    public static void init(Context context) {
        init(context, true);
    }

    /**
     * 为什么不直接返回mService?
     * 因为此时service未必已经连接成功,直接使用可能会报空指针.
     * 使用该方法之后,Service在连接成功回调中获取到mService之后再执行请求处理中的方法
     *
     * @return MXDownloaderClient的单例
     */
    public static MXDownloadClient getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads racing through the first call from each creating one.
        if (mInstance == null) {
            synchronized (MXDownloadClient.class) {
                if (mInstance == null) {
                    mInstance = new MXDownloadClient();
                }
            }
        }
        return mInstance;
    }

    public ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.e("onServiceDisconnected");
            // With mService null, every later request goes through initService again.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.e("onServiceConnected");
            mService = IService.Stub.asInterface(service);
            if (null != mService) {
                LogUtils.e("连上以后mService->" + mService);
                Message paramMessage = Message.obtain();
                // When the recorded kind is not a download but downloads are queued, 1001 is
                // posted first so the queue is flushed before the replayed request. For example,
                // download(A) then pauseDownload("x") while disconnected leaves mMsgType 1002 and
                // one queued task, and the handler gets 1001 and then 1002.
                if (mMsgType != 1001 && null != mTaskList && mTaskList.size() > 0) {
                    mHandler.sendEmptyMessage(1001);
                }
                paramMessage.what = mMsgType;
                mHandler.sendMessage(paramMessage);
            }
        }
    };

    /**
     * Runs on the main thread, so replayed requests execute one at a time in the order they were
     * posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the service disconnects again before the message runs, the message is dropped
            // without retry.
            if (mService != null) {
                try {
                    switch (msg.what) {
                        case 1001:
                            // 将任务队列发送到Service
                            checkAndDoDownload(null, null);
                            break;
                        case 1002:
                            mService.pauseDownload(mFileId);
                            break;
                        case 1004:
                            // Uses the callback passed with the last resume or update request.
                            mService.resumeDownload(mFileId, mCallback);
                            break;
                        case 1005:
                            mService.updateCallback(mFileId, mCallback);
                            break;
                        case 1003:
                            mService.cancelDownload(mFileId);
                            break;
                        case 1006:
                            mService.pauseAllTask();
                            break;
                        case 1007:
                            mService.resumeAllTask();
                            break;
                        case 1009:
                            mService.queryById(mFileId);
                            break;


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 执行初始化动作
     */
    private void initService() {
        // Starting the service, as well as binding it, keeps it running after an unbind;
        // BIND_AUTO_CREATE creates it when the bind is made.
        Intent intent = new Intent(mContext, DownloadService.class);
        mContext.startService(intent);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 开始下载
     *
     * @param entity，任务描述
     */
    public void download(FileEntity entity) {
        try {
            // Any exception from the two-argument download is printed here rather than reaching
            // the caller.
            download(entity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重载的开始下载
     *
     * @param entity，任务描述
     * @param callback        ，BN通过AIDL实现的回调
     */
    public void download(FileEntity entity,
                         Callback callback) {
        String pkgName = entity.packageName;
        if (null == callback) {
            // Supplies a no-op callback so startDownload always has a non-null callback to pass to
            // the service and to call onData or onFail on.
            callback = new Callback.Stub() {
                @Override
                public void onStart() throws RemoteException {
                }

                @Override
                public void onData(FileEntity entity) throws RemoteException {
                }

                @Override
                public void onSuccess() throws RemoteException {
                }

                @Override
                public void onStop() throws RemoteException {
                }

                @Override
                public void onFail(String msg) throws RemoteException {
                }

                @Override
                public void onProgress(long mReadBytes, long mTotalBytes)
                        throws RemoteException {
                }

                @Override
                public void onPause() throws RemoteException {
                }

                @Override
                public void onPending() throws RemoteException {
                }
            };
        }
        // Resetting to 1001 makes the next connection flush the queue rather than replay an older
        // request.
        mMsgType = 1001;
        LogUtils.e("mCallback->" + callback);
        LogUtils.e("包名->" + pkgName);
        // 服务未连接
        if (null == mService) {
            LogUtils.e("client.mService==null,需要initService");
            // 还未准备好，将任务暂存
            DownTask task = new DownTask();
            task.setCallback(callback);
            task.setEntity(entity);
            // Deduplicated by entity id, so a second request for the same id while disconnected
            // keeps the first task and its callback.
            if(!isTaskExist(entity.id)){
                mTaskList.add(task);
            }
            initService();
        } else {
            checkAndDoDownload(entity, callback);
        }
    }
    /**
     * Compares the argument with the id of each queued entity; returns false for a null or empty
     * list, and also when an exception is caught, for example a null argument.
     */
    private boolean isTaskExist(String pkgName){
        try {
            if(mTaskList!=null&&mTaskList.size()>0){
                for(int i=0;i<mTaskList.size();i++){
                    DownTask task=mTaskList.get(i);
                    if(task!=null&&task.getEntity()!=null&&pkgName.equals(task.getEntity().id)){
                        return true;
                    }
                }
            }else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 暂停下载
     *
     * @param pkgName，文件ID
     * @return String，请求结果
     */
    public String pauseDownload(String pkgName) {
        // The result is "success", a no-network or empty-id message, or the service's own answer.
        // It stays "success" when the call is only deferred until binding.
        String result = "success";
        // With no network nothing is recorded, so nothing is replayed later.
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            result = "无网络";
        } else {
            LogUtils.e("发起暂停请求:" + pkgName);
            // Recorded before the id is validated, so mMsgType and mFileId change even when the id
            // is empty.
            mMsgType = 1002;
            mFileId = pkgName;
            try {
                if (TextUtils.isEmpty(pkgName)) {
                    result = "文件ID为空";
                } else if (null != mService) {
                    LogUtils.e("Service已连接");
                    result = mService.pauseDownload(pkgName);
                } else {
                    LogUtils.e("Service未连接");
                    initService();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 取消下载
     *
     * @param pkgName，文件ID
     * @return String，请求结果
     */
    public String cancelDownload(String pkgName) {
        LogUtils.e("cancelDownload()");
        String result = "success";
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            result = "无网络";
        } else {
            // Same flow as pauseDownload; when disconnected, the cancel is replayed with this id
            // once bound.
            mMsgType = 1003;
            mFileId = pkgName;
            try {
                if (TextUtils.isEmpty(pkgName)) {
                    result = "文件ID为空";
                } else if (null != mService) {
                    result = mService.cancelDownload(pkgName);
                } else {
                    initService();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same shape as pauseDownload, but the id and callback are validated before they are stored.
     * The connected path returns the service's result directly.
     */
    public String updateCallback(String filePkgName, Callback callback) {
        String result = "success";
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            result = "无网络";
        } else {
            // Set before validation, so a rejected update still replaces the recorded request
            // kind.
            mMsgType = 1005;
            if (TextUtils.isEmpty(filePkgName)) {
                result = "文件ID为空";
            } else if (null == callback) {
                result = "要更新的Callback为空";
            } else {
                mFileId = filePkgName;
                mCallback = callback;
                try {
                    if (null != mService) {
                        return mService
                                .updateCallback(filePkgName,
                                        callback);
                    } else {
                        initService();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 继续下载
     *
     * @param pkgName，文件ID
     * @return String，请求结果
     */
    public String resumeDownload(String pkgName, Callback callback) {
        String result = "success";
        if (!NetworkUtils.isNetworkConnected(mContext)) {
            result = "无网络";
        } else {
            LogUtils.e("发起继续下载请求");
            mMsgType = 1004;
            mFileId = pkgName;
            // Stored for the replay path; the handler passes this callback to resumeDownload after
            // binding.
            mCallback = callback;
            try {

                if (TextUtils.isEmpty(pkgName)) {
                    result = "文件ID为空";
                } else if (null != mService) {
                    result = mService.resumeDownload(pkgName, callback);
                } else {
                    initService();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Drains the queue first in, first out by always sending index 0 and removing it only after
     * startDownload returns, then sends the given entity. For example, queue [A, B] with entity C
     * sends A, B, C. A RemoteException stops the loop and leaves the failed task and those after
     * it queued.
     */
    private void checkAndDoDownload(FileEntity entity,
                                    Callback callback) {
        try {
            if (null != mTaskList && mTaskList.size() > 0) {
                // 将列表中的任务集发送给Service
                while (mTaskList.size() > 0) {

                    startDownload(mTaskList.get(0).getEntity(),
                            mTaskList.get(0).getCallback());
                    mTaskList.remove(0);

                }
            }
            if (null != entity) {
                startDownload(entity, callback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void startDownload(FileEntity entry,
                               Callback callback) throws RemoteException {
        LogUtils.e("checkAndDoDownload.callback->" + callback);
        // 检查传入的参数
        String result = mParamsChecker.checkParams(entry, callback, mContext);
        LogUtils.e("参数检查结果：" + result);
        switch (result) {
            case "success":
                LogUtils.e("参数检查结果mCallback：" + callback);
                if (null != callback) {
                    // The callback receives the entity before the service is asked to download it.
                    callback.onData(entry);
                    mService.download(entry, callback);
                }
                break;

            case "文件已存在":
                // An existing file is skipped silently, with no callback or broadcast.
                break;
            default:
                // Marks the entity failed. Entities of type AD_BROADCAST report the checker's
                // message by broadcast; all others report it through callback.onFail.
                entry.fileState = FileState.STATE_FAIL;
                if (entry.downType == DownType.AD_BROADCAST) {
                    BroadcastUtil.sendFileBroadcast(mContext, result, entry);
                } else {
                    callback.onFail(result);
                }
                break;
        }
    }

    /**
     * Returns the callback of the first queued task whose entity id matches, or null if none
     * matches or the queue is empty.
     */
    private Callback getCallback(String id) {
        if (mTaskList != null && mTaskList.size() > 0) {
            for (int i = 0; i < mTaskList.size(); i++) {
                if (mTaskList.get(i) != null
                        && mTaskList.get(i).getEntity() != null && id.equals(mTaskList.get(i).getEntity().id)) {
                    return mTaskList.get(i).getCallback();
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 提供暂停所有下载任务的接口
     */
    public void pauseAllTask() {
        // Unlike resumeAllTask, this runs without checking the network.
        mMsgType = 1006;
        try {
            if (null == mService) {
                initService();
            } else {
                mService.pauseAllTask();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 有网络时,提供继续下载所有下载任务的接口
     */
    public void resumeAllTask() {
        // Without a network nothing is recorded or sent.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            mMsgType = 1007;
            try {
                if (null == mService) {
                    initService();
                } else {
                    mService.resumeAllTask();
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 查询是否存在某个文件
     *
     * @param pkgName 文件Id
     * @return FileEntity
     */
    public FileEntity queryById(String pkgName) {
        // When disconnected this returns null; the query is reissued after binding, but the
        // handler discards its result.
        FileEntity entity = null;
        mFileId = pkgName;
        mMsgType = 1009;
        try {
            if (!TextUtils.isEmpty(pkgName)) {
                if (null == mService) {
                    initService();
                } else {
                    entity = mService.queryById(pkgName);
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public FileEntity queryByPkgName(String pkgName) {

        // Answered from the local DAO, so no service connection is needed; an empty name gives
        // null.
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        return mEntityDao.queryByPkgName(pkgName);

    }

    public List<FileEntity> queryAllTask() {
        // Reads every stored entity from the local DAO.
        return mEntityDao.queryAll();

    }

    public void removeTaskByDownType(DownType downType) {
        LogUtils.e("removeTaskByDownType()");
        // Matches the down_type column against the enum constant's name.
        List<FileEntity> list = mEntityDao.queryByCondition("down_type", downType.name());
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FileEntity entity=list.get(i);
                if(null!=entity&&!TextUtils.isEmpty(entity.id)){
                    // Without a network cancelDownload sends nothing, but the row below is still
                    // deleted.
                    cancelDownload(entity.id);
                    mEntityDao.deleteById(entity.id);
                }

            }
        }

    }
}
