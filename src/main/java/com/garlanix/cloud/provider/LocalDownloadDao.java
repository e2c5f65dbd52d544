/*
 * Manages files in the download directory on disk rather than in a database. The listing methods
 * scan a folder, sort the entries and record their count for getTotalNum. The save methods move a
 * file into a destination folder. Bulk delete walks a collection with progress callbacks and also
 * removes photo and video entries from their own stores. Several inherited operations are
 * placeholders that return fixed values.
 */
package com.garlanix.cloud.provider;

import android.content.Context;

import com.garlanix.cloud.R;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.Constants;
import com.garlanix.cloud.utils.ListUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LocalDownloadDao extends LocalDataInfoDao<FileInfo> {

	private static LocalDownloadDao mLocalDownloadDao;
	/**
	 * Count from the most recent successful directory listing; stays 0 until one completes.
	 */
	private int totalCount = 0;

	public LocalDownloadDao(Context context) {
		super(context);
	}

	/**
	 * Created on first call with the context stored by the last LocalDataInfoDao constructor.
	 */
	public static LocalDownloadDao getInstance() {
		if (mLocalDownloadDao == null) {
			mLocalDownloadDao = new LocalDownloadDao(mContext);
		}
		return mLocalDownloadDao;
	}

	@Override
	public boolean saveData2LocalDb(FileInfo obj) {
		return false;
	}

	@Override
	public List<FileInfo> getDataByIds(Collection<Long> ids) {
		return new ArrayList<>();
	}

	@Override
	public synchronized List<FileInfo> getAllFromLocal() {
		return new ArrayList<>();
	}

	/**
	 * Ignores page and pageSize and returns the whole sorted listing of the download directory.
	 */
	@Override
	public List<FileInfo> getListByPage(int page, int pageSize) {
		List<FileInfo> datas = new ArrayList<FileInfo>();
		try {
			datas = getDataListFromDir(Constants.HAME_DOWNLOAD);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * Builds FileInfo entries for the children of dirPath, creating the directory when it is
	 * missing, and sorts them by FileInfo's natural order.
	 */
	public List<FileInfo> getDataListFromDir(String dirPath) {
		List<FileInfo> datas = new ArrayList<FileInfo>();
		try {
			File parentFile = new File(dirPath);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}

			// listFiles returns null when the path cannot be listed; the exception is swallowed
			// below, so the method returns an empty list and leaves totalCount unchanged.
			for (File file : parentFile.listFiles()) {

				FileInfo dataInfo = new FileInfo(file);
				String name = dataInfo.getName();
				name.replace(" ", "");

				// Names beginning with a dot are skipped, so hidden files are neither listed nor
				// deleted.
				if (!name.startsWith("."))
				{
					if (file.isDirectory())
					{
						dataInfo.setIsDirectory(true);
					}
					// When the listed folder sits directly inside the share directory, its
					// children are deleted from disk instead of listed, so listing such a
					// subfolder empties it and returns an empty list.
					if (parentFile.getParent().equals(Constants.HAME_SHARE))
					{
						log.w("kwalker", " don't need /hame/share files = " + dataInfo.getPath());
						deleteDataByDir(dataInfo);
					}
					else {
						datas.add(dataInfo);
					}
				}
			}
			Collections.sort(datas);
			totalCount = datas.size();
		} catch (Exception e) {
		}
		return datas;
	}

	/**
	 * Same scan as getDataListFromDir, including the deletion under the share directory, and it
	 * overwrites the same totalCount.
	 */
	public List<FileInfo> getDataListForShare(String dirPath) {
		List<FileInfo> datas = new ArrayList<FileInfo>();
		try {
			File parentFile = new File(dirPath);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}

			for (File file : parentFile.listFiles()) {

				FileInfo dataInfo = new FileInfo(file);
				String name = dataInfo.getName();
				name.replace(" ", "");

				if (!name.startsWith("."))
				{
					if (file.isDirectory())
					{
						dataInfo.setIsDirectory(true);
					}

					if (parentFile.getParent().equals(Constants.HAME_SHARE)) {
						log.w("kwalker", " don't need /hame/share files = " + dataInfo.getPath());
						deleteDataByDir(dataInfo);
					} else {
						datas.add(dataInfo);
					}
				}
			}
			Collections.sort(datas);
			totalCount = datas.size();
		} catch (Exception e) {
		}
		return datas;
	}

	/**
	 * Reflects whichever listing call ran last, so a listing must run before the total is read.
	 */
	@Override
	public int getTotalNum() {
		return totalCount;
	}


	/**
	 * Moves a file: it copies filePath into dstDir under obj's name in 1024-byte chunks, points
	 * obj at the new location, then deletes the source; any exception, including an invalid name,
	 * is printed and gives false.
	 */
	@Override
	public boolean saveData(FileInfo obj, String filePath, String dstDir) {
		try {
			byte[] bytes = new byte[1024];
			int  c = -1;

			InputStream in= null;

			File fromFile = new File(filePath);
			if(fromFile.exists()){
				in=new FileInputStream(fromFile.getAbsolutePath());
			}

			// childFile rejects bad names before the output file is opened, so nothing is created
			// for them.
			File toFile = childFile(dstDir, obj.getName());
			OutputStream out= new FileOutputStream(toFile);

			while(in!=null &&(c=in.read(bytes))!=-1){
				out.write(bytes,0,c);
			}

			in.close();
			out.close();
			obj.setPath(toFile.getAbsolutePath());
			// The source is deleted only after both streams close, so a failed close leaves the
			// original in place.
			fromFile.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Same move as saveData, but obj's path is left unchanged.
	 */
	public boolean saveToSharePath(FileInfo obj, String filePath, String dstDir) {
		try {
			byte[] bytes = new byte[1024];
			int  c = -1;

			InputStream in= null;

			File fromFile = new File(filePath);
			if(fromFile.exists()){
				in=new FileInputStream(fromFile.getAbsolutePath());
			}

			File toFile = childFile(dstDir, obj.getName());
			OutputStream out= new FileOutputStream(toFile);

			while(in!=null &&(c=in.read(bytes))!=-1){
				out.write(bytes,0,c);
			}
			
			in.close();
			out.close();
			fromFile.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}


	/**
	 * Accepts only a single plain path component: null, empty, "." and ".." fail, and "a/b" gives
	 * getName() "b", which differs from the name, so an IOException is thrown.
	 */
	private static File childFile(String dir, String name) throws IOException {
		if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)
				|| !new File(name).getName().equals(name)) {
			throw new IOException("Invalid file name: " + name);
		}
		return new File(dir, name);
	}

	@Override
	public boolean deleteDataInfo(FileInfo obj) {

		return false;
	}

	@Override
	public boolean deleteDataInfoById(Collection<Long> ids) {
		return false;
	}


	/**
	 * A null collection gives false; an empty one skips the loop and gives true.
	 */
	@Override
	public boolean deleteDataInfo(Collection<FileInfo> obj, DeleteLocalListener listener) {
		boolean result = false;
		if (obj != null )
		{
			DefaultProgress progress = new DefaultProgress();

			List<FileInfo> datas = new ArrayList<>();
			datas.addAll(obj);
			try {

				int totalCount = datas.size();
				progress.setTotalCount(totalCount);

				int position = 0;
				// Items are visited from last to first while position counts up, so with 4 items
				// the reported percentages are 25, 50, 75 and 100.
				for (int i = totalCount - 1; i >= 0; i--) {

					// A cancel request stops before the next item, clears the flag so the next run
					// starts fresh, and still reports success.
					if ( isCanceled )
					{
						isCanceled = false;
						return true;
					}

					if (datas.get(i).isDirectory())
					{
						deleteDataByDir(datas.get(i));
					}
					else {
						new File(datas.get(i).getPath()).delete();

						// Photo and video files are removed from the matching photo or video store
						// as well.
						if (datas.get(i).getFileType().equals(FileType.Photo))
						{
							new LocalPhotoDao(mContext).deleteDataInfo(datas.get(i));

						}

						if (datas.get(i).getFileType().equals(FileType.Video))
						{
							new LocalVideoDao(mContext).deleteDataInfo(datas.get(i));
						}
					}

					progress.setFinishCount(position + 1);
					progress.setProgressPercent(progress.getFinishCount() * 100.0 / progress.getTotalCount());
					progress.setMessage(mContext.getString(R.string.delete_file_loading) + " " + progress.getFinishCount() + "/" + progress.getTotalCount());
					if ( listener != null )
					{
						listener.onProgress(progress);
					}

					position ++;
				}
				return true;
			} catch (Exception e) {
			}
		}
		// Reached for a null collection or when an exception ends the loop; items already deleted
		// stay deleted.
		return result;
	}

	/**
	 * Deletes depth-first: children go first because File.delete cannot remove a non-empty
	 * directory, then the folder itself, with photo or video entries also removed from their
	 * stores; a missing folder is left untouched.
	 */
	public void deleteDataByDir(FileInfo obj)
	{
		if (obj.isDirectory())
		{
			File parentFile = new File(obj.getPath());
			if (parentFile.exists()) {
				File[] files = parentFile.listFiles();
				if (files != null && files.length > 0) {
					for (File file : files) {
						FileInfo info = new FileInfo(file);
						deleteDataByDir(info);
					}
					parentFile.delete();
					if (obj.getFileType().equals(FileType.Photo))
					{
						new LocalPhotoDao(mContext).deleteDataInfo(obj);
					}

					if (obj.getFileType().equals(FileType.Video))
					{
						new LocalVideoDao(mContext).deleteDataInfo(obj);
					}
				} else {
					parentFile.delete();

					if (obj.getFileType().equals(FileType.Photo))
					{
						new LocalPhotoDao(mContext).deleteDataInfo(obj);
					}

					if (obj.getFileType().equals(FileType.Video))
					{
						new LocalVideoDao(mContext).deleteDataInfo(obj);
					}
				}
			}
		}
		else
		{
			new File(obj.getPath()).delete();

			if (obj.getFileType().equals(FileType.Photo))
			{
				new LocalPhotoDao(mContext).deleteDataInfo(obj);
			}

			if (obj.getFileType().equals(FileType.Video))
			{
				new LocalVideoDao(mContext).deleteDataInfo(obj);
			}
		}
	}

	@Override
	public boolean deleteAll() {
		return false;
	}

	@Override
	public boolean saveData(FileInfo obj, Collection<FileInfo> list) {
		return false;
	}

	/**
	 * update and add report success without storing anything.
	 */
	public boolean update(FileInfo obj) {
		return true;
	}

	public boolean add(FileInfo obj) {
		return true;
	}

	public FileInfo getInfoById(String id) {
		return null;
	}

	public FileInfo getInfoById(int id) {
		return null;
	}

	public List<FileInfo> getInfoByValue(FileInfo info)
	{
		return new ArrayList<>();
	}

	/**
	 * getAllFromLocal always returns an empty list here, so ListUtils.getNeedDownloadFile compares
	 * the device list against nothing, and whatever it returns is deleted with progress reporting.
	 */
	@Override
	public boolean deleteExceptDataInfo(Collection<FileInfo> device, final DeleteLocalListener listener) {
		List<FileInfo> localFiles = getAllFromLocal();
		List<FileInfo> datas = new ArrayList<>();
		return deleteDataInfo(ListUtils.getNeedDownloadFile(device, localFiles), listener);
	}

}
