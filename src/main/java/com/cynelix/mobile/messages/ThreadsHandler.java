package com.cynelix.mobile.messages;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.Vector;

/**
 * what=0 carries one folder (folder in arg1, Vector in obj). what=1 carries a SparseArray of
 * folder to Vector. what=2 empties every group. what=3 redraws the rows, as when an avatar arrives.
 */
final class ThreadsHandler extends Handler {
	
	final MsgThreadsActivity activity;
	
	ThreadsHandler(MsgThreadsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		
		switch (message.what) {
		
			// Threads are loaded for single folder
			
			case 0: {
				int folder = message.arg1;
				Vector threads = (Vector) message.obj;
				
				// A null list is stored as an empty group by setGroup.
				this.activity.groups.setGroup(folder, threads);
				
				if (this.activity.groups.count() == 0) this.activity.showEmpty();
				else this.activity.showList();
				
				break;
			}
			
			// Threads are loaded for all folders at once
			
			case 1: {
				final SparseArray all = (SparseArray) message.obj;
				
				for (int i = 0; i < all.size(); i++) {
					int key = all.keyAt(i);
					this.activity.groups.setGroup(key, (Vector) all.get(key));
				}
				
				if (this.activity.groups.count() == 0) this.activity.showEmpty();
				else this.activity.showList();
				
				break;
			}
			
			case 2: {
				// Keys stay present with empty lists.
				this.activity.groups.clear();
				break;
			}
			
			case 3: {
				this.activity.threadsList.refresh();
				break;
			}
		}
	}
}
