/*
 * Lists message threads grouped by folder. onResume registers a store listener and starts a
 * FolderLoader. Each store change then starts a FolderThreadsLoader for the affected folder, and
 * its result reaches ThreadsHandler through the shared handler. showList and showEmpty push the
 * groups into the list before switching visibility. A tap goes to openThread, which starts
 * MessagesActivity with the thread's address and kind.
 */
package com.cynelix.mobile.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.messages.widget.MessageThreadsList;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.MessageThread;
import com.jalvatra.messages.StoredMessage;

/**
 * The conversations of every folder, one row each; a tap opens the conversation.
 */
public class MsgThreadsActivity extends Activity {

	final MessageGroups groups = new MessageGroups();
	Handler handler;
	MessageThreadsList threadsList;
	private View emptyView;
	private ImageCallback imageCallback;

	private final MessageListener storeListener = new MessageListener() {
		@Override
		public void onMessageUpdated(StoredMessage message) {
			// Even a single updated message reloads its whole folder, with one new loader thread
			// per notification.
			loadFolder(message.getType());
		}

		@Override
		public void onThreadsChanged(int folder) {
			loadFolder(folder);
		}
	};

	static int[] getThreadKinds() {
		// Folder 0 is SIP and folder 1 is XMPP, which is also the order in which syncList fills
		// the list.
		return new int[] { 0, 1 };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages_threads);
		handler = new ThreadsHandler(this);
		threadsList = (MessageThreadsList) findViewById(R.id.messages_threads_list);
		emptyView = findViewById(R.id.messages_threads_empty);
		imageCallback = new ImageCallback(this);
		threadsList.setAvatarCallback(imageCallback);
		threadsList.setOnItemClickListener(new ThreadClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		VippieApplication.getMessagesStore().registerListener(storeListener);
		// The listener is registered before the load starts, so a change during the load triggers
		// another load.
		FolderLoader loader = new FolderLoader();
		loader.setHandler(handler);
		loader.start();
	}

	@Override
	protected void onPause() {
		VippieApplication.getMessagesStore().unregisterListener(storeListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		imageCallback.cancel();
		// Drops loader results still queued so they never reach a destroyed activity; a loader
		// that finishes later can still post.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void loadFolder(int folder) {
		FolderThreadsLoader loader = new FolderThreadsLoader(folder);
		loader.setHandler(handler);
		loader.start();
	}

	void openThread(MessageThread thread) {
		Intent intent = new Intent(this, MessagesActivity.class);
		intent.putExtra("EXTRA_ADDRESS", thread.getAddress());
		// The thread's kind becomes the conversation's folder.
		intent.putExtra("MESSAGES_TYPE", thread.getKind());
		startActivity(intent);
	}

	void showEmpty() {
		syncList();
		threadsList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	void showList() {
		syncList();
		emptyView.setVisibility(View.GONE);
		threadsList.setVisibility(View.VISIBLE);
	}

	/**
	 * The list's adapter gets the same groups that clicks read from.
	 */
	private void syncList() {
		// Skipped while the activity is finishing, so the views are not touched on the way out.
		if (isFinishing()) return;
		for (int kind : getThreadKinds()) threadsList.setThreads(kind, groups.getGroup(kind));
	}
}
