/*
 * Builds the detail screen from a ContactModel passed in the launching intent, fills a
 * NumberAdapter with its phone numbers, and turns a tap on any number row into a phone call. The
 * contact travels as a Parcelable, so the object here is rebuilt from the parcel and is not the
 * one the Contacts tab held.
 */
package com.priririo.smartcontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priririo.smartcontact.R;
import com.priririo.smartcontact.adapter.NumberAdapter;
import com.priririo.smartcontact.fragment.FragmentContact;
import com.priririo.smartcontact.model.ContactModel;
import com.priririo.smartcontact.model.NumberModel;

/**
 * Shows one contact's name and numbers with their operators; tapping a number calls it.
 */
public class ContactDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        // The launching intent must carry the contact under FragmentContact.CONTACT, because the
        // whole screen is built from that extra.
        ContactModel contactModel = getIntent().getParcelableExtra(FragmentContact.CONTACT);

        TextView name = findViewById(R.id.name);
        name.setText(contactModel.getName());

        // Final so the click listener below reads the same adapter the list shows, which makes a
        // row position map straight to its item.
        final NumberAdapter numberAdapter = new NumberAdapter(this, contactModel.getPhoneNumber());
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(numberAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                NumberModel numberModel = (NumberModel) numberAdapter.getItem(position);
                // ACTION_CALL dials at once rather than opening the dialer, so it needs the
                // CALL_PHONE permission. The number goes into the tel: URI as stored, spaces
                // included, for example "tel:010 222 333".
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numberModel.getNumber())));
            }
        });
    }
}
