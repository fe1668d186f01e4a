/*
 * A plus/minus stepper whose value moves in steps of price and may not exceed total - cyrc. The
 * two buttons add or subtract one step; the Done key on the keyboard parses the typed text and
 * rounds it down to a multiple of price. Accepted changes are shown in the field and passed to the
 * optional listener. setPrice, setTotal and setCyrc should be called before use, because with the
 * default total of 0 no value can be accepted.
 */
package com.draritia.yb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritia.yb.R;
import com.draritia.yb.util.ParamUtil;

public class NumberPicker extends LinearLayout {

	private static final String TAG = "NumberPicker";

	private ImageButton minusBtn, plusBtn;
	private EditText inputTV;

	private int inputVal = 1;
	private int price = 1;// price默认1符合要求
	private int total = 0;
	private int cyrc = 0;

	private InputMethodManager mInputMethodManager;

	private IChangeNumListener mChangeNumListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		LayoutInflater.from(context).inflate(R.layout.layout_numberpicker, this, true);

		inputTV = (EditText) findViewById(R.id.input);
		minusBtn = (ImageButton) findViewById(R.id.minus);
		plusBtn = (ImageButton) findViewById(R.id.plus);

		inputTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handle = true;

				if (EditorInfo.IME_ACTION_DONE == actionId) {

					int oldinputVal = inputVal;
					// The typed text is parsed with 1 as the fallback.
					inputVal = ParamUtil.checkInteger(inputTV.getText().toString(), 1);

					// round down to a multiple of price
					int yushu = (inputVal % price);

					if (0 == yushu || price == yushu) {
					} else {
						// Example: price 3 and typed 10 give remainder 1, so the value becomes 9;
						// typed 2 becomes 0, which the check below rejects.
						inputVal -= yushu;
					}

					// Accepted only if it is at least price and fits the remaining room total -
					// cyrc; otherwise the previous number is kept and shown again.
					if ((total - cyrc) >= inputVal && inputVal >= price) {
						inputTV.setText(String.valueOf(inputVal));
						if (mChangeNumListener != null) {
							mChangeNumListener.onActionDone(inputVal);
						}
					} else {
						inputVal = oldinputVal;
						inputTV.setText(String.valueOf(oldinputVal));
					}

					// Done returns false, so the event is not consumed and the framework's default
					// Done handling still runs; every other action returns true.
					handle = false;
				}

				return handle;
			}
		});

		minusBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				hideSoftInput(inputTV);
				if (inputTV.hasFocus()) {
					inputTV.clearFocus();
				}

				// The strict comparison keeps the value at or above price. The listener receives
				// the step, not the new value.
				if (inputVal > price) {
					inputTV.setText(String.valueOf(inputVal -= price));
					if (mChangeNumListener != null) {
						mChangeNumListener.onMinus(price);
					}
				}
			}
		});

		plusBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				hideSoftInput(inputTV);
				if (inputTV.hasFocus()) {
					inputTV.clearFocus();
				}

				// Example: total 20, cyrc 5, price 3, value 12: 12 + 3 = 15 fits, so the value
				// becomes 15; a further press would need 18 and does nothing.
				if ((total - cyrc) >= (inputVal + price)) {
					inputTV.setText(String.valueOf(inputVal += price));
					if (mChangeNumListener != null) {
						mChangeNumListener.onPlus(price);
					}
				}
			}
		});
	}

	public int getInputVal() {
		return inputVal;
	}

	/**
	 * Sets the value directly, with no rounding, range check or listener call.
	 */
	public void setInputVal(int val) {
		inputVal = val;
		inputTV.setText(String.valueOf(inputVal));
	}

	public void setPrice(int price) {
		this.price = price;

		// Clamping zero and negative prices to 1 keeps the modulo in the Done handler from
		// dividing by zero.
		if (this.price <= 0) {
			this.price = 1;
		}
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCyrc(int cyrc) {
		this.cyrc = cyrc;
	}

	public void setChangeNumListener(IChangeNumListener changeNumListener) {
		mChangeNumListener = changeNumListener;
	}

	public interface IChangeNumListener {
		public void onMinus(int val);

		public void onPlus(int val);

		public void onActionDone(int val);
	}

	public void hideSoftInput(View view) {
		mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
