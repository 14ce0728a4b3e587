/*
 * Feeds a list view from a list of ContactModel, turning entries of type 1 into ad rows and all
 * others into contact rows showing a name, photo, numbers and an operator logo. Each getView call
 * inflates a new row and fills it from the entry at that position. The AdRequest is built the
 * first time an ad row appears and is reused after that. updateAdapter swaps in a new list and
 * triggers a redraw, so all later calls read from the new list.
 */
package com.priririo.smartcontact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priririo.smartcontact.R;
import com.priririo.smartcontact.model.ContactModel;
import com.priririo.smartcontact.model.NumberModel;
import com.priririo.smartcontact.model.Operator;
import com.priririo.smartcontact.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

    static private final String TAG = ContactAdapter.class.getSimpleName();
    private Context context;
    /**
     * Static, so it is shared by every ContactAdapter and replaced each time one is constructed.
     */
    private static LayoutInflater inflater = null;
    private List<ContactModel> contactModels;
    /**
     * Null until the first ad row is drawn, then reused for every ad row of this adapter.
     */
    private AdRequest adRequest;

    public ContactAdapter(Context context, List<ContactModel> contactModels) {
        this.context = context;
        this.contactModels = contactModels;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.contactModels.size();
    }

    @Override
    public Object getItem(int i) {
        return this.contactModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id points at a different contact once the list is
        // replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ContactModel contactModel = this.contactModels.get(i);

        // The passed-in view is ignored: each branch inflates a fresh layout, so nothing from an
        // earlier row carries over.
        if (contactModel.getType() == 1) {

            view = inflater.inflate(R.layout.admob_row, null);

            //Ad Mob
            AdView adView = view.findViewById(R.id.adView);
            if (adRequest == null) {
                adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            }
            adView.loadAd(adRequest);

        } else {

            view = inflater.inflate(R.layout.contact_row, null);

            TextView name = view.findViewById(R.id.name);
            TextView number = view.findViewById(R.id.number);
            ImageView picture = view.findViewById(R.id.picture);
            ImageView operatorIcon = view.findViewById(R.id.operatorIcon);

            if (contactModel.getPhoneNumber().size() > 0) {

                List<NumberModel> phoneNumbers = contactModel.getPhoneNumber();
                // Only the first number's operator picks the logo, and its logo name is resolved
                // as a drawable resource in this app's package.
                Operator operator = phoneNumbers.get(0).getOperator();
                if (operator != null) {
                    String drawableName = "drawable/" + operator.getLogo();
                    Log.d(TAG, "Type: " + contactModel.getType());
                    int resourceId = context.getResources().getIdentifier(drawableName, null, context.getPackageName());

                    Picasso.with(context).load(resourceId).into(operatorIcon);
                } else {
                    Picasso.with(context).load(R.drawable.default_picture).into(operatorIcon);
                }

                // Shows at most two numbers: one gives "012", two give "012, 015", and three or
                // more give "012, 015..." with the rest dropped.
                String numberString = "";
                if (phoneNumbers.size() == 1) {
                    numberString = phoneNumbers.get(0).getNumber();
                } else if (phoneNumbers.size() == 2) {
                    numberString = phoneNumbers.get(0).getNumber() + ", " + phoneNumbers.get(1).getNumber();
                } else if (phoneNumbers.size() > 2) {
                    numberString = phoneNumbers.get(0).getNumber() + ", " + phoneNumbers.get(1).getNumber() + "...";
                }

                number.setText(numberString);
            } else {
                // With no numbers, the number text keeps the freshly inflated layout's own value.
                Picasso.with(context).load(R.drawable.default_image).into(operatorIcon);
            }

            name.setText(contactModel.getName());

            Bitmap bitmap = ImageUtil.loadContactPhoto(context, contactModel.getImageUri());
            if (bitmap != null) {
                picture.setImageBitmap(bitmap);
            } else {
                picture.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
            }
        }

        return view;
    }

    public void updateAdapter(List<ContactModel> contactModels){
        // Keeps the caller's list itself rather than a copy, then notifies observers so the list
        // view redraws.
        this.contactModels = contactModels;
        this.notifyDataSetChanged();
    }
}
