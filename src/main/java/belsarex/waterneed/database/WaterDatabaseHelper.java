/*
 * Stores each water intake as a timestamped row in one SQLite table and derives totals, recent
 * amounts and per-day breakdowns from it. The constructor opens a writable database at once, and
 * every method works on that single handle. Most methods close the handle before returning, so
 * each such call expects a fresh helper. Timestamps are compared as text, so stored values and
 * bounds must share the same zero-padded layout.
 */
package belsarex.waterneed.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import belsarex.waterneed.WaterUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helper which manage sqlite database
 *
 */
public class WaterDatabaseHelper extends SQLiteOpenHelper {
    /**
     * created_date defaults to a date with no time. addQuantity always writes full yyyy-MM-dd
     * HH:mm:ss text, and the text comparisons below depend on that layout.
     */
    String createTableSql = "CREATE TABLE IF NOT EXISTS registry (\n" +
            "  _id integer primary key AUTOINCREMENT,\n" +
            "  created_date date default CURRENT_DATE,\n" +
            "  'quantity' DOUBLE NULL)";
    private SQLiteDatabase database = null;

    public WaterDatabaseHelper(Context context) {
        // Any change to version 10 runs onUpgrade, which drops every stored row.
        super(context, "waterNeed.sqlite", null, 10);
        // Opening the database here runs onCreate or onUpgrade before this field is assigned.
        database = getWritableDatabase();
    }

    public int getDayCount() {
        // Counts groups, not amounts. Each calendar day with at least one row yields one result
        // row, so the cursor size equals the number of days that have entries.
        Cursor cursor = database.rawQuery("SELECT SUM(quantity) FROM registry group by strftime('%Y-%m-%d', created_date)", null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public Double getTotalBetween(Date dateFrom, Date dateTo) {
        // Bounds have minute precision. A stored time with seconds compares greater than a bound
        // for the same minute: 10:30:15 sorts after a bound ending in 10:30. So entries from the
        // from-minute are included, and entries from the to-minute are excluded.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String from = simpleDateFormat.format(dateFrom);
        String to = simpleDateFormat.format(dateTo);
        return sumBetween(from, to);
    }

    public void addQuantity(Float quantity) {
        String date;
        SimpleDateFormat sdf;
        // Locale.US keeps the digits ASCII, so the stored text compares the same whatever language
        // the app uses.
        Calendar cal = Calendar.getInstance(Locale.US);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        date = sdf.format(cal.getTime());
        ContentValues values = new ContentValues();

        values.put("created_date", date);
        values.put("quantity", quantity);

        // Insert row
        database.insert("registry", null, values);
        database.close(); // Closing database connection


    }

    public void deleteBetween(String from, String to) {
        // Removes at most one row: the newest by _id, and only when its timestamp lies strictly
        // between the bounds. If the newest row falls outside them, nothing is deleted.
        database.execSQL("DELETE FROM registry WHERE _id = (SELECT MAX(_id) FROM registry) AND created_date > ? AND created_date < ?", new Object[]{from, to});

        database.close(); // Closing database connection

    }

    public Double[] getRecentQuantities(Context context, int numberOfHistoryItems) {
        // GROUP BY quantity returns each distinct amount once, ordered by an _id taken from its
        // group. The count is spliced into the SQL text, and SQLite treats a negative LIMIT as no
        // limit.
        String queryLast = "SELECT quantity FROM registry GROUP BY quantity ORDER BY _id DESC LIMIT " + numberOfHistoryItems;
        Cursor cursor = database.rawQuery(queryLast, null);
        // Sized from the cursor, so fewer distinct amounts than requested give a shorter array,
        // and an empty table gives an empty one.
        Double[] result = new Double[cursor.getCount()];

        int i = 0;
        while (cursor.moveToNext()) {

            result[i] = cursor.getDouble(0);
            i++;
        }
        cursor.close();

        database.close(); // Closing database connection
        return result;
    }

    public Double[] getWeeklyTotals(String from, String to, int days, Context context) {
        // By default it groups by calendar day and returns the day of the month as the slot key.
        // The bounds are compared against yyyy-MM-dd text and are inclusive.
        String queryStr = "SELECT SUM(quantity), strftime('%d', created_date) FROM registry WHERE strftime('%Y-%m-%d', created_date) >= ? AND strftime('%Y-%m-%d', created_date) <= ? group by strftime('%Y-%m-%d', created_date) order by strftime('%Y-%m-%d', created_date)";

        if (days == 7) {
            // For seven days the key is the weekday, from 0 for Sunday to 6 for Saturday, so slot
            // 0 is Sunday whatever day the range starts on.
            queryStr = "SELECT SUM(quantity), strftime('%w', created_date) FROM registry WHERE strftime('%Y-%m-%d', created_date) >= ? AND strftime('%Y-%m-%d', created_date) <= ? group by strftime('%Y-%m-%d', created_date) order by strftime('%Y-%m-%d', created_date)";
        }


        Cursor cursor = database.rawQuery(queryStr, new String[]{from, to});
        // Days with no rows keep the 0.0 set below.
        Double[] weeklyResult = new Double[days];

        for (int i = 0; i < days; i++) {
            weeklyResult[i] = 0.0;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Totals are converted only when the preference is oz; any other value returns the stored
        // amounts unchanged.
        String unit = sharedPreferences.getString("water_unit", "ml");
        while (cursor.moveToNext()) {
            Double value = cursor.getDouble(0);
            if (unit.equals("oz")) {
                value = WaterUtils.mlToOz(value);
            }

            // The slot is the key modulo days. With 30 days, the 31st lands in slot 1 beside the
            // 1st, and the later date overwrites it; the 30th lands in slot 0. With days set to 0,
            // any returned row divides by zero.
            weeklyResult[cursor.getInt(1) % days] = value;
        }
        cursor.close();
        return weeklyResult;
    }

    public double sumBetween(String from, String to) {

        // Both bounds are exclusive. SUM without GROUP BY always yields one row, whose value is
        // NULL when nothing matches.
        Cursor cursor = database.rawQuery("SELECT SUM(quantity) AS total FROM registry WHERE created_date > ? AND created_date < ?", new String[]{from, to});
        double total = 0.0;
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }
        cursor.close();
        database.close(); // Closing database connection

        return total;
    }

    public int getLastQuantity(String from, String to) {

        // Newest row first, so only the latest entry inside the window is read.
        Cursor cursor = database.rawQuery("SELECT quantity FROM registry WHERE created_date > ? AND created_date < ? ORDER BY _id DESC", new String[]{from, to});

        int quantity = 0;

        if (cursor.moveToFirst()) {
            // Read as an int, so a fractional amount such as 250.7 comes back as 250; when nothing
            // matches, the result stays 0.
            quantity = cursor.getInt(0);
        }
        cursor.close();
        database.close(); // Closing database connection

        return quantity;

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change discards all history instead of migrating it.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "registry");
        sqLiteDatabase.execSQL(createTableSql);
        // The constructor's open runs the upgrade before the field is assigned.
        if (database != null) {
            database.close(); // Closing database connection
        }
    }
}
