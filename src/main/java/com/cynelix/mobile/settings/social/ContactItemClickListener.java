/*
 * Opens the message screen for a tapped contact row.
 */
package com.cynelix.mobile.settings.social;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
	
	private final SocialHubActivity activity;

	public ContactItemClickListener(SocialHubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CursorAdapter adapter = (CursorAdapter) parent.getAdapter();
    	// CursorAdapter.getItem returns the adapter's cursor moved to the tapped position, so the
    	// mapper reads that row.
    	Cursor cursor = (Cursor) adapter.getItem(position);
    	
    	ChatThread chatThread = ContactCursorMapper.fromCursor(cursor);
    	
    	Intent intent = new Intent(activity, SocialHubMessagesActivity.class);
    	// The ChatThread travels under this key, so it must be Serializable or Parcelable, and the
    	// receiving activity must read the same key.
    	intent.putExtra("EXTRA_CONTACT", chatThread);
    	activity.startActivity(intent);
		
	}

}
