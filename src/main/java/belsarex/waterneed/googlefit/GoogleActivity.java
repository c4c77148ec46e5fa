/*
 * Screen that talks to Google Fit while it is visible. onStart connects through a FitManager and,
 * once connected, reads weights and the last three weeks of steps; onStop disconnects. The
 * pending-authorization flag is saved in the instance state and handed to a new FitManager on
 * recreation. onActivityResult retries the connection when the request-code-100 step returns
 * RESULT_OK.
 */
package belsarex.waterneed.googlefit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import belsarex.waterneed.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.f;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class GoogleActivity extends Activity {


    private FitManager fitManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, leaves authPending set, so the failure handler makes
        // no further call until a RESULT_OK return.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            fitManager.retryConnect();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create UI
        setContentView(R.layout.fragment_googlefit);

        boolean authInProgress = false;
        if (savedInstanceState != null) {
            // Restores the flag saved in onSaveInstanceState, so a call made before recreation is
            // not repeated.
            authInProgress = savedInstanceState.getBoolean("auth_state_pending");
        }

        // Create manager
        fitManager = new FitManager(this, authInProgress);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("auth_state_pending", fitManager.isAuthPending());
    }

    @Override
    protected void onStart() {
        // Connects on every start, building a new client each time; onStop disconnects it again.
        super.onStart();

        // Create connection to Google Fit
        fitManager.connect(new FitManager.FitConnectionCallbacks() {
            @Override
            public void onConnected() {
                // Get today
                Calendar calendar = Calendar.getInstance();
                Date endTime = calendar.getTime();

                // Set start range to 3 weeks ago
                calendar.add(Calendar.WEEK_OF_YEAR, -3);
                // startTime and endTime are used only by readSteps; readWeight picks its own
                // range.
                Date startTime = calendar.getTime();

                // Read last weight
                fitManager.readWeight(new FitManager.ResultCallback<Iterable<WeightRecord>>() {

                    @Override
                    public void onSuccess(Iterable<WeightRecord> result) {
                        // Results
                        Iterator<WeightRecord> iterator = result.iterator();
                        while (iterator.hasNext()) {
                            WeightRecord item = iterator.next();
                            item.getName();
                            // Each weight is only logged at error level under the tag ddd.
                            Log.e("ddd", "Weight:" + item.getWeight());

                        }
                    }

                    @Override
                    public void onFailure(Status status) {

                    }
                });

                // Read count steps
                fitManager.readSteps(startTime, endTime, new FitManager.ResultCallback<Iterable<StepRecord>>() {
                    @Override
                    public void onSuccess(Iterable<StepRecord> result) {
                        // Results
                        Iterator<StepRecord> iterator = result.iterator();
                        while (iterator.hasNext()) {
                            StepRecord item = iterator.next();
                            // Step records are iterated, but nothing is kept from them.
                            item.getName();

                        }
                    }

                    @Override
                    public void onFailure(Status status) {

                    }
                });


            }

            @Override
            public void onConnectionSuspended(int cause) {

            }

            // Reached only for failures whose result.a() check in FitManager is false; the others
            // go through the request-code-100 path.
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // Error showing dialog
                f.a(connectionResult.c(),
                        GoogleActivity.this, 0).show();
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnect from Google Fit
        if (fitManager.isConnected()) {
            // Guarded because disconnect uses the client without a null check, and isConnected
            // also covers a client that was never created.
            fitManager.disconnect();
        }


    }

}
