/*
 * Shows one contact's details and lets the user change its SIP number. onCreate looks the contact
 * up by id and finishes at once when none is found; otherwise it fills in the name, the photo, the
 * number labels and the SIP field. The single button toggles: the first tap enables editing, and
 * the next one saves, returns RESULT_OK and closes. A photo that was not ready at once can still
 * arrive through onBitmapLoaded.
 */
package com.cynelix.mobile.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynelix.mobile.R;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.util.BitmapCallback;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

/**
 * Details of the contact EXTRA_CONTACT_ID: name, photo and numbers. Its SIP number is edited
 * (action EDIT, or the edit button) and saved to the address book.
 */
public class ContactInfoActivity extends Activity implements View.OnClickListener, BitmapCallback {

	public static final String EXTRA_CONTACT_ID = "EXTRA_CONTACT_ID";

	private Contact contact;
	private EditText sipEdit;
	private Button button;
	private ImageView photoView;
	private boolean editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info);
		// A missing extra gives id -1; a null contact finishes the activity before any view is
		// touched, so onClick can rely on contact being set.
		contact = VippieApplication.getContactsStore().getContactById(getIntent().getLongExtra(EXTRA_CONTACT_ID, -1),
				false);
		if (contact == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.contact_info_name)).setText(VippieApplication.resolveDisplayName(contact, ""));
		photoView = (ImageView) findViewById(R.id.contact_info_photo);
		// The activity passes itself as the bitmap callback; a null return leaves the layout's
		// default image in place.
		Bitmap photo = VippieApplication.getContactsStore().loadPhoto(contact, this);
		if (photo != null)
			photoView.setImageBitmap(photo);
		ContactPhoneNumbers numbers = new ContactPhoneNumbers();
		numbers.loadLabels(this, contact, 3);
		LinearLayout list = (LinearLayout) findViewById(R.id.contact_info_numbers);
		for (String label : numbers.getLabels()) {
			TextView line = new TextView(this);
			line.setText(label);
			list.addView(line);
		}
		sipEdit = (EditText) findViewById(R.id.contact_info_sip);
		SipUri sip = contact.getSipUri();
		sipEdit.setText(sip != null ? sip.getUser() : "");
		button = (Button) findViewById(R.id.contact_info_button);
		button.setOnClickListener(this);
		// When opened with ACTION_EDIT, the field starts enabled and the button reads Save.
		setEditing(Intent.ACTION_EDIT.equals(getIntent().getAction()));
	}

	private void setEditing(boolean edit) {
		editing = edit;
		sipEdit.setEnabled(edit);
		button.setText(edit ? R.string.button_save : R.string.menu_edit);
	}

	@Override
	public void onClick(View v) {
		if (!editing) {
			setEditing(true);
			return;
		}
		String number = sipEdit.getText().toString().trim();
		// An empty field clears the SIP address instead of storing an empty URI.
		contact.setSipUri(number.length() > 0 ? SipUri.parse(number) : null);
		VippieApplication.getContactsStore().saveContact(contact);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap) {
		// The view is updated on the UI thread, because Android views may only be changed there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				photoView.setImageBitmap(bitmap);
			}
		});
	}
}
