/*
 * Receives the WeChat SDK's callbacks for this app. onCreate builds an IWXAPI and passes the
 * launching intent to handleIntent, which calls back onReq or onResp on this activity. For a
 * SendAuth response, onResp maps the error code to a status string and message. It hands these,
 * with the authorization code, to MainActivity.WinxinLoginCallback and closes the activity.
 */
package com.elnotro.learnpinyin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnotro.learnpinyin.CommonUtil;
import com.elnotro.learnpinyin.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
	private String code;
	String objName, func;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, CommonUtil.WeChat_AppId, true);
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
		// Only SendAuth responses are cast to SendAuth.Resp; any other type skips the callback and
		// just finishes.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			code = ((SendAuth.Resp) resp).code;
			String msg;
			// Status sent to the callback is "1" for OK, "2" for user cancel, and "0" for every
			// other code.
			String status = "0";
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				status = "1";
				finish();
				msg = "发送成功";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				status = "2";
				finish();
				msg = "发送取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				// Denied, unsupported, communication and unknown codes all set result Login_RequestCode
				// with logintype "WeChat" and iscancel 1.
				Intent deniedIntent = new Intent();
				deniedIntent.putExtra("logintype", "WeChat");
				deniedIntent.putExtra("iscancel", 1);
				setResult(CommonUtil.Login_RequestCode, deniedIntent);
				finish();
				
				msg = "发送被拒绝";
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			case BaseResp.ErrCode.ERR_COMM:
				Intent failedIntent = new Intent();
				failedIntent.putExtra("logintype", "WeChat");
				failedIntent.putExtra("iscancel", 1);
				setResult(CommonUtil.Login_RequestCode, failedIntent);
				finish();
				
				msg = "发送返回";
				break;
			default:
				Intent otherIntent = new Intent();
				otherIntent.putExtra("logintype", "WeChat");
				otherIntent.putExtra("iscancel", 1);
				setResult(CommonUtil.Login_RequestCode, otherIntent);
				finish();
				
				msg = "发送返回";
				break;
			}
     
		 // Sits after the switch, so it runs for every error code; the earlier finish() calls only
		 // mark the activity to close.
		 MainActivity.WinxinLoginCallback(status, msg,code);

		}

		// Reached for all responses, so the activity closes even when the type check fails.
		finish();
	}


}
