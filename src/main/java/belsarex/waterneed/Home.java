/*
 * Main screen: a three-page ViewPager whose page changes send analytics hits and show interstitial
 * ads, plus Google Fit syncing that turns recent weight and activity data into saved settings.
 * onCreate must run first, because it builds the pager adapter, the ad and the FitManager that
 * connectFit and syncActivity use. connectFit shows a cancellable wait dialog and keeps it in the
 * progressDialog field, so onActivityResult can close it if authorization is refused. syncActivity
 * uses its own dialog and also shows level-change messages. The authorization-pending state
 * survives recreation through onSaveInstanceState and onCreate.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import belsarex.waterneed.googlefit.ActivityRecord;
import belsarex.waterneed.googlefit.FitManager;
import belsarex.waterneed.googlefit.WeightRecord;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Home extends Activity {

    public enum Tracker {
        APP_TRACKER,
        ECOMMERCE_TRACKER,
        GLOBAL_TRACKER
    }

    private final String trackingId = "UA-000000000-0";


    FitManager fitClient;
    ProgressDialog progressDialog = null;
    private ViewPager pager;
    private HomePagerAdapter pagerAdapter = null;

    private AudioManager audioManager;
    private InterstitialAd interstitialAd;

    /**
     * Lazily filled cache holding one tracker per Tracker key, filled only through the
     * synchronized getTracker.
     */
    HashMap<Tracker, com.google.android.gms.a.f> trackers = new HashMap<>();


    /**
     * Splits Float.toString on the dot to pick the unit. For example, 70.5 gives "5" and stays kg,
     * while 154.324 gives "324" and is saved as lb.
     */
    private void updateWeight(Float weight) {

        String[] array = weight.toString().split("\\.");
        String weightUnit = "kg";

        // more than two decimal digits is taken as a pound value
        if (array[1] != null && array[1].length() > 2) {
            weightUnit = "lb";
        }

        WaterUtils.saveWeight(Home.this, weight, weightUnit);

    }

    private void updateActivityLevel(Integer level) {
        WaterUtils.saveActivity(Home.this, level);
    }

    /**
     * The only caller is onPageScrollStateChanged, so the first ad request happens on the first
     * pager scroll-state change.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("CA70A5C4C343AA181F0444C30890394C").addTestDevice("8DF2DE15D35568C3B036E7A02C490033").addTestDevice("DE2F33D2BA931C68F05167267B0F8791").addTestDevice("2D49282B17104046F3705814D0316F86").build();
        interstitialAd.loadAd(adRequest);
    }

    final void showFitError() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.google_fit_error))
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    final void showFitWeightError() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.google_fit_error_weight))
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }


    public ViewPager getPager() {
        return pager;
    }

    /**
     * Creates a tracker for a key on first request and caches it. Every key is built from the same
     * trackingId. Synchronization stops two callers from both creating one for the same key.
     */
    synchronized com.google.android.gms.a.f getTracker(Tracker trackerId, Context context) {
        if (!trackers.containsKey(trackerId)) {
            com.google.android.gms.a.c analytics = com.google.android.gms.a.c.a(context);
            com.google.android.gms.a.f t = analytics.a(trackingId);
            trackers.put(trackerId, t);
        }
        return trackers.get(trackerId);
    }

    /**
     * Shows a wait dialog, connects Fit, then reads weight and the last three full days of
     * activity. The two reads finish independently, and the dialog closes when the second success
     * arrives. Any failure closes it at once and saves Fit as inactive. Returns the same dialog it
     * stores in the field.
     */
    public ProgressDialog connectFit() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        fitClient.connect(new FitManager.FitConnectionCallbacks() {

            // number of finished Fit reads; the dialog closes once both are done
            Integer resultCount = 0;

            @Override
            public void onConnected() {

                // Midnight today in the device time zone. The activity window runs from three
                // midnights earlier up to this one, so today's activity is excluded.
                final Calendar today = Calendar.getInstance(Locale.US);
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.clear(Calendar.MINUTE);
                today.clear(Calendar.SECOND);
                today.clear(Calendar.MILLISECOND);

                final Date todayDate = today.getTime();
                today.add(Calendar.DAY_OF_YEAR, -3);
                final Date threeDaysBefore = today.getTime();

                fitClient.readWeight(new FitManager.ResultCallback<Iterable<WeightRecord>>() {
                    @Override
                    public void onSuccess(Iterable<WeightRecord> records) {

                        // An empty weight history counts as a failure: Fit is turned off, and the
                        // error shows 300 ms after the dialog closes.
                        if (records.iterator().hasNext()) {

                            Float recentData = null;
                            // The value kept is the last weight the iterable yields.
                            for (WeightRecord record : records) {
                                recentData = record.getWeight();
                            }

                            if (recentData != null) {
                                updateWeight(recentData);
                            }

                            // resultCount is still 0 if the activity read hasn't finished yet; in
                            // that case the activity callback closes the dialog instead.
                            if (resultCount > 0) {
                                progressDialog.dismiss();
                            }

                        } else {
                            WaterUtils.saveGoogleFitActivate(Home.this, false);
                            progressDialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    showFitWeightError();
                                }
                            }, 300);

                        }
                        // Incremented after either branch, so an empty weight history still counts
                        // as one finished read.
                        resultCount++;
                    }

                    @Override
                    public void onFailure(Status status) {
                        WaterUtils.saveGoogleFitActivate(Home.this, false);
                        progressDialog.dismiss();
                        showFitWeightError();
                    }
                });


                fitClient.readActivities(threeDaysBefore, todayDate, new FitManager.ResultCallback<Iterable<ActivityRecord>>() {
                    @Override
                    public void onSuccess(Iterable<ActivityRecord> activityRecords) {

                        Double minutes = 0.0;
                        for (ActivityRecord activityRecord : activityRecords) {


                            Double timeLapse = 0.0;
                            String activityName = activityRecord.getActivityName();
                            Date timeFrom = activityRecord.getStart();
                            Date timeTo = activityRecord.getEnd();


                            // Records marked "still" or "in_vehicle" are skipped. Other records
                            // with a positive span add whole minutes, because the long division
                            // drops any fraction: 150000 ms adds 2.
                            if (!activityName.equals("still") && !activityName.equals("in_vehicle")) {
                                long timeDiff = timeTo.getTime() - timeFrom.getTime();
                                if (timeDiff > 0) {

                                    timeLapse +=  timeDiff/(1000 * 60);
                                }
                            }

                            minutes += timeLapse;


                        }

                        if (minutes > 0) {
                            // Averages over the three days of the window and maps the result to a
                            // level: 0 (10 min/day or less), 1 (over 10 up to 15) or 2 (over 15).
                            // For example, 40 minutes gives 13.3, which is level 1.
                            Double dailyAverage = minutes / 3;
                            Integer activityValue = 0;

                            if (dailyAverage > 10) {
                                if (dailyAverage <= 15) {
                                    activityValue = 1;
                                } else {
                                    activityValue = 2;
                                }
                            }

                            updateActivityLevel(activityValue);

                        } else {
                            updateActivityLevel(0);
                        }

                        if (resultCount > 0) {
                            progressDialog.dismiss();
                        }

                        resultCount++;

                    }

                    @Override
                    public void onFailure(Status status) {
                        WaterUtils.saveGoogleFitActivate(Home.this, false);
                        progressDialog.dismiss();
                        showFitError();
                    }
                });
            }

            @Override
            public void onConnectionSuspended(int cause) {
                WaterUtils.saveGoogleFitActivate(Home.this, false);
                progressDialog.dismiss();
                showFitError();
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                WaterUtils.saveGoogleFitActivate(Home.this, false);
                progressDialog.dismiss();
                showFitError();
            }

            @Override
            public void onError(Exception ex) {
                WaterUtils.saveGoogleFitActivate(Home.this, false);
                progressDialog.dismiss();
                showFitError();
            }
        });

        // Cancelling the dialog drops the connection and marks Fit inactive.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fitClient.disconnect();

                WaterUtils.saveGoogleFitActivate(Home.this, false);
                progressDialog.show();
                progressDialog.dismiss();

            }
        };

        progressDialog.setOnCancelListener(cancelListener);

        return progressDialog;

    }


    /**
     * Re-reads weight and the three-day activity window as connectFit does, but failures leave the
     * Fit setting untouched. When the activity level changes, a message is shown before the new
     * level is saved. Uses a local dialog rather than the field, so onActivityResult can't close
     * it; only the weight callbacks and the connection callbacks close it.
     */
    public void syncActivity() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        fitClient.connect(new FitManager.FitConnectionCallbacks() {
            @Override
            public void onConnected() {

                final Calendar today = Calendar.getInstance(Locale.US);
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.clear(Calendar.MINUTE);
                today.clear(Calendar.SECOND);
                today.clear(Calendar.MILLISECOND);

                final Date todayDate = today.getTime();
                today.add(Calendar.DAY_OF_YEAR, -3);
                final Date threeDaysBefore = today.getTime();

                fitClient.readWeight(new FitManager.ResultCallback<Iterable<WeightRecord>>() {
                    @Override
                    public void onSuccess(Iterable<WeightRecord> records) {

                        if (records.iterator().hasNext()) {

                            Float recentData = null;
                            for (WeightRecord record : records) {
                                recentData = record.getWeight();
                            }

                            if (recentData != null) {
                                updateWeight(recentData);
                            }

                        }
                        // The dialog closes on this weight result whether or not records came
                        // back. pagerAdapter.c() runs after the weight is saved.
                        progressDialog.dismiss();
                        pagerAdapter.c();
                    }

                    @Override
                    public void onFailure(Status status) {
                        progressDialog.dismiss();
                    }
                });


                fitClient.readActivities(threeDaysBefore, todayDate, new FitManager.ResultCallback<Iterable<ActivityRecord>>() {
                    @Override
                    public void onSuccess(Iterable<ActivityRecord> activityRecords) {

                        Double minutes = 0.0;

                        for (ActivityRecord activityRecord : activityRecords) {

                            Double timeLapse = 0.0;
                            String activityName = activityRecord.getActivityName();
                            Date timeFrom = activityRecord.getStart();
                            Date timeTo = activityRecord.getEnd();

                            if (!activityName.equals("still") && !activityName.equals("in_vehicle")) {
                                long timeDiff = timeTo.getTime() - timeFrom.getTime();
                                if (timeDiff > 0) {
                                    timeLapse += timeDiff / (1000 * 60);
                                }
                            }
                            minutes += timeLapse;

                        }

                        // The ringer mode is passed to each message dialog. oldActivity is read
                        // before any update, so it holds the previous level.
                        int ringerMode = audioManager.getRingerMode();
                        Integer oldActivity = WaterUtils.getActivity(Home.this);

                        if (minutes > 0) {
                            Double dailyAverage = minutes / 3;

                            // Uses the same thresholds as connectFit. Dropping to a lower level
                            // shows the less-activity alert, rising shows congratulations, and an
                            // unchanged level shows nothing. For example, an old level of 2 with a
                            // new average of 12 gives level 1 and an alert.
                            if (dailyAverage <= 10) {

                                updateActivityLevel(0);
                                if (oldActivity > 0) {
                                    WaterUtils.showMessageDialog(Home.this, getString(R.string.google_fit_less_activity), "alert", ringerMode);
                                }

                            } else if (dailyAverage <= 15) {

                                if (oldActivity == 0) {
                                    WaterUtils.showMessageDialog(Home.this, getString(R.string.google_fit_congratulation), "congratulation", ringerMode);
                                } else if (oldActivity == 2) {
                                    WaterUtils.showMessageDialog(Home.this, getString(R.string.google_fit_less_activity), "alert", ringerMode);
                                }

                                updateActivityLevel(1);
                            } else {

                                if (oldActivity < 2) {
                                    WaterUtils.showMessageDialog(Home.this, getString(R.string.google_fit_congratulation), "congratulation", ringerMode);
                                }

                                updateActivityLevel(2);

                            }

                        } else {
                            if (oldActivity > 0) {
                                WaterUtils.showMessageDialog(Home.this, getString(R.string.google_fit_less_activity), "alert", ringerMode);
                            }

                            updateActivityLevel(0);
                        }
                        pagerAdapter.c();

                    }

                    // A failed activity read does nothing here; closing the dialog is left to the
                    // weight callback.
                    @Override
                    public void onFailure(Status status) {

                    }
                });
            }

            @Override
            public void onConnectionSuspended(int cause) {
                progressDialog.dismiss();
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                progressDialog.dismiss();

            }

            @Override
            public void onError(Exception ex) {

                progressDialog.dismiss();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 100, a granted authorization retries the connection; any other result saves
        // Fit as inactive and replaces the client with one not pending authorization.
        if (requestCode == 100) {
            if (Activity.RESULT_OK == resultCode) {
                fitClient.retryConnect();
                return;
            }

            WaterUtils.saveGoogleFitActivate(Home.this, false);

            // This field only ever holds the dialog from connectFit, and it is null if connectFit
            // was never called.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            fitClient = new FitManager(this, false);
        }
    }


    @Override
    public void onBackPressed() {

        // Back moves one page left; only on the first page does it leave the activity.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The adapter must exist before setAdapter below; it creates its single ChartFragment at
        // construction.
        pagerAdapter = new HomePagerAdapter(getFragmentManager());

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        this.pager = (ViewPager) this.findViewById(R.id.pager);
        this.pager.setAdapter(pagerAdapter);


        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id_grande));
        final AdListener adCallback = new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void b() {
                super.b();
            }
        };

        interstitialAd.setAdListener(adCallback);

        Intent intent = getIntent();
        // The "current" extra picks the opening page, defaulting to 0; Rewards sends 2.
        Integer defaultTab = intent.getIntExtra("current", 0);
        this.pager.setCurrentItem(defaultTab);

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Initialised when the listener is built, so the APP_TRACKER entry is created during
            // onCreate.
            private com.google.android.gms.a.f tracker = getTracker(Home.Tracker.APP_TRACKER, Home.this);

            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                        // Pages 0 and 2 set a screen name before sending a hit. Page 1 refreshes
                        // the ChartFragment the adapter holds, since a(1) returns that same
                        // instance, and then sends a hit.
                        this.tracker.a("Drink");
                        this.tracker.a(new com.google.android.gms.a.d.a().a());
                        break;

                    case 1:
                        ((ChartFragment) pagerAdapter.a(1)).refresh();
                        this.tracker.a(new com.google.android.gms.a.d.a().a());
                        break;

                    case 2:
                        this.tracker.a("Settings");
                        this.tracker.a(new com.google.android.gms.a.d.a().a());
                        break;

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Runs on every scroll-state change: a loaded ad is shown, and then a new one is
                // requested each time.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else if (interstitialAd == null) {
                    return;
                }

                loadAd();
            }
        });

        Boolean showMessage = intent.getBooleanExtra("showMessage", true);
        // A first run redirects to Welcome unless the intent sets "welcome" to false. finish()
        // does not end onCreate, so the Fit client is still built and syncGoogleFitIfDue still
        // runs below.
        if (WaterUtils.isFirstTime(this) && intent.getBooleanExtra("welcome", true)) {
            WaterUtils.saveReminder(this, 3);
            Intent mainIntent = new Intent(this, Welcome.class);
            startActivity(mainIntent);
            this.finish();
        } else {
            if (showMessage) {
                int ringerMode = audioManager.getRingerMode();
                Double total = WaterUtils.getTotalIntake(this);
                // The start message appears only when the "showMessage" extra isn't false and
                // nothing has been logged yet (total 0 or less).
                if (total <= 0) {

                    String message = WaterUtils.randomMessage(this, "start");
                    WaterUtils.showMessageDialog(this, message, "remember", ringerMode);
                }
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            WaterUtils.setLanguage(this, pref.getString("language", "en_EN"));
        }

        // Passes the pending flag saved by onSaveInstanceState back to FitManager after
        // recreation; it is false on a fresh start.
        boolean authPending = savedInstanceState != null && savedInstanceState.getBoolean("auth_state_pending");
        this.fitClient = new FitManager(this, authPending);

        WaterUtils.syncGoogleFitIfDue(this);
    }

    /**
     * Supplies the pages. Pages 0 and 2 get new fragments on every request, while page 1 gets the
     * one held ChartFragment. a(Object) always returns POSITION_NONE, and b() returns 3.
     */
    public class HomePagerAdapter extends android.support.c.a.b {

        public ChartFragment fragment = ChartFragment.newInstance();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int a(Object object) {
            return POSITION_NONE;
        }


        @Override
        public Fragment a(int position) {
            Log.d("Water", "Fragment n " + position);
            switch (position) {
                case 0:
                    return HomeFragment.newInstance();

                case 1:
                    return fragment;

                case 2:
                    return SettingsFragment.newInstance();

                default:
                    return ChartFragment.newInstance();
            }

        }

        @Override
        public int b() {
            return 3;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after the activity is destroyed.
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Also checks whether a Fit sync is due whenever the activity returns after being stopped.
        WaterUtils.syncGoogleFitIfDue(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("auth_state_pending", fitClient.isAuthPending());
    }


    @Override
    protected void onStop() {

        super.onStop();
        // Closes a live Fit connection once the activity is stopped.
        if (fitClient != null && fitClient.isConnected()) {
            fitClient.disconnect();
        }
    }

}
