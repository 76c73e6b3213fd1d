package com.ei.contacts;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.ei.AppTestCase;
import com.ei.selfcare.controls.activities.SelfcarePermissionRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactAccessorTest extends AppTestCase {

    /** Stands for the device's contacts provider: contact 42 has two addresses, contact 7 none. */
    public static class ContactsStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the e-mail data URI yields address rows. They are added only when the query
            // selects by contact id with the single argument 42, so any other contact gets an
            // empty cursor with the same two columns.
            if (uri.equals(Email.CONTENT_URI)) {
                MatrixCursor emails = new MatrixCursor(new String[] {Email.CONTACT_ID, Email.DATA1});
                if (selection.equals(Email.CONTACT_ID + " = ?") && selectionArgs[0].equals("42")) {
                    emails.addRow(new Object[] {42, "jean.dupont@example.com"});
                    emails.addRow(new Object[] {42, "jd@example.org"});
                }
                return emails;
            }
            // Any other URI is answered as a contact lookup: one row whose id is the URI's last
            // segment, so a URI ending in 42 yields id 42.
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID});
            contact.addRow(new Object[] {uri.getLastPathSegment()});
            return contact;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The picker is asked for a contact, and the picked contact's e-mail addresses are read. */
    @Test
    public void picksAContactAndReadsItsEmails() {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(SelfcarePermissionRequestActivity.class).setup().get();
        ContactAccessor accessor = new ContactAccessor(activity);

        // The picker is started for a result, so the shadow activity records it with its request
        // code instead of launching anything.
        accessor.pickUpContact();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        assertEquals(ContactAccessor.PICK_CONTACT, pick.requestCode);

        // Contact 42 gives both addresses in row order. Contact 7 has a contact row but no e-mail
        // rows, so its list is empty rather than null.
        assertEquals(Arrays.asList("jean.dupont@example.com", "jd@example.org"),
                accessor.retreiveEmails(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "42")));
        assertTrue(accessor.retreiveEmails(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")).isEmpty());
    }
}
