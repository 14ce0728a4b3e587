/*
 * Reacts to content change notifications by rebuilding a cached list of contacts on a background
 * thread. Each change either starts a ContactLoader or, when LocalData reports a sync in progress,
 * sets a flag so that the running load starts one more run when it ends. The loader reads all
 * contacts sorted by display name. For each contact with a phone number it reads that contact's
 * phone rows and builds NumberModel entries, with an operator looked up from each number. It
 * serialises each ContactModel to JSON with Gson, then stores the ordered set and a picture URI
 * per number in LocalData. The in-progress mark in LocalData is the state that the observer and
 * the loaders share.
 */
package com.priririo.smartcontact.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.gson.Gson;
import com.priririo.smartcontact.data.LocalData;
import com.priririo.smartcontact.data.OperatorData;
import com.priririo.smartcontact.model.ContactModel;
import com.priririo.smartcontact.model.NumberModel;
import com.priririo.smartcontact.model.Operator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ContactObserver extends ContentObserver {

    private static final String TAG = ContactObserver.class.getSimpleName();

    /**
     * Used both for LocalData and for the ContentResolver that the loader queries.
     */
    public Context context;
    /** Set when a change arrives during a sync, which then runs once more. */
    private volatile boolean changedDuringSync;

    public ContactObserver(Context context) {
        // No Handler is given, so onChange is delivered without being posted to a looper thread.
        super(null);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Routes the older one-argument callback into the two-argument version, so both take the
        // same path.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Log.d(TAG, "selfChange Uri: " + selfChange);
        // A new load starts only when no sync is marked in progress; the mark is set inside the
        // background task, not here. A change during a sync makes that sync run once more.
        if (!new LocalData(context).getContactSyncProgressing()) {
            new ContactLoader().execute();
        } else {
            changedDuringSync = true;
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        Log.d(TAG, "deliverSelfNotifications: ");
        // Returning true means changes this app makes itself also trigger a reload.
        return true;
    }

    /**
     * Inner (non-static) class, so each task reads the enclosing observer's context and its
     * changedDuringSync flag.
     */
    class ContactLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            LocalData localData = new LocalData(context);
            localData.setContactSyncProgressing(true);
            // Keeps insertion order, which is display-name order here, and drops identical JSON
            // strings.
            LinkedHashSet<String> contacts = new LinkedHashSet<>();
            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, "display_name ASC");
            // When there are no contacts the loop is skipped and an empty set is stored, which
            // clears the cached list.
            if (cur.getCount() > 0) {

                while (cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    String imageUri = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.PHOTO_URI));

                    // HAS_PHONE_NUMBER is read as a string and parsed. Contacts with "0" are
                    // skipped entirely and are not stored.
                    if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        // The "?" placeholder is bound to this contact's id, so only its own phone
                        // rows are returned.
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);

                        ContactModel contactModel = new ContactModel();
                        contactModel.setId(id);
                        contactModel.setName(name);
                        contactModel.setImageUri(imageUri);

                        List<NumberModel> numberList = new ArrayList<>();
                        while (pCur.moveToNext()) {
                            int phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            NumberModel numberModel = new NumberModel();
                            numberModel.setNumber(phoneNo);
                            numberModel.setType(phoneType);
                            Operator operator = OperatorData.getOperatorByPhoneNumber(phoneNo);
                            numberModel.setOperator(operator);

                            numberList.add(numberModel);

                            // The picture is stored per number. If two contacts share a number,
                            // the one later in name order overwrites the earlier one.
                            localData.setContactPictureUri(phoneNo, imageUri);
                        }
                        contactModel.setPhoneNumber(numberList);
                        // Every contact built by this loader gets type 0.
                        contactModel.setType(0);

                        Gson gson = new Gson();
                        String jsonMyObject = gson.toJson(contactModel);
                        contacts.add(jsonMyObject);

                        pCur.close();
                    }
                }
            }
            cur.close();
            // Replaces the whole stored set first, then clears the in-progress mark.
            localData.setContact(contacts);
            localData.setContactSyncProgressing(false);
            // Runs the load again once, however many changes arrived. The flag is cleared before
            // the new task starts, so changes during that run can set it again.
            if (changedDuringSync) {
                changedDuringSync = false;
                new ContactLoader().execute();
            }
            return null;
        }
    }

}
