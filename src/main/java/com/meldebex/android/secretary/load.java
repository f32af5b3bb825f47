/*
 * Splash screen that makes sure car-series data exists, sends a start-up request, and after a
 * pause routes to the guide on first start or to the main screen otherwise. onCreate checks the
 * carName table on the UI thread and, if it is empty, opens and closes DBManager. The wait thread
 * then makes the network call, sleeps two seconds and navigates, keeping that work off the UI
 * thread.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.meldebex.android.boot.remindUserService;
import com.meldebex.android.secretary.data.carName;
import com.meldebex.android.secretary.data.publicData;
import com.meldebex.android.secretary.service.DBManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class load extends Activity
{
	public DBManager dbHelper;
	/**
	 * Back is swallowed so the splash cannot be left before the thread finishes it.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	@Override
	protected void onPause()
	{
		
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load);
		//如果数据库车系为0，则添加本地数据库
		carName cdb=new carName(this);
		Cursor cursor=cdb.select();
		int	len = cursor.getCount();
		cursor.close();
		cdb.close();
		if(len<=0)
		{
		
			Log.e("车系", ".................添加本地车系数据库....................");
			dbHelper=new DBManager(this);
			dbHelper.openDatabase();
			dbHelper.closeDatabase();
		}
		new wait().start();
	}
	
	class wait extends Thread
	{
		public wait()
		{
			
		}
		@Override
		public void run()
		{
			
			publicData pd=new publicData();
			// Builds a GET request whose query carries the getFromDown and getIMEI values from
			// publicData. The response stream is opened and closed without being read, and any
			// failure is printed and skipped, so navigation still happens.
			String httpUrl="http://log.vendor.example/secret/android/loading?cf=";
			httpUrl+=pd.getFromDown()+"&id=";
			httpUrl+=pd.getIMEI(load.this);
			try {
				URL myurl = new URL( httpUrl); // 构造url
				HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
							conn.setDoInput(true); // 设置连接属性
							conn.connect();
							InputStream is = conn.getInputStream(); // 获得字节输入流
							Log.e("登录", ".........登录...........");
							is.close();// 低下载完关闭
							
						} catch (Exception e) {
							e.printStackTrace();
						}
			try
			{
				Thread.sleep(2000);
			} catch (Exception e)
			{
			}
			try
			{
				// Reads the first-start flag before recording the current time as the last use,
				// then starts remindUserService on every launch. On first start the database is
				// opened again and carName.addlist runs before the guide is shown.
				boolean firstStart=publicData.getFirstStart(load.this);
				String systemTime =new publicData().getSystemDataTime();
				publicData.setLastUserTime(load.this, systemTime);
				Log.e("程序第一次启动", String.valueOf(firstStart));
				startService(new Intent(load.this,remindUserService.class));
				if(firstStart)
				{
					dbHelper=new DBManager(load.this);
					dbHelper.openDatabase();
					dbHelper.closeDatabase();
					carName car=new carName(load.this);
					car.addlist();
					startActivity(new Intent(load.this,guide_main.class));	
				}else
				{
					startActivity(new Intent(load.this,
							MeldeBexSecretaryActivity.class));
				}
				// Finishing removes the splash from the back stack.
				finish();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
}
