/*
 * Runs the app's home screen. If carName.selectShow returns any row it builds the overview layout;
 * otherwise it shows a welcome layout whose one button opens AddCar. The overview reads the
 * current car's plate, the saved city and the years that have spending rows from local databases,
 * then fills two year spinners. It also starts background SOAP calls for the limit digits (only
 * when the plate's first part contains 京), the weather and the fuel rank. Changing a spinner
 * redraws the charts in a WebView through javascript: URLs or reruns the total task, which
 * publishes its figures through static publicData fields that getOilData and upOilData send on.
 * Cursors and database helpers live in fields, are closed before each reuse and are released in
 * onDestroy.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.data.spendData;
import com.meldebex.android.secretary.service.Limit;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class main extends Activity {

    //限行接口
    private static String URL = "http://api.autoassist.example/secretary/ws.php";
    /**
     * SOAP_ACTION, NAMESPACE and METHOD_NAME pair with URL for the limit call. Every SOAP task in
     * this class posts to the same URL and namespace, using its own action and method name.
     */
    private static String SOAP_ACTION = "http://api.autoassist.example/synCarCodeLimit";
    private static final String NAMESPACE = "http://api.autoassist.example/";
    private static final String METHOD_NAME = "synCarCodeLimit";

    //天气接口
    private static String WEATHER_SOAP_ACTION = "http://api.autoassist.example/synWeatherToClient";
    private static final String WEATHER_NAME = "synWeatherToClient";

    //上传加油信息
    private static String ADDOIL_SOAP_ACTION = "http://api.autoassist.example/insertOilData";
    private static final String ADDOIL_NAME = "insertOilData";

    /**
     * The rank request in getOilData and the upload in upOilData send the same three properties:
     * type, prdid and consume.
     */
    private static final String GETOIL_SOAP_ACTION="http://api.autoassist.example/returnOilRank";
    private static final String GETOIL_NAME="returnOilRank";

    /**
     * cardb and spenddb are opened in initHaveCar only while still null, so they survive the
     * layout rebuild in onRestart, and are closed in onDestroy. cursor and spendCursor hold the
     * latest query results and are closed before every new query, so at most one of each is open
     * at a time.
     */
    carName cardb;
    Cursor cursor;
    spendData spenddb;
    Cursor spendCursor;
    private ImageButton addcarImageButton;

    private Button calendarButton,selectCarButton , ReportformButton;
    private Button recordButton, selectcityButton;
    private ImageButton sinaImageButton;
    private TextView LimitTextView, weatherTextView, plateteTextView,totalfuelTextView;
    private TextView fuelmessageTextView ,paimingTextView;//油耗信息
    private  ImageView  todayImageView ,tomorrowImageView ,afterImageView ;
    /**
     * Hosts the bundled chart page. showReport and showBar push data into it by loading
     * javascript: URLs, which only works once that page is loaded.
     */
    private WebView wv;
    /**
     * One adapter instance is given to both spinners, so they always list the same entries in the
     * same order.
     */
    private ArrayAdapter<String> yearAdapter;
    private Spinner timeselectspSpinner ,fuelselectSpinner;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(havecar())
        {
            // requestWindowFeature has to come before setContentView, because Android refuses
            // window features once content has been added. That is why both branches call it
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.overview);
            initHaveCar();
        }
        else{

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.welcome_addcar);
            initAddCar();

        }
    }

    /**
     * 判断有木有车
     * @return
     */
    private boolean havecar()
    {

        // The cursor left open by an earlier call is closed first. The new cursor stays in the
        // field after the helper is closed, until showLicenseplate replaces it or onDestroy closes
        // it.
        if(cursor!=null){
            cursor.close();
            cursor = null;
        }

        boolean have = false;
        carName havecardb = new carName(this);//车辆类

        cursor = havecardb.selectShow();

        // Any row at all counts as having a car. Both branches close the helper opened just above.
        if (cursor.getCount() > 0){
            have = true;
            havecardb.close();
        }
        else{
            have = false;
            havecardb.close();
        }
        return have;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    protected void onRestart() {

        // The car check runs again on every restart, so a car added or removed on another screen
        // switches the layout here. It then rebuilds the views and reloads city, plate and year
        // lists.
        if(havecar())
        {
            // requestWindowFeature is not repeated here; Android accepts it only before content is
            // first set, so the title-less window set up in onCreate stays in effect.
            setContentView(R.layout.overview);
            initHaveCar();
            showCity();
            showLicenseplate();
            addyear();
        }
        else{
            setContentView(R.layout.welcome_addcar);
            initAddCar();
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.e("main", "onResume");
        super.onResume();
        // StatService.onResume is paired with StatService.onPause in onPause, so Baidu Mobile
        // Stats can time each visit to this page.
        StatService.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //没车时候
    private void initAddCar()
    {
        addcarImageButton = (ImageButton)findViewById(R.id.addcar_add_imageButton);
        // The welcome layout wires only this button, and addcarClick reacts only to this id.
        addcarImageButton.setOnClickListener(new addcarClick());
    }

    //有车所有
    private void initHaveCar()
    {
        wv = (WebView) findViewById(R.id.over_chart_webView);
        // JavaScript must be on, because both charts are drawn by calling functions of the loaded
        // page.
        wv.getSettings().setJavaScriptEnabled(true);// 可用JavaScript

        WebSettings webSettings = wv.getSettings();
        int dpi = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity mDenstity = WebSettings.ZoomDensity.MEDIUM;
        // Low-density screens get CLOSE, medium gets MEDIUM and high gets FAR. Any other density
        // keeps the MEDIUM default set above.
        switch (dpi){
            case DisplayMetrics.DENSITY_LOW:
                mDenstity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                mDenstity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                mDenstity=WebSettings.ZoomDensity.FAR;
                break;



        }
        webSettings.setDefaultZoom(mDenstity);

        wv.setHorizontalScrollBarEnabled(false);//水平不显示
        wv.setVerticalScrollBarEnabled(false); //垂直不显示

        wv.setInitialScale(100);//初始为100%
        // This page has to define $.plot and DrawIngColor, since showReport and showBar call them
        // by name.
        wv.loadUrl("file:///android_asset/WebSiteFlot/HTMLPage.htm");

        selectCarButton = (Button)findViewById(R.id.overview_selectcar_button);
        ReportformButton = (Button)findViewById(R.id.overview_report_form_button);
        recordButton = (Button)findViewById(R.id.overview_record_button);
        selectcityButton = (Button)findViewById(R.id.overview_cityselect_button);

        LimitTextView = (TextView)findViewById(R.id.overview_limit_textview);
        weatherTextView = (TextView)findViewById(R.id.overview_watch_textView);
        plateteTextView = (TextView)findViewById(R.id.overview_plate_textView);
        fuelmessageTextView = (TextView)findViewById(R.id.overview_fuelmessage_textView);
        totalfuelTextView = (TextView)findViewById(R.id.overview_totalfuel_textview);
        paimingTextView =(TextView)findViewById(R.id.overview_paiminag_textView);

        todayImageView = (ImageView) findViewById(R.id.overview_toady_imageView);
        tomorrowImageView = (ImageView) findViewById(R.id.overview_tomorrow_imageView);
        afterImageView = (ImageView) findViewById(R.id.overview_after_imageView);

        calendarButton = (Button)findViewById(R.id.overview_calendar_ImageView);
        sinaImageButton = (ImageButton) findViewById(R.id.overview_sina_Imagebutton);

        timeselectspSpinner = (Spinner) findViewById(R.id.overview_timeselect_spinner);
        // The year spinner redraws the monthly line chart and the per-type bar chart. The fuel
        // spinner reruns total for the chosen period.
        timeselectspSpinner.setOnItemSelectedListener(new SpinnerListener());

        fuelselectSpinner = (Spinner) findViewById(R.id.overview_fuelselect_spinner);
        fuelselectSpinner.setOnItemSelectedListener(new FuelSpinnerListener());

        // Each button gets its own haveCarClick instance, which picks the target screen by view
        // id.
        selectCarButton.setOnClickListener(new haveCarClick());
        recordButton.setOnClickListener(new haveCarClick());
        selectcityButton.setOnClickListener(new haveCarClick());
        sinaImageButton.setOnClickListener(new haveCarClick());
        ReportformButton.setOnClickListener(new haveCarClick());

        // These null checks keep the open helpers when onRestart calls initHaveCar again.
        if(cardb==null){
            cardb = new carName(this);//车辆类
        }

        if(spenddb==null){
            spenddb=new spendData(this);
        }

        // spenddb must already be set before addyear runs, because addyear queries it. The
        // spinners must have their adapter before total reads fuelselectSpinner's selected item.
        showCity();//菜单选择城市
        showLicenseplate();//显示车牌号

        //配置油耗年份spinner数据
        addyear();



        //异步天气
        new carWeather().execute("");

            // total computes the fuel texts and stores its figures in static publicData fields.
            // getOilData sends publicData.totalL, so it uses whatever value has been stored when
            // its background step runs.
            new total().execute("");



        //油耗排名
        new getOilData().execute("");

    }


    private void showCity()
    {
        SharedPreferences sPreferences = getSharedPreferences(
                getResources().getString(R.string.locactionSave), MODE_PRIVATE);
        // The default "" means no city has been saved, and that case shows only the arrow.
        String city = sPreferences.getString("city", "");

        if(city.length()<=0)
        {
            selectcityButton.setText("▼");
        }
        else
        {
            // Names longer than five characters are cut to their first five before the arrow is
            // added; a seven-character name shows characters one to five plus ▼.
            if(city.length()>5)
                city = city.substring(0, 5);
            selectcityButton.setText(city+"▼");
        }
        Log.e("shwocity",city);
    }

    /**
     * 显示当前车辆车牌
     */
    private void showLicenseplate()
    {
        try{
            String plateId = new publicData().getCurrentcarId(this);
            if(cursor!=null){
                cursor.close();
                cursor=null;
            }
            cursor = cardb.selectforId(plateId);
            // The moveToFirst result is not checked. If no row matches the id, getString throws
            // and the outer catch leaves every view as it was.
            cursor.moveToFirst();

            int show_int = cursor.getColumnIndex("isshow");
            String show = cursor.getString(show_int);
            // An isshow value of "0" marks a removed car. Only a toast is shown, and the button,
            // plate and limit texts keep their previous contents.
            if (show.equals("0")) {
                //显示已删除
                Toast toast = null;
                toast = Toast.makeText(this, "当前车辆已被删除！",Toast.LENGTH_LONG);
                toast.show();
            }
            else
            {
                //车辆名称
                int selectcar_int = cursor.getColumnIndex("car_Name");
                String selectcar = cursor.getString(selectcar_int);

                // Same five-character cut as the city button, so a long name fits on the button.
                if(selectcar.length()>5)
                    selectcar = selectcar.substring(0, 5);
                selectCarButton.setText(selectcar);

                //车头
                int carcode_1_int = cursor.getColumnIndex("carcode_1");
                String carcode_1 = cursor.getString(carcode_1_int);

                //车牌
                int carcode_2_int = cursor.getColumnIndex("carcode_2");
                String carcode_2 = cursor.getString(carcode_2_int);

                //车尾
                int carcode_3_int = cursor.getColumnIndex("carcode_3");
                String carcode_3 = cursor.getString(carcode_3_int);




                //显示车牌号码
                plateteTextView.setText(carcode_1 + carcode_2 + carcode_3);

                //判断是否北京
                try{
                    // The limit lookup runs only when the plate's first part contains 京. Every
                    // other plate, or an error while testing it, empties the limit text.
                    if (carcode_1.indexOf("京") >= 0) {
                        //通过API获取北京限行数据
                        new carLimit().execute("");

                    }
                    else
                    {
                        LimitTextView.setText("");
                    }
                }catch (Exception e)
                {
                    LimitTextView.setText("");
                    Log.e("是否是京牌","...............异常.............");
                }
            }
        }catch (Exception e)
        {

        }
    }

    /**
     * 获取年份
     */
    private void addyear()
    {
        try {
            if(spendCursor!=null){
                spendCursor.close();
                spendCursor=null;
            }

            // Reads every spending row and keeps the first four characters of its dt value. If dt
            // is shorter than four characters, substring throws and the catch leaves the spinners
            // without a new adapter.
            spendCursor=spenddb.select();
            String[] year=new String[spendCursor.getCount()];
            spendCursor.moveToFirst();
            int i = 0;
            while (spendCursor.isAfterLast() == false)
            {
                int dt_int = spendCursor.getColumnIndex("dt");
                year[i] = spendCursor.getString(dt_int).substring(0, 4);
                i++;
                spendCursor.moveToNext();
            }
            // Rows from years A, A and B give year = [A, A, B]. selectyear turns that into
            // [last-year label, A, B].
            if(year.length>0){
                yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_white, selectyear(year));
                yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeselectspSpinner.setAdapter(yearAdapter);
                fuelselectSpinner.setAdapter(yearAdapter);
            }
            else
            {
                // With no spending rows at all, both spinners still offer the last-year entry, so
                // total and the charts always have something selected.
                final String[] selectyear = {
                        getResources().getString(R.string.lastyear)
                };
                yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_white, selectyear);
                yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                timeselectspSpinner.setAdapter(yearAdapter);
                fuelselectSpinner.setAdapter(yearAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    //配置下拉列表年份
    private String[] selectyear(String[] str)
	{
		// Slot 0 always holds the last-year label, and select counts the filled slots. Each new
		// year is appended in first-seen order, so [A, A, B] fills three of four slots.
		int select = 0;
		boolean is;
		String[] haveStrings = new String[str.length + 1];
		haveStrings[0] = getResources().getString(R.string.lastyear);
		select++;
		for (int i = 0; i < str.length; i++) {
			is = false;
			// The scan also covers the unfilled null slots. equals(null) is false, so they never
			// count as a match.
			for (int d = 0; d < haveStrings.length; d++) {
				if(str[i].equals(haveStrings[d]))
				{
					is=true;
					Log.e("have", "....................."+i);
				}
			}
			//是否有
			if(!is){
				Log.e("have", ".....................add");
				haveStrings[select] = str[i];
				select++;
			}
		}
		// Copies only the filled slots, dropping the nulls left by skipped duplicates.
		String[] array = new String[select];
		for(int d=0;d<select;d++)
		{
			array[d]=haveStrings[d];
		}
		return array;
	}



    @Override
    protected void onDestroy() {
        // Each cursor is closed before the helper that produced it, and every field is nulled so a
        // second call finds nothing to close.
        if(cursor!=null){
            cursor.close();
            cursor=null;
        }

        if(cardb!=null){
            cardb.close();
            cardb=null;
        }

        if(spendCursor!=null){
            spendCursor.close();
            spendCursor=null;
        }

        if(spenddb!=null){
            spenddb.close();
            spenddb=null;
        }

        super.onDestroy();
    }




    @Override
    protected void onPause() {
        super.onPause();

        StatService.onPause(this);
    }


    /**
     * 显示报表
     * @param start
     * @param month
     */
    private void showReport(String start ,double[] month)
    {
        // montharray is indexed by calendar month, and so is month from listadddataForYear. Point
        // i therefore pairs month i+1's date with that month's total.
        String[] montharray = getYearArray(start);

        Log.e("starttime", start);
        String arraydata = "";
        for(int i=0;i<month.length;i++)
        {
            if (i == 0) {
                // Each point becomes a two-element array of the timestamp, quoted as a string, and
                // the amount. For example, 120.5 for a month gives [ '<ms>', 120.5].
                arraydata += "[ '" + getUTC(montharray[i]) + "', "+month[i]+"]";
            } else {
                arraydata += ", [ '" + getUTC(montharray[i]) + "', "+month[i]+"]";
            }
        }
        // Builds a one-series array with an empty label, which is passed as the second argument of
        // $.plot on the page.
        String data = "[{\"label\": \"" + "" + "\" , \"data\": [" + arraydata + "]}]";



        Log.e("showReport", "year :"+start);
        Log.e("showReport", "javascript:$.plot(\"" + "" + "\" , " + data + " , \"" + "" + "\")");
        // The first and third arguments are empty strings. The whole data literal is inlined into
        // the URL, so values must stay plain numbers.
        wv.loadUrl("javascript:$.plot(\"" +"" + "\" , " + data + " , \"" + "" + "\")");


    }

    private String[]  getYearArray(String start)
    {
        // Needs start as yyyy-MM-dd. If parsing fails, the catch returns 12 nulls.
        String[] montharray = new String[12];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(start);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int m;
            int y;
            for (int i = 0; i < 12; i++) {
                y = calendar.get(calendar.YEAR);
                m = calendar.get(calendar.MONTH) + 1;

                // Slots are filled by month number, not loop order. A start of Y-05-01 fills slots
                // 4 to 11 with "Y-5-01" to "Y-12-01", then slots 0 to 3 with year Y+1.
                montharray[m - 1] = y + "-" + m + "-01";

                Log.e("getyearArray", montharray[m - 1]+"");

                // MONTH is zero-based while m is one-based, so setting it to m moves to the next
                // month. At m = 12 the lenient Calendar rolls over to January of the next year.
                calendar.set(Calendar.MONTH, m);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return montharray;
    }

    private long getUTC(String y)
    {
        long time=0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date  date = sdf.parse(y);
            // The date is parsed in the device's time zone and moved forward eight hours. On a
            // UTC+8 device, local midnight, which is 16:00 UTC the day before, becomes 00:00 UTC
            // of the same day.
            date.setHours(date.getHours()+8);
            time = date.getTime() ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * 显示油耗图表
     * @param cost
     */
    private void showBar(double[] cost)
    {
        Log.e("showbar", "bbbbbbbbbbbbbbb");
        String costString = "";
        // Joins the amounts with commas and no trailing comma. {10.0, 0.0, 5.5} becomes
        // "10.0,0.0,5.5".
        for (int i = 0; i < cost.length; i++) {
            costString += cost[i] ;

            if (i != cost.length - 1) {
                costString += ",";
            }
        }
        Log.e("showbar",costString);
        // The joined string is passed as one quoted argument, so the page function has to split
        // it. Its order follows R.array.spendtype.
        wv.loadUrl("javascript:DrawIngColor(\"" + costString + "\")");
    }

    class FuelSpinnerListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Every selection, including the one made when the adapter is set, starts a fresh
            // total task, so the fuel texts follow the chosen period.
            new total().execute("");
        }


        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

        class SpinnerListener implements AdapterView.OnItemSelectedListener {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The spinner entries are the last-year label or four-character years taken from
                // dt.
                String year = timeselectspSpinner.getSelectedItem().toString();
                if (year.equals(getResources().getString(R.string.lastyear))) {
                    // For the last-year entry the chart starts at publicData.getLastyear01. A
                    // plain year starts at January 1 of that year.
                    showReport(new publicData().getLastyear01(), listadddataForYear(year));
                } else {
                    showReport(year + "-01-01", listadddataForYear(year));
                }
            }

            /**
             * Adds up the chosen year's costs in two ways: by month, which is returned for the
             * line chart, and by spend type in R.array.spendtype order, which is drawn as a bar
             * chart straight away. A type that matches no entry in that array counts toward its
             * month only. For "last year", rows of the month a year ago, before the chart's first
             * month, count toward their type only, as do rows whose month cannot be read.
             */
            private double[] listadddataForYear(String year) {
                Cursor cursor;
                double[] yeararray = new double[12];
                String[] typeArray = getResources().getStringArray(R.array.spendtype);
                double[] typeCost = new double[typeArray.length];
                String start = "";

                // start is set only in the last-year branch. For a plain year it stays "", and
                // every dt compares >= "".
                if (year.equals(getResources().getString(R.string.lastyear))) {
                    cursor = spenddb.selectLastyear(new publicData().getCurrentcarId(main.this));
                    start = new publicData().getLastyear01();
                } else {
                    cursor = spenddb.selectforyear(new publicData().getCurrentcarId(main.this), year);
                }
                int type_int;
                int cost_int;
                int dt_int;
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    dt_int = cursor.getColumnIndex("dt");
                    String dt = cursor.getString(dt_int);
                    int month = String2int(dt);
                    cost_int = cursor.getColumnIndex("COST");
                    String cost_str = cursor.getString(cost_int);
                    double cost = Double.parseDouble(cost_str);

                    type_int = cursor.getColumnIndex("TYPE");
                    String type = cursor.getString(type_int);
                    for (int i = 0; i < typeArray.length; i++) {
                        if (typeArray[i].equals(type)) {
                            typeCost[i] = typeCost[i] + cost;
                        }
                    }

                    // Rows with month 13, meaning the month could not be read, are kept out of
                    // yeararray. Their cost was already added to its type above.
                    if (dt.compareTo(start) >= 0 && month <= 12)
                        yeararray[month - 1] = yeararray[month - 1] + cost;
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Drawing the bar chart here means each year selection redraws both charts from a
                // single pass over the rows.
                showBar(typeCost);
                return yeararray;
            }

            private int String2int(String str) {
                // 13 is the value returned when the month cannot be read. The caller skips any
                // month above 12.
                int month = 13;
                try {
                    int dash = str.indexOf("-");
                    // Takes the two characters after the first dash, so "Y-07-11" gives 7. With no
                    // dash, indexOf returns -1 and the first two characters are parsed instead.
                    String m = str.substring(dash + 1, dash + 3);
                    month = Integer.parseInt(m);
                } catch (Exception e) {
                }
                return month;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        }



    class addcarClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.addcar_add_imageButton:
                {
                    Log.d("addcar", "click");
                    Intent addCarinIntent = new Intent(main.this, AddCar.class);
                    startActivity(addCarinIntent);
                }
            }
        }
    }


    /**
     * 北京限行尾号查询
     * @param
     */
    private class carLimit extends AsyncTask<String, Object, String>
    {
        @Override
        protected String doInBackground(String... params) {

            // Any failure returns "". onPostExecute then fails to parse it as JSON, and its catch
            // empties the limit text.
            String s = "";
            try {
                // 指定WebService的命名空间和调用的方法名
                SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);

                // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);

                envelope.bodyOut = rpc;
                // 设置是否调用的是.Net开发的WebService
                envelope.dotNet = true;
                //等价于envelope.bodyOut = rpc;
                envelope.setOutputSoapObject(rpc);
                HttpTransportSE ht = new HttpTransportSE(URL);
                ht.debug = true;
                ht.call(SOAP_ACTION, envelope);

                Log.d("限行尾号", "-----------"
                        + envelope.getResponse().toString() + "------------");

                s = envelope.getResponse().toString();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {

            try {

                // The response is expected to be a JSON object with string fields num1 and num2.
                JSONObject jsonObject = new JSONObject(result);
                Log.e("return", "-------------------" + jsonObject.getString("num1") + "," + jsonObject.getString("num2"));
                Limit lm = new Limit();
                lm.setLimit(jsonObject.getString("num1"), jsonObject.getString("num2"));
                LimitTextView.setText("今日尾号"+  Limit.LimitNumber1 + "和" + Limit.LimitNumber2 + "限行");
                // The non-short-circuit | evaluates both sides. A null LimitNumber1 therefore
                // throws, and the catch empties the text instead of showing the underscores.
                if  (Limit.LimitNumber1==null | Limit.LimitNumber1.equals("")) {
                    LimitTextView.setText("今日尾号" +  "_" + "和" + "_" + "限行");
                }

            } catch (Exception e) {
                LimitTextView.setText("");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 天气
     * @param
     */

    private class carWeather extends AsyncTask<String,Object, String>
    {
        @Override
        protected String doInBackground(String... params) {
            String s="";
            try{

                // 指定WebService的命名空间和调用的方法名
                SoapObject rpc = new SoapObject(NAMESPACE, WEATHER_NAME);

                SharedPreferences sPreferences = getSharedPreferences(
                        getResources().getString(R.string.locactionSave),MODE_PRIVATE);
                // Sends the saved city name, or "" when none has been saved, as the name property.
                String city = sPreferences.getString("city","");

                rpc.addProperty("name", city);

                // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);

                envelope.bodyOut = rpc;
                // 设置是否调用的是.Net开发的WebService
                envelope.dotNet = true;
                // 等价于envelope.bodyOut = rpc;
                envelope.setOutputSoapObject(rpc);
                HttpTransportSE ht = new HttpTransportSE(URL);
                ht.debug = true;
                ht.call(WEATHER_SOAP_ACTION, envelope);
                Log.e("天气预报返回信息", "-----------"+ envelope.getResponse().toString() + "------------");
                s = envelope.getResponse().toString();

            }catch(Exception e)
            {
                e.printStackTrace();
            }

            return s;
        }
        @Override
        protected void onPostExecute(String result) {
            try{
                JSONObject jsonObject = new JSONObject(result);
                // The response must hold carwash, icon_1 to icon_3 and date_1. If any key is
                // missing, getString throws and the empty catch leaves all weather views
                // unchanged.
                String wash = jsonObject.getString("carwash");
                String icon_1 = jsonObject.getString("icon_1");
                String icon_2 = jsonObject.getString("icon_2");
                String icon_3=jsonObject.getString("icon_3");
                String date_1 = jsonObject.getString("date_1");
                Log.e("天气预报","洗车指数: " + wash+" 天气1: "+icon_1 + " 天气2: " + icon_2 + " 天气3: " + icon_3);

                // An empty value, or the literal text null in either case, is shown as --.
                if(wash==null | wash.equals("")| wash.equals("null")| wash.equals("NULL"))
                {
                    weatherTextView.setText("--");
                }
                else
                {
                    weatherTextView.setText(wash);
                }

                todayImageView.setImageResource(getimage(icon_1));
                tomorrowImageView.setImageResource(getimage(icon_2));
                afterImageView.setImageResource(getimage(icon_3));
                //重汇网络日期
                calendarButton.setText(getDay(date_1));
                // date_1 from the server is handed to publicData.settodayNetTime after the
                // calendar button shows its day part.
                new publicData().settodayNetTime(date_1);
            }
            catch (Exception e)
            {

            }
            super.onPostExecute(result);
        }

        /**
         * Returns the text after the second dash, so "Y-05-09" gives "09". With only one dash it
         * returns everything after that dash. A null input returns "" through the catch.
         */
        private String getDay(String date_1) {
            String day="";
            try {
                String month = date_1.substring(date_1.indexOf("-")+1, date_1.length());
                day = month.substring(month.indexOf("-") + 1, month.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return day;
        }
        private int getimage(String id) {
            // Any code not listed keeps the d00 image.
            int image = R.drawable.d00;
            if (id.equals("d00")) {
                image = R.drawable.d00;
            }
            else if (id.equals("d01")) {
                image = R.drawable.d01;
            }
            else if (id.equals("d05")) {
                image = R.drawable.d05;
            }
            else if (id.equals("d06")) {
                image = R.drawable.d06;
            }
            else if (id.equals("d08")) {
                image = R.drawable.d08;
            }
            else if (id.equals("d01")) {
                image = R.drawable.d01;
            }
            else if (id.equals("d16")) {
                image = R.drawable.d16;
            }
            else if (id.equals("d18")) {
                image = R.drawable.d18;
            }
            else if (id.equals("d20")) {
                image = R.drawable.d20;
            }
            return image;
        }


    }


    class haveCarClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
                case R.id.overview_selectcar_button:
                    //选择车辆
                    startActivity(new Intent(main.this, selectCar.class));
                    break;

                case R.id.overview_record_button:
                    //添加加油
                    startActivity(new Intent(main.this, addFuel.class));
                    break;
                case R.id.overview_cityselect_button:
                    //选择城市
                    startActivity(new Intent(main.this, selectcity.class));
                    break;
                case R.id.overview_sina_Imagebutton:
                    // openList is set before the share and report screens are opened, for
                    // MeldeBexSecretaryActivity to read.
                    MeldeBexSecretaryActivity.openList = true;
                    startActivity(new  Intent(main.this ,sinaweibo.class));
                    // Logs event "C002" with its label for Baidu Mobile Stats after the share
                    // screen has been started.
                    StatService.onEvent(main.this,"C002","首页分享按钮");
                    break;
                case R.id.overview_report_form_button:
                    MeldeBexSecretaryActivity.openList = true;
                    startActivity(new Intent(main.this,baobiao_top.class));
                    break;
            }
        }
    }


    /**
     * 加油总升多少升，千米多少千米计算油耗
     */
    private class total extends AsyncTask<String,Object, String> {
        /**
         * jisuan writes these fields on each pass. totalKM is never reset, so it ends as the
         * highest mileage seen in both passes.
         */
        double mileage_single = 0.0;
        String refult;
        int refult_int;
        String mileage;
        int mileage_int;
        double refult_single;
        double totalL = 0.0;
        double totalKM = 0;
        double totalGap = 0;

        @Override
        protected String doInBackground(String... params) {
            spendData spdb=null;
            Cursor cursor=null;
            try {
                // The first pass covers all of the current car's rows and gives the all-time
                // average. allGap is taken before the second pass overwrites totalGap.
                spdb = new spendData(main.this);
                //获取车辆数据
                cursor = spdb.selectForIdASC(new publicData().getCurrentcarId(main.this));


                jisuan(cursor);
                String allGap = totalGap + "";

                DecimalFormat dcmFmt=new DecimalFormat("0.0");
                //计算平均油耗
                double average=totalL / (totalGap)* 100;

                String allavg =dcmFmt.format(average);

                // No rows gives 0/0, which is NaN. Fuel with a single odometer reading divides by
                // 0 and gives Infinity. Both are shown as --.
                if (Double.isNaN(average) | Double.isInfinite(average)) {
                    allavg="--";
                }

                //关闭资源
                if(cursor!=null){cursor.close();cursor=null;}
                if(spdb!=null){spdb.close();spdb=null;}

                // The second pass uses a new helper and only the period chosen in the fuel
                // spinner.
                spdb = new spendData(main.this);
                if(fuelselectSpinner.getSelectedItem().toString().equals(getResources().getString(R.string.lastyear))) {
                    cursor=spdb.selectLastyearASC(new publicData().getCurrentcarId(main.this));
                }
                else
                {
                    cursor=spdb.selectforyearASC(new publicData().getCurrentcarId(main.this), fuelselectSpinner.getSelectedItem().toString());
                }
                jisuan(cursor);

                average=totalL / (totalGap)* 100;
                String fuel = dcmFmt.format(totalL);
                String avg = dcmFmt.format(average);
                if (Double.isNaN(average) | Double.isInfinite(average)) {
                    avg="--";
                }

                String yellow = "<font color=\"#ffbb00\">";
                String whiet = "</font>";

                String showMessge = "";
                // The font tags colour each value. onPostExecute renders the text with
                // Html.fromHtml.
                showMessge += "平均油耗: " + yellow + avg + "L/100KM "; // 显示

                showMessge += whiet + "里程: " + yellow + totalGap + "KM  "; // 显示

                showMessge += whiet + "油耗: " + yellow + fuel + "L \r\n" ; // 显示

                // onPostExecute splits the message at this label, so the all-time average goes to
                // its own TextView.
                showMessge += "总平均油耗: " + yellow + allavg + "L/100KM"; // 显示

                //分享
                new publicData().setMileage(totalKM);
                publicData.shareMessage = showMessge;
                //正好的平均油耗
                publicData.avgL = avg;
                //取得总平均油耗
                publicData.totalL = allavg;
                publicData.allMileage = allGap;
                return showMessge;
            } catch (Exception e) {
                e.printStackTrace();

            }finally {
                if(spdb!=null){spdb.close();}
                if(cursor!=null){cursor.close();}
            }
            // Reached only after an exception, such as a non-numeric REFULT or MILEAGE. The empty
            // result makes the split in onPostExecute throw, so the views keep their old text.
            return "";
        }

        /**
         * Fills of 40, 35 and 30 L of the first spend type at 1000, 1500 and 2000 km give totalL =
         * 105 − 30 = 75 and totalGap = 2000 − 1000 = 1000.
         */
        private void jisuan(Cursor cursor) {
            //清空数值
            totalL = 0.0;


            double maxKM = 0.0;
            double minKm = 0.0;
            String type;
            boolean first=true;
            double lastL = 0.0;
            int type_int;
            String[] typeArray= getResources().getStringArray(R.array.spendtype);

            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {

                //计算油耗走路程
                refult_int = cursor.getColumnIndex("REFULT");
                refult = cursor.getString(refult_int);

                type_int = cursor.getColumnIndex("TYPE");
                type = cursor.getString(type_int);


                //累计加油量
                if (refult.length() > 0 & type.equals(typeArray[0])) {
                    refult_single = Double.parseDouble(refult);
                    totalL = totalL + refult_single;
                    lastL = refult_single;
                }

                mileage_int = cursor.getColumnIndex("MILEAGE");
                mileage = cursor.getString(mileage_int);
                // Mileage is taken from every row type, so a non-fuel row with an odometer value
                // still widens the distance range.
                if (mileage.length() > 0) {
                    mileage_single = Double.parseDouble(mileage);
                    //显示最大千米
                    if (mileage_single > totalKM) {
                        totalKM = mileage_single;
                    }



                    //第一次赋值
                    if (first & mileage_single > 0) {
                        maxKM = mileage_single;
                        minKm = mileage_single;
                        first=false;
                    }
                    //最大值
                    if (mileage_single > maxKM) {
                        maxKM = mileage_single;
                    }

                    //最小值
                    if (mileage_single < minKm & mileage_single > 0)
                    {
                        minKm = mileage_single;
                    }

                }
                cursor.moveToNext();
            }


            Log.e("油量计算", "总油量" + totalL +"最后一次加油: "+lastL+ "+++++++++++++++++++++");
            // Removes the last fill's liters from the total. Distance is the span between the
            // lowest and highest positive readings, and is 0 when there are none.
            totalL = totalL - lastL;
            //计算两点路程
            totalGap = maxKM - minKm;
        }

        @Override


            protected void onPostExecute(String result) {
                try {
                    // Splits at the label added last in doInBackground. If the label is missing,
                    // indexOf gives -1, substring throws and the empty catch skips the update.
                    int len = result.indexOf("总平均油耗:");
                    String fuel = result.substring(0, len);
                    String totalfuel=result.substring(len);
                    fuelmessageTextView.setText(Html.fromHtml(fuel));
                    totalfuelTextView.setText(Html.fromHtml(totalfuel));

                    //新加油后上传油耗
                    if(publicData.newAddOil) {
                        if (new publicData().getCurrentprdId(main.this).length() > 0) {
                            if (!publicData.totalL.equals("--")) {
                                new upOilData().execute("");
                                publicData.newAddOil = false;
                            }else
                            {
                                Log.e("发送油耗", "不符合发送条件3");
                            }
                        }else
                        {
                            Log.e("发送油耗", "不符合发送条件2");
                        }
                    }else
                    {
                        Log.e("发送油耗", "不符合发送条件1");
                    }
                }
                catch (Exception e)
                {}


                super.onPostExecute(result);
            }

    }


    /**
     * 加油排名
     */
    private class getOilData extends AsyncTask<String,Object, String> {
        @Override
        protected String doInBackground(String... params) {
            String str=null;
            try {
                // 指定WebService的命名空间和调用的方法名
                SoapObject rpc = new SoapObject(NAMESPACE, GETOIL_NAME);
                // Identifies the client type and prdid, and sends the stored all-time average as
                // consume.
                rpc.addProperty("type", "Android");
                String prdid = new publicData().getCurrentprdId(main.this);
                rpc.addProperty("prdid", prdid);
                // Any non-numeric totalL, such as "--" or a value not yet set, is sent as 0.0.
                if(publicData.isNum(publicData.totalL))
                {
                    rpc.addProperty("consume",publicData.totalL);
                }else
                {
                    rpc.addProperty("consume","0.0");
                }



                // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);

                envelope.bodyOut = rpc;
                // 设置是否调用的是.Net开发的WebService
                envelope.dotNet = true;
                // 等价于envelope.bodyOut = rpc;
                envelope.setOutputSoapObject(rpc);
                HttpTransportSE ht = new HttpTransportSE(URL);
                ht.debug = true;
                ht.call(GETOIL_SOAP_ACTION, envelope);

                // If the call fails, str stays null. onPostExecute's catch then empties the rank
                // text.
                str=envelope.getResponse().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                Log.e("油耗排名返回结果",result);

                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                // Only code "1" with a message other than "0" shows a rank. Every other reply
                // empties the text.
                if(code.equals("1")) {
                    String message = jsonObject.getString("message");


                    if(!message.equals("0"))
                    {
                        paimingTextView.setText(message);
                    }
                    else
                    {
                        paimingTextView.setText("");
                    }
                }else
                {
                    paimingTextView.setText("");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                paimingTextView.setText("");
            }
            super.onPostExecute(result);
        }
    }


    /**
     * 上传油耗
     */
    private class upOilData extends AsyncTask<String,Object, String> {


        @Override
        protected String doInBackground(String... params) {
            String str =null;

            try {
                Log.e("上传加油", ".................. " +publicData.totalL+" .................");
                SoapObject rpc = new SoapObject(NAMESPACE, ADDOIL_NAME);

                rpc.addProperty("type", "Android");

                String prdid = new  publicData().getCurrentprdId(main.this);

                rpc.addProperty("prdid", prdid);
                // Sends the all-time average that total stored; total starts this task only when
                // that value is not --.
                rpc.addProperty("consume", publicData.totalL);

                SoapSerializationEnvelope envelope = new
                        SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.bodyOut = rpc;
                envelope.dotNet = true;

                envelope.setOutputSoapObject(rpc);
                HttpTransportSE ht = new
                        HttpTransportSE(URL);
                ht.debug = true;
                ht.call(ADDOIL_SOAP_ACTION, envelope);
                Log.d("上传油耗返回结果", envelope.getResponse().toString());
                str = envelope.getResponse().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // The reply is parsed for code and message, but the screen is not changed either
                // way. A parse failure is only logged.
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("message");

            } catch (Exception e) {
                e.printStackTrace();


            }
            super.onPostExecute(result);
        }
    }


}
