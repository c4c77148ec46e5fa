/*
 * Builds one page of a five-page welcome sequence. The host sets the page index, and for the last
 * page the display, before the view is created. onCreateView then inflates the matching layout and
 * adjusts it from the default shared preferences and the screen height. The host activity must
 * implement WelcomeListener, which is checked on attach and released on detach.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WelcomeFragment extends Fragment {

    private WelcomeListener listener;
    private Display display;

    /**
     * Read only in onCreateView, so it must be set before the view is created; changing it
     * afterwards does not change a view that was already built.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Zero-based page index. Values 0 to 4 pick a layout, and any other value falls back to the
     * first page.
     */
    private int page = 0;

    /**
     * Needed only for page 4, where onCreateView reads the display size without a null check, so
     * set it before that page is built.
     */
    public void setDisplay(Display display) {
        this.display = display;
    }

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement WelcomeListener makes attach fail with a
        // ClassCastException.
        try {
            listener = (WelcomeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Uses the container's context, so the fragment must be inflated into a parent view.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        // Defaults to true when app_sound was never stored; it is applied to the returned root
        // view at the end.
        Boolean appSound = sharedPreferences.getBoolean("app_sound", true);

        // Runs each time a page view is created, not once per app start.
        com.google.android.gms.ads.MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");

        switch (page) {
            case 0:
                view = inflater.inflate(R.layout.fragment_welcome_1, container, false);
                break;
            case 1:
                // Page 1 then formats 70 with the locale from WaterUtils so the digits follow the
                // selected language, and appends a percent sign.
                view = inflater.inflate(R.layout.fragment_welcome_2, container, false);
                ((TextView) view.findViewById(R.id.seventy)).setText(String.format(WaterUtils.getLocale(view.getContext()),"%d", 70) + "%");
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_welcome_3, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.fragment_welcome_4, container, false);
                String language = sharedPreferences.getString("language", "en_EN");
                // Only the ar_EG setting switches both header blocks to right gravity; every other
                // language, including the en_EN default, keeps the layout's own alignment.
                if (language.compareTo("ar_EG") == 0) {
                    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.header_text);
                    linearLayout.setGravity(Gravity.RIGHT);

                    LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.header_text_1);
                    linearLayout1.setGravity(Gravity.RIGHT);
                }
                break;
            case 4:
                view = inflater.inflate(R.layout.fragment_welcome_5, container, false);
                Point size = new Point();
                display.getSize(size);

                // Screens 500 pixels tall or less hide the picture and the start button; for
                // example, a display height of 480 drops both.
                if (size.y <= 500) {
                    view.findViewById(R.id.welcome_5_b_image).setVisibility(View.GONE);
                    view.findViewById(R.id.start_button).setVisibility(View.GONE);

                }
                break;
            default:
                // Returns at once, so an out-of-range page also skips the sound setting below.
                return inflater.inflate(R.layout.fragment_welcome_1, container, false);
        }

        // Affects the root view only; child views keep their own setting.
        view.setSoundEffectsEnabled(appSound);
        return view;

    }

    @Override
    public void onDestroy() {
        // Asks the runtime for a garbage collection before the fragment is destroyed; the runtime
        // may treat this only as a hint.
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds it.
        listener = null;
    }

    /**
     * Declares no methods; onAttach uses it only as a type the host activity must implement.
     */
    public interface WelcomeListener {
    }
}
