/*
 * Background thread that loads one folder's thread list, tags each thread with its contact, and
 * posts it as what=0 with the folder in arg1 and the Vector, possibly null, in obj.
 */
package com.cynelix.mobile.messages;

import android.os.Handler;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.MessageThread;

import java.util.Vector;

final class FolderThreadsLoader extends Thread {
	
	private Handler handler;
	private int folder;
	
	public FolderThreadsLoader(int folder) {
		this.folder = folder;
	}
	
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		final MessageStore messageStore = VippieApplication.getMessagesStore();
		Vector messages = messageStore.loadThreads(this.folder);
		
		if (messages != null) for (Object message : messages) {
			MessageThread thread = (MessageThread) message;
			final String address = thread.getAddress();
			thread.setTag(VippieApplication.getContactsStore().getContactByJid(address, true));
		}
		
		// Read once into a local so the null check and the send use the same handler; with none
		// set before run ends, the result is dropped.
		final Handler handler = this.handler;
		if (handler != null) handler.sendMessage(handler.obtainMessage(0, this.folder, 0, messages));
	}
}
