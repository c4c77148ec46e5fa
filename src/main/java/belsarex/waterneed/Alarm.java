/*
 * Hands each received broadcast, with its intent unchanged, to SchedulingService through
 * enqueueWork.
 */
package belsarex.waterneed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SchedulingService.enqueueWork(context, intent);
    }
}
