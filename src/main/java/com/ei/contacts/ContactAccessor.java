package com.ei.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Class that let access to the contacts easily.
 *
 */
public class ContactAccessor {

	protected Fragment fragment;
	protected Activity activity;
	/**
	 * Request code the caller's onActivityResult must test for to recognize the pick result.
	 */
	public static final int PICK_CONTACT = 1001;

	public ContactAccessor(Activity activity) {
		this(null, activity);
	}
	
	public ContactAccessor(Fragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
	/**
	 * start an activity to pick up a contact.<br>
	 * Be aware to redefine onActivityResult in your activity
	 */
	public void pickUpContact() {
		// Create an intent to "pick" a contact, as defined by the content provider URI
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		if (fragment != null) {
			// When a fragment is set, the result is delivered to that fragment's onActivityResult,
			// not to the activity's.
			fragment.startActivityForResult(intent, PICK_CONTACT);
		} else {
			activity.startActivityForResult(intent, PICK_CONTACT);			
		}
	}

	public ArrayList<String> retreiveEmails(Uri uri) {
		// Uses the activity's resolver, so activity must be non-null even when a fragment was
		// given.
		Cursor contactCursor = activity.getContentResolver().query(uri, null, null, null, null);
		ArrayList<String> contactEmails = new ArrayList<String>();

		while (contactCursor.moveToNext()) {
			String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
			// One query per contact row; each email cursor is closed before moving to the next
			// contact.
			Cursor emailCursor = activity.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { id }, null);

			while(emailCursor.moveToNext()) {
				contactEmails.add(emailCursor.getString(emailCursor.getColumnIndex(Email.DATA1)));
			}
			emailCursor.close();
		}
		// If a query throws, this cursor stays open, because there is no finally block.
		contactCursor.close();
		return contactEmails;
	}

}
