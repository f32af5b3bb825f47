/*
 * Shows a two-level list in one ListView: provinces first, then the cities of the tapped province,
 * and saves the tapped city before closing. The cities field is the mode switch, so item taps and
 * the cancel button both branch on it. Cancel steps back from the city list to the provinces and
 * closes only from the province list. CITY_ARRAYS is indexed by position in the province array, so
 * the two must stay the same length.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

/**
 * City chooser: a province list, then that province's cities. The chosen city is saved under
 * "city" in the locactionSave preferences, which main reads when it shows the city button.
 */
public class selectcity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 城市数组，与 shengfen 中省份的顺序相同 */
	private static final int[] CITY_ARRAYS = {
			R.array.beijing, R.array.shanghai, R.array.tianjin, R.array.chongqing,
			R.array.heilongjiang, R.array.jilin, R.array.liaoning, R.array.neimenggu,
			R.array.ningxia, R.array.xinjiang, R.array.qinghai, R.array.gansu,
			R.array.shanxi, R.array.hebei, R.array.henan, R.array.shandong,
			R.array.shanxisheng, R.array.hubei, R.array.hunan, R.array.anhui,
			R.array.jiangsu, R.array.zhejiang, R.array.jiangxi, R.array.guangdong,
			R.array.guangxi, R.array.fujian, R.array.sichuan, R.array.yunnan,
			R.array.guizhou, R.array.xicang, R.array.hainan, R.array.xianggang,
			R.array.aomen, R.array.taiwan };

	Button cancelButton;
	TextView showcityTextView;
	ListView cityListView;
	/** 当前显示的城市列表，为null时显示省份 */
	private String[] cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectcity);
		cancelButton = (Button) findViewById(R.id.selectcity_cancel_button);
		showcityTextView = (TextView) findViewById(R.id.selectcity_showcity_text);
		cityListView = (ListView) findViewById(R.id.selectcity_list);
		cancelButton.setOnClickListener(this);
		cityListView.setOnItemClickListener(this);
		// Starts in province mode, with any saved city shown in the header.
		showProvinces();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu statistics session opened here is closed in onPause.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private SharedPreferences getLocation() {
		// The file name comes from a string resource, so every reader of the city must use that
		// same resource.
		return getSharedPreferences(getResources().getString(R.string.locactionSave), MODE_PRIVATE);
	}

	private void showProvinces() {
		cities = null;
		String city = getLocation().getString("city", "");
		// An empty value, which is also the default when nothing was stored, shows the prompt
		// instead.
		showcityTextView.setText(city.length() > 0 ? "当前城市：" + city : "请选择省份");
		setList(getResources().getStringArray(R.array.shengfen));
	}

	private void setList(String[] items) {
		// Replacing the adapter rebuilds the list, so positions in onItemClick refer to whichever
		// array was set last.
		cityListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (cities == null) {
			// 省份 -> 城市
			String[] provinces = getResources().getStringArray(R.array.shengfen);
			// The province position picks the city array: the fourth province, position 3, loads
			// R.array.chongqing.
			cities = getResources().getStringArray(CITY_ARRAYS[position]);
			showcityTextView.setText(provinces[position]);
			setList(cities);
		} else {
			// commit writes synchronously, so the value is stored before finish returns control to
			// the previous screen.
			getLocation().edit().putString("city", cities[position]).commit();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selectcity_cancel_button) {
			// 城市列表时返回省份列表
			if (cities != null) {
				// Resets cities to null, which switches item taps back to province mode.
				showProvinces();
			} else {
				finish();
			}
		}
	}
}
