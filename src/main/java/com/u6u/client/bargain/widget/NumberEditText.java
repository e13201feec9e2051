/*
 * Shows up to four typed characters right-aligned across four text slots, using an EditText only
 * to catch input. Each change to the EditText moves its text into the buffer sb and empties the
 * box again. A delete key release removes the last buffered character. Both paths redraw the slots
 * through setNum and then report the buffer as an int to the listener, 0 when it is empty.
 */
package com.u6u.client.bargain.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u6u.client.bargain.R;

public class NumberEditText extends FrameLayout {

	/** 布局填充器 */
	private LayoutInflater inflater = null;
	/** 数字输入框 */
	private EditText numberInputView = null;
	/**
	 * Holds the entered characters, never more than four; getText returns it and setNum draws it.
	 */
	private StringBuilder sb = new StringBuilder();
	private TextView textView[] = null;
	
	private OnNumberChangeListener onNumberChangeListener = null;

	public NumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		init();
	}
	
	public void setOnNumberChangeListener(OnNumberChangeListener onNumberChangeListener) {
		this.onNumberChangeListener = onNumberChangeListener;
	}

	private void init() {
		View view = inflater.inflate(R.layout.whcd_base_view_number_input, null);
		
		TextView oneNumberTextView = (TextView) view.findViewById(
				R.id.whcd_ye_number_input_text_one);
		TextView twoNumberTextView = (TextView) view.findViewById(
				R.id.whcd_ye_number_input_text_two);
		TextView threeNumberTextView = (TextView) view.findViewById(
				R.id.whcd_ye_number_input_text_three);
		TextView fourNumberTextView = (TextView) view.findViewById(
				R.id.whcd_ye_number_input_text_four);
		textView = new TextView[] { oneNumberTextView, twoNumberTextView,
				threeNumberTextView, fourNumberTextView };
		
		numberInputView = (EditText) view
				.findViewById(R.id.whcd_ye_number_input);
		
		numberInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete at the end of this method fires this callback again with empty text,
				// which this check ignores.
				if (s.toString().length() != 0) {
					// Only as many characters as free slots are kept; the rest, and any input once
					// four are stored, is dropped, but the box is still cleared.
					if (sb.length() < 4) {
						sb.append(s, 0, Math.min(s.length(), 4 - sb.length()));
						setNum();
					}
					s.delete(0, s.length());
					
					if(onNumberChangeListener != null) {
						// Leading zeros drop out: a buffer of "0075" is reported as 75.
						int price = getText().equals("") ? 0 : Integer.valueOf(getText());
						onNumberChangeListener.onChange(price);
					}
				}
			}
		});
		// Since the box is emptied after every input, deletion works on the buffer here; only the
		// key release is handled and consumed, and the key press is passed on.
		numberInputView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_UP) {
					delNum();
					result = true;
					
					if(onNumberChangeListener != null) {
						int price = getText().equals("") ? 0 : Integer.valueOf(getText());
						onNumberChangeListener.onChange(price);
					}
				}
				return result;
			}
		});

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(view, params);
	}

	/** 删除数字 */
	private void delNum() {
		int len = sb.length();
		if (len == 0)
			return;
		if (len > 0 && len <= 4) {
			sb.delete(len - 1, len);
		}
		setNum();
	}

	private void setNum() {
		int len, k = 0;
		len = sb.length();
		for (int i = 0; i < 4; i++) {
			// Slots are filled from the right: with "12", slots 0 and 1 are blank, slot 2 shows 1
			// and slot 3 shows 2.
			if (i < 4 - len) {
				textView[i].setText("");
			} else {
				textView[i].setText(String.valueOf(sb.charAt(k)));
				k++;
			}
		}
	}

	public String getText() {
		return sb.toString();
	}
	
	public interface OnNumberChangeListener {
		public void onChange(int price);
	}
}
