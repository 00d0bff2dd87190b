package com.quanoren.auto.commons.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This is a thread safe ObjCache. 
 */
public class ConcurrentObjCache<E> extends ObjCache<E>{
	public ConcurrentObjCache(int maxSize) {
		// Only the backing list is synchronized; compound operations in ObjCache are not made
		// atomic by this.
		super(maxSize, Collections.synchronizedList(new ArrayList<E>()));
	}
}
