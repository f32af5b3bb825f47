/*
 * Shows one alert whose text is chosen from the static publicData.Synchronous status code, and
 * returns with a back press when OK is tapped.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.meldebex.android.secretary.data.publicData;

public class notice_dialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_dialog);
		dialog();
	}

	private void dialog() {
		String messageString;
		// Kept as the message when the code matches none of the branches below.
		messageString = "数据已经备份到网络上。";
		if (publicData.Synchronous == 0) {
			messageString = "备份成功";
		} else if (publicData.Synchronous == 1) {
			messageString = "备份失败。";
		} else if (publicData.Synchronous == 6 | publicData.Synchronous == 5) {
			messageString = "网络异常!";
		} else if (publicData.Synchronous == 2) {
			messageString = "还原成功";
		} else if (publicData.Synchronous == 3) {
			messageString = "还原失败";
		}
		else if(publicData.Synchronous == 4)
		{
			messageString = "没有可还原车辆。";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageString);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Backs out of this dialog-only activity so the caller reappears.
				onBackPressed();

			}
		});
		builder.create().show();

	}
}
