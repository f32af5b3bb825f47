/*
 * Screen for registering a new car. The user types a name and plate number, picks a province
 * abbreviation and a letter, then a brand and a series, and can optionally choose a product model
 * in select_product. Brands come from the downloaded SignData table when it has rows, and from the
 * built-in brand array otherwise; they load only on the first touch of the brand spinner. Picking
 * a brand fills the series spinner, whose positions index viewDataList and brandID in parallel.
 * The update button starts BrandService, which later calls refresh to reload the brands. On
 * completion a car row is inserted through carName and the current car and product IDs are saved.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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
import java.util.Date;
import java.util.List;

public class AddCar extends Activity implements OnClickListener,IActivity {

	/**
	 * Raised after a successful insert, just before returning to the previous screen, for other
	 * screens to read; this class never clears it.
	 */
	public static boolean addNewCar = false;

	Button canclebButton;

	Button overButton;

	Button selectproductButton;

	EditText carNameEditText;

	EditText plateedEditText;

	Spinner plateSpinner;

	Spinner letterSpinner;

	Spinner signdspinner;

	Spinner catesubclassSpinner;

	Button updataButton;

	// 更新车系时的提示框
	ProgressDialog pd;

	// 车名数据库操作类
	private carName db;

	// 品牌数据库操作
	private SignData sdb;
	private Cursor signCursor;
	/**
	 * Brand IDs parallel to the brand spinner entries: spinner position i maps to signdID[i].
	 */
	private String[] signdID;

	// 车系操作
	private SubClassData subClassdb;

	private Cursor subclassCursor;

	// 车系ID数组
	private String[] brandID;

	// 品牌
	private ArrayAdapter<String> adapter;

	// 车系
	private ArrayAdapter<String> seriesAdapter;
	private ArrayAdapter<String> letterAdapter;

	/**
	 * Product chosen in select_product, passed to the insert as is (null when none was chosen);
	 * reset whenever the brand or series selection changes.
	 */
	private String prdName = null;
	private String prdID = null;

	// 车系的适配器
	public SeriesAdapter Adapter;
	/**
	 * Series entries (seriesOV) behind the series spinner; position i pairs with brandID[i]. An
	 * empty list blocks both completion and product selection.
	 */
	public List<Object> viewDataList = new ArrayList<Object>();

	// 显示车系图片 过渡类
	seriesOV seriesOV;
	List<seriesOV> imagelistOV = new ArrayList<seriesOV>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcar);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * The cursors stay null until brand or series data is first queried, hence the null checks
	 * before closing.
	 */
	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
			db = null;
		}

		if (signCursor != null) {
			signCursor.close();
			signCursor = null;
		}
		if (sdb != null) {
			sdb.close();
			sdb = null;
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

	private void init() {
		// 取消 完成button
		canclebButton = (Button) findViewById(R.id.addcar_cancel_button);
		overButton = (Button) findViewById(R.id.addcar_over_button);
		selectproductButton = (Button) findViewById(R.id.addCar_select_product_button);
		carNameEditText = (EditText) findViewById(R.id.addcar_carname_editText);
		plateedEditText = (EditText) findViewById(R.id.addcar_plate_editText);
		plateSpinner = (Spinner) findViewById(R.id.addcar_plate_spinner);
		letterSpinner = (Spinner) findViewById(R.id.addcar_letter_spinner);
		signdspinner = (Spinner) findViewById(R.id.addcar_signd_spinner);
		catesubclassSpinner = (Spinner) findViewById(R.id.addcar_catesubclass_spinner);

		// This listener only clears the chosen product when the series changes, since a product
		// belongs to one series.
		catesubclassSpinner.setOnItemSelectedListener(new brandSpinnerListener());
		updataButton = (Button) findViewById(R.id.addcar_updata_button);

		canclebButton.setOnClickListener(this);
		overButton.setOnClickListener(this);
		updataButton.setOnClickListener(this);
		selectproductButton.setOnClickListener(this);

		// 数组适配器都用android里面自带的simple_spinner_item布局
		// 配置省简称器
		String[] abbreviation = this.getResources().getStringArray(R.array.abbreviation);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, abbreviation);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		plateSpinner.setAdapter(adapter);

		String[] letter = this.getResources().getStringArray(R.array.letter);
		letterAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, letter);
		letterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		letterSpinner.setAdapter(letterAdapter);

		db = new carName(this);

		// 品牌
		sdb = new SignData(this);

		// 车系
		subClassdb = new SubClassData(this);

		// 提示框
		pd = new ProgressDialog(this);

		// Fresh, empty lists so the initial SeriesAdapter has nothing to show until a brand is
		// picked.
		imagelistOV = new ArrayList<seriesOV>();
		viewDataList = new ArrayList<Object>();
		Adapter = new SeriesAdapter(this, viewDataList, 1);
		initspinner();

	}

	/*
	 * 初始化spinner
	 */
	private void initspinner() {
		// 生成品牌适配器，初始化

		String[] initarray = { getResources().getString(R.string.select_brand) };
		// Single-entry placeholder adapters show a prompt until real data is loaded. The adapter
		// field is reused, so it no longer refers to the province adapter.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, initarray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		signdspinner.setAdapter(adapter);
		// 车系适配器，初始化
		String[] seriesarray = { getResources().getString(R.string.select_series) };
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, seriesarray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		catesubclassSpinner.setAdapter(adapter);
		// Brands are loaded on the first touch of the spinner rather than at startup.
		signdspinner.setOnTouchListener(new spinnerTouch());

	}

	/**
	 * 检查是否含有 网络下载品牌 数据
	 */
	private boolean haveNetData() {
		// Reopens the brand cursor on every call and leaves it in signCursor, to be closed by the
		// next call or onDestroy. Returns true when at least one downloaded brand row exists.
		if (signCursor != null) {
			signCursor.close();
			signCursor = null;
		}
		signCursor = sdb.select();

		return signCursor.getCount() > 0;
	}

	/**
	 * 用网络下载的 品牌 数据填充品牌spinner
	 */
	private void addNetSign() {
		if (signCursor != null) {
			signCursor.close();
			signCursor = null;
		}
		try {
			signCursor = sdb.select();
			// With no downloaded rows the built-in brands are loaded instead.
			if (signCursor.getCount() > 0) {
				// Both arrays are sized to the row count and filled in cursor order, so spinner
				// positions and IDs line up.
				signdID = new String[signCursor.getCount()];
				String[] brandName = new String[signCursor.getCount()];

				int i = 0;
				signCursor.moveToFirst();
				while (!signCursor.isAfterLast()) {
					/*
					 * 获取cursor 中 品牌 数据
					 */
					int signname_int = signCursor.getColumnIndex("SIGN_NAME");
					String signname = signCursor.getString(signname_int);
					int signletter_int = signCursor.getColumnIndex("SIGN_LETTER");
					String signletter = signCursor.getString(signletter_int);
					// Shown as "letter name", for example "A X". onClick later drops everything up
					// to the first space to recover the bare name.
					brandName[i] = signletter + " " + signname;

					int signId_int = signCursor.getColumnIndex("SIGNID");
					String signId = signCursor.getString(signId_int);
					signdID[i] = signId;

					i++;
					signCursor.moveToNext();
				}

				// 生成品牌适配器，初始化

				adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brandName);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				signdspinner.setAdapter(adapter);
				// The selection listener is attached only once real brands are in place, so the
				// placeholder entry never looks up an ID.
				signdspinner.setOnItemSelectedListener(new spinnerListener());

			} else {
				// With no downloaded rows, the built-in brand list is used instead.
				addsignd();
			}
		} catch (Exception e) {
			// Any failure is only logged, and the spinner keeps whatever adapter it had.
			e.printStackTrace();
		}

	}

	/**
	 * 从网络下载的数据库获取车系数据
	 */
	private void addnetseries(String signid) {
		if (subclassCursor != null) {
			subclassCursor.close();
			subclassCursor = null;
		}
		// Series rows for the chosen brand ID; each replaces the previous cursor.
		subclassCursor = subClassdb.selectforId(signid);
		int i = 0;
		// name, brandID and viewDataList are rebuilt together from the same rows so their indexes
		// stay aligned with the spinner positions.
		String[] name = new String[subclassCursor.getCount()];
		brandID = new String[subclassCursor.getCount()];
		viewDataList.clear();
		subclassCursor.moveToFirst();
		while (!subclassCursor.isAfterLast()) {
			int name_int = subclassCursor.getColumnIndex("SIGN_NAME");
			String nameS = subclassCursor.getString(name_int);
			name[i] = nameS;

			int brandid_int = subclassCursor.getColumnIndex("brandid");
			String brandid = subclassCursor.getString(brandid_int);
			brandID[i] = brandid;

			int catsubclassID_int = subclassCursor.getColumnIndex("catesubclassid");
			String catsubclassID = subclassCursor.getString(catsubclassID_int);

			seriesOV = new seriesOV();
			seriesOV.setId(catsubclassID);
			seriesOV.setName(nameS);

			// A series ID of "0" is only logged; the entry is still added to the list.
			if (catsubclassID.equals("0")) {

				Log.e("catesubclassID :", "------------------- 0 " + nameS + "---------------------");
			}

			viewDataList.add(seriesOV);

			i++;
			subclassCursor.moveToNext();
		}
		Adapter = new SeriesAdapter(this, viewDataList, 1);
		catesubclassSpinner.setAdapter(Adapter);
		// Selects the first position the adapter reports as enabled. If none is enabled, the
		// spinner's selection is left as it is.
		for (int j = 0; j < Adapter.getCount(); j++) {
			if (Adapter.isEnabled(j)) {
				catesubclassSpinner.setSelection(j);

				break;
			}
		}

	}

	/**
	 * 品牌 内置数据
	 */
	private void addsignd() {
		// Each entry must hold "id,name" and is split at the first comma: "12,Name" gives ID "12"
		// and display name "Name".
		String[] brandarray = this.getResources().getStringArray(R.array.brand);
		signdID = new String[brandarray.length];

		String[] brandName = new String[brandarray.length];

		for (int i = 0; i < brandarray.length; i++) {
			String brand = brandarray[i];
			int end = brand.indexOf(",");
			signdID[i] = brand.substring(0, end);
			brandName[i] = brand.substring(end + 1, brand.length());

		}

		// 生成品牌适配器，初始化
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, brandName);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		signdspinner.setAdapter(adapter);
		// Same listener as for downloaded brands, so picking a brand still goes through
		// spinnerListener.
		signdspinner.setOnItemSelectedListener(new spinnerListener());
	}

	/**
	 * 车系内置数据
	 */
	private void addseries(String id) {
		// 车系适配器，初始化
		seriesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getseriesNum(id));
		seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A plain string adapter replaces the series spinner's adapter; viewDataList and brandID
		// are left as they were.
		catesubclassSpinner.setAdapter(seriesAdapter);

	}

	private String[] getseriesNum(String id) {
		getResources().getStringArray(R.array.signid);

		String[] seriesName = new String[10];
		for (int i = 0; i < 10; i++) {
			seriesName[i] = "aa";
		}
		return seriesName;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.addcar_cancel_button) {
			// Cancel leaves without saving anything.
			super.onBackPressed();
		} else if (id == R.id.addcar_over_button) {// 添加车辆按钮
			String carName1 = carNameEditText.getText().toString();
			// Checks run in order: car name, then a loaded series list, then plate number; the
			// first failure shows a toast and stops.
			if (carName1.length() <= 0) {
				Toast.makeText(this, "请添加车辆名称。", Toast.LENGTH_LONG).show();
			} else if (viewDataList == null || viewDataList.size() == 0) {
				Toast.makeText(this, "请选择汽车品牌和车系。", Toast.LENGTH_LONG).show();
			} else {
				// 获取车辆ID
				Date dt = new Date();
				Long time = dt.getTime();
				String carId = new publicData().getIMEI(this);
				carId += "_and_";
				// Car ID is IMEI + "_and_" + current milliseconds: IMEI "X" at time 1000 gives
				// "X_and_1000".
				carId += time;
				// 车牌
				String carLetter = plateSpinner.getSelectedItem().toString();
				carLetter += letterSpinner.getSelectedItem().toString();
				// Plate prefix is province abbreviation plus letter, upper-cased.
				carLetter = carLetter.toUpperCase();

				String carcode = plateedEditText.getText().toString();
				if (carcode.length() <= 0) {
					Toast.makeText(this, "请添加车牌号。", Toast.LENGTH_LONG).show();

				} else {
					// 车系
					String catesubclass = ((seriesOV) viewDataList.get(catesubclassSpinner.getSelectedItemPosition()))
							.getName();
					// 品牌
					String signd = signdspinner.getSelectedItem().toString();
					try {
						// Strips the "letter " prefix from downloaded brands: "A X" has its space
						// at index 1, so the name starts at 2 and becomes "X". A name with no
						// space gives -1 + 1 = 0 and is kept whole.
						int end1 = signd.indexOf(" ") + 1;
						signd = signd.substring(end1, signd.length());
					} catch (Exception e) {
					}
					// 车系ID
					String brand = brandID[catesubclassSpinner.getSelectedItemPosition()];

					carcode = carcode.toUpperCase();
					Toast.makeText(this, signd, 5000).show();
					// The series name and brand ID are looked up at the series spinner's selected
					// position in viewDataList and brandID.
					db.insert(carId, carName1, carLetter, carcode, catesubclass, brand,
							signd, this.prdName,this.prdID);

					// 获得当前车辆ID
					Cursor cursor = db.selectShow();
					// The _id of the first row that selectShow returns becomes the current car ID.
					cursor.moveToFirst();
					int id_int = cursor.getColumnIndex("_id");
					String currentcar_id = cursor.getString(id_int);
					cursor.close();
					new publicData().setCurrentCarID(this, currentcar_id);
					new publicData().setCurrentPrdID(this, prdID);

					addNewCar = true;

					onBackPressed();
				}

			}

		} else if (id == R.id.addcar_updata_button) {// 更新数据
			// Registers this activity so BrandService can call refresh when the update finishes;
			// from is set to 0 before the service starts.
			BrandService.allActivity.add(this);
			BrandService.from= 0;
			startService(new Intent(this, BrandService.class));
			pd.setMessage("正在更新车系信息！");
			pd.show();
		} else if (id == selectproductButton.getId()) {// 选择车型
			// Null means no series is loaded; getbseriesId has already shown a toast.
			String bseriesid = getbseriesId();
			if (bseriesid == null)
				return;
			Intent intent = new Intent(this, select_product.class);
			intent.putExtra("bseriesid", bseriesid);
			
			Log.e("选择的车系ID", bseriesid);

			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(intent, 0);
			StatService.onEvent(this, "C001", "\t所属车型");
		}

	}

	/**
	 * 获取当前品牌车系
	 */
	private String getbseriesId() {
		String bseriesid = null;
		if (viewDataList == null || viewDataList.size() == 0) {
			Toast.makeText(this, "请选择汽车品牌和车系。", Toast.LENGTH_LONG).show();
		} else {
			// 车系
			seriesOV ov = (seriesOV) viewDataList.get(catesubclassSpinner.getSelectedItemPosition());
			// The series ID (seriesOV id), not the brand ID, is what select_product receives.
			bseriesid = ov.getId();

		}
		return bseriesid;
	}

	/**
	 * 选择车型 回调函数
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chosen product is read from the "Product" shared preferences, not from the returned
		// intent; a missing name leaves the button text and prdName null.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			SharedPreferences sp = getSharedPreferences("Product", MODE_PRIVATE);
			selectproductButton.setText(sp.getString("name", null));
			this.prdName = sp.getString("name", null);
			this.prdID = sp.getString("id", null);
			Log.e("选择车型", "name: "+this.prdName+" id: "+this.prdID);

		}

	}

	/**
	 * Removes itself on the first touch, so brands load only once; returning false lets the touch
	 * still open the spinner.
	 */
	class spinnerTouch implements OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			signdspinner.setOnTouchListener(null);
			addNetSign();

			return false;
		}

	}

	// 获取spinner下拉框选择信息
	class spinnerListener implements OnItemSelectedListener {

		/**
		 * arg2 is the brand position, mapped to an ID through signdID. The data source is checked
		 * again each time: downloaded series if brand rows exist, the built-in series otherwise.
		 */
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (haveNetData()) {
				addnetseries(signdID[arg2]);
			} else {
				Toast.makeText(AddCar.this, "arg2" + arg2, Toast.LENGTH_LONG).show();

				addseries(signdID[arg2]);
			}
			// A new brand invalidates any product chosen before.
			selectproductButton.setText("");
			prdID = null;
			prdName = null;
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Attached to the series spinner in init; any series change clears the chosen product.
	 */
	class brandSpinnerListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			selectproductButton.setText("");
			prdID = null;
			prdName = null;
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	@Override
	public void refresh(Object... param) {
		// param[1] holds the message to show, so callers must pass at least two arguments.
		final String message = param[1].toString();
		// Posting to the main looper keeps the dialog, spinner and toast work on the UI thread,
		// whichever thread calls refresh.
		Handler handler = new Handler(Looper.getMainLooper());
		final Activity activity = this;
		handler.post(new Runnable() {
			public void run() {
				pd.dismiss();
				addNetSign();
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void IActivityinit() {
		
	}

}
