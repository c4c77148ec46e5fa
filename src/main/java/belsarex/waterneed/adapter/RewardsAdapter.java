package belsarex.waterneed.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import belsarex.waterneed.R;

import java.util.List;

/**
 * Lists rewards; items with a count show the shared default icon instead of their own.
 */
public class RewardsAdapter extends ArrayAdapter<RewardItem> {
    private Drawable defaultIcon;

    public RewardsAdapter(Context context, List<RewardItem> rewardItems, Drawable defaultIcon) {
        super(context, R.layout.fragment_rewards, rewardItems);
        this.defaultIcon = defaultIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        RewardItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Child views are looked up once per new row and cached in its tag; recycled rows read
        // them back from there.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.fragment_rewards, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.description = (TextView) convertView.findViewById(R.id.tvDescription);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // A recycled row starts white again.
        int textColor = Color.WHITE;
        viewHolder.title.setTextColor(textColor);
        viewHolder.count.setTextColor(textColor);
        viewHolder.description.setTextColor(textColor);
        // An empty, zero or negative count keeps the row white; non-numeric text makes parseInt
        // throw.
        if (!item.count.isEmpty() && Integer.parseInt(item.count) > 0) {
            textColor = Color.DKGRAY ;
            // Count and description turn dark grey only when the previous item also has a count.
            if(position > 0){
                RewardItem prevItem = getItem(position - 1);
                if(!prevItem.count.isEmpty()){
                    viewHolder.description.setTextColor(Color.DKGRAY);
                    viewHolder.count.setTextColor(Color.DKGRAY);
                }
            }
            viewHolder.title.setTextColor(textColor);

        }
        viewHolder.count.setTypeface(null, Typeface.BOLD);


        // Populate the data into the template view using the data object
        viewHolder.title.setText(item.title);
        viewHolder.count.setText(item.count);
        viewHolder.description.setText(item.description);

        // Items without a count keep their own icon; every counted item shows defaultIcon.
        if (item.count.isEmpty()) {
            viewHolder.icon.setImageDrawable(item.icon);
        } else {
            viewHolder.icon.setImageDrawable(defaultIcon);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView count;
        TextView description;
    }
}
