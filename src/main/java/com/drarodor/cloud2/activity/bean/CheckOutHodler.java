/*
 * Process-wide singleton that stores and reads lists of CheckoutQueue under caller-chosen keys, in
 * a CacheStore named "checkout" that is opened once when the instance is built.
 */
package com.drarodor.cloud2.activity.bean;

import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.utils.CacheStore;

import java.util.ArrayList;

public class CheckOutHodler {

	private static String CACHE_NAME = "checkout";
	/**
	 * Must stay below CACHE_NAME: static fields initialise in order, and building the instance
	 * opens the cache with that name.
	 */
	private static CheckOutHodler instance = new CheckOutHodler();

	private CacheStore mCache = CacheStore.open(RCApplication.getInstance(), CACHE_NAME);

	public static CheckOutHodler getInstance() {
		return instance;
	}
	
 
	public void cacheCheckoutInfo(String cacheKey,ArrayList<CheckoutQueue> list){
		mCache.put(cacheKey,list);
	}
	
	public ArrayList<CheckoutQueue> getCheckoutInfoFromCache(String cacheKey){
		if (mCache.get(cacheKey)!= null) {
			// The cast is unchecked, so a value of another type under this key would only fail
			// when its elements are used.
			return (ArrayList<CheckoutQueue>)mCache.get(cacheKey);
		}
			return  null;
	}
}
