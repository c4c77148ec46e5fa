/*
 * Edits a time of day and stores it as a 24-hour "HH:mm" string. The dialog shows a TimePicker set
 * from the current value. Each change is formatted into pendingTime, and only a positive close
 * passes it to saveTime. saveTime updates the field, persists the string and sets the summary in
 * the device's time format. getTimeValue fills an unset value with the default midnight text, and
 * when the preference is not persistent the string is carried through SavedState across
 * instance-state saves.
 */
package belsarex.waterneed.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePreference extends DialogPreference implements TimePicker.OnTimeChangedListener {
    
    private String pendingTime;
	private String timeValue;
	
    public TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }
    
    public TimePreference(Context ctxt, AttributeSet attrs, int inflateDepth) {
        super(ctxt, attrs, inflateDepth);
    }

    public static DateFormat getTimeFormat(Context ctxt) {
        return (android.text.format.DateFormat.getTimeFormat(ctxt));
    }
    
    public static Calendar getDefaultCalendar() {
        // Midnight on 1 January 1970 (month 0 is January). Only hour and minute are ever read, and
        // this is also the fallback when parsing fails.
        return (new GregorianCalendar(1970, 0, 1, 0, 0));
    }
    
    public static String getDefaultTimeText() {
        return(getStorageFormat().format(getDefaultCalendar().getTime()));
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // pendingTime is set only by onTimeChanged, so pressing OK without moving the picker
        // leaves the stored value unchanged. Clearing it afterwards keeps a later cancelled dialog
        // from reusing the old pick.
        if (positiveResult && pendingTime != null) {
            saveTime(pendingTime);
            pendingTime = null;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        
		if (restoreValue) {
			// getTimeValue fills a null timeValue with "00:00" first, so the fallback passed here is
			// never null.
			timeValue = getPersistedString(getTimeValue());
			// saveTime also persists the value and refreshes the summary, not just the field.
			saveTime(timeValue);
        }
		else {
			// Records whether a value existed before the default replaces it; the value is
			// persisted only in that case.
			boolean wasNull = (null == timeValue);
			setTimeValue((String)defaultValue);
			
			if (!wasNull) {
				persistTime(timeValue);
			}
		}
    }

    @Override
    protected View onCreateDialogView() {
        TimePicker tp = new TimePicker(getContext());

        // Display follows the device's 12/24-hour setting, while storage stays 24-hour.
        tp.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));

        // getCalendar parses the current value, so the picker opens on the stored time, or on
        // midnight if that string cannot be parsed.
        Calendar calendar = getCalendar();
        tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
        tp.setOnTimeChangedListener(this);

        return(tp);
    }
    
	private String getTimeValue() {
		if (timeValue == null) {
			setTimeValue(getDefaultTimeText());
		}
		return timeValue;
	}

    public void setTimeValue(String timeValue) {
        this.timeValue = timeValue;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        // Example: picking 7:05 PM gives hour 19 and minute 5, which is stored as "19:05".
        pendingTime=getStorageFormat().format(new GregorianCalendar(1970, 0, 1, hour,
                minute).getTime());
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	super.onClick(dialog, which);
    	if (getDialog().getCurrentFocus() != null) {
    		getDialog().getCurrentFocus().clearFocus();
    	}
    }

    public static DateFormat getStorageFormat() {
        // Locale.US keeps the stored digits independent of the device locale, and each call builds
        // a fresh formatter.
        return(new SimpleDateFormat("HH:mm", Locale.US));
    }

    public Calendar getCalendar() {
        try {
	        // Parsing "HH:mm" yields a Date on 1 January 1970 with that hour and minute; callers
	        // read only HOUR_OF_DAY and MINUTE from the result.
	        Date time = getStorageFormat().parse(getTimeValue());
            Calendar cal = Calendar.getInstance(Locale.US);
	        cal.setTime(time);
	
	        return(cal);
        }
        catch (ParseException ignore) {
            // A malformed stored string falls back to midnight rather than propagating the error.
            return getDefaultCalendar();
        }
    }
    
    private void saveTime(String timeValue) {
		setTimeValue(timeValue);
		persistTime(timeValue);
	}

	private void persistTime(String value) {
		persistString(value);
		// The summary uses the device format, so a stored "19:05" can show as "7:05 PM" on a
		// 12-hour device.
		setSummary(getTimeFormat(getContext()).format(getCalendar().getTime()));
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default arrives as a plain string and is expected in the "HH:mm" form.
		return(a.getString(index));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		
		// A persisted preference is rebuilt from storage, so only the superclass state is kept.
		if (isPersistent()) {
			return super.onSaveInstanceState();
		}
		
		final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        // getTimeValue substitutes the default when unset, so time is not null here.
        myState.time = getTimeValue();
		
		return(myState);
	}

	@Override
    protected void onRestoreInstanceState(Parcelable state) {
		if (state != null) {
			try {
				if (state.getClass().equals(SavedState.class) == false) {
				    super.onRestoreInstanceState(state);
	                saveTime(((SavedState) state).time);
					return;
				}

				// The superclass receives its own wrapped state, and the time is then re-applied
				// and persisted through saveTime.
				SavedState s = (SavedState)state;
				super.onRestoreInstanceState(s.getSuperState());
				saveTime(s.time);
			
			}
			catch (Exception e) {
				// Any failure while restoring is printed, and the remaining restore steps are
				// skipped.
				e.printStackTrace();
			}
		}
    }

	// Keeps the time string across state saves when the preference is not persisted.
	private static class SavedState extends BaseSavedState {
		public SavedState(Parcel in) {
        	super(in);
        	// The read order must match writeToParcel: superclass data first, then the time
        	// string.
        	time = in.readString();        	
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}
        
        String time;

        @SuppressWarnings({"unused", "hiding"})
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
        		return readSavedState(in);
            }

            public SavedState[] newArray(int size) {
        		return createSavedStateArray(size);
            }

			public SavedState readSavedState(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] createSavedStateArray(int size) {
				return new SavedState[size];
			}
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        	super.writeToParcel(dest, flags);
	        dest.writeString(time);
        }
    }

}
