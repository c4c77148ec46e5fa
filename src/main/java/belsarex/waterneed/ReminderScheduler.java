package belsarex.waterneed;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * Schedules a one-off job that runs more, which then starts Home.
 */
public class ReminderScheduler {

    @TargetApi(Build.VERSION_CODES.M)
    public static void scheduleJob(Context context) {

        ComponentName serviceComponent = new ComponentName(context, more.class);
        // Job id 0 is fixed, so scheduling again replaces any job still pending under that id.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        // Both values are in milliseconds: the job runs no sooner than 1 s and no later than 3 s
        // after scheduling.
        builder.setMinimumLatency(1 * 1000); // wait at least
        builder.setOverrideDeadline(3 * 1000); // maximum delay
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }
}
