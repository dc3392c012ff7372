/*
 * Lets the user edit the stored default baby profile: nickname, sex, avatar, and a birthday or due
 * date depending on the stored status. Values load from SettingMrg into fields before the views
 * are bound, and clicks and date-picker callbacks change only those fields and labels. An avatar
 * from the camera or gallery, cropped in the gallery case, is saved to a file and uploaded first;
 * the returned key is kept and sent later with the profile. Saving validates the name and date,
 * asks for confirmation when the date changed, posts the profile, and on success writes the fields
 * back to SettingMrg and pops the fragment. Both HTTP requests report to onSussece or onFialed,
 * told apart by the request code 1 or 2.
 */
package com.zentavel.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentavel.MainActivity;
import com.zentavel.dialog.CustomDatePickDialog;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.BitmapUtil;
import com.zentavel.util.UITool;
import com.zentavel.widget.RoundedImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyBabyFragment extends BaseFragment implements View.OnClickListener,OnHttpListener {

	public static ModifyBabyFragment newInstance() {
		ModifyBabyFragment instance = new ModifyBabyFragment();
		return instance;
	}
	
	/**
	 * Profile loaded in initData; edited in place and persisted only after a successful save.
	 */
	private DefBabyInfo mdbi;
	private ImageView babySexMan;
	private ImageView babySexWoman;
	/**
	 * 0 selects the birthday flow and labels, 1 the due-date flow; it is posted unchanged as the
	 * status field.
	 */
	private int nStatus;
	/** 设置头像 */
	public static final int PHOTOZOOM = 2;
	/**
	 * Request code of the crop activity; startPhotoZoom passes the literal 3, which must stay
	 * equal to this. Camera capture uses request code 1.
	 */
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Key returned by a successful avatar upload; stays empty until then and is posted as
	 * babyImgName on save.
	 */
	private String strTempPhotoUrl = "";
	
	private RoundedImageView imgBabyUrl;
	private EditText edtBabyName;
	private String strBabyName = "";           //宝宝名字
	private String strBabySex = "";            //宝宝性别
	private TextView tvBabyBirthday;
	/**
	 * Currently chosen date as yyyy-MM-dd; originalBirthday keeps the loaded value so submitData
	 * can tell whether the date changed and the cancel button can restore it.
	 */
	private String strBirthday;
	private String originalBirthday = "";
	/**
	 * Bitmap from the last pick, shown in the avatar only after its upload succeeds.
	 */
	private Bitmap headBitmap;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.center_modify,
				container, false);
		// initData must run before init, because init reads mdbi, nStatus and the name, sex and
		// date fields.
		initData();
		init();
		return mRoot;
	}
	
	private void initData() {
		mdbi = SettingMrg.getDefBabyInfo(getApplicationContext());
		nStatus = mdbi.getStrStatus();
		strBabyName = mdbi.getStrBabyName();
		strBabySex = mdbi.getStrBabySex();
		strBirthday = mdbi.getStrBabyBirthday();
		originalBirthday = mdbi.getStrBabyBirthday();
	}
	
	private void init() {
		TitleBarView mTitleBar = (TitleBarView)findViewById(R.id.layout_top);
		mTitleBar.setTitle("修改宝宝资料");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("保存", this);
		
		//宝宝头像
		View vBabyImg = (View)findViewById(R.id.babyimg);
		vBabyImg.setOnClickListener(this);
		
		//宝宝小名
		View vBabyName = (View)findViewById(R.id.baby_name);
		vBabyName.setOnClickListener(this);
		
		//生日/预产期
		View vBabyBirthday = (View)findViewById(R.id.baby_birthday);
		vBabyBirthday.setOnClickListener(this);
		
		TextView tvSView = (TextView)findViewById(R.id.tv_babytext);	
		if(nStatus == 0){//0宝宝
			tvSView.setText("修改生日:");
		}else{//1妈妈
			tvSView.setText("修改预产期:");	
		}
		
		//宝宝头像
		imgBabyUrl = (RoundedImageView)findViewById(R.id.baby_image);
		imgBabyUrl.setOval(true);
		String strBabayUrl = mdbi.getStrBabyImgUrl();
		if(!TextUtils.isEmpty(strBabayUrl)){
			MainActivity.mImageLoader.displayImage(strBabayUrl, imgBabyUrl);
		}else{
			imgBabyUrl.setImageResource(R.drawable.babytouxiang);
		}
		
		edtBabyName = (EditText)findViewById(R.id.edt_baby_name);
		edtBabyName.setText(strBabyName);
		
		babySexMan = (ImageView)findViewById(R.id.baby_sex_imageman);
		babySexWoman = (ImageView)findViewById(R.id.baby_sex_imagewoman);
		babySexMan.setOnClickListener(this);
		babySexWoman.setOnClickListener(this);
		
		// A sex value other than "0" or "1" leaves both icons as the layout defines them.
		if(strBabySex.equals("0")){
			babySexMan.setImageResource(R.drawable.sex_selected);
			babySexWoman.setImageResource(R.drawable.sex_unselected);
		}else if(strBabySex.equals("1")){
			babySexMan.setImageResource(R.drawable.sex_unselected);
			babySexWoman.setImageResource(R.drawable.sex_selected);
		}
		
		tvBabyBirthday = (TextView)findViewById(R.id.tv_baby_birthday);
		if(!TextUtils.isEmpty(strBirthday)){
			// Turns yyyy-MM-dd into yyyy年MM月dd日: the first dash becomes 年, the remaining one
			// becomes 月, and 日 is appended.
			tvBabyBirthday.setText(strBirthday.replaceFirst("-", "年").replace("-", "月")+"日");
		}
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Posts the profile with crudFlag 1 under request code 1. The given date fills both mmycq and
	 * bbbir; submitData passes an empty string when the date is unchanged, so only a changed date
	 * is sent. The name goes under both bbname and babyName.
	 */
	private void submitBabyInfo(String strBirthday){
		showSubmitProDialog();
		ComveeHttp mHttp = new ComveeHttp(getApplicationContext(), UrlMrg.PREGNANT_CUD);
		mHttp.setPostValueForKey("ycpk", mdbi.getStrYcpk());
		mHttp.setPostValueForKey("crudFlag", "1");
	    mHttp.setPostValueForKey("bbname", strBabyName);
	    mHttp.setPostValueForKey("babyName", strBabyName);
		mHttp.setPostValueForKey("bbsex", strBabySex);
		mHttp.setPostValueForKey("status", nStatus+"");
		mHttp.setPostValueForKey("babyImgName", strTempPhotoUrl);
		mHttp.setPostValueForKey("mmycq", strBirthday);
		mHttp.setPostValueForKey("bbbir", strBirthday);
		mHttp.setOnHttpListener(1, this);
		mHttp.startAsynchronous();
	}
	
	/**
	 * Uploads the saved image file under the key file with request code 2; the result lands in
	 * parseUploadTempImg.
	 */
	private void savePicData(String imgPath){
		showProDialog("头像上传中,请稍侯...");
		ComveeHttp mHttp = new ComveeHttp(getApplicationContext(), UrlMrg.IMAGE_UPLOADER);
		mHttp.setUploadFileForKey("file", imgPath);
		mHttp.setPostValueForKey("platCode", "198");
		mHttp.setOnHttpListener(2, this);
		mHttp.startAsynchronous();
	}
	
	public void uploadImage() {
		final CharSequence[] items = { "拍照", "相册", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.setTitle("选择方式")
				.setItems(items, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int item) {
						// Indexes follow items: 0 is camera, 1 gallery, 2 cancel.
						if (item == 1) 
						{
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							// The gallery result returns with PHOTOZOOM and is first handed to the
							// cropper.
							startActivityForResult(intent, PHOTOZOOM);
							
						} 
						else if (item == 2)
						{
							dialog.dismiss();
						} 
						else 
						{
							// 拍照
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							// The camera result returns with request code 1 and goes straight to
							// upload without cropping.
							startActivityForResult(getImageByCamera, 1);
						}
					}
				}).create();
		dlg.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a missing intent ends here with nothing uploaded.
		if (resultCode == Activity.RESULT_CANCELED || data == null)
			return;
		// Request code 2 only starts the crop; it does not fall into the upload branch below,
		// which handles 1 (camera) and 3 (crop).
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == 1 || requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			// A "data" bitmap in the extras is saved to a file and that file is uploaded. Without
			// extras, the image at the returned URI is read through the content resolver, saved
			// to a file and uploaded.
			if (extras != null) {
				headBitmap = (Bitmap) extras.getParcelable("data");
				String strImgPath = BitmapUtil.savePicBitmap(headBitmap);
				savePicData(strImgPath);
			} else {
				Uri selectImg = data.getData();
				if (selectImg == null)
					return;
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectImg);
					headBitmap = photo;
					savePicData(BitmapUtil.savePicBitmap(photo));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// return-data makes the cropped bitmap come back in the extras under data, the case
		// onActivityResult reads first; request code 3 equals PHOTORESOULT.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Encodes bytes as Base64 characters, each 3-byte group becoming 4 characters, so the output
	 * length is ((n+2)/3)*4: 5 bytes give 8 characters. The last alphabet entry, index 64, is the
	 * padding character.
	 */
	public char[] base64Encode(byte[] buffer) {
		char[] base64EncodeChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
				.toCharArray();
		char[] out = new char[((buffer.length + 2) / 3) * 4];

		for (int i = 0, index = 0; i < buffer.length; i += 3, index += 4) {
			// trip and quad record whether the second and third bytes of the group exist; a
			// missing byte turns its output slot into padding. For 5 bytes the second group has
			// bytes 3 and 4 only, so trip is true, quad false, and one padding character ends the
			// output.
			boolean quad = false;
			boolean trip = false;
			// The 0xFF mask undoes sign extension of negative bytes; after two shifts the 24-bit
			// value is split into four 6-bit indexes, filled from the right.
			int val = (0xFF & (int) buffer[i]);
			val <<= 8;
			if ((i + 1) < buffer.length) {
				val |= (0xFF & (int) buffer[i + 1]);
				trip = true;
			}
			val <<= 8;
			if ((i + 2) < buffer.length) {
				val |= (0xFF & (int) buffer[i + 2]);
				quad = true;
			}
			out[index + 3] = base64EncodeChars[(quad ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 2] = base64EncodeChars[(trip ? (val & 0x3F) : 64)];
			val >>= 6;
			out[index + 1] = base64EncodeChars[val & 0x3F];
			val >>= 6;
			out[index + 0] = base64EncodeChars[val & 0x3F];
		}
		return out;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			// Hides the keyboard tied to the name field, then pops the fragment.
			UITool.closeInputMethodManager(getApplicationContext(), edtBabyName.getWindowToken());
			onBackPress();
			break;
		case R.id.btn_top_right:
			submitData();
			break;
		case R.id.babyimg:
			uploadImage();
			break;
		case R.id.baby_sex_imageman:
			babySexMan.setImageResource(R.drawable.sex_selected);
			babySexWoman.setImageResource(R.drawable.sex_unselected);
			// Sex is tracked as "0" or "1" and reaches the server only on save.
			strBabySex = "0";
			break;
		case R.id.baby_sex_imagewoman:
			babySexMan.setImageResource(R.drawable.sex_unselected);
			babySexWoman.setImageResource(R.drawable.sex_selected);
			strBabySex = "1";
			break;
		case R.id.baby_birthday:
			showPickdialog(nStatus);
			break;
		default:
			break;
		}
	}

	private void showPickdialog(int nState) {
		// Baby branch: the picker starts at the stored date, or at today when none is stored; a
		// date that fails to parse leaves the calendar at the current time.
		if(nState == 0){//0宝宝
			String tempBirthday;
			if(TextUtils.isEmpty(strBirthday)){
				tempBirthday = BabyGrowUtil.getCurrentDate();
			}else{
				tempBirthday = strBirthday;
			}
			CustomDatePickDialog.Builder builder = new CustomDatePickDialog.Builder(
					getActivity());
			Calendar cal = Calendar.getInstance();
			
			Date date = null;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(tempBirthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				cal.setTime(date);
			}
			
			builder.setDefaultTime(cal);
			builder.setOnTimeChangeListener(new CustomDatePickDialog.OnTimeChangeListener() {

				@Override
				public void onChange(Dialog dialog, int year, int month,
						int day) {
					String strTemp = year + "-" + month + "-" + day;
					String curDate = BabyGrowUtil.getCurrentDate();
					// The chosen date is checked against today and against the date six years
					// before today; a positive difference to the latter rejects it as too old, and
					// a negative difference to today rejects it as not yet born. Only an accepted
					// date updates strBirthday and the label.
					int babyOld = BabyGrowUtil.dateCompareGetDay(curDate, strTemp);
					String strBabyBirthday = BabyGrowUtil.addYear(curDate, -6);
					int babyOld2 = BabyGrowUtil.dateCompareGetDay(strBabyBirthday, strTemp);
					if(babyOld2 > 0){
						showToast("该功能仅适用于0-6岁的宝宝哦！");
					}else if(babyOld < 0){
						showToast("当前时间宝宝还未出生哦！");
					}else{
						strBirthday = BabyGrowUtil.getFormatDate(strTemp);
						tvBabyBirthday.setText(year+"年"+month+"月"+day+"日");
					}
				}
			});
			builder.setLimitTime(2000, 2500);
			builder.create().show();
		}else if(nState == 1){//1妈妈
			CustomDatePickDialog.Builder builder = new CustomDatePickDialog.Builder(
					getActivity());
			Calendar cal = Calendar.getInstance();
			
			Date date = null;
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(strBirthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				cal.setTime(date);
			}
			
			builder.setDefaultTime(cal);
			builder.setOnTimeChangeListener(new CustomDatePickDialog.OnTimeChangeListener() {

				@Override
				public void onChange(Dialog dialog, int year, int month,
						int day) {
					String birthday22 = year + "-" + month + "-" + day;  
					String strTime = BabyGrowUtil.getCurrentDate();
					if(!TextUtils.isEmpty(birthday22)){
						// A due date is accepted only when readday is from 0 to 279 days, about
						// the 40-week span. Like the baby branch, this stores the date through
						// getFormatDate.
						int readday = BabyGrowUtil.dateCompareGetDay(birthday22, strTime);
			        	if(readday < 280 && readday >=0 ){
			        		strBirthday = BabyGrowUtil.getFormatDate(birthday22);
			        		tvBabyBirthday.setText(year+"年"+month+"月"+day+"日");
						} else {
							showToast("不小心手抖了，预产期输错了哦！");
						}
					} else {
						showToast("宝宝预产期未填写！");
					}
				}
			});
			builder.setLimitTime(2000, 2500);
			builder.create().show();
		}
	}
	
	private void submitData() {
		// The name is trimmed first, so surrounding spaces do not count; the pattern then needs 1
		// to 8 characters, each a CJK ideograph in the range 4e00-9fa5, a Latin letter or a digit.
		strBabyName = edtBabyName.getText().toString().trim();
        String patternName = "^[\u4e00-\u9fa5a-zA-Z0-9]{1,8}$";//1-8个汉字、字母或数字
        Boolean bb = Pattern.matches(patternName,strBabyName);//此处校验
		// Checks run in the order empty name, pattern mismatch, empty date; only the first failure
		// is shown.
		if(TextUtils.isEmpty(strBabyName)){
			showToast("宝宝名字未填写!");
		}else if(!bb){
			showToast("小名字数限制在1-8字符,支持字母、数字或汉字");
		}else if(TextUtils.isEmpty(strBirthday)){
			showToast("宝宝生日未填写!");
		}else{
			// An unchanged date submits with empty date fields; a changed one needs confirmation,
			// because the dialog warns that earlier records will be cleared.
			if(strBirthday.equals(originalBirthday)){
				submitBabyInfo("");
			}else{
				CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage("修改宝宝生日会导致之前记录的数据不适用于修改后的生日，数据将会清空哦，是否确认修改？");
				builder.setPositiveButton("确定",
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	submitBabyInfo(strBirthday);
	                        }
	                    });
				builder.setNegativeButton("取消",
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                        	// Cancelling restores the loaded date and its label, so a later
	                        	// save sees no change.
	                        	strBirthday = originalBirthday;
	                    		tvBabyBirthday.setText(strBirthday.replaceFirst("-", "年").replace("-", "月")+"日");
	                            dialog.dismiss();
	                        }
	                    });
				builder.create().show();
			}
		}
	}
	
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
        // The progress dialog closes for either request; what is the code given to
        // setOnHttpListener, 1 for the profile save and 2 for the avatar upload.
        closeProDialog();
        switch (what) {
			case 1:
	            parsePregnantCud(b, fromCache);
	            break;
			case 2:
				parseUploadTempImg(b, fromCache);
				break;
		}
	}
	
	/**
	 * 解析新增修改信息
	 * */
	private void parsePregnantCud(byte[] b, boolean fromCache){
		try {
	        ComveePacket packet = ComveePacket.fromJsonString(b);
			// The save succeeds on result code 1, while the upload in parseUploadTempImg succeeds
			// on 0.
			if(packet.getResultCode() == 1){
				MobclickAgent.onEvent(getActivity(), "411-Modification");
				JSONObject mJson = packet.getJSONObject("body");
				String babyImg = mJson.optString("babyImgName");
				// The avatar URL changes only when the response body carries a non-empty
				// babyImgName.
				if(!TextUtils.isEmpty(babyImg)){
					mdbi.setStrBabyImgUrl(babyImg);
				}
				mdbi.setStrBabyName(strBabyName);
				// strBirthday still holds the date shown, even when an empty date was posted, so
				// the stored profile keeps it.
				mdbi.setStrBabyBirthday(strBirthday);
				mdbi.setStrBabySex(strBabySex);
				// Persists the profile, then asks MainActivity to refresh and pops the fragment.
				SettingMrg.setDefBabyInfo(getApplicationContext(), mdbi);
				((MainActivity)getActivity()).updateRightData();
				UITool.closeInputMethodManager(getApplicationContext(), edtBabyName.getWindowToken());
				FragmentMrg.toBack(this);
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			// Parse failures are only printed; the fragment stays open with its edits.
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传临时头像
	 * */
	private void parseUploadTempImg(byte[] b, boolean fromCache){
		try {
	        ComveePacket packet = ComveePacket.fromJsonString(b);
			if(packet.getResultCode() == 0){
				JSONArray mJsonArray = packet.getJSONArray("body");
				// Only the key of the first body element is used; an empty array counts as a
				// failed upload.
				if(mJsonArray.length() > 0){
					JSONObject cur_item = mJsonArray.getJSONObject(0);
					strTempPhotoUrl = cur_item.optString("key");
					// The preview changes only here, so a failed upload leaves the old avatar on
					// screen and strTempPhotoUrl unchanged.
					imgBabyUrl.setImageBitmap(headBitmap);
				}else{
					showToast("上传失败，请重试！");
				}
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		// Network failures carry only an error code, which goes to the shared error handler.
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
	@Override
	public boolean onBackPress() {
		// Returns true to mark the back press as handled after popping the fragment.
		FragmentMrg.toBack(this);
		return true;
	}

}
