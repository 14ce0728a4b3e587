/*
 * Wraps a private SharedPreferences file named after the app's package, storing the contact and
 * log string sets, per-id picture URIs and a sync-in-progress flag. Each setter writes through one
 * shared Editor and commits synchronously before returning.
 */
package com.priririo.smartcontact.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class LocalData {

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private Context context;

    public final static String CONTACT = "CONTACT";
    public final static String LOG = "LOG";
    private final static String CONTACT_PICTURE_URI = "CONTACT_PICTURE_URI";
    private final static String CONTACT_SYNC = "CONTACT_SYNC";

    public LocalData(Context context) {
        this.context = context;
        this.sharedPref = context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        this.editor = sharedPref.edit();
    }

    public Set<String> getContacts() {
        // Returns null, not an empty set, when no contacts have been saved.
        return this.sharedPref.getStringSet(CONTACT, null);
    }

    public void setContact(LinkedHashSet<String> data) {
        this.editor.putStringSet(CONTACT, data);
        this.editor.commit();
    }

    public Set<String> getLog() {
        return this.sharedPref.getStringSet(LOG, null);
    }

    public void setLog(LinkedHashSet<String> data) {
        this.editor.putStringSet(LOG, data);
        this.editor.commit();
    }

    public String getContactPictureUri(String id) {
        // The id itself is the key, in the same file as the fixed keys above.
        return this.sharedPref.getString(id, null);
    }

    public void setContactPictureUri(String id, String uri){
        this.editor.putString(id, uri);
        this.editor.commit();
    }

    public Boolean getContactSyncProgressing() {
       // Defaults to false when the flag was never written.
       return this.sharedPref.getBoolean(CONTACT_SYNC, false);
    }

    /**
     * isProgressing is unboxed for putBoolean, so null throws a NullPointerException.
     */
    public void setContactSyncProgressing(Boolean isProgressing) {
        this.editor.putBoolean(CONTACT_SYNC, isProgressing);
        this.editor.commit();
    }
}
