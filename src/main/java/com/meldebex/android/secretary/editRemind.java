/*
 * Lets the user edit one stored reminder for the current car, which can fire by time, by mileage
 * or both. The intent extras that getdata reads fill the form and a status line, so getdata must
 * run before init. Saving checks the form, writes it through RemindData and leaves the screen. If
 * the handled box is ticked and the save succeeds, handleRemind moves next_time and next_mileage
 * forward by their repeat intervals. Status and advancing compare against the current date-time
 * string and the largest mileage in the car's spend records.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.meldebex.android.secretary.data.DecompositionDatetime;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.util.Calendar;

public class editRemind extends Activity implements View.OnClickListener{
	
	
	/**
	 * Seeds whichever picker dialog is being built, and is replaced with a fresh instance each
	 * time a dialog is made.
	 */
	private Calendar c=null;
	/**
	 * Ids that DatetimeDialog switches on to choose between the date picker and the time picker.
	 */
	private static final int DATE_DIALOG=0;
	private static final int TIME_DIALOG=1;
	/*接收到的参数*/
	private  String car_id; 
	/**
	 * Values received from the caller. After a valid save updata overwrites most of them, so
	 * handleRemind works from the saved values rather than the received ones.
	 */
	private  String remind_id;   
	private  String subject;
	private  String init_time;
	private  String next_time;
	private  String interval_time;
	private  String init_mileage;
	private  String next_mileage;
	private  String interval_mileage;
	
	/*	布局界面组件	*/
	Button cancelButton;
	Button recordButton;
	EditText titleEditText;
	Button DateButton;
	Button timeButton;
	/**
	 * Its entries come from R.array.remindRepeat, and position 0 is treated as no repeat
	 * everywhere: updata asks for date and time only when the position is above 0, and
	 * addIntervaltime maps index 0 to publicData.MaxTime.
	 */
	Spinner TimeRepeatsSpinner;  //下拉列表
	EditText mileageRemindEditText;   //里程属性中 提醒里程
	EditText mileageRepeatEditText;   //里程属性中  每、里程
	CheckBox handleCheckBox;
	ImageButton clearButton;
    TextView  remindmessageTextView;
    
	/**
	 * Opened in init and closed in onDestroy; updata and handleRemind write through it.
	 */
	RemindData rdb;  //提醒数据库
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editremind);
		getdata();
		init();
	}
	
	@Override
	protected void onDestroy() {
		// Set to null after closing so that a later call does not close it again.
		if(rdb!=null){rdb.close();rdb=null;}
		super.onDestroy();
	}
	

	/**
	 * Copies each extra as a string. Any exception, such as missing extras, is swallowed, and the
	 * fields not yet read stay null.
	 */
	private void getdata() {
		try{
			 car_id=this.getIntent().getExtras().getString("car_id");
	 		 remind_id=this.getIntent().getExtras().getString("remind_id"); 
	 		 subject=this.getIntent().getExtras().getString("subject");
	 		 init_time=this.getIntent().getExtras().getString("init_time");
	 		 next_time=this.getIntent().getExtras().getString("next_time");
	 		 interval_time=this.getIntent().getExtras().getString("interval_time");
	 		 init_mileage=this.getIntent().getExtras().getString("init_mileage");
	 		 next_mileage=this.getIntent().getExtras().getString("next_mileage");
	 		 interval_mileage=this.getIntent().getExtras().getString("interval_mileage");
	 		 
	 		 Log.e("编辑提醒接收到手数据",car_id+" "+remind_id+" "+subject+" "+init_time+" "+next_time+" "+interval_time+" "+init_mileage+" "+next_mileage+" "+interval_mileage);
		}catch(Exception e){}
	}


	private void init(){
		cancelButton=(Button)findViewById(R.id.editremind_cancle_button);
		recordButton=(Button)findViewById(R.id.editremind_record_button);
		
		titleEditText=(EditText)findViewById(R.id.editremind_title_edittext);    //标题
		DateButton=(Button)findViewById(R.id.editremind_data_Button);         //日期
		timeButton=(Button)findViewById(R.id.editremind_time_Button);         //时间
		TimeRepeatsSpinner=(Spinner)findViewById(R.id.editremind_timerepeat_spinner); //重复时间
		mileageRemindEditText=(EditText)findViewById(R.id.editremind_MileageRemind_edittext);     //提醒里程
		mileageRepeatEditText=(EditText)findViewById(R.id.editremind_Mileagerepeat_edittext);     //重复里程
		clearButton=(ImageButton)findViewById(R.id.editremind_clear_imageButton);
		
		remindmessageTextView=(TextView) findViewById(R.id.editremint_remindmessage_textview);
		handleCheckBox=(CheckBox)findViewById(R.id.editremind_handle_checkbox);
		
		 
		// Must run before setviewData, because setSelection there needs the adapter already
		// loaded.
		datainit();
		cancelButton.setOnClickListener(this);
	    recordButton.setOnClickListener(this);
	    DateButton.setOnClickListener(this);
	    timeButton.setOnClickListener(this);
	    clearButton.setOnClickListener(this);
	    
	    rdb=new RemindData(this);
	    
	    setviewData();
		}
	
	
	private void setviewData() {
		titleEditText.setText(subject);
		// Splits init_time at its first space: the text before it goes on the date button and the
		// rest on the time button.
		int len=init_time.indexOf(" "); 
		String date=init_time.substring(0,len);
		String time=init_time.substring(len+1,init_time.length());
		DateButton.setText(date);
		timeButton.setText(time);
		String []repeatArray=getResources().getStringArray(R.array.remindRepeat);
		// Selects the entry whose text equals the stored interval; if none matches, the spinner
		// keeps its default position.
		for (int i = 0; i < repeatArray.length; i++) {
			if(repeatArray[i].equals(interval_time)){
				 TimeRepeatsSpinner.setSelection(i); 
			}
		}
		 mileageRemindEditText.setText(init_mileage);
		 mileageRepeatEditText.setText(interval_mileage);
		 setRemindMessage();
	}
	
	//设置下次提醒时间信息
	private void setRemindMessage(){
		 // Whether time is due is decided by string order: compareTo<=0 of next_time against the
		 // system date and time joined by a space means the time has passed.
		 String systemdatetime=new publicData().getSystemdate()+" "+new publicData().getSystemtime();
		 String remind_message="";
		 String []repeatArray=getResources().getStringArray(R.array.remindRepeat);
		 String nexttime=next_time;
		 double maxmileage=getMaxMileage();                                   //获取加油记录中最大的里程值
		 double next_mileage_double=string2double(next_mileage);          //获得 下次提醒里程
		 
		 //按照时间、里程 提醒
		 if(string2double(init_mileage)>0&init_time.length()>1){            
			 // For a no-repeat reminder, a next_time equal to publicData.MaxTime shows no time
			 // text.
			 if(repeatArray[0].equals(interval_time)){
				 String remind_desc=init_time+"提醒或 每"+interval_mileage+"KM提醒"; //没用
				 if(nexttime.compareTo(systemdatetime)<=0){  remind_message="时间已到  ";} 
				 else if(nexttime.equals(publicData.MaxTime)){}else{remind_message="下次提醒 :"+nexttime; }
				 // Mileage counts as reached only when the largest recorded mileage is strictly
				 // above next_mileage. Otherwise the next mileage is appended, joined with "或"
				 // when time text is already present.
				 if(maxmileage>next_mileage_double){ remind_message+="里程已到";}
				 else{ if(remind_message.length()>0){remind_message+="或："+next_mileage+"KM";} else{remind_message+="下次提醒里程: "+next_mileage+"KM";}}
		      }else{
		    	 String remind_desc=interval_time+"提醒或 每"+interval_mileage+"KM提醒"; //没用
		    	 if(nexttime.compareTo(systemdatetime)<=0){ remind_message="时间已到  ";}
		         else{remind_message="下次提醒时间  :"+nexttime; }
		         if(maxmileage>next_mileage_double){ remind_message+="里程已到";}
		         else{ remind_message+="下次提醒里程："+next_mileage+"KM";} 
		          } }
		 //按里程提醒
		 else  if(string2double(init_mileage)>0&init_time.length()<=1){
			 String remind_desc= "每"+interval_mileage+"公里提醒"; //没用
			 if(maxmileage>next_mileage_double){ remind_message+="里程已到";}
			 else{ remind_message+="下次提醒里程："+next_mileage+"KM";} 
		 }
		 // 按时间提醒
		 else if(string2double(init_mileage)<=0&init_time.length()>1){
			 if(repeatArray[0].equals(interval_time)){
				 String remind_desc=init_time+"提醒" ; //没用
				   if(nexttime.compareTo(systemdatetime)<=0){ remind_message="时间已到  ";} 
				   else if(nexttime.equals(publicData.MaxTime)){remind_message="已处理过";}else{remind_message="下次提醒时间  :"+nexttime; }
		      }else{
		    	 String remind_desc=interval_time+"提醒" ; //没用
		    	 if(nexttime.compareTo(systemdatetime)<=0){ remind_message="时间已到  ";}
		         else{remind_message="下次提醒时间  :"+nexttime; }
		          } } 
		 remindmessageTextView.setText(remind_message);
	}
	
	private void datainit(){
		// Fills the spinner from the same remindRepeat array that setviewData and addIntervaltime
		// index by position.
		String []repeatArray=getResources().getStringArray(R.array.remindRepeat); 
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,repeatArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		TimeRepeatsSpinner.setAdapter(adapter);
	}
	

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		  case R.id.editremind_cancle_button:   
			  super.onBackPressed();
			    break;
	      case R.id.editremind_record_button:      
           	      updata();
           	      // updata calls onBackPressed only after a valid save, and that finishes the
           	      // activity. So isFinishing tells that the save happened, and only then is the
           	      // reminder advanced.
           	      if(isFinishing()&&handleCheckBox.isChecked()){handleRemind();}
		          break;
		 case R.id.editremind_time_Button:
			 DatetimeDialog(TIME_DIALOG).show();
			   break;
		 case R.id.editremind_data_Button:
			 DatetimeDialog(DATE_DIALOG).show();
			   break;
		 case R.id.editremind_clear_imageButton:  
			    // After clearing, a save joins the two empty texts into " ", which later counts as
			    // no time.
			    DateButton.setText("");
			    timeButton.setText("");
			    break;     
		
		}
	}
	
	//数据更新
	private void updata(){
		// Checks the form in order and shows only the first failing message: a current car id of
		// at least 10 characters, a title, date and time when a repeat is chosen, then either
		// mileage or a full date and time.
		String title=titleEditText.getText().toString();
		String date=DateButton.getText().toString();
		String time=timeButton.getText().toString();
		String datetime=date+" "+time;
		String repeatTime=TimeRepeatsSpinner.getSelectedItem().toString();
		String mileage=mileageRemindEditText.getText().toString();
		String repeatmileage=mileageRepeatEditText.getText().toString();
		String carId=new publicData().getCurrentcarId(this);
		
		if(carId.length()<10){Toast.makeText(this, "选择当前车辆",Toast.LENGTH_LONG).show();}
		else  if(title.length()<1){Toast.makeText(this, "添加标题！",Toast.LENGTH_LONG).show();}
		else  if(TimeRepeatsSpinner.getSelectedItemPosition()>0&date.length()<=0){Toast.makeText(this, "请选择日期！",Toast.LENGTH_LONG).show();} //选择了时间重复 却时间没选择
		else  if(TimeRepeatsSpinner.getSelectedItemPosition()>0&time.length()<=0){Toast.makeText(this, "请选择时间！",Toast.LENGTH_LONG).show();}
		else if (date.length()<=0&time.length()<=0&mileage.length()<=0&repeatmileage.length()<=0){Toast.makeText(this, "请正确里程！",Toast.LENGTH_LONG).show();}
		else if(mileage.length()<=0&repeatmileage.length()<=0&date.length()<=0){Toast.makeText(this, "请选择日期！",Toast.LENGTH_LONG).show();}
		else if(mileage.length()<=0&repeatmileage.length()<=0&time.length()<=0){Toast.makeText(this, "请选择时间！",Toast.LENGTH_LONG).show();}
	    else{
	    	// Next time and next mileage restart from the new start values, so handleRemind steps
	    	// forward from what was just saved.
	    	subject=title;
	    	init_time=datetime;
	    	next_time=datetime;
	    	interval_time=repeatTime;
	    	init_mileage=mileage;
	    	next_mileage=init_mileage;
	    	interval_mileage=repeatmileage;
	    	Log.e("nexttime","............"+next_time+"...............");
	    	rdb.updata(remind_id,title,datetime,repeatTime,mileage,repeatmileage);
	    	// Leaving here is what onClick detects with isFinishing.
	    	this.onBackPressed();
	      }
    }
	
	//处理提醒
	private void handleRemind(){
		   try{
		   //提醒时间处理	
		   publicData pd=new publicData();
		   String systemdatetime=pd.getSystemdate()+" "+pd.getSystemtime();
		   // Steps next_time by the interval until it sorts after now. For no repeat,
		   // addIntervaltime returns publicData.MaxTime.
		   if(init_time.length()>=0){while(next_time.compareTo(systemdatetime)<=0){next_time=addIntervaltime(next_time, interval_time); }}
		   rdb.updateNextTime(remind_id, next_time);
		
		   //提醒里程处理
		   double interval_mileage_double=string2double(interval_mileage);
		   double next_mileage_double=string2double(next_mileage);
		   double maxmileage=getMaxMileage();
		   // Example: next 5000, interval 5000 and largest recorded 12000 step to 10000 and then
		   // 15000, stored as "15000.0". With no positive interval, the next mileage stays as
		   // saved.
		   if(interval_mileage_double>0){
		   
		       for (; next_mileage_double <= maxmileage;) { 
			        next_mileage_double+=interval_mileage_double;
		          }
		         rdb.updateNextMileage(remind_id, ""+next_mileage_double);
			}
		   
		 }catch(Exception e){e.printStackTrace();}
	}
	
	
	private double string2double(String s){
	     double d=0.0;
		 // Null, empty or non-numeric text gives 0.0, which the callers treat as no mileage.
		 try{ d=Double.parseDouble(s);}catch(Exception e){}
		 return d;
	}
	//获取加油记录中最大的里程
	private double getMaxMileage(){
		// Returns the largest MILEAGE among the current car's spend records, or 0.0 when there are
		// none.
		spendData sdb=new spendData(this);
		Cursor spendCursor=null;
		double  mileage_totla=0.0;
		try{
			 spendCursor= sdb.selectForId(new publicData().getCurrentcarId(this));
			 spendCursor.moveToFirst();
			
			  while (!spendCursor.isAfterLast()){
				     int  mileage_int=spendCursor.getColumnIndex("MILEAGE");
				     String  mileage_single=spendCursor.getString(mileage_int);
				     // Empty values are skipped. A non-numeric value throws, which ends the scan
				     // and keeps the largest value found so far.
				     if(mileage_single.length()>0){
				        double  mileage_single_double=Double.parseDouble(mileage_single);
				        if(mileage_single_double>mileage_totla){mileage_totla=mileage_single_double;}
				     }
				     spendCursor.moveToNext();
		       }
			   
		 }catch(Exception e){e.printStackTrace();}
		 finally{
			 // Both the database helper and the cursor are closed whether or not the scan failed.
			 if(sdb!=null){sdb.close();}
			 if(spendCursor!=null){spendCursor.close();}
		 }
		return mileage_totla;
	}
	//计算下次重复时间
	private String addIntervaltime(String nexttime,String interval){
		// When interval matches no entry of remindRepeat, nexttime is returned unchanged.
		String time=nexttime;
    	String []intervalArrya=getResources().getStringArray(R.array.remindRepeat);
    	DecompositionDatetime dd=new DecompositionDatetime(nexttime);
    	// The interval's position in remindRepeat picks the step: 0 never again, 1 one day, 2
    	// seven days, 3 one month, 4 three months, 5 six months, 6 one year.
    	for(int i=0;i<intervalArrya.length;i++){
    	   if(interval.equals(intervalArrya[i])){
    		   switch (i){
    		   case 0:   
    			        time=publicData.MaxTime;             //设为最大值
    			        break;
    		   case 1:   
    			        time=dd.addday(nexttime,1);      //按天
    			        break;
    		   case 2:  
    			        time=dd.addday(nexttime,7);    //按周
    			        break;
    		   case 3:    
    			        time=dd.addmonth(nexttime,1);  //按月
    			        break;
   		       case 4:    
   			        time=dd.addmonth(nexttime,3);  //按季
   			        break;
   		       case 5:    
   			        time=dd.addmonth(nexttime,6);  //按半年
   			        break;
   		       case 6:    
   			        time=dd.addyear(nexttime,1);  //按年
   			        break;
    		   }
    	   }
    	 }
    	return time;
    }
	
	

	/**
	 * Builds a new dialog on each call, opening at the current date or time. An id other than the
	 * two constants returns null.
	 */
	protected Dialog DatetimeDialog(int id) {
		Dialog dialog=null;
		switch(id){
		case DATE_DIALOG:
			  c=Calendar.getInstance();        //得到时间实例
			  dialog=new DatePickerDialog(this,
			        new DatePickerDialog.OnDateSetListener(){
					@Override
			          public void onDateSet(DatePicker dp,int year,int month,int dayOfMonth){
			            String date=year+"-";
			            // month is zero-based and is zero-padded after adding one: 8 becomes "09",
			            // and 11 becomes "12".
			            if(month<9){date+="0"+(month+1)+"-";}else{date+=(month+1)+"-";}
			            if(dayOfMonth<10){date+="0"+dayOfMonth;}else{date+=dayOfMonth;}
			             DateButton. setText(date);
			          }
			   
			   
			   },c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
			  break;
			  
		case TIME_DIALOG:
			c=Calendar.getInstance();        //得到时间实例
			// The final false asks for a 12-hour picker, but the listener still receives hourOfDay
			// as 0–23, so the button text stays in 24-hour form.
			dialog=new TimePickerDialog(this,
		      new TimePickerDialog.OnTimeSetListener(){
		    	 @Override
		    	  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String hour="";
                        // Pads both parts to two digits: hour 7 and minute 5 give "07:05".
                        if(hourOfDay<10){	    			  		  
                      	  hour="0"+hourOfDay+":";
                          }
                        else{ hour+=hourOfDay+":";}
                        
                        String min="";
                        if(minute<10){min="0"+minute;}
                        else{min=""+minute;}
                        
                        timeButton.setText(hour+min);
		    	  }

		   
		   
		   },c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),false);  
			break;
		
		}
		return dialog;
	}

	

}
