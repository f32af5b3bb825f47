/*
 * Hosts three report activities as tabs of a TabHost, with three custom buttons standing in for
 * the tab indicators. Each button's listener swaps the button backgrounds, switches the tab,
 * records the current tab in mCurTab and sends a StatService event for that tab. Leaving the
 * screen by the cancel button, the image view or back applies a custom exit animation.
 */
package com.meldebex.android.secretary;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;

import com.baidu.mobstat.StatService;

public class baobiao_top extends TabActivity implements OnClickListener {
	Button cancelButton;
	TabHost tabHost;
	TabHost.TabSpec tongjiTab, bingtuTab, rankingTab;
	ImageView top2buttonImageView;
	Button[] bnBottom = new Button[3];
	/**
	 * Index of the button currently showing its pressed background; it starts at 0 by default.
	 */
	int mCurTab;

	/**
	 * Index-aligned with bnBottom and the tab order, so entry i holds the idle background of
	 * button i and pressResources holds its pressed one.
	 */
	private int[] normalResources = { R.drawable.tongji_button_back,
			R.drawable.baobiao_button_back, R.drawable.ranking };
	private int[] pressResources = { R.drawable.tongji_button_select,
			R.drawable.baobiao_button_select, R.drawable.ranking_press };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.baobiao_top);
		cancelButton = (Button) findViewById(R.id.bingtu_cancel_button);
		top2buttonImageView = (ImageView) findViewById(R.id.bingtu_top2bottom_imageView);

		cancelButton.setOnClickListener(this);
		top2buttonImageView.setOnClickListener(this);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tongjiTab = tabHost.newTabSpec("tab1");
		bingtuTab = tabHost.newTabSpec("tab2");
		rankingTab = tabHost.newTabSpec("tab3");
		// The content of each tab is a separate activity launched from its Intent.
		tongjiTab.setIndicator("1").setContent(new Intent(this, tongji.class));
		bingtuTab.setIndicator("2").setContent(new Intent(this, bingtu.class));
		rankingTab.setIndicator("3").setContent(new Intent(this, ranking.class));

		tabHost.addTab(tongjiTab);
		tabHost.addTab(bingtuTab);
		tabHost.addTab(rankingTab);

		bnBottom[0] = (Button) findViewById(R.id.top_tab_button_0);
		bnBottom[1] = (Button) findViewById(R.id.top_tab_button_1);
		bnBottom[2] = (Button) findViewById(R.id.top_tab_button_2);

		for (int i = 0; i < pressResources.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own index.
			final int tabIndex = i;
			bnBottom[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Resets the previous button first, so clicking the same button again still
					// leaves it pressed. On the first run from onCreate, mCurTab is still 0, so
					// button 0 is reset while button 1 becomes pressed.
					bnBottom[mCurTab].setBackgroundResource(normalResources[mCurTab]);

					bnBottom[tabIndex].setBackgroundResource(pressResources[tabIndex]);

					tabHost.setCurrentTab(tabIndex);

					mCurTab = tabIndex;
					switch(tabIndex){
					case 0:
						StatService.onEvent(baobiao_top.this, "C004", "报表_油耗总览");
						break;
					case 1:
						StatService.onEvent(baobiao_top.this, "C003", "报表_费用构成");
						break;
					case 2:
						StatService.onEvent(baobiao_top.this, "C005", "报表_油耗排行");
						break;
					}
				}

			});
		}

		// start on the second tab
		bnBottom[1].performClick();

	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==cancelButton.getId()){
			onBackPressed();
		}else if(id == top2buttonImageView.getId()){
			onBackPressed();
		}
	}
	
	@Override
    protected void onPause() {
      super.onPause();
      // Runs on every pause, so covering this screen with another activity also uses this
      // animation pair.
      overridePendingTransition(R.anim.in_no_move, R.anim.slide_up_in);
}
	@Override
	public void onBackPressed() {
		// The override must follow super.onBackPressed, which finishes the activity, for the
		// animation to apply to that finish.
		super.onBackPressed();
		overridePendingTransition(R.anim.in_no_move, R.anim.slide_up_in);
	}
}
