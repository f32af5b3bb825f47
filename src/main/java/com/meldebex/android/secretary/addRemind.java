/*
 * Lets the user compose a reminder for the currently selected car and store it through RemindData.
 * onCreate inflates the layout, and init wires every button to this activity's single onClick,
 * which routes by view id. The date and time buttons open picker dialogs whose callbacks write
 * formatted text back onto those same buttons, and the clear button empties them. The record
 * button runs add, which reads the form, validates it and inserts a row. The RemindData handle is
 * opened in init and closed in onDestroy, so add depends on it being live between those two calls.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.publicData;

import java.util.Calendar;

public class addRemind extends Activity implements OnClickListener {
	Button cancelButton, recordButton;
	EditText titleEditText;
	Button DateButton, timeButton;
	/**
	 * Reassigned to the current moment each time a picker dialog is built, so every picker opens
	 * at now rather than at the value picked before.
	 */
	private Calendar c = null;
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	Spinner TimeRepeatsSpinner;
	EditText mileageRemindEditText, mileageRepeatEditText;
	ImageButton clearImageButton;
	/**
	 * Created at the end of init, then closed and cleared in onDestroy.
	 */
	RemindData rdb;

	/**
	 * 当 explicitly finished 或一些系统行为sth make 该 Activity temporarily destroyed时来调用该方法
	 */
	@Override
	protected void onDestroy() {
		// The null check lets onDestroy run even if init never reached the RemindData
		// construction.
		if (rdb != null) {
			rdb.close();
			rdb = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addremind);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
    }
	
	private void init() {
		cancelButton = (Button) findViewById(R.id.addremind_cancle_button);
		recordButton = (Button) findViewById(R.id.addremind_record_button);
		titleEditText = (EditText) findViewById(R.id.addremind_title_edittext);
		DateButton = (Button) findViewById(R.id.addremind_data_Button);
		timeButton = (Button) findViewById(R.id.addremind_time_Button);
		TimeRepeatsSpinner = (Spinner) findViewById(R.id.addremind_timerepeat_spinner);
		mileageRemindEditText = (EditText) findViewById(R.id.addremind_MileageRemind_edittext);
		mileageRepeatEditText = (EditText) findViewById(R.id.addremind_Mileagerepeat_edittext);
		clearImageButton = (ImageButton) findViewById(R.id.addremind_clear_imageButton);
		// The spinner adapter has to be in place before add reads getSelectedItem, since an empty
		// spinner would give null there.
		datainit();
		cancelButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		DateButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		clearImageButton.setOnClickListener(this);
		rdb = new RemindData(this);
	}

	private void datainit() {
		String[] repeatArray = getResources().getStringArray(R.array.remindRepeat);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, repeatArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		TimeRepeatsSpinner.setAdapter(adapter);
	}
	
	public void onClick(View v) {
		int bid = v.getId();
		// Matches on each widget's id rather than on the view reference, so two widgets sharing an
		// id would both fall into the first matching branch.
		if (bid == cancelButton.getId()) {
			onBackPressed();
		} else if (bid == recordButton.getId()) {
			add();
		} else if (bid == timeButton.getId()) {
			DatetimeDialog(TIME_DIALOG).show();
		} else if (bid == DateButton.getId()) {
			DatetimeDialog(DATE_DIALOG).show();
		} else if (bid == clearImageButton.getId()) {
			// With both buttons empty, add only accepts the reminder if a mileage field is filled
			// and the repeat spinner is at position 0.
			DateButton.setText("");
			timeButton.setText("");
		}
	}

	// 添加提醒
	private void add() {
		String title = titleEditText.getText().toString();
		String date = DateButton.getText().toString();
		String time = timeButton.getText().toString();
		// The parts are always joined with a space, so with no date and no time the stored value
		// is a single space.
		String dateTime = date + " " + time;
		String repeatTime = TimeRepeatsSpinner.getSelectedItem().toString();
		String mileageRemind = mileageRemindEditText.getText().toString();
		String mileageRepeat = mileageRepeatEditText.getText().toString();
		publicData pd = new publicData();
		String carId = pd.getCurrentcarId(this);
		// A current car id shorter than 10 characters is treated as no car selected. The remindId
		// built below starts with this id.
		if(carId.length()<10){
			Toast.makeText(this, "选择当前车辆", Toast.LENGTH_LONG).show();
		} else if (title.length() < 1) {
			Toast.makeText(this, "添加标题！", Toast.LENGTH_LONG).show();
		} else if ((TimeRepeatsSpinner.getSelectedItemPosition() > 0)&&
				(date.length() <= 0)) {
			Toast.makeText(this, "请选择日期！", Toast.LENGTH_LONG).show();
		} else if ((TimeRepeatsSpinner.getSelectedItemPosition() > 0)&&
				(time.length() <= 0)) {
			Toast.makeText(this, "请选择时间！", Toast.LENGTH_LONG).show();
		} else if ((date.length() <= 0)&&(time.length() <= 0)&&
				(mileageRemind.length() <= 0)&&(mileageRepeat.length() <= 0)) {
			Toast.makeText(this, "请正确里程！", Toast.LENGTH_LONG).show();
		} else if ((mileageRemind.length() <= 0)&&(mileageRepeat.length() <= 0)&&
				(date.length() <= 0)) {
			Toast.makeText(this, "请选择日期！", Toast.LENGTH_LONG).show();
		} else if ((mileageRemind.length() <= 0)&&(mileageRepeat.length() <= 0)&&
				(time.length() <= 0)) {
			Toast.makeText(this, "请选择时间！", Toast.LENGTH_LONG).show();
		}else {
			// The id is the car id followed by whatever selectIdNum returns for that car; for
			// example, a car id "ABCDEFGHIJ" and a result of 3 give "ABCDEFGHIJ3". Mileage values
			// are stored as the raw field text, not parsed.
			String remindId = carId+rdb.selectIdNum(carId);
			rdb.insert(carId,remindId,title, dateTime,repeatTime, mileageRemind,
					mileageRepeat);
			onBackPressed();
		}
	}

	private void continueAdd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("继续添加提醒？");
		builder.setTitle("提示");
		builder.setPositiveButton("添加",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						titleEditText.setText("");
						mileageRemindEditText.setText("");
						mileageRepeatEditText.setText("");
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private double string2double(String str) {
		double data = 0.0;
		try {
			data = Double.parseDouble(str);
		} catch (Exception e) {
		}
		return data;
	}

	protected Dialog DatetimeDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// Supplies the picker's initial year, month and day.
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int monthOfYear, int dayOfMonth) {
							String date;
							date = year + "-";
							// monthOfYear is zero-based, so values 0 to 8 get a leading zero
							// before one is added. For example, 8 becomes "09" and 9 becomes "10".
							if (monthOfYear < 9) {
								date += "0";
							} 
							date += (monthOfYear + 1) + "-";
							// A day of 5 becomes "05", which keeps the button text in yyyy-MM-dd
							// form.
							if (dayOfMonth < 10) {
								date += "0";
							}
							date += dayOfMonth;
							DateButton.setText(date);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DATE));
			break;
		case TIME_DIALOG:
			c = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							String hour;
							String m;
							// hourOfDay is always 0 to 23, so 7 hours and 5 minutes become
							// "07:05".
							if (hourOfDay < 10) {
								hour = "0" + hourOfDay + ":";
							} else {
								hour = hourOfDay + ":";
							}
							if (minute < 10) {
								m = "0" + minute;
							} else {
								m = "" + minute;

							}
							timeButton.setText(hour + m);
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					false);
			break;
		default:
			break;
		}
		// Returns null for any other id, and onClick calls show on the result directly, so only
		// DATE_DIALOG or TIME_DIALOG may be passed.
		return dialog;
	}
}
