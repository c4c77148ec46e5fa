/*
 * Lists the rewards. For each entry of the rewards_days array it reads a remaining-days counter
 * from the count_reward_i preference, defaulting to the configured days, and builds an item
 * showing days left, no labels, or a completed label. The items and a lock drawable go to
 * RewardsAdapter. Tapping a reward whose counter has reached zero shares its image and title
 * through the system chooser.
 */
package belsarex.waterneed;

import android.app.ListFragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import belsarex.waterneed.adapter.RewardItem;
import belsarex.waterneed.adapter.RewardsAdapter;

import java.util.ArrayList;

public class RewardsFragment extends ListFragment {

    private ArrayList<RewardItem> rewards;
    /**
     * Indexed in parallel with rewards_days and rewards_name, so each reward needs an image at the
     * same position.
     */
    private int[] rewardImages = {R.drawable.reward_0, R.drawable.reward_1, R.drawable.reward_2, R.drawable.reward_3, R.drawable.reward_4, R.drawable.reward_5};

    public static RewardsFragment newInstance() {
        RewardsFragment fragment = new RewardsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = getResources();

        rewards = new ArrayList<>();
        int[] days = resources.getIntArray(R.array.rewards_days);

        for (int i = 0; i < days.length; i++) {
            int daysCount = WaterUtils.getPrefInt(getActivity(), "count_reward_" + i, days[i]);
            // Counter above 0 shows the days left. At or below 0 with the next reward also at or
            // below 0, both texts stay empty. Otherwise, meaning the last reward or a next one
            // still pending, it shows the completed label. Both zero states leave count empty.
            if (daysCount > 0) {
                rewards.add(new RewardItem(resources.getDrawable(rewardImages[i]), resources.getStringArray(R.array.rewards_name)[i], Integer.toString(daysCount), resources.getString(R.string.days_left)));
            } else if (i < days.length - 1 && WaterUtils.getPrefInt(getActivity(), "count_reward_" + (i + 1), days[i + 1]) <= 0) {
                rewards.add(new RewardItem(resources.getDrawable(rewardImages[i]), resources.getStringArray(R.array.rewards_name)[i], "", ""));
            } else {
                rewards.add(new RewardItem(resources.getDrawable(rewardImages[i]), resources.getStringArray(R.array.rewards_name)[i], "", resources.getString(R.string.rewards_completed)));
            }
        }

        setListAdapter(new RewardsAdapter(getActivity(), rewards, resources.getDrawable(R.drawable.reward_lock)));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        rewards = null;
        rewardImages = null;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        RewardItem item = (RewardItem) listView.getItemAtPosition(position);

        // Every reward whose counter reached zero, whether labelled completed or not, has an empty
        // count, so it can be shared.
        if (item.count.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            // position picks the image, which relies on list order matching the array order built
            // in onCreate.
            Uri uri = Uri.fromFile(WaterUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), rewardImages[position]), "Aqualert-" + item.title + ".png"));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.aqualert_reward) + item.title);
            startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
        }
    }
}
