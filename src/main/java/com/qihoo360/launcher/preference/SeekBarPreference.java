/*
 * Integer preference edited with a SeekBar whose progress runs from 0 to max minus min, so a
 * stored value corresponds to progress plus min. The constructor reads min, max and the
 * continuous-update flag from styled attributes, and onBindView makes this object the bound bar's
 * listener. User moves flow through onProgressChanged and onStopTrackingTouch into
 * syncValueFromSeekBar, which asks the change listener before storing, while setValue clamps and
 * persists values set in code. The tracking flag, set between the start and stop of a touch,
 * decides whether moves apply at once or only on release.
 */
package com.qihoo360.launcher.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.qihoo360.launcher.deviceadmin.R;

import unnamed.InvalidRangeException;
import unnamed.SavedState;
import unnamed.StyleableAttrs;
import unnamed.Summarizable;
import unnamed.TrackingListener;

public class SeekBarPreference extends Preference implements Summarizable,
		SeekBar.OnSeekBarChangeListener {
	private int maxValue;
	private int minValue;

	private int value;

	private boolean tracking;

	private boolean updateContinuously;
	private TrackingListener trackingListener;

	public SeekBarPreference(Context context) {
		this(context, null);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttrs.SeekBarPreference, defStyle, 0);
		// Index 1 holds min (default 0) and index 0 holds max (default 100) in
		// StyleableAttrs.SeekBarPreference; swapping them would break the range check below.
		minValue = a.getInt(1, 0);
		maxValue = a.getInt(0, 100);
		updateContinuously = a.getBoolean(2, false);
		// Equal or inverted bounds are rejected, for example min 5 with max 5 throws.
		if (minValue >= maxValue) {
			throw new InvalidRangeException("SeekBarPreference: max "
					+ "should be greater than min.");
		}
		a.recycle();

		setWidgetLayoutResource(R.layout.preferences_seekbar);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(this);
		// The bar works in offsets from min: with min 10, max 50 and value 30 the bar gets max 40
		// and progress 20.
		seekbar.setMax(maxValue - minValue);
		seekbar.setProgress(value - minValue);
		seekbar.setEnabled(isEnabled());
		adjustWidgetWidth(view);
	}

	/**
	 * Sets the widget frame's width to the preference_seekbar_widget_width dimension, creating
	 * WRAP_CONTENT-height params if the frame has none, and calls setLayoutParams only when the
	 * width actually differs.
	 */
	private void adjustWidgetWidth(View view) {
		View frame = view.findViewById(android.R.id.widget_frame);
		if (frame != null) {
			int width = getContext().getResources().getDimensionPixelSize(
					R.dimen.preference_seekbar_widget_width);
			ViewGroup.LayoutParams params = frame.getLayoutParams();
			if (params == null || params.width != width) {
				if (params == null) {
					params = new ViewGroup.LayoutParams(width,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				} else {
					params.width = width;
				}
				frame.setLayoutParams(params);
			}
		}
	}

	@Override
	public CharSequence getSummary() {
		// A null summary replaces whatever summary the base class would return.
		return null;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		// When restoring, the current value is the fallback if nothing is persisted; otherwise
		// defaultValue must be an Integer, as onGetDefaultValue supplies, and it goes through the
		// same clamping.
		setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	public void setValue(int value) {
		setValueInternal(value, true);
	}

	/**
	 * Clamps into [min, max], so 120 with max 100 becomes 100, then stores, persists and
	 * optionally notifies only on a real change; drag updates pass false, so a drag does not
	 * trigger notifyChanged.
	 */
	private void setValueInternal(int value, boolean notifyChanged) {
		if (value > maxValue) {
			value = maxValue;
		}
		if (value < minValue) {
			value = minValue;
		}
		if (value != this.value) {
			this.value = value;
			persistInt(value);
			if (notifyChanged) {
				notifyChanged();
			}
		}
	}

	/**
	 * Converts progress back to a value, e.g. progress 20 with min 10 gives 30; if the change
	 * listener vetoes it, the bar snaps back to the stored value.
	 */
	void syncValueFromSeekBar(SeekBar seekBar) {
		int newValue = seekBar.getProgress() + minValue;
		if (newValue != value) {
			if (callChangeListener(newValue)) {
				setValueInternal(newValue, false);
			} else {
				seekBar.setProgress(value - minValue);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// During a touch drag, moves are ignored unless updateContinuously is set; user changes
		// outside a drag apply immediately.
		if (fromUser && (!tracking || updateContinuously)) {
			syncValueFromSeekBar(seekBar);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
		if (trackingListener != null) {
			trackingListener.onStartTracking();
		}
		if (hasNewTip()) {
			applyChange(true);
			notifyChanged();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		// On release the final position is committed if it differs from the stored value, which
		// covers moves skipped while tracking.
		if (seekBar.getProgress() != value - minValue) {
			syncValueFromSeekBar(seekBar);
		}
		if (trackingListener != null) {
			trackingListener.onStopTracking();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		// The bounds are saved with the value because restore writes all three back directly.
		final SavedState myState = new SavedState(superState);
		myState.value = value;
		myState.maxValue = maxValue;
		myState.minValue = minValue;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// An exact class match rather than instanceof, so only state built here is unpacked.
		if (!state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());
		// Fields are assigned without clamping or persisting, then notifyChanged refreshes the
		// bound bar with the restored range.
		value = myState.value;
		maxValue = myState.maxValue;
		minValue = myState.minValue;
		notifyChanged();
	}

}
