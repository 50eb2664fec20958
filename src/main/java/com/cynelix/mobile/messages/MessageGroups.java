/*
 * Holds one Vector per integer key and presents them as one flat list, concatenated in ascending
 * key order since SparseArray keeps its keys sorted.
 */
package com.cynelix.mobile.messages;

import android.util.SparseArray;

import java.util.Vector;

public final class MessageGroups {
	
	/**
	 * Shared by every empty or null group, so callers must not add to a Vector returned by
	 * getGroup.
	 */
	private final Vector emptyList = new Vector(0);
	private final SparseArray groups = new SparseArray(20);
	
	public final void setGroup(int key, Vector group) {
		Vector value = group;
		if (value == null) {
			value = this.emptyList;
		}
		
		this.groups.put(key, value);
	}
	
	public final int count() {
		int size = 0;
		for (int i = 0; i < this.groups.size(); i++) {
			int key = this.groups.keyAt(i);
			Vector value = (Vector) this.groups.get(key);
			size += value.size();
		}
		return size;
	}
	
	public final Vector getGroup(int key) {
		return (Vector) this.groups.get(key, this.emptyList);
	}
	
	/**
	 * With group 0 holding 2 items and group 1 holding 3, index 3 passes group 0 (end 2) and
	 * returns group 1's item at 3 - 2 = 1; an index at or past count() throws.
	 */
	public final Object get(int index) {
		int i = 0, groupBegin = 0, groupEnd = 0;
		for (i = 0; i < this.groups.size(); i++) {
			int key = this.groups.keyAt(i);
			Vector value = (Vector) this.groups.get(key);
			
			int length = value.size();
			groupEnd = groupBegin + length;
			
			if (index < groupEnd) {
				Object result = value.get(index - groupBegin);
				return result;
			} else {
				groupBegin += length;
			}
		}
		
		throw new ArrayIndexOutOfBoundsException();
	}
	
	/**
	 * Keys stay in place with empty groups, so count() becomes 0 until setGroup fills them again.
	 */
	public final void clear() {
		for (int i = 0; i < this.groups.size(); i++) {
			int key = this.groups.keyAt(i);
			this.groups.put(key, this.emptyList);
		}
	}
}
