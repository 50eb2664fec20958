/*
 * Asks whether to call a number through the phone's own calling or through this app. The number
 * comes from the EXTRA_NUMBER intent extra, and without it the screen closes at once. The two list
 * rows are in fixed order, and onListItemClick depends on that order: row 0 matches the native
 * label and calls placeCall, and row 1 matches the app-name label and passes the number to
 * handleNumber. Stopping the screen finishes it, and both stopping and back clear the
 * application's last native telephone number.
 */
package com.cynelix.mobile.dialer;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

public class NativeCallmodeActivity extends ListActivity {
    private TextView dialogTitle;
    private String number;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.number = getIntent().getStringExtra("EXTRA_NUMBER");
        if (this.number == null) {
            finish();
        }
        else {
            setContentView(R.layout.native_callmode_dialog);
            this.dialogTitle = ((TextView)findViewById(R.id.dialog_title));
            Contact contact = VippieApplication.getContactsStore().getContactByJid(this.number, false);
            this.dialogTitle.setText(VippieApplication.resolveDisplayName(contact, this.number));

            // The order of this array must match the positions handled in onListItemClick.
            String[] callmodes = { getString(R.string.native_callmode_dialog_native), getString(R.string.app_name) };
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, callmodes));
        }
    }

    public void onStop()
    {
        super.onStop();
        finish();
        VippieApplication.clearLastNativeTel();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        VippieApplication.clearLastNativeTel();
    }

    public void onListItemClick(ListView l, View v, int position, long id)
    {
        switch(position)
        {
            case 0:
                VippieApplication.placeCall(this.number);
                finish();
                break;
            case 1:
                SipUri sipUri = SipUri.parse(this.number);
                VippieApplication.handleNumber(this, sipUri, 1);
                // The parsed URI is released once handleNumber returns. Unlike row 0, this row
                // does not finish the activity here.
                sipUri.release();
        }
    }
}
