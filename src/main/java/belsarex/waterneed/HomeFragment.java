/*
 * Runs the home screen of the water tracker. onCreateView reads the unit, the goal and the sound
 * flag from the default shared preferences, wires every button and the overlay, then calls
 * updateDisplay. updateDisplay sums the intake logged in the database between the bounds returned
 * by getSleepWindow and draws the glasses left, the amount drunk, the percentage and the glass
 * image. The add handler calls updateDisplay before checkGoal, so intake holds the total before
 * the add; checkGoal then stores one serving, refreshes, and compares the totals before and after
 * against goal. rootView, intake, goal and unit are shared state, and rootView is only valid
 * between onCreateView and onDestroyView.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belsarex.waterneed.database.WaterDatabaseHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class HomeFragment extends Fragment {

    private ImageButton glassButton;
    private ImageView waterCounterCircle;
    private ImageView bottleSizeImage;
    private ImageButton addButton;
    private ImageButton subtractButton;
    private ImageButton servingSizeButton;
    private ImageButton helpButton;
    private ImageButton settingsButton;
    private ImageButton chartButton;
    private ImageButton rewardButton;
    private TextView percentageText;
    private AudioManager audioManager;
    /**
     * Ceiled total drunk within the current window, as last computed by updateDisplay; checkGoal
     * and the add handler both read it.
     */
    private double intake = 0.0;
    /**
     * Target in the same unit as the database sums; onCreateView overwrites this default from the
     * water_intake preference, converting ounces with ozToMl when unit is not ml.
     */
    private double goal = 2751;
    private InterstitialAd interstitialAd;
    /**
     * Assigned in onCreateView and cleared in onDestroyView; updateDisplay, updateServingLabel and
     * removeWater all dereference it, so they throw NullPointerException outside that span.
     */
    private View rootView = null;
    /**
     * Only the exact value "ml" selects metric labels; any other stored water_unit is formatted as
     * ounces.
     */
    private String unit = "ml";

    /**
     * The arguments bundle is empty because every setting is read from preferences when the view
     * is created.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds a serving and checks if user reached the water intake goal
     */
    public void checkGoal() {
        WaterDatabaseHelper db = new WaterDatabaseHelper(getActivity());
        Float servingSize = WaterUtils.getServingSize(getActivity());
        // The serving is stored before updateDisplay, so the refreshed intake includes it and
        // intake - servingSize gives back the total before this add.
        db.addQuantity(servingSize);
        updateDisplay();

        MobileAds.initialize(this.getActivity(), "ca-app-pub-0000000000000000~0000000000");

        // Example with goal 2750 and a serving of 250: going from 2600 to 2850 crosses the goal
        // and shows the congratulation. A later add to 3100 shows nothing, because the prior total
        // was already at least the goal. Once intake reaches 1.75 × goal (4812.5), the alert shows
        // on every add.
        int soundMode = audioManager.getRingerMode();
        // Checks if the goal was completed
        if ((intake - servingSize) < goal && intake >= goal) {
            WaterUtils.showMessageDialog(getActivity(), WaterUtils.randomMessage(getActivity(), "end"), "congratulation", soundMode); // get congratulations message
        // Checks if the user took too much
        } else if (intake >= goal * 1.75) {
            WaterUtils.showMessageDialog(getActivity(), WaterUtils.randomMessage(getActivity(), "alert"), "alert", soundMode); // get alert message
        }

        // Loads a new interstitial ad when one should be shown
        if (WaterUtils.shouldShowAd(getActivity())) {
            // A new request is loaded only when shouldShowAd returns true; the listener attached
            // after it calls showInterstitial.
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialAdRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void a() {
                    showInterstitial();
                }
            });
        }

        // The ad counter is incremented on every add, whether or not an ad was requested.
        WaterUtils.incrementAdCounter(getActivity());
    }

    /**
     * Model the state on the screen
     */
    public void updateDisplay() {
        WaterDatabaseHelper db = new WaterDatabaseHelper(getActivity());
        WaterUtils utils = new WaterUtils();
        // The first two entries of this window bound the sum; updateServingLabel and removeWater
        // pass the same pair to the database.
        String[] dates = utils.getSleepWindow(getActivity());
        // Rounding the sum up makes 1249.2 count as 1250, and intake keeps that rounded value.
        double quantity = Math.ceil(db.sumBetween(dates[0], dates[1])); // get total quantity
        intake = quantity; // saves the total
        // Glasses left is the remaining amount divided by the serving size: goal 2750, drunk 1000,
        // serving 250 gives 1750 / 250 = 7. At or past the goal it stays 0 and the counter is
        // hidden.
        double glassReady = goal - quantity; // get the quantity not drink yet for the goal
        double glasses = 0;
        if (glassReady > 0) { // check if the quantity not drink is bigger than zero
            glasses = glassReady / WaterUtils.getServingSize(getActivity()); // calculate the number of glasses needed
        }
        // The percentage can exceed 100; only negative values are clamped.
        double percentage = (quantity * 100) / goal; // calculate what is the percentage completed
        percentage = percentage < 0 ? 0 : percentage;
        // Flooring makes 99.9% show as 99, so the full glass appears only once the total reaches
        // the goal.
        Double page = Math.floor(percentage);
        TextView progressMeasure = (TextView) rootView.findViewById(R.id.progress_measure);
        TextView progressPercentage = (TextView) rootView.findViewById(R.id.progress_percentage);
        TextView counter = (TextView) rootView.findViewById(R.id.water_counter);
        waterCounterCircle = (ImageView) rootView.findViewById(R.id.water_counter_circle);

        // Check if has to show the glasses because the water intake goal wasn't completed yet
        if (glasses > 0) {
            counter.setVisibility(View.VISIBLE);
            // A partial glass counts as a whole one: 6.2 becomes 7, printed as "7.0" because of
            // %.1f.
            double ceil = Math.ceil(glasses); // count the glasses rounding up
            counter.setText(String.format(WaterUtils.getLocale(getActivity()), "%.1f", ceil));
            waterCounterCircle.setVisibility(View.VISIBLE);
        } else {
            counter.setVisibility(View.INVISIBLE);
            waterCounterCircle.setVisibility(View.INVISIBLE);
        }

        // Check which measure we used and show to the user what was drink
        progressMeasure.setText(unit.equals("ml") ? String.format(WaterUtils.getLocale(getActivity()), "%.1f", quantity / 1000.0) + getResources().getString(R.string.l) : String.format(WaterUtils.getLocale(getActivity()), "%.1f", WaterUtils.mlToOz(quantity)));
        // In ml mode the measure label shows litres with one decimal (1250 → "1.3" plus the litre
        // suffix); otherwise it shows ounces with no suffix. The percentage is formatted without
        // an explicit locale, unlike the other labels.
        progressPercentage.setText(String.format("%d", page.intValue()) + "%");

        this.glassButton = (ImageButton) rootView.findViewById(R.id.glass_main);
        // Change glass according to how much water was drink
        if (page == 0) {
            glassButton.setBackgroundResource(R.drawable.meter_main_empty);
        } else {
            // Image bands use the floored percentage: 1–49 quarter, 50–74 half, 75–99
            // three-quarter, 100 and up full. For example, 2060 of 2750 is 74.9, floored to 74,
            // which picks the half glass.
            if (page < 50) {
                glassButton.setBackgroundResource(R.drawable.meter_main_quarter);
            } else if (page < 75) {
                glassButton.setBackgroundResource(R.drawable.meter_main_half);
            } else if (page < 100) {
                glassButton.setBackgroundResource(R.drawable.meter_main_three_quarter);
            } else if (page >= 100) {
                glassButton.setBackgroundResource(R.drawable.meter_main_full);
            }
        }
    }

    /**
     * Called from the load listener set in checkGoal; the ad is shown only when the check on the
     * ad object passes.
     */
    public void showInterstitial() {
        if (interstitialAd.a()) {
            interstitialAd.show();
        }
    }

    public void updateServingLabel() {
        WaterDatabaseHelper db = new WaterDatabaseHelper(getActivity());
        WaterUtils utils = new WaterUtils();
        String[] dates = utils.getSleepWindow(getActivity());
        // Shows the most recent logged quantity inside the window rather than the configured
        // serving. ml mode prints it as an integer with the ml suffix; otherwise it converts to
        // ounces with one decimal.
        int size = db.getLastQuantity(dates[0], dates[1]);
        TextView servingEmptySize = (TextView) rootView.findViewById(R.id.serving_size_empty_string);
        servingEmptySize.setText(unit.equals("ml") ? String.format(WaterUtils.getLocale(getActivity()), "%d", size) + getResources().getString(R.string.ml) : String.format(WaterUtils.getLocale(getActivity()), "%.1f", WaterUtils.mlToOz(size * 1.0)) + getResources().getString(R.string.oz));
    }

    /**
     * Passes the window bounds to deleteBetween and redraws; the subtract handler refreshes the
     * serving label itself afterwards.
     */
    public void removeWater() {
        WaterDatabaseHelper db = new WaterDatabaseHelper(getActivity());
        WaterUtils utils = new WaterUtils();
        String[] dates = utils.getSleepWindow(getActivity());
        db.deleteBetween(dates[0], dates[1]);
        updateDisplay();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Runs before the layout is inflated and before any string is looked up below.
        WaterUtils.setLanguage(getActivity(), prefs.getString("language", "en_EN"));
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        AdView adView = (AdView) rootView.findViewById(R.id.google_ads_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Created once for each view; checkGoal loads requests into this same instance.
        interstitialAd = new InterstitialAd(this.getActivity());
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id_grande));

        unit = prefs.getString("water_unit", "ml");
        final boolean sound = prefs.getBoolean("app_sound", true);
        final TextView goalText = (TextView) rootView.findViewById(R.id.seventy);
        final TextView servingDrinkSize = (TextView) rootView.findViewById(R.id.serving_size_drink_string);
        final float servingSize = WaterUtils.getServingSize(getActivity());
        // The host activity must be Home, or this cast throws ClassCastException; its pager serves
        // the goal, settings, chart and percentage taps.
        final Home home = (Home) getActivity();

        this.glassButton = (ImageButton) rootView.findViewById(R.id.glass_main);
        this.glassButton.setSoundEffectsEnabled(sound);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        goalText.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           ViewPager viewPager = home.getPager();
                                           WaterUtils.saveShowWeight(home, true);
                                           // Page 2 is the settings page, the same one the
                                           // settings button opens. The saved flag makes
                                           // SettingsFragment.onCreateView open the weight dialog
                                           // once.
                                           viewPager.setCurrentItem(2, true);
                                       }
                                   }
        );

        if (unit.equals("ml")) {
            // ml mode truncates the stored goal to whole millilitres (2750.6 → 2750) and shows it
            // as litres, e.g. "2.8".
            goal = (int) prefs.getFloat("water_intake", 2750);
            goalText.setText(String.format(WaterUtils.getLocale(getActivity()), "%.1f", goal / 1000.0) + getString(R.string.l));
            servingDrinkSize.setText(String.format(WaterUtils.getLocale(getActivity()), "%.1f", servingSize) + getString(R.string.ml));
        } else {
            // In ounce mode the preference holds ounces (default 93) and is converted for goal.
            // Its label appends the raw float, so it reads "93.0" followed by the oz suffix.
            goal = WaterUtils.ozToMl(prefs.getFloat("water_intake", 93) * 1.0);
            goalText.setText(prefs.getFloat("water_intake", 93) + getResources().getString(R.string.oz));
            servingDrinkSize.setText(String.format(WaterUtils.getLocale(getActivity()), "%.1f", WaterUtils.mlToOz(servingSize * 1.0)) + getResources().getString(R.string.oz));
        }

        bottleSizeImage = (ImageView) rootView.findViewById(R.id.current_bottle_size);
        String bottleImgName = WaterUtils.getBottleName(getActivity());
        // The drawable is found by name, as the bottle name plus "_small". getIdentifier returns 0
        // when no match exists, and getDrawable then throws, so a matching resource must exist.
        int bottleImgId = getResources().getIdentifier(bottleImgName + "_small", "drawable", getActivity().getPackageName());
        bottleSizeImage.setImageDrawable(getResources().getDrawable(bottleImgId));

        updateServingLabel();

        addButton = (ImageButton) rootView.findViewById(R.id.water_add);
        addButton.setSoundEffectsEnabled(false);
        addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refreshing first captures the total before the add in dailyIntake;
                        // checkGoal then inserts and refreshes again.
                        updateDisplay();
                        double dailyIntake = intake;
                        checkGoal();
                        Animation scaleBig = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_big);
                        Animation scaleSmall = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_small);
                        Activity activity = getActivity();
                        // The animations look up views through the activity rather than rootView.
                        activity.findViewById(R.id.water_add).startAnimation(scaleBig);
                        activity.findViewById(R.id.progress_percentage).startAnimation(scaleSmall);

                        updateServingLabel();
                        // The clip plays only when app_sound is on and the ringer is not silent,
                        // so vibrate mode still plays it.
                        if (sound && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.drink);
                            mp.start();

                            // Called when mediaplayer is done playing clip
                            mp.setOnCompletionListener(
                                    new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // Each player releases itself when its clip ends,
                                            // since no reference to it is kept.
                                            mp.release();
                                        }
                                    });
                        }

                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Every add clears the notification with id 1.
                        notificationManager.cancel(1);

                        // The rewards screen opens only for the first serving in the window (the
                        // total before the add is at most 0) and only when checkRewards returns
                        // true for the rewards_days array at index 0; this activity then finishes.
                        if (WaterUtils.checkRewards(v.getContext(), getResources().getIntArray(R.array.rewards_days), 0) && dailyIntake <= 0) {
                            Intent goRewards = new Intent(getActivity(), Rewards.class);
                            goRewards.putExtra("play_sound", true);
                            startActivity(goRewards);
                            getActivity().finish();
                        }
                    }
                }
        );

        subtractButton = (ImageButton) rootView.findViewById(R.id.water_subtract);
        subtractButton.setSoundEffectsEnabled(false);
        subtractButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike add, subtract shows no dialogs and does not touch the ad counter.
                        removeWater();
                        Animation scaleBig = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_big);
                        Animation scaleSmall = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_small);
                        Activity activity = getActivity();
                        activity.findViewById(R.id.water_subtract).startAnimation(scaleBig);
                        activity.findViewById(R.id.progress_percentage).startAnimation(scaleSmall);

                        updateServingLabel();
                        if (sound && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.button);
                            mp.start();

                            // Called when mediaplayer is done playing clip
                            mp.setOnCompletionListener(
                                    new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                        }
                                    });
                        }
                    }
                }
        );

        servingSizeButton = (ImageButton) rootView.findViewById(R.id.serving_size);
        if (sound) {
            servingSizeButton.setSoundEffectsEnabled(true);
        }
        servingSizeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity is finished right after launching ServingSize.
                        startActivityForResult(new Intent(v.getContext(), ServingSize.class), 0);
                        getActivity().finish();
                    }
                }
        );
        // A long press opens ServingSize's custom size dialog.
        servingSizeButton.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startActivityForResult(new Intent(v.getContext(), ServingSize.class).putExtra("fromHome", 1), 0);
                        getActivity().finish();
                        return true;
                    }
                }
        );

        helpButton = (ImageButton) rootView.findViewById(R.id.help);
        if (sound) {
            helpButton.setSoundEffectsEnabled(true);
        }
        helpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent next = new Intent(v.getContext(), Welcome.class);
                        // The Welcome screen receives "current" set to 5.
                        next.putExtra("current", 5);
                        startActivity(next);
                        getActivity().finish();
                    }
                }
        );

        settingsButton = (ImageButton) rootView.findViewById(R.id.menu_settings);
        if (sound) {
            settingsButton.setSoundEffectsEnabled(true);
        }
        settingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewPager viewPager = home.getPager();
                        // Settings is pager page 2; the chart and the percentage text both go to
                        // page 1.
                        viewPager.setCurrentItem(2, true);
                    }
                }
        );

        chartButton = (ImageButton) rootView.findViewById(R.id.menu_chart);
        if (sound) {
            chartButton.setSoundEffectsEnabled(true);
        }
        chartButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewPager viewPager = home.getPager();
                        viewPager.setCurrentItem(1, true);
                    }
                }
        );

        rewardButton = (ImageButton) rootView.findViewById(R.id.menu_reward);
        if (sound) {
            rewardButton.setSoundEffectsEnabled(true);
        }
        rewardButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), Rewards.class));
                        getActivity().finish();
                    }
                }
        );

        final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.home_overlay);
        layout.setSoundEffectsEnabled(sound);
        layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding the overlay also stores the flag, so it stays hidden on later
                        // launches.
                        layout.setVisibility(View.GONE);
                        WaterUtils.saveShowOverlay(v.getContext(), false);
                    }
                }
        );

        layout.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        layout.setVisibility(View.GONE);
                        WaterUtils.saveShowOverlay(v.getContext(), false);
                        // Returning false lets the touch continue, so the click listener above can
                        // still fire.
                        return false;
                    }
                }
        );

        percentageText = (TextView) rootView.findViewById(R.id.progress_percentage);
        if (sound) {
            percentageText.setSoundEffectsEnabled(true);
        }
        percentageText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewPager viewPager = home.getPager();
                        viewPager.setCurrentItem(1, true);
                    }
                }
        );

        // When the overlay is not wanted, it is hidden and the false flag is written again.
        if (WaterUtils.isShowOverlay(getActivity())) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            WaterUtils.saveShowOverlay(getActivity(), false);
        }

        // Drawn last, because goal and unit are only set by the code above.
        updateDisplay();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are cleared here, so the methods that need rootView must not run
        // until onCreateView sets it again.
        rootView = null;

        glassButton = null;
        waterCounterCircle = null;
        bottleSizeImage = null;
        addButton = null;
        subtractButton = null;
        servingSizeButton = null;
        helpButton = null;
        settingsButton = null;
        chartButton = null;
        rewardButton = null;
        percentageText = null;
    }
}
