/*
 * Shows a row of five preset amount buttons plus a free-entry field, and keeps the chosen amount
 * in mMoneyVal for getMoneyVal to read. A preset click clears and unfocuses the field, hides the
 * keyboard, highlights only that preset and stores its fixed value (20, 50, 100, 200 or 500).
 * Focusing the field moves the highlight to it, and every text change in the field re-parses the
 * amount. Since clearing the field also fires the text watcher, the preset handlers depend on
 * assigning the preset value last.
 */
package com.draritia.yb.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.draritia.yb.R;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.util.ParamUtil;

public class MoneyPicker extends TableLayout {

	private static final String TAG = "MoneyPicker";

	private TextView money0TV, money1TV, money2TV, money3TV, money4TV;
	private EditText moneyInputTV;

	/**
	 * Starts at 20, the same value the first preset stores, so getMoneyVal returns 20 before any
	 * interaction.
	 */
	private int mMoneyVal = 20;

	/**
	 * Obtained once in the constructor and used by hideSoftInput; it is never null-checked.
	 */
	private InputMethodManager mInputMethodManager;

	public MoneyPicker(Context context) {
		this(context, null);
	}

	public MoneyPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Attaching the inflated layout to this view is what lets the findViewById calls below
		// find the child views.
		LayoutInflater.from(context).inflate(R.layout.layout_moneypicker, this, true);

		money0TV = (TextView) findViewById(R.id.money0);
		money1TV = (TextView) findViewById(R.id.money1);
		money2TV = (TextView) findViewById(R.id.money2);
		money3TV = (TextView) findViewById(R.id.money3);
		money4TV = (TextView) findViewById(R.id.money4);
		moneyInputTV = (EditText) findViewById(R.id.input);

		LogUtil.d(TAG, "" + money0TV.getText());

		money0TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LogUtil.d(TAG, "onClick " + money0TV.getText());

				// Clearing the text and the focus lets the field's own listeners react.
				// setText(null) fires onTextChanged, and clearFocus fires the focus listener with
				// hasFocus false, which hides the keyboard again.
				hideSoftInput(moneyInputTV);
				moneyInputTV.setText(null);
				if (moneyInputTV.hasFocus()) {
					moneyInputTV.clearFocus();
				}

				// Each preset handler resets the other four presets and the field to the plain
				// background, so only one view is highlighted at a time.
				money0TV.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				money1TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money2TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money3TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money4TV.setBackgroundResource(R.drawable.bg_moneypicker);
				moneyInputTV.setBackgroundResource(R.drawable.bg_moneypicker);

				// This must stay after setText(null): the text watcher runs during that call and
				// overwrites mMoneyVal, so assigning the preset first would lose it.
				mMoneyVal = 20;
			}
		});

		money1TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LogUtil.d(TAG, "onClick " + money1TV.getText());

				hideSoftInput(moneyInputTV);
				moneyInputTV.setText(null);
				if (moneyInputTV.hasFocus()) {
					moneyInputTV.clearFocus();
				}

				money1TV.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				money0TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money2TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money3TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money4TV.setBackgroundResource(R.drawable.bg_moneypicker);
				moneyInputTV.setBackgroundResource(R.drawable.bg_moneypicker);

				// Assigned after clearing the field for the same reason as the first preset.
				mMoneyVal = 50;

			}
		});

		money2TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LogUtil.d(TAG, "onClick " + money2TV.getText());

				hideSoftInput(moneyInputTV);
				moneyInputTV.setText(null);
				if (moneyInputTV.hasFocus()) {
					moneyInputTV.clearFocus();
				}

				money2TV.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				money0TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money1TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money3TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money4TV.setBackgroundResource(R.drawable.bg_moneypicker);
				moneyInputTV.setBackgroundResource(R.drawable.bg_moneypicker);

				// Assigned after clearing the field, which would otherwise overwrite this value.
				mMoneyVal = 100;
			}
		});

		money3TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LogUtil.d(TAG, "onClick " + money3TV.getText());

				hideSoftInput(moneyInputTV);
				moneyInputTV.setText(null);
				if (moneyInputTV.hasFocus()) {
					moneyInputTV.clearFocus();
				}

				money3TV.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				money0TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money1TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money2TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money4TV.setBackgroundResource(R.drawable.bg_moneypicker);
				moneyInputTV.setBackgroundResource(R.drawable.bg_moneypicker);

				// Assigned after clearing the field, which would otherwise overwrite this value.
				mMoneyVal = 200;
			}
		});

		money4TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				LogUtil.d(TAG, "onClick " + money4TV.getText());

				hideSoftInput(moneyInputTV);
				moneyInputTV.setText(null);
				if (moneyInputTV.hasFocus()) {
					moneyInputTV.clearFocus();
				}

				money4TV.setBackgroundResource(R.drawable.bg_moneypicker_selected);
				money0TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money1TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money2TV.setBackgroundResource(R.drawable.bg_moneypicker);
				money3TV.setBackgroundResource(R.drawable.bg_moneypicker);
				moneyInputTV.setBackgroundResource(R.drawable.bg_moneypicker);

				// Assigned after clearing the field, which would otherwise overwrite this value.
				mMoneyVal = 500;
			}
		});

		moneyInputTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Focusing the field only moves the highlight. The previous preset amount stays in
				// mMoneyVal until the field's text changes.
				if (hasFocus) {
					moneyInputTV.setBackgroundResource(R.drawable.bg_moneypicker_selected);

					money0TV.setBackgroundResource(R.drawable.bg_moneypicker);
					money1TV.setBackgroundResource(R.drawable.bg_moneypicker);
					money2TV.setBackgroundResource(R.drawable.bg_moneypicker);
					money3TV.setBackgroundResource(R.drawable.bg_moneypicker);
					money4TV.setBackgroundResource(R.drawable.bg_moneypicker);

				} else {
					// Losing focus, whether from a preset click or elsewhere, only hides the
					// keyboard; the typed amount stays in mMoneyVal.
					hideSoftInput(moneyInputTV);
				}

			}
		});

		moneyInputTV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The amount follows the field: deleting "150" key by key leaves 15, then 1, and the
				// empty field gives 0.
				mMoneyVal = ParamUtil.checkInteger(s + "", 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Returns whichever came last: a preset click or the latest edit of the field.
	 */
	public int getMoneyVal() {
		return mMoneyVal;
	}

	/**
	 * Uses the given view's window token with no flags; the view must be attached to a window for
	 * the token to refer to one.
	 */
	public void hideSoftInput(View view) {
		mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
