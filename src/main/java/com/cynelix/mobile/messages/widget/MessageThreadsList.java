/*
 * A ListView that builds its own MessageThreadsAdapter when inflated and forwards thread updates,
 * lookups, counts and redraws to it. On detach it clears its listeners and adapter and releases
 * the adapter.
 */
package com.cynelix.mobile.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.cynelix.mobile.util.BitmapCallback;
import com.jalvatra.messages.MessageThread;

import java.util.Vector;

public class MessageThreadsList extends ListView {
	
	private MessageThreadsAdapter adapter;

	public MessageThreadsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new MessageThreadsAdapter(getContext());
		setAdapter(adapter);
	}
	
	public final void setThreads(int kind, Vector threads) {
		adapter.updateThreads(kind, threads);
	}
	
	public final void clearThreads() {
		adapter.clearThreads();
	}
	
	public final int getThreadCount() {
		return adapter.threadCount();
	}
	
	public final MessageThread getThread(int position) {
		return (MessageThread) adapter.getItem(position);
	}
	
	public final void refresh() {
		adapter.notifyDataSetChanged();
	}

	public final void setAvatarCallback(BitmapCallback callback) {
		// Guarded because onDetachedFromWindow nulls the adapter; the other forwarding methods
		// expect the view to be attached.
		if (adapter != null) {
		    adapter.setAvatarCallback(callback);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		setOnItemClickListener(null);
		setOnItemLongClickListener(null);
		setOnItemSelectedListener(null);
		setAdapter(null);
		adapter.release();
		// Detaching cannot be undone, because no adapter is created again on a later attach.
		adapter = null;
		super.onDetachedFromWindow();
	}
}
