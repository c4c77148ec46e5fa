/*
 * Rewards screen: places a RewardsFragment in its container, loads a banner ad and wires a close
 * button back to Home. The close button opens Home on its first page, or on page 2 when the
 * "gobackhome" extra is false. Back always opens Home on its default page. With the "play_sound"
 * extra set, a congratulation sound plays after half a second, unless app sound is off or the
 * ringer is silent.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class Rewards extends Activity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Home.class);
        startActivityForResult(intent, 0);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved language is applied before setContentView, using the same "en_EN" default as
        // Home.
        WaterUtils.setLanguage(this, pref.getString("language", "en_EN"));

        setContentView(R.layout.activity_rewards);
        Log.d("Water", "Rewards onCreate ");
        RewardsFragment fragment = RewardsFragment.newInstance();
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        /* add fragment*/
        fragmentTransaction.replace(R.id.container_list, fragment, "RewardsFragment");
        fragmentTransaction.commit();

        /* Google ads */
        final AdView adView = (AdView) findViewById(R.id.google_ads_adview_rewards);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        final Boolean soundEnabled = pref.getBoolean("app_sound", true);

        final ImageButton buttonClose = (ImageButton) findViewById(R.id.button_close);

        // The click sound follows the "app_sound" preference, which defaults to on.
        buttonClose.setSoundEffectsEnabled(soundEnabled);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            // Read once when the listener is built; it defaults to true, which opens Home on its
            // first page.
            final Boolean goBackHome = getIntent().getBooleanExtra("gobackhome", true);

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), Home.class);
                if (!goBackHome) {
                    intent.putExtra("current", 2);
                }
                startActivityForResult(intent, 0);
                finish();
            }
        });

        final Boolean playSound = getIntent().getBooleanExtra("play_sound", false);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (playSound) {
            final Timer timer = new Timer();
            // The timer cancels itself on its first run. The preference and the ringer mode are
            // checked at that point, not when the timer is created.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    int ringerMode = audioManager.getRingerMode();
                    if (!soundEnabled || ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        return;
                    }
                    final MediaPlayer player = MediaPlayer.create(getBaseContext(), R.raw.congratulation);
                    player.start();
                    // The player is released when playback ends, so each play frees its own
                    // MediaPlayer.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            player.release();
                        }
                    });
                }
            }, 500);
        }
    }
}
