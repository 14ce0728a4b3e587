/*
 * Feeds a list view from a list of LogModel call entries, drawing each one either as an ad row or
 * as a log row. A log row shows the name, number, duration in seconds, a formatted date, the
 * contact photo or a default image, an operator logo and a call-direction icon. Each getView call
 * inflates a new row and fills it from the entry at that position. One AdRequest is created lazily
 * and shared by all ad rows. updateAdapter replaces the list and triggers a redraw.
 */
package com.priririo.smartcontact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.CallLog;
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
import com.priririo.smartcontact.model.LogModel;
import com.priririo.smartcontact.model.Operator;
import com.priririo.smartcontact.utils.DateUtil;
import com.priririo.smartcontact.utils.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for call log entries. Type -1 entries become ad rows, and all others become log
 * rows.
 */
public class LogAdapter extends BaseAdapter {

    /**
     * Static and shared by all LogAdapter instances; every constructor call overwrites it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private List<LogModel> data;

    static private final String TAG = LogAdapter.class.getSimpleName();

    /**
     * Built on the first ad row and reused afterwards; the request marks the emulator as a test
     * device.
     */
    private AdRequest adRequest;

    public LogAdapter(Context context, List<LogModel> data) {
        this.context = context;
        this.data = data;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so an id refers to a different entry after the list is
        // replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LogModel model = this.data.get(i);

        if (model.getType() == -1) {

            view = inflater.inflate(R.layout.admob_row, null);

            AdView adView = view.findViewById(R.id.adView);
            if (adRequest == null) {
                adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            }
            adView.loadAd(adRequest);

        } else {

            // A fresh log_row is inflated for every entry, so the passed view is not reused and
            // any image left unset below keeps the layout's default.
            view = inflater.inflate(R.layout.log_row, null);

            //Find element from view
            TextView name = view.findViewById(R.id.name);
            TextView number = view.findViewById(R.id.number);
            TextView date = view.findViewById(R.id.date);
            TextView duration = view.findViewById(R.id.duration);
            ImageView picture = view.findViewById(R.id.picture);
            ImageView type = view.findViewById(R.id.logType);
            ImageView operatorIcon = view.findViewById(R.id.operatorIcon);

            name.setText(model.getName());
            number.setText(model.getNumber());
            // Duration is shown as is, so 75 becomes "75 sec", with no conversion to minutes.
            duration.setText(model.getDuration() + " sec");
            // getDate must not return null, since getTime is called on it directly; DateUtil
            // receives epoch milliseconds.
            date.setText(DateUtil.getEasyDate(model.getDate().getTime()));

            //Load photo
            String pictureUri = model.getPictureUri();
            Log.d(TAG, "pictureUri: " + pictureUri);
            Bitmap bitmap = ImageUtil.loadContactPhoto(context, pictureUri);

            if (bitmap != null) {
                picture.setImageBitmap(bitmap);
            } else {
                picture.setImageDrawable(context.getResources().getDrawable(R.drawable.default_image));
            }

            // The logo name is resolved as "drawable/<logo>" in this package; a null operator
            // leaves the layout's icon in place.
            Operator operator = model.getOperator();
            if (operator != null) {
                String drawableName = "drawable/" + operator.getLogo();
                int resourceId = context.getResources().getIdentifier(drawableName, null, context.getPackageName());
                Log.d(TAG, "pictureUri imageResource: " + resourceId);
                Picasso.with(context).load(resourceId).into(operatorIcon);
            }


            // Incoming, outgoing and missed calls show their platform icons. Other types leave the
            // layout's image.
            switch (model.getType()) {
                case CallLog.Calls.INCOMING_TYPE:
                    Picasso.with(context).load(android.R.drawable.sym_call_incoming).into(type);
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    Picasso.with(context).load(android.R.drawable.sym_call_outgoing).into(type);
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    Picasso.with(context).load(android.R.drawable.sym_call_missed).into(type);
                    break;
                default:
                    break;
            }
        }

        return view;
    }

    public void updateAdapter(List<LogModel> data){
        // Stores the caller's list itself rather than a copy, then notifies observers so the view
        // redraws.
        this.data = data;
        this.notifyDataSetChanged();
    }
}
