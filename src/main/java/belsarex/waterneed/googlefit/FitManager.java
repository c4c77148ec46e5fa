/*
 * Wraps a Google Play services fitness client for one Activity. connect builds the client and
 * forwards its connection events to a FitConnectionCallbacks. Each read method sends an
 * asynchronous request and turns the result into WeightRecord, StepRecord or ActivityRecord lists
 * for a ResultCallback. The shared authPending flag stops the connection-failure handler from
 * making its request-code-100 call more than once; it is seeded by the constructor, exposed
 * through isAuthPending and cleared only by retryConnect. connect must run before any read,
 * disconnect or retryConnect, because they all use the client it creates.
 */
package belsarex.waterneed.googlefit;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.h;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FitManager {

    /**
     * Each read reports one outcome: onSuccess with the parsed records when the status check
     * passes, otherwise onFailure with that status.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onFailure(Status status);
    }

    /**
     * Receives the forwarded connection events; onError is called only when the failure handler's
     * call throws IntentSender.SendIntentException.
     */
    public interface FitConnectionCallbacks  {

         public void onConnected();


         public void onConnectionSuspended(int cause);


        public void onConnectionFailed(ConnectionResult connectionResult);

        void onError(Exception ex);
    }

    private final Activity activity;
    private com.google.android.gms.common.api.c client;
    /**
     * Becomes true once the failure handler makes its request-code-100 call, and stays true until
     * retryConnect; GoogleActivity saves it across recreation.
     */
    private boolean authPending;

    /**
     * authInProgress restores the flag after the activity is recreated, so a call already made is
     * not repeated.
     */
    public FitManager(Activity activity, boolean authInProgress) {
        this.activity = activity;
        authPending = authInProgress;

    }

    /**
     * Returns null instead of dereferencing when dataSet.a() is null, so records can carry a null
     * source name.
     */
    private static String getDataSourceName(DataSet dataSet) {
        if (dataSet.a() == null) {
            return null;
        }

        return dataSet.a().d();
    }

    private static com.google.android.gms.fitness.a.b.a newReadRequestBuilder() {
        return new com.google.android.gms.fitness.a.b.a()
                .a();
    }

    /**
     * Requires connect to have run, since client is used without a null check; GoogleActivity
     * guards this call with isConnected.
     */
    public void disconnect() {

        client.g();
    }

    public void connect(final FitConnectionCallbacks callbacks) {

        // Each call builds a new client and replaces the field, so an earlier client is no longer
        // reachable from this class.
        client = new com.google.android.gms.common.api.c.a(activity)
                .a(com.google.android.gms.fitness.c.b)
                .a(com.google.android.gms.fitness.c.d)
                .a(com.google.android.gms.fitness.c.h)
                .a(com.google.android.gms.fitness.c.l)
                .a(com.google.android.gms.fitness.c.n)
                .a(com.google.android.gms.fitness.c.f)
                .a(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                .a(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .a(new com.google.android.gms.common.api.c.b() {
                    // Both connection events are forwarded as they arrive; the Bundle argument is
                    // dropped.
                    @Override
                    public void a(int cause) {
                        callbacks.onConnectionSuspended(cause);
                    }

                    @Override
                    public void a(Bundle bundle) {
                        callbacks.onConnected();
                    }
                })
                .a(new com.google.android.gms.common.api.c.c_2() {
                    @Override
                    public void a(ConnectionResult result) {
                        // When result.a() is false, the failure goes straight to the caller;
                        // otherwise it is handled here using the activity.
                        if (!result.a()) {
                            callbacks.onConnectionFailed(result);
                            return;
                        }
                        if (!authPending) {
                            try {
                                // Set before the call, so a second failure that arrives while the
                                // first is still open is ignored.
                                authPending = true;
                                // Request code 100 matches the code
                                // GoogleActivity.onActivityResult checks before calling
                                // retryConnect.
                                result.a(activity, 100);
                            } catch (IntentSender.SendIntentException e) {
                                callbacks.onError(e);
                            }
                        }

                    }
                })
                .b();

        client.e();

    }

    public void readWeight(final ResultCallback<Iterable<WeightRecord>> callback) {
        // The request ignores any caller range: it always spans from a fixed millisecond value up
        // to the current time.
        com.google.android.gms.fitness.a.b readRequest = newReadRequestBuilder()
                .a(DataType.y)
                .a(1000000000000L, System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .b();

        com.google.android.gms.fitness.c.i.a(client, readRequest)
                .a(new h<com.google.android.gms.fitness.b.c>() {
                    @Override
                    public void a(com.google.android.gms.fitness.b.c dataReadResult) {
                        Status status = dataReadResult.e();
                        if (status.c()) {
                            ArrayList<WeightRecord> weightRecords = new ArrayList<WeightRecord>();
                            DataSet dataSet = dataReadResult.a(DataType.y);

                            String sourceName = getDataSourceName(dataSet);

                            // Only fields named weight become records, so one data point can add a
                            // record for each matching field, and all other fields are skipped.
                            for (DataPoint dp : dataSet.c()) {
                                for (com.google.android.gms.fitness.data.c field : dp.b().b()) {
                                    String fieldName = field.a();
                                    if(fieldName !=null && fieldName.equals("weight")) {
                                        weightRecords.add(new WeightRecord(sourceName, dp.a(field).d()));
                                    }
                                }
                            }
                            callback.onSuccess(weightRecords);
                        } else {
                            callback.onFailure(status);
                        }
                    }
                });
    }

    public void readActivities(Date startDate, Date endDate, final ResultCallback<Iterable<ActivityRecord>> callback) {

        // Unlike the other reads, this result comes back in buckets, and each bucket is parsed
        // separately below.
        com.google.android.gms.fitness.a.b readRequest = newReadRequestBuilder()
                .a(DataType.d, DataType.F)
                .a(1, TimeUnit.DAYS)
                .a(startDate.getTime(), endDate.getTime(), TimeUnit.MILLISECONDS)
                .b();



        com.google.android.gms.fitness.c.i.a(client, readRequest)
                .a(new h<com.google.android.gms.fitness.b.c>() {
                    @Override
                    public void a(com.google.android.gms.fitness.b.c dataReadResult) {
                        Status status = dataReadResult.e();
                        if (status.c()) {
                            ArrayList<ActivityRecord> activityRecords = new ArrayList<ActivityRecord>();
                            for (Bucket bucket : dataReadResult.b()) {
                                // Buckets without data sets are skipped, and only the first data
                                // set of each remaining bucket is read.
                                if (bucket.c().isEmpty()) {
                                    continue;
                                }

                                DataSet dataSet = bucket.c().get(0);
                                String sourceName = getDataSourceName(dataSet);

                                for (DataPoint dp : dataSet.c()) {
                                    for (com.google.android.gms.fitness.data.c field : dp.b().b()) {
                                        String fieldName = field.a();
                                        if(fieldName !=null && fieldName.equals("activity")) {
                                            String activityName = com.google.android.gms.fitness.d.a(dp.a(field).c());
                                            // The point's two millisecond timestamps become the
                                            // record's start and end.
                                            Date start = new Date(dp.b(TimeUnit.MILLISECONDS));
                                            Date end = new Date(dp.c(TimeUnit.MILLISECONDS));
                                            ActivityRecord result = new ActivityRecord(sourceName, activityName, start, end);
                                            activityRecords.add(result);
                                        }
                                    }
                                }
                            }
                            callback.onSuccess(activityRecords);
                        } else {
                            callback.onFailure(status);

                        }
                    }
                });
    }

    public void readSteps(final Date startDate, final Date endDate, final ResultCallback<Iterable<StepRecord>> callback) {

        com.google.android.gms.fitness.a.b readRequest = newReadRequestBuilder()
                .a(DataType.a_4)
                .a(startDate.getTime(), endDate.getTime(), TimeUnit.MILLISECONDS)
                .b();

        com.google.android.gms.fitness.c.i.a(client, readRequest)
                .a(new h<com.google.android.gms.fitness.b.c>() {
                    @Override
                    public void a(com.google.android.gms.fitness.b.c dataReadResult) {
                        Status status = dataReadResult.e();
                        if (status.c()) {
                            ArrayList<StepRecord> stepRecords = new ArrayList<StepRecord>();

                            DataSet dataSet = dataReadResult.a(DataType.a_4);

                            for (DataPoint dp : dataSet.c()) {
                                // Recomputed for every data point but always from the same data
                                // set, so every step record gets the same source name.
                                String sourceName = getDataSourceName(dataSet);
                                for (com.google.android.gms.fitness.data.c field : dp.b().b()) {
                                    String fieldName = field.a();
                                    if(fieldName !=null && fieldName.equals("steps")) {
                                        // Keeps only the source and the point's first timestamp;
                                        // the step value itself is not placed in the record.
                                        stepRecords.add(new StepRecord(sourceName, new Date(dp.b(TimeUnit.MILLISECONDS))));
                                    }
                                }
                            }
                            callback.onSuccess(stepRecords);
                        } else {
                            callback.onFailure(status);
                        }
                    }
                });
    }

    public boolean isAuthPending() {
        return authPending;
    }

    /**
     * Returns false before connect has run, as well as when client.i() is false.
     */
    public boolean isConnected() {
        return client != null && client.i();
    }

    /**
     * Clears authPending first so a later failure can make its call again. Returns false without
     * further action when client.j() or client.i() is true. Otherwise it calls client.e() again,
     * the same call connect ends with, and returns true.
     */
    public Boolean retryConnect() {
        authPending = false;
        if (client.j() || client.i()) {
            return false;
        }

        client.e();
        return  true;
    }
}
