/*
 * Edits one stored spending record for a car, with the form prefilled from the launching intent's
 * extras. onCreate reads the extras, binds the views and fills them. The type spinner shows or
 * hides the price and quantity rows. Three text watchers keep cost, unit price and quantity
 * consistent, using flags set by touch listeners to decide which field is the fixed partner and
 * which one is recomputed. The record button validates the form and writes the row through
 * spendData, the date button opens a date picker that writes a yyyy-MM-dd string onto the button,
 * and the database helper is closed in onDestroy.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * 加油记录
 */
public class EditFuel extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {

	private String carID;
	/**
	 * Key passed to spendData when updating or deleting; read from the "recordid" extra.
	 */
	private String recordID;
	/**
	 * Quantity text from the "refult" extra, shown in the amount field.
	 */
	private String refult;// 结果
	private String type;// 类型
	private String cost;// 花费
	/**
	 * Holds the string "1" when the tank was filled; any other value leaves the box unchecked.
	 */
	private String full;// 是否加满
	private String date;
	private String other;
	private String price;// 单价
	private String mileage;// 里程

	private Button cancenButton;
	private Button recordButton;
	private Spinner typeSpinner;
	private EditText totalEditText;
	private EditText oilpricesEdittext;
	private EditText amountEditText;
	private CheckBox fullCheckBox;
	private EditText mileageEditText;
	private Button dateButton;
	private EditText remarkEditText;

	/**
	 * These flags name the fixed partner while another field is edited. Each touch listener sets
	 * at most one of them to true, and the text watchers read them to pick the formula.
	 */
	private boolean havetotal = false;
	private boolean haveoilpreces = false;
	private boolean haveamount = false;

	/**
	 * Refreshed each time a picker dialog is built, so the picker opens at the current date and
	 * time.
	 */
	private Calendar c = null;
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	/**
	 * Rows collapsed together with their fields when the selected type is not the fuel type.
	 */
	LinearLayout amountLinearLayout;
	LinearLayout oilpricesLinearLayout;
	/**
	 * Database helper created in init, then closed and cleared in onDestroy.
	 */
	spendData spdb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editfuel);
		// getdata must run before init, because init ends in datainit, which copies these fields
		// into the views.
		getdata();
		init();
	}

	/**
	 * Copies each extra into its field. If the intent has no extras, getExtras returns null and
	 * the exception is caught and printed, so every field stays null.
	 */
	private void getdata() {
		try {
			carID = getIntent().getExtras().getString("carID");
			recordID = getIntent().getExtras().getString("recordid");
			refult = getIntent().getExtras().getString("refult");
			type = getIntent().getExtras().getString("type");
			cost = getIntent().getExtras().getString("cost");
			full = getIntent().getExtras().getString("full");
			date = getIntent().getExtras().getString("date");
			other = getIntent().getExtras().getString("other");
			price = getIntent().getExtras().getString("price");
			mileage = getIntent().getExtras().getString("mileage");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds every view, makes this activity the click listener for the three buttons, opens
	 * spendData and then fills the form. The views must be bound before datainit touches them.
	 */
	private void init() {
		cancenButton = (Button) findViewById(R.id.editfuel_cancle_button);
		recordButton = (Button) findViewById(R.id.editfuel_record_button);
		typeSpinner = (Spinner) findViewById(R.id.editfuel_type_spinner);
		totalEditText = (EditText) findViewById(R.id.editfuel_total_edittext);
		oilpricesEdittext = (EditText) findViewById(R.id.editfuel_oilprices_edittext);
		amountEditText = (EditText) findViewById(R.id.editfuel_amount_edittext);
		fullCheckBox = (CheckBox) findViewById(R.id.editfuel_full_checkBox);
		mileageEditText = (EditText) findViewById(R.id.editfuel_mileage_editText);
		dateButton = (Button) findViewById(R.id.editfuel_date_button);
		remarkEditText = (EditText) findViewById(R.id.editfuel_remarks_editText);
		oilpricesLinearLayout = (LinearLayout) findViewById(R.id.editfuel_oilprices_linearlayout);
		amountLinearLayout = (LinearLayout) findViewById(R.id.editfuel_amount_linearLayout);
		cancenButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		dateButton.setOnClickListener(this);
		spdb = new spendData(this);
		datainit();
	}

	@Override
	protected void onDestroy() {
		if (spdb != null) {
			spdb.close();
			spdb = null;
		}
		super.onDestroy();
	}

	/**
	 * 数据初始化
	 */
	private void datainit() {
		totalEditText.setText(cost);
		oilpricesEdittext.setText(price);
		amountEditText.setText(refult);
		mileageEditText.setText(mileage);
		dateButton.setText(date);
		remarkEditText.setText(other);
		// Needs the full extra to be non-null. "1" checks the box; anything else leaves it in its
		// layout default.
		if (full.equals("1")) {
			fullCheckBox.setChecked(true);
		}
		// 类型初始化
		String[] typeArray = getResources().getStringArray(R.array.spendtype);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typeArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		// Preselects the stored type; the listener registered next decides row visibility from the
		// selected position.
		typeSpinner.setSelection(gettypenum());
		typeSpinner.setOnItemSelectedListener(this);
		// 花费监控
		totalEditText.addTextChangedListener(new monitorTotal());
		oilpricesEdittext.addTextChangedListener(new moitoroilprices());
		amountEditText.addTextChangedListener(new monitoramount());
		// Touching the cost field picks its partner: unit price if it is positive, otherwise
		// quantity if that is positive. If both are zero, the flags keep their previous values.
		// Returning false lets the touch still focus the field. Example: with price 7.5 and
		// quantity 40 both set, price wins, so later cost edits recompute quantity.
		totalEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (getoilprices() > 0) {
					// 单价>0
					haveoilpreces = true;
					haveamount = false;
					havetotal = false;
				} else if (getamount() > 0) {
					// 数量>0
					haveamount = true;
					haveoilpreces = false;
					havetotal = false;
				}
				return false;
			}
		});
		// Same choice for the price field, but cost is preferred over quantity as the partner.
		oilpricesEdittext.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (getTotal() > 0) {
					// 花费>0
					havetotal = true;
					haveoilpreces = false;
					haveamount = false;
				} else if (getamount() > 0) {
					// 数量>0
					haveamount = true;
					haveoilpreces = false;
					havetotal = false;
				}
				return false;
			}
		});
		// For the quantity field, unit price is preferred over cost as the partner.
		amountEditText.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (getoilprices() > 0) {
					// 单价>0
					haveoilpreces = true;
					haveamount = false;
					havetotal = false;
				} else if (getTotal() > 0) {
					// 花费>0
					havetotal = true;
					haveamount = false;
					haveoilpreces = false;
				}
				return false;
			}
		});
	}

	/**
	 * 获取总费用
	 * 
	 * @return 费用
	 */
	private double getTotal() {
		// Empty text counts as 0, and so does text that is not a number, such as a lone ".".
		double total;
		String totalString = totalEditText.getText().toString();
		if (totalString.length() > 0) {
			try { total = Double.parseDouble(totalString); } catch (NumberFormatException e) { total = 0; }
		} else {
			total = 0;
		}
		return total;
	}

	/**
	 * 获取单价
	 * 
	 * @return 单价
	 */
	private double getoilprices() {
		// Same rule as getTotal: empty or unparseable text gives 0, which the watchers treat as
		// not set.
		double oilprices;
		String oilpricesString = oilpricesEdittext.getText().toString();
		if (oilpricesString.length() > 0) {
			try { oilprices = Double.parseDouble(oilpricesString); } catch (NumberFormatException e) { oilprices = 0; }
		} else {
			oilprices = 0;
		}
		return oilprices;
	}

	/**
	 * 获取数量
	 * 
	 * @return 数量
	 */
	private double getamount() {
		double amount;
		String amountString = amountEditText.getText().toString();
		if (amountString.length() > 0) {
			try { amount = Double.parseDouble(amountString); } catch (NumberFormatException e) { amount = 0; }
		} else {
			amount = 0;
		}
		return amount;
	}

	/**
	 * Returns the index of the first spendtype entry equal to the stored type. It returns 0 when
	 * nothing matches, including when type is null, since equals(null) is false.
	 */
	private int gettypenum() {
		int num = 0;
		String[] typeArray = getResources().getStringArray(R.array.spendtype);
		for (int i = 0; i < typeArray.length; i++) {
			if (typeArray[i].equals(type)) {
				num = i;
				break;
			}
		}
		return num;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editfuel_cancle_button:
			// Leaves through the superclass back handling without saving anything.
			super.onBackPressed();
			break;
		case R.id.editfuel_record_button:
			updataRecord();
			break;
		case R.id.editfuel_date_button:
			// onCreateDialog is called directly, so each click builds a fresh date dialog starting
			// at today's date.
			onCreateDialog(DATE_DIALOG).show();
			break;
		}
	}

	/**
	 * 修改记录
	 */
	private void updataRecord() {
		// The record is written only when the current car id is longer than 15 characters.
		// Otherwise a dialog whose OK handler is empty is shown, and nothing is saved.
		String plateId = new publicData().getCurrentcarId(this);
		if (plateId.length() <= 15) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("确定修改记录？")
					.setTitle("提示").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.show();
		} else {
			// 获取类型
			String type = typeSpinner.getSelectedItem().toString();
			// 获取花费
			String total = totalEditText.getText().toString();
			// 获取单价
			String oilprices = oilpricesEdittext.getText().toString();
			// 获取数量
			String amount = amountEditText.getText().toString();
			// 是否加满
			boolean full = fullCheckBox.isChecked();
			// 获取里程
			String mileage = mileageEditText.getText().toString();
			// 获取日期
			String date = dateButton.getText().toString();
			// 获取备注
			remarkEditText.getText().toString();
			String other = remarkEditText.getText().toString();
			// Only the type equal to the addoil string needs cost, unit price and quantity. The
			// first empty one, checked in that order, gets a toast and the method returns without
			// saving. Other types save blank price and quantity.
			if (type.equals(getResources().getString(R.string.addoil))) {
				// 共同判断
				if (total.length() > 0) {
					// 花费不为空
					if (oilprices.length() > 0) {
						// 单价不为空
						if (amount.length() > 0) {
							// 加油量不为空
						} else {
							Toast.makeText(EditFuel.this, "请添加加油量!",
									Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						Toast.makeText(EditFuel.this, "请添加单价!",
								Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					Toast.makeText(EditFuel.this, "请添加花费!", Toast.LENGTH_LONG)
							.show();
					return;
				}
			} else {
				oilprices = "";
				amount = "";
			}
			// The checkbox is stored as "1" or "0", matching how datainit reads the full extra.
			if (full) {
				spdb.updata(recordID, type, total, amount, mileage, oilprices,
						"1", date, other);
			} else {
				spdb.updata(recordID, type, total, amount, mileage, oilprices,
						"0", date, other);
			}
			onBackPressed();
		}
	}

	/**
	 * 删除记录
	 */
	private void deleteRecord() {
		// Asks for confirmation, then deletes by recordID. On success it toasts and leaves the
		// screen; on failure it toasts and stays. The negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("确定删除记录？")
				.setTitle("提示").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 删除记录
						boolean del = spdb.delete(recordID);
						if (del) {
							Toast.makeText(EditFuel.this, "记录删除成功!",
									Toast.LENGTH_LONG).show();
							onBackPressed();
						} else {
							Toast.makeText(EditFuel.this, "记录删除失败!",
									Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}

				});
		builder.show();
	}

	/**
	 * Callback method to be invoked when an item in this view has been selected
	 * . This callback is invoked only when the newly selected position is
	 * different from the previously selected position or if there was no
	 * selected item.
	 * 
	 * Impelmenters can call getItemAtPosition(position) if they need to access
	 * the data associated with the selected item.
	 * 
	 * @param parent
	 *            The AdapterView where the selection happened
	 * @param view
	 *            The view within the AdapterView that was clicked
	 * @param position
	 *            The position of the view in the adapter
	 * @param id
	 *            The row id of the item that is selected
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is treated as the fuel type and enables its controls; every other position
		// disables them.
		if (position == 0) {
			addoil(true);
		} else {
			addoil(false);
		}
	}

	/**
	 * Callback method to be invoked when the selection disappears from this
	 * view. The selection can disappear for instance when touch is activated or
	 * when the adapter becomes empty.
	 * 
	 * @param parent
	 *            The AdapterView that now contains no selected item.
	 */
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * With have true, enables and shows the fuel-only controls; otherwise disables them and sets
	 * their rows to GONE so they take no space.
	 */
	private void addoil(boolean have) {
		if (have) {
			oilpricesEdittext.setEnabled(true);
			amountEditText.setEnabled(true);
			fullCheckBox.setEnabled(true);
			oilpricesLinearLayout.setVisibility(View.VISIBLE);
			amountLinearLayout.setVisibility(View.VISIBLE);
		} else {
			oilpricesEdittext.setEnabled(false);
			amountEditText.setEnabled(false);
			fullCheckBox.setEnabled(false);
			oilpricesLinearLayout.setVisibility(View.GONE);
			amountLinearLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					String date = year + "-";
					// DatePicker months are zero-based, so month+1 is written, and months 0 to 8
					// get a leading zero. For month 2 and day 5, the text ends in "-03-05".
					// updataRecord saves this button text as the date.
					if (month < 9) {
						date += "0" + (month + 1) + "-";
					} else {
						date += (month + 1) + "-";
					}
					if (dayOfMonth < 10) {
						date += "0" + dayOfMonth;
					} else {
						date += dayOfMonth;
					}
					dateButton.setText(date);
				}
			}, c.get(Calendar.YEAR), // 传入年份
					c.get(Calendar.MONTH), // 传入月份
					c.get(Calendar.DAY_OF_MONTH) // 传入天数
			);
			break;
		case TIME_DIALOG:
			// The picked time only appears in a toast and never reaches the record. The false
			// argument selects a 12-hour picker.
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					Toast.makeText(EditFuel.this,"您选择了：" + hourOfDay + "时" + minute + "分",Toast.LENGTH_LONG).show();
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
			break;
		}
		return dialog;
	}

	class moitoroilprices implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// One decimal place, with Locale.US symbols so the dot separator parses back with
			// Double.parseDouble.
			DecimalFormat dcmFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			// Acts only while the price field has focus, so setText calls made on it by the other
			// watchers do not cascade. With cost as partner, quantity = cost / price: cost 100 and
			// price 7.3 give 13.69..., shown as "13.7". With quantity as partner, cost = quantity
			// * price.
			if (oilpricesEdittext.isFocused()) {
				if (havetotal) {
					if (getoilprices() > 0 & getTotal() > 0) {
						double amount = getTotal() / getoilprices();
						String amountString = dcmFmt.format(amount);
						// Writes only when the rounded value differs from what the field already
						// holds, so an equal number does not reset the field.
						if (Double.parseDouble(amountString) != getamount()) {
							amountEditText.setText(amountString);
						}
					} else {
						// When either input is zero or blank, the derived field is set to "0".
						amountEditText.setText("0");
					}
				} else if (haveamount) {
					if (getoilprices() > 0 & getamount() > 0) {
						double total = getamount() * getoilprices();
						String totalString = dcmFmt.format(total);
						if (Double.parseDouble(totalString) != getTotal()) {
							totalEditText.setText(totalString);
						}
					} else {
						totalEditText.setText("0");
					}
				}
			}

		}
	}

	class monitorTotal implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Acts after the cost text changes. With price as partner, quantity = cost / price, so
			// cost 300 and price 7.5 give "40.0". With quantity as partner, price = cost /
			// quantity, so cost 300 and quantity 40 give "7.5".
			DecimalFormat dcmFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			if (totalEditText.isFocused()) {
				if (haveoilpreces) {
					if ((getoilprices() > 0 & getTotal() > 0)) {
						double amount = getTotal() / getoilprices();
						String amountString = dcmFmt.format(amount);
						if (Double.parseDouble(amountString) != getamount()) {
							amountEditText.setText(amountString);
						}
					} else {
						amountEditText.setText("0");
					}
				} else if (haveamount) {
					if ((getamount() > 0 & getTotal() > 0)) {
						double oilprices = getTotal() / getamount();
						String oilpricesString = dcmFmt.format(oilprices);
						if (Double.parseDouble(oilpricesString) != getoilprices()) {
							oilpricesEdittext.setText(oilpricesString);
						}
					} else {
						oilpricesEdittext.setText("0");
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	class monitoramount implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// With cost as partner, price = cost / quantity. With price as partner, cost =
			// quantity * price, so quantity 40 and price 7.25 give "290.0". The focus check and
			// the differs-before-write check work as in the other watchers.
			DecimalFormat dcmFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			if (amountEditText.isFocused()) {

				if (havetotal) {
					if ((getamount() > 0 & getTotal() > 0)) {
						double oilprices = getTotal() / getamount();
						String oilpricesString = dcmFmt.format(oilprices);
						if (Double.parseDouble(oilpricesString) != getoilprices()) {
							oilpricesEdittext.setText(oilpricesString);
						}
					} else {
						oilpricesEdittext.setText("0");
					}
				} else if (haveoilpreces) {
					if (getoilprices() > 0 & getamount() > 0) {
						double total = getamount() * getoilprices();
						String totalString = dcmFmt.format(total);
						if (Double.parseDouble(totalString) != getTotal()) {
							totalEditText.setText(totalString);
						}
					} else {
						totalEditText.setText("0");
					}
				}
			}
		}
	}
}
