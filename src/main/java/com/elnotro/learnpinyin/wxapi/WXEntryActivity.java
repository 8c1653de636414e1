/*
 * Receives the WeChat SDK's callbacks for this app. onCreate builds an IWXAPI and passes the
 * launching intent to handleIntent, which calls back onReq or onResp on this activity. For a
 * response of type 1, read as a SendAuth.Resp, onResp maps the error code to a status string and
 * message. It hands these, with the authorization code, to MainActivity.WinxinLoginCallback and
 * closes the activity.
 */
package com.elnotro.learnpinyin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnotro.learnpinyin.CommonUtil;
import com.elnotro.learnpinyin.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	/**
	 * Created in onCreate.
	 */
	private IWXAPI api;
	private String code_code;
	String objName, func;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	    api.handleIntent(getIntent(), this);
	    Intent intent = getIntent();
	    
	    // func is read only when a non-empty object name extra is present; otherwise it stays
	    // null.
	    objName = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString());
	    if (objName != null && objName.length() > 0) {
	    	func = intent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString());
	    }
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}


	@Override
	public void onResp(BaseResp resp) {
		// Only type 1 responses are cast to SendAuth.Resp; any other type skips the callback and
		// just finishes.
		if (resp.getType() == 1) {
			code_code = ((SendAuth.Resp) resp).code;
			String RESPpp;
			// Status sent to the callback is "1" for OK, "2" for user cancel, and "0" for every
			// other code.
			String wzd = "0";
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				wzd = "1";
				Intent intent=new Intent(this,MainActivity.class);
				finish();
				RESPpp = "发送成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				wzd = "2";
				finish();
				RESPpp = "发送取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				// Denied, unsupported, communication and unknown codes all set result 20000 with
				// logintype "WeChat" and iscancel 1.
				Intent in = new Intent();
				in.putExtra("logintype", "WeChat");
				in.putExtra("iscancel", 1);
				setResult(20000, in);
				finish();
				
				RESPpp = "发送被拒绝";
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			case BaseResp.ErrCode.ERR_COMM:
				Intent ins = new Intent();
				ins.putExtra("logintype", "WeChat");
				ins.putExtra("iscancel", 1);
				setResult(20000, ins);
				finish();
				
				RESPpp = "发送返回";
				break;
			default:
				Intent isn = new Intent();
				isn.putExtra("logintype", "WeChat");
				isn.putExtra("iscancel", 1);
				setResult(20000, isn);
				finish();
				
				RESPpp = "发送返回";
				break;
			}
     
		 // Sits after the switch, so it runs for every error code; the earlier finish() calls only
		 // mark the activity to close.
		 MainActivity.WinxinLoginCallback(wzd, RESPpp,code_code);

		}

		// Reached for all responses, so the activity closes even when the type check fails.
		finish();
	}


}
