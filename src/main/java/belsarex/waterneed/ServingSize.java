/*
 * Activity where the user picks a bottle picture and a serving amount, either from two linked
 * cover-flow strips or from a custom-size dialog. The bottle strip holds eight drawables, and
 * choosing one moves the label strip to a preset position. Each label shows the amount for its
 * position in the unit from the "water_unit" preference. The use button stores the bottle index,
 * the label position and the amount converted to millilitres through WaterUtils, then opens Home
 * and finishes. An intent extra "fromHome" of 1 opens the dialog directly, and a one-time overlay
 * is hidden and remembered on the first touch.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import belsarex.waterneed.adapter.ServingSizeAdapter;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class ServingSize extends Activity {

	/**
	 * Supplies the eight bottle images; positions map one-to-one onto drawableIds, and the item id
	 * is the position itself.
	 */
	private class BottleAdapter extends at.technikum.mti.fancycoverflow.a {

		private int[] drawableIds = new int[] {
				R.drawable.bottle_1,
                R.drawable.bottle_2,
                R.drawable.bottle_3,
                R.drawable.bottle_4,
				R.drawable.bottle_5,
				R.drawable.bottle_6,
				R.drawable.bottle_7,
				R.drawable.bottle_8
		};
		
		@Override
		public int getCount() {
			return drawableIds.length;
		}

		@Override
		public Object getItem(int position) {
			return getDrawableId(position);
		}

		public Integer getDrawableId(int position) {
			return drawableIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled BottleView when one is given; only new views get layout params sized
		 * from the display width, e.g. a 1080 px width gives 486 by 864.
		 */
		@Override
		public View a(int position, View convertView, ViewGroup parent) {
			BottleView bottleView;
			if (convertView != null) {
				bottleView = (BottleView) convertView;
			} else {
				bottleView = new BottleView(parent.getContext());

                Display display = getWindowManager().getDefaultDisplay();

				bottleView.setLayoutParams(new FancyCoverFlow.a((int) (display.getWidth() * 0.45), (int) (display.getWidth() * 0.8)));
			}
			
			bottleView.getImage().setImageResource(getDrawableId(position));
			return bottleView;
		}

	}
	
	/**
	 * The count depends on the unit: 240 positions for "oz" and 116 for any other value. Every
	 * position reports the same background drawable.
	 */
	private class LabelAdapter extends at.technikum.mti.fancycoverflow.a {

		private int[] labelIds = new int[] {
				R.drawable.bg_range_selector
		};
		
		@Override
		public int getCount() {

			SharedPreferences sharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(getBaseContext());

			String waterUnit = sharedPreferences.getString("water_unit", "ml");

			if(waterUnit.equals("oz")) {
				return 240;
			}
			return 116;
		}

		@Override
		public Object getItem(int position) {
			return getLabelId(position);
		}

		public Integer getLabelId(int position) {
			return labelIds[0];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled view is returned as it is; new labels take 30% of the display width and a
		 * height of 100.
		 */
		@Override
		public View a(int position, View convertView, ViewGroup parent) {
			if (convertView != null) {
				return convertView;
			}
			LabelView label = new LabelView(parent.getContext(), position);

            Display display = getWindowManager().getDefaultDisplay();

            label.setLayoutParams(new FancyCoverFlow.a((int) (display.getWidth() * 0.3), 100));

			return label;
		}
	}

	private static class BottleView extends LinearLayout {
	
		/**
		 * Scales by horizontal dpi over the 160 baseline rather than by the density factor; at 320
		 * xdpi, 100 dp becomes 200 px.
		 */
		public int dpToPx(int dp) {
			DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
	        return px;
		}
		
		private ImageView image;
		
		private BottleView(Context context) {
			super(context);
	
			setOrientation(VERTICAL);
			
			image = new ImageView(context);
		
			int dimensionInPx = getResources().getInteger(R.integer.serving_size_bottle_height);
		
			// Image height is one and a half times the width, and both come from the same integer
			// resource.
			image.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(dimensionInPx),(int) (dpToPx(dimensionInPx) * 1.5f)));
			image.setAdjustViewBounds(true);

			addView(image);
		}
	
		private ImageView getImage() {
			return image;
		}	
	}
	
	private class LabelView extends LinearLayout {
		     
		private TextView label;
		
		private LabelView(Context context, int position) {
			super(context);
	
			setOrientation(HORIZONTAL);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			label = new TextView(context);
			label.setLayoutParams(params);
			label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
			
			// getDimension returns pixels; dividing by density and setting the size in dip units
			// keeps the on-screen size equal to the resource value.
			float dimension = getResources().getDimension(R.dimen.servin_size_bar_text_size);
			float dp   = dimension/(getResources().getDisplayMetrics().density);
			
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
			label.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            boolean set = false;
			
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			
			// For millilitres, positions 90 and above use two decimals and the litre suffix, and
			// lower ones use one decimal and the ml suffix; both read the amount from
			// WaterUtils.activityFactor.
			if(sharedPreferences.getString("water_unit", "ml").equals("ml")) {
                String posTextMl = (position >= 90)?"%.2f":"%.1f";
                set = (position >= 90);

                String value = "";
                if(set) {
                    value = String.format(WaterUtils.getLocale(getContext()), posTextMl , WaterUtils.activityFactor(position));
                    value += getResources().getString(R.string.l);
                    label.setText(value);
                } else {
                    value = String.format(WaterUtils.getLocale(getContext()), posTextMl , WaterUtils.activityFactor(position));
			        value += getResources().getString(R.string.ml);
                    label.setText(value);

                }
			} else {
				// Any unit other than "ml" is shown in ounces from WaterUtils.servingSizeFor.
				label.setText(String.format(WaterUtils.getLocale(getContext()), "%.1f"
						, WaterUtils.servingSizeFor(position))+getResources().getString(R.string.oz));
			}
			
			Drawable drawable = getResources().getDrawable(R.drawable.bg_range_selector);
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			
			int height = bitmap.getHeight();
			
			// Short backgrounds are doubled: a 40 px bitmap gives an 80 px label, while a 72 px
			// one stays 72.
			label.setHeight(height > 60? height: height * 2);
			
			addView(label, params);
		}

    }

    /**
     * Back opens Home with both flags false and finishes this activity, instead of plain back
     * navigation.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(this, Home.class);

        myIntent.putExtra("isFirstTime", false);
        myIntent.putExtra("showMessage", false);

        startActivityForResult(myIntent, 0);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = new Home().getTracker(
                Home.Tracker.APP_TRACKER, this);

        setContentView(R.layout.fragment_serving);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(),
                "ca-app-pub-0000000000000000~0000000000");
        
		// Without the overlay, the range strip is raised above its sibling views.
		if(!WaterUtils.isShowOverlayServingSize(this)) {
			rangeLayout = (LinearLayout)this.findViewById(R.id.range_serving_size);
			rangeLayout.bringToFront();
		}
        
        final FancyCoverFlow coverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
        
        final BottleAdapter adapter = new BottleAdapter();
        coverFlow.setAdapter(adapter);
        
        final FancyCoverFlow textFlow = (FancyCoverFlow) findViewById(R.id.fancyText);
        
        final LabelAdapter labelAdapter = new LabelAdapter();
        textFlow.setAdapter(labelAdapter);

        // The saved bottle is restored before the selection listener is attached.
        int bottleType = WaterUtils.getBottleType(this);
        coverFlow.setSelection(bottleType);

        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	
        	// The first selection callback is skipped, so the initial layout does not move the
        	// label strip away from the saved position restored further down.
        	private Boolean skipFirst = true;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
            Integer position = coverFlow.getSelectedItemPosition();

            if(skipFirst) {skipFirst = false;  return;}

            // Bottles map to fixed label positions, and 3, 4 and 5 share 49. Any index outside 0–7
            // keeps the default 24.
            Integer selection = 24;

            switch (position) {
                case 0:
                    selection = 24;
                    break;
                case 1:
                    selection = 29;
                    break;
                case 2:
                    selection = 34;
                    break;
                case 3:
                case 4:
                case 5:
                    selection = 49;
                    break;
                case 6:
                    selection = 74;
                    break;
                case 7:
                    selection = 90;
                    break;
            }

            textFlow.setSelection(selection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


		//Ads
		AdRequest adRequest = new AdRequest.Builder().build();
		
		AdView adView = (AdView) findViewById(R.id.google_ads_adview_serving);
		adView.loadAd(adRequest);
		
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        Boolean appTone = sharedPreferences.getBoolean("app_sound", true);

        ImageButton imageButton = (ImageButton) findViewById(R.id.button_use);
        imageButton.setSoundEffectsEnabled(appTone);

        imageButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                ImageButton imageButton = (ImageButton) findViewById(R.id.button_use);

                Animation scaleSmall = AnimationUtils.loadAnimation(ServingSize.this, R.anim.scale_small);
                imageButton.startAnimation(scaleSmall);

                // Bottle index and label position are saved separately, so both strips can be
                // restored on the next visit.
                int position = coverFlow.getSelectedItemPosition();

                Context context = v.getContext();

                WaterUtils.saveBottleType(context, position);

                position = textFlow.getSelectedItemPosition();

                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(ServingSize.this);

                String waterUnit = sharedPreferences.getString("water_unit", "ml");

                WaterUtils.saveServingSizePosition(context, position);

                // The stored amount is always in millilitres. Ounces go through servingSizeFor and
                // ozToMl, while millilitre positions of 90 or more hold litres and are multiplied
                // by 1000, so a factor of 1.5 there is saved as 1500.
                double servingSize;
                if(waterUnit.equals("oz")) {
                    servingSize = WaterUtils.ozToMl(WaterUtils.servingSizeFor(position));
                } else {
                    servingSize = WaterUtils.activityFactor(position);

                    servingSize = (float) (position < 90 ? servingSize : servingSize * 1000);
                }

                WaterUtils.saveServingSize(context, servingSize);

                Intent myIntent = new Intent(context, Home.class);

                myIntent.putExtra("isFirstTime", false);
                myIntent.putExtra("showMessage", false);

                startActivityForResult(myIntent, 0);

                finish();
            }
        });

        ImageButton imageButtonClose = (ImageButton) findViewById(R.id.button_close);
        imageButtonClose.setSoundEffectsEnabled(appTone);

        // Close returns to Home with the same extras as the use button, but saves nothing.
        imageButtonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Context context = v.getContext();

                Intent myIntent = new Intent(context, Home.class);

                myIntent.putExtra("isFirstTime", false);
                myIntent.putExtra("showMessage", false);

                startActivityForResult(myIntent, 0);

                finish();
            }
        });

        // Restores the saved label position; because the bottle listener skips its first call,
        // this value is not replaced during the initial layout.
        textFlow.setSelection(WaterUtils.getServingSizePosition(this));

		final LinearLayout overlay = (LinearLayout) findViewById(R.id.serving_size_overlay);
		overlay.setSoundEffectsEnabled(appTone);

		overlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				overlay.setVisibility(View.GONE);
				
				WaterUtils.saveShowOverlayServingSize(v.getContext(),false);
				
			}
		});
		
		// Returns false so the touch still reaches the click listener. Both listeners hide the
		// overlay and save the flag, so either path ends the overlay for later visits.
		overlay.setOnTouchListener( new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				overlay.setVisibility(View.GONE);								
				
				WaterUtils.saveShowOverlayServingSize(v.getContext(),false);
				
				return false;
			}
		});
		
		if(WaterUtils.isShowOverlayServingSize(this)) {
			
			overlay.setVisibility(View.VISIBLE);
			
		} else {
			
			overlay.setVisibility(View.GONE);
			
			WaterUtils.saveShowOverlayServingSize(this,false);
		}
		
		WaterUtils.setLanguage(this, sharedPreferences.getString("language", "en_EN"));

        Intent customServeIntent = getIntent();

        // Only an extra of exactly 1 opens the dialog; a missing extra reads as 0.
        if(customServeIntent.getIntExtra("fromHome", 0) == 1) {
            showCustomSizeDialog();
        }
    }

    /**
     * Created in onCreate and used in onStart.
     */
    private com.google.android.gms.a.f tracker;

    /**
     * Assigned only when the overlay is not shown, and null otherwise.
     */
    LinearLayout rangeLayout;

    /**
     * Builds a dialog with an amount field and a list of four suggested sizes. Tapping a
     * suggestion copies its amount into the field, and the use button saves the field's value in
     * millilitres.
     */
    public void showCustomSizeDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.custom_serving_size, null);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        WaterUtils.setLanguage(this, sharedPreferences.getString("language", "en_EN"));
        String waterUnit = sharedPreferences.getString("water_unit", "ml");

        final EditText customSize = (EditText) view.findViewById(R.id.custom_serving_size);
        // Decimal input is allowed only for ounces; millilitre input takes whole numbers.
        customSize.setInputType(waterUnit.equals("oz") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        TextView waterUnitText = (TextView) view.findViewById(R.id.custom_serving_size_water_unit_text);
        waterUnitText.setText(waterUnit);

        // Suggested values are treated as millilitres: for "ml" they are truncated to integers,
        // and otherwise the truncated value is converted to ounces and rounded to one decimal.
        Double[] servingSizes = WaterUtils.getIntakeValues(this, 4);

        ArrayList<belsarex.waterneed.adapter.ServingSize> servingSizeArrayList = new ArrayList<belsarex.waterneed.adapter.ServingSize>();
        for (int i = 0; i < servingSizes.length; i++) {
            Number currentServingSize = 1;
            if (waterUnit.equals("ml")) {
                currentServingSize = Integer.parseInt(String.format(WaterUtils.getLocale(this), "%d", servingSizes[i].intValue()));
            } else {
                currentServingSize = Double.parseDouble(String.format(WaterUtils.getLocale(this), "%.1f",
                        WaterUtils.mlToOz(1.0 * servingSizes[i].intValue())));
            }
            belsarex.waterneed.adapter.ServingSize servingSize = new belsarex.waterneed.adapter.ServingSize(currentServingSize, waterUnit);
            servingSizeArrayList.add(servingSize);
        }
        ServingSizeAdapter servingSizeAdapter = new ServingSizeAdapter(this, R.layout.custom_serving_size_item, servingSizeArrayList);
        final ListView listView = (ListView) view.findViewById(R.id.container_list_custom_serving_size);
        listView.setAdapter(servingSizeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                belsarex.waterneed.adapter.ServingSize servingSizeSelected = (belsarex.waterneed.adapter.ServingSize) listView.getItemAtPosition(position);
                Number servingSize = servingSizeSelected.amount;
                customSize.setText(servingSize.toString());
            }
        });

        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.custom_serving_size_title));

        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(R.string.use, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                TextView textView = (TextView) view.findViewById(R.id.custom_serving_size_water_unit_text);
                // The unit is read back from the label set when the dialog was built, so it
                // matches the list and the input type.
                String waterUnitValue = (String) textView.getText();

                Float servingSize;
                try {
                    servingSize = waterUnitValue.equals("oz") ? WaterUtils.ozToMl(Double.valueOf(Double.parseDouble(customSize.getText().toString()))).floatValue() : Integer.valueOf(Integer.parseInt(customSize.getText().toString())).floatValue();
                    // Zero is rejected like unparseable text: the handler returns without saving,
                    // and the dialog still closes, leaving this activity open.
                    if(servingSize == 0f) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    return;
                }

                WaterUtils.saveServingSize(ServingSize.this, servingSize);

                Intent myIntent = new Intent(ServingSize.this, Home.class);

                myIntent.putExtra("isFirstTime", false);
                myIntent.putExtra("showMessage", false);

                startActivityForResult(myIntent, 0);

                finish();
            }
        });

        // Cancel saves nothing and returns to Home.
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                Intent myIntent = new Intent(ServingSize.this, Home.class);

                myIntent.putExtra("isFirstTime", false);
                myIntent.putExtra("showMessage", false);

                startActivityForResult(myIntent, 0);

                finish();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Relies on tracker having been created in onCreate, which always runs before onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
        String screenName = "ServingSize";
        tracker.a(screenName);
        tracker.a(new com.google.android.gms.a.d.a().a());
    }

}
