package com.cynelix.mobile.dialer.widget;

import android.content.Context;

import com.jalvatra.sip.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-call list: one CallItem per call of the calls manager, ticks kept across updates. A ticked
 * row is shown by the listener; an empty list ends the screen.
 */
public final class CallItemAdapter extends CallListAdapter {

	private final List items;
	private final CallListener listener;

	public CallItemAdapter(Context context, List items, CallListener listener) {
		super(context, items);
		this.items = items;
		this.listener = listener;
	}

	public final void update(List calls) {
		final List old = new ArrayList(items);
		items.clear();
		for (Object call : calls) {
			CallItem item = new CallItem((Call)call);
			for (Object o : old) {
				if (((CallItem)o).call == call) {
					item = (CallItem)o;
				}
			}
			items.add(item);
		}
		notifyDataSetChanged();
		if (items.isEmpty()) {
			listener.onCallEnded();
		}
	}

	@Override
	protected final void onSelectionChanged(CallItem item) {
		if (item.checked) {
			listener.showCall(item.call);
		}
	}
}
