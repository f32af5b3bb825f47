/*
 * Shows the current car's refuelling records in a list, filtered by a year spinner whose first
 * entry is the recent-year label and whose later entries are the distinct years found in the car's
 * spending records. init wires the views, opens one spendData helper that every query here shares,
 * and prompts the user to add a car if none is set. Each refresh closes the shared myCursor before
 * reopening it, because the adapter, the row-tap handler and deleteSpend all read records from
 * whichever cursor was opened last. Tapping a row opens EditFuel with that row's fields,
 * long-pressing offers deletion, and the add button opens addFuel.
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
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

public class fuel extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnCreateContextMenuListener
{
	Button addButton;
	private Spinner yearSpinner;
	private ListView fuelListView;
	private ArrayAdapter<String> yearAdapter;
	/**
	 * Shared by addyear, both list loaders and deleteSpend; onItemClick reads rows from it by list
	 * position, so it has to be the cursor behind the adapter currently shown.
	 */
	Cursor myCursor;
	/**
	 * Opened once in init and closed in onDestroy; every query in this activity goes through it.
	 */
	spendData sd;
	@Override
	protected void onDestroy()
	{
		// Releases the shared cursor first, then the helper it was queried from; both are nulled
		// so later checks see them as gone.
		if(myCursor!=null)
		{
			myCursor.close();
			myCursor=null;
		}
		if(sd!=null)
		{
			sd.close();
			sd=null;
		}
		super.onDestroy();
	}
	@Override
	protected void onPause()
	{
		Log.e("fuel", ".................on pause................");
		// The year list and the records are rebuilt on pause, resume and restart, so records added
		// or deleted on other screens show up here.
		addyear();
		// Position 0 is the recent-year label, which has its own query; any other position holds a
		// four-character year string that is passed as the filter.
		if(yearSpinner.getSelectedItemPosition()==0)
		{
			listadddata();
		
		}else
		{
			listadddataForTypeYear(getResources().getString(R.string.addoil), yearSpinner.getSelectedItem().toString());
		}
	
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume()
	{
		
		addyear();
		
		if(yearSpinner.getSelectedItemPosition()==0)
		{
			listadddata(); 
		
		}else
		{
			listadddataForTypeYear(getResources().getString(R.string.addoil), yearSpinner.getSelectedItem().toString());
		}
		Log.e("onResume", "onResume");
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onRestart()
	{
		addyear();	
		if(yearSpinner.getSelectedItemPosition()==0)
		{
			listadddata(); 
		
		}else
		{
			listadddataForTypeYear(getResources().getString(R.string.addoil), yearSpinner.getSelectedItem().toString());
		}

		super.onRestart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the framework rejects window feature requests
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuel);
		init();
	}

	private void init()
	{
		addButton=(Button)findViewById(R.id.fuel_add_button);
		yearSpinner=(Spinner)findViewById(R.id.fuel_year_spinner);
		
		yearSpinner.setOnItemSelectedListener(new SpinnerListener());
		addButton.setOnClickListener(this);
		fuelListView=(ListView)findViewById(R.id.fuel_listView);
		fuelListView.setOnItemClickListener(this);
		fuelListView.setOnCreateContextMenuListener(this);
		
		// The helper is created before addyear, which queries through it.
		sd=new spendData(this);
		addyear();
		remindAddCar();
	}

	private void remindAddCar()
	{
		// Only when the car list is empty does the user see a non-cancelable prompt whose button
		// opens AddCar.
		if(!havecar())
		{
			new AlertDialog.Builder(fuel.this)
				.setMessage("请先设置当前车辆？")
				.setTitle("提示")
				.setCancelable(false)
				.setPositiveButton("确定", 
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						startActivity(new Intent(fuel.this,AddCar.class));
					}
				}).show();
		}
	}
	private boolean havecar()
	{
		// Reads the row count of selectShow before closing the cursor and helper, then reports
		// true for any count above zero; errors while closing are ignored.
		carName havecardb=new carName(this);
		Cursor cursor=havecardb.selectShow();
		int count=cursor.getCount();
		try
		{
			if(cursor!=null)
			{
				cursor.close();
			}
			if(havecardb!=null)
			{
				havecardb.close();
			}
		} catch (Exception e)
		{
		}
		return count>0?true:false;
	}
	private void addyear()
	{
		if(myCursor!=null)
		{
			myCursor.close();
			myCursor=null;
		}
		// Keeps the first four characters of each dt value longer than four characters, so
		// 2012-05-03 gives 2012; shorter values are skipped, which is why year is trimmed to i
		// entries.
		myCursor=sd.selectShow(new publicData().getCurrentcarId(this));
		String[] year=new String[myCursor.getCount()];
		int i=0;
		for(myCursor.moveToFirst();!myCursor.isAfterLast();myCursor.moveToNext())
		{
			String selectYear=myCursor.getString(myCursor.getColumnIndex("dt"));
			if(selectYear.length()>4)
			{
				selectYear=selectYear.substring(0, 4);
				year[i]=selectYear;
				i++;
			}
		}
		// With at least one year, selectyear prepends the recent-year label and removes
		// duplicates; with none, the spinner offers only that label.
		if(i>0)
		{
			yearAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner_textcolor_white, selectyear(java.util.Arrays.copyOf(year, i)));
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdapter);
		}else
		{
			String[] selectyear=new String[]{getResources().getString(R.string.lastyear)};//选择年份 为只获取最近一年的数据
			yearAdapter=new ArrayAdapter<String>(this,R.layout.spinner_textcolor_white,selectyear);
			yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdapter);
		}
		myCursor.close();
	}
	/**
	 * Builds the spinner entries with the recent-year label in slot 0, then each year not already
	 * present, in first-seen order. For input 2012, 2012, 2011 the result is label, 2012, 2011.
	 * The inner loop also compares against unfilled null slots, which never match. The working
	 * array has one slot per input plus the label, so it cannot overflow.
	 */
	private String[] selectyear(String[] year)
	{
		int select=0;
		boolean have=false;
		String[] haveyear;
		String[] selectyear=new String[year.length+1];
		selectyear[0]=getResources().getString(R.string.lastyear);
		
			select++;
		
		for(int i=0;i<year.length;i++)
		{
			for(int j=0;j<selectyear.length;j++)
			{
				if(year[i].equals(selectyear[j]))
				{
					Log.e("have", "....................."+i);
					have=true;
				}
				
			}
			if(!have)
			{
				Log.e("have", ".....................add");
				selectyear[select]=year[i];
				select++;
			}
			// Reset so that each year is checked on its own.
			have=false;
		}
		
		// Copies only the filled slots and drops the unused tail.
		haveyear=new String[select];
		for(int i=0;i<select;i++)
		{
			haveyear[i]=selectyear[i];
		}
		return haveyear;
	}
	/**
	 * Reloads the list whenever the year choice changes, using the same position-0 rule as the
	 * lifecycle methods.
	 */
	class SpinnerListener implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id)
		{
			if(yearSpinner.getSelectedItemPosition()==0)
			{
				listadddata();
			
			}else
			{
				listadddataForTypeYear(getResources().getString(R.string.addoil), yearSpinner.getSelectedItem().toString());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}

		
	}
	@Override
	public void onClick(View view)
	{
		
		if(view.getId()==R.id.fuel_add_button)
		{
			startActivity(new Intent(this,addFuel.class));
			// Records a StatService event for opening the add-fuel screen.
			StatService.onEvent(this, "C008", "油耗_记录");
		}
	}
	private void listadddata()
	{

		if(myCursor!=null)
		{
			myCursor.close();
			myCursor=null;
		}
		// Fetches the current car's refuelling-type records for the recent period and binds five
		// columns to the row layout; SimpleCursorAdapter needs the cursor to include an _id
		// column.
		myCursor=sd.selectForTypeLastyear(new publicData().getCurrentcarId(this), getResources().getString(R.string.addoil));
	
		SimpleCursorAdapter adapter=new SimpleCursorAdapter(fuel.this,
				R.layout.fuel_list,
				myCursor,
				new String[]{"REFULT","dt","FULLTEXT","COST","MILEAGE"},
				new int[]{R.id.spend_list_L,R.id.fuel_list_datatime_textView,
				R.id.spend_list_full,R.id.spend_list_fuel,R.id.spend_list_mileage});
		fuelListView.setAdapter(adapter);
	}
	/**
	 * List position of the long-pressed row, set when the context menu opens and read by
	 * deleteSpend.
	 */
	private int selectItem;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
		selectItem=info.position;
		getResources().getStringArray(R.array.remind_longpress_menu);
		// Item id 0 is the only entry, and onContextItemSelected matches it.
		menu.add(0, 0, 0, "删除记录");
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		 switch (item.getItemId()) { 
		 case 0: 
			 deleteSpend();
		 	break;
		 	default:break;
		 }
		return super.onContextItemSelected(item);
	}
	private void deleteSpend()
	{
		if(myCursor!=null)
		{
			myCursor.close();
			myCursor=null;
		}
		try
		{
			// Position 0 queries through selectForType and other positions through the chosen
			// year; the row at selectItem is then taken from this fresh cursor.
			if(yearSpinner.getSelectedItemPosition()==0)
			{
				myCursor=sd.selectForType(new publicData().getCurrentcarId(this), getResources().getString(R.string.addoil));
			}else
			{
				myCursor=sd.selectfortypeyear(new publicData().getCurrentcarId(this), getResources().getString(R.string.addoil), yearSpinner.getSelectedItem().toString());
			}
			if(myCursor.getCount()>=selectItem)
			{
				// A fresh cursor sits before the first row, so moving by selectItem+1 lands on row
				// selectItem; for selectItem 0 it moves one step to the first row.
				myCursor.move(selectItem+1);
				String id=myCursor.getString(myCursor.getColumnIndex("RECORDid"));
				// Deletes by the row's RECORDid, then reloads the visible list with the same
				// spinner rule.
				sd.delete(id);
				if(yearSpinner.getSelectedItemPosition()==0)
				{
					listadddata();
				}else
				{
					listadddataForTypeYear(getResources().getString(R.string.addoil), yearSpinner.getSelectedItem().toString());
				}
				// Sets the shared newAddOil flag in publicData after a deletion.
				publicData.newAddOil=true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Same binding as listadddata, but filtered by record type and the chosen year string.
	 */
	private void listadddataForTypeYear(String type,String year)
	{
		String id = new publicData().getCurrentcarId(this);
		if(myCursor!=null)
		{
			myCursor.close();
			myCursor=null;
		}
		myCursor=sd.selectfortypeyear(id, type,year);
		SimpleCursorAdapter adapter=new SimpleCursorAdapter(fuel.this,
				R.layout.fuel_list,
				myCursor,
				new String[]{"REFULT","dt","FULLTEXT","COST","MILEAGE"},
				new int[]{R.id.spend_list_L,R.id.fuel_list_datatime_textView,
				R.id.spend_list_full,R.id.spend_list_fuel,R.id.spend_list_mileage});
		fuelListView.setAdapter(adapter);
	}
	@Override
	public void onItemClick(AdapterView<?> adpater, View view, int index, long id)
	{
		if(myCursor!=null)
		{
			try
			{
				// Maps the tapped index to the same row of the shared cursor and passes that row's
				// columns to EditFuel as string extras, with the _id value under the key carID.
				// Any lookup failure is printed and the tap is ignored.
				myCursor.moveToPosition(index);
				String carID=myCursor.getString(myCursor.getColumnIndex("_id"));
				String recordId=myCursor.getString(myCursor.getColumnIndex("RECORDid"));
				String refult=myCursor.getString(myCursor.getColumnIndex("REFULT"));
				String price=myCursor.getString(myCursor.getColumnIndex("PRICE"));//每升油的价格
				String type=myCursor.getString(myCursor.getColumnIndex("TYPE"));
				String cost=myCursor.getString(myCursor.getColumnIndex("COST"));
				String full=myCursor.getString(myCursor.getColumnIndex("FULL"));
				String mileage=myCursor.getString(myCursor.getColumnIndex("MILEAGE"));
				String date=myCursor.getString(myCursor.getColumnIndex("dt"));
				String other=myCursor.getString(myCursor.getColumnIndex("OTHER"));
				
				Intent intent=new Intent(fuel.this,EditFuel.class);
				intent.putExtra("carID", carID);
				intent.putExtra("recordid",recordId );
				intent.putExtra("refult",refult);
				intent.putExtra("type",type);
				intent.putExtra("cost",cost);
				intent.putExtra("full",full);
				intent.putExtra("mileage",mileage);
				intent.putExtra("date",date);
				intent.putExtra("other",other);
				intent.putExtra("price", price);
				startActivity(intent);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
	}
}
