/*
 * Downloads one file described by a FileEntity over HTTP on a background thread, resuming from a
 * partial .tmp file and reporting each state change to a Handler. download() starts the thread
 * that runs startDownload, which takes the resume offset from initFile, sends the ranged request
 * built by getRequest, writes the body through a RandomAccessFile and, once the sizes match, gives
 * the file its final name through renameFile. The entity is shared with the Handler, the DAO and
 * broadcasts, and its fileState is both the reported result and the write loop's stop condition.
 * Failures are logged to a daily crash file, reported to statistics, then turned into pause,
 * cancel, a THEME retry or failure.
 */
package com.jalmelio.downloader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalmelio.downloader.control.NotificationManager;
import com.jalmelio.downloader.db.FileEntityDao;
import com.jalmelio.downloader.entity.DownTask;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.Method;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.nornedex.comics.utils.NetworkUtils;
import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader {
    private static final String TAG = "ZGP";
	
	/**
	 * Latest failure text; it starts as a generic message and is replaced by the exception text or
	 * by the missing-cache-file message.
	 */
	private String mErrorMsg = "下载失败，出现未知错误";
	
	/**
	 * The download record taken from the task; the same object is handed to the Handler, the DAO
	 * and broadcasts, so each of them sees it as it changes.
	 */
	public FileEntity mEntity;
	private Handler mHandler;
	private FileEntityDao mEntityDao;
	private NotificationManager mNotifyManager;
	/**
	 * Day-level pattern used only to name the crash log, so every failure of one day appends to
	 * the same file.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private Context mContext;
	
	/**
	 * Only stores collaborators; nothing is fetched until download() is called.
	 */
	public FileDownloader(Handler handler, DownTask task, Context context) {
		mEntity = task.getEntity();
		mHandler = handler;
		mContext = context;
		if (mEntityDao == null) {
			mEntityDao = new FileEntityDao(context);
		}
		if (mNotifyManager == null) {
			mNotifyManager = new NotificationManager(context);
		}
	}

	/**
	 * Starts a new thread on each call; exceptions escaping startDownload are only printed, since
	 * failures are classified inside it.
	 */
	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						startDownload();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs the whole download on the calling thread and may call itself again for THEME retries,
	 * each call opening a new request and file handle on the same .tmp file.
	 */
	private void startDownload() {
	    
	    synchronized (this) {

            LogUtils.e("开启线程准备下载：");
            // Reported as STATE_ONSTART before any network work, then set to STATE_DOWNLOADING
            // just before the request.
            mEntity.fileState = FileState.STATE_ONSTART;
            notifyService();

            ResponseBody body;
            InputStream is = null;
            RandomAccessFile raf = null;

            // Ten-second connect, read and write timeouts; a stalled read throws and lands in the
            // failure handling below.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true);
            OkHttpClient client = builder.build();
            try {
                mEntity.fileState = FileState.STATE_DOWNLOADING;
                //保存到本地文件夹路径
                LogUtils.e("文件路径:" + mEntity.targetFolder + mEntity.name + ".tmp");
                // The .tmp suffix marks an unfinished file; getFilePath creates the folder if it
                // is missing and joins folder and name without adding a separator.
                File file = getFilePath(mEntity.targetFolder, mEntity.name + ".tmp");//获取文件路径
                // Resumes from an existing .tmp file. Its length becomes the start offset for the
                // request, and for the seek below when the server answers 206.
                long downloadLength = initFile(file);// 初始化文件信息
                //已经下载完成文件大小
                LogUtils.e("本地缓存文件大小:" + downloadLength);
                // Asks for every byte from downloadLength onward; an offset of 0 asks for the
                // whole file.
                Request request = getRequest(downloadLength, Method.GET);
                int bytesRead;
                byte[] buffer = new byte[4096];
                Response resp = client.newCall(request).execute();//服务器连接
                body = resp.body();
                LogUtils.e("body" + body);
                LogUtils.e("状态码：" + resp.code());
                LogUtils.e("文件类型：" + body.contentType());
                long contentLength = body.contentLength();
                is = body.byteStream();
                // The stream is opened before the status check, so the finally block still closes
                // it when this throws.
                if (!resp.isSuccessful()) {
                    throw new IOException("HTTP " + resp.code());
                }
                if (downloadLength > 0 && resp.code() != 206) {
                    downloadLength = 0;
                }
                // For AD_BROADCAST only, the response MIME type picks the final extension; a type
                // with no known extension keeps the entity's current one.
                if (mEntity.downType == DownType.AD_BROADCAST && body.contentType() != null) {
                    String mime = body.contentType().toString();
                    String exet = MimeUtils.guessExtensionFromMimeType(mime);
                    if (!TextUtils.isEmpty(exet)) {
                        mEntity.extension = exet;
                        LogUtils.i("exet->" + mEntity.extension);
                    }
                }

                // A 206 answer only holds what follows the requested offset, so the total is the
                // local part plus the body length. For example, 300 bytes already on disk and a
                // 700-byte body give a total of 1000. Any other success sends the whole file, so
                // the local part is dropped and the file rewritten from the start.
                mEntity.totalSize = downloadLength + contentLength;
                LogUtils.e("文件总大小------>" + mEntity.totalSize);
                // An empty answer ends here with no file write and no record update; the finally
                // block still closes the stream.
                if (mEntity.totalSize == 0) {
                    return;
                }
                raf = new RandomAccessFile(file, "rw");
                // Truncates the file to the resume offset, which empties it when the offset was
                // reset to 0 above.
                raf.setLength(downloadLength);
                LogUtils.e("raf------>" + raf);
                raf.seek(downloadLength);
                long count = 0;
                count = downloadLength / mEntity.totalSize;
                LogUtils.e("count------>" + count);
                long lastTime = System.currentTimeMillis();
                LogUtils.e("进来没------>" + mEntity.fileState);
                // Stops at end of stream, on a zero-length read, or once fileState is no longer
                // STATE_DOWNLOADING, so setting another state on the shared entity halts the
                // download after the current chunk.
                while ((bytesRead = is.read(buffer)) != -1 && FileState.STATE_DOWNLOADING.equals(mEntity.fileState) && bytesRead != 0) {
                    if (file.exists()) {
                        raf.write(buffer, 0, bytesRead);
                        // Read from the file length, so it includes the bytes that were already on
                        // disk before this run.
                        mEntity.downloadSize = raf.length();
                        long currentTime = System.currentTimeMillis();
                        // Progress goes out only when the whole percent rises above the last
                        // reported value and at least 500 ms have passed. For example, with a
                        // total of 1000, 250 bytes written, 20 last reported and 600 ms elapsed,
                        // 25 is reported and stored in count.
                        if ((mEntity.downloadSize * 100) / mEntity.totalSize > count && currentTime - lastTime >= 500) {
                            count = (mEntity.downloadSize * 100) / mEntity.totalSize;
                            lastTime = currentTime;
                            //广告栏广播通知
                            if (mEntity.downType != DownType.AD_BROADCAST)
                                notifyService();
                            else {
                                mEntity.fileState = FileState.STATE_DOWNLOADING;
                                Intent intentee = new Intent();
                                // This percentage is taken against contentLength, the length of
                                // this response's body, not totalSize; the entity itself travels
                                // as itemdata.
                                intentee.putExtra("filedownloadprogress", raf.length() * 100 / contentLength);
                                intentee.setAction("com.jalmelio.http.download.task.state");
                                intentee.putExtra("itemdata", mEntity);
                                // Limits delivery to receivers in this app's own package.
                                intentee.setPackage(mContext.getPackageName());
                                mContext.sendBroadcast(intentee);
                            }
                            // The progress notification is shown only when the entity asks for
                            // PROGRESS.
                            if (NotificationType.PROGRESS.equals(mEntity.notificationType)) {
                                mNotifyManager.showNotification(mEntity);//显示百分比
                                lastTime = currentTime;
                            }
                        }
                        continue;
                    } else {
                        // A .tmp file that vanished mid-download fails the task and ends the loop.
                        mEntity.fileState = FileState.STATE_FAIL;
                        mErrorMsg = "缓存文件不存在，下载失败";
                        break;
                    }
                }

                LogUtils.e("下载被中止：");
                // PHOTO downloads are finalized whenever the loop ended while still downloading,
                // without comparing sizes, and then also get the clear message.
                if (mEntity.downType == DownType.PHOTO && mEntity.fileState == FileState.STATE_DOWNLOADING) {
                    renameFile(file, mEntity);
                    mEntity.fileState = FileState.STATE_SUCCESS;
                }
                if (mEntity.downType == DownType.PHOTO) {
                    notifyServiceClear();
                }
                notifyService();
                // Other types are finalized only when every expected byte is on disk; a paused or
                // short download keeps its .tmp file for the next resume.
                if (mEntity.totalSize == mEntity.downloadSize) {
                    LogUtils.e("文件下载成功，mEntity.downloadSize->：" + mEntity.downloadSize);

                    LogUtils.e("file->" + file);
                    file = renameFile(file, mEntity);
                    LogUtils.e("file1->" + file);
                    mEntity.fileState = FileState.STATE_SUCCESS;
                    if (NotificationType.PROGRESS.equals(mEntity.notificationType)) {
                        notifyService();
                        mNotifyManager.showNotification(mEntity);
                    } else {
                        notifyService();
                    }

                    if (mEntity.downType == DownType.AD_BROADCAST) {
                        Intent intentee = new Intent();
                        intentee.putExtra("filedownloadprogress", raf.length() * 100 / contentLength);
                        intentee.setAction("com.jalmelio.http.download.task.state");
                        intentee.putExtra("itemdata", mEntity);
                        intentee.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intentee);
                    }
                }

                // Persists the final state and sizes so a later run can resume from them.
                mEntityDao.updateRecord(mEntity);//保存当前下载状态
                return;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("异常:" + e.toString());
                mErrorMsg = e.toString();


                // After an 800 ms wait the failure is sent to statistics and to the crash log
                // before the checks below choose the final state.
                SystemClock.sleep(800);
                statisticInfo("DownloadSDK_Down_Normal_Fail_ZGP", e.toString());

                saveCrashInfoFile(e);

                // Running out of space sets STATE_FAIL but does not return, so the checks below
                // can still change the state.
                if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("ENOSPC")) {
                    mEntity.fileState = FileState.STATE_FAIL;
                    LogUtils.e("存储空间不够异常");
                    notifyService();
                }

                // Without a network the task is paused and saved, keeping the .tmp file so a later
                // run resumes from its length.
                if (!NetworkUtils.isNetworkConnected(mContext)) {
                    LogUtils.e("无网络异常");
                    mEntity.fileState = FileState.STATE_PAUSE;
                    mEntityDao.updateRecord(mEntity);
                    notifyService();
                    return;
                }

                // Matched on the exception text; the task is marked cancelled and not saved.
                if (!TextUtils.isEmpty(e.toString()) && e.toString().contains("DeadObjectException")) {
                    LogUtils.e("出现DeadObjectException异常");
                    mEntity.fileState = FileState.STATE_CANCEL;
                    notifyService();
                    return;
                }

                // THEME retry chain: a URL with no incr suffix retries with retryUrl; one ending
                // in &incr=2 retries with retryUrl's &incr=2 replaced by &incr=3; one ending in
                // &incr=3 reports the final failure and falls through to the generic failure
                // below. Each retry is a recursive startDownload call that resumes from the same
                // .tmp file.
                if (DownType.THEME.equals(mEntity.downType)) {
                    if (mEntity.url.endsWith("&incr=2") || mEntity.url.endsWith("&incr=3")) {
                        if (mEntity.url.endsWith("&incr=2")) {
                            Log.e(TAG, "mEntity.url2:" + mEntity.url);
                            mEntity.url = mEntity.retryUrl.replaceAll("&incr=2", "&incr=3");
                            startDownload();
                            return;
                        } else if (mEntity.url.endsWith("&incr=3")) {
                            Log.e(TAG, "mEntity.url3:" + mEntity.url);
                            statisticInfo("DownloadSDK_Down_Final_Fail_ZGP", e.toString());
                            mEntity.fileState = FileState.STATE_FAIL;
                            notifyService();
                        }
                    } else {//优先用服务器返回的缺省数据进行重试，若还是下载不了采取替换
                        Log.e(TAG, "mEntity.url1:" + mEntity.url);
                        mEntity.url = mEntity.retryUrl;
                        startDownload();
                        return;
                    }
                }
                // Every failure that did not return above ends as STATE_FAIL.
                LogUtils.e("下载有异常么：" + e.toString());
                mEntity.fileState = FileState.STATE_FAIL;
                notifyService();
            } finally {
                // Closes both handles on every path, including the early returns and after a
                // recursive retry comes back.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                    }
                }
            }

        }
	}

    /**
     * Sends one statistics event whose map holds a type-specific key, then fail_info and fail_url,
     * in that insertion order. For example, a THEME failure sends fail_info_theme and fail_info,
     * both set to the message, plus the URL; types without a case here, such as PHOTO, send only
     * the last two.
     */
    private void statisticInfo(String key, String method) {
        if (mEntity != null) {
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            switch (mEntity.downType) {
                case AD:
                    map.put("fail_info_ad", method);
                    break;
                case THEME:
                    map.put("fail_info_theme", method);
                    break;
                case PLUGIN:
                    map.put("fail_info_plugin", method);
                    break;
                case OTHER:
                    map.put("fail_info_other", method);
                    break;
                case AD_BROADCAST:
                    map.put("fail_info_ad_broadcast", method);
                    break;
                default:
                    break;
            }
            map.put("fail_info", method);
            map.put("fail_url", mEntity.url);
            MxStatisticsAgent.onEvent(key, map);
        }
    }

    /**
     * Builds a timestamped stack trace with each chained cause and appends it to the day's crash
     * file; if building the text throws, a short error line is written instead and null is
     * returned.
     */
    private String saveCrashInfoFile(Exception ex) {
        StringBuffer sb = new StringBuffer();
        String fileName = null;
        try {
            sb.append("\r\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.flush();
            pw.close();
            String result = sw.toString();
            sb.append(result);
            fileName = writeFile(sb.toString());
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
            sb.append("an error occured while writing file...\r\n");
            writeFile(sb.toString());
        }
        return fileName;
    }

    /**
     * Appends to crash-<day>.log in the error-log folder, creating the folder first; append mode
     * lets repeated failures on one day share the file. I/O errors are only printed.
     */
    private String writeFile(String sb) {
        String fileName = null;
        try {
            fileName = "crash-" + formatter.format(new Date()) + ".log";
            File dir = new File(Constants.JALMELIO_FOLDER_ERROR_LOG);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(Constants.JALMELIO_FOLDER_ERROR_LOG + fileName, true);
            fos.write(sb.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }
	
	/**
	 * 获取文件保存路径
	 */
	private File getFilePath(String locationPath, String name) {
		// Joins folder and name by plain concatenation, so locationPath must end with a separator.
		File file = null;
		makeRootDirectory(locationPath);
		try {
			file = new File(locationPath + name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}
	
	/**
	 * 创建目录
	 * @param filePath 文件路径
	 */
	private void makeRootDirectory(String filePath) {
		// Creates only the last directory level with mkdir, so the parent must already exist;
		// errors are ignored.
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 检查文件,存在，获取文件信息
	 * @throws IOException
	 */
	private long initFile(File file) throws IOException {
		// A new file gives offset 0 and an existing one gives its length, which startDownload uses
		// as the resume offset; a null file also gives 0.
		long downloadLength = 0;

		if (file != null) {
			if (!file.exists()) {
				file.createNewFile();
			} else {
				downloadLength = file.length();
			}
		}

		return downloadLength;
	}
	
	/**
	 * Sends an open-ended Range header from the given offset and asks for identity encoding, so
	 * OkHttp does not unzip the body and its length matches the bytes written. Returns null when
	 * url is null or the method has no case.
	 */
	private Request getRequest(long range, Method method) {
		Request request = null;
		if (mEntity.url != null) {
			switch (method) {
			case GET:
				request = new Request.Builder()
						.url(mEntity.url)
						.addHeader("RANGE", "bytes=" + range + "-")
						.addHeader("Accept-Encoding", "identity").build();
				break;
			case POST:
				request = new Request.Builder()
						.url(mEntity.url)
						.addHeader("RANGE", "bytes=" + range + "    -")
						.addHeader("Accept-Encoding", "identity")
						.post(null).build();
				break;
			default:
				
				break;
			}
		}
		return request;
	}
	
	/**
	 * Moves the .tmp file to targetFolder/name.extension and returns that target path; extension
	 * may have been replaced from the MIME type for AD_BROADCAST downloads.
	 */
	private File renameFile(File file, FileEntity mEntity) {
		LogUtils.e("renameFile:" + file.getPath());
		File newFile = new File(mEntity.targetFolder,
				mEntity.name + "." + mEntity.extension);
		file.renameTo(newFile);
		return newFile;
	}
	
	/**
	 * Posts the shared entity with code 5001; the Handler gets the object itself, so it reads
	 * whatever state the entity holds when the message is handled.
	 */
	private void notifyService() {
		LogUtils.e("notifyService()");
		if (mHandler != null) {
			Message message = Message.obtain();
			message.what = 5001;
			message.obj = mEntity;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Same as notifyService but with code 50010; in this class it is sent only for PHOTO downloads
	 * after the write loop.
	 */
	private void notifyServiceClear() {
		LogUtils.e("notifyService()");
		if (mHandler != null) {
			Message message = Message.obtain();
			message.what = 50010;
			message.obj = mEntity;
			mHandler.sendMessage(message);
		}
	}
}
