/*
 * Binds each ServingSize to a custom_serving_size_item row, reusing a recycled view when one is
 * passed in, and shows the amount's text beside its unit.
 */
package belsarex.waterneed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import belsarex.waterneed.R;

import java.util.List;

public class ServingSizeAdapter  extends ArrayAdapter<ServingSize> {
    public ServingSizeAdapter(Context context, int resource, List<ServingSize> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            // Inflated without a parent, so layout attributes on the XML root are not applied to
            // the row.
            v = vi.inflate(R.layout.custom_serving_size_item, null);

        }

        ServingSize servingSize = getItem(position);

        TextView valueServingSize = (TextView) v.findViewById(R.id.value_serving_size);
        TextView unitServingSize = (TextView) v.findViewById(R.id.unit_serving_size);

        // The Number's own toString decides the format: a Double 250.0 shows as 250.0, while an
        // Integer 250 shows as 250.
        valueServingSize.setText(servingSize.amount.toString());
        unitServingSize.setText(servingSize.unit);

        return v;

    }
}
