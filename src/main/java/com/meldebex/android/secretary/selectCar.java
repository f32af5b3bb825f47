/*
 * Lists the saved cars, puts a check mark on the current one, and lets the user pick, add, edit or
 * delete a car. Each list rebuild and each row action queries the carName store again through
 * selectShow into the shared myCursor field. The previous cursor is closed first, and a list
 * position is mapped to a row by that same order. Tapping a row stores its _id and PRDID as the
 * current car and product through publicData and closes the screen. Long-pressing opens an edit or
 * delete menu, and the target position is kept in selectItem between the two callbacks.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class selectCar extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {

	/**
	 * Database helper opened in init and closed in onDestroy; every query on this screen goes
	 * through its selectShow.
	 */
	carName db;
	Button cancelButton;
	Button addButton;
	ListView carListView;
	/**
	 * The one cursor this screen holds open; each method that needs rows closes the old one before
	 * assigning a new one, so at most one is open at a time.
	 */
	private Cursor myCursor;
	/**
	 * Position of the long-pressed row, set in onCreateContextMenu and read later by the edit and
	 * delete actions, because onContextItemSelected receives only the menu item.
	 */
	private int selectItem;

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database it was read from.
		if(myCursor != null) {
			myCursor.close();
			myCursor = null;
		}
		if(db != null) {
			db.close();
			db = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectcar);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//启动页面统计
		StatService.onResume(this);
	}

	private void init() {
		cancelButton = (Button) findViewById(R.id.selectcar_cancle_button);		
		addButton = (Button) findViewById(R.id.selectcar_add_button);
		cancelButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		carListView = (ListView) findViewById(R.id.select_listView);
		db = new carName(this);
		addData();
		carListView.setOnItemClickListener(this);
		
		// 创建上下文菜单(长按菜单)
	    carListView.setOnCreateContextMenuListener(this);

	}
	
	@Override
	protected void onRestart() {
		// Coming back from AddCar or EditCar, the list is rebuilt so that new or changed cars and
		// the check mark show up.
		addData();
		// When AddCar has raised this static flag, the flag is cleared so it acts once, and this
		// screen closes too, going straight back to the screen that opened it.
		if(AddCar.addNewCar){
			AddCar.addNewCar = false;
			onBackPressed();
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.selectcar_cancle_button) {
			onBackPressed();
		} else if (id == R.id.selectcar_add_button) {
			Intent intent = new Intent(this, AddCar.class);
			startActivity(intent);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 往ListView中添加数据
	 */
	private void addData() {
		if(myCursor != null) {
			myCursor.close();
			myCursor = null;
		}
		
		myCursor = db.selectShow();
		// SimpleAdapter copies each map key into the view at the same index: "carname" into
		// topTextView, "carcode" into carcode_textView, and "select", a drawable resource id, into
		// the select image.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				getData(myCursor), R.layout.selectcar_list, new String[] {
						"carname", "carcode", "select" }, new int[] {
						R.id.topTextView, R.id.carcode_textView, R.id.select,
						});
		carListView.setAdapter(simpleAdapter);
	}

	private List<Map<String, Object>> getData(Cursor c) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// An empty cursor is already after its last row, so the loop body never runs and the list
		// stays empty.
		c.moveToFirst();
		for (int i = 0; !c.isAfterLast(); i++, c.moveToNext()) {
			map = new HashMap<String, Object>();

			int carname_int = c.getColumnIndex("car_Name");
			String carname = c.getString(carname_int);
			map.put("carname", carname);

			int carcode_1_int = c.getColumnIndex("carcode_1");
			String carcode_1 = c.getString(carcode_1_int);
			int carcode_2_int = c.getColumnIndex("carcode_2");
			String carcode_2 = c.getString(carcode_2_int);
			int carcode_3_int = c.getColumnIndex("carcode_3");
			String carcode_3 = c.getString(carcode_3_int);
			// The three plate parts are joined with no separator, e.g. "A", "B" and "123" give
			// "AB123".
			map.put("carcode", carcode_1 + carcode_2 + carcode_3);

			int id_int = c.getColumnIndex("_id");
			String id = c.getString(id_int);
			// The current car id is read for every row; the row whose _id matches gets the select
			// drawable and every other row gets kongbai.
			String select_id = new publicData().getCurrentcarId(this);
			if (id.equals(select_id)) {
				map.put("select", R.drawable.select);
			} else {
				map.put("select", R.drawable.kongbai);
			}

			list.add(map);
		}
		return list;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(myCursor != null) {
			myCursor.close();
			myCursor = null;
		}
		
		// Rows are read again in the same selectShow order the list was built from, so position
		// points at the same car that was tapped.
		myCursor = db.selectShow();
		// A new cursor sits before its first row, so move(position + 1) lands on row number
		// position, e.g. tapping position 0 calls move(1) and reaches the first row; it returns
		// false past the end.
		if (myCursor.move(position + 1)) {
			int idint = myCursor.getColumnIndex("_id");
			String id1 = myCursor.getString(idint);
			int prdid_int = myCursor.getColumnIndex("PRDID");
			String prdid = myCursor.getString(prdid_int);
			myCursor.close();
			myCursor = null;
			// Car id and product id are saved together so both refer to the same car.
			new publicData().setCurrentCarID(this, id1);
			new publicData().setCurrentPrdID(this, prdid);
			addData();
			onBackPressed();
		} else {
			Toast.makeText(this, "选择错误!", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

    	AdapterView.AdapterContextMenuInfo itemsMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	selectItem = itemsMenuInfo.position;

	    // Item ids 0 and 1 set here are the cases matched in onContextItemSelected.
	    menu.add(0, 0, 0, "编辑车辆").setIcon(R.drawable.icon);// 添加菜单项
	    menu.add(0, 1, 0, "删除车辆");
	    super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:// 编辑车辆
				editcar(selectItem);
				break;
			case 1:// 删除车辆
				deletecar();
				break;
		}
        return super.onContextItemSelected(item);
    }

	protected void deletecar() {
		//提示框
		new AlertDialog.Builder(selectCar.this).setMessage("确定删除车辆？").setTitle("提示").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id) {
	        	
	        	// The row id is taken before the delete, while selectItem still maps to the same
	        	// row.
	        	String seleteID = getSelectID();
				// The deleted car's spending and reminder rows are hidden; when it was the current
				// one, the current car and product IDs are moved to the first remaining car, or to
				// "" when none are left.
				if(db.delete(seleteID)){
					//是当前车辆，则赋值为第一辆
					if(seleteID.equals(new publicData().getCurrentcarId(selectCar.this))){
						// getFirstID runs after the delete, so it sees only the remaining cars,
						// and it leaves myCursor open on that result, which the next line reads
						// for PRDID.
						new publicData().setCurrentCarID(selectCar.this, getFirstID());
						new publicData().setCurrentPrdID(selectCar.this, myCursor.moveToFirst() ? myCursor.getString(myCursor.getColumnIndex("PRDID")) : "");
					}
					// The spending and reminder helpers are opened only for this step and closed
					// right after it.
					spendData sdb = new spendData(selectCar.this);
					sdb.deleteforCar(seleteID);
					sdb.close();
					RemindData rdb = new RemindData(selectCar.this);
					rdb.deleteforCar(seleteID);
					rdb.close();
					addData();
				}
				else{
					// When the car row is not deleted, the current ids and the other tables are
					// left unchanged.
					Toast.makeText(selectCar.this, "车辆删除失败。",Toast.LENGTH_LONG).show();
				}
		     
	        }
	    }).setNegativeButton("放弃", new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id) {	                 
	        }
	    }).show();
		
	}

	private String getFirstID() {
		if(myCursor != null) {
			myCursor.close();
			myCursor = null;
		}
		
		// "" stays the result when no car remains.
		String id = "";
		myCursor = db.selectShow();
		if(myCursor.moveToFirst()){
			int idint = myCursor.getColumnIndex("_id");
			id = myCursor.getString(idint);
			Log.e("找到第一辆车:", id);
		}
		else{
			Log.e("没有找到第一辆车:", id);
		}
		return id;
	}

	private String getSelectID(){
		if(myCursor != null) {
			myCursor.close();
			myCursor = null;
		}
		
		// Stays "" when selectItem no longer matches a row.
		String id = "";
		myCursor = db.selectShow();
		// Same position-to-row mapping as onItemClick: move(selectItem + 1) from before the first
		// row reaches row selectItem.
		if (myCursor.move(selectItem + 1)) {
			int idint = myCursor.getColumnIndex("_id");
			id = myCursor.getString(idint);
		}
		
		return id;
	}
	
	public boolean editcar(int position) {
		if(myCursor != null) {
			myCursor.close();
			myCursor = null;
		}
		
		myCursor = db.selectShow();
		if (myCursor.move(position + 1)) {
			int nameint = myCursor.getColumnIndex("car_Name");
			String name = myCursor.getString(nameint);
			int idint = myCursor.getColumnIndex("_id");
			String id = myCursor.getString(idint);
			int carcode_1_int = myCursor.getColumnIndex("carcode_1");
			String carcode_1 = myCursor.getString(carcode_1_int);
			int carcode_3_int = myCursor.getColumnIndex("carcode_3");
			String carcode_3 = myCursor.getString(carcode_3_int);
			int catesubclass_int = myCursor.getColumnIndex("catesubclass");
			String catesubclass = myCursor.getString(catesubclass_int);
			int brand_int = myCursor.getColumnIndex("BRANDID");
			String brand = myCursor.getString(brand_int);
			int signid_int = myCursor.getColumnIndex("SIGNDID");
			String signd = myCursor.getString(signid_int);
			int  prdName_int = myCursor.getColumnIndex("PRDNAME");
			String  prdName = myCursor.getString(prdName_int);
			int  prdID_int = myCursor.getColumnIndex("PRDID");
			String  prdID = myCursor.getString(prdID_int);
			

			// The fields are passed to EditCar as string extras; onRestart reloads the list when
			// that screen returns.
			Intent intent = new Intent(this, EditCar.class);
			intent.putExtra("carname", name);
			intent.putExtra("id", id);
			intent.putExtra("carcode1", carcode_1);
			intent.putExtra("carcode3", carcode_3);
			intent.putExtra("catesubclass", catesubclass);
			intent.putExtra("brand", brand);
			intent.putExtra("signid", signd);
			intent.putExtra("prdname", prdName);
			intent.putExtra("prdid", prdID);
			myCursor.close();
			myCursor = null;
			Log.e("ncs", name + " " + id + " " + carcode_1 + " " + carcode_3 + " " + catesubclass + "  " + brand + " " + signd);
			startActivity(intent);
		} else {
			Toast.makeText(this, "选择错误!", Toast.LENGTH_LONG).show();
		}

		// Returns false on every path; onContextItemSelected ignores the value.
		return false;
	}
}
