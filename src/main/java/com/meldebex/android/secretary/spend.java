/*
 * Shows the current car's spending records in a list that can be filtered by expense type and by
 * year, and lets the user add, edit or delete records. Two spinners choose the filter, and the
 * list methods run a matching spendData query and bind its rows to the list. The shared cursor
 * myCursor always holds the rows currently on screen, so a tapped or long-pressed list position
 * can be mapped back to its database row. The lifecycle callbacks rebuild the year choices and
 * reload the list whenever the screen comes back into view.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class spend extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,
									 			View.OnCreateContextMenuListener{

	Button addButton;
	private Spinner typeSpinner,yearSpinner;
	private ArrayAdapter<String> typeAdapter,yearAdapter;
	private ListView spendList;
	/**
	 * Cursor behind the visible list; each list method closes the previous one before replacing
	 * it, and onItemClick and deleteSpend read rows from it by list position.
	 */
	Cursor myCursor;
	spendData sd;
	/**
	 * List position captured when the context menu opens, read later by deleteSpend once the menu
	 * choice arrives.
	 */
	private int selectItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spend);
		init();
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	/**
	 * Both spinners share the same listener behaviour, so changing either one re-runs the combined
	 * type/year query. The year spinner is filled only after sd exists, because addyear queries
	 * it.
	 */
	private void init() {
		addButton = (Button)findViewById(R.id.spend_add_button);
		typeSpinner = (Spinner)findViewById(R.id.spend_type_spinner);
		String[] typeArray = getResources().getStringArray(R.array.spendTypeAll);
		typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_white, typeArray);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new SpinnerListener());
		yearSpinner = (Spinner)findViewById(R.id.spend_year_spinner);
		yearSpinner.setOnItemSelectedListener(new SpinnerListener());
		addButton.setOnClickListener(this);
		spendList = (ListView)findViewById(R.id.spend_listView);
		spendList.setOnItemClickListener(this);
		spendList.setOnCreateContextMenuListener(this);
		sd = new spendData(spend.this);
		addyear();
		remindAddCar();
	}
	/**
	 * When no car is set up, shows a dialog the user cannot cancel; its only button opens AddCar,
	 * so the user is sent to add a car before recording spending.
	 */
	private void remindAddCar() {
		if (havecar()) {
		}
		else {
			new AlertDialog.Builder(spend.this).setMessage("请先设置当前车辆？").setTitle("提示")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(spend.this,AddCar.class));
				}
			}).show();
		}
	}
	/**
	 * Counts the rows returned by carName.selectShow(), closing the cursor and helper before
	 * deciding, and reports true for one or more rows.
	 */
	private boolean havecar()
	{
		carName havecardb = new carName(spend.this);
		int count = 0;
		Cursor havecar;
		havecar = havecardb.selectShow();
		count = havecar.getCount();
		try {
			if (havecar!=null) {
				havecar.close();
			}
			if (havecardb != null) {
				havecardb.close();
			}
		} catch (Exception e) {
			
		}
		if (count > 0) {
			return true;
		}
		else {
			return false;
		}	
	}
	@Override
	protected void onDestroy() {
		if (myCursor!=null) {
			myCursor.close();
			myCursor = null;
		}
		if (sd != null) {
			sd.close();
			sd = null;
		}
		super.onDestroy();
	}
	/**
	 * Builds the year spinner from every spending row: the first four characters of each dt value
	 * are collected and then de-duplicated by selectyear. With no rows the spinner holds only the
	 * lastyear label, so position 0 is always that label in both branches.
	 */
	private void addyear() {
		if (myCursor!=null) {
			myCursor.close();
			myCursor = null;
		}
		myCursor = sd.select();
		String[] year = new String[myCursor.getCount()];
		int sum = 0;
		myCursor.moveToFirst();
		while (!myCursor.isAfterLast()) {
			String selectYear = myCursor.getString(myCursor.getColumnIndex("dt")).substring(0, 4);
			year[sum] = selectYear;
			sum = sum + 1;
			myCursor.moveToNext();
		}
		if (year.length > 0) {
			yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_white, selectyear(year));
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdapter);
		}
		else {
			String[] selectyear = new String[1];
			selectyear[0] = getResources().getString(R.string.lastyear);
			yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_white, selectyear);
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdapter);
		}
		// The list methods called afterwards replace myCursor with a fresh query, so the list
		// never reads from this closed one.
		myCursor.close();
	}
	/**
	 * Returns the lastyear label followed by each distinct value of year in first-seen order. For
	 * example, the input [X, X, Y] gives [label, X, Y]. Empty input gives just [label].
	 */
	private String[] selectyear(String[] year)
	{
		String[] selectyear = new String[year.length + 1];
		boolean have = false;
		int select = 0;
		selectyear[0] = getResources().getString(R.string.lastyear);
		select = select + 1;
		for (int i = 0; i < year.length; i++) 
		{
			// Scans the whole output array, including unfilled slots; equals on a null slot is
			// false, so only values already stored count as duplicates.
			for (int j = 0; j < selectyear.length; j++) 
			{
				if (year[i].equals(selectyear[j])) 
				{
					Log.e("have", "....................." + i);
					have = true;
				}
				
			}
			if (!have) {
				Log.e("have", ".....................add");
				selectyear[select] = year[i];
				select = select + 1;
			}
			have = false;
		}
		// Trims the working array, sized for the worst case of no duplicates, down to the number
		// of slots actually filled.
		String[] haveyear = new String[select];
		for (int i = 0; i < haveyear.length; i++) {
			haveyear[i] = selectyear[i];
		}
		return haveyear;
	}
	/**
	 * 显示当前车辆加油的列表
	 */
	private void listadddata() {
		if (myCursor!=null) {
			myCursor.close();
			myCursor = null;
		}
		myCursor = sd.selectLastyear(new publicData().getCurrentcarId(spend.this));
		SimpleAdapter adpater = new SimpleAdapter(this, getData(myCursor), R.layout.spend_list, 
				new String[]{"cost","type","mileage","datetime","other"},
				new int[]{R.id.spendlist_cost,R.id.spendlist_type,R.id.spendlist_mileage,R.id.spendlist_data,R.id.spendlist_other});
		spendList.setAdapter(adpater);
	}
	/**
	 * Same as listadddata but limited to one expense type; the type string is the spinner's
	 * displayed text.
	 */
	private void listadddataForType(String type) {
		if (myCursor!=null) {
			myCursor.close();
			myCursor = null;
		}
		myCursor = sd.selectForTypeLastyear(new publicData().getCurrentcarId(spend.this),type);
		SimpleAdapter adpater = new SimpleAdapter(this, getData(myCursor), R.layout.spend_list, 
				new String[]{"cost","type","mileage","datetime","other"},
				new int[]{R.id.spendlist_cost,R.id.spendlist_type,R.id.spendlist_mileage,R.id.spendlist_data,R.id.spendlist_other});
		spendList.setAdapter(adpater);
	}
	/**
	 * Shows every record of the current car whose year matches the text chosen in the year
	 * spinner.
	 */
	private void listadddataForYear(String year) {
		if (myCursor!=null) {
			myCursor.close();
			myCursor = null;
		}
		myCursor = sd.selectforyear(new publicData().getCurrentcarId(spend.this),year);
		SimpleAdapter adpater = new SimpleAdapter(this, getData(myCursor), R.layout.spend_list, 
				new String[]{"cost","type","mileage","datetime","other"},
				new int[]{R.id.spendlist_cost,R.id.spendlist_type,R.id.spendlist_mileage,R.id.spendlist_data,R.id.spendlist_other});
		spendList.setAdapter(adpater);
	}
	/**
	 * Applies both filters at once; used when neither spinner is on position 0.
	 */
	private void listadddataForTypeYear(String type,String year) {
		if (myCursor!=null) {
			myCursor.close();
			myCursor = null;
		}
		myCursor = sd.selectfortypeyear(new publicData().getCurrentcarId(spend.this),type,year);
		SimpleAdapter adpater = new SimpleAdapter(this, getData(myCursor), R.layout.spend_list, 
				new String[]{"cost","type","mileage","datetime","other"},
				new int[]{R.id.spendlist_cost,R.id.spendlist_type,R.id.spendlist_mileage,R.id.spendlist_data,R.id.spendlist_other});
		spendList.setAdapter(adpater);
	}
	/**
	 * Turns each cursor row into one map in cursor order, so list position n always matches cursor
	 * row n. The map keys are the from-keys passed to SimpleAdapter.
	 */
	private List<Map<String, Object>> getData(Cursor c)
	{
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		int i = 0;
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			map = new HashMap<String, Object>();
			String cost = c.getString(c.getColumnIndex("COST"));
			map.put("cost",cost);
			String type = c.getString(c.getColumnIndex("TYPE"));
			map.put("type",type);
			String mileage = c.getString(c.getColumnIndex("MILEAGE"));
			// A mileage of "1500" is shown as "1500KM"; an empty value or "0" shows nothing.
			if (mileage.length() > 0 && !mileage.equals("0")) {
				map.put("mileage",mileage + "KM");
			}
			else {
				map.put("mileage","");
			}
			String datetime = c.getString(c.getColumnIndex("dt"));
			map.put("datetime",datetime);
			String other = c.getString(c.getColumnIndex("OTHER"));
			map.put("other",other);
			
			list.add(map);
			i++;
			c.moveToNext();
		}
		return list;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.spend_add_button) {
			startActivity(new Intent(spend.this,addFuel.class));
		}
	}
	@Override
	protected void onRestart() {
		addyear();
    	String type = typeSpinner.getSelectedItem().toString();
    	if (type.equals(getResources().getString(R.string.lastyear))) 
    	{
    		listadddata();
		}
    	else 
    	{
    		listadddataForType(type);
		}
		super.onRestart();
	}
	@Override
	protected void onResume() {
		// Rebuilding the year spinner first picks up years from records added or changed on other
		// screens before the list is reloaded.
		addyear();
    	String type = typeSpinner.getSelectedItem().toString();
    	if (type.equals(getResources().getString(R.string.lastyear))) 
    	{
    		listadddata();
		}
    	else 
    	{
    		listadddataForType(type);
		}
    	Log.e("spend", "onResume");
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		addyear();
    	String type = typeSpinner.getSelectedItem().toString();
    	if (type.equals(getResources().getString(R.string.lastyear))) 
    	{
    		listadddata();
		}
    	else 
    	{
    		listadddataForType(type);
		}
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * Position 0 on either spinner means that filter is off, so the two positions select one of
	 * four queries.
	 */
	class SpinnerListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if (typeSpinner.getSelectedItemPosition() == 0 & yearSpinner.getSelectedItemPosition() == 0) {
				listadddata();
			}
			else if (typeSpinner.getSelectedItemPosition() == 0) {
				listadddataForYear(yearSpinner.getSelectedItem().toString());
			}
			else if (yearSpinner.getSelectedItemPosition() == 0) {
				listadddataForType(typeSpinner.getSelectedItem().toString());
			}
			else {
				listadddataForTypeYear(typeSpinner.getSelectedItem().toString(), 
						yearSpinner.getSelectedItem().toString());
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// The position is kept because deleteSpend runs later from onContextItemSelected, which
		// gets only the menu item.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;  
        selectItem = info.position;
        getResources().getStringArray(R.array.remind_longpress_menu);
        // Item id 0 is what onContextItemSelected checks to trigger deleteSpend.
        menu.add(0, 0, 0, "删除花费");
        super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case 0:  
	    	deleteSpend();
	    	break;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Re-runs a query chosen by the same four-way spinner test, finds the long-pressed row,
	 * deletes it by its RECORDid and then reloads the list with the current filters. Any failure
	 * along the way is printed and the list is left as it was.
	 */
	private void deleteSpend() {
		if (myCursor!=null) {
			myCursor.close();
			myCursor = null;
		}			
		try {
			if (typeSpinner.getSelectedItemPosition() == 0 & yearSpinner.getSelectedItemPosition() == 0) {
				myCursor = sd.selectShow(new publicData().getCurrentcarId(spend.this));
			}
			else if (typeSpinner.getSelectedItemPosition() == 0) 
			{
				myCursor = sd.selectforyear(new publicData().getCurrentcarId(spend.this),yearSpinner.getSelectedItem().toString());
			}
			else if (yearSpinner.getSelectedItemPosition() == 0) 
			{
				myCursor = sd.selectForType(new publicData().getCurrentcarId(spend.this),typeSpinner.getSelectedItem().toString());
			}
			else 
			{
				myCursor = sd.selectfortypeyear(new publicData().getCurrentcarId(spend.this), 
						typeSpinner.getSelectedItem().toString(), yearSpinner.getSelectedItem().toString());
			}
			// For example, a long press on the third row gives selectItem 2, so move(3) goes from
			// before-first to position 2.
			if (myCursor.getCount() >= selectItem) 
			{
				// the cursor starts before the first row, so this lands on the long-pressed row
				myCursor.move(selectItem+1);
				String id = myCursor.getString(myCursor.getColumnIndex("RECORDid"));
				sd.delete(id);
				// Reloading replaces myCursor, so later positions line up with the list that is
				// left after the deletion.
				if (typeSpinner.getSelectedItemPosition() == 0 & yearSpinner.getSelectedItemPosition() == 0) {
					listadddata();
				}
				else if (typeSpinner.getSelectedItemPosition() == 0) {
					listadddataForYear(yearSpinner.getSelectedItem().toString());
				}
				else if (yearSpinner.getSelectedItemPosition() == 0) {
					listadddataForType(typeSpinner.getSelectedItem().toString());
				}
				else {
					listadddataForTypeYear(typeSpinner.getSelectedItem().toString(), 
							yearSpinner.getSelectedItem().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (myCursor!=null) {			
			try {
				myCursor.moveToPosition(position);
				
				String carID = myCursor.getString(myCursor.getColumnIndex("_id"));
				
				String recordid = myCursor.getString(myCursor.getColumnIndex("RECORDid"));
				
				String refult = myCursor.getString(myCursor.getColumnIndex("REFULT"));
				
				String price = myCursor.getString(myCursor.getColumnIndex("PRICE"));

				String type = myCursor.getString(myCursor.getColumnIndex("TYPE"));
				
				String cost = myCursor.getString(myCursor.getColumnIndex("COST"));
				
				String full = myCursor.getString(myCursor.getColumnIndex("FULL"));
				
				String mileage = myCursor.getString(myCursor.getColumnIndex("MILEAGE"));
				
				String date = myCursor.getString(myCursor.getColumnIndex("dt"));
				
				String other = myCursor.getString(myCursor.getColumnIndex("OTHER"));
				
				// The extra names are what EditFuel receives; every value is read as a string, and
				// the REFULT column is passed under "refult".
				Intent intent = new Intent(spend.this,EditFuel.class);
				intent.putExtra("carID", carID);
				intent.putExtra("recordid", recordid);
				intent.putExtra("refult", refult);
				intent.putExtra("type", type);
				intent.putExtra("cost", cost);
				intent.putExtra("full", full);
				intent.putExtra("mileage", mileage);
				intent.putExtra("date", date);
				intent.putExtra("other", other);
				intent.putExtra("price", price);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
