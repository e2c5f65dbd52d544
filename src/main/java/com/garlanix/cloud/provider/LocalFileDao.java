/*
 * Chooses standard folders by file type: photos go to the public Pictures directory, videos to
 * Movies, and other types to the download directory. saveData copies a source file into a
 * destination folder unless an entry of that name already exists there, and it leaves the source
 * in place. Most other inherited operations are placeholders that return fixed values.
 */
package com.garlanix.cloud.provider;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;

public class LocalFileDao extends LocalDataInfoDao<FileInfo> {
	public LocalFileDao(Context context) {
		super(context);
	}

	/**
	 * Fills in obj's path and parent from its type-based save folder, but writes nothing and
	 * returns false on every path.
	 */
	@Override
	public boolean saveData2LocalDb(FileInfo obj) {
		File saveFolder = getLocalSaveParentFile(obj);
		if(saveFolder==null){
			return false;
		}
		File file = new File(saveFolder, obj.getName());
		obj.setPath(file.getAbsolutePath());
		obj.setParent(file.getParent());
		if(file.exists()){
		}else{
		}
		return false;
	}

	@NonNull
	@Override
	public List<FileInfo> getDataByIds(Collection<Long> ids) {
		return null;
	}

	@NonNull
	@Override
	public List<FileInfo> getAllFromLocal() {
		return null;
	}

	@Override
	public List<FileInfo> getListByPage(int page, int pageSize) {
		return null;
	}

	@Override
	public int getTotalNum() {
		return 0;
	}

	/**
	 * Only the download directory is created when missing; the Pictures and Movies paths are
	 * returned as the platform reports them.
	 */
	private File getLocalSaveParentFile(FileInfo obj){
		File parentFolder = null;

		if(obj.getFileType().equals(FileType.Photo)){
			parentFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}else if(obj.getFileType().equals(FileType.Video)){
			parentFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		}else{
			parentFolder = new File(Constants.HAME_DOWNLOAD);
			if(!parentFolder.exists()){
				parentFolder.mkdirs();
			}
		}
		return parentFolder;
	}

	/**
	 * An existing entry with the same name counts as success and is not overwritten; otherwise the
	 * copy runs in 1024-byte chunks, and the finally block closes both streams even when copying
	 * fails.
	 */
	@Override
	public boolean saveData(FileInfo obj, String filePath, String dstDir) {
		try {
			if(isExist(obj,dstDir)){
				return true;
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in=new FileInputStream(filePath);
				File file = childFile(dstDir, obj.getName());

				byte[] bytes = new byte[1024];
				int  c = -1;
				out= new FileOutputStream(file);
				while((c=in.read(bytes))!=-1){
					out.write(bytes,0,c);
				}
				return true;
			} finally {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same single-component check as in LocalDownloadDao, so a name such as "../x" fails before
	 * the output file is opened.
	 */
	private static File childFile(String dir, String name) throws IOException {
		if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)
				|| !new File(name).getName().equals(name)) {
			throw new IOException("Invalid file name: " + name);
		}
		return new File(dir, name);
	}

	/**
	 * True when dstDir already holds an entry with obj's name, whether file or directory.
	 */
	public boolean isExist(FileInfo obj,String dstDir){
		File file = new File(dstDir, obj.getName());
		if(file.exists()){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public boolean deleteDataInfo(FileInfo obj) {
		return false;
	}

	@Override
	public boolean deleteDataInfoById(Collection<Long> ids) {
		return false;
	}

	@Override
	public boolean deleteDataInfo(Collection<FileInfo> obj, DeleteLocalListener listener) {
		return false;
	}

	@Override
	public boolean deleteAll() {
		return false;
	}

	@Override
	public boolean saveData(FileInfo obj, Collection<FileInfo> list) {
		return false;
	}

	@Override
	public boolean deleteExceptDataInfo(Collection<FileInfo> obj, DeleteLocalListener listener) {
		return false;
	}
}
