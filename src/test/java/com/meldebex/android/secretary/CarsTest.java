/*
 * Tests the car screens (AddCar, EditCar, selectCar, select_product) and the data classes behind
 * them, with brand updates and model lists coming from the rule's web service. Helpers act as a
 * user: pickBrand touches the brand spinner before choosing, and openProducts follows the model
 * button and polls until the list fills or a toast appears. pickProduct and returnTo hand
 * select_product's result back through receiveResult. The brand tables are seeded before each test
 * as the splash seeds them, BrandService's static list is cleared, and the static AddCar.addNewCar
 * flag is reset afterwards. The later tests check storage directly: deletion that only hides a
 * row, the sync flag, and series lookups.
 */
package com.meldebex.android.secretary;

import static com.meldebex.android.secretary.ScreenHelpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldebex.android.secretary.data.RemindData;
import com.meldebex.android.secretary.data.SeriesAdapter;
import com.meldebex.android.secretary.data.SignData;
import com.meldebex.android.secretary.data.SubClassData;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.productOV;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.seriesOV;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.service.BrandService;
import com.meldebex.android.secretary.service.DBManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Add a car, update brands, product model, select a car, edit a car. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final WebServiceRule web = new WebServiceRule();

	@Before
	public void start() throws Exception {
		// The seeding leaves five built-in brands, as the brand counts later in this class show.
		new DBManager(app).openDatabase(); // the splash's seeding of the brand tables
		// The list is static and would otherwise keep screens from an earlier test.
		BrandService.allActivity.clear();
	}

	@After
	public void stop() {
		// addNewCar is static and is set by a saved car, so it is put back for the next test.
		AddCar.addNewCar = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger on the brand spinner (loads the brands), then a brand picked. */
	private static void pickBrand(Activity a, int spinnerId, String brand) {
		// The brand list is filled on touch, so the spinner gets an ACTION_DOWN before any item is
		// looked for.
		Spinner s = (Spinner) a.findViewById(spinnerId);
		long t = SystemClock.uptimeMillis();
		s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < s.getCount(); i++) {
			// Items show a letter before the name, e.g. "A 奥迪", so the match is on the end; if
			// several rows match, the last one wins.
			if (s.getItemAtPosition(i).toString().endsWith(brand)) {
				s.setSelection(i);
			}
		}
		// Idling runs the selection callback, which fills the series spinner.
		idle();
	}

	private static void pickSeries(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	/** Follows the model button to select_product and waits for its list. */
	private select_product openProducts(Activity a, int buttonId) throws Exception {
		// The model button starts select_product for a result, so the intent is read from the
		// started-for-result queue.
		a.findViewById(buttonId).performClick();
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		select_product p = Robolectric.buildActivity(select_product.class, intent).setup().get();
		ListView list = (ListView) p.findViewById(R.id.select_product_listView);
		// Up to 100 rounds of 50 ms; the loop stops early on rows or on a toast, which is the
		// failure case.
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return p;
	}

	/** Taps the product row with that id and hands select_product's result back. */
	private static void pickProduct(Activity a, select_product p, String prdid) {
		ListView list = (ListView) p.findViewById(R.id.select_product_listView);
		// The static viewDataList is scanned for the product id; with no match nothing is clicked,
		// and returnTo's finishing check fails.
		for (int i = 0; i < select_product.viewDataList.size(); i++) {
			if (prdid.equals(((productOV) select_product.viewDataList.get(i)).getPrdid())) {
				shadowOf(list).performItemClick(i);
				break;
			}
		}
		returnTo(a, p);
	}

	private static void returnTo(Activity a, Activity p) {
		assertTrue(p.isFinishing());
		// receiveResult delivers p's result code and data to a's onActivityResult as a result of
		// p's own intent.
		shadowOf(a).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	// ---- add car ----

	@Test
	public void addACarFromTheTabsWithBrandSeriesPlateAndModelAndItBecomesCurrent() throws Exception {
		MeldeBexSecretaryActivity tabs = Robolectric.buildActivity(MeldeBexSecretaryActivity.class).setup().get();
		// With no car stored, the first tab asks with a dialog, and its positive button starts
		// AddCar.
		tabs.findViewById(R.id.main_tab_button_1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AddCar add = Robolectric.buildActivity(AddCar.class, shadowOf(tabs).getNextStartedActivity()).setup().get();

		pickBrand(add, R.id.addcar_signd_spinner, "宝马");
		Spinner series = (Spinner) add.findViewById(R.id.addcar_catesubclass_spinner);
		assertEquals(4, series.getCount()); // the maker heading and three series
		assertEquals(1, series.getSelectedItemPosition()); // the heading cannot be chosen
		select_product p = openProducts(add, R.id.addCar_select_product_button);
		pickProduct(add, p, "201101");
		// After a pick, the model button shows the full product name.
		assertEquals("宝马3系 2013款 320Li 时尚型", text(add, R.id.addCar_select_product_button));

		((EditText) add.findViewById(R.id.addcar_carname_editText)).setText("家用车");
		((Spinner) add.findViewById(R.id.addcar_letter_spinner)).setSelection(1);
		((EditText) add.findViewById(R.id.addcar_plate_editText)).setText("c1234");
		// Letter position 1 and plate "c1234" are stored below as "京B" and "C1234", so the plate
		// is upper-cased.
		add.findViewById(R.id.addcar_over_button).performClick();

		assertTrue(add.isFinishing());
		assertTrue(AddCar.addNewCar);
		carName db = new carName(app);
		Cursor c = db.selectShow();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("家用车", c.getString(c.getColumnIndex("car_Name")));
		assertEquals("京B", c.getString(c.getColumnIndex("carcode_1")));
		assertEquals("C1234", c.getString(c.getColumnIndex("carcode_3")));
		assertEquals("宝马", c.getString(c.getColumnIndex("SIGNDID")));
		assertEquals("宝马3系", c.getString(c.getColumnIndex("catesubclass")));
		assertEquals("201", c.getString(c.getColumnIndex("BRANDID")));
		assertEquals("201101", c.getString(c.getColumnIndex("PRDID")));
		// Saving a car also makes it current, together with its product id.
		assertEquals(c.getString(c.getColumnIndex("_id")), new publicData().getCurrentcarId(app));
		assertEquals("201101", new publicData().getCurrentprdId(app));
		c.close();
		db.close();
	}

	@Test
	public void addCarChecksNameThenSeriesThenPlate() {
		// The checks come in a fixed order: name, then brand and series, then plate, each with its
		// own toast.
		AddCar add = Robolectric.buildActivity(AddCar.class).setup().get();
		View over = add.findViewById(R.id.addcar_over_button);
		over.performClick();
		assertEquals("请添加车辆名称。", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.addcar_carname_editText)).setText("车");
		over.performClick();
		assertEquals("请选择汽车品牌和车系。", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.addCar_select_product_button).performClick();
		// Without a series, the model button starts nothing.
		assertNull(shadowOf(add).getNextStartedActivity());
		// Picking a brand selects a series by itself, so the next missing item is the plate.
		pickBrand(add, R.id.addcar_signd_spinner, "奥迪");
		over.performClick();
		assertEquals("请添加车牌号。", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Nothing was saved, so there is still no current car.
		assertEquals("", new publicData().getCurrentcarId(app));
	}

	// ---- update brand data ----

	/** Clicks the screen's update button, runs the service it starts and waits for the screen's toast. */
	private String update(Activity a, int buttonId) throws Exception {
		// Resetting the toast first makes the wait stop only on this update's toast.
		ShadowToast.reset();
		a.findViewById(buttonId).performClick();
		Intent intent = shadowOf(a).getNextStartedService();
		assertEquals(BrandService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(BrandService.class, intent).create().startCommand(0, 1);
		// Up to 5 s in 50 ms rounds, idling so the service's result reaches the screen.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Counts the rows and closes the cursor in one step.
	 */
	private int rows(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void aBrandUpdateReplacesTheTablesAndTellsTheScreen() throws Exception {
		AddCar add = Robolectric.buildActivity(AddCar.class).setup().get();
		// A successful update replaces the tables: 6 brands and 24 series, against the 5 seeded
		// brands.
		assertEquals("车系更新成功", update(add, R.id.addcar_updata_button));
		SignData sd = new SignData(app);
		SubClassData sub = new SubClassData(app);
		assertEquals(6, rows(sd.select()));
		assertEquals(24, rows(sub.select()));
		sd.close();
		sub.close();
		pickBrand(add, R.id.addcar_signd_spinner, "日产");
		// The spinner shows the brand's letter, a space, and its name.
		assertEquals("R 日产", ((Spinner) add.findViewById(R.id.addcar_signd_spinner)).getSelectedItem());
		// Three rows for this brand: its maker heading and two series.
		assertEquals(3, ((Spinner) add.findViewById(R.id.addcar_catesubclass_spinner)).getCount());
		pickBrand(add, R.id.addcar_signd_spinner, "本田"); // ids 9 to 12: the heading comes first
		List<Object> series = ((SeriesAdapter) ((Spinner) add.findViewById(R.id.addcar_catesubclass_spinner)).getAdapter()).getViewDataList();
		// The heading row comes before the series even when ids 9 to 12 are listed.
		assertEquals("广汽本田", ((seriesOV) series.get(0)).getName());
		assertEquals("奥德赛", ((seriesOV) series.get(3)).getName());
	}

	@Test
	public void aFailedBrandUpdateKeepsTheTablesAndTellsTheEditScreen() throws Exception {
		// With the service stopped, the edit screen gets the failure toast and the seeded 5 brands
		// stay.
		web.service.stop();
		EditCar edit = Robolectric.buildActivity(EditCar.class).setup().get();
		assertEquals("网络异常，车系更新失败", update(edit, R.id.edit_updata_button));
		SignData sd = new SignData(app);
		assertEquals(5, rows(sd.select()));
		sd.close();
	}

	// ---- product model ----

	private String chosen(String key) {
		// select_product keeps its pick in the "Product" preferences under "id" and "name"; null
		// means nothing is stored.
		return app.getSharedPreferences("Product", 0).getString(key, null);
	}

	@Test
	public void aModelPickIsStoredAndShownASeriesChangeOrCancelClearsIt() throws Exception {
		AddCar add = Robolectric.buildActivity(AddCar.class).setup().get();
		pickBrand(add, R.id.addcar_signd_spinner, "奥迪");
		select_product p = openProducts(add, R.id.addCar_select_product_button);
		ListView list = (ListView) p.findViewById(R.id.select_product_listView);
		assertEquals(5, list.getAdapter().getCount()); // two model years with 2 and 1 models
		// Row 0 is a model-year heading, so it is not enabled for a tap.
		assertFalse(list.getAdapter().isEnabled(0));
		pickProduct(add, p, "101102");
		assertEquals("101102", chosen("id"));
		assertEquals("奥迪A4L 2013款 30 TFSI 手动舒适型", text(add, R.id.addCar_select_product_button));

		// A different series clears the model already chosen, leaving the button empty.
		pickSeries(add, R.id.addcar_catesubclass_spinner, 2);
		assertEquals("", text(add, R.id.addCar_select_product_button));
		p = openProducts(add, R.id.addCar_select_product_button);
		// The new series lists 4 rows.
		assertEquals(4, ((ListView) p.findViewById(R.id.select_product_listView)).getAdapter().getCount());
		// Cancel finishes select_product and removes both stored keys.
		p.findViewById(R.id.select_product_cancel_button).performClick();
		returnTo(add, p);
		assertNull(chosen("id"));
		assertNull(chosen("name"));
		assertEquals("", text(add, R.id.addCar_select_product_button));
	}

	@Test
	public void anUnreachableServiceGivesTheModelListFailure() throws Exception {
		web.service.stop();
		AddCar add = Robolectric.buildActivity(AddCar.class).setup().get();
		pickBrand(add, R.id.addcar_signd_spinner, "丰田");
		openProducts(add, R.id.addCar_select_product_button);
		assertEquals("获取车型列表失败！", ShadowToast.getTextOfLatestToast());
	}

	/** The screen is recreated (a rotation) before its first load comes back: each model is listed once. */
	@Test
	public void aScreenRecreatedWhileLoadingListsEachModelOnce() throws Exception {
		List<Runnable> loads = new java.util.ArrayList<>();
		// Every AsyncTask is queued in loads instead of running, so both screens exist before any
		// load completes.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent intent = new Intent(app, select_product.class).putExtra("bseriesid", "1011");
		// This first screen stands for the one being recreated; its load is still queued.
		Robolectric.buildActivity(select_product.class, intent).setup();
		select_product p = Robolectric.buildActivity(select_product.class, intent).setup().get();
		// Both queued loads run only now, after the second screen is built.
		for (Runnable load : loads) {
			load.run();
		}
		idle();
		// Even with two loads finishing, the list shows each of the 5 rows once.
		assertEquals(5, ((ListView) p.findViewById(R.id.select_product_listView)).getAdapter().getCount());
	}

	// ---- select car and edit car ----

	private ListView cars(selectCar s) {
		return (ListView) s.findViewById(R.id.select_listView);
	}

	private int mark(selectCar s, int position) {
		ListView list = cars(s);
		View row = list.getAdapter().getView(position, null, list);
		// Reports which drawable resource the row's mark image came from, R.drawable.select or
		// R.drawable.kongbai.
		return shadowOf(((ImageView) row.findViewById(R.id.select)).getDrawable()).getCreatedFromResId();
	}

	/** The car list as the overview's car button opens it. */
	private selectCar carList() {
		// An explicit intent with no extras, as the overview's car button uses.
		return Robolectric.buildActivity(selectCar.class, new Intent(app, selectCar.class)).setup().get();
	}

	/** Long press on a row, then the context menu's item. */
	private void longPress(selectCar s, int position, int item) {
		ListView list = cars(s);
		// Child index equals list position only while the list is unscrolled; the long click must
		// be handled for the context menu item to apply.
		assertTrue(list.getChildAt(position).performLongClick());
		// Menu item 0 opens EditCar and item 1 asks to delete, as the tests below use them.
		s.onContextItemSelected(new RoboMenuItem(item));
	}

	@Test
	public void tappingACarMakesItCurrent() {
		carName db = new carName(app);
		db.insert("1", "甲车", "京A", "11111", "奥迪A4L", "101", "奥迪", "n1", "101101");
		db.insert("2", "乙车", "京B", "22222", "宝马3系", "201", "宝马", "n2", "201101");
		db.close();
		new publicData().setCurrentCarID(app, "1");
		selectCar s = carList();
		assertEquals(2, cars(s).getAdapter().getCount()); // "2" first
		// Car "1" is current and sits in row 1, so only row 1 has the select mark.
		assertEquals(R.drawable.kongbai, mark(s, 0));
		assertEquals(R.drawable.select, mark(s, 1));
		// Tapping row 0 (car "2") makes it current with its product "201101" and closes the list.
		shadowOf(cars(s)).performItemClick(0);
		assertEquals("2", new publicData().getCurrentcarId(app));
		assertEquals("201101", new publicData().getCurrentprdId(app));
		assertTrue(s.isFinishing());
	}

	/** Cars "1" and "2", each with its product. */
	private void twoCars() {
		carName db = new carName(app);
		db.insert("1", "甲车", "京A", "11111", "奥迪A4L", "101", "奥迪", "", "101101");
		db.insert("2", "乙车", "京B", "22222", "宝马3系", "201", "宝马", "", "201101");
		db.close();
	}

	@Test
	public void deletingTheCurrentCarMovesCurrentAndHidesItsSpendingAndReminders() {
		twoCars();
		new publicData().setCurrentCarID(app, "1");
		new publicData().setCurrentPrdID(app, "101101");
		spendData spend = new spendData(app);
		spend.insert("1", "r1", "加油", "300", "40", "1000", "7.5", "1", "2024-01-01", "");
		spend.insert("2", "r2", "加油", "200", "30", "900", "7.5", "1", "2024-01-01", "");
		RemindData remind = new RemindData(app);
		// Car "1" gets both a spending record and a reminder, so the delete must hide both.
		remind.insert("1", "m1", "保养", "2024-06-01", "6", "1000", "5000");

		selectCar s = carList();
		longPress(s, 1, 1); // car "1", the second row
		// The delete asks for confirmation first.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除车辆？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Deleting the current car moves current to the one car left, "2", along with its product.
		assertEquals("2", new publicData().getCurrentcarId(app));
		assertEquals("201101", new publicData().getCurrentprdId(app));
		assertEquals(1, cars(s).getAdapter().getCount());
		assertEquals(R.drawable.select, mark(s, 0));
		// Car "1"'s spending no longer appears, while car "2"'s is untouched.
		assertEquals(0, rows(spend.selectShow("1")));
		assertEquals(1, rows(spend.selectShow("2")));
		assertEquals(0, remind.selectShow("1").getCount());
		spend.close();
		remind.close();
	}

	@Test
	public void anEditIsSaved() throws Exception {
		carName db = new carName(app);
		db.insert("1", "老车", "沪C", "12345", "奥迪A6L", "101", "奥迪", "奥迪A6L 2012款 TFSI 标准型", "101201");
		new publicData().setCurrentCarID(app, "1");
		selectCar s = carList();
		// Menu item 0 on the only row starts EditCar with that car.
		longPress(s, 0, 0);
		EditCar edit = Robolectric.buildActivity(EditCar.class, shadowOf(s).getNextStartedActivity()).setup().get();
		// Idling lets the screen's posted spinner selections settle before they are read.
		idle();
		assertEquals("老车", text(edit, R.id.edit_carname_editText));
		assertEquals("12345", text(edit, R.id.edit_plate_editText));
		// The stored plate "沪C" is split back into its province and letter spinners.
		assertEquals("沪", ((Spinner) edit.findViewById(R.id.edit_plate_spinner)).getSelectedItem());
		assertEquals("C", ((Spinner) edit.findViewById(R.id.edit_letter_spinner)).getSelectedItem());
		assertEquals("A 奥迪", ((Spinner) edit.findViewById(R.id.edit_signd_spinner)).getSelectedItem());
		// The stored series "奥迪A6L" is chosen at position 2.
		assertEquals(2, ((Spinner) edit.findViewById(R.id.edit_catesubclass_spinner)).getSelectedItemPosition());

		((EditText) edit.findViewById(R.id.edit_carname_editText)).setText("新车");
		pickBrand(edit, R.id.edit_signd_spinner, "宝马");
		// Changing the brand clears the model picked before.
		assertEquals("", text(edit, R.id.editCar_select_product_button));
		pickSeries(edit, R.id.edit_catesubclass_spinner, 3);
		pickProduct(edit, openProducts(edit, R.id.editCar_select_product_button), "201302");
		edit.findViewById(R.id.edit_over_button).performClick();
		assertEquals("车辆修改成功。", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());

		// db has stayed open since the insert, and it reads the row as the edit left it.
		Cursor c = db.selectforId("1");
		c.moveToFirst();
		assertEquals("新车", c.getString(c.getColumnIndex("car_Name")));
		assertEquals("宝马", c.getString(c.getColumnIndex("SIGNDID")));
		assertEquals("宝马X1", c.getString(c.getColumnIndex("catesubclass")));
		assertEquals("201302", c.getString(c.getColumnIndex("PRDID")));
		c.close();
		db.close();
		// The edited car is current, so its new product also becomes the current product.
		assertEquals("201302", new publicData().getCurrentprdId(app));
	}

	// ---- rules ----

	private String first(Cursor c, String column) {
		c.moveToFirst();
		String v = c.getString(c.getColumnIndex(column));
		c.close();
		return v;
	}

	@Test
	public void aDeletedCarIsHiddenButStaysForTheNextSyncAndAnEditIsSyncedAgain() {
		carName db = new carName(app);
		db.insert("1", "甲车", "京A", "11111", "奥迪A4L", "101", "奥迪", "", "");
		db.insert("2", "乙车", "京B", "22222", "宝马3系", "201", "宝马", "n2", "201101");
		// An empty product passed to insert reads back as null.
		assertNull(first(db.selectforId("1"), "PRDID"));
		// Both new rows wait for sync; updata() marks them all synced, and it returns true.
		assertEquals(2, rows(db.selectsyn()));
		assertTrue(db.updata());
		assertEquals(0, rows(db.selectsyn()));

		// delete only hides the row, so select still has 2 rows while selectShow has 1.
		assertTrue(db.delete("1"));
		assertEquals(1, rows(db.selectShow()));
		assertEquals(2, rows(db.select()));
		// The hidden row is pending sync again, so the next backup can send the deletion.
		assertEquals("1", first(db.selectsyn(), "_id"));

		// An edit makes the row pending again; a null product is stored as "", and carcode_2 reads
		// "●".
		assertTrue(db.editcarupdate("2", "乙车", "京B", "22222", "宝马5系", "201", "宝马", null, null));
		assertEquals(2, rows(db.selectsyn()));
		assertEquals("", first(db.selectforId("2"), "PRDID"));
		assertEquals("●", first(db.selectforId("2"), "carcode_2"));
		db.close();
	}

	@Test
	public void brandsSortByLetterAndSeriesComeByBrandWithTheirHeadingFirst() {
		SignData sd = new SignData(app);
		// Brands sort by letter, so "奥迪" comes first; brand id "3" is "本田".
		assertEquals("奥迪", first(sd.select(), "SIGN_NAME"));
		assertEquals("本田", first(sd.selectforSignId("3"), "SIGN_NAME"));
		sd.close();
		SubClassData sub = new SubClassData(app);
		Cursor c = sub.selectforId("2");
		assertEquals(4, c.getCount());
		// Brand "2" has 4 series rows, and the first is the heading with catesubclassid "0".
		assertEquals("0", first(c, "catesubclassid"));
		assertEquals("宝马5系", first(sub.selectforcatesubclass("2012"), "SIGN_NAME"));
		// Series id "0" matches the 5 headings, one for each seeded brand.
		assertEquals(5, rows(sub.selectforcatesubclass("0")));
		sub.close();
	}

	@Test
	public void withoutBrandDataTheBuiltInBrandsShowAndAnUpdateLoadsTheDownloadedOnes() throws Exception {
		SignData sd = new SignData(app);
		// With sign_save emptied, the screen falls back to its five built-in brands.
		sd.getWritableDatabase().delete("sign_save", null, null);
		sd.close();
		AddCar add = Robolectric.buildActivity(AddCar.class).setup().get();
		Spinner brands = (Spinner) add.findViewById(R.id.addcar_signd_spinner);
		pickBrand(add, R.id.addcar_signd_spinner, "奥迪");
		assertEquals("奥迪,宝马,本田,大众,丰田", ScreenHelpers.entries(brands));
		update(add, R.id.addcar_updata_button);
		// On failure the message shows the entries the spinner actually has.
		assertTrue(ScreenHelpers.entries(brands), ScreenHelpers.entries(brands).contains("R 日产"));
	}

	@Test
	public void aSeriesNameWithASpaceIsStoredWholeAndKeptByAnEdit() {
		SubClassData sub = new SubClassData(app);
		// A series whose name contains a space is added under the 奥迪 brand.
		sub.insert("1019", "101", "1", "奥迪 A8L");
		sub.close();
		AddCar add = Robolectric.buildActivity(AddCar.class).setup().get();
		pickBrand(add, R.id.addcar_signd_spinner, "奥迪");
		// Position 4 is expected to be the inserted series.
		pickSeries(add, R.id.addcar_catesubclass_spinner, 4);
		((EditText) add.findViewById(R.id.addcar_carname_editText)).setText("车");
		((EditText) add.findViewById(R.id.addcar_plate_editText)).setText("12345");
		add.findViewById(R.id.addcar_over_button).performClick();
		carName db = new carName(app);
		assertEquals("奥迪 A8L", first(db.selectShow(), "catesubclass"));
		selectCar s = carList();
		longPress(s, 0, 0);
		EditCar edit = Robolectric.buildActivity(EditCar.class, shadowOf(s).getNextStartedActivity()).setup().get();
		idle();
		// Saving the edit unchanged must keep the name with its space.
		edit.findViewById(R.id.edit_over_button).performClick();
		assertEquals("奥迪 A8L", first(db.selectShow(), "catesubclass"));
		db.close();
	}

	@Test
	public void deletingAnotherCarHidesItsSpendingAndReminders() {
		twoCars();
		// Car "2" is current, so deleting car "1" leaves current where it was.
		new publicData().setCurrentCarID(app, "2");
		spendData spend = new spendData(app);
		spend.insert("1", "r1", "加油", "300", "40", "1000", "7.5", "1", "2024-01-01", "");
		RemindData remind = new RemindData(app);
		remind.insert("1", "m1", "保养", "2024-06-01", "6", "1000", "5000");
		longPress(carList(), 1, 1); // car "1"
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2", new publicData().getCurrentcarId(app));
		assertEquals(0, rows(spend.selectShow("1")));
		// The deleted car's spending and reminders are hidden even though it was not the current
		// car.
		assertEquals(0, rows(remind.selectShow("1")));
		spend.close();
		remind.close();
	}
}
