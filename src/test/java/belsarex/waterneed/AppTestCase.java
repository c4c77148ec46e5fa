package belsarex.waterneed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;

import belsarex.waterneed.database.WaterDatabaseHelper;

import com.google.android.gms.fitness.HistoryServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Common set-up of the app's Robolectric tests: what the host gives the app (media info for its
 * sounds), an empty Fit history server, and no JobScheduler left over from an earlier test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void setUpHost() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        HistoryServer.clear();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home after the first run, on this tab, without the start-of-day message. */
    protected static ActivityController<Home> home(int tab) {
        WaterUtils.saveFirstTime(app(), false);
        return Robolectric.buildActivity(Home.class,
                new Intent().putExtra("current", tab).putExtra("showMessage", false)).setup();
    }

    /** A row logged at this time of day, the given number of days ago. */
    protected static void logDaysAgo(int days, double ml) {
        Calendar c = Calendar.getInstance(Locale.US);
        c.add(Calendar.DAY_OF_YEAR, -days);
        ContentValues row = new ContentValues();
        row.put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime()));
        row.put("quantity", ml);
        SQLiteDatabase db = new WaterDatabaseHelper(app()).getWritableDatabase();
        db.insert("registry", null, row);
        db.close();
    }

    /** The text of a TextView in an activity or a dialog. */
    protected static String text(Object host, int id) {
        View v = host instanceof Activity ? ((Activity) host).findViewById(id) : ((Dialog) host).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
