/*
 * Feeds a list view from a list of NumberModel, one row per phone number, showing the number and,
 * when an operator is known, its logo loaded through Picasso. Unlike the other adapters, getView
 * reuses a row handed back by the list, so the operator icon has to be cleared when there is no
 * operator.
 */
package com.priririo.smartcontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priririo.smartcontact.R;
import com.priririo.smartcontact.model.NumberModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NumberAdapter extends BaseAdapter {

    /**
     * Static, shared by all instances and reset by each constructor.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private List<NumberModel> data;

    public NumberAdapter(Context context, List<NumberModel> numbers) {
        this.context = context;
        this.data = numbers;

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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Inflates only when the list has no recycled row to offer; a reused row still holds the
        // previous number's text and icon until they are overwritten below.
        if (view == null)
            view = inflater.inflate(R.layout.number_row, null);

        TextView number = view.findViewById(R.id.number);
        ImageView operatorIcon = view.findViewById(R.id.operatorIcon);

        NumberModel model = this.data.get(i);
        // The icon is only set when an operator is known, and cleared otherwise. The logo is
        // looked up as "drawable/<logo>" in this package.
        if (model.getOperator() != null) {
            String drawableName = "drawable/" + model.getOperator().getLogo();
            int resourceId = context.getResources().getIdentifier(drawableName, null, context.getPackageName());

            Picasso.with(context).load(resourceId).into(operatorIcon);
        } else {
            // A reused row may still show, or be loading, the previous number's logo.
            Picasso.with(context).cancelRequest(operatorIcon);
            operatorIcon.setImageDrawable(null);
        }

        number.setText(model.getNumber());

        return view;
    }

    public void updateAdapter(List<NumberModel> data){
        // Takes the new list as is and notifies observers so visible rows are rebound.
        this.data = data;
        this.notifyDataSetChanged();
    }
}
