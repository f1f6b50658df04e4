/*
 * Lets the user pick a colour in an AlertDialog whose body is built in code: a swatch above four
 * SeekBars for hue, saturation, brightness and alpha, the last hidden unless setAlphaSliderVisible
 * shows it. The sliders start from the initial colour's HSV values, and each slider move rebuilds
 * color from all four sliders and repaints the swatch.
 */
package com.quavivia.android.bills.trail.colorchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker: sliders for hue, saturation, brightness and, when asked, alpha, above a swatch
 * of the colour. It starts at the given colour; getColor() returns the chosen ARGB colour.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

	SeekBar hue, saturation, brightness, alpha;
	View swatch;
	int color;

	public ColorPickerDialog(Context context, int initialColor, String title) {
		super(context);
		setTitle(title);
		color = initialColor;
		// Density is rounded to a whole number, so 16 * dp on a 1.5-density screen gives 32
		// pixels, not 24.
		int dp = Math.round(context.getResources().getDisplayMetrics().density);

		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16 * dp, 8 * dp, 16 * dp, 8 * dp);
		swatch = new View(context);
		swatch.setBackgroundColor(color);
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 48 * dp);
		hue = addSlider(layout, 360, Math.round(hsv[0]));
		saturation = addSlider(layout, 100, Math.round(hsv[1] * 100));
		brightness = addSlider(layout, 100, Math.round(hsv[2] * 100));
		// The alpha slider exists even while hidden, so the initial colour's alpha is kept in
		// every rebuilt colour.
		alpha = addSlider(layout, 255, Color.alpha(initialColor));
		alpha.setVisibility(View.GONE);
		setView(layout);
	}

	private SeekBar addSlider(LinearLayout layout, int max, int progress) {
		SeekBar slider = new SeekBar(getContext());
		slider.setMax(max);
		slider.setProgress(progress);
		// The listener is attached only after setProgress, so building the sliders never calls
		// onProgressChanged while the sliders created later are still null.
		slider.setOnSeekBarChangeListener(this);
		layout.addView(slider, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return slider;
	}

	public void setAlphaSliderVisible(boolean visible) {
		alpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getColor() {
		return color;
	}

	/** The colour stays exactly the initial one until a slider moves. */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		color = Color.HSVToColor(alpha.getProgress(), new float[] { hue.getProgress(),
				saturation.getProgress() / 100f, brightness.getProgress() / 100f });
		swatch.setBackgroundColor(color);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
