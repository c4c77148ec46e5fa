/*
 * Checks two Fit paths against the fake HistoryServer. GoogleActivity's FitManager connects during
 * setup, reads the newest weight and logs it under the tag "ddd", and is disconnected once the
 * screen is stopped. A GoogleFitReceiver broadcast schedules a job only while Fit is switched on,
 * and running that job's service starts Home.
 */
package belsarex.waterneed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import belsarex.waterneed.googlefit.FitManager;
import belsarex.waterneed.googlefit.GoogleActivity;

import com.google.android.gms.fitness.HistoryServer;
import com.google.android.gms.fitness.data.DataPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FitServicesTest extends AppTestCase {

    @Test
    public void fitScreenConnectsReadsWeightAndDisconnectsOnStop() throws Exception {
        // A weight one day old (86400000 ms before now).
        HistoryServer.insert(DataPoint.weight(System.currentTimeMillis() - 86400000L, 82.5f));
        ActivityController<GoogleActivity> screen = Robolectric.buildActivity(GoogleActivity.class).setup();
        idle();
        assertEquals("Weight:82.5", ShadowLog.getLogsForTag("ddd").get(0).msg);
        // fitManager is read by reflection because the test has no other way to reach it.
        Field f = GoogleActivity.class.getDeclaredField("fitManager");
        f.setAccessible(true);
        FitManager fit = (FitManager) f.get(screen.get());
        assertTrue(fit.isConnected());
        screen.pause().stop();
        assertFalse(fit.isConnected());
    }

    @Test
    public void fitBroadcastSchedulesJobThatStartsHomeOnlyWhileFitIsOn() {
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        app().sendBroadcast(new Intent(app(), GoogleFitReceiver.class));
        idle();
        // Fit is off by default, so the broadcast is expected to schedule nothing.
        assertTrue(scheduler.getAllPendingJobs().isEmpty());

        WaterUtils.saveGoogleFitActivate(app(), true);
        app().sendBroadcast(new Intent(app(), GoogleFitReceiver.class));
        idle();
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(more.class.getName(), job.getService().getClassName());
        // the job is done when onStartJob returns
        assertFalse(Robolectric.buildService(more.class).create().get().onStartJob(null));
        // The Home launch is the next activity recorded by the application shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
    }
}
