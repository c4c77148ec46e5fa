/*
 * Edits body weight, weight unit, activity level, water unit and daily intake, and offers a Google
 * Fit toggle. Binding fills the spinners from WaterUtils.getWaterPrefs, rebuilds the weight list
 * when the unit changes, and calls updateSpinners after edits. While Fit is on, the manual inputs
 * are disabled. Checking the box opens a Fit dialog, and activating connects through Home, then
 * either refreshes the fields or reverts the checkbox. On a positive close, saveFromView writes
 * the dialog fields; on the first run the pager is also moved to page 0 and a start message is
 * shown.
 */
package belsarex.waterneed.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import belsarex.waterneed.Home;
import belsarex.waterneed.R;
import belsarex.waterneed.WaterUtils;

import java.util.ArrayList;

public class Weight extends DialogPreference {
	/**
	 * Set when the dialog view is bound and read by show() and onDialogClosed; it is null until
	 * the dialog has been shown once.
	 */
	private View dialogView;

	public Weight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.weight);
		setDialogIcon(R.drawable.settings_weight);
	}
	
	public void show() {
		Log.d("Water", this.getContext().getClass() + " show");
		// onClick opens the dialog, which binds the view and sets dialogView before it is used
		// below.
		onClick();
		// If the box was unchecked, checking it fires the listener attached in onBindDialogView
		// and so opens the Fit dialog on first run.
		if(WaterUtils.isFirstTime(getContext())) {
			CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.googleFitActivate);
			checkBox.setChecked(true);
		}
		Log.d("Water", this.getContext().getClass() + " END show");
		
	}

	@Override
	protected void onBindDialogView(View view) {
		dialogView = view;
		final WaterUtils utils = new WaterUtils();
		
		// The hosting context must be Home; any other context fails this cast.
		final Home home = (Home) getContext();

		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.googleFitActivate);
		final boolean isOn = WaterUtils.isGoogleFitActive(view.getContext());
		checkBox.setChecked(isOn);
		
		final Spinner weightSpinner = (Spinner) view.findViewById(R.id.weight_number);
		final Spinner weightTypeSpinner = (Spinner) view.findViewById(R.id.weight_type_spinner);
		final Spinner activitySpinner = (Spinner) view.findViewById(R.id.activity_spinner);
		final Spinner waterUnitSpinner = (Spinner) view.findViewById(R.id.water_unit_spinner);
		// Indices used below: 0 weight, 1 weight unit ("lb" or other), 2 activity position, 3
		// water unit ("oz" or other), 4 intake as a Float.
		Object[] weightPrefs = utils.getWaterPrefs(view.getContext());
		weightTypeSpinner.setSelection(weightPrefs[1].equals("lb") ? 1 : 0, true);
		
		ArrayList<String> items = new ArrayList<String>();
		// Ranges: 20 to 250 (231 entries) by default, or 40 to 400 (361 entries) for "lb".
		int start = 20;
		int end = 250;
		if(weightPrefs[1].equals("lb")) {
			start = 40;
			end = 400;
		}
		for(int i = start; i <= end; i++) {
			// Entries are formatted with the app locale, and later getPosition lookups format the
			// same way, so both must use the same locale to match.
			items.add(String.format(WaterUtils.getLocale(view.getContext()), "%d", i));
		}

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weightSpinner.setAdapter(adapter);
		double weight = Double.valueOf(weightPrefs[0]+"");
		// The weight is truncated before lookup, so 72.8 selects "72". A value outside the current
		// range has no matching entry.
		weightSpinner.setSelection(adapter.getPosition(String.format(WaterUtils.getLocale(view.getContext()), "%d", (int) weight)), true);
		
		activitySpinner.setSelection((int) weightPrefs[2], true);
		waterUnitSpinner.setSelection((weightPrefs[3].equals("oz") ? 1 : 0), true);
		final EditText intakeText = (EditText) view.findViewById(R.id.water_intake_id);
		intakeText.setText(Float.toString((Float)weightPrefs[4]));
		
		Boolean isSound = PreferenceManager.getDefaultSharedPreferences(dialogView.getContext()).getBoolean("app_sound", true);
		waterUnitSpinner.setSoundEffectsEnabled(isSound);
		// Water-unit changes always refresh through updateSpinners, whereas the other spinners
		// refresh only while Fit is off.
		waterUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView,
					int position, long id) {
				utils.updateSpinners(view);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		weightTypeSpinner.setSoundEffectsEnabled(isSound);
		weightTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView,
					int position, long id) {
				
				Log.d("Water", "First UTIL weightTypeSpinner " + weightTypeSpinner);
				
				// The current entry is read before the adapter is swapped, so the same number
				// stays selected if the new range contains it. For example, "30" has no match in
				// the 40–400 lb list.
				String selected = weightSpinner.getSelectedItem().toString();
				
				ArrayList<String> items = new ArrayList<String>();
				int start = 20;
				int end = 250;
				if(position == 1) {
					start = 40;
					end = 400;
				}
				for(int i = start; i <= end; i++) {
					items.add(String.format(WaterUtils.getLocale(view.getContext()), "%d", i));
				}
				
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_spinner_item, items);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				weightSpinner.setAdapter(adapter);
				
				weightSpinner.setSelection(adapter.getPosition(selected), true);
				
				if(!WaterUtils.isGoogleFitActive(home)) {
					utils.updateSpinners(view);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
		});

	
		activitySpinner.setSoundEffectsEnabled(isSound);
		activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView,
					int position, long id) {
				
				if(!WaterUtils.isGoogleFitActive(home)) {
					utils.updateSpinners(view);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if(isSound) {
			weightSpinner.setSoundEffectsEnabled(true);
		}
		weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView,
					int position, long id) {
				if(!WaterUtils.isGoogleFitActive(home)) {
					Log.d("Water", "UTIL view " + view);
					utils.updateSpinners(view);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
			}
		});
		
		// Manual inputs are locked while Fit is on; the water-unit spinner stays editable.
		activitySpinner.setEnabled(!isOn);
		weightSpinner.setEnabled(!isOn);
		weightTypeSpinner.setEnabled(!isOn);
		intakeText.setEnabled(!isOn);
		
		// With Fit on, the listeners above skip updateSpinners, so it runs once here instead.
		if(WaterUtils.isGoogleFitActive(home)) {
			utils.updateSpinners(view);
		}
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				weightSpinner.setEnabled(!isChecked);
				activitySpinner.setEnabled(!isChecked);
				weightTypeSpinner.setEnabled(!isChecked);
				intakeText.setEnabled(!isChecked);
				
				// Unchecking only records Fit as off; no dialog is shown.
				if(!isChecked) {
					WaterUtils.saveGoogleFitActivate(home, false);
					return;
				}
				
				final Dialog dialog = WaterUtils.showGoogleFitDialog(home);
				
				final View.OnClickListener skipListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Unchecking the box re-enters this listener with isChecked false, which
						// re-enables the inputs.
						WaterUtils.saveGoogleFitActivate(home, false);
						dialog.dismiss();
						checkBox.setChecked(false);
						
					}
				};
				
				dialog.findViewById(R.id.googleFitSkip).setOnClickListener(skipListener);
				
				final View.OnClickListener activateListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The flag is saved as on before connecting. The dismiss handler then
						// rereads it to choose between filling the fields and reverting.
						WaterUtils.saveGoogleFitActivate(home, true);
						home.connectFit().setOnDismissListener(new DialogInterface.OnDismissListener() {
						
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								dialog.dismiss();
								if(WaterUtils.isGoogleFitActive(home)) {
									// Selects the weight from WaterUtils.getWeightNumber,
									// truncated to an int, within the adapter currently set.
									weightSpinner.setSelection(((ArrayAdapter<String>) weightSpinner.getAdapter()).getPosition(String.format(WaterUtils.getLocale(view.getContext()), "%d", (int) WaterUtils.getWeightNumber(home))), true);
									weightSpinner.setEnabled(false);
									weightTypeSpinner.setEnabled(false);
									activitySpinner.setEnabled(false);
									intakeText.setEnabled(false);
									intakeText.setText(Float.toString((Float) utils.getWaterPrefs(home)[4]));
									
									utils.updateSpinners(view);
								}
								else {
									// Unchecking re-enters the checkbox listener, which saves Fit
									// as off.
									checkBox.setChecked(false);
									weightSpinner.setEnabled(true);
									activitySpinner.setEnabled(true);
									weightTypeSpinner.setEnabled(true);
									intakeText.setEnabled(true);
								}
								
							}
						});
						
					}
				};
		
				
				dialog.findViewById(R.id.googleFitActive).setOnClickListener(activateListener);
			}
		});
		
		view.findViewById(R.id.googleIcon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggling the box runs the same listener as tapping the checkbox itself.
				checkBox.setChecked(!checkBox.isChecked());
				
			}
		});
		
		super.onBindDialogView(view);
		
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult) {
			WaterUtils utils = new WaterUtils();
			utils.saveFromView(dialogView);
		}
		// The dialog result is persisted under the preference key whether or not it was positive.
		persistBoolean(positiveResult);
		
		// First-run handling: the flag is cleared here so this block runs only once.
		if(WaterUtils.isFirstTime(getContext())) {
			AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			// The current ringer mode is passed along to showMessageDialog.
			int ringerMode = audioManager.getRingerMode();
			String message = WaterUtils.randomMessage(dialogView.getContext(), "start");
			WaterUtils.saveFirstTime(getContext(), false);
			((Home)getContext()).getPager().setCurrentItem(0, true);
			WaterUtils.showMessageDialog(dialogView.getContext(), message, "remember", ringerMode);	
		}
		
	}
	

}
