/*
 * Runs the main screen. onCreate wires the three tab buttons and the search field, asks for every
 * permission through PermissionLoader, tries to start contact syncing, and shows the Contacts tab.
 * The permission answer comes back later, so syncContacts usually does nothing on the first call
 * and succeeds when onRequestPermissionsResult calls it again. The contactObserver field makes
 * sure syncing starts at most once per activity. showTab swaps a new fragment into the single
 * container, passes any search text as an argument, and disables the button of the tab being
 * shown. showLoading and dismissLoading toggle the shared loading view, which the tests also watch
 * to know when a tab has finished loading.
 */
package com.priririo.smartcontact.activity;

import android.Manifest;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priririo.smartcontact.R;
import com.priririo.smartcontact.data.LocalData;
import com.priririo.smartcontact.fragment.FragmentContact;
import com.priririo.smartcontact.fragment.FragmentLog;
import com.priririo.smartcontact.fragment.FragmentNumberPad;
import com.priririo.smartcontact.utils.ContactObserver;
import com.priririo.smartcontact.utils.PermissionLoader;

/**
 * Launcher: asks for all permissions, keeps the stored contacts in sync once READ_CONTACTS is
 * granted, and hosts the Contacts, Log and Keypad tabs.
 */
public class SmartContactActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Every id listed here must exist in the layout, because onCreate and showTab call methods on
     * each found view without a null check.
     */
    private static final int[] TABS = {R.id.tabContacts, R.id.tabLog, R.id.tabKeypad};
    /**
     * Non-null once syncing has started. It serves both as the started flag and as the observer
     * that onDestroy unregisters.
     */
    private ContactObserver contactObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_contact);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        EditText search = findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // An empty field passes no query, so the whole list shows.
                String query = textView.getText().toString();
                showTab(R.id.tabContacts, query.isEmpty() ? null : query);
                // Returning true consumes every editor action, not only the search key.
                return true;
            }
        });

        // The request is asynchronous, so the sync call just after it succeeds only if
        // READ_CONTACTS was already granted from an earlier run.
        PermissionLoader.verifyAllPermissions(this);
        syncContacts();
        // Shown even without permission so that a tab appears at once; it is replaced again once
        // the permission result starts the sync.
        showTab(R.id.tabContacts, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Contacts tab loads again after the first sync, which runs first on the serial executor.
        if (requestCode == PermissionLoader.REQUEST_CODE_ALL && syncContacts()) {
            showTab(R.id.tabContacts, null);
        }
    }

    /**
     * Once READ_CONTACTS is granted, watches the contacts and starts a first sync. True when it
     * started them just now.
     */
    private boolean syncContacts() {
        // Both checks make repeated calls harmless: once the observer exists, or while permission
        // is missing, nothing is registered and the method returns false.
        if (contactObserver != null || !PermissionLoader.isAuthorized(this, Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        contactObserver = new ContactObserver(this);
        // No sync runs yet in this process; a mark left by one that was killed would block them all.
        new LocalData(this).setContactSyncProgressing(false);
        // Passing true for notifyForDescendants means changes under any contacts sub-URI also
        // reach the observer.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        // Calling onChange directly starts the first sync without waiting for a real change to the
        // contacts.
        contactObserver.onChange(false);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Each tab button's view id also serves as the tab key that showTab understands.
        showTab(view.getId(), null);
    }

    private void showTab(int tab, String searchQuery) {
        Fragment fragment;
        if (tab == R.id.tabLog) {
            fragment = new FragmentLog();
        } else if (tab == R.id.tabKeypad) {
            fragment = new FragmentNumberPad();
        } else {
            Bundle args = new Bundle();
            // With no query the bundle stays empty and the Contacts fragment lists every contact.
            if (searchQuery != null) {
                args.putString("SEARCH_QUERY", searchQuery);
            }
            fragment = new FragmentContact();
            fragment.setArguments(args);
        }
        for (int id : TABS) {
            // Only the tab being shown is disabled. For example, showing tabLog leaves tabContacts
            // and tabKeypad enabled.
            findViewById(id).setEnabled(id != tab);
        }
        // A new fragment replaces the old one each time, so switching tabs reloads that tab's data
        // instead of restoring its earlier view.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Still null if READ_CONTACTS was never granted, in which case nothing was registered.
        if (contactObserver != null) {
            getContentResolver().unregisterContentObserver(contactObserver);
        }
        super.onDestroy();
    }
}
