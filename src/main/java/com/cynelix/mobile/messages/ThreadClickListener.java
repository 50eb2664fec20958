/*
 * Maps a clicked list position to a thread through the flat index of MessageGroups and opens it; a
 * position at or past the groups' count throws.
 */
package com.cynelix.mobile.messages;

import android.view.View;
import android.widget.AdapterView;

import com.jalvatra.messages.MessageThread;

final class ThreadClickListener implements AdapterView.OnItemClickListener {
	
	final MsgThreadsActivity activity;
	
	ThreadClickListener(MsgThreadsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		MessageThread thread = (MessageThread) activity.groups.get(position);
		activity.openThread(thread);
	}
}
