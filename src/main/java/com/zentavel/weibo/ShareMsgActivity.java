/*
 * Lets the user edit a prefilled text and share it, with a bundled picture, to one of two
 * microblog services chosen by AppConfig.shareType. onCreate writes a drawable to share.png in the
 * app files directory and stores its path in AppConfig.sharePicPath, which both share methods
 * upload. Type 1 posts to statuses/upload.json with the Sina token and request id 1. Any other
 * type posts to t/add_pic with the stored access token and openid and request id 2. Replies arrive
 * in loadFinished or loadFailed, which dismiss the progress dialog and interpret the result per
 * share type.
 */
package com.zentavel.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.comvee.http.KWHttpRequest;
import com.comvee.http.KWHttpRequest.KwHttpRequestListener;
import com.zentavel.prefs.AppPrefs;
import com.zentavel.util.AppConfig;
import com.zentavel.util.BitmapUtil;
import com.zentavel.util.TouchEffects;
import com.dravaRia.R;

import org.json.JSONObject;

public class ShareMsgActivity extends Activity implements TextWatcher, View.OnClickListener,KwHttpRequestListener {
	
	private TextView contentText;
	private Button shareButton;
	private Button returnButton;
	/**
	 * This limit is checked only by onTextChanged, which warns but does not stop sharing.
	 */
	public final int maxLength = 140;
	private ProgressDialog progressDialog;
	
	/* 上传图片并分享 */
	public void shareByUpload () {
		// The dialog is cancelable, so it may already be gone when the reply arrives;
		// dismissProgress tolerates that because it checks isShowing.
		progressDialog = ProgressDialog.show(this, "", "正在分享,请稍侯...", true,true);
		KWHttpRequest request = KWHttpRequest.requestWithURL (this, WeiboConfig.baseUrl + "statuses/upload.json");
		request.setPostValueForKey("access_token", AppPrefs.getSinaToken(this));
		request.setPostValueForKey("source", "aa");
		request.setPostValueForKey("status",contentText.getText().toString());
		request.setUploadFileForKey("pic", AppConfig.sharePicPath);
		request.setListener(1, this);
		request.startAsynchronous();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	public void shareByAddPic () {
		progressDialog = ProgressDialog.show(this, "", "正在分享,请稍侯...", true,true);
		KWHttpRequest request = KWHttpRequest.requestWithURL(this, WeiboConfig.tencentBaseUrl + "t/add_pic");
		request.setPostValueForKey("access_token", AppPrefs.getAccessToken(this));
		request.setPostValueForKey("oauth_consumer_key", WeiboConfig.consumerKey);
		request.setPostValueForKey("openid", AppPrefs.getOpenId(this));
		request.setPostValueForKey("clientip", "192.168.1.101");
		request.setPostValueForKey("oauth_version", "2.a");
		request.setPostValueForKey("scope", "all");
		request.setPostValueForKey("format", "json");
		request.setPostValueForKey("content",contentText.getText().toString());
		request.setUploadFileForKey("pic", AppConfig.sharePicPath);
		request.setListener(2, this);
		request.startAsynchronous();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	public void dismissProgress () {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void loadFailed(int requestId, int error) {
		this.dismissProgress();
		// For type 1 the code treats error 20019 as content already shared and closes the screen.
		// Any other failure keeps the screen open so the user can retry.
		if (AppConfig.shareType == 1) {
			if (error == 20019) {
				Toast.makeText(this,"亲，此内容已分享在你的微博，请不要重复发送分享！", Toast.LENGTH_SHORT).show();
				this.finish();
			}else {
				Toast.makeText(this,"亲，微博分享失败，请稍候再试！", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this,"亲，微博分享失败，请稍候再试！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void loadFinished(int requestId, byte[] responseBody) {
		this.dismissProgress();
		String resStr = new String (responseBody);
		// For type 1, any completed reply counts as success without the body being read.
		if (AppConfig.shareType == 1) {
			Toast.makeText(this,"微博分享成功！", Toast.LENGTH_SHORT).show();
			this.finish();
		}else {
			try {
				JSONObject object = new JSONObject(resStr);
				// A reply with id 0, or with no id since optInt defaults to 0, carries a data
				// object whose id is compared with the last saved one. For example, a saved 123
				// and a reply id of 456 mean a new post, so 456 is stored; a reply id equal to the
				// saved one is reported as a duplicate.
				if (object.optInt("id") == 0) {
					String uid = object.get("data")+"";
					JSONObject dataObject = new JSONObject (uid);
					String dataid = dataObject.getString("id");
					if (!dataid.equals(AppPrefs.getWeiboUid(this).toString())) {
						//第一次发送成功
						AppPrefs.saveWeiboUid(this, dataid);
						Toast.makeText(this,"微博分享成功！", Toast.LENGTH_SHORT).show();
						this.finish();
					}else {
						//第二次分享重复时会返回上一次微博ID
						Toast.makeText(this,"亲，此内容已分享在你的微博，请不要重复发送分享！", Toast.LENGTH_SHORT).show();
						this.finish();
					}
				}else {
					Toast.makeText(this,"亲，微博分享失败，请稍候再试!", Toast.LENGTH_SHORT).show();
					this.finish();
				}
			} catch (Exception e) {
				Toast.makeText(this,"亲，微博分享失败，请稍候再试!", Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.returnpic) {
			this.finish();
		}else if (v.getId() == R.id.weiboshare) {
			
			if(AppConfig.shareType == 1){
				this.shareByUpload();
			}else {
				this.shareByAddPic();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shareweibo);
		contentText = (TextView) this.findViewById(R.id.weibotext);
		contentText.addTextChangedListener(this);
		contentText.setText(AppConfig.shareText);
		returnButton =(Button) this.findViewById(R.id.returnpic);
		returnButton.setOnTouchListener(TouchEffects.touchListener);
		returnButton.setOnClickListener(this);
		shareButton =(Button) this.findViewById(R.id.weiboshare);
		shareButton.setOnTouchListener(TouchEffects.touchListener);
		shareButton.setOnClickListener(this);

		// The path is assigned before the save and kept even if the save throws, because the
		// exception is swallowed.
		String root = getApplicationContext().getFilesDir().getAbsolutePath();
		AppConfig.sharePicPath = root + "/" + "share.png";
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.shareweibopng);
		try {
			BitmapUtil.saveBitmap(bitmap, root, "share.png");
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly, while other keys fall through to the default handling.
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				this.finish();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the view's current text rather than s. Empty text and text over 140 characters
		// only trigger a toast.
		String content = contentText.getText().toString();
		if (content.length() > maxLength) {
			Toast.makeText(this, "字数超过140，无法发送", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (content.length() <= 0) {
				Toast.makeText(this, "发送内容不能为空，请重新发送",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
