/*
 * Wraps an ORMLite Dao for FileEntity keyed by its String id, offering create, update, delete and
 * a few queries over the download records. Every method catches SQLException, prints it and
 * carries on. A failed write is therefore silent, and a failed read returns null or an empty list.
 */
package com.jalmelio.downloader.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FileEntityDao {

	public Dao<FileEntity, String> mFileEntityDao = null;
	private DatabaseHelper mHelper;

	public FileEntityDao(Context context) {
		try {
			mHelper = DatabaseHelper.getInstance(context);
			LogUtils.i("mHelper->"+mHelper);
			mFileEntityDao = mHelper.getDao(FileEntity.class);
			LogUtils.i("mFileEntityDao->"+mFileEntityDao);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void addRecord(FileEntity fileEntity) {
		try {
			mFileEntityDao.create(fileEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteById(String id) {
		try {
			mFileEntityDao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateRecord(FileEntity fileEntity) {
		try {
			mFileEntityDao.update(fileEntity);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public FileEntity queryById(String id) {
		FileEntity fileEntity = null;
		try {
			fileEntity = mFileEntityDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return fileEntity;
	}
	
	/**
	 * Returns the first record whose package_name column equals the argument, or null when nothing
	 * matches or the query fails.
	 */
	public FileEntity queryByPkgName(String packageName){
		
		List<FileEntity> lists = null;
		FileEntity file = null;
		
		try{
			QueryBuilder<FileEntity,String> queryBuilder = mFileEntityDao.queryBuilder();
			queryBuilder.where().eq("package_name", packageName);
			PreparedQuery<FileEntity> preparedQuery = queryBuilder.prepare();
			lists = mFileEntityDao.query(preparedQuery);
			
			if(lists==null||lists.size()==0){
				LogUtils.e("lists->null");
				
			}else{
				LogUtils.e("lists->"+lists.get(0));
				file = lists.get(0);
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		return file;
	}

	/*
	 * 普通条件
	 */
	public List<FileEntity> queryByCondition(String dataBaseItemName, String value) {
		List<FileEntity> list = null;
		try {
			QueryBuilder<FileEntity, String> queryBuilder = mFileEntityDao.queryBuilder();
			queryBuilder.where().eq(dataBaseItemName, value);
			list = queryBuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null when the table is empty and the empty list created here when the query throws.
	 * Otherwise it returns the stored records with finished ones removed in place.
	 */
	public List<FileEntity> queryAll() {
		List<FileEntity> list = new ArrayList<FileEntity>();
		try {
			list = mFileEntityDao.queryForAll();
			if (list == null || list.size() <= 0) {
				return null;
			}
			FileEntity s = null;
			for (int i = 0; i < list.size(); i++) {
				s = list.get(i);
				if (s != null) {
					// keep only records that are still pending or running
					if (FileState.STATE_FAIL == s.fileState || FileState.STATE_SUCCESS == s.fileState || FileState.STATE_UNKNOW == s.fileState || FileState.STATE_CANCEL == s.fileState) {
						// Stepping i back after a removal re-examines the element that shifted
						// into this slot: for [failed record, pending record], index 0 is removed
						// and i becomes -1. The loop then raises i to 0, so the pending record is
						// still checked.
						list.remove(i);
						i--;
					}
				}
			}
			Log.i("hh", "下载记录是->" + list.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	



}
