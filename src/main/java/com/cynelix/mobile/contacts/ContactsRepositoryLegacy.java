package com.cynelix.mobile.contacts;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;

import java.io.InputStream;

/**
 * Address book over android.provider.Contacts (before SDK 5). Keys are the people ids as text;
 * that API has no own contact.
 */
@SuppressWarnings("deprecation")
final class ContactsRepositoryLegacy extends ContactsRepository {

	ContactsRepositoryLegacy() {
		super(new String[] { People._ID, People.NAME, People._ID }, Phones.CONTENT_URI,
				new String[] { Phones.PERSON_ID, Phones.NUMBER, Phones.TYPE }, Phones.CONTENT_FILTER_URL,
				Phones.PERSON_ID);
	}

	@Override
	protected InputStream openPhoto(long id) {
		return People.openContactPhotoInputStream(contentResolver,
				ContentUris.withAppendedId(People.CONTENT_URI, id));
	}

	@Override
	public long getOwnId() {
		return -1;
	}

	@Override
	protected Uri getContentUri() {
		return People.CONTENT_URI;
	}
}
