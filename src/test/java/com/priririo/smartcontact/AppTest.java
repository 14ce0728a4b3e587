/*
 * Drives SmartContactActivity and ContactDetailActivity through Robolectric. Each test starts from
 * the five contacts inserted in addContacts, launches the app with Host.startAndAllow, and then
 * checks the visible rows and the intents the app starts. Lists, images and syncing all finish in
 * the background, so every check on rows comes after a Host.waitFor for the expected row count and
 * loaded icons. The helpers at the bottom read row text, image bitmaps and centre-pixel colours,
 * and decode the stored contact JSON with Gson to see which operator logo each number received.
 */
package com.priririo.smartcontact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.CallLog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priririo.smartcontact.activity.ContactDetailActivity;
import com.priririo.smartcontact.activity.SmartContactActivity;
import com.priririo.smartcontact.data.LocalData;
import com.priririo.smartcontact.fragment.FragmentContact;
import com.priririo.smartcontact.fragment.FragmentLog;
import com.priririo.smartcontact.model.ContactModel;
import com.priririo.smartcontact.model.NumberModel;
import com.priririo.smartcontact.utils.PermissionLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job as a user reaches it from the app's start, with the phone's data in the stand-in providers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class AppTest {
    /**
     * These are the centre-pixel colours that icon() returns for the operator logos and for the
     * default picture.
     */
    private static final int ORANGE = 0xFFF57C00, PURPLE = 0xFF7B1FA2, GREEN = 0xFF388E3C, GREY = 0xFF9E9E9E,
            LIGHT_GREY = 0xFFBDBDBD;
    /**
     * Milliseconds, the same unit as CallLog DATE values.
     */
    private static final long MINUTE = 60000;
    private String photoUri;
    private String nobodyId;

    @Before
    public void addContacts() throws Exception {
        // An 8 by 8 PNG on disk gives Dara a real photo, which the tests later recognise by its
        // width of 8.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photoUri = Uri.fromFile(photo).toString();
        // Registered before the inserts below, which reach PhoneProvider through the application's
        // ContentResolver.
        Host.registerProviders();
        Host.addContact("Sophea", null, "+855 96 123 4567", "010 222 333");
        Host.addContact("Dara", photoUri, "012 345 678");
        Host.addContact("Office", null, "023 456 789", "031 111 222", "088 333 444");
        Host.addContact("Zed", null, "020 123 456");
        // Nobody has no numbers, so the sync leaves it out of the stored list until a test adds
        // one.
        nobodyId = Host.addContact("Nobody", null);
    }

    @Test
    public void start_asksForAllPermissionsThenSyncsContactsWithOperators() {
        // A sync cut short when the process was killed left its mark behind.
        new LocalData(RuntimeEnvironment.getApplication()).setContactSyncProgressing(true);
        SmartContactActivity activity = Host.startAndAllow();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionLoader.REQUEST_CODE_ALL, request.requestCode);
        assertArrayEquals(PermissionLoader.PERMISSIONS_ALL, request.requestedPermissions);

        // The sync ran despite the leftover mark because syncContacts clears the mark before it
        // starts.
        Map<String, List<String>> logos = storedLogos(new LocalData(activity));
        assertEquals(Arrays.asList("cellcard"), logos.get("Dara"));
        assertEquals(Arrays.asList("smart", "smart"), logos.get("Sophea"));
        assertEquals(Arrays.asList("cellcard", "metfone", "metfone"), logos.get("Office"));
        // Zed's only number matches no operator, so its single entry is a null logo.
        assertEquals(Arrays.asList((String) null), logos.get("Zed"));
        // Four entries for five contacts, because Nobody has no numbers.
        assertEquals(4, logos.size());
        assertEquals(photoUri, new LocalData(activity).getContactPictureUri("012 345 678"));
        // The empty name is the ad row. It sits after the first contact, and the contacts come
        // back in alphabetical order.
        assertEquals(Arrays.asList("Dara", "", "Office", "Sophea", "Zed"),
                Host.contactsAfter(activity, () -> activity.findViewById(R.id.tabContacts).performClick()));
    }

    @Test
    public void sync_runsAgainWhenContactsChange() {
        SmartContactActivity activity = Host.startAndAllow();
        // Inserting the number notifies the registered observer, which runs the sync again.
        Host.addNumber(nobodyId, "015 000 111");
        Host.waitFor(() -> storedLogos(new LocalData(activity)).containsKey("Nobody"));
        assertEquals(Arrays.asList("smart"), storedLogos(new LocalData(activity)).get("Nobody"));
    }

    @Test
    public void contactsTab_showsNumbersOperatorsPhotosAndAdRows() {
        SmartContactActivity activity = Host.startAndAllow();
        ListView list = activity.findViewById(R.id.listView);
        // Five rows are four contacts plus one ad row. Images arrive later, so the wait includes
        // the icons to avoid reading empty image views.
        Host.waitFor(() -> list.getChildCount() == 5 && iconsLoaded(list));
        assertRow(list.getChildAt(0), "Dara", "012 345 678", ORANGE);
        // A width of 8 shows the row holds Dara's own photo rather than the default one.
        assertEquals(8, bitmap(list.getChildAt(0), R.id.picture).getWidth());
        assertEquals("Ad", ((TextView) list.getChildAt(1).findViewById(R.id.adView)).getText().toString());
        // Office's three numbers are shortened to the first two followed by "...".
        assertRow(list.getChildAt(2), "Office", "023 456 789, 031 111 222...", ORANGE);
        // Office has no photo URI, so it shows the default picture.
        assertEquals(LIGHT_GREY, icon(list.getChildAt(2), R.id.picture));
        assertRow(list.getChildAt(3), "Sophea", "+855 96 123 4567, 010 222 333", GREEN);
        // Zed's number has no operator, and its icon comes out GREY.
        assertRow(list.getChildAt(4), "Zed", "020 123 456", GREY);
    }

    @Test
    public void search_keepsNamesInEachCaseVariantWithAdRows() {
        SmartContactActivity activity = Host.startAndAllow();
        // Matching ignores case: "o" finds Office and Sophea, and "FICE" finds Office.
        assertEquals(Arrays.asList("Office", "", "Sophea"), search(activity, "o"));
        assertEquals(Arrays.asList("Office", ""), search(activity, "FICE"));
        assertEquals(Arrays.asList("Dara", ""), search(activity, "dara"));
        // The ad row stays even when no contact matches.
        assertEquals(Arrays.asList(""), search(activity, "xyz"));
        // Empty text sends no query, which brings back the full list.
        assertEquals(Arrays.asList("Dara", "", "Office", "Sophea", "Zed"), search(activity, ""));
    }

    @Test
    public void contactTaps_callTextOrOpenTheDetailScreen() {
        SmartContactActivity activity = Host.startAndAllow();
        ListView list = activity.findViewById(R.id.listView);
        ShadowActivity shadow = shadowOf(activity);

        // A short tap on Dara's row calls the number and a long tap on Office's row texts its
        // first number.
        list.performItemClick(null, 0, 0);
        assertIntent(Intent.ACTION_CALL, "tel:012 345 678", shadow.getNextStartedActivity());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertIntent(Intent.ACTION_SENDTO, "smsto:023 456 789", shadow.getNextStartedActivity());
        // Position 1 is the ad row, and neither kind of tap on it starts anything.
        list.performItemClick(null, 1, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertNull(shadow.getNextStartedActivity());

        // A tap on Sophea, who has two numbers, opens the detail screen instead of placing a call.
        list.performItemClick(null, 3, 3);
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Sophea", ((ContactModel) detail.getParcelableExtra(FragmentContact.CONTACT)).getName());
    }

    @Test
    public void contactDetail_showsTheParcelledContactAndCallsANumber() {
        SmartContactActivity activity = Host.startAndAllow();
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 3, 3);
        // Writing the intent to a Parcel and reading it back means the detail screen gets a
        // ContactModel rebuilt by CREATOR, just as it would across processes.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        ListView numbers = detail.findViewById(R.id.listView);
        // Two rows, one for each of Sophea's numbers.
        Host.waitFor(() -> numbers.getChildCount() == 2 && iconsLoaded(numbers));
        assertEquals("Sophea", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("+855 96 123 4567", ((TextView) numbers.getChildAt(0).findViewById(R.id.number)).getText());
        // The second number's icon has the same colour as Sophea's row in the contact list.
        assertEquals(GREEN, icon(numbers.getChildAt(1), R.id.operatorIcon));

        numbers.performItemClick(null, 1, 1);
        assertIntent(Intent.ACTION_CALL, "tel:010 222 333", shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void logTab_showsCallsNewestFirstAndCallsOrTexts() {
        // Call times are set relative to now so that the "5m ago" and "2h ago" labels hold.
        long now = System.currentTimeMillis();
        Host.addCall("Dara", "012 345 678", CallLog.Calls.INCOMING_TYPE, now - 120 * MINUTE, 42);
        // An empty cached name leaves the row without a name, and it gets the default picture.
        Host.addCall("", "+855 38 555 6666", CallLog.Calls.MISSED_TYPE, now - 5 * MINUTE, 5);
        // Kept as a controller so the lifecycle can be replayed further down.
        ActivityController<SmartContactActivity> controller = Robolectric.buildActivity(SmartContactActivity.class);
        SmartContactActivity activity = Host.startAndAllow(controller);
        activity.findViewById(R.id.tabLog).performClick();
        // The log fragment's views exist only after the fragment transaction runs on the main
        // looper.
        Host.waitFor(() -> activity.findViewById(R.id.logList) != null);
        ListView list = activity.findViewById(R.id.logList);
        // Three rows are two calls plus one ad row.
        Host.waitFor(() -> list.getChildCount() == 3 && iconsLoaded(list));

        // Newest call first: the missed call from 5 minutes ago comes before the incoming one from
        // 2 hours ago.
        assertLogRow(list.getChildAt(0), "", "+855 38 555 6666", "5 sec", "5m ago", PURPLE);
        assertEquals(LIGHT_GREY, icon(list.getChildAt(0), R.id.picture));
        assertEquals("Ad", ((TextView) list.getChildAt(1).findViewById(R.id.adView)).getText().toString());
        assertLogRow(list.getChildAt(2), "Dara", "012 345 678", "42 sec", "2h ago", ORANGE);
        assertEquals(8, bitmap(list.getChildAt(2), R.id.picture).getWidth());
        // sameAs compares pixels against the platform's call-type icons.
        assertTrue(callIcon(android.R.drawable.sym_call_missed).sameAs(bitmap(list.getChildAt(0), R.id.logType)));
        assertTrue(callIcon(android.R.drawable.sym_call_incoming).sameAs(bitmap(list.getChildAt(2), R.id.logType)));

        list.performItemClick(null, 0, 0);
        assertIntent(Intent.ACTION_CALL, "tel:+855 38 555 6666", shadowOf(activity).getNextStartedActivity());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        assertIntent(Intent.ACTION_SENDTO, "smsto:012 345 678", shadowOf(activity).getNextStartedActivity());

        // Back from the call screen, the loader delivers again: each call still shows once.
        controller.pause().stop().restart().start().resume();
        FragmentLog log = Host.tab(activity);
        Host.waitFor(() -> !log.getLoaderManager().hasRunningLoaders());
        // Three rows, not five, because the repeated delivery replaces the rows instead of adding
        // to them.
        assertEquals(3, log.logAdapter.getCount());

        // Robolectric's MediaStore decodes no file: the contact's photo is a bitmap other than default_image.
        assertNotEquals(64, log.getPhotoBitmap("012 345 678").getWidth());
        // A number with no contact gets the default image.
        assertEquals(64, log.getPhotoBitmap("099 999 999").getWidth());
    }

    @Test
    public void keypad_typesDeletesAndCallsOrTexts() {
        SmartContactActivity activity = keypad();
        TextView shown = activity.findViewById(R.id.textNumber);
        // The final Clear removes the last character, the #, which leaves "0123456789*".
        tap(activity, R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
                R.id.btn8, R.id.btn9, R.id.btnStar, R.id.btnHash, R.id.btnClear);
        assertEquals("0123456789*", shown.getText().toString());
        tap(activity, R.id.btnCall);
        assertIntent(Intent.ACTION_CALL, "tel:0123456789*", shadowOf(activity).getNextStartedActivity());
        tap(activity, R.id.btnSMS);
        assertIntent(Intent.ACTION_SENDTO, "smsto:0123456789*", shadowOf(activity).getNextStartedActivity());
        // A long press on Clear empties the number.
        activity.findViewById(R.id.btnClear).performLongClick();
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void keypad_sendsUssdCodesEncodedAndIgnoresAnEmptyNumber() {
        SmartContactActivity activity = keypad();
        // With nothing typed, Call and SMS start nothing.
        tap(activity, R.id.btnClear, R.id.btnCall, R.id.btnSMS);
        assertEquals("", ((TextView) activity.findViewById(R.id.textNumber)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(activity, R.id.btnStar, R.id.btn1, R.id.btn0, R.id.btn0, R.id.btnHash, R.id.btnCall);
        // A code that starts with * has its # encoded as %23.
        assertIntent(Intent.ACTION_CALL, "tel:*100%23", shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.btnClear).performLongClick();
        tap(activity, R.id.btnHash, R.id.btn3, R.id.btn1, R.id.btnHash, R.id.btnCall);
        // A code that starts with # has every #, the leading one included, encoded.
        assertIntent(Intent.ACTION_CALL, "tel:%2331%23", shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.btnClear).performLongClick();
        tap(activity, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btnHash, R.id.btnCall);
        // A number that starts with neither * nor # keeps its # as it is.
        assertIntent(Intent.ACTION_CALL, "tel:123#", shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.btnClear).performLongClick();
        tap(activity, R.id.btnStar, R.id.btn1, R.id.btnHash, R.id.btn2, R.id.btnHash, R.id.btnCall);
        // getSchemeSpecificPart decodes the URI, so this checks that the # in the middle survives
        // along with the final one.
        assertEquals("*1#2#", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    private static SmartContactActivity keypad() {
        SmartContactActivity activity = Host.startAndAllow();
        activity.findViewById(R.id.tabKeypad).performClick();
        Host.waitFor(() -> activity.findViewById(R.id.btnClear) != null);
        // The typed number is static and outlives other tests' keypads.
        activity.findViewById(R.id.btnClear).performLongClick();
        return activity;
    }

    private static void tap(SmartContactActivity activity, int... buttons) {
        for (int button : buttons) {
            activity.findViewById(button).performClick();
        }
    }

    private static List<String> search(SmartContactActivity activity, String text) {
        EditText field = activity.findViewById(R.id.search);
        field.setText(text);
        // Sends the search action that the keyboard would send, then collects the names shown by
        // the rebuilt Contacts tab.
        return Host.contactsAfter(activity, () -> field.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
    }

    /** Each stored contact's name with its numbers' operator logos. */
    private static Map<String, List<String>> storedLogos(LocalData localData) {
        Map<String, List<String>> logos = new HashMap<>();
        // Each stored string is one ContactModel in JSON.
        for (String json : localData.getContacts()) {
            ContactModel contact = new Gson().fromJson(json, ContactModel.class);
            String[] logo = new String[contact.getPhoneNumber().size()];
            for (int i = 0; i < logo.length; i++) {
                NumberModel number = contact.getPhoneNumber().get(i);
                // A number without an operator shows up as a null entry.
                logo[i] = number.getOperator() == null ? null : number.getOperator().getLogo();
            }
            logos.put(contact.getName(), Arrays.asList(logo));
        }
        return logos;
    }

    /** True once every row's operator and call-type icons, which Picasso loads later, are in. */
    private static boolean iconsLoaded(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int icon : new int[]{R.id.operatorIcon, R.id.logType}) {
                // A row that lacks one of these views is skipped, so contact rows, log rows and
                // detail rows all share this check.
                if (list.getChildAt(i).findViewById(icon) != null && bitmap(list.getChildAt(i), icon) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The colour at the middle of an image view's picture, or 0 while it has none. */
    private static int icon(View row, int imageId) {
        Bitmap bitmap = bitmap(row, imageId);
        // Reading the centre pixel keeps edges and anti-aliasing from affecting the colour. For
        // example, an 8-pixel-wide bitmap is read at x = 4.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static Bitmap callIcon(int drawable) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
    }

    private static Bitmap bitmap(View row, int imageId) {
        // The cast assumes a BitmapDrawable, and any other drawable type fails it.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) row.findViewById(imageId)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static void assertRow(View row, String name, String number, int operatorColour) {
        assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(number, ((TextView) row.findViewById(R.id.number)).getText().toString());
        assertEquals(operatorColour, icon(row, R.id.operatorIcon));
    }

    private static void assertLogRow(View row, String name, String number, String duration, String date,
                                     int operatorColour) {
        assertRow(row, name, number, operatorColour);
        assertEquals(duration, ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.date)).getText().toString());
    }

    private static void assertIntent(String action, String data, Intent intent) {
        assertEquals(action, intent.getAction());
        // getDataString compares the exact URI text, encoding included.
        assertEquals(data, intent.getDataString());
    }
}
