/*
 * Runs the intro screens: a ViewPager of WelcomeFragment pages with a circle indicator and a close
 * button. Creating the screen resets both overlay flags. On first run it also schedules an alarm
 * and saves the current time as the sync time. If no language is set, it applies the device
 * language, offers a list to choose from, and restarts with the choice. Back, close and startDrink
 * all start Home with "welcome" and "showMessage" false and finish; close and startDrink also add
 * "current" = 2 on first run.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.c.a.b;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Calendar;
import java.util.Locale;

/**
 * Manage welcome activity
 */
public class Welcome extends Activity implements WelcomeFragment.WelcomeListener {

    PagerAdapter adapter;
    ViewPager pager;
    CirclePageIndicator indicator;
    public void nextPosition(View view){

        // ViewPager keeps the requested page within range, so calling this on the last page stays
        // there.
        int position = pager.getCurrentItem();
        pager.setCurrentItem(position + 1);

    }

    @Override
    public void onBackPressed() {
        // Unlike close and startDrink, back never sets the "current" extra.
        Intent i = new Intent(Welcome.this, Home.class);
        i.putExtra("welcome", false);
        i.putExtra("showMessage",false);
        startActivityForResult(i, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        adapter = new PagerAdapter(getFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        // The starting page comes from the "current" extra, defaulting to the first page.
        int current = getIntent().getIntExtra("current",0);
        pager.setCurrentItem(current);

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);



        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean soundOn = sharedPreferences.getBoolean("app_sound",true);

        ImageButton buttonClose=(ImageButton)findViewById( R.id.button_close);
        // Only turns sound effects on; when sound is off, the button keeps its default setting.
        if(soundOn){
            buttonClose.setSoundEffectsEnabled(true);
        }

        // Both overlay flags are set back to true each time this screen is created.
        WaterUtils.saveShowOverlay(this, true);
        WaterUtils.saveShowOverlayServingSize(this, true);


        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("Water", "onClick button_close ");


                Intent i = new Intent(view.getContext(), Home.class);
                if(WaterUtils.isFirstTime(view.getContext())){
                    i.putExtra("current", 2);
                }
                i.putExtra("welcome", false);
                i.putExtra("showMessage",false);
                startActivityForResult(i, 0);
                finish();
            }
        });

        if(WaterUtils.isFirstTime(this)) {

            WaterUtils.scheduleAlarm(sharedPreferences,this);
            // Stores the current time in milliseconds since the epoch.
            WaterUtils.saveGoogleSyncTime(this,Calendar.getInstance(Locale.US).getTime().getTime());

        }

        // The device language is saved at once, so a later launch skips this dialog even if no
        // item is picked.
        if(!WaterUtils.isLanguageSet(this)) {

            String language = Locale.getDefault().getLanguage();


            WaterUtils.setLanguage(this,language);
            final String[] languages = this.getResources().getStringArray(R.array.languages);

            final Dialog dialog = new Dialog(this);
            LayoutInflater li = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View promptsView = li.inflate(R.layout.list_languages, null);

            dialog.setContentView(promptsView);
            dialog.setTitle(R.string.choose_language);

            ListView lv = (ListView)promptsView.findViewById(R.id.lv);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this,android.R.layout.simple_list_item_1,languages);
            lv.setAdapter(adapter);

            dialog.show();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {


                    // The tapped position indexes languagesValues, so it must match languages item
                    // for item.
                    final String[] languagesValues = getResources().getStringArray(R.array.languagesValues);
                    WaterUtils.setLanguage(v.getContext(),languagesValues[position]);
                    dialog.dismiss();

                    // Recreates the screen from the same intent so the new language applies; the
                    // "current" extra is carried over.
                    finish();
                    startActivity(getIntent());

                }
            });
        }
    }





    @Override
    public void onDestroy() {
        adapter = null;
        indicator = null;
        pager = null;


        // Only requests a collection once the references above are dropped.
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action.
        if(item.getItemId() == R.id.item_settings){
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public void startDrink(View view) {
        Intent i = new Intent(view.getContext(), Home.class);
        if(WaterUtils.isFirstTime(view.getContext())){
            i.putExtra("current", 2);
        }
        i.putExtra("welcome", false);
        i.putExtra("showMessage",false);
        startActivityForResult(i, 0);
        finish();
    }

    public class PagerAdapter extends b{

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment a(int position) {
            // Each call builds a new page that gets its position and the default display.
            WelcomeFragment f = new WelcomeFragment();
            f.setPage(position);
            f.setDisplay(getWindowManager().getDefaultDisplay());
            return f;
        }

        @Override
        public int b() {
            return 5;
        }
    }

}
