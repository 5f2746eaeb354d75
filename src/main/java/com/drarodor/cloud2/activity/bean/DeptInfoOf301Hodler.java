/*
 * Singleton that keeps a two-level department list in memory and mirrors it to a CacheStore named
 * deptCache under key 301. Readers call getDeptInfoOf301, which reloads the in-memory list from
 * the cache whenever the cache has entries. addDeptInfo attaches second-level departments to one
 * first-level entry and then writes the whole list back to the cache.
 */
package com.drarodor.cloud2.activity.bean;

import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.utils.CacheStore;

import java.util.ArrayList;

/**
 * <p>加载科室信息用的单例模式</p>
 */
public class DeptInfoOf301Hodler {

	private static String CACHE_NAME = "deptCache";

	// 缓存科室信息的key
	private static String CACHE_KEY = "301";

	//自己实例化一个对象
	private static DeptInfoOf301Hodler instance = new DeptInfoOf301Hodler();

	// 初始化缓存对象
	private CacheStore mCache = CacheStore.open(RCApplication.getInstance(), CACHE_NAME);
	
	public ArrayList<OneLevelDeptInfoOf301> getDeptInfoOf301(){
		ArrayList<OneLevelDeptInfoOf301> deptInfoFromCache =  getDeptInfoFromCache();
		// An absent or empty cache leaves the in-memory list as it is, and that list is returned.
		if (deptInfoFromCache == null||deptInfoFromCache.size() == 0) {
			return deptInfoOf301;
		}
		setDeptInfoOf301(deptInfoFromCache);
		return deptInfoOf301;
	}
	
	//对外开放一个获得对象的的接口
	public static DeptInfoOf301Hodler getInstance(){
		return instance;
	}

	/**
	 * The same list object is handed to every caller of getDeptInfoOf301, so callers share its
	 * contents.
	 */
	public ArrayList<OneLevelDeptInfoOf301> deptInfoOf301 = new ArrayList<OneLevelDeptInfoOf301>();

	// 储存科室信息到内存
	public void setDeptInfoOf301(ArrayList<OneLevelDeptInfoOf301> list) {
		// A null list is ignored. Otherwise the contents are copied in, so the field keeps the
		// same list object.
		if (list != null) {
			deptInfoOf301.clear();
			deptInfoOf301.addAll(list);
		}
	}

	public void addDeptInfo(ArrayList<DeptInfoOf301> list, int position) {
		// position must be a valid index into the in-memory list. A null or empty list changes
		// nothing and writes nothing to the cache.
		if (list != null && list.size() != 0) {
			deptInfoOf301.get(position).setDeptlist(list);
			cacheDeptInfoToLocal();
		}
	}

	private void cacheDeptInfoToLocal() {
		mCache.put(CACHE_KEY,deptInfoOf301);
	}
	
	private ArrayList<OneLevelDeptInfoOf301> getDeptInfoFromCache(){
		if (mCache.get(CACHE_KEY)!= null) {
			return (ArrayList<OneLevelDeptInfoOf301>)mCache.get(CACHE_KEY);
		}
			return  null;
	}
}
