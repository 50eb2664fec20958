/*
 * Background thread that loads the thread list of each folder kind the thread-list screen reports,
 * tags every thread with its contact, and posts all lists in one handler message, what=1 with a
 * SparseArray from folder to Vector.
 */
package com.cynelix.mobile.messages;

import android.os.Handler;
import android.util.SparseArray;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.MessageThread;

import java.util.Vector;

final class FolderLoader extends Thread {
	
	private Handler handler;
	
	/**
	 * Must be set before start; if no handler is set when run ends, the loaded lists are dropped.
	 */
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		SparseArray all = new SparseArray(4);
		int[] folders = MsgThreadsActivity.getThreadKinds();
		for (int folder : folders) {
			Vector threads = loadMessages(folder);
			all.put(folder, threads);
		}
		
		final Handler handler = this.handler;
		// A null Vector from loadThreads is posted as is; MessageGroups.setGroup turns it into an
		// empty group.
		if (handler != null) handler.sendMessage(handler.obtainMessage(1, all));
	}
	
	private static Vector loadMessages(int folder) {
		final MessageStore messageStore = VippieApplication.getMessagesStore();
		Vector messages = messageStore.loadThreads(folder);
		
		if (messages != null) for (Object message : messages) {
			MessageThread thread = (MessageThread) message;
			
			final String address = thread.getAddress();
			thread.setTag(VippieApplication.getContactsStore().getContactByJid(address, true));
		}

		return messages;
	}
}
