/*
 * Parses a "yyyy-MM-dd HH:mm" string into year, month, day, hour and minute ints, and shifts such
 * strings by whole days, months or years. The constructor runs setDate once, and the int getters
 * return what that parse stored. The add methods parse their own argument and use the shared date
 * and calendar fields as scratch, so they leave the int fields alone.
 */
package com.meldebex.android.secretary.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DecompositionDatetime {
	Date date ;
	Calendar calendar;
	int year;//yyyy
	int month;//MM
	int day;//dd
	int hours;//HH
	int minutes;//mm
	public DecompositionDatetime(String Datetime) {
		
		setDate(Datetime);
	}
	public void setDate(String datetime) {
		SimpleDateFormat sdf;

		try {
			sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.parse(datetime);
			// Date.getYear counts from 1900 and getMonth from 0, hence the offsets: a parsed month
			// of 03 gives getMonth 2, which is stored as 3.
			year=date.getYear()+1900;
			month=date.getMonth()+1;
			day=date.getDate();
			
			hours=date.getHours();
			minutes=date.getMinutes();
			
            calendar = Calendar.getInstance();           
            calendar.setTime(date);
		} catch (ParseException e) {
		
			// When parsing fails, the fields keep their earlier values, which are all 0 for a new
			// object.
			e.printStackTrace();
		}
		
	}
	//增加天数
	public String addday(String datetime,int days){
		
		SimpleDateFormat sdf;
		String time;
		try {
			sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.parse(datetime);
            calendar = Calendar.getInstance();           
            calendar.setTime(date);
            // Calendar.add carries over, so one day after a month's last day is the next month's
            // 1st; negative counts go back.
            calendar.add(Calendar.DATE,  days);
            time=sdf.format(calendar.getTime());
		} catch (ParseException e) {
		
			e.printStackTrace();
			// The caller gets null when the input does not parse.
			time=null;
		}
		return time;
	}
	//增加月
	public String addmonth(String datetime,int months){
		
		SimpleDateFormat sdf;
		String time;
		try {
			sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.parse(datetime);
            calendar = Calendar.getInstance();           
            calendar.setTime(date);
            // The day is clamped to the target month, so one month after a 31st, landing in a
            // 30-day month, gives the 30th.
            calendar.add(Calendar.MONTH,  months);
            time=sdf.format(calendar.getTime());
		} catch (ParseException e) {
		
			e.printStackTrace();
			time=null;
			
		}
		
		return time;
	}
	//增加年
	public String addyear(String datetime,int years){
		SimpleDateFormat sdf;
		String time;
		try {
			sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.parse(datetime);
            calendar = Calendar.getInstance();           
            calendar.setTime(date);
            calendar.add(Calendar.YEAR,  years);
            time=sdf.format(calendar.getTime());
		} catch (ParseException e) {
		
			e.printStackTrace();
			time=null;
			
		}
		return time;
		
	}
	public int getyear(){
		return year;
		
	}
	public int getmonth(){
		
		return month;
		
	}
	public int getday(){
		
		return day;
		
	}
	public int gethour(){
		
		return hours;
		
	}
	public int getminutes(){
		
		return minutes;
		
	}

}
