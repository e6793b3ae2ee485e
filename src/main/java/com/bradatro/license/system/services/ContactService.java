/*
 * Reads contact data through a ContentResolver. getContact joins the display name read from a
 * contact URI with every phone number stored for that contact into a ContactDTO. Getting the
 * numbers takes two queries: one for the contact's _ID on the given URI, then one over the phone
 * data table filtered by that ID. A separate path turns a phone number into a photo:
 * fetchThumbnailId finds the photo row ID of the first matching contact, and fetchThumbnail loads
 * and decodes that Data row's image bytes. Bitmaps can also be read from a stream URI and turned
 * into Base64 PNG text.
 */
package com.bradatro.license.system.services;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactService {

    private static final String TAG = ContactService.class.getSimpleName();

    /**
     * Name and numbers come from separate queries on the same URI. The name is null when the URI
     * yields no row, and the numbers list is empty rather than null when no phone rows match.
     */
    public ContactDTO getContact(ContentResolver cr, Uri uriContact)
    {
        ContactDTO contact = new ContactDTO();

        String name = retrieveContactName(cr, uriContact);
        List<String> contactNumbers = retrieveContactNumber(cr, uriContact);

        contact.setName(name);
        contact.setContactNumbers(contactNumbers);

        return contact;
    }

    /**
     * Returns null when the stream cannot be opened or its bytes are not a decodable image. A
     * failure to open or read it is only logged.
     */
    public static Bitmap getContactBitmapFromURI(ContentResolver cr, Uri uri)
    {
        InputStream input;
        Bitmap bitmap = null;
        try {

            input = cr.openInputStream(uri);
            if(input != null) {
                bitmap =  BitmapFactory.decodeStream(input);
                input.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect. Base64.DEFAULT breaks the output
     * into lines, so whatever decodes this text must accept those line breaks.
     */
    public String bitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Projects all columns of the URI and reads DISPLAY_NAME from the first row only. Returns null
     * when the query yields no rows.
     */
    public static String retrieveContactName(ContentResolver cr, Uri uriContact) {

        String contactName = null;

        // querying contact data store
        Cursor cursor = cr.query(uriContact, null, null, null, null);

        if (cursor.moveToFirst()) {

            // DISPLAY_NAME = The display name for the contact.

            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }

        cursor.close();

        Log.d(TAG, "Contact Name: " + contactName);

        return contactName;

    }

    /**
     * Yields one entry per phone row, in the order the provider returns them, with duplicates
     * kept. A contact with no phone rows gives an empty list.
     */
    private static List<String> retrieveContactNumber(ContentResolver cr, Uri uriContact) {

        String contactNumber = null;

        // getting contacts ID
        Cursor cursorID = cr.query(uriContact,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        String contactID = null;
        if (cursorID.moveToFirst()) {

            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }

        cursorID.close();

        Log.d(TAG, "Contact ID: " + contactID);

        // Using the contact ID now we will get contact phone number
        Cursor cursorPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactID},

                null);

        List<String> contactNumbers = new ArrayList<String>();

        while (cursorPhone.moveToNext()) {

            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            contactNumbers.add(contactNumber);
        }


        cursorPhone.close();

        return contactNumbers;

    }

    /**
     * Projection for the phone-number lookup; it reads only the matching contact's photo row ID.
     */
    private static final String[] PHOTO_ID_PROJECTION = new String[] {
            ContactsContract.Contacts.PHOTO_ID,
    };

    private static final String[] PHOTO_BITMAP_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Photo.PHOTO
    };

    /**
     * The phone number is URI-encoded so that characters such as '+' or '#' stay inside one path
     * segment of the filter URI. When several contacts match, sorting by display name ascending
     * picks the alphabetically first one. Returns null when nothing matches.
     */
    private Integer fetchThumbnailId(ContentResolver cr,String phoneNumber) {

        final Uri uri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        final Cursor cursor = cr.query(uri, PHOTO_ID_PROJECTION, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        try {
            Integer thumbnailId = null;
            if (cursor.moveToFirst()) {
                thumbnailId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            }
            return thumbnailId;
        } finally {
            cursor.close();
        }
    }

    /**
     * Takes a photo row ID such as the one fetchThumbnailId returns and reads column 0, the only
     * projected column, of that Data row. Returns null when the row is missing, holds no blob, or
     * its bytes do not decode as an image.
     */
    final Bitmap fetchThumbnail(ContentResolver cr,final int thumbnailId) {
        final Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, thumbnailId);
        final Cursor cursor = cr.query(uri, PHOTO_BITMAP_PROJECTION, null, null, null);
        try {
            Bitmap thumbnail = null;
            if (cursor.moveToFirst()) {
                final byte[] thumbnailBytes = cursor.getBlob(0);
                if (thumbnailBytes != null) {
                    thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                }
            }
            return thumbnail;
        } finally {
            cursor.close();
        }
    }
}
