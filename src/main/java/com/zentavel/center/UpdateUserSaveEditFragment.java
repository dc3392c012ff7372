/*
 * Shows and edits the signed-in user's profile. init fills each row from the pending ParamConfig
 * value, or from SettingMrg when that value is empty. The title bar's right button validates the
 * fields, then posts nickname, email, sex, signature and photo key. Tapping the header opens a
 * camera or album chooser; the picked or cropped bitmap is saved through BitmapUtil and uploaded,
 * and the returned key is kept in userPhotoUrl for the next save. Both requests report back with a
 * tag, 1 for the save and 2 for the upload, and onSussece routes on that tag.
 */
package com.zentavel.center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BitmapUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserSaveEditFragment extends BaseFragment implements View.OnClickListener, OnHttpListener {
	
	/**
	 * 0 is the same value as the platform's RESULT_CANCELED, so onActivityResult drops cancelled
	 * picks.
	 */
	public static final int NONE = 0; //结果码
	/**
	 * Request code for the album pick; its result is passed on to the cropper.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	/**
	 * Request code for the cropper; its result is handled together with the camera's request code
	 * 1.
	 */
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*"; 
	
	private ImageView headerImage;
	/**
	 * 0 is man and 1 is woman, as the image toggles in init and onClick show; this is the value
	 * posted as "sex".
	 */
	private int sexValue = 1;//默认女
	
	private ImageView manImage;
	private ImageView womanImage;
	/**
	 * Holds the chosen bitmap until the upload succeeds, so parseUserImg can then show it in the
	 * header.
	 */
	private Bitmap btpPhoto;
	
	/**
	 * -1 means nothing has been picked on screen yet; once onClick sets it, it wins over the
	 * stored sex each time init runs again.
	 */
	private int tempSexValue = -1;
	
	private String strUserNichen;//用户昵称
	private String strEmailName;//邮箱名称
	
	/**
	 * Empty until an upload returns a key; it is posted as "url" on save and, once set, shown
	 * instead of the stored photo.
	 */
	private String userPhotoUrl = "";
	/**
	 * 短签
	 */
	private String  privateWrite;
	public static UpdateUserSaveEditFragment newInstance() {
		UpdateUserSaveEditFragment fragment = new UpdateUserSaveEditFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.grzxupdatemydata, container, false);
		init();
		return mRoot;
	}
	
	private void init(){
		TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.layout_top);
		mTitleBar.setTitle("个人资料");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("保存", this);
		MainActivity.IMG_LOADER.configLoadfailImage(R.drawable.default_head2);
		MainActivity.IMG_LOADER.configLoadingImage(R.drawable.default_head2);
		View userNameRe = findViewById(R.id.grzxuserupdate_name_r2);//昵称
	    View accountRe = findViewById(R.id.myhappyplace_my_r7);//账号
	    View sexRe = findViewById(R.id.grzxupdatemydata_sex_r1);//性别
		View passwordRe = findViewById(R.id.grzxupdatemydata_password_r3);//修改密码
		View telRe = findViewById(R.id.grzxupdatemydata_tel_r4);//联系电话
		View emailRe = findViewById(R.id.grzxupdatemydata_email_r5);//邮箱地址
		TextView tvAccountValue = (TextView)findViewById(R.id.grzxupdatemydata_user_value);
		String userName = SettingMrg.getLoginName(getApplicationContext());
		// Accounts longer than 17 chars keep the first 6 and the last 2, e.g. the 20 chars
		// "abcdefghijklmnopqrst" show as "abcdef...st".
		if(userName.length() > 17){
			String shortAccount = userName.substring(0, 6) + "..." + userName.substring(userName.length() - 2);
			tvAccountValue.setText(shortAccount);
		}else{
			tvAccountValue.setText(userName);
		}
		TextView emailEdit = (TextView)findViewById(R.id.grzxupdatemydata_email_value);
		// A pending value from the email editor wins; the stored email is used only when it is
		// empty.
		strEmailName = ParamConfig.userEmail;
		if(TextUtils.isEmpty(strEmailName)){
			strEmailName = SettingMrg.getUserEmailName(getApplicationContext());
		}
		
		// Long emails keep 6 chars at each end, so 20 chars show as 6 + "..." + 6 = 15.
		if(strEmailName.length() > 17){
			String shortEmail = strEmailName.substring(0, 6) + "..." + strEmailName.substring(strEmailName.length() - 6);
			emailEdit.setText(shortEmail);
		}else{
			emailEdit.setText(strEmailName);
		}
		
		String userMobile = SettingMrg.getUserMobile(getApplicationContext());
		privateWrite = SettingMrg.getUserSimpleIntro(getApplicationContext());
		
		TextView telText = (TextView)findViewById(R.id.grzxupdatemydata_tel_value);
		if(!TextUtils.isEmpty(userMobile)){
			telText.setText(userMobile);
		}
		
		TextView tvPasswd = (TextView)findViewById(R.id.grzxupdatemydata_password_value);
		// A fixed mask; no password value is loaded here.
		tvPasswd.setText("*********");
		
		TextView nameEdit = (TextView)findViewById(R.id.grzxupdatemydata_name_value);
		strUserNichen = ParamConfig.usernichen;
		if(TextUtils.isEmpty(strUserNichen)){
			strUserNichen = SettingMrg.getUserNichen(getApplicationContext());
		}
		
		// Only the label is cut to 8 chars; strUserNichen keeps the full value, which
		// CheckDataValid rejects if it is longer than 8.
		if(strUserNichen.length() >= 9){
			String  shortNichen = strUserNichen.substring(0, 8);
			nameEdit.setText(shortNichen);
		}else{
			nameEdit.setText(strUserNichen);
		}
		
		
		manImage = (ImageView)findViewById(R.id.grzxupdatemydata_sexman);
		womanImage = (ImageView)findViewById(R.id.grzxupdatemydata_sexwoman);
		if(tempSexValue == -1)
			sexValue = SettingMrg.getUserSex(getApplicationContext());
		else
			sexValue = tempSexValue;
		if(sexValue == 0){
			manImage.setImageResource(R.drawable.sex_selected);
			womanImage.setImageResource(R.drawable.sex_unselected);
		}else{
			manImage.setImageResource(R.drawable.sex_unselected);
			womanImage.setImageResource(R.drawable.sex_selected);
		}
		headerImage = (ImageView)findViewById(R.id.grzxupdatemydata_headerimage);
		headerImage.setOnClickListener(this);
		// Before any upload, the stored photo URL is shown if it is non-empty; after an upload,
		// the returned key is passed to the loader instead.
		if(TextUtils.isEmpty(userPhotoUrl)){
			String strURL = SettingMrg.getUserPhotoUrl(getApplicationContext());
			if(strURL.length() > 0){
				MainActivity.IMG_LOADER.display(headerImage, strURL);	
			}
		}else{
			MainActivity.IMG_LOADER.display(headerImage, userPhotoUrl);
		}
		userNameRe.setOnClickListener(this);
		accountRe.setOnClickListener(this);
		sexRe.setOnClickListener(this);
		passwordRe.setOnClickListener(this);
		telRe.setOnClickListener(this);
		emailRe.setOnClickListener(this);
		
		manImage.setOnClickListener(this);
		womanImage.setOnClickListener(this);
	}
	
	/**
	 * 提交用户图像
	 * @param imgPath
	 */
	private void submitUserImg(String imgPath){
	    showProDialog("头像上传中,请稍侯...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.IMAGE_UPLOADER);
		// Sends the saved image file as the multipart field "file"; tag 2 routes the reply to
		// parseUserImg.
		http.setUploadFileForKey("file", imgPath);
		http.setPostValueForKey("platCode", "198");
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}
	
	/**
	 * 保存用户信息
	 */
	private void sumitUserInfo(){
		// Posts the fields as they stand now, including an empty "url" when no new photo was
		// uploaded; tag 1 routes the reply to parseUserInfo.
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.USER_SAVE_EDIT);
		http.setPostValueForKey("signature", privateWrite);
		http.setPostValueForKey("sex", String.valueOf(sexValue));
		http.setPostValueForKey("email", strEmailName);
		http.setPostValueForKey("nickName", strUserNichen);
		http.setPostValueForKey("url", userPhotoUrl);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.grzxupdatemydata_headerimage: 
			uploadImage();
			break;
		case R.id.grzxuserupdate_name_r2: //点击昵称
			// Opens the shared editor in nickname mode (1); the edited value comes back through
			// ParamConfig.usernichen.
			toFragment(UserEditInfoFragment.newInstance(1),true,true);
			break;
		case R.id.grzxupdatemydata_sexman:
			manImage.setImageResource(R.drawable.sex_selected);
			womanImage.setImageResource(R.drawable.sex_unselected);
			sexValue = 0;
			// tempSexValue is set as well, so this choice survives when init runs again, e.g.
			// after coming back from an editor.
			tempSexValue = sexValue;
			break;
		case R.id.grzxupdatemydata_sexwoman:
			manImage.setImageResource(R.drawable.sex_unselected);
			womanImage.setImageResource(R.drawable.sex_selected);
			sexValue = 1;
			tempSexValue = sexValue;
			break;
		case R.id.grzxupdatemydata_password_r3://修改密码
			toFragment(new UpdatePasswordFragment(),true,true);
			break;
		case R.id.grzxupdatemydata_tel_r4://联系电话
			toFragment(new ConnectTelFragment(), true, true);
			break;
		case R.id.grzxupdatemydata_email_r5://邮箱地址
			// Same editor in email mode (2); the value comes back through ParamConfig.userEmail.
			toFragment(UserEditInfoFragment.newInstance(2), true, true);
			break;
		case R.id.btn_top_left://返回键
			onBackPress();
			break;
		case R.id.btn_top_right:
			// Nothing is sent when validation fails, because CheckDataValid has already shown the
			// reason.
			if(CheckDataValid()){//进行提交
				sumitUserInfo();
			}
			break;
		}
	}
	
	public void uploadImage(){
		// Item indexes are 0 camera, 1 album and 2 cancel; the final else branch below handles the
		// camera.
		final CharSequence[] items =  { "拍照","相册","取消" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).setTitle("选择方式").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// 这里item是根据选择的方式,
				if (item == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);// 调用系统图库
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTOZOOM);

				} else if(item == 2){
				    dialog.dismiss();
				}else {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// Request code 1 marks a camera result in onActivityResult.
					startActivityForResult(getImageByCamera, 1);
				}
			}
		}).create();
		dlg.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Covers a cancelled pick (0) and apps that return no Intent.
		if (resultCode == NONE || data == null)
			return;
		if (requestCode == PHOTOZOOM) {// 点击图库的返回结果
			// The cropper's own result arrives later under PHOTORESOULT, so nothing more is done
			// on this pass.
			startPhotoZoom(data.getData());// 跳转到切图
		}
		if (requestCode == 1 || requestCode == PHOTORESOULT) {// 相机或切图的返回结果
			Bundle extras = data.getExtras();
			if (extras != null) {// 当相册取图或者快捷调相机时,

				// The cropper, and the camera in quick mode, hand back a small bitmap under
				// "data".
				Bitmap bitmap = extras.getParcelable("data");
				btpPhoto = bitmap;
				//保存图像
				String strImgPath = BitmapUtil.savePicBitmap(bitmap);
				submitUserImg(strImgPath);
			} else {// 拍照后不进入切图程序
				// Without extras, the image is read through the content resolver from the returned URI.
				Uri selectImg = data.getData();
				if (selectImg == null)
					return;
				try {
					Bitmap fileBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectImg);
					btpPhoto = fileBitmap;
					//保存图像
					submitUserImg(BitmapUtil.savePicBitmap(fileBitmap));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	
    // 开始切图
		public void startPhotoZoom(Uri uri) {
			// Asks for a square 1:1 crop scaled to 320x320 and, through return-data, for the
			// bitmap in the result extras rather than in a file.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTORESOULT);
		}
		
		
		/**
		 * Packs each group of 3 bytes into 24 bits and emits four 6-bit table indexes; a missing
		 * second or third byte gives index 64, the table's last char. The output length is ((n +
		 * 2) / 3) * 4, so 4 bytes give 8 chars, the last two being padding.
		 */
		private char[] base64Encode(byte[] data) {
	        char[] tbl = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
	                        .toCharArray();
	        char[] out = new char[((data.length + 2) / 3) * 4];
	 
	        //
	        // 3 bytes encode to 4 chars. Output is always an even
	        // multiple of 4 characters.
	        //
	        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
	            boolean quad = false;
	            boolean trip = false;
	            int val = (0xFF & (int) data[i]);
	            val <<= 8;
	            if ((i + 1) < data.length) {
	                val |= (0xFF & (int) data[i + 1]);
	                trip = true;
	            }
	 
	            val <<= 8;
	            if ((i + 2) < data.length) {
	                val |= (0xFF & (int) data[i + 2]);
	                quad = true;
	            }
	            // Fills the group from the right: the lowest 6 bits give the fourth char, and each
	            // shift by 6 exposes the next char.
	            out[index + 3] = tbl[(quad ? (val & 0x3F) : 64)];
	            val >>= 6;
	            out[index + 2] = tbl[(trip ? (val & 0x3F) : 64)];
	            val >>= 6;
	            out[index + 1] = tbl[val & 0x3F];
	            val >>= 6;
	            out[index + 0] = tbl[val & 0x3F];
	        }
	        return out;
	    }
		public boolean CheckDataValid() {
			// 判断昵称和邮箱
			Boolean isMatch = false;
			
			String patternEmail = "^[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9_\\-]+(\\.[a-zA-Z]+){1,2}$";
			// 中文字母数字
			String patternName = "^[\u4E00-\u9FA5a-zA-Z0-9.]{1,8}$";
			
			if (TextUtils.isEmpty(strUserNichen)) {
				showToast("昵称不能为空!");
				return false;
			} else {
				isMatch = Pattern.matches(patternName, strUserNichen);
				if (!isMatch) {
					showToast("昵称格式长度1-8字符,支持字母、数字或者汉字");
					return false;
				}
				isMatch = Pattern.matches(patternEmail, strEmailName);
				if (!TextUtils.isEmpty(strEmailName) && !isMatch) {
					showToast("你输入的邮箱格式有误,请重新输入!");
					return false;
				}
			}
			return true;
		}

		@Override
		public void onSussece(int what, byte[] data, boolean fromCache) {
			// The progress dialog is closed before dispatch, so it goes away whatever the parse
			// does.
			closeProDialog();
			switch(what){
			case 1:
				parseUserInfo(data, fromCache);
				break;
			case 2:
				parseUserImg(data, fromCache);
				break;
			}
		}
		
		private void parseUserImg(byte[] data, boolean fromCache){
			try {
				ComveePacket packet = ComveePacket.fromJsonString(data);
				// Upload success is result code 0 with a non-empty body array; the "key" of the
				// first element becomes userPhotoUrl.
				if (packet.getResultCode() == 0) {
					JSONArray mJsonArray = packet.getJSONArray("body");
					if (mJsonArray.length() > 0) {
						userPhotoUrl = mJsonArray.getJSONObject(0).optString("key");
						// The local bitmap is shown only at this point, so a failed upload leaves
						// the old photo in place.
						headerImage.setImageBitmap(btpPhoto);
					} else {
						showToast("上传失败，请重试！");
					}
				} else {
					ComveeHttpErrorControl.parseError(getActivity(), packet);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private void parseUserInfo(byte[] data, boolean fromCache){
			try {
				ComveePacket packet = ComveePacket.fromJsonString(data);
				// The save reports success as code 1. The saved values are then copied into
				// SettingMrg, the cached USER_CENTER response is cleared, and the pending editor
				// values are reset after leaving the page.
				if (packet.getResultCode() == 1) {
					JSONObject json = packet.getJSONObject("body");
					String photoUrl = json.optString("headImgUrl");
					// An empty headImgUrl keeps the stored photo URL.
					if(!TextUtils.isEmpty(photoUrl)){
						SettingMrg.setUserPhotoUrl(getApplicationContext(), photoUrl);
					}
					SettingMrg.setUserSimpleIntro(getApplicationContext(), privateWrite);
					SettingMrg.setUserNichen(getApplicationContext(), strUserNichen);
					SettingMrg.setUserEmailName(getApplicationContext(), strEmailName);
					SettingMrg.setUserSex(getApplicationContext(), sexValue);
					ComveeHttp.clearCache(getApplicationContext(), UrlMrg.USER_CENTER);
					FragmentMrg.toBack(this);
					ParamConfig.usernichen = "";
					ParamConfig.userEmail = "";
				} else {
					ComveeHttpErrorControl.parseError(getActivity(), packet);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFialed(int what, int errorCode) {
			closeProDialog();
			ComveeHttpErrorControl.parseError(getActivity(), errorCode);
		}
		
		@Override
		public boolean onBackPress() {
			// Clears the pending editor values, so unsaved edits do not reappear when the page is
			// opened again.
			ParamConfig.usernichen = "";
			ParamConfig.userEmail = "";
			FragmentMrg.toBack(this);
			return true;
		}
}
