/*
 * Stores lists in two independent ways. An instance keeps a sorted, duplicate-free list of T,
 * capped in size, in one file through Java serialization; write merges new items into what is
 * already stored. The static methods serialize MenuInfo or PicNews lists, Base64-encode the bytes
 * and keep them as strings in the private "MINHANG_DATE" preferences.
 */
package com.eltevo.shmh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.eltevo.shmh.mode.MenuInfo;
import com.eltevo.shmh.mode.PicNews;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * T must be Comparable so write can sort the list, and Serializable so the list can be written to
 * the file.
 */
public class UtilSaveDate<T extends Serializable & Comparable<T>> {
	private final String mBuffPath;

	public UtilSaveDate(String bufFileName) {
		this.mBuffPath = bufFileName;
	}

	/**
	 * maxByte is a maximum item count, not a byte size. With 3 items stored, 2 new ones of which 1
	 * is a duplicate, and maxByte 3, the merge gives 4 items; after sorting, the last is dropped
	 * and 3 are saved. A null list or a maxByte of 0 or less writes nothing.
	 */
	public synchronized void write(List<T> list, int maxByte) {

		// 得到之前保存的list，然后把这次的list加进来
		if (list != null && maxByte > 0) {
			List<T> datas = get();
			for (T d : list) {
				// Duplicates are found with equals, not compareTo.
				if (!datas.contains(d)) {
					datas.add(d);
				}
			}
			Collections.sort(datas);
			// Removes from the end so the earlier indices don't shift.
			for (int i = datas.size() - 1; i >= maxByte; i--) {
				datas.remove(i);
			}
			put(datas);
		}
	}

	/**
	 * Locks on this instance, so a read can't run during another thread's write through the same
	 * instance.
	 */
	public synchronized List<T> read() {
		return get();
	}

	/**
	 * Replaces the whole file; errors are only printed, so the caller can't tell that a save
	 * failed.
	 */
	private void put(List<T> data) {
		try {
			FileOutputStream fis = new FileOutputStream(mBuffPath);
			try {
				ObjectOutputStream ois = new ObjectOutputStream(fis);
				ois.writeObject(data);
				ois.close();
			} finally {
				fis.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list when the file is missing or can't be read.
	 */
	private List<T> get() {
		List<T> data = new ArrayList<T>();
		try {
			File file = new File(mBuffPath);
			if (!file.exists()) {// 重来没有获取过
				return data;
			}
			FileInputStream fis = new FileInputStream(mBuffPath);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The cast is unchecked; a list of the wrong element type only fails later, with a
				// ClassCastException where its elements are used.
				data = (List<T>) ois.readObject();

				ois.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static final String MINHANG_DATE = "MINHANG_DATE";
	private static final String KEY="KEY";
	private static final String MENU_KEY = "MENU_KEY";
	public static final String PIC_KEY = "PIC_KEY";

	/**
	 * Saves under KEY, the key that read(Context) loads; commit writes synchronously.
	 */
	public static void write(List<MenuInfo> map, Context context)
			throws java.io.IOException {
		SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(map);

		// NO_WRAP keeps the encoding on one line, and the read methods decode it with the same
		// flag.
		String payCityMapBase64 = new String(Base64.encode(baos.toByteArray(),
				Base64.NO_WRAP));
		editor.putString(KEY, payCityMapBase64);
		editor.commit();
	}

	public static List<PicNews> readPicNews(Context context) throws Exception {
		SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE,
				Context.MODE_PRIVATE);
		// When nothing has been saved, temp is null and the decode throws, so callers must handle
		// the declared Exception.
		String temp = sp.getString(PIC_KEY, null);
		byte[] base64Bytes = Base64.decode(temp, Base64.NO_WRAP);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		return (List<PicNews>) ois.readObject();
	}

	public static void writePicNews(List<PicNews> map, Context context)
			throws java.io.IOException {
		SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(map);

		String payCityMapBase64 = new String(Base64.encode(baos.toByteArray(),
				Base64.NO_WRAP));
		editor.putString(PIC_KEY, payCityMapBase64);
		editor.commit();
	}

	/**
	 * Loads the menu list saved by write(List<MenuInfo>, Context); it fails the same way as
	 * readPicNews when nothing has been saved.
	 */
	public static List<MenuInfo> read(Context context) throws Exception {
		SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE,
				Context.MODE_PRIVATE);
		String temp = sp.getString(KEY, null);
		byte[] base64Bytes = Base64.decode(temp, Base64.NO_WRAP);
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois = new ObjectInputStream(bais);
		return (List<MenuInfo>) ois.readObject();
	}

}
