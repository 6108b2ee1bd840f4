/*
 * Validates a FileEntity before it is downloaded and fills in type-specific defaults, returning
 * "success" or a message for the first check that failed. checkParams runs the general checks,
 * creates the target folder, and lets a per-downType helper set the extension and flags. With the
 * extension known, it finishes an already downloaded file at once through doFileExist. Entities
 * that pass get fresh notification and creation timestamps.
 */
package com.jalmelio.downloader.control;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.R;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.downloader.util.BroadcastUtil;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.MimeUtils;
import com.nornedex.comics.utils.NetworkUtils;
import com.jalmelio.downloader.util.SDCardUtils;

import java.io.File;

public class ParamsChecker {
	
	/**
	 * Checks stop at the first failure, and the entity is only changed after all required fields
	 * are present.
	 */
	public String checkParams(FileEntity fileEntity, Callback callback, Context context) {
		String state = "success";
		if (context == null) {
			state = "Context为空，请确认是否在application中调用了init()方法";
			return state;
		}
   
		if (!NetworkUtils.isNetworkConnected(context)) {
			state = "网络不可用";
			return state;
		}

		if (fileEntity == null) {
			state = "下载信息为空";
			return state;
		}
		if (TextUtils.isEmpty(fileEntity.id)) {
			state = "文件ID为空!";
			return state;
		}
		if (TextUtils.isEmpty(fileEntity.url)) {
			state = "下载链接为空!";
			return state;
		}
		if (TextUtils.isEmpty(fileEntity.name)) {
			state = "文件名为空!";
			return state;
		}
		
	    // A missing callback becomes a do-nothing stub so doFileExist can call it unconditionally;
	    // it is not stored on the entity.
	    if(callback==null){
	    	callback = generateCallback();
	    }
		LogUtils.i("callback->"+callback);
	    
		File file = new File(fileEntity.targetFolder);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		
		if (SDCardUtils.getSDCardAllSize() < 5) {
			state = "sd卡空间不足";
			return state;
		}
		state = "success";

		// Each helper overwrites the extension and flags; OTHER changes nothing, so the caller's
		// own extension is kept.
		switch (fileEntity.downType) {
		case AD:
			state = checkAd(fileEntity);
			break;
		case PLUGIN:
			state = checkPlugin(fileEntity);
			break;
		case THEME:
			state = checkTheme(fileEntity);
			break;
		case AD_BROADCAST:
			state = checkADBroadcast(fileEntity);
			break;
		case OTHER:
			state = checkOther();
			break;
		}

		// The file is sought only when name and extension are both set: targetFolder /sdcard/dl,
		// name a and extension apk give /sdcard/dl/a.apk, and if it exists the already-exists
		// message replaces success.
		if (TextUtils.isEmpty(fileEntity.name) || TextUtils.isEmpty(fileEntity.extension)) {
			
		} else {
			 
			LogUtils.e("后缀名存在，创建并查看文件是否存在");
			File f = new File(fileEntity.targetFolder, fileEntity.name + "." + fileEntity.extension);
			
			if (f.exists()) {
				doFileExist(fileEntity,callback, f);
				state = "文件已存在";
				return state;
			}
		}

		// Only progress and ticker notifications get an id, which is the current time in
		// milliseconds.
		if (NotificationType.PROGRESS.equals(fileEntity.notificationType) || NotificationType.TICKER.equals(fileEntity.notificationType)) {
			fileEntity.notification_id = System.currentTimeMillis();
		}

		fileEntity.createRecordTime = System.currentTimeMillis();

		return state;
	}

	/**
	 * Completes the entity as if it had just downloaded: an apk with autoOpen is handed to the
	 * system viewer, then AD_BROADCAST entities are announced by broadcast and all others through
	 * onData followed by onSuccess.
	 */
	public void doFileExist(FileEntity fileEntity, Callback callback ,File f) {
		fileEntity.fileState = FileState.STATE_SUCCESS;
		if (fileEntity.autoOpen && fileEntity.extension.equals("apk")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The file is exposed through the FileProvider authority packageName.fileprovider with
			// read permission granted, so the viewer can open the content URI; NEW_TASK allows
			// starting from a context that is not an Activity.
			intent.setDataAndType(FileProvider.getUriForFile(MXDownloadClient.mContext,
					MXDownloadClient.mContext.getPackageName() + ".fileprovider", f), MimeUtils.guessMimeTypeFromExtension(fileEntity.extension));
			MXDownloadClient.mContext.startActivity(intent);
		}
		if(fileEntity.downType == DownType.AD_BROADCAST){
			BroadcastUtil.sendFileBroadcast(MXDownloadClient.mContext, null, fileEntity);
		}else{
			try {
				callback.onData(fileEntity);
				callback.onSuccess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	   private  Callback generateCallback(){
		   return new Callback.Stub() {
				
				@Override
				public void onStop() throws RemoteException {
				}
				
				@Override
				public void onStart() throws RemoteException {
				}
				
				@Override
				public void onSuccess() throws RemoteException {
					
				}
				
				@Override
				public void onProgress(long hasRead, long totalLength) throws RemoteException {
					
				}
				
				@Override
				public void onPending() throws RemoteException {
		
				}
				
				@Override
				public void onPause() throws RemoteException {
					
				}
				
				@Override
				public void onFail(String msg) throws RemoteException {
					
				}
				
				@Override
				public void onData(FileEntity fileEntity) throws RemoteException {
					
				}
			};
	   }

	private String checkOther() {
		return "success";
	}

	private String checkTheme(FileEntity fileEntity) {
		if (fileEntity.notification_icon_id == 0) {
			fileEntity.notification_icon_id = R.mipmap.jalmelio_notification_icon;
		}
		fileEntity.extension = "mx";

		fileEntity.retryUrl = fileEntity.url + "&incr=2";
		fileEntity.autoOpen = false;
		fileEntity.needToast = false;
		return "success";
	}

	private String checkPlugin(FileEntity fileEntity) {
		fileEntity.extension = "apk";
		fileEntity.autoOpen = false;
		fileEntity.needToast = false;
		return "success";
	}

	/**
	 * Ads keep the caller's autoOpen, whereas plugins and themes force it off and broadcast ads
	 * force it on.
	 */
	private String checkAd(FileEntity fileEntity) {
		fileEntity.extension = "apk";
		fileEntity.needToast = true;
		if (fileEntity.notification_icon_id == 0) {
			fileEntity.notification_icon_id = R.mipmap.jalmelio_notification_icon;
		}

		return "success";
	}
	
	private String checkADBroadcast(FileEntity fileEntity){
		if (fileEntity.notification_icon_id == 0) {
			fileEntity.notification_icon_id = R.mipmap.jalmelio_notification_icon;
		}
		fileEntity.extension = "apk";
		fileEntity.autoOpen = true;
		fileEntity.needToast = true;
		return "success";
	}
}
