/*
 * Keeps a Vector in which only a few recently added or read elements stay in memory. Older
 * elements are serialized to files, and their slot holds the file path instead.
 * realObjectIndexList is a first-in first-out queue of the indexes still in memory: add and get
 * push onto it and, once it grows too large, write the oldest out with writeObjectToCacheFile. get
 * turns a path slot back into its object, and remove and clear delete the files they drop. Since
 * any String slot is read as a path, elements must be Serializable and must not be Strings.
 */
package com.fr.report.core;

import com.milatec.pf.reportcy.common.util.Log;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.IntList;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * 只在内存中保留少量对象，其余对象序列化到缓存目录中的文件里
 */
public class CacheObjectList extends Vector {
	private static final long serialVersionUID = 2189967041577154235L;
	/**
	 * Indexes of slots that hold a real object, oldest first; remove keeps them in step when slots
	 * shift.
	 */
	private IntList realObjectIndexList = new IntList();
	private File cacheDirectory = null;
	private static final int Object_MaxCount = 3;
	

	public synchronized boolean add(Object element) {
		super.add(element);
		// Example: with indexes 0, 1 and 2 in memory, adding a fourth element records 3. The queue
		// size 4 exceeds 3, so element 0 is written out and replaced by its path.
		realObjectIndexList.add(super.size() - 1);
		int size = this.realObjectIndexList.size();
		if (size > Object_MaxCount) {
			int realObjectIndex = this.realObjectIndexList.get(0);
			this.realObjectIndexList.remove(0);
			File newObjectCacheFile = writeObjectToCacheFile(realObjectIndex);
			// If writing fails, the element stays in its slot as the object.
			if (newObjectCacheFile != null) {
				super.set(realObjectIndex, newObjectCacheFile.getPath());
			}
		}
		return true;
	}
	
	public synchronized boolean addAll(Collection c){
		Iterator ci = c.iterator();
		while(ci.hasNext()){
			add(ci.next());
		}
		return true;
	}
	
	/**
	 * 获取第index个对象
	 * @param index 下标
	 * @return 第index个对象
	 */
	public synchronized Object get2(int index) {
		// Returns the raw slot, which may be a cache-file path; nothing is read back from disk.
		return super.get(index);
	}
	
	/**
	 * 获取第index个对象
	 * @param index 下标
	 * @return 第index个对象
	 */
	public synchronized Object get(int index) {
		// A path slot is read back, its file deleted, and the object stored in memory again. If
		// reading fails, the error is logged and thrown, as the path is no element.
		Object object = super.get(index);
		if (object instanceof String) {
			ObjectInputStream objectInput = null;
			FileInputStream fileInputStream = null;
			try {
				File objectCacheFile = new File((String) object);
				fileInputStream = new FileInputStream(objectCacheFile);
				objectInput = new ObjectInputStream(fileInputStream);
				object = objectInput.readObject();
				// The stream is closed before the delete, because an open file may not be
				// removable on some platforms; the second close in finally has no effect.
				this.close(objectInput);
				objectCacheFile.delete();
				realObjectIndexList.add(index);
				super.set(index, object);
				// Example: queue [1, 2] and a read of index 5 give [1, 2, 5]. Size 3 reaches the
				// limit, so element 1 goes out to disk, leaving [2, 5].
				if (realObjectIndexList.size() >= Object_MaxCount) {
					int realObjectIndex = this.realObjectIndexList.get(0);
					this.realObjectIndexList.remove(0);
					File newObjectCacheFile = writeObjectToCacheFile(realObjectIndex);
					if (newObjectCacheFile != null) {
						super.set(realObjectIndex, newObjectCacheFile.getPath());
					}
				}
			} catch (Exception e) {
				FRCoreContext.log(e);
				throw new IllegalStateException("The cached element " + index + " cannot be read", e);
			} finally {
				this.close(objectInput);
				this.close(fileInputStream);
			}
		}
		return object;
	}
	
	/**
	 * 移去Vector中的第index个对象。
	 * @param index 下标
	 * @return 第index个对象
	 */
	public synchronized Object remove(int index) {
		Object removeObject = super.remove(index);	
		if (removeObject instanceof String) {
			File objectCacheFile = new File((String) removeObject);
			objectCacheFile.delete();
		}
		// Indexes above the removed one shift down by one, so queue [2, 5, 7] after remove(5)
		// becomes [2, 6].
		for (int i = realObjectIndexList.size() - 1; i >= 0; i--) {
			int indexValue = realObjectIndexList.get(i);
			if (indexValue == index) {
				realObjectIndexList.remove(i);
			} else if (indexValue > index) {
				realObjectIndexList.set(i, indexValue-1);
			}
		}	
		return removeObject;
	}

	public synchronized void clear() {
		super.clear();
		this.realObjectIndexList.clear();
		// Each list owns its own uniquely named cache directory, so deleting every file in it
		// touches no other list; the directory itself is kept.
		if (cacheDirectory != null) {
			File[] listFs = cacheDirectory.listFiles();
			for (int i = 0; i < listFs.length; i++) {
				Utils.deleteFile(listFs[i]);
				if (Log.isDebugEnabled()) {
					StringBuffer message = new StringBuffer();
					message.append("\u5220\u9664\u4e86:").append(listFs[i]);
					Log.logger.debug(message.toString());
				}
			}
		}
	}

	/**
	 * 根据index，将对象序列化到本地
	 * @param index 下标
	 * @return 返回文件; null when the element cannot be written, which then stays in memory
	 */
	private synchronized File writeObjectToCacheFile(int index) {
		// Each write gets a fresh file, which is marked to be deleted when the JVM exits.
		File cacheObjectFile = getFile(getCacheDirectory(), "O");
		FileOutputStream out = null;
		ObjectOutputStream reportPageObjectOutput = null;
		try {
			out = new FileOutputStream(cacheObjectFile);
			reportPageObjectOutput = new ObjectOutputStream(out);
			reportPageObjectOutput.writeObject(super.get(index));
			reportPageObjectOutput.flush();
			reportPageObjectOutput.close();
			cacheObjectFile.deleteOnExit();
		} catch (Exception e) {
			FRCoreContext.log(e);
			cacheObjectFile = null;
		}  finally {
			this.close(reportPageObjectOutput);
			this.close(out);
		}
		return cacheObjectFile;
	}


	private void close(OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
			outputStream = null;
		}
	}
	
	private void close(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			inputStream = null;
		}
	}

	/**
	 * 取得缓存目录
	 * 
	 * @return 返回缓存目录。
	 */
	private File getCacheDirectory() {
		// Created on the first eviction as a uniquely named Obj subdirectory of the context cache
		// directory.
		if (cacheDirectory == null) {
			File file = getFile(FRContext.getFRContext().getCacheDirectory(),
					"Obj");
			Utils.mkdirs(file);
			file.deleteOnExit();
			cacheDirectory = file;
		}
		return cacheDirectory;
	}

	/**
	 * 创建一个尚不存在的文件
	 * 
	 * @return 返回文件。文件名为前缀加递增的ID，若已存在则再附加随机数和重试次数。
	 */
	public File getFile(File parent, String prefix) {
		// Example: if O17 exists, the retry name is O18_ followed by a random number from 0 to 999
		// and the attempt count, such as O18_4230.
		int i = 0;
		File cacheFile = new File(parent, prefix + generateID());
		while (cacheFile.exists()) {
			cacheFile = new File(parent, prefix + generateID() + "_"
					+ (int) (Math.random() * 1000) + i);
			i++;
		}
		return cacheFile;
	}
	
	protected static int index = 0;

	public static synchronized String generateID() {
		// The counter is shared by every list. At Integer.MAX_VALUE it restarts, so IDs run from 1
		// to Integer.MAX_VALUE and then repeat from 1.
		if (index >= Integer.MAX_VALUE) {
			index = 0;
		}
		index++;
		StringBuffer cacheID = new StringBuffer();
		cacheID.append(index);
		return cacheID.toString();
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (this.cacheDirectory != null) {
		}
	}
}
