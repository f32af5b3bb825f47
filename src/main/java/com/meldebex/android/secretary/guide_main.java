/*
 * Shows a six-page introduction inside a ScrollerView, with each page inflated from its own layout
 * and holding a close image. Tapping any close image opens MeldeBexSecretaryActivity and finishes
 * this screen, so Back does not return to the guide. Page changes are reported to OnViewChanged,
 * which does nothing with them.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.meldebex.android.Slide.OnViewChangedListener;
import com.meldebex.android.Slide.ScrollerView;

public class guide_main extends Activity implements OnViewChangedListener,View.OnClickListener
{

	private ScrollerView container;
	private View view_1, view_2, view_3,view_4,view_5,view_6;
	private ImageView close1,close2,close3,close4,close5,close6;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_main);
		initView();
	}
	private void initView()
	{

		LayoutInflater inflater = LayoutInflater.from(this);  
		
		container=(ScrollerView) findViewById(R.id.guide_main_container);
		container.setOnViewChangedListener(this);
		// Pages are inflated without a parent and then added to the container in this order, which
		// sets their order in the guide.
		view_1 = inflater.inflate(R.layout.guide1, null); 
		view_2 = inflater.inflate(R.layout.guide2, null); 
		view_3 =inflater.inflate(R.layout.guide3, null); 
		view_4 =inflater.inflate(R.layout.guide4, null); 
		view_5 =inflater.inflate(R.layout.guide5, null); 
		view_6 = inflater.inflate(R.layout.guide6, null); 
		close1=(ImageView)view_1.findViewById(R.id.guide1_close_imageView);
		close2=(ImageView)view_2.findViewById(R.id.guide2_close_imageView);
		close3=(ImageView)view_3.findViewById(R.id.guide3_close_imageView);
		close4=(ImageView)view_4.findViewById(R.id.guide4_close_imageView);
		close5=(ImageView)view_5.findViewById(R.id.guide5_close_imageView);
		close6=(ImageView)view_6.findViewById(R.id.guide6_close_imageView);
		container.addView(view_1);
		container.addView(view_2); 
		container.addView(view_3);
		container.addView(view_4); 
		container.addView(view_5);
		container.addView(view_6); 
		close1.setOnClickListener(this);
		close2.setOnClickListener(this);
		close3.setOnClickListener(this);
		close4.setOnClickListener(this);
		close5.setOnClickListener(this);
		close6.setOnClickListener(this);
	}



	
	public void OnViewChanged(int toIndex)
	{
		
	}
	
	/**
	 * The same handler serves all six close images, so it does not check which view was tapped.
	 */
	public void onClick(View v)
	{
		startActivity(new Intent(this,MeldeBexSecretaryActivity.class));
		finish();
	}
}
