/*
 * Strips a number to dialable characters and starts a RateRequest for it, whose result goes to a
 * RateResultListener; formatState turns a rate into the text for the state view. The views, the
 * number and the handler are package-visible for the helper classes built with this activity.
 */
package com.cynelix.mobile.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.connectivity.RateRequest;
import com.cynelix.mobile.util.StringUtil;

/**
 * Rate check: a number in (EXTRA_PREFIX fills and checks it at once), the matched destination, its
 * name and the price per minute out.
 */
public class CheckrateActivity extends Activity {
	TextView hostView, nameView, stateView;
	EditText numberInput;
	String number;
	Handler handler = new CheckrateHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkrate);
		setTitle(R.string.checkrate_title);
		numberInput = (EditText) findViewById(R.id.checkrate_number);
		hostView = (TextView) findViewById(R.id.checkrate_host);
		nameView = (TextView) findViewById(R.id.checkrate_name);
		stateView = (TextView) findViewById(R.id.checkrate_state);
		findViewById(R.id.checkrate_search).setOnClickListener(new CheckrateSearchClickListener(this));
		findViewById(R.id.checkrate_close).setOnClickListener(new CheckrateCloseClickListener(this));
		number = getIntent().getStringExtra("EXTRA_PREFIX");
		if (number != null) {
			numberInput.setText(number);
			checkRate();
		}
	}

	void checkRate() {
		// Works on the number field rather than the text box, so a caller must store the typed
		// text in number first. A null number becomes empty and is rejected with a toast before
		// any request starts.
		number = VippieApplication.stripNonDialChars(number == null ? "" : number.trim());
		if (StringUtil.isEmpty(number)) {
			Toast.makeText(this, R.string.empty_number_error, Toast.LENGTH_LONG).show();
			return;
		}
		hostView.setText(number);
		nameView.setText(null);
		stateView.setText(R.string.checkrate_searching);
		new RateRequest(number, new RateResultListener(this)).start();
	}

	/**
	 * A negative rate gives the no-rate text; any other rate fills the placeholder of the rate
	 * format string.
	 */
	static String formatState(double rate) {
		if (rate < 0)
			return VippieApplication.getAppContext().getString(R.string.checkrate_no_rate);
		return String.format(VippieApplication.getAppContext().getString(R.string.checkrate_rate_format), rate);
	}
}
