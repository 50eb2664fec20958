package com.cynelix.mobile.messages;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvatra.messages.StoredMessage;

/**
 * Runs on the looper of the thread that created it. what=0 binds a loaded conversation, 1 adds one
 * message, 2 only redraws, 3 reloads the folder given in arg1, and 4 shows the error text in obj.
 */
final class MessagesHandler extends Handler {
	
	final MessagesActivity activity;
	
	MessagesHandler(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		
		switch (message.what) {
		
			case 3: {
				activity.reload(message.arg1);
				break;
			}
			
			case 1: {
				StoredMessage msgAdded = (StoredMessage) message.obj;
				if (msgAdded != null) {
					activity.adapter.addMessage(msgAdded);
					activity.adapter.notifyDataSetChanged();
				}
				break;
			}
			
			case 2: {
				activity.adapter.notifyDataSetChanged();
				break;
			}
			
			case 4: {
				Toast.makeText(activity, (String) message.obj, Toast.LENGTH_LONG).show();
				break;
			}
			
			case 0: {
				activity.adapter.setContact(activity.contact);
				activity.adapter.setMessages(activity.messages);
				MessagesActivity.refreshHeader(activity);
				MessagesActivity.refreshFooter(activity);
				// A null or empty message list shows the empty view.
				if ((activity.messages != null) && (activity.messages.size() > 0)) activity.showMessages();
				else activity.showEmptyView();
				activity.adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
