/*
 * Binds a list of CallItem objects to rows that show each call's party, a state label, an icon and
 * a selection checkbox. getView recycles rows through a CallRowHolder stored as the view's tag and
 * fills each row from the call's numeric state. It then attaches a CallCheckListener, so checkbox
 * changes reach the abstract onSelectionChanged hook that subclasses implement. The list is held
 * by reference, and every position is cast to CallItem.
 */
package com.cynelix.mobile.dialer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.sip.Call;
import com.jalvatra.sip.ConferenceCall;

import java.util.List;

public abstract class CallListAdapter extends BaseAdapter {
    
    private final LayoutInflater inflater;
    private final List items;
    private Context context;

	public CallListAdapter(Context context, List items) {
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// Any list element that is not a CallItem throws ClassCastException here.
		final CallItem item = (CallItem)items.get(position);
		CallRowHolder holder;
		
		// A new row is inflated and its four child views are looked up once. A recycled row reuses
		// the holder kept in its tag, so every convertView must have been built by this method.
		if (convertView == null) {
		
			convertView = inflater.inflate(R.layout.calling_calls_list_row, null);
			
			holder = new CallRowHolder(this);
			holder.numberView = (TextView)convertView.findViewById(R.id.calls_list_row_number);
			holder.stateView = (TextView)convertView.findViewById(R.id.calls_list_row_state);
			holder.iconView = (ImageView)convertView.findViewById(R.id.calls_list_row_icon);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.calls_list_row_checkbox);
			
			convertView.setTag(holder);
		}
		else {
			holder = (CallRowHolder)convertView.getTag();
		}
		
		holder.numberView.setText(describeCall(item.call));
		// This compares object references: only the calls manager's current call gets the active
		// colour, and every other call gets the held colour.
		holder.numberView.setTextColor(item.call == VippieApplication.getSipManager().getCallsManager().getCurrentCall() ? context.getResources().getColor(R.color.calling_info_active) : context.getResources().getColor(R.color.calling_info_held));
		
		int stateResId;
		
		// States 0 and 2 both read as dialing. State 4 is split by the hold flags, and local hold
		// wins: a state-4 call that is both held and remote-held shows the hold label.
		switch (item.call.getState()) {
			case 0:
			case 2:
				stateResId = R.string.call_state_dialing;
				break;
			case 1:
				stateResId = R.string.call_state_incoming;
				break;
			case 3:
				stateResId = R.string.call_state_ringing;
				break;
			case 4:
				stateResId = item.call.isHeld() ? R.string.call_state_hold
						: item.call.isRemoteHeld() ? R.string.call_state_remote_hold : R.string.call_state_active;
				break;
			case 5:
				stateResId = R.string.call_state_disconnected;
				break;
			default:
				stateResId = 0;
				break;
		}
		
		holder.stateView.setText(stateResId);
		
		int iconResId;
		
		// State 0 shares the dialing label above but has no case here, so like any unknown state
		// it gets icon id 0.
		switch (item.call.getState()) {
			case 1:
				iconResId = R.drawable.ic_list_incoming;
				break;
			case 2:
				iconResId = R.drawable.ic_list_outgoing;
				break;
			case 3:
				iconResId = R.drawable.ic_list_outgoing;
				break;
			case 4:
				iconResId = item.call.hasVideo() ? R.drawable.ic_list_incall_video : R.drawable.ic_list_incall;
				break;
			case 5:
				iconResId = R.drawable.ic_list_hang;
				break;
			default:
				iconResId = 0;
				break;
		}
		
		holder.iconView.setImageResource(iconResId);
		
		// The checkbox is shown only when the list holds two or more calls.
		holder.checkBox.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);
		// The old listener is detached before setChecked so that restoring a recycled row's state
		// does not fire onSelectionChanged for the row's previous item or overwrite that item's
		// checked flag.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(item.checked);
		holder.checkBox.setOnCheckedChangeListener(new CallCheckListener(this, item));
		
		return convertView;
	}

	/**
	 * A ConferenceCall is described by its child calls, recursively, one per line, and an empty
	 * one gives "". Any other call uses its display name, or its number when the name is null.
	 */
	private String describeCall(Call call) {
	
		String desc = "";
		
		if (call instanceof ConferenceCall) {

			ConferenceCall state = (ConferenceCall)call;
			int size = state.size();
			
			for (int i = 0; i < size; i++) {
			
				final Call child = state.get(i);
				
				desc += describeCall(child);
				
				// The newline goes between children only, never after the last one.
				if (i < size - 1) {
					desc += '\n';
				}
			}
		}
		else {
			desc = call.getInfo().getDisplayName();
			if (desc == null) {
				desc = call.getInfo().getNumber();
			}
		}
		
		return desc;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position itself, not the CallItem, so callers that need the item must
		// read the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Drops the Context. getView reads context for the text colours, so getView must not run after
	 * release.
	 */
	public final void release() {
		context = null;
	}
	
	/**
	 * Called by CallCheckListener after item.checked has already been set to the new state.
	 */
	protected abstract void onSelectionChanged(CallItem call);
}
