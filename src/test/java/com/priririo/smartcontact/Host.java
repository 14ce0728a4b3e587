/*
 * Provides the environment AppTest runs in. It registers PhoneProvider for the contacts and
 * call-log authorities, inserts contacts, numbers and calls through the application's
 * ContentResolver, and answers the app's permission request. startAndAllow launches
 * SmartContactActivity, waits for its first load, grants what it asked for, replays the permission
 * result and waits for the reloaded Contacts tab. Every wait goes through waitFor, which pumps the
 * main looper until a condition holds or ten seconds of real time pass.
 */
package com.priririo.smartcontact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.priririo.smartcontact.activity.SmartContactActivity;
import com.priririo.smartcontact.adapter.ContactAdapter;
import com.priririo.smartcontact.fragment.FragmentContact;
import com.priririo.smartcontact.model.ContactModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import providers.PhoneProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start: the phone's providers (stand-ins), the user
 * who allows the permissions, and the wait for background work.
 */
public class Host {

    public static void registerProviders() {
        // Both authorities map to PhoneProvider, so every contacts or call-log query the app makes
        // reaches it.
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
    }

    /** Adds a contact with its numbers and returns its id. */
    public static String addContact(String name, String photoUri, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.put(ContactsContract.Contacts.PHOTO_URI, photoUri);
        // The new contact's id is the last path segment of the inserted row's URI.
        String id = resolver().insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment();
        for (String number : numbers) {
            addNumber(id, number);
        }
        return id;
    }

    public static void addNumber(String contactId, String number) {
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Every number is stored with the mobile type.
        phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
    }

    public static void addCall(String name, String number, int type, long date, int duration) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, duration);
        resolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Launches the app, taps Allow on its permission request and waits for the Contacts tab. */
    public static SmartContactActivity startAndAllow() {
        return startAndAllow(Robolectric.buildActivity(SmartContactActivity.class));
    }

    public static SmartContactActivity startAndAllow(ActivityController<SmartContactActivity> controller) {
        // setup() runs create, start and resume, so onCreate has already asked for the permissions
        // by the time it returns.
        SmartContactActivity activity = controller.setup().get();
        // Waits for the first Contacts load to finish before granting anything.
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the application first makes the permission check inside syncContacts pass
        // when the result is replayed.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        contactsAfter(activity, () -> activity.onRequestPermissionsResult(request.requestCode,
                request.requestedPermissions, new int[request.requestedPermissions.length]));
        // Drops intents queued during start-up so each test sees only the ones it causes.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** Does the action, waits until a new Contacts tab has loaded and returns its rows' names. */
    public static List<String> contactsAfter(SmartContactActivity activity, Runnable action) {
        // Remembering the current fragment lets the wait tell the new Contacts tab apart from the
        // old one.
        Fragment before = tab(activity);
        action.run();
        // Both conditions are needed: the new fragment appears as soon as the transaction runs,
        // but its data is ready only when the loading view is gone.
        waitFor(() -> tab(activity) != before && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        // contactAdapter is read from another package, so it has to stay public.
        ContactAdapter adapter = ((FragmentContact) tab(activity)).contactAdapter;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ContactModel) adapter.getItem(i)).getName());
        }
        return names;
    }

    public static <T extends Fragment> T tab(FragmentActivity activity) {
        // The cast is unchecked, so T is whatever the caller expects, and a wrong type fails with
        // ClassCastException at the point of use.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the main looper and moves the clock on (Picasso batches its results), while background
     * threads work, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in real time, apart from the looper's clock, which idleFor
        // moves forward.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass moves the main looper's clock forward 50 ms and runs every task due by
            // then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after idling, so a condition that is already true still gets one pass of the
            // looper first.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short real sleep gives background threads time to post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
