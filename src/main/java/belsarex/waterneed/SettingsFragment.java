/*
 * Shows the settings screen built from R.xml.preferences. loadSummaries writes summaries for the
 * interval, sound, start and end time and language, and attaches a listener that previews the
 * selected sound. The fragment listens for preference changes between onResume and onPause.
 * Schedule-related keys reschedule the alarm and refresh the summaries; a language change restarts
 * Home on the settings page. The weight dialog opens on first run from onCreate, or once after the
 * home screen sets its flag.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import belsarex.waterneed.preferences.Weight;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadSummaries() {
        SharedPreferences prefs = this.getPreferenceManager().getSharedPreferences();
        String interval = prefs.getString("interval", "300000");
        Preference listPreference = this.findPreference("interval");

        String[] listPreferenceLabels = this.getResources().getStringArray(R.array.updateInterval);
        String[] listPreferenceValues = this.getResources().getStringArray(R.array.updateIntervalValues);

        // The summary becomes the label at the index where the stored value matches; a value
        // missing from the array leaves the summary unchanged.
        for (int m = 0; m < listPreferenceValues.length; m++) {
            if (listPreferenceValues[m].equals(interval)) {
                listPreference.setSummary(listPreferenceLabels[m]);
            }
        }

        // The stored sound is a numeric string used as an index into getUpdateSounds; a
        // non-numeric value makes parseInt throw.
        final int savedPosition = Integer.parseInt(prefs.getString("sound", "1"));
        Preference.OnPreferenceChangeListener sounds = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MediaPlayer mp = null;
                AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

                // The preview plays only when the ringer is not silent: "1" and "2" map to bundled
                // clips, anything else to the default notification sound. Returning true always
                // accepts the change.
                if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    if (newValue.toString().compareTo("1") == 0) {
                        mp = MediaPlayer.create(getActivity(), R.raw.water_poured_from_jug_into_large_glass);
                    } else if (newValue.toString().compareTo("2") == 0) {
                        mp = MediaPlayer.create(getActivity(), R.raw.drink);
                    } else {
                        mp = MediaPlayer.create(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }

                    mp.start();
                    mp.setOnCompletionListener(
                            new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            }
                    );
                }

                return true;
            }

        };

        Preference sound = this.findPreference("sound");
        sound.setSummary(WaterUtils.getUpdateSounds(getResources())[savedPosition]);
        sound.setOnPreferenceChangeListener(sounds);

        String startTime = prefs.getString("start_time", "10:00");

        MobileAds.initialize(this.getActivity(), "ca-app-pub-0000000000000000~0000000000");

        Preference startTimePreference = this.findPreference("start_time");
        // Locale.UK with "hh:mm a" gives 12-hour summaries, e.g. "20:00" becomes "08:00" followed
        // by the PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.UK);
        startTimePreference.setSummary(sdf.format(WaterUtils.parseTodayTime(startTime)));

        String endTime = prefs.getString("end_time", "20:00");

        Preference endTimePreference = this.findPreference("end_time");
        endTimePreference.setSummary(sdf.format(WaterUtils.parseTodayTime(endTime)));

        ListPreference langPref = (ListPreference) getPreferenceScreen().findPreference("language");
        // The language summary is the display entry of the selected value, not the stored code.
        langPref.setSummary(langPref.getEntry());
    }

    private void updateWeight() {
        Weight dialog = (Weight) this.findPreference("weight_dialog");
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // On first run the weight dialog opens before any summary is written.
        if (WaterUtils.isFirstTime(getActivity())) {
            updateWeight();
        }

        loadSummaries();

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        WaterUtils.setLanguage(getActivity(), prefs.getString("language", "en_EN"));

        View rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);

        AdView adView = (AdView) rootView.findViewById(R.id.google_ads_adview_settings);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        MobileAds.initialize(this.getActivity(), "ca-app-pub-0000000000000000~1111111111");

        AbsListView listView = (AbsListView) rootView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // The flag is cleared before the dialog opens, so it shows only once per request; first
        // runs are skipped because onCreate has already opened it.
        if (WaterUtils.isShowWeight(getActivity()) && !WaterUtils.isFirstTime(getActivity())) {
            WaterUtils.saveShowWeight(getActivity(), false);
            Weight dialog = (Weight) this.findPreference("weight_dialog");
            dialog.show();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

    }

    @Override
    public void onPause() {
        SharedPreferences prefs = this.getPreferenceManager().getSharedPreferences();
        // The listener is removed before super.onPause, so changes made while paused trigger no
        // rescheduling.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = this.getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Activity activity = getActivity();

        // Any scheduling key reschedules the alarm through scheduleAlarm and refreshes the
        // summaries. The sound preference is enabled by sound_enabled, which defaults to true.
        if (key.equals("notifications") || key.equals("start_time") || key.equals("end_time")
                || key.equals("interval") || key.equals("sound") || key.equals("sound_enabled")) {
            Preference sound = this.findPreference("sound");
            sound.setEnabled(sharedPreferences.getBoolean("sound_enabled", true));
            WaterUtils.scheduleAlarm(sharedPreferences, activity);
            loadSummaries();
        }
        if (key.equals("language")) {
            WaterUtils.setLanguage(activity, sharedPreferences.getString("language", "en_EN"));
            // This activity finishes and a new Home starts with "current" set to 2 and
            // "showMessage" set to false, which reopens the settings page in the new language.
            activity.finish();

            Intent i = new Intent(activity, Home.class);
            i.putExtra("current", 2);
            i.putExtra("showMessage", false);
            startActivity(i);
        }
    }
}
