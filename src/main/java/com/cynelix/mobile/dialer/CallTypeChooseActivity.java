/*
 * Shows a two-item list that places a dialed number either as a VoIP call or through the
 * configured call-through number. BaseDialerActivity.callNumber starts it with the number in
 * EXTRA_NUMBER. The title shows a contact name, or fixed labels for two specific numbers, and the
 * screen finishes whenever it stops.
 */
package com.cynelix.mobile.dialer;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.settings.SettingsManagerImpl;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;
import com.jalvatra.util.Logger;

/**
 *	Call Type Choose Activity
 *
 */
public class CallTypeChooseActivity extends ListActivity {
	private TextView titleView;
	private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		number = intent.getStringExtra("EXTRA_NUMBER");
		// Without a number there is nothing to call, so the screen closes before any layout is
		// set.
		if (number == null) {
			finish();
			return;
		}

		// check and remove "sip:" 
		number = number.replace("sip:", "");

		// Every "sip:" occurrence has been removed by this point, so the contact lookup, the title
		// and both call options use the bare number.
		setContentView(R.layout.native_callmode_dialog);

		titleView = (TextView) this.findViewById(R.id.dialog_title);
		Contact contact = VippieApplication.getContactsStore().getContactByJid(number, false);

		if (number.equals("181"))
			titleView.setText("CSR");
		else if(number.equals("123"))
			titleView.setText("Top up");
		else
			titleView.setText(VippieApplication.resolveDisplayName(contact, number));

		String[] values = new String[] {
				getString(R.string.call_voip),
				getString(R.string.call_thru)
		};

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, values);
		setListAdapter(adapter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing on stop keeps the chooser from showing again when the user returns after a
		// call starts.
		finish();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
		case 0: { // Call Direct
			final SipUri uri = SipUri.parse(number);
			VippieApplication.forceCallNext();
			VippieApplication.handleNumber(this, uri, 1); 
			uri.release();
			break;
		}
		case 1: { // Call Thru
			// check and remove "sip:" 
			number = number.replace("sip:", "");
			
			String callThruNumber = SettingsManagerImpl.getInstance()
					.getCallthruNumber();
			Logger.debug("Callthrunumber: " + callThruNumber);
			// A missing or empty call-through number shows an error toast instead of calling.
			if (callThruNumber != null && !callThruNumber.equals("")) {
				VippieApplication.setNumberSeparator(callThruNumber);
				// Joins the call-through number and the dialed number with two commas: "5550100"
				// and "4420" give "5550100,,4420". setNumberSeparator is given the call-through
				// number first.
				String target = String.format("%s,,%s", callThruNumber, number);
				VippieApplication.placeCall(target);

			} else {
				Context context = getApplicationContext();
				String text = context.getString(R.string.error_configure_call_thru);

				Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
				toast.show();
			}
		}
			break;

		default:
			break;
		}

	}

}
