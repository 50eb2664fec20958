/*
 * Binds each CallRecord to a calls_log_row view and reuses convertView when the list offers one.
 */
package com.cynelix.mobile.callslog;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.calls.CallRecord;

/**
 * Rows of the calls log: type icon (0 incoming, 1 outgoing, 2 missed), name or number, time.
 */
final class CallsLogAdapter extends ArrayAdapter<CallRecord> {

	/**
	 * Indexed by the record's type, so the order must stay 0 incoming, 1 outgoing, 2 missed.
	 */
	private static final int[] ICONS = { R.drawable.ic_list_incoming_call, R.drawable.ic_list_outgoing_call,
			R.drawable.ic_list_missed_call };

	CallsLogAdapter(Context context, CallRecord[] calls) {
		super(context, R.layout.calls_log_row, calls);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.calls_log_row, parent, false);
		CallRecord call = getItem(position);
		// A type outside 0..2, such as 3 or -1, shows the generic contact icon instead of indexing
		// past the array.
		int type = call.getType();
		((ImageView) row.findViewById(R.id.calls_log_icon)).setImageResource(
				type >= 0 && type < ICONS.length ? ICONS[type] : R.drawable.ic_list_contact);
		((TextView) row.findViewById(R.id.calls_log_name)).setText(VippieApplication.resolveContactName(call.getNumber()));
		((TextView) row.findViewById(R.id.calls_log_time)).setText(DateUtils.formatDateTime(getContext(),
				call.getDate().getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
		// The time cell holds both date and time, formatted for the device locale by DateUtils.
		return row;
	}
}
