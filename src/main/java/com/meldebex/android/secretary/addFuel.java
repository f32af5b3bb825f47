/*
 * Screen for entering one spending record for the current car and saving it through spendData. The
 * type spinner decides whether the fuel price, fuel amount and "full" fields are shown. Total,
 * unit price and amount are linked: a touch on one field picks which other non-zero field becomes
 * the fixed input via the have* flags, and that field's text watcher then fills in the third value
 * to one decimal. Recording checks the fields, stores the row and the last fuel price, flags new
 * fuel data in publicData, and closes the screen.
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
import android.text.format.Time;
import android.util.Log;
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

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Handles clicks on the cancel, record and date buttons in one onClick, and handles type spinner
 * selection directly.
 */
public class addFuel extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	Button recordButton;//记录
	Button cancelButton;//取消
	Spinner typesSpinner;//类型下拉框
	EditText totalEditText;//花费总计
	EditText oilpricesEditText;//加油单价
	EditText amountEditText;//加油量
	CheckBox fullCheckBox;//加满
	EditText mileageEditText;//里程
	Button dateButton;//加油日期
	EditText remarkEditText;//备注
	spendData sd;//数据库
	LinearLayout oilLinearLayout;//单价
	LinearLayout amountLinearLayout;//加油量
	/**
	 * At most one of these three flags is true after any touch listener runs. The true flag marks
	 * which field is the fixed input for the linked calculation. While all are false, the watchers
	 * change nothing.
	 */
	private boolean havetotal=false;
	private boolean haveoilpreces=false;
	private boolean haveamount=false;
	private ArrayAdapter<String> adapter;//下啦框adapter
	/**
	 * Request codes for onCreateDialog; only DATE_DIALOG is requested in this class.
	 */
	private static final int DATE_DIALOG=0;
	private static final int TIME_DIALOG=1;
	private Calendar c=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addfuel);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics library can time how long the screen
		// is visible.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * 初始化，必要参数的设置
	 */
	private void init(){
		// Looks up all views and wires the listeners; sd is created last and is first used when
		// the record button is pressed.
		cancelButton=(Button)findViewById(R.id.addfuel_cancle_button);
		recordButton=(Button)findViewById(R.id.addfuel_record_button);
		
		typesSpinner=(Spinner)findViewById(R.id.addfuel_type_spinner);
		totalEditText=(EditText)findViewById(R.id.addfuel_total_edittext);
		oilpricesEditText=(EditText)findViewById(R.id.addfuel_oilprices_edittext);
		amountEditText=(EditText)findViewById(R.id.addfuel_amount_edittext);
		fullCheckBox=(CheckBox)findViewById(R.id.addfuel_full_checkBox);
		mileageEditText=(EditText)findViewById(R.id.addfuel_mileage_editText);
		dateButton=(Button)findViewById(R.id.addfuel_date_button);
		remarkEditText=(EditText)findViewById(R.id.addfuel_remarks_editText);
		oilLinearLayout=(LinearLayout)findViewById(R.id.addfuel_oilprices_linearlayout);
		amountLinearLayout=(LinearLayout)findViewById(R.id.addfuel_amount_linearlayout);

		typesSpinner.setOnTouchListener(new spinnerTouch());
		// Shows today's date on the date button before any picker is opened, so a record has a
		// date even if the user never changes it.
		setDate();
		dateButton.setOnClickListener(this);

		//设置加油单价
		oilpricesEditText.setText(new publicData().getOilprices(this));
		Log.e("上次输入的油价",new publicData().getOilprices(this)+"............");
		
		
		totalEditText.addTextChangedListener( new monitorTotal() );
		oilpricesEditText.addTextChangedListener(new moitoroilprices());
		amountEditText.addTextChangedListener(new monitoramount());

		//根据EditText的touch事件确定联动计算所依据的已知数值
		totalEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				if(getoilprices()>0){
					haveoilpreces=true;
					haveamount=false;
					havetotal=false;
				}else if(getamount()>0){
					haveamount=true;
					haveoilpreces=false;
					havetotal=false;
				}

				return false;
			}
		} );
		
		// For the price field, a positive total takes precedence over a positive amount as the
		// fixed input.
		oilpricesEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				if(getTotal()>0){
					havetotal=true;
					haveoilpreces=false;
					haveamount=false;
				}else if(getamount()>0){
					haveamount=true;
					haveoilpreces=false;
					havetotal=false;
				}
				return false;
			}
		});
		// For the amount field, a positive price takes precedence over a positive total as the
		// fixed input.
		amountEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				if(getoilprices()>0){
					haveoilpreces=true;
					haveamount=false;
					havetotal=false;
				}else if(getTotal()>0){
					havetotal=true;
					haveamount=false;
					haveoilpreces=false;
				}
				return false;
			}
		});


		//下啦框的设置
		String []typeArray=this.getResources().getStringArray(R.array.spendtype);
		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,typeArray); 
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		typesSpinner.setAdapter(adapter);
		typesSpinner.setOnItemSelectedListener(this);
		cancelButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		// Database helper used only when a record is saved.
		sd=new spendData(this);
	}
	
	/**
	 * 设置日期
	 */
	private void setDate(){
		// Time.month is zero-based, so the month is padded while the index is below 9. For
		// example, index 8 gives "-09-" and index 9 gives "-10-", and day 5 gives "05".
		Time timenow=new Time("GMT+8");
		timenow.setToNow();
		int Year=timenow.year;
		int Month=timenow.month;
		int Day=timenow.monthDay;

		String date=Year+"-";
		if(Month<9){
			date+="0"+(Month+1)+"-";
		}else{
			date+=(Month+1)+"-";
		}

		if(Day<10){
			date+="0"+Day;
		}else{
			date+=Day;
		}
		dateButton.setText(date);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.addfuel_cancle_button:
			super.onBackPressed();
			break;
		case R.id.addfuel_record_button:
			publicData pd=new publicData();
			String id=pd.getCurrentcarId(this);
			// An id of 15 characters or fewer is treated as "no current car": a warning dialog is
			// shown and nothing is saved.
			if(id.length()<=15){
				AlertDialog.Builder dialog=new AlertDialog.Builder(this);
				dialog.setMessage("请先设置当前车辆？");
				dialog.setTitle("提示");
				dialog.setCancelable(false);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// The only button just dismisses the dialog and leaves the entered fields
						// untouched.
						return;
					}
				});
				dialog.show();
			}else{
				String typesString=typesSpinner.getSelectedItem().toString();
				String totalString=totalEditText.getText().toString();
				String oilpricesString=oilpricesEditText.getText().toString();
				String amountString=amountEditText.getText().toString();
				boolean isFull=fullCheckBox.isChecked();
				String mileageString=mileageEditText.getText().toString();
				String dateString=dateButton.getText().toString();
				String remarkstring=remarkEditText.getText().toString();
				String remak=remarkEditText.getText().toString();

				// For the fuel type, these checks only require the fields to be non-empty; their
				// numeric values are not checked here.
				if(typesString.equals(getResources().getString(R.string.addoil))){
					if(totalString.length()<=0){
						Toast.makeText(this, "请添加花费!", Toast.LENGTH_LONG).show();
						return;
					}
					if(oilpricesString.length()<=0){
						Toast.makeText(this, "请添加单价!", Toast.LENGTH_LONG).show();
						return;
					}
					if(amountString.length()<=0){
						Toast.makeText(this, "请添加加油量!", Toast.LENGTH_LONG).show();
						return;
					}
				}else{
					// For other types, the price and amount are blanked even if text was typed, so
					// they are neither stored nor remembered as the last price.
					oilpricesString="";
					amountString="";
				}

				/**
				 * 将输入的油价记录在本地
				 */
				if(!oilpricesString.equals("")&&oilpricesString!=null){
					new publicData().setOilPrices(this, oilpricesString);
				}
				// The record id is the car id with the result of selectIdNum for that car appended
				// as a string.
				String recordId=id+sd.selectIdNum(id);
				// The full-tank checkbox is stored as the string "1" or "0"; the other arguments
				// are the same in both branches.
				if(isFull){
					sd.insert(id, recordId, typesString, totalString, amountString, mileageString, oilpricesString, "1", dateString,remak);
				}else{
					sd.insert(id, recordId, typesString, totalString, amountString, mileageString, oilpricesString, "0", dateString,remak);
				}
				
				/**
				 * 是加油记录时，标记有新的加油记录
				 */
				if(typesString.equals(getResources().getString(R.string.addoil))){
					// A static flag in publicData, set only for fuel records, that marks that a
					// new fuel record was added.
					publicData.newAddOil=true;
				}
				
				// Closes the screen once the row is inserted.
				onBackPressed();
				
			}
			break;
		case R.id.addfuel_date_button:
			Log.e("doalog", "dialog..................");
			// onCreateDialog is called directly rather than through showDialog, so each click
			// builds a new picker that opens on the current date, not on the date shown on the
			// button.
			onCreateDialog(DATE_DIALOG ).show();
			break;
		default : break;
		}
	}
	

	
	private void continueAdd(){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setMessage("添加成功,继续添加花费？");
		dialog.setTitle("提示");
		dialog.setPositiveButton("添加", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				totalEditText.setText("");
				amountEditText.setText("");
				oilpricesEditText.setText("");
				mileageEditText.setText("");
				remarkEditText.setText("");
			}
		});
		dialog.setNegativeButton("取消" ,new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialogInterface, int which) {
				onBackPressed();
			}
		} );
		dialog.create().show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long rowId) {
		// Position 0 of the spend type array is handled as the fuel type, which shows the price,
		// amount and full fields.
		if(position==0){
			addoil(true);
		}else{
			addoil(false);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 车险里程，加油，等不同类型的，页面设置
	 * @param have 是否是加油记录
	 */
	private void addoil(boolean have){
		if(have){
			oilpricesEditText.setEnabled(true);
			amountEditText.setEnabled(true);
			fullCheckBox.setEnabled(true);
			oilLinearLayout.setVisibility(View.VISIBLE);
			amountLinearLayout.setVisibility(View.VISIBLE);
		}else{
			// Fields are disabled as well as hidden. GONE removes the rows from the layout so no
			// empty space remains.
			oilpricesEditText.setEnabled(false);
			amountEditText.setEnabled(false);
			fullCheckBox.setEnabled(false);
			oilLinearLayout.setVisibility(View.GONE);
			amountLinearLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id){
		case DATE_DIALOG:
			c=Calendar.getInstance();
			dialog=new DatePickerDialog(this, 
	                new DatePickerDialog.OnDateSetListener() {
	                  @Override
	                  public void onDateSet(DatePicker dp, int year,
	                                        int month, int dayOfMonth) {
	                	String date=year+"-";
	                	// The picker's month is also zero-based, so the same padding as in setDate
	                	// applies. For example, month 11 with day 3 gives "-12-03".
	                	if(month<9){
	                		date+="0"+(month+1)+"-";
	          			}else{
	          				date+=(month+1)+"-";
	          			}
	          			if(dayOfMonth<10){
	          				date+="0"+dayOfMonth;
	          			}else{
	          				date+=dayOfMonth;
	          			}
	          			dateButton.setText(date);
	                  }
			 },c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			
		break;
		case TIME_DIALOG:
			c=Calendar.getInstance();
			dialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					Toast.makeText(addFuel.this, "您选择了："+hourOfDay+"时"+minute+"分", Toast.LENGTH_LONG).show();
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
		break;
		default:
			break;
		}
		return dialog;
	}
	

	/**
	 * 获取花费总计的double类型的值
	 */
	private double getTotal(){
		// Empty or unparsable text, such as a lone "-", yields 0. The linking code and the touch
		// listeners therefore treat it as "no value".
		double total=0;
		String totalString = totalEditText.getText().toString();
		if(totalString.length()>0){
			try{total=Double.parseDouble(totalString);}catch(NumberFormatException e){}
		}
		return total;
	}
	/**
	 * 获取加油单价的double类型的值
	 */
	private double getoilprices(){
		double oilprices=0;
		String oilpricesString = oilpricesEditText.getText().toString();
		if(oilpricesString.length()>0){
			try{oilprices=Double.parseDouble(oilpricesString);}catch(NumberFormatException e){}
		}
		return oilprices;
	}
	/**
	 * 获取加油量的double类型的值
	 */
	private double getamount(){
		double amount=0;
		String amountString = amountEditText.getText().toString();
		if(amountString.length()>0){
			try{amount=Double.parseDouble(amountString);}catch(NumberFormatException e){}
		}
		return amount;
	}
	
	/**
	 * 监视 总计 花费的变化
	 * 涉及到三个数值的联动
	 */
	class monitorTotal implements TextWatcher{

		/**
		 * Unlike the other two watchers, this one reacts in afterTextChanged. It uses the same
		 * formula set: total ÷ price for the amount, or total ÷ amount for the price.
		 */
		public void afterTextChanged(Editable s) {
			
			DecimalFormat dcmFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			// Only edits made while this field has focus are handled. The setText calls below fire
			// the other field's watcher, but that field is not focused, so the update does not
			// bounce back.
			if(totalEditText.isFocused()){
				if(haveoilpreces){
					// Non-short-circuit & evaluates both getters; a non-numeric entry such as a
					// lone "." counts as zero.
					if((getoilprices()>0)&(getTotal()>0)){
						//加油量=总花费/加油单价
						double amount=getTotal()/getoilprices();
						
						// Example: a total of 300 with a fixed price of 7 gives 42.857…, formatted
						// as "42.9". Locale.US forces a dot decimal separator so that
						// Double.parseDouble can read the result back.
						String amountString=dcmFmt.format(amount);
						// Skips the write when the amount already holds the same one-decimal
						// value, which avoids resetting the user's text and cursor.
						if(Double.parseDouble(amountString)!=getamount()){
							amountEditText.setText(amountString);
						}
						
					}else{
						// When either input is zero or unreadable, the dependent field is shown as
						// "0" instead of keeping a stale result.
						amountEditText.setText("0");
					}
				}else if(haveamount){
					if((getamount()>0)&(getTotal()>0)){
						//加油单价=总花费/加油量
						double oilprices=getTotal()/getamount();
						
						String oilpricesString=dcmFmt.format(oilprices);
						if(Double.parseDouble(oilpricesString)!=getoilprices()){
							oilpricesEditText.setText(oilpricesString);
						}
						
					}else{
						oilpricesEditText.setText("0");
					}
				}
				
			}
			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
	/**
	 * 监视 加油量 数值的变化
	 * 联动总计和单价
	 */
	class monitoramount implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/**
		 * Reacts in onTextChanged. With a fixed total, the price becomes total ÷ amount; with a
		 * fixed price, the total becomes amount × price.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			DecimalFormat dcmFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			if(amountEditText.isFocused()){
				if(havetotal){
					if((getamount()>0)&(getTotal()>0)){
						//加油单价=总花费/加油量
						double oilprices=getTotal()/getamount();
						
						String oilpricesString=dcmFmt.format(oilprices);
						if(Double.parseDouble(oilpricesString)!=getoilprices()){
							oilpricesEditText.setText(oilpricesString);
						}
						
					}else{
						oilpricesEditText.setText("0");
					}
				}else if(haveoilpreces){
					if((getoilprices()>0)&(getamount()>0)){
						//总花费=加油量*加油单价；
						double total= getamount()*getoilprices();
						
						// Example: an amount of 40 at a fixed price of 7.25 gives 290.0, shown as
						// "290.0" unless the total already equals 290.
						String totalString=dcmFmt.format(total);
						if(Double.parseDouble(totalString)!=getTotal()){
							totalEditText.setText(totalString);
						}
						
					}else{
						totalEditText.setText("0");
					}
				}
				
			}
			
		}
		
	}
	/**
	 * 监视 加油单价 的变化
	 * 联动加油量和总花费
	 */
	class moitoroilprices implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/**
		 * Mirrors the amount watcher. With a fixed total, the amount becomes total ÷ price; with a
		 * fixed amount, the total becomes amount × price.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			DecimalFormat dcmFmt = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
			if(oilpricesEditText.isFocused()){
				if(havetotal){
					if((getoilprices()>0)&(getTotal()>0)){
						//加油量=总花费/加油单价
						double amount=getTotal()/getoilprices();
						
						// Example: a total of 200 with a new price of 8 gives 25.0, so the amount
						// field becomes "25.0" unless it already reads 25.
						String amountString=dcmFmt.format(amount);
						if(Double.parseDouble(amountString)!=getamount()){
							amountEditText.setText(amountString);
						}
						
					}else{
						amountEditText.setText("0");
					}
				}else if(haveamount){
					if((getoilprices()>0)&(getamount()>0)){
						//总花费=加油量*加油单价；
						double total= getamount()*getoilprices();
						
						String totalString=dcmFmt.format(total);
						if(Double.parseDouble(totalString)!=getTotal()){
							totalEditText.setText(totalString);
						}
						
					}else{
						totalEditText.setText("0");
					}
				}
				
			}
			
		}
		
	}
	class spinnerTouch implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Counts one statistics event per finger lift on the spinner. Returning false lets the
			// spinner still open its drop-down list.
			if(event.getAction()==MotionEvent.ACTION_UP){
				StatService.onEvent(addFuel.this, "C007", "花费_记录_类型");
				Log.e("spinner touch ", "spinner click");
			}
			return false;
		}
		
	}
	
}
