/*
 * Builds its own views in code: a row with the number field and a delete key, then a 4×3 grid of
 * keys taken from KEYS. Each key's tag is the text it types, and onClick and onLongClick read that
 * tag. A click vibrates and plays the key's DTMF tone when those are enabled, then appends the
 * key; every change of the text, typed or set, reaches the listener through afterTextChanged. The
 * tone generator is made on the first tone and released when key tones are switched off.
 */
package com.cynelix.mobile.dialer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Keypad with its number field. Every edit of the number is reported to the listener as
 * onNumberChanged(number, kind), kind 0 when a digit was appended, 1 otherwise; a long press on
 * 1 (voicemail) calls onVoicemailRequested. setVibrationEnabled switches the haptic feedback,
 * setKeyTonesEnabled the key tones.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, TextWatcher {

	/**
	 * Grid order, row by row; index i is also the TONES index, so both must keep the same order,
	 * for example '*' at index 9 plays TONE_DTMF_S.
	 */
	private static final String KEYS = "123456789*0#";
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P };

	private final EditText numberView;
	private DialpadListener listener;
	private boolean vibration;
	private boolean keyTones;
	private ToneGenerator toneGenerator;
	/**
	 * The text at the last change, used to tell one appended character apart from any other edit.
	 */
	private String lastNumber = "";

	public Dialpad(Context context) {
		this(context, null);
	}

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout top = new LinearLayout(context);
		numberView = new EditText(context);
		numberView.setSingleLine(true);
		numberView.setGravity(Gravity.CENTER);
		// The field takes the keypad's input, not the soft keyboard's.
		numberView.setShowSoftInputOnFocus(false);
		numberView.addTextChangedListener(this);
		top.addView(numberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button delete = new Button(context);
		delete.setText("\u232b");
		delete.setTag("del");
		delete.setOnClickListener(this);
		delete.setOnLongClickListener(this);
		top.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				Button key = new Button(context);
				// The key at row r and column c is KEYS[r*3+c]; row 3, column 0 gives index 9, the
				// '*' key.
				String digit = KEYS.substring(row * 3 + col, row * 3 + col + 1);
				key.setText(digit);
				key.setTag(digit);
				key.setOnClickListener(this);
				key.setOnLongClickListener(this);
				line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setDialpadListener(DialpadListener listener) {
		this.listener = listener;
	}

	public void setVibrationEnabled(boolean vibration) {
		this.vibration = vibration;
	}

	public void setKeyTonesEnabled(boolean keyTones) {
		this.keyTones = keyTones;
		// Releasing frees the generator; after tones are turned on again, the next tone makes a
		// new one.
		if (!keyTones && toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}

	public String getNumber() {
		return numberView.getText().toString();
	}

	public void setNumber(String number) {
		numberView.setText(number);
		// The caret moves to the end, so appended keys follow the number.
		numberView.setSelection(numberView.length());
	}

	public void clearNumber() {
		setNumber("");
	}

	public void clearInput() {
		clearNumber();
	}

	@Override
	public void onClick(View view) {
		String key = (String) view.getTag();
		if (vibration)
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// Delete removes only the last character, wherever the caret is, and plays no tone.
		if ("del".equals(key)) {
			int len = numberView.length();
			if (len > 0)
				numberView.getText().delete(len - 1, len);
			return;
		}
		playTone(KEYS.indexOf(key));
		numberView.append(key);
	}

	@Override
	public boolean onLongClick(View view) {
		String key = (String) view.getTag();
		if ("del".equals(key)) {
			clearNumber();
		} else if ("0".equals(key)) {
			// Returning true consumes the press, so a long press on 0 gives only "+" and not "0"
			// as well.
			numberView.append("+");
		} else if ("1".equals(key) && getNumber().length() == 0) {
			if (listener != null)
				listener.onVoicemailRequested();
		} else {
			return false;
		}
		return true;
	}

	private void playTone(int index) {
		// A negative index is a tag outside KEYS.
		if (!keyTones || index < 0)
			return;
		try {
			// Made on first use at volume 80 of 100; a failure to create it or to play drops the
			// generator, so the next key tries again.
			if (toneGenerator == null)
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			toneGenerator.startTone(TONES[index], 150);
		} catch (RuntimeException e) {
			toneGenerator = null;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String number = s.toString();
		// Kind 0 only when exactly one character was added at the end: "12" to "123" is 0, while
		// "123" to "12", a two-character paste or setNumber with other text gives 1.
		int kind = number.length() == lastNumber.length() + 1 && number.startsWith(lastNumber) ? 0 : 1;
		// Stored before the listener runs, so a listener that edits the text is compared against
		// this number.
		lastNumber = number;
		if (listener != null)
			listener.onNumberChanged(number, kind);
	}
}
