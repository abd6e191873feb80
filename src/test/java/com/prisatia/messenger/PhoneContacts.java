/*
 * Fakes the phone's contacts provider from the static entries list. A query on the contacts URI
 * gives one row per entry: name, index as id, and a has-phone flag. A query on the phone URI
 * returns only the number of the entry whose index equals args[0].
 */
package com.prisatia.messenger;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the phone's contact list (the host's contacts provider): name and number pairs. */
public class PhoneContacts extends HostProvider {

	/**
	 * Shared by every test in the process; each entry is {name, number}, and its list index serves
	 * as the contact id.
	 */
	static final List<String[]> entries = new ArrayList<>();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
		MatrixCursor c = new MatrixCursor(phones ? new String[] {Phone.NUMBER}
				: new String[] {Contacts.DISPLAY_NAME_PRIMARY, Contacts._ID, Contacts.HAS_PHONE_NUMBER});
		for (int i = 0; i < entries.size(); i++) {
			if (!phones) {
				// For entries [{"Bob","+972557500002"}] this row is ("Bob", "0", "1").
				c.addRow(new Object[] {entries.get(i)[0], String.valueOf(i), "1"});
			} else if (args[0].equals(String.valueOf(i))) {
				// With args {"0"}, only entry 0 matches, so the cursor holds the single number
				// "+972557500002".
				c.addRow(new Object[] {entries.get(i)[1]});
			}
		}
		return c;
	}
}
