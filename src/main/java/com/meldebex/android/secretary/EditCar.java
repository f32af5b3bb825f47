/*
 * Lets the user edit a saved car record. getdata copies the car's fields from the launching
 * Intent. init then fills the name and plate fields and the two plate spinners, and loads brands
 * from SignData into the brand spinner. Each brand selection reloads the series spinner from
 * SubClassData into viewDataList and brandID, which are indexed by series position. Saving reads
 * the widgets back and writes them through carName.editcarupdate. Picking a product goes through
 * select_product and onActivityResult, and the update button starts BrandService, whose reply
 * arrives in refresh.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.Interface.IActivity;
import com.meldebex.android.secretary.data.SeriesAdapter;
import com.meldebex.android.secretary.data.SignData;
import com.meldebex.android.secretary.data.SubClassData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.seriesOV;
import com.meldebex.android.secretary.service.BrandService;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆信息编辑
 */
public class EditCar extends Activity implements View.OnClickListener, IActivity {

	Button cancelButton, overButton, updataButton, selectproductButton;
	EditText carnameEditText, platEditText;
	Spinner plateSpinner, letterSpinner, signSpinner, catesubclasssSpinner;
	ArrayAdapter adapter;
	ProgressDialog pd;

	/**
	 * Filled from Intent extras by getdata and null when an extra is missing. carcode_1 is split
	 * by the selection helpers: its first character is the plate abbreviation and the rest is the
	 * letter.
	 */
	String name = null, id = null, carcode_1 = null, carcode_3 = null,
			catesubclass = null, brand = null, signd = null;
	private String prdName = null, prdID = null;

	/** 车辆型号数据库信息 */
	private carName db;
	/** 品牌数据库信息 */
	private SignData sdb;
	/** 车系数据库信息 */
	private SubClassData subClassdb;

	/**
	 * Held as fields so they can be closed in onDestroy, or before addNetSign and addnetseries
	 * replace them with a new query.
	 */
	private Cursor signCursor, subclassCursor;

	/** 品牌id */
	private String[] signdID;
	/** 品牌名称 */
	private String[] signName;
	/** 车系名称 */
	private String[] seriesName;
	/** 车系品牌id */
	private String[] brandID;

	private ArrayAdapter<String> seriesAdapter;
	/** 车系名称 */
	public List<Object> viewDataList = new ArrayList<Object>();
	/**
	 * Reused as a scratch variable inside addnetseries, so after a reload it refers to whichever
	 * series that method touched last.
	 */
	seriesOV seriesOV;
	List<seriesOV> imagelistOV = new ArrayList<seriesOV>();
	/**
	 * Replaced each time addnetseries runs; the series spinner's selection positions index into
	 * the same viewDataList this adapter wraps.
	 */
	public SeriesAdapter Adapter;

	// spinner 第一次 选择时跳过操作
	boolean signFirst = true, catesubclasssFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editcar);
		// getdata must run before init, because assignment and the selection helpers read name,
		// carcode_1, carcode_3, signd and catesubclass.
		getdata();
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
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Each database helper and cursor is closed and set to null, so a second close is never
		// attempted.
		if (db != null) {
			db.close();
			db = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
		}
		if (signCursor != null) {
			signCursor.close();
			signCursor = null;
		}
		if (subclassCursor != null) {
			subclassCursor.close();
			subclassCursor = null;
		}

		if (subClassdb != null) {
			subClassdb.close();
			subClassdb = null;
		}

		super.onDestroy();
	}

	/** 获得上一个页面传递过来的数据 */
	private void getdata() {
		// If the Intent has no extras, getExtras returns null and the first call throws. The
		// exception is caught and printed, and every field stays null.
		try {
			name = getIntent().getExtras().getString("carname");
			id = getIntent().getExtras().getString("id");
			carcode_1 = getIntent().getExtras().getString("carcode1");
			carcode_3 = getIntent().getExtras().getString("carcode3");
			catesubclass = getIntent().getExtras().getString("catesubclass");
			brand = getIntent().getExtras().getString("brand");
			signd = getIntent().getExtras().getString("signid");
			prdName = getIntent().getExtras().getString("prdname");
			prdID = getIntent().getExtras().getString("prdid");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		cancelButton = (Button) findViewById(R.id.edit_cancel_button);
		overButton = (Button) findViewById(R.id.edit_over_button);
		updataButton = (Button) findViewById(R.id.edit_updata_button);

		selectproductButton = (Button) findViewById(R.id.editCar_select_product_button);
		cancelButton.setOnClickListener(this);
		overButton.setOnClickListener(this);
		updataButton.setOnClickListener(this);
		selectproductButton.setOnClickListener(this);

		carnameEditText = (EditText) findViewById(R.id.edit_carname_editText);
		platEditText = (EditText) findViewById(R.id.edit_plate_editText);

		plateSpinner = (Spinner) findViewById(R.id.edit_plate_spinner);
		letterSpinner = (Spinner) findViewById(R.id.edit_letter_spinner);
		signSpinner = (Spinner) findViewById(R.id.edit_signd_spinner);
		catesubclasssSpinner = (Spinner) findViewById(R.id.edit_catesubclass_spinner);
		// The series listener is attached before any adapter is set, so its first callback is the
		// one catesubclasssFirst absorbs.
		catesubclasssSpinner
				.setOnItemSelectedListener(new brandSpinnerListener());

		// The three database helpers must exist before addNetSign, which queries sdb; later brand
		// selections query subClassdb.
		db = new carName(this);
		sdb = new SignData(this);
		subClassdb = new SubClassData(this);

		pd = new ProgressDialog(this);
		imagelistOV = new ArrayList<seriesOV>();
		// addnetseries clears this list in place and then builds a new SeriesAdapter over the same
		// list.
		viewDataList = new ArrayList<Object>();
		Adapter = new SeriesAdapter(this, viewDataList, 1);
		assignment();
		addNetSign();
	}

	/** 初始化数据 */
	private void initspinner() {
		// 初始化品牌 spinner
		String[] initarray = { getResources().getString(R.string.select_brand) };
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, initarray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		signSpinner.setAdapter(adapter);

		// 初始化车系 spinner
		String[] seriesarray = { getResources().getString(
				R.string.select_series) };
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, seriesarray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		catesubclasssSpinner.setAdapter(adapter);

		signSpinner.setOnTouchListener(new spinnerTouch());
	}

	/** 赋值 */
	private void assignment() {
		carnameEditText.setText(name);
		platEditText.setText(carcode_3);
		String[] abbreviation = getResources().getStringArray(
				R.array.abbreviation);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, abbreviation);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plateSpinner.setAdapter(adapter);
		// The index comes from the first character of carcode_1. If that character is not found,
		// the first abbreviation is used.
		plateSpinner.setSelection(getplatespinnerselectitem());

		String[] letter = getResources().getStringArray(R.array.letter);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, letter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		letterSpinner.setAdapter(adapter);
		letterSpinner.setSelection(getletterspinnerselectitem());
	}

	/** 获得车牌号开头第一个字母 plate */
	private int getplatespinnerselectitem() {
		int item = 0;
		String plate;
		try {
			// A null or empty carcode_1 throws here. The empty catch then leaves item at 0, so the
			// spinner shows the first abbreviation.
			plate = carcode_1.substring(0, 1);
			String[] abbreviation = getResources().getStringArray(
					R.array.abbreviation);
			for (int i = 0; i < abbreviation.length; i++) {
				if (abbreviation[i].equals(plate)) {
					item = i;
					break;
				}
			}
		} catch (Exception e) {

		}
		return item;
	}

	/** 获得车牌号开头第一个字母 letter */
	private int getletterspinnerselectitem() {

		try {
			// Everything after the first character is the letter part. For example, "AB" gives
			// "B", which is then searched for in the letter array.
			String letter = carcode_1.substring(1);
			String[] letterarray = getResources().getStringArray(R.array.letter);
			for (int i = 0; i < letterarray.length; i++) {
				if (letterarray[i].equals(letter)) {
					return i;
				}
			}
		} catch (Exception e) {

		}
		return 0;
	}

	/**
	 * Rebuilds the brand spinner from every row in SignData. Each label is "letter name" joined by
	 * one space, a format onClick relies on when it cuts the name back out.
	 */
	private void addNetSign() {
		if (signCursor != null) {
			signCursor.close();
			signCursor = null;
		}
		try {
			signCursor = sdb.select();
			// With no rows the spinner keeps its previous adapter and gets no selection listener,
			// so the series list is never loaded.
			if (signCursor.getCount() > 0) {
				signdID = new String[signCursor.getCount()];
				String[] brandName = new String[signCursor.getCount()];
				signName = new String[signCursor.getCount()];
				int i = 0;
				signCursor.moveToFirst();
				while (!signCursor.isAfterLast()) {
					int signname_int = signCursor.getColumnIndex("SIGN_NAME");
					String signname = signCursor.getString(signname_int);

					int signletter_int = signCursor
							.getColumnIndex("SIGN_LETTER");
					String signletter = signCursor.getString(signletter_int);
					brandName[i] = signletter + " " + signname;
					signName[i] = signname;

					int signId_int = signCursor.getColumnIndex("SIGNID");
					String signId = signCursor.getString(signId_int);
					signdID[i] = signId;
					i++;
					signCursor.moveToNext();
				}
				adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, brandName);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				signSpinner.setAdapter(adapter);
				signSpinner.setSelection(getsignidseleteitem());
				// Android delivers onItemSelected for the initial selection after layout, so the
				// preselected brand triggers addnetseries once. signFirst makes that first call
				// keep the saved product.
				signSpinner.setOnItemSelectedListener(new spinnerListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The saved signd is compared with the brand names in signName, not with signdID. If nothing
	 * matches, the first brand, index 0, is used.
	 */
	private int getsignidseleteitem() {
		for (int i = 0; i < signName.length; i++) {
			if (signName[i].equals(signd)) {
				return i;
			} else {
				Log.e("sign id:", signName[i] + " " + signd);
			}
		}
		return 0;
	}

	private int getcatesubclassselectitem(String[] name) {
		for (int i = 0; i < name.length; i++) {
			if (name[i].equals(catesubclass)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		// These locals shadow the fields of the same names, so saving never overwrites the values
		// that came from the Intent.
		String carName, carLetter, carcode, catesubclass, signd, brand;
		switch (v.getId()) {
		case R.id.edit_cancel_button:
			super.onBackPressed();
			break;
		case R.id.edit_over_button:
			carName = carnameEditText.getText().toString();
			// Checks run in a fixed order: car name, then a loaded series list, then the plate
			// text. Only the first failure shows a toast.
			if (carName.length() <= 0) {
				Toast.makeText(this, "请添加车辆名称。", Toast.LENGTH_LONG).show();
			} else if (viewDataList == null || viewDataList.size() == 0) {
				Toast.makeText(this, "请选择汽车品牌和车系。", Toast.LENGTH_LONG)
						.show();
			} else {
				String carId = new publicData().getIMEI(this);
				carId = carId + "_and_";

				carLetter = plateSpinner.getSelectedItem().toString();
				// The stored prefix is the selected abbreviation followed by the selected letter,
				// uppercased. getplatespinnerselectitem and getletterspinnerselectitem split it
				// the same way when the screen reopens.
				carLetter += letterSpinner.getSelectedItem().toString();
				carLetter = carLetter.toUpperCase();

				carcode = platEditText.getText().toString();
				if (carcode.length() <= 0) {
					Toast.makeText(this, "请添加车牌号。", Toast.LENGTH_LONG).show();
				} else {
					// The series spinner position indexes viewDataList and brandID directly,
					// because addnetseries fills all three from the same cursor rows in the same
					// order.
					catesubclass = ((seriesOV) viewDataList
							.get(catesubclasssSpinner.getSelectedItemPosition()))
							.getName();
					signd = signSpinner.getSelectedItem().toString();
					try {
						// Keeps the text after the first space. For example, "B Brand" gives
						// "Brand". With no space, indexOf returns -1, so the start is 0 and the
						// whole label is kept.
						signd = signd.substring(signd.indexOf(" ") + 1,
								signd.length());
					} catch (Exception e) {

					}
					brand = brandID[catesubclasssSpinner
							.getSelectedItemPosition()];
					if (db.editcarupdate(id, carName, carLetter, carcode,
							catesubclass, brand, signd, prdName, prdID)) {

						String select_id = new publicData()
								.getCurrentcarId(this);
						// If the edited car is the one currently selected app-wide, its stored
						// product id is updated to match.
						if (id.equals(select_id)) {
							new publicData().setCurrentPrdID(this, prdID);
						}

						Toast.makeText(this, "车辆修改成功。", Toast.LENGTH_LONG)
								.show();
						super.onBackPressed();
					} else {
						Toast.makeText(this, "车辆修改失败。", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			break;
		case R.id.edit_updata_button:// 品牌车系更新
			// Registering this activity lets BrandService report back through refresh. That call
			// dismisses the progress dialog shown here.
			BrandService.allActivity.add(this);
			BrandService.from = 1;
			pd.setMessage("正在更新车系信息！");
			pd.show();
			startService(new Intent(this, BrandService.class));
			break;
		case R.id.editCar_select_product_button:

			// Returns null after showing a toast when no series is loaded, so select_product is
			// only opened with a real series id.
			String bseriesid = getbseriesId();

			if (bseriesid != null) {
				Intent productIntent = new Intent(this, select_product.class);
				productIntent.putExtra("bseriesid", bseriesid);
				Log.e("选择的车系ID", bseriesid);
				startActivityForResult(productIntent, 0);
				StatService.onEvent(this, "C001", "\t所属车型");
			}

			break;
		}
	}

	/**
	 * 若未选择，返回空
	 */
	private String getbseriesId() {
		if (viewDataList == null || viewDataList.size() == 0) {
			Toast.makeText(this, "请选择汽车品牌和车系。", Toast.LENGTH_LONG).show();
			return null;
		} else {
			seriesOV ov = (seriesOV) viewDataList
					.get(catesubclasssSpinner.getSelectedItemPosition());
			return ov.getId();
		}
	}

	@Override
	public void IActivityinit() {

	}

	@Override
	public void refresh(Object... param) {
		// Expects at least two parameters and shows the second as the message. The work is posted
		// to the main looper because the caller may be on another thread, and dialog and toast
		// calls must run on the UI thread.
		final String message = param[1].toString();
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				pd.dismiss();
				Toast.makeText(EditCar.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	class brandSpinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The first series callback only shows the saved product name. Any later series change
			// clears the product, since a product was chosen for a specific series.
			if (catesubclasssFirst) {
				catesubclasssFirst = false;
				if (prdName != null) {
					selectproductButton.setText(prdName);
				}
			} else {
				selectproductButton.setText("");
				prdID = null;
				prdName = null;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	class spinnerListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int position,
				long id) {
			// Every brand selection reloads the series list for that brand's SIGNID first. That
			// sets a new adapter on the series spinner and in turn fires brandSpinnerListener.
			addnetseries(signdID[position]);
			if (signFirst) {
				if (prdName != null) {
					selectproductButton.setText(prdName);
				}
				signFirst = false;
			} else {
				selectproductButton.setText("");
				prdID = null;
				prdName = null;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	class spinnerTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Removes itself first, so the brand list is reloaded only on the first touch.
			// Returning false lets the spinner still handle the touch and open normally.
			signSpinner.setOnTouchListener(null);
			addNetSign();

			return false;
		}
	}

	/** 添加车系信息,入参为signdID[position] */
	private void addnetseries(String signid) {
		if (subclassCursor != null) {
			subclassCursor.close();
			subclassCursor = null;
		}

		// signid is the SIGNID of the selected brand, taken from signdID at the same position as
		// the brand spinner.
		subclassCursor = subClassdb.selectforId(signid);
		String name[] = new String[subclassCursor.getCount()];
		brandID = new String[subclassCursor.getCount()];
		int i = 0;
		String catsubclassID;
		String brandid;
		// viewDataList and brandID are both rebuilt from the cursor rows, so position i in each
		// refers to the same series row.
		viewDataList.clear();
		subclassCursor.moveToFirst();
		while (!subclassCursor.isAfterLast()) {
			int name_int = subclassCursor.getColumnIndex("SIGN_NAME");
			String nameS = subclassCursor.getString(name_int);
			name[i] = nameS;

			int brandid_int = subclassCursor.getColumnIndex("brandid");
			brandid = subclassCursor.getString(brandid_int);
			brandID[i] = brandid;

			int catsubclassID_int = subclassCursor
					.getColumnIndex("catesubclassid");
			catsubclassID = subclassCursor.getString(catsubclassID_int);
			seriesOV = new seriesOV();
			seriesOV.setId(catsubclassID);
			seriesOV.setName(nameS);
			if (catsubclassID.equals("0")) {
				Log.e("catesubclassID :", "------------------- 0 " + nameS
						+ "---------------------");
			}
			viewDataList.add(seriesOV);

			i++;
			subclassCursor.moveToNext();
		}

		Adapter = new SeriesAdapter(this, viewDataList, 1);
		catesubclasssSpinner.setAdapter(Adapter);

		// Compares names with the saved catesubclass. If several series share that name, the last
		// match stays selected.
		for (int j = 0; j < viewDataList.size(); j++) {
			seriesOV = (com.meldebex.android.secretary.data.seriesOV) viewDataList
					.get(j);
			if (seriesOV.getName().equals(catesubclass)) {
				catesubclasssSpinner.setSelection(j);
			}
		}

		// 未匹配到已保存车系时，选中第一个可用项
		if (catesubclasssSpinner.getSelectedItemPosition() == 0) {
			// SeriesAdapter may report some rows as disabled, so the first enabled row is chosen.
			// If the saved series is at position 0 and that row is enabled, it is simply selected
			// again.
			for (int j = 0; j < Adapter.getCount(); j++) {
				if (Adapter.isEnabled(j)) {
					catesubclasssSpinner.setSelection(j);
					break;
				}
			}
		}

	}

	/**
	 * 读取所选车型的名称和id
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 matches the startActivityForResult call in onClick. The chosen name and
		// id are read from the "Product" preferences rather than from the result Intent.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

			SharedPreferences preferences = getSharedPreferences("Product",
					MODE_PRIVATE);

			selectproductButton.setText(preferences.getString("name", null));
			prdName = preferences.getString("name", null);
			prdID = preferences.getString("id", null);

			Log.e("选择车型", "name: " + prdName + " id: " + prdID);
		}
	}

	protected void deletecar() {
		// Shows a confirmation dialog that cannot be dismissed with the back key. Only the
		// positive button deletes the car.
		new AlertDialog.Builder(this).setMessage("确定删除车辆？").setTitle("提示")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The qualified EditCar.this.id is needed because the listener's own id
						// parameter shadows the field.
						if (db.delete(EditCar.this.id)) {
							Toast.makeText(EditCar.this, "车辆删除成功。",
									Toast.LENGTH_LONG).show();
							// Calls Activity's onBackPressed to close this screen after a
							// successful delete.
							EditCar.super.onBackPressed();
						} else {
							Toast.makeText(EditCar.this, "车辆删除失败。",
									Toast.LENGTH_LONG).show();
						}
					}
				}).setNegativeButton("放弃", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
