/*
 * Shows how the user's fuel consumption compares with other owners of the selected model. onResume
 * checks publicData for a current model id: without one it shows a tappable prompt that opens
 * selectCar; with one it hides the results, shows a progress dialog and starts getOilData. That
 * task sends the model id and the total consumption over SOAP and parses the JSON reply into
 * dataOV. Showmessage then fills the labels and sets seven bar widths in proportion to each
 * bucket's share of all users. dataOV is shared state: Showmessage and getShowLen read it and are
 * only reached after a successful reply has set it.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.oilDataOV;
import com.meldebex.android.secretary.data.publicData;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ranking extends Activity {
	private static final String NAMESPACE = "http://api.meldebex.com/"; // 命名空间
	private static String URL = "http://api.meldebex.com/secretary/ws.php";
	private static final String METHOD_NAME = "getOilData"; // 要调用的方法名称

	private static String SOAP_ACTION = "http://api.meldebex.com/getOilData";

	/**
	 * Null until a reply with code "1" arrives; only then is Showmessage called.
	 */
	oilDataOV dataOV;

	TextView carNameTextView, userNumTextView, rankingTextView,
			userOilTextView, companyTextView;
	/**
	 * The seven slots run in reverse of the server buckets: index 0 shows bucket VII and index 6
	 * bucket I.
	 */
	TextView[] keyTextView = new TextView[7];
	Button[] valueButton = new Button[7];
	TextView[] usernumTextView = new TextView[7];
	LinearLayout lenLayout;
	ProgressDialog pd;

	LinearLayout allLayout, topLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking);
		init();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so the chosen exit animation replaces the default one.
		overridePendingTransition(R.anim.in_no_move, R.anim.slide_up_in);
	}

	private void init() {
		carNameTextView = (TextView) findViewById(R.id.ranking_carName_textView);
		userNumTextView = (TextView) findViewById(R.id.ranking_num_textview);
		rankingTextView = (TextView) findViewById(R.id.ranking_ranking_textView);
		userOilTextView = (TextView) findViewById(R.id.ranking_userOil_textView);
		companyTextView = (TextView) findViewById(R.id.ranking_company_textView);

		keyTextView[0] = (TextView) findViewById(R.id.ranking_key_textView1);
		keyTextView[1] = (TextView) findViewById(R.id.ranking_key_textView2);
		keyTextView[2] = (TextView) findViewById(R.id.ranking_key_textView3);
		keyTextView[3] = (TextView) findViewById(R.id.ranking_key_textView4);
		keyTextView[4] = (TextView) findViewById(R.id.ranking_key_textView5);
		keyTextView[5] = (TextView) findViewById(R.id.ranking_key_textView6);
		keyTextView[6] = (TextView) findViewById(R.id.ranking_key_textView7);

		valueButton[0] = (Button) findViewById(R.id.ranking_key_button1);
		valueButton[1] = (Button) findViewById(R.id.ranking_key_button2);
		valueButton[2] = (Button) findViewById(R.id.ranking_key_button3);
		valueButton[3] = (Button) findViewById(R.id.ranking_key_button4);
		valueButton[4] = (Button) findViewById(R.id.ranking_key_button5);
		valueButton[5] = (Button) findViewById(R.id.ranking_key_button6);
		valueButton[6] = (Button) findViewById(R.id.ranking_key_button7);

		usernumTextView[0] = (TextView) findViewById(R.id.ranking_user_textView1);
		usernumTextView[1] = (TextView) findViewById(R.id.ranking_user_textView2);
		usernumTextView[2] = (TextView) findViewById(R.id.ranking_user_textView3);
		usernumTextView[3] = (TextView) findViewById(R.id.ranking_user_textView4);
		usernumTextView[4] = (TextView) findViewById(R.id.ranking_user_textView5);
		usernumTextView[5] = (TextView) findViewById(R.id.ranking_user_textView6);
		usernumTextView[6] = (TextView) findViewById(R.id.ranking_user_textView7);

		lenLayout = (LinearLayout) findViewById(R.id.ranking_len_LinearLayout);

		allLayout = (LinearLayout) findViewById(R.id.ranking_all_linearLayout);

		topLayout = (LinearLayout) findViewById(R.id.ranking_top_layout);
		// Created here so that the removeView at the start of the first onResume has a view to
		// pass.
		seleceCar = new TextView(ranking.this);

	}

	@Override
	protected void onResume() {
		// Drops the prompt added on the previous resume, so coming back from selectCar does not
		// stack a second one.
		topLayout.removeView(seleceCar); // 去掉上次加的提示
		if (new publicData().getCurrentprdId(ranking.this).length() > 0) {
			// INVISIBLE, unlike GONE in the other branch, keeps the results laid out while the
			// data loads.
			allLayout.setVisibility(View.INVISIBLE);
			pd = new ProgressDialog(this);
			pd.setMessage("加载数据");
			pd.show();
			new getOilData().execute("");
		} else {
			allLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			seleceCar = new TextView(ranking.this);
			seleceCar.setGravity(Gravity.CENTER);
			seleceCar.setText("请先完善车型信息");
			topLayout.addView(seleceCar, params);
			seleceCar.setOnClickListener(new seleclistener());
		}
		super.onResume();
	}

	TextView seleceCar;

	/**
	 * Looks up the current car id through carName.selectforId and returns PRDNAME from the first
	 * row, or "" when there are no rows or any step throws.
	 */
	private String getCarName() {
		String name = "";
		carName carName = new carName(ranking.this);
		Cursor cursor = null;

		try {
			cursor = carName.selectforId(new publicData()
					.getCurrentcarId(ranking.this));
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int NameInt = cursor.getColumnIndex("PRDNAME");
				name = cursor.getString(NameInt);
			}
		} catch (Exception e) {
			// The finally block still runs after this return, so the helper and the cursor are
			// closed on failure too.
			return name;
		} finally {
			if (carName != null) {
				carName.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return name;
	}

	private void Showmessage() {
		allLayout.setVisibility(View.VISIBLE);
		carNameTextView.setText(getCarName());
		userNumTextView.setText(new StringBuilder().append(dataOV.getMpnum())
				.toString());
		// A rank of "0" means no ranking, so the field is blanked; the same test gates the red
		// highlight below.
		if (!dataOV.getRank().equals("0")) {
			rankingTextView.setText(dataOV.getRank());
		} else {
			rankingTextView.setText("");
		}
		userOilTextView.setText(new StringBuilder().append(dataOV.getMTavg())
				.append("L").toString());
		companyTextView.setText(new StringBuilder()
				.append(dataOV.getMfacoil()).append("L").toString());
		// Titles are assigned in reverse to match the bucket order of valueButton and
		// usernumTextView.
		keyTextView[6].setText(dataOV.getTitleI());
		keyTextView[5].setText(dataOV.getTitleII());
		keyTextView[4].setText(dataOV.getTitleIII());
		keyTextView[3].setText(dataOV.getTitleIV());
		keyTextView[2].setText(dataOV.getTitleV());
		keyTextView[1].setText(dataOV.getTitleVI());
		keyTextView[0].setText(dataOV.getTitleVII());

		valueButton[0].setWidth(getShowLen(0));
		valueButton[1].setWidth(getShowLen(1));
		valueButton[2].setWidth(getShowLen(2));
		valueButton[3].setWidth(getShowLen(3));
		valueButton[4].setWidth(getShowLen(4));
		valueButton[5].setWidth(getShowLen(5));
		valueButton[6].setWidth(getShowLen(6));

		usernumTextView[0].setText(new StringBuilder().append(
				dataOV.getMoil_VII()).append("人").toString());
		usernumTextView[1].setText(new StringBuilder().append(
				dataOV.getMoil_VI()).append("人").toString());
		usernumTextView[2].setText(new StringBuilder().append(
				dataOV.getMoil_V()).append("人").toString());
		usernumTextView[3].setText(new StringBuilder().append(
				dataOV.getMoil_IV()).append("人").toString());
		usernumTextView[4].setText(new StringBuilder().append(
				dataOV.getMoil_III()).append("人").toString());
		usernumTextView[5].setText(new StringBuilder().append(
				dataOV.getMoil_II()).append("人").toString());
		usernumTextView[6].setText(new StringBuilder().append(
				dataOV.getMoil_I()).append("人").toString());
		// The bar whose title equals the returned position turns red; the comparison is exact, so
		// with no match nothing is highlighted.
		if (!dataOV.getRank().equals("0")) {
			String position = dataOV.getPosition();
			for (int i = 0; i < 7; i++) {
				if (position.equals(oilDataOV.title[i])) {
					valueButton[i]
							.setBackgroundResource(R.drawable.statements_red);
				}
			}
		}

	}

	/**
	 * Scales one bucket to a bar width: len is lenLayout's width minus 50, times count / Mpnum.
	 * With width 650, count 30 and Mpnum 120: 30/120 × 600 = 150. Index 0 maps to bucket VII and 6
	 * to I, as in Showmessage; any other index gives 0.
	 */
	private int getShowLen(int i) {
		int len = lenLayout.getWidth() - 50;
		int allnum = dataOV.getMpnum();
		int singleNum = 0;
		switch (i) {
		case 0:
			singleNum = dataOV.getMoil_VII();

			break;

		case 1:
			singleNum = dataOV.getMoil_VI();
			break;

		case 2:
			singleNum = dataOV.getMoil_V();
			break;

		case 3:
			singleNum = dataOV.getMoil_IV();
			break;

		case 4:
			singleNum = dataOV.getMoil_III();
			break;

		case 5:
			singleNum = dataOV.getMoil_II();
			break;

		case 6:
			singleNum = dataOV.getMoil_I();
			break;

		default:
			break;
		}
		// When Mpnum is 0 the double division gives NaN (cast to 0) or Infinity (cast to
		// Integer.MAX_VALUE). If lenLayout has not been measured its width is 0, len is -50 and
		// the result is zero or negative.
		double showlen = ((double) singleNum / allnum) * len;

		return (int) showlen;
	}

	/** 油耗建议 */
	private class getOilData extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... str) {
			try {
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				rpc.addProperty("type", "Android");
				rpc.addProperty("prdid", new publicData()
						.getCurrentprdId(ranking.this));
				// totalL is sent only if publicData.isNum accepts it; otherwise "0.0" is sent.
				if (publicData.isNum(publicData.totalL)) {
					rpc.addProperty("consume", publicData.totalL);
				} else {
					rpc.addProperty("consume", "0.0");
				}

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = rpc;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(rpc);

				HttpTransportSE ht = new HttpTransportSE(URL);
				ht.debug = true;
				ht.call(SOAP_ACTION, envelope);

				Log.d("获取油耗返回结果", envelope.getResponse().toString());
				return envelope.getResponse().toString();
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes the JSONObject constructor throw in onPostExecute, and that
				// catch shows the load-failure toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();

			try {
				JSONObject jObject = new JSONObject(result);
				// Any code other than "1" leaves the results invisible and shows no message.
				if (jObject.getString("code").equals("1")) {
					dataOV = new oilDataOV();
					JSONObject message = jObject.getJSONObject("message");
					// Each field is required; a missing or non-numeric value throws and shows the
					// load-failure toast before Showmessage runs.
					dataOV.setMoil_I(message.getInt("Moil_I"));
					dataOV.setMoil_II(message.getInt("Moil_II"));
					dataOV.setMoil_III(message.getInt("Moil_III"));
					dataOV.setMoil_IV(message.getInt("Moil_IV"));
					dataOV.setMoil_V(message.getInt("Moil_V"));
					dataOV.setMoil_VI(message.getInt("Moil_VI"));
					dataOV.setMoil_VII(message.getInt("Moil_VII"));
					dataOV.setMpnum(message.getInt("Mpnum"));
					dataOV.setMTavg(message.getDouble("MTavg"));
					dataOV.setMfacoil(message.getString("Mfacoil"));
					dataOV.setTitleI(message.getString("titleI"));
					dataOV.setTitleII(message.getString("titleII"));
					dataOV.setTitleIII(message.getString("titleIII"));
					dataOV.setTitleIV(message.getString("titleIV"));
					dataOV.setTitleV(message.getString("titleV"));
					dataOV.setTitleVI(message.getString("titleVI"));
					dataOV.setTitleVII(message.getString("titleVII"));
					dataOV.setPosition(message.getString("position"));
					dataOV.setRank(message.getString("rank"));

					Showmessage();

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ranking.this, "数据加载失败", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Opens selectCar; when the user returns, onResume checks for a model id again.
	 */
	class seleclistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(ranking.this,selectCar.class));
			
		}
	}

}
