/*
 * Activity that shows fuel statistics for the current car as a list in two sections: overall
 * figures first, then per-day figures. init fills the list through setallData and then
 * setDayeData, and hands it to tongjiAdapter; rows with Istitle set carry a section heading, and
 * the others carry a name and a value with its unit. Each figure comes from its own method, which
 * opens a spendData, queries the current car's rows, parses the needed string columns to doubles,
 * and closes the cursor and the database, so one screen runs many separate queries. Mileage is
 * read from publicData.allMileage instead.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.data.tongjiAdapter;
import com.meldebex.android.secretary.data.tongjiOV;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class tongji extends Activity {

	
	ListView listView;
	tongjiAdapter Adapter;
	List<Object> viewDataList = new ArrayList<Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongji);
		// Both values come from separate queries and are only logged here.
		Log.e("最后一次加油量", getLastFuel()+"加油费"+getLastCos());
		init();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs right after super.onBackPressed, which finishes the activity, so these animations
		// apply to that close.
		overridePendingTransition(R.anim.in_no_move,R.anim.slide_up_in);
		
	}
	private void init(){
		listView=(ListView)findViewById(R.id.tongji_listView);
		// This order sets the row order: the overall block first, then the daily block.
		setallData();
		setDayeData();
		Adapter=new tongjiAdapter(this, viewDataList, 1);
		listView.setAdapter(Adapter);
		
		
	}
	/**
	 * Appends the overall section: a title row, then six name/value rows, each value with its unit
	 * joined on.
	 */
	private void setallData(){
		tongjiOV overallTitle=new tongjiOV();//总标题布局
		overallTitle.setIstitle(true);
		overallTitle.setTitle(getallTitle());
		viewDataList.add(overallTitle);		
		
		tongjiOV overallMileage=new tongjiOV();//总里程
		overallMileage.setName("总里程");
		overallMileage.setValue(getAllMileage()+"公里");
		viewDataList.add(overallMileage);
		
		tongjiOV overallFuelSpend=new tongjiOV();//总油费
		overallFuelSpend.setName("总油费");
		overallFuelSpend.setValue(getAllFuelSpend()+"元");
		viewDataList.add(overallFuelSpend);
		
		tongjiOV overallDay=new tongjiOV();//总日数
		overallDay.setName("总日数");
		overallDay.setValue(getAllDay()+"日");
		viewDataList.add(overallDay);
		
		tongjiOV overallFuelCount=new tongjiOV();//加油次数
		overallFuelCount.setName("加油次数");
		overallFuelCount.setValue(getAllFuelCount()+"次");
		viewDataList.add(overallFuelCount);
		
		tongjiOV overallfuelREFULT=new tongjiOV();//总加油量
		overallfuelREFULT.setName("总加油量");
		overallfuelREFULT.setValue(getAllFuelREFULT()+"升");
		viewDataList.add(overallfuelREFULT);

		tongjiOV overallAverageFuel=new tongjiOV();//总平均油耗
		overallAverageFuel.setName("总平均油耗");
		overallAverageFuel.setValue(getAllAverageFuel()+"升/百公里");
		viewDataList.add(overallAverageFuel);
		
		getAllFuelSpend();
		
	}


	/**
	 * Span in whole days between the earliest and latest dt among the current car's rows of the
	 * addoil type.
	 */
	private long getAllDay() {
		Date d1;
		Date d2;
		String maxData = "";
		String minData = "";
		spendData spdb = new spendData(this);
		Cursor cursor=spdb.selectForType(new publicData().getCurrentcarId(this), getResources().getString(R.string.addoil));
		cursor.moveToFirst();
    	while(!cursor.isAfterLast()){				
    		int dt_int=cursor.getColumnIndex("dt");
		    String dt = cursor.getString(dt_int);
		    // The first row seeds both ends and later rows widen them by string comparison, which
		    // follows time order only for fixed-width, zero-padded text such as yyyy-MM-dd HH:mm.
		    if (cursor.isFirst()) {
		    	maxData=dt;
		    	minData=dt;
			}
		    else{
		    	
		    	if (dt.compareTo(maxData)>0) {
				    	maxData=dt;
			    	}
		    	if (dt.compareTo(minData)<0) {
			    	minData=dt;
		    	}
		    }
    		cursor.moveToNext();		    		
    	}
    	spdb.close();
    	cursor.close();
    	
    	long day=0;
    	try {
			// Parsing with yyyy-MM-dd reads only the date part and ignores any time after it, so
			// rows on the same day give 0 and rows ten days apart give 10; integer division drops
			// any partial day.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			d1= sdf.parse(minData);
			d2= sdf.parse(maxData);
			 day=(d2.getTime()-d1.getTime())/(24*60*60*1000);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return day;
		
	}
	/**
	 * Sums REFULT over each row whose TYPE equals the first spendtype entry, so rows of 30 and 20
	 * litres give 50.0; the filter runs in Java over all of the car's rows, unlike
	 * getAllFuelSpend, which asks selectForType for the addoil rows.
	 */
	private double getAllFuelREFULT() {
		spendData spenddb = new spendData(this);
		String[] typeArray = getResources().getStringArray(R.array.spendtype);
		Cursor spendCursor = spenddb.selectShowForAsc(new publicData()
				.getCurrentcarId(this));
		double fuel = 0.0;
		spendCursor.moveToFirst();
		while (!spendCursor.isAfterLast()) {
			int type_int = spendCursor.getColumnIndex("TYPE");
			String type = spendCursor.getString(type_int);
			if (type.equals(typeArray[0])) {
				int refult_int = spendCursor.getColumnIndex("REFULT");
				String refult = spendCursor.getString(refult_int);
				// Each matching REFULT must parse as a number, or NumberFormatException propagates
				// out of init.
				fuel = fuel + Double.parseDouble(refult);
			}
			spendCursor.moveToNext();
		}
		if (spendCursor != null) {
			spendCursor.close();
		}
		if (spenddb != null) {
			spenddb.close();
		}
		return fuel;

	}
	/**
	 * Sums COST over the rows that selectForType returns for the addoil type, so costs of 200 and
	 * 400 give 600.0.
	 */
	private double getAllFuelSpend() {
		spendData spdb = new spendData(this);
		Cursor cursor = spdb.selectForType(new publicData()
				.getCurrentcarId(this), getResources().getString(R.string.addoil));
		double allcost=0.0;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			int cost_int = cursor.getColumnIndex("COST");
			String cost = cursor.getString(cost_int);
			allcost=allcost+Double.parseDouble(cost);
			cursor.moveToNext();
		}
		
		spdb.close();
		cursor.close();
		return allcost;
		
	}
	private String getAllFuelCount() {
		spendData spdb = new spendData(this);
		Cursor cursor = spdb.selectForType(new publicData().getCurrentcarId(this), getResources().getString(R.string.addoil));
		// Counts the rows without reading them; the count is returned as text for the value
		// column.
		int count = cursor.getCount();
		
		spdb.close();
		cursor.close();
		
		
		return count+"";
		
	}




	/**
	 * Appends the daily section: a title row, then mileage, litres and spend per day, each a
	 * string with two decimals.
	 */
	private void setDayeData(){
		tongjiOV detailTitle=new tongjiOV();
		detailTitle.setIstitle(true);
		detailTitle.setTitle(getDayTitle());
		viewDataList.add(detailTitle);
		
		tongjiOV dayMileage=new tongjiOV();//每日里程
		dayMileage.setName("每日里程");
		dayMileage.setValue(getDayMileage()+"公里");
		viewDataList.add(dayMileage);
		
		tongjiOV dayREFULT=new tongjiOV();//每日用油量
		dayREFULT.setName("每日用油量");
		dayREFULT.setValue(getDayREFULT()+"升");
		viewDataList.add(dayREFULT);
		
		tongjiOV daySpend=new tongjiOV();//每日花费
		daySpend.setName("每日花费");
		daySpend.setValue(getDaySpend()+"元");
		viewDataList.add(daySpend);
		
		
	}

	/**
	 * The last refuelling's cost is left out, since that fuel has not been used yet. Example:
	 * total 600, last 200, span 10 days gives 40.00. A span of 0 days counts as one day.
	 */
	private String getDaySpend() {
		
		double daySpend=(getAllFuelSpend()-getLastCos())/ Math.max(getAllDay(), 1) ;
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		return dcmFmt.format(daySpend);
	}
	/**
	 * Same approach as getDaySpend, using litres instead of cost; a span of 0 days counts as one
	 * day as well.
	 */
	private String getDayREFULT() {
		double dayRefult=(getAllFuelREFULT()-getLastFuel())/Math.max(getAllDay(), 1);
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		return dcmFmt.format(dayRefult);
		
	}
	private String getDayMileage() {
		// 1500 km over 10 days gives 150.00; allMileage must parse as a number, or parseDouble
		// throws.
		double daymileage=Double.parseDouble(getAllMileage())/Math.max(getAllDay(), 1);
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		return dcmFmt.format(daymileage);
		
	}
	
	
	
	/**
	 * Litres per 100 km, leaving out the last fill. Example: 50 L total, last fill 10 L, 500 km
	 * gives 40/500*100 = 8.00. Without mileage it shows "--", as the overview does.
	 */
	private String getAllAverageFuel() {
		
		// Zero mileage makes the division give Infinity, or NaN when the remaining fuel is also 0,
		// and the check below catches both.
		double averageFuel=(getAllFuelREFULT()-getLastFuel())/Double.parseDouble(getAllMileage())*100;
		DecimalFormat dcmFmt = new DecimalFormat("0.00");
		return Double.isNaN(averageFuel) | Double.isInfinite(averageFuel) ? "--" : dcmFmt.format(averageFuel);
	}


	private String getAllMileage() {
		// Read as text from a static field on publicData; this class never sets it.
		return publicData.allMileage;
		
	}
	private String getallTitle(){
		return "总数据";
	}
	
	private String getAverageTitle(){
		return "平均数据";
	}
	
	private String getDayTitle(){
		return "每日数据";
	}

	/**
	 * Walks all of the car's rows and keeps the REFULT of the last row, in cursor order, whose
	 * TYPE equals the first spendtype entry; it returns 0.0 when no row matches.
	 */
	private double getLastFuel() {
		spendData spenddb = new spendData(this);
		String[] typeArray = getResources().getStringArray(R.array.spendtype);
		Cursor spendCursor = spenddb.selectShowForAsc(new publicData()
				.getCurrentcarId(this));
		double fuel = 0.0;
		spendCursor.moveToFirst();
		while(!spendCursor.isAfterLast()){
			int type_int=spendCursor.getColumnIndex("TYPE");
			String type=spendCursor.getString(type_int);
			if (type.equals(typeArray[0])) {
				int refult_int = spendCursor.getColumnIndex("REFULT");
				String refult = spendCursor.getString(refult_int);
				fuel = Double.parseDouble(refult);

			}
			spendCursor.moveToNext();
			
		}
		if (spendCursor != null) {
			spendCursor.close();
		}
		if (spenddb != null) {
			spenddb.close();
		}
		return fuel;

	}
	
	/**
	 * Same walk as getLastFuel, keeping COST instead of REFULT.
	 */
	private double getLastCos() {
		spendData spenddb = new spendData(this);
		String[] typeArray = getResources().getStringArray(R.array.spendtype);
		Cursor spendCursor = spenddb.selectShowForAsc(new publicData()
				.getCurrentcarId(this));
		double Cos = 0.0;
		spendCursor.moveToFirst();
		while(!spendCursor.isAfterLast()){
			int type_int=spendCursor.getColumnIndex("TYPE");
			String type=spendCursor.getString(type_int);
			if (type.equals(typeArray[0])) {
				int cost_int = spendCursor.getColumnIndex("COST");
				String cost_string = spendCursor.getString(cost_int);
				Cos = Double.parseDouble(cost_string);

			}
			spendCursor.moveToNext();
			
		}
		if (spendCursor != null) {
			spendCursor.close();
		}
		if (spenddb != null) {
			spenddb.close();
		}
		return Cos;

	}
	
}
