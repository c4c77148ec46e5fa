/*
 * Shows a bar chart of daily water totals for one week and lets the user step to earlier weeks
 * with two arrow images. onCreateView inflates the layout and wires the arrows. It then loads
 * icons, builds the chart objects in configureChart, fills them from the database in updateData,
 * wraps them in a WaterChartRenderer in createChart, and adds a view of that renderer to the
 * container. Each arrow click calls refresh, which repeats the same build after keeping weekOffset
 * at or below zero. configureChart must run before updateData, and updateData before createChart,
 * because createChart reads the amounts and dates arrays that updateData and updateLabels fill.
 */
package belsarex.waterneed;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belsarex.waterneed.database.WaterDatabaseHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.a.a.b;

/**
 * Summary of drinks every day of the week
 */
public class ChartFragment extends Fragment {

    private Bitmap[]  icons;
    private Bitmap redIcon;
    private Bitmap greenIcon;
    private Bitmap greyIcon;
    private Bitmap whiteIcon;
    private Bitmap orangeIcon;

    private org.a.a_2 chartView;

    private org.a.c.d multipleRenderer;
    private org.a.b.d dataSet;
    private org.a.b.a series;

    /**
     * First part of each day label from getWeekDays; createChart hands these to the renderer as
     * the text drawn on each bar's icon.
     */
    private String[] dates;
    /**
     * Static, so every instance of this fragment shares one left arrow reference; onDestroyView
     * clears it.
     */
    private static ImageView leftArrow;
    private ImageView rightArrow;



    private LinearLayout container;
    /**
     * Daily totals divided by 1000, one slot per entry from getWeeklyTotals; a null total leaves
     * its slot at 0.0.
     */
    private double[] amounts;
    /**
     * Zero is the current week and negative values are earlier weeks; refresh resets any positive
     * value to 0.
     */
    private Integer weekOffset = 0;
    private WaterChartRenderer chart;
    /**
     * onCreateView always sets this to true, so the week range and weekday labels are used; the
     * false branches use the month range and "Week n" labels instead.
     */
    private boolean showWeekNames;
    private WaterDatabaseHelper loader;

    private View rootView = null;
    private Typeface typeface;

    public static ChartFragment newInstance() {
        ChartFragment fragment = new ChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needs loadIcons and updateData to have run first: the renderer's setters clone their arrays,
     * so a null icons, amounts or dates array would throw NullPointerException here.
     */
    private WaterChartRenderer createChart() {
        chart = new WaterChartRenderer(dataSet, multipleRenderer, b.a.DEFAULT);
        chart.setIcons(icons);
        chart.setValues(amounts);
        chart.setTopLabels(dates);

        // create a new typeface to use the custom font
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");

        chart.setTypeface(typeface);
        chart.setContext(this.getActivity());

        Resources resources = getResources();

        // Seven labels from Sunday to Saturday; the renderer picks one by bar position, with the
        // bar at x = 1 taking the first label.
        if(showWeekNames) {
            String[] bottomLabels = new String[] {
                    resources.getString(R.string.sun),
                    resources.getString(R.string.mon),
                    resources.getString(R.string.tue),
                    resources.getString(R.string.wen),
                    resources.getString(R.string.thu),
                    resources.getString(R.string.fri),
                    resources.getString(R.string.sat)
            };

            chart.setBottomLabels(bottomLabels);
        } else {
            // One label per week of the month; for example, a maximum of 5 weeks gives "Week 1"
            // through "Week 5".
            String[] bottomLabels = new String[(new WaterUtils()).getMaxWeekOfMonth()];
            for(int i=0;i<bottomLabels.length;i++){
                int week = i+1;
                bottomLabels[i] = "Week " + week;
            }
            chart.setBottomLabels(bottomLabels);
        }
        return chart;
    }

    private void loadIcons() {
        greenIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xgreenl);
        greyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xgreyl);
        orangeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xorangel);
        redIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xredl);
        whiteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.xwhitel);
        // Order matters because the renderer picks icons by index: 0 (green) sets the base offset,
        // 1 (grey) marks empty days, and 4 (white) marks today or days with water.
        icons = new Bitmap[]{ greenIcon, greyIcon, orangeIcon, redIcon, whiteIcon};
    }

    /**
     * Copies the sound preference to both arrows, clears and refills the chart data for the chosen
     * range, shows the range as a heading, and caps each day at the daily goal before storing it.
     */
    private void updateData() {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean soundOn = sharedPreferences.getBoolean("app_sound",true);

        if (rightArrow!=null){
            rightArrow.setSoundEffectsEnabled(soundOn);
        }

        if (leftArrow!=null){
            leftArrow.setSoundEffectsEnabled(soundOn);
        }


        dataSet.a();
        series.a();

        Object[] weekRange = null;
        WaterUtils utils = new WaterUtils();
        if(showWeekNames) {
            weekRange = utils.getWeekRange(weekOffset);
        } else {
            weekRange = utils.getMonthRange();
        }

        // Index 4 of the range array must hold an Integer or this cast throws ClassCastException.
        int maxY = (Integer)weekRange[4];

        // Turns a yyyy-MM-dd range bound into the full month name plus a two-digit day; Locale.US
        // keeps month names in English whatever the app language is.
        SimpleDateFormat original = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat converter = new SimpleDateFormat("MMMM dd", Locale.US);

        try {
            Date startDate = original.parse((String)weekRange[0]);
            String start = converter.format(startDate);
            Date endDate = original.parse((String)weekRange[1]);
            String end = converter.format(endDate);

            TextView datesRange = (TextView)rootView.findViewById(R.id.dates_range);
            String period = WaterUtils.capitalize(start) + " - " + WaterUtils.capitalize(end);

            datesRange.setText(period);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Double[] data = loader.getWeeklyTotals((String)weekRange[0], (String)weekRange[1],
                maxY, getActivity());



        amounts = new double[data.length];
        // Falls back to 2700 when no intake has been stored.
        float waterIntake = sharedPreferences.getFloat("water_intake",
                2700.0F);

        double waterGoal = 1.0 * waterIntake;

        // Example with a goal of 2700: a day total of 3100 is capped to 2700, added to the series,
        // and stored as 2.7 in amounts; a null day adds nothing to the series and stays 0.0.
        for (int i = 0; i < data.length; ++i) {
            if(data[i] != null) {
                if(data[i] > waterGoal) {
                    data[i] = waterGoal;
                }

                series.a(data[i]);
                amounts[i] = 1.0 * data[i] / 1000;
            }
        }

        dataSet.a(series.b());
        multipleRenderer.b(false, false);

        multipleRenderer.d(waterGoal);

        if(showWeekNames) {
            // Only week mode passes maxY plus a half; for example, a maxY of 7 gives 7.5.
            multipleRenderer.b(maxY + 0.5);
        }
        multipleRenderer.p(0);

        updateLabels();
    }

    /**
     * Rebuilds the x labels so that day i sits at x = i + 1 as "first-second". The renderer splits
     * this text on "-" and compares the second part with "now" to choose the icon and text colour.
     */
    private void updateLabels() {
        multipleRenderer.P();
        String[][] labels = (new WaterUtils()).getWeekDays(weekOffset);

        dates = new String[labels.length];
        for (int i = 0; i < labels.length; ++i) {
            multipleRenderer.a(1 + i, labels[i][0] + "-" + labels[i][1]);
            dates[i] = labels[i][0];
        }
    }

    /**
     * Builds fresh multipleRenderer, dataSet and series; updateData needs them, so this runs
     * before it.
     */
    protected void configureChart() {
        multipleRenderer = new org.a.c.d();
        org.a.c.e seriesRenderer = new org.a.c.e();

        dataSet = new org.a.b.d();
        series = new org.a.b.a("");

        // sizes, transparent colours, bar spacing and margins of the chart
        multipleRenderer.a(getResources().getDimension(R.dimen.chart_label_text_size));
        multipleRenderer.r(Color.argb(0, 255, 0, 0));
        multipleRenderer.b(Color.argb(0, 255, 0, 0));

        multipleRenderer.a(seriesRenderer);


        multipleRenderer.e(0.4);
        multipleRenderer.a(0.5);
        multipleRenderer.c(0.1);

        multipleRenderer.a(false);
        multipleRenderer.b(false, false);


        // Margins are passed in the order top, left, bottom, right, each taken from a dimension
        // resource and cut to an int.
        multipleRenderer.a(new int[]{ (int)getResources().getDimension(R.dimen.chart_top_margin),
                (int)getResources().getDimension(R.dimen.chart_left_margin), (int)
                getResources().getDimension(R.dimen.chart_bottom_margin),
                (int)getResources().getDimension(R.dimen.chart_right_margin )});


    }

    /**
     * Does nothing until onCreateView has set rightArrow, so a call made before the view exists is
     * ignored.
     */
    public void refresh() {
        if(rightArrow == null) {
            return;
        }

        // At the current week the right arrow is dimmed and the offset is held at 0, so pressing
        // right there just redraws the same week.
        if(weekOffset >= 0) {
            rightArrow.setAlpha(0.3f);
            weekOffset = 0;
        } else {
            rightArrow.setAlpha(1f);
        }

        // Removes the old chart view first so the container only ever holds the newest one.
        container.removeAllViews();

        this.configureChart();
        this.updateData();
        this.loadIcons();
        this.createChart();

        // Each refresh adds a new view; the chartView field keeps only the view made in
        // onCreateView.
        container.addView(new org.a.a_2(this.getActivity(), chart));
    }



    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {


        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Applies the saved language, defaulting to "en_EN", before inflating, so resource strings
        // resolve in that language.
        WaterUtils.setLanguage(getActivity(),sharedPreferences.getString("language","en_EN"));


        rootView = layoutInflater.inflate(R.layout.fragment_chart, viewGroup, false);



        showWeekNames = true;

        leftArrow = ((ImageView)rootView.findViewById(R.id.arrow_left));

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No lower bound: each press moves one more week back.
                weekOffset--;

                refresh();
            }
        });

        rightArrow = ((ImageView)rootView.findViewById(R.id.arrow_right));

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Can briefly pass zero; refresh pulls it back to 0.
                weekOffset++;

                refresh();
            }
        });

        // Starts dimmed because weekOffset starts at the current week.
        rightArrow.setAlpha(0.3f);

        container = (LinearLayout)rootView.findViewById(R.id.chart_container);

        // Must exist before updateData, which reads the weekly totals through it.
        loader = new WaterDatabaseHelper(this.getActivity());

        this.loadIcons();
        this.configureChart();
        this.updateData();
        this.createChart();

        chartView = new org.a.a_2(this.getActivity(), chart);
        container.addView(chartView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the references to bitmaps, views and renderer objects so they can be freed while
        // the fragment itself lives on; loader, dataSet and series are kept.
        this.icons = null;
        this.chart = null;
        this.greenIcon = null;
        this.greyIcon = null;
        this.orangeIcon = null;
        this.redIcon = null;
        this.whiteIcon = null;
        leftArrow = null;
        this.rightArrow = null;
        this.rootView = null;
        this.container = null;
        this.typeface = null;
        this.multipleRenderer = null;
        this.chartView = null;
        super.onDestroyView();
    }
}
