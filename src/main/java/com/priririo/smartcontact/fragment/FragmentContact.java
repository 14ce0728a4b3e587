/*
 * Shows the saved contacts as a list with ad rows mixed in; a tap calls a contact or opens it, and
 * a long press texts it. onViewCreated builds an adapter over an empty list, wires the list and
 * swipe-refresh handlers, and then starts ContactLoader. The loader's background step reads the
 * JSON contacts kept by LocalData, sorts them and adds ad rows. Its result step filters them by
 * the SEARCH_QUERY argument when one is given. contactModels is shared by the loader and the
 * refresh handler, and the host must be a SmartContactActivity, since the loader calls it for the
 * loading indicator and for LocalData.
 */
package com.priririo.smartcontact.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.priririo.smartcontact.R;
import com.priririo.smartcontact.activity.ContactDetailActivity;
import com.priririo.smartcontact.activity.SmartContactActivity;
import com.priririo.smartcontact.adapter.ContactAdapter;
import com.priririo.smartcontact.data.LocalData;
import com.priririo.smartcontact.model.ContactModel;
import com.priririo.smartcontact.model.NumberModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class FragmentContact extends Fragment {
    private static final String SELECT_INDEX_TAB = "SELECT_INDEX_TAB";
    private static final String PHOTOS = "PHOTOS";
    private static final String TAG = "FragmentContact";
    public Activity activity;
    public ContactAdapter contactAdapter;
    /**
     * Holds the last full list the loader delivered, ad rows included; onPostExecute replaces it,
     * and the refresh handler shows it again.
     */
    public List<ContactModel> contactModels;

    /**
     * Extra key under which a tapped contact is passed to ContactDetailActivity.
     */
    public static final String CONTACT = "CONTACT";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SmartContactActivity mainActivity;

    /**
     * Spacing of ad rows in search results: an ad row follows the 1st match, the 21st, the 41st,
     * and so on.
     */
    public static final int rowDiplayAds = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
        // Only a SmartContactActivity host sets mainActivity; the loader and the detail intent
        // both use it, so with any other host it stays null.
        if (getActivity() instanceof SmartContactActivity) {
            mainActivity = (SmartContactActivity) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = view.findViewById(R.id.listView);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        //create list adapter
        contactModels = new ArrayList<>();


        // The adapter starts on an empty list, so no rows show until the loader's result step
        // calls updateAdapter.
        contactAdapter = new ContactAdapter(activity, contactModels);

        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ContactModel contactModel = (ContactModel) contactAdapter.getItem(position);
                // Type 0 marks a real contact; ad rows carry type 1, so a tap on one does nothing.
                if (contactModel.getType() == 0) {
                    List<NumberModel> phoneNumbers = contactModel.getPhoneNumber();
                    // Exactly one number is dialled at once; a contact with no numbers or with
                    // several opens the detail screen instead.
                    if (phoneNumbers.size() == 1) {

                        String number = phoneNumbers.get(0).getNumber();
                        Log.d(TAG, number);
                        String uri = "tel:" + number;
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse(uri));
                        startActivity(i);
                    } else {
                        Intent intent = new Intent(mainActivity, ContactDetailActivity.class);
                        intent.putExtra(CONTACT, contactModel);
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                ContactModel contactModel = (ContactModel) contactAdapter.getItem(position);
                // A contact with no numbers is not texted (a tap opens its detail screen).
                if (contactModel.getType() == 0 && !contactModel.getPhoneNumber().isEmpty()) {
                    List<NumberModel> phoneNumbers = contactModel.getPhoneNumber();
                    Uri uri = Uri.parse("smsto:" + phoneNumbers.get(0).getNumber());
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                }
                // Returning true consumes the long press, so no tap is fired after it.
                return true;
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (contactModels != null) {
                            // This re-shows the stored full list and does not reload or filter, so
                            // after a search a refresh lists every contact again.
                            contactAdapter.updateAdapter(contactModels);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );

        new ContactLoader().execute();
    }


    /**
     * Loads contacts in doInBackground off the main thread, then applies the search and fills the
     * adapter in onPostExecute on the main thread; onPreExecute and onPostExecute bracket the run
     * with the host's loading indicator.
     */
    class ContactLoader extends AsyncTask<Void, Void, List<ContactModel>> {

        @Override
        protected void onPreExecute() {
            mainActivity.showLoading();
        }

        @Override
        protected void onPostExecute(List<ContactModel> contactModels) {
            FragmentContact.this.contactModels = contactModels;
            // The query comes from the fragment's arguments; when there is no SEARCH_QUERY entry,
            // the whole loaded list is shown.
            String search = FragmentContact.this.getArguments().getString("SEARCH_QUERY");

            if (search != null && FragmentContact.this.contactModels != null) {
                List<ContactModel> result = new ArrayList<>();
                int i = 0;
                // Four spellings are tried so that a lower-case query also finds capitalised
                // names: "ann" checks "ann", "ANN" and "Ann". Other case mixes are still missed,
                // so "AnN" is not found.
                String capitalizeSearch = search.substring(0, 1).toUpperCase() + search.substring(1);
                for (ContactModel contactModel : FragmentContact.this.contactModels) {
                    // Ad rows from the loaded list have an empty name, so a non-empty query never
                    // matches them and they drop out of the result.
                    if (contactModel.getName().contains(search) ||
                            contactModel.getName().contains(search.toLowerCase()) ||
                            contactModel.getName().contains(search.toUpperCase()) ||
                            contactModel.getName().contains(capitalizeSearch)) {
                        result.add(contactModel);

                        // insert an ad row after every rowDiplayAds matches
                        if (i % rowDiplayAds == 0) {
                            ContactModel cm = new ContactModel();
                            cm.setName("");
                            cm.setType(1);
                            result.add(cm);
                        }
                        i++;
                    }
                }
                // When nothing matches, the list gets a single ad row rather than staying empty.
                if (result.size() == 0) {
                    ContactModel cm = new ContactModel();
                    cm.setName("");
                    cm.setType(1);
                    result.add(cm);
                }
                FragmentContact.this.contactAdapter.updateAdapter(result);
            } else
                contactAdapter.updateAdapter(FragmentContact.this.contactModels);
            // The loading indicator is dismissed on both the search and the plain branch.
            mainActivity.dismissLoading();
        }


        @Override
        protected List<ContactModel> doInBackground(Void... args) {
            List<ContactModel> contenList = new ArrayList<>();

            // getContacts yields a set of JSON strings, one per saved contact; a null set leaves
            // the list empty.
            LocalData localData = new LocalData(mainActivity);
            if (localData.getContacts() != null) {
                Set<String> contactsSet = localData.getContacts();
                List<ContactModel> storedList = new ArrayList<>();
                for (String content : contactsSet) {
                    // Each string is decoded into a ContactModel with Gson.
                    ContactModel contactModel = new Gson().fromJson(content, ContactModel.class);
                    storedList.add(contactModel);
                }
                // The stored set keeps no order, so the contacts are sorted by name here.
                Collections.sort(storedList, new Comparator<ContactModel>() {
                    @Override
                    public int compare(ContactModel a, ContactModel b) {
                        // compareToIgnoreCase puts "bob" between "Alice" and "Carl".
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
                int i = 0;
                for (ContactModel contactModel : storedList) {
                    contenList.add(contactModel);
                    // Here an ad row comes every 10 contacts, not every rowDiplayAds: with 25
                    // contacts, ad rows follow the 1st, 11th and 21st, giving 28 rows.
                    if (i % 10 == 0) {
                        ContactModel cm = new ContactModel();
                        cm.setName("");
                        cm.setType(1);
                        contenList.add(cm);
                    }
                    i++;
                }
            }
            return contenList;
        }
    }
}
