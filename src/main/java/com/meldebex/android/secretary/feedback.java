/*
 * Sends the user's feedback text and optional contact to a SOAP web service and reports the
 * result. Submitting a non-empty message shows the progress dialog and starts submitThread.
 * doInBackground gathers the device id, model and OS release through publicData, sends them with
 * the message and returns the response text. onPostExecute dismisses the dialog, parses that text
 * as JSON and treats a code of "1" as success. Third-party statistics are told of each resume and
 * pause.
 */
package com.meldebex.android.secretary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.meldebex.android.secretary.data.publicData;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class feedback extends Activity  implements View.OnClickListener{
	
	/* 定义全局变量 */
    private static final String URL = "http://api.autoapp.example/secretary/ws.php";
    private static final String NAMESPACE = "http://api.autoapp.example/";  //命名空间
    private static final String METHOD_NAME = "receiveSuggestion";       //接口名称
    /**
     * The SOAPAction value is the namespace followed by the method name.
     */
    private static final String SOAP_ACTION = NAMESPACE+METHOD_NAME;
       
	//定义组件
	Button backButton;
	Button submitButton;
	/**
	 * Shared by onClick and the background task, and dismissed on every result path.
	 */
	ProgressDialog pd;
	
	EditText submitmessageEditText;
	EditText mailEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		 init();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this); //第三方统计
     }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this); 
    } 
	

	private void init(){
		
		backButton=(Button)findViewById(R.id.feedback_back_button);
		submitButton=(Button)findViewById(R.id.feedback_submit_button);
		submitmessageEditText=(EditText)findViewById(R.id.feedback_message_editText);
		mailEditText=(EditText)findViewById(R.id.feedback_mail_editText);
		pd=new ProgressDialog(this);
		
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		
	 }
	

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==backButton.getId()){
			super.onBackPressed();
		}else if(id ==submitButton.getId()){
			// An empty message only shows a toast, and nothing is sent.
			if(submitmessageEditText.getText().toString().length()>0){
			   pd.setMessage("发送反馈信息");
			   pd.show();
			   new submitThread().execute("");
			}else{
		    	 Toast.makeText(this, "请输入反馈内容！",3000).show();
		    }
		}
		
	}
	
	/* 发送线程 */
	private class submitThread extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... arg0) {
			String  result="";
			try{
				
				  /* 构建SoapObject对象 */
	             SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
	             
	             /* 设置用户默认参数 */
	             publicData Pdata=new publicData();
	             String  id   = Pdata.getIMEI(feedback.this);
	             String  type = Pdata.getDevicemodel();
	             String  os   = Pdata.getVersion_release();
	             String appName = "carSecretary";
	             
	             String message = submitmessageEditText.getText().toString();
	             String mail = mailEditText.getText().toString();
	             String v ="1.2";
	             
	             /* 定义日志信息 */
	             Log.e("发送信息","id:"+id+" type:"+"Android"+" mac_type:"+type+" message:"+message+" os:"+os+" appname:"+appName+" contact:"+mail+"v:"+v);
	             
	                
	             /* 设置参数，将数据填入SoapObject */
	             rpc.addProperty("type", "Android");   //设备类型
	             rpc.addProperty("mac_id"   ,id );   //IMEI
	             rpc.addProperty("mac_type" ,type);    //设 备型号
	             rpc.addProperty("mac_os"   ,os);      //Android OS
	             rpc.addProperty("app"      ,appName);        //软件名称:车秘书
	             rpc.addProperty("message"           ,message);      //发送内容
	             rpc.addProperty("v", v);    //版本号
	             rpc.addProperty("contact"       ,mail);      //联系方式
	                
	                
	             /* 生成SoapSerializationEnvelope实例 */
	             SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	                
	             /* 添加协议体 */
	             envelope.bodyOut = rpc;
	                
	             // Switches ksoap2 to its .NET-compatible serialization of the request.
	             envelope.dotNet = true;
	             envelope.setOutputSoapObject(rpc);
	                
	             //添加网络传输实例，参数为服务地址
	             HttpTransportSE ht = new HttpTransportSE(URL);
	             // Makes the transport keep the raw request and response text.
	             ht.debug = true;
	                
	             /*访问服务器 */
	             ht.call(SOAP_ACTION, envelope);
	            
	             
				 // The string form of the first response element is what onPostExecute parses as
				 // JSON.
				 result=envelope.getResponse().toString();  //获取返回结果
				
			  }
			catch(Exception e){
				 pd.dismiss();
				 e.printStackTrace();
				// An empty result makes the JSON parse fail, so the user sees the failure toast.
				result="";
			      }
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			try{
				
				Log.e("发送反馈返回", result);
				JSONObject  json_object    = new JSONObject(result);
				String code=json_object.getString("code") ;
				
				// Any code other than "1" counts as a failure, and the screen stays open.
				if(code.equals("1")){
					Toast.makeText(feedback.this,"反馈发送成功！",3000).show(); 
					// Closes the screen only after a successful send.
					feedback.this.onBackPressed();
				}else{
					Toast.makeText(feedback.this,"反馈发送失败！",3000).show(); 
				}
				
			}catch(Exception e){
				 pd.dismiss();
				 Toast.makeText(feedback.this,"反馈发送失败！",Toast.LENGTH_LONG).show();
			     e.printStackTrace();
			     Log.e("exception", "_______________________");
			}
			
			super.onPostExecute(result);
		}
		
	}

}
