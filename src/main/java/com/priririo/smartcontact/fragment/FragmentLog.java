/*
 * Lists the device call log newest first, with ad rows mixed in; a tap calls the row's number and
 * a long press texts it. onCreate starts a CursorLoader over the call log with this fragment as
 * its callback, and onViewCreated builds the list, its adapter and its handlers. onLoadFinished
 * rebuilds logModels from each delivered cursor, adding a picture URI from LocalData and an
 * operator from OperatorData for each number. logModels is shared by the loader callback and the
 * refresh handler. It is created in onViewCreated, which must come before a load result is
 * handled.
 */
package com.priririo.smartcontact.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priririo.smartcontact.R;
import com.priririo.smartcontact.activity.SmartContactActivity;
import com.priririo.smartcontact.adapter.LogAdapter;
import com.priririo.smartcontact.data.LocalData;
import com.priririo.smartcontact.data.OperatorData;
import com.priririo.smartcontact.model.LogModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentLog extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String SELECT_INDEX_TAB = "SELECT_INDEX_TAB";
    private static final String PHOTOS = "PHOTOS";
    private static final String TAG = "FragmentLog";
    /**
     * Id of the only loader; onCreateLoader builds a loader for this id alone.
     */
    private static final int URL_LOADER = 1;
    public LogAdapter logAdapter;
    public List<LogModel> logModels;
    public Activity activity;
    public ListView logList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SmartContactActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        activity = this.getActivity();
        // The loader starts before the view exists; its rows arrive later through onLoadFinished.
        getLoaderManager().initLoader(URL_LOADER, null, this);
        if (getActivity() instanceof SmartContactActivity) {
            mainActivity = (SmartContactActivity) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated: ");
        //create list adapter
        logModels = new ArrayList<>();


        // The adapter is given the same list object that onLoadFinished clears and refills.
        logAdapter = new LogAdapter(mainActivity, logModels);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        logList = view.findViewById(R.id.logList);
        logList.setAdapter(logAdapter);
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogModel logModel = (LogModel) logAdapter.getItem(i);
                String number = logModel.getNumber();
                Log.d(TAG, number);
                String uri = "tel:" + number;
                // ACTION_CALL places the call directly instead of opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
        logList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogModel logModel = (LogModel) logAdapter.getItem(i);
                Uri uri = Uri.parse("smsto:" + logModel.getNumber());
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                startActivity(intent);
                // Returning true consumes the long press, so the tap handler does not also fire.
                return true;
            }
        });
        // Without READ_CALL_LOG the method returns here: the tap and long-press handlers stay
        // active, but swipe-to-refresh gets no listener.
        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (logModels != null) {
                            // This hands the current rows to the adapter again; it does not query
                            // the call log a second time.
                            logAdapter.updateAdapter(logModels);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        Log.d(TAG, "onCreateLoader() >> loaderID : " + loaderID);
        switch (loaderID) {
            case URL_LOADER:
                // A null projection and no selection return every column of every call, and DATE
                // DESC puts the most recent call first.
                return new CursorLoader(
                        activity,
                        CallLog.Calls.CONTENT_URI,
                        null,
                        null,
                        null,
                        CallLog.Calls.DATE + " DESC");
            // Any other id gets no loader.
            default:
                // Loader Not Found
                return null;
        }
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished()");
        // A closed cursor cannot be read, so this restarts the same loader to get a fresh cursor.
        if (cursor.isClosed()) {
            getLoaderManager().restartLoader(URL_LOADER, null, this);
            return;
        }

        // The loader delivers again when the tab comes back (e.g. after a call), so the rows are
        // rebuilt rather than appended a second time.
        logModels.clear();
        LocalData localData = new LocalData(mainActivity);
        // Column indexes are looked up once, before the loop, rather than for every row.
        int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        int typeColumn = cursor.getColumnIndex(CallLog.Calls.TYPE);
        int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
        int durationColumn = cursor.getColumnIndex(CallLog.Calls.DURATION);


        int i = 0;
        while (cursor.moveToNext()) {


            //get all colum data here
            String name = cursor.getString(nameColumn);
            String number = cursor.getString(numberColumn);
            String type = cursor.getString(typeColumn);
            String date = cursor.getString(dateColumn);
            // DATE holds milliseconds since the epoch as text, so "1000" becomes one second after
            // the epoch start.
            Date date_time = new Date(Long.valueOf(date));
            String duration = cursor.getString(durationColumn);

            // TYPE holds the numeric call type as text; for example, "1" becomes 1, an incoming
            // call.
            int logType = Integer.parseInt(type);

            LogModel logModel = new LogModel();

            logModel.setName(name);
            logModel.setType(logType);
            logModel.setNumber(number);
            logModel.setDate(date_time);
            logModel.setDuration(duration);

            // Each row's number is looked up for a stored picture URI and a carrier operator.
            logModel.setPictureUri(localData.getContactPictureUri(number));
            logModel.setOperator(OperatorData.getOperatorByPhoneNumber(number));
            logModels.add(logModel);
            // insert an ad row after every 20 log entries
            if (i % 20 == 0) {
                LogModel cm = new LogModel();
                cm.setName("");
                // -1 is no call type, so an ad row is never taken for an incoming call (type 1).
                cm.setType(-1);
                logModels.add(cm);
            }
            i++;
        }


        // The adapter is told to redraw once, after all the rows are rebuilt.
        logAdapter.notifyDataSetChanged();
        // This method closes the cursor itself; if the same cursor is delivered again, the
        // isClosed check at the top restarts the loader for a fresh one.
        cursor.close();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset:");
    }

    /**
     * Returns the photo of the contact that matches phoneNumber, or the default drawable when no
     * matching contact has a photo URI. PhoneLookup matches the number against the contacts, and
     * when several rows match, the last row whose photo decodes wins.
     */
    public Bitmap getPhotoBitmap(String phoneNumber) {
        Bitmap photo = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.default_image);
        // The number is encoded so that it fits as a single path segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor contactCursor = mainActivity.getContentResolver().query(uri, null, null, null, null);
        while (contactCursor.moveToNext()) {

            String image_uri = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

            if (image_uri != null) {
                try {
                    photo = MediaStore.Images.Media
                            .getBitmap(mainActivity.getContentResolver(), Uri.parse(image_uri));
                } catch (FileNotFoundException e) {
                    // If decoding fails, the photo found so far, or the default image, is kept.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        contactCursor.close();

        return photo;
    }
}
