/*
 * Lets the user write a consultation question, attach an optional voice clip and up to three
 * photos, choose a category, and choose whether to ask other users or a doctor; it then posts the
 * question to the server. init wires the views, restores a saved draft and sends a package check.
 * The reply to that check (request id 1) sets the free-count, member and package fields that
 * checkSubmitData later reads to decide whether a doctor question can go out. Photos and voice are
 * uploaded first (ids 3 and 4). The returned keys are kept in thumbnail view tags and in
 * tempVoiceUrl, and getImgParams and getVoiceParams turn them into JSON when the question is
 * submitted (id 2). Every reply comes back through onSussece or onFialed, which dispatch by
 * request id.
 */
package com.zentavel.ask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavel.center.ShowAnswerFragment;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.PackageDetail;
import com.zentavel.model.VoiceInfo;
import com.zentavel.more.AliPayFragment;
import com.zentavel.more.ShareAppFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.UITool;
import com.zentavel.voice.CustomAudio;
import com.zentavel.voice.MediaPlayerUtils;
import com.zentavel.voice.PlayImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

public class AskQuestionFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, CompoundButton.OnCheckedChangeListener {
	private EditText edtContent;
	private TextView tvAskContent;
	private String strAskContent;
	private String strAskTitle;
	private Spinner spinner;
	private String selectedItem = "";
	private RadioButton radioNormal, radioDoc;
	private String strAskType = "";
	private final int MAX_LENGTH = 500;
	private View vImgSet;
	private View vLayoutMedia;
	private View vRecordLayout;
	private CheckBox cbxImgSet;
	/**
	 * Applied to every attached image as isPrivate in getImgParams, and toggled by the checkbox in
	 * onCheckedChanged.
	 */
	private int typeImgLimit = 0;// 0:共享，1：仅专家可见
	/**
	 * Sent as isAdviser and used to pick the branch in checkSubmitData; set by the radio listeners
	 * and forced to 1 by parseFreeNum for members and package holders.
	 */
	private int typeMethod = 0;// 0:网友 1：专家
	private LinearLayout layoutImgContent;
	private Bitmap tempImg;
	private PlayImageView ivPlay;
	private TextView tvPlayTime;
	private TextView tvRecTime;
	private TextView tvRecStatus;
	private Button btnRecorder;
	private CustomAudio cAudio;
	private View vBottom;
	/**
	 * Rebuilt from each package check reply; only its first entry's owner id is kept, in pkOwnId.
	 */
	private ArrayList<PackageDetail> pkList = new ArrayList<PackageDetail>();;
	/**
	 * Both stay -1 until the package check reply arrives, so until then the free public-slot
	 * branch in checkSubmitData cannot be taken.
	 */
	private int freeNum = -1;
	private int freeAskLeave = -1;
	/**
	 * Holds the isVip value from the package check and is compared against "1" to decide member
	 * handling.
	 */
	private String strIsMember = "0";
	/**
	 * Sent as packageOwnerId; emptied for questions to other users and for questions using free
	 * public slots.
	 */
	private String pkOwnId = "";
	/**
	 * Number of packages in the last package check reply; zero means there is no package to charge
	 * a doctor question to.
	 */
	private int tcSerSize = 0;
	/**
	 * Cleared after a successful submit so that onDestroyView does not write the draft back after
	 * it was emptied.
	 */
	private boolean saveData = true;
	/**
	 * Server key of the uploaded voice clip, set only after a successful upload; an empty value
	 * means no voice is attached.
	 */
	private String tempVoiceUrl = "";
	/**
	 * Recording length, copied from tempTime once the upload succeeds and formatted by
	 * BabyGrowUtil.getVoiceTime for both the label and voiceLength.
	 */
	private int floatTime = 0;
	/**
	 * Local file of the last recording, used for playback; tempVoiceUrl holds the matching server
	 * key.
	 */
	private String tempVoicePath = "";
	private int tempTime = 0;
	/**
	 * Overlay shown together with the record panel; tapping it hides the panel again.
	 */
	private View vClick;
	/**
	 * Passed to MediaPlayerUtils.playSDCardVoice; on message 1111 it starts or stops the play icon
	 * to match the playing flag of mVoiceInfo.
	 */
	private  Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 1111:
					if(mVoiceInfo!=null&&ivPlay!=null)
					{
						if(mVoiceInfo.isPlaying())
							ivPlay.play();
						else
							ivPlay.stop();
					}
				break;
			}
		}
		
	};
	
	/**
	 * Only afterTextChanged does work: it refreshes the character counter after every edit.
	 */
	private TextWatcher textListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			comulicationText();
		}
	};
	
	public static AskQuestionFragment newInstance() {
		AskQuestionFragment fragment = new AskQuestionFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.askquestion2, container, false);
		init();
		return mRoot;
	}
	/**
	 * Saves unsent text under the ask_content key so init can restore it next time, then releases
	 * the shared media player.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(edtContent!=null&&saveData)
			SettingMrg.setStrContent(getApplicationContext(), "ask_content", edtContent.getText().toString());
		MediaPlayerUtils.getInstance(getApplicationContext()).releasePlayer();
	}

	/**
	 * Needs mRoot already inflated, because every view lookup goes through it; it ends by sending
	 * the package check.
	 */
	protected void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("留言咨询");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("提交",this);
		vClick = this.findViewById(R.id.layout_click);
		vClick.setVisibility(View.GONE);
		vClick.setOnClickListener(this);
		// 提问类型
		spinner = (Spinner) findViewById(R.id.questionType);
		adapter = new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_spinner_item, mArray);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// The default baby's status and birthday preselect the category, since getAskType returns
		// an index into mArray.
		DefBabyInfo dInfo= SettingMrg.getDefBabyInfo(getApplicationContext());
		
		int type = getAskType(dInfo.getStrStatus(),dInfo.getStrBabyBirthday());
		spinner.setSelection(type);
		
		// 内容
		edtContent = (EditText) findViewById(R.id.ask_question_content_edit);
		// Input is capped at MAX_LENGTH characters, the same value the counter shows as its
		// denominator.
		edtContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				MAX_LENGTH) });
		tvAskContent = (TextView) findViewById(R.id.ask_question_content_button);
		edtContent.addTextChangedListener(textListener);
		// Restores the draft saved by onDestroyView, if there is one.
		String tempStr = SettingMrg.getStrContent(getApplicationContext(), "ask_content");
		if(!TextUtils.isEmpty(tempStr))
			edtContent.setText(tempStr);
		
		//多媒体
		vImgSet = findViewById(R.id.relative_img_set);
		vImgSet.setVisibility(View.GONE);
		cbxImgSet = (CheckBox) findViewById(R.id.cbx_img_set);
		cbxImgSet.setChecked(false);
		cbxImgSet.setOnCheckedChangeListener(this);
		// 方式
		radioDoc = (RadioButton) findViewById(R.id.radio_doc);
		radioNormal = (RadioButton) findViewById(R.id.radio_normol);
		// Both radios start unchecked and their listeners are attached only afterwards, so these
		// calls fire no callbacks; the user must pick a method unless parseFreeNum checks the
		// doctor option.
		radioNormal.setChecked(false);
		radioDoc.setChecked(false);
		radioDoc.setOnCheckedChangeListener(this);
		radioNormal.setOnCheckedChangeListener(this);
		
		vLayoutMedia = findViewById(R.id.relative_record);
		vLayoutMedia.setVisibility(View.GONE);
		View vMedia = findViewById(R.id.relative_media);
		vMedia.setOnClickListener(this);
		ivPlay = (PlayImageView)findViewById(R.id.img_media_start);
		tvPlayTime = (TextView)findViewById(R.id.tv_media_time);
		View vPlayClose = findViewById(R.id.img_media_close);
		vPlayClose.setOnClickListener(this);
		layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);
		radio_normol_mean = (ImageView) findViewById(R.id.radio_normol_mean);
		radio_normol_mean.setOnClickListener(this);
		radio_doc_mean = (ImageView) findViewById(R.id.radio_doc_mean);
		radio_doc_mean.setOnClickListener(this);
		
		View btnRecord = findViewById(R.id.btn_record);
		View btnImg = findViewById(R.id.btn_img);
		View btnCamera = findViewById(R.id.btn_camera);
		btnRecord.setOnClickListener(this);
		btnImg.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		
		vRecordLayout = findViewById(R.id.relative_bottom);
		vRecordLayout.setVisibility(View.GONE);
		vBottom= findViewById(R.id.fy);
		tvRecTime = (TextView)findViewById(R.id.tv_left_time);
		tvRecStatus = (TextView)findViewById(R.id.tv_start_record);
		// Recordings are written under ParamConfig.strImgPath, and the time and status labels are
		// handed to the recorder to update.
		cAudio = new CustomAudio(getActivity(),tvRecTime,tvRecStatus,ParamConfig.strImgPath);
		
		btnRecorder = (Button) findViewById(R.id.btn_record_on);
		// Pressing starts a recording and releasing stops it; returning false leaves the touch
		// event unconsumed.
		btnRecorder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvRecTime.setText(null);
					btnRecorder.setBackgroundResource(R.drawable.start_record);
					cAudio.startRecord();
					break;
				case MotionEvent.ACTION_UP:
					btnRecorder.setBackgroundResource(R.drawable.stop_record);
					cAudio.stopRecord();
					tempTime =  cAudio.getRecordTime();
					// A recording length of 1 or more is uploaded when its file exists, and that
					// path is kept for playback; a length of 0 drops the voice state through
					// toCloseRecord.
					if(tempTime >=1)
					{
						hideRecView();
						String path = cAudio.getAmrPath();
						tempVoicePath = path;
						if(!TextUtils.isEmpty(path))
						{
							File file = new File(path);
							if(file.exists())
								submitVoice(path);
						}
					}
					else// 关闭
					{
						toCloseRecord();
					}
					break;
				}
				return false;
			}
		});
		// Draws the counter once so that a restored draft shows its length straight away.
		comulicationText();
		requestCheckPackage(ParamConfig.ServerCode.TC_SERVER5+","+ParamConfig.ServerCode.ONE_SERVER3);
	}
	
	/**
	 * Asks the server what the given service codes allow; the reply arrives as id 1 and goes to
	 * parseFreeNum. It runs at start and again after any failed submit, so the counts stay
	 * current.
	 */
	private void requestCheckPackage(String serverCode) {
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.FEE_PACKAGE_CANDO);
		http.setPostValueForKey("serverCode", serverCode);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 0	备孕	1	怀孕	2	0-1岁	3	1-3岁	4	3-6岁
	 */
	private int getAskType(int nStatus,String strBirthday)
	{
		// Status 0 negates the BabyGrowUtil value and uses truncating division by 365, so any flag
		// from -364 to 364 gives tab 2, 365 to 1094 gives tab 3, and anything else gives tab 4;
		// for example, flag 400 gives 1 and then tab 3.
		int flag;
		int week;
		int tab = 0;
		if(nStatus == 0)
		{
			flag = -BabyGrowUtil.getThWeekNum(strBirthday);
			if((flag/365)>=0&&(flag/365)<1)
			{
				tab = 2;
			}
			else if((flag/365)>=1&&(flag/365)<3)
			{
				tab = 3;
			}
			else
				tab = 4;
		}
		else if(nStatus == 1)
		{
			// Status 1 rounds 280 minus the value up to whole weeks: flag 8 gives week 2 and tab
			// 1, flag 7 gives week 1 and tab 0. Any other status keeps tab 0.
			flag = 280 - BabyGrowUtil.getThWeekNum(strBirthday);
			if(flag%7==0)
				week = flag/7;
			else
				week = flag/7+1;
			if(week<=1)
				tab = 0;
			else
				tab = 1;
		}
		return tab;
	}
	
	/**
	 * 专家提问类型
	 */
	private String bdQuestionTypeNo(String questionTypeName) {
		// Each code is one more than the label's position in mArray; for example, 1-3岁 gives "4".
		// A label outside the list gives an empty string.
		return questionTypeName.equals("备孕") ? "1" : questionTypeName
				.equals("怀孕") ? "2" : questionTypeName.equals("0-1岁") ? "3"
				: questionTypeName.equals("1-3岁") ? "4" : questionTypeName
						.equals("3-6岁") ? "5" : questionTypeName.equals("妇科") ? "6"
						: "";
	}

	/**
	 * Keeps selectedItem in step with the spinner; the submit path reads the spinner again anyway.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			selectedItem = arg0.getItemAtPosition(arg2).toString();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Builds the counter as HTML so the current length is coloured; for example, 12 characters
	 * show as 12/500.
	 */
	private void comulicationText() {
		// 内容输入
		int len = edtContent.getText().toString().length();
		tvAskContent.setText(Html.fromHtml(String.format(
				"<font color='#f07c01'>%d</font>/%d", len, MAX_LENGTH)));
	}
	
	/**
	 * Removes the voice attachment: it hides the player row, clears the server key and the length
	 * so getVoiceParams returns empty, resets the labels, stops the icon and releases the player.
	 * tempVoicePath is left as it is.
	 */
	private void toCloseRecord()
	{
		vLayoutMedia.setVisibility(View.GONE);
		tempVoiceUrl = "";
		floatTime = 0;
		tvRecStatus.setText("长按开始录音");
		tvRecTime.setText(null);
		ivPlay.stop();
		MediaPlayerUtils.getInstance(getApplicationContext()).releasePlayer();
	}
	
	/**
	 * Resolves a gallery Uri to a file path through the MediaStore DATA column; when there is no
	 * resolver or no cursor, it falls back to the Uri's own path.
	 */
	private String getAbsoluteImageFromUri(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		if (getActivity().getContentResolver() != null) {
			Cursor cusor = getActivity().getContentResolver().query(uri, proj,
					null, null, null);
			if (cusor != null) {
				try {
					int columnIndex = cusor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cusor.moveToFirst();

					return cusor.getString(columnIndex);
				} finally {
					cusor.close();
				}
			}
		}

		return uri.getPath();
	}

	/**
	 * Adds a 100dp square thumbnail tagged with the upload key that getImgParams later reads; its
	 * close button removes it and hides the image row once none remain.
	 */
	private final void showChangePhoto(Bitmap bitmap, String url) {
		final View view = View.inflate(getApplicationContext(),
				R.layout.layout_img, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_photo_1);
		View btnClose = view.findViewById(R.id.btn_close_img_1);
		view.setTag(url);
		imgView.setImageBitmap(bitmap);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutImgContent.removeView(view);
				if(layoutImgContent.getChildCount()<=0)
					vImgSet.setVisibility(View.GONE);
			}
		});
		int w = Util.dip2px(getApplicationContext(), 100);
		layoutImgContent.addView(view, w, w);
		layoutImgContent.getChildCount();
		vImgSet.setVisibility(View.VISIBLE);
	}

	/**
	 * The camera is always given the same head.png path, with request code 0, and onActivityResult
	 * reads back that exact file.
	 */
	private void toCaramer() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!",
					Toast.LENGTH_SHORT).show();
		} else {
			File vFile = new File(ParamConfig.strImgPath + "/" + "head.png");
			if (!vFile.exists()) {
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			}
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
			startActivityForResult(cameraIntent, 0);
		}
	}

	/**
	 * Gallery picks use request code 1, and onActivityResult resolves the returned Uri to a file.
	 */
	private void toPhoto() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取?",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
			galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(galleryIntent, 1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Both branches decode with size arguments 800 and 800, keep
		// the bitmap in tempImg for the later thumbnail, save a copy and upload it as id 3.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				try {
					Bitmap myBitmap = BitmapUtil.getBitmapFromPath(
							ParamConfig.strImgPath + "/" + "head.png",800,800);
					tempImg = myBitmap;
					String imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
					reqestImgSubmit(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("图片选择出错");
				}
			} else if (requestCode == 1) {
				// 相册调用本地图片
				try {
					String imgPath = getAbsoluteImageFromUri(data.getData());
					Bitmap myBitmap = BitmapUtil.getBitmapFromPath(imgPath,800,800);
					tempImg = myBitmap;
					imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
					reqestImgSubmit(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("图片选择出错");
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Routes all clicks from the title bar, the media buttons, the method help icons and the
	 * overlay.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record:
			
			UITool.closeInputMethodManager(getApplicationContext(),edtContent.getWindowToken());
			// The record button toggles the panel; the overlay is shown and hidden together with
			// it.
			int visible = vRecordLayout.getVisibility();
			if(visible==Button.VISIBLE)
			{
				vClick.setVisibility(View.GONE);
				vRecordLayout.setVisibility(View.GONE);
			}
			else if(visible==Button.GONE)
			{
				// Slides vBottom from its current window y offset back to its resting place over
				// 200 ms.
				int[] loc = new int[2];
				vBottom.getLocationInWindow(loc);
				TranslateAnimation anim = new TranslateAnimation(
						TranslateAnimation.ABSOLUTE, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.ABSOLUTE,
						(float) loc[1],
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				anim.setDuration(200);
				vBottom.startAnimation(anim);
				vRecordLayout.setVisibility(View.VISIBLE);
				vClick.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_img:
			hideRecView();
			// Three is the image limit, counted from the children of the image row.
			if(layoutImgContent.getChildCount()>=3)
			{
				showToast("最多添加三张图片！");
				return;
			}
			toPhoto();
			break;
		case R.id.btn_camera:
			hideRecView();
			if(layoutImgContent.getChildCount()>=3)
			{
				showToast("最多添加三张图片！");
				return;
			}
			toCaramer();
			break;
		case R.id.relative_media:
			// Plays the local recording through mVoiceInfo, which parseVoiceInfo sets after the
			// upload; mHandler receives the playing-state updates.
			if(!TextUtils.isEmpty(tempVoicePath))
			MediaPlayerUtils.getInstance(getApplicationContext()).playSDCardVoice(mVoiceInfo.getAttUrl(), mVoiceInfo, mHandler);
			break;
		case R.id.img_media_close:
			toCloseRecord();
			break;
		case R.id.radio_normol_mean:
			showKnowDialog("向其他妈妈提问","遇到育儿小麻烦？别捉急！快让其他麻麻给你支点招吧！");
			break;
		case R.id.radio_doc_mean:
			checkShowKnow();
			break;
		case R.id.layout_click:
			 visible = vRecordLayout.getVisibility();
				if(visible==Button.VISIBLE)
				{
					vClick.setVisibility(View.GONE);
					vRecordLayout.setVisibility(View.GONE);
				}
		break;
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(
					getApplicationContext(),edtContent.getWindowToken());
			hideRecView();
			onBackPress();
			break;
		case R.id.btn_top_right:
			// The submit button validates the input, fixes the category and title, then hands over
			// to checkSubmitData; any exception is only printed.
			hideRecView();
			try {
				UITool.closeInputMethodManager(getApplicationContext(), edtContent.getApplicationWindowToken());
				strAskContent = edtContent.getText().toString();
				
				// Text is required, and must be at least 10 characters long, only when no voice
				// clip is attached; with a clip, empty text passes.
				if(TextUtils.isEmpty(getVoiceParams()))
				{
					if (TextUtils.isEmpty(strAskContent)) {
						showToast("您还没有填写内容呢！", Gravity.CENTER);
						return;
					}
					if (strAskContent.length() < 10) {
						showToast("提问的内容不能少于10个字！", Gravity.CENTER);
						return;
					}
				}
				
				if (radioDoc.isChecked() || radioNormal.isChecked() ) {

				} else {
					showToast("亲，请选择咨询方式！", Gravity.CENTER);
					return;
				}
				// The category code comes from the spinner's label at the moment of submit.
				selectedItem = spinner.getSelectedItem().toString();
				strAskType = bdQuestionTypeNo(selectedItem);
				
				// Content longer than 25 characters is cut to its first 24 for the title: 30
				// characters give a 24-character title, while 25 give the whole text.
				if (strAskContent.length() > 25)
					strAskTitle = strAskContent.substring(0, 24);
				else
					strAskTitle = strAskContent;
				checkSubmitData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private static final String noVipDialogMsg = "目前，可通过以下方式获得咨询次数：\n"
			+ "1、注册、邀请好友获得咨询次数\n2、每天150个公共咨询号（要抢哦）\n3、开通会员套餐（VIP会员、高级会员）\n4、购买单次留言咨询服务";
	private static final String tcMsg = "您的免费咨询次数已用完，是否购买付费医生咨询服务？";
	/**
	 * Explains how to get doctor consultations; the negative button opens sharing and the positive
	 * button opens payment.
	 */
	private void checkShowKnow()
	{
		showMeanDialog("向医生提问",noVipDialogMsg,"邀请好友","前往开通");
	}
	
	/**
	 * Questions to other users go out straight away with no owner id. Doctor questions use free
	 * public slots when both freeAskLeave and freeNum are positive. Otherwise they go out for a
	 * member or any package holder with pkOwnId, and if neither applies the purchase dialog opens.
	 * Before the package check reply (freeNum -1, member "0", tcSerSize 0), a doctor question
	 * always reaches the dialog.
	 */
	private void checkSubmitData()
	{
		if(typeMethod==0)
		{
			MobclickAgent.onEvent(mContext, "203-Netizen");
			pkOwnId = "";
			requestQuestionSubmit(pkOwnId);
		}
		else if(typeMethod==1)
		{
			if(freeAskLeave>0&&freeNum>0)
			{
				MobclickAgent.onEvent(mContext, "204-Doctor");
				pkOwnId = "";
				requestQuestionSubmit(pkOwnId);
			}
			else
			{
				if(strIsMember.equals("1"))
				{
					MobclickAgent.onEvent(mContext, "204-Doctor");
					requestQuestionSubmit(pkOwnId);
				}
				else
				{
					if(tcSerSize>0)
					{
						MobclickAgent.onEvent(mContext, "204-Doctor");
						requestQuestionSubmit(pkOwnId);
					}
					else
					{
						builOpenServerDialog(this, tcMsg);
					}
				}
			}
		}
	}
	
	/**
	 * Serialises the thumbnails in display order as a JSON array of attUrl and isPrivate, with one
	 * privacy value for all; two images with the box ticked give two entries, each with isPrivate
	 * 1. Returns an empty string when there are no images.
	 */
	private String getImgParams()
	{
		int len = layoutImgContent.getChildCount();
		if(len==0)
			return "";
		JSONArray array = new JSONArray();
		try
		{
			for(int i=0;i<len;i++)
			{
				String url = layoutImgContent.getChildAt(i).getTag().toString();
				JSONObject obj = new JSONObject();
				obj.put("attUrl", url);
				obj.put("isPrivate", typeImgLimit);
				array.put(obj);
			}
		}
		catch(Exception e)
		{
		e.printStackTrace();
		
		}
		
		return array.toString();
	}
	
	/**
	 * Returns an empty string when no clip has been uploaded, otherwise a one-element array of
	 * attUrl and the formatted voiceLength. Its emptiness is the voice test used by submit
	 * validation, back handling and analytics.
	 */
	private String getVoiceParams()
	{
		String url  = tempVoiceUrl;
		if(TextUtils.isEmpty(url))
			return "";
		else
		{
			JSONArray array = new JSONArray();
			try
			{
				JSONObject obj = new JSONObject();
				obj.put("attUrl", url);
				obj.put("voiceLength", BabyGrowUtil.getVoiceTime(floatTime));
				array.put(obj);
			}
			catch(Exception e)
			{
			e.printStackTrace();
			}
			
			return array.toString();
		}
		
	}
	
	/**
	 * Uploads the file under the key "file" with platCode 198 as id 3, so parseImgSumit handles
	 * the reply.
	 */
	private void reqestImgSubmit(String imgPath) {
		showProDialog("图片上传中，请稍候...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.IMAGE_UPLOADER);
		http.setUploadFileForKey("file", imgPath);
		http.setPostValueForKey("platCode", "198");
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}
	
	/**
	 * Uses the same upload endpoint as images but with id 4, so the reply goes to parseVoiceInfo.
	 */
	private void submitVoice(String imgPath) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.IMAGE_UPLOADER);
		http.setUploadFileForKey("file", imgPath);
		http.setPostValueForKey("platCode", "198");
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}
	
	/**
	 * Sends the editor text, category code, both attachment strings, method, title and owner id as
	 * id 2. strAskType and strAskTitle must already have been set by the submit click.
	 */
	private void requestQuestionSubmit(String pkOwnId) {
		String strContent = edtContent.getText().toString();
		showSubmitProDialog();
		if(!TextUtils.isEmpty(getVoiceParams()))
			MobclickAgent.onEvent(mContext, "213-Voice");
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.ASK_QUESTION);
		http.setPostValueForKey("questionContents", strContent);
		http.setPostValueForKey("questionType", strAskType);
		http.setPostValueForKey("imgParam", getImgParams());
		http.setPostValueForKey("voiceParam", getVoiceParams());
		http.setPostValueForKey("isAdviser", typeMethod+"");
		http.setPostValueForKey("questionTitle", strAskTitle);
		http.setPostValueForKey("packageOwnerId", pkOwnId);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();
	}

	/**
	 * A result code of 1 means success: it clears the stored draft, stops onDestroyView from
	 * saving again, leaves this screen and opens the answers page. Any other code refreshes the
	 * package state and reports the error.
	 */
	private void parseQuestionSubmit(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				SettingMrg.setStrContent(getApplicationContext(), "ask_content", "");
				saveData = false;
				FragmentMrg.toBack(this);
				toFragment(ShowAnswerFragment.newInstance(), true,true);
			} else {
				requestCheckPackage(ParamConfig.ServerCode.TC_SERVER5+","+ParamConfig.ServerCode.ONE_SERVER3);
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Playback model of the recorded clip; it stays null until a voice upload succeeds.
	 */
	private VoiceInfo mVoiceInfo = null;
	/**
	 * Upload replies report success with result code 0; the key from the first body entry is
	 * paired with tempImg to add the thumbnail, and an empty body shows a retry toast.
	 */
	private void parseImgSumit(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 0) {
				JSONArray mJsonArray = packet.getJSONArray("body");
				if(mJsonArray.length()>0)
				{
					String url = mJsonArray.getJSONObject(0).optString("key");
					showChangePhoto(tempImg, url);
				}
				else
				{
					showToast("上传失败，请重试！");
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On success it stores the key, copies tempTime into floatTime, points mVoiceInfo at the local
	 * file and shows the player row. Every failure path calls toCloseRecord, so no half-set voice
	 * stays attached.
	 */
	private void parseVoiceInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 0) {
				JSONArray mJsonArray = packet.getJSONArray("body");
				if(mJsonArray.length()>0)
				{
					String url = mJsonArray.getJSONObject(0).optString("key");
					tempVoiceUrl = url;
					if(cAudio!=null)
					{
						floatTime = tempTime;
						tvPlayTime.setText(BabyGrowUtil.getVoiceTime(floatTime));
					}
					VoiceInfo vInfo = new VoiceInfo();
					vInfo.setAttUrl(tempVoicePath);
					vInfo.setPlaying(false);
					vInfo.setVoiceLength(BabyGrowUtil.getVoiceTime(floatTime));
					mVoiceInfo = vInfo;
					vLayoutMedia.setVisibility(View.VISIBLE);
					}
				else
				{
					toCloseRecord();
					showToast("上传失败，请重试！");
				}
			} else {
				toCloseRecord();
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			toCloseRecord();
			e.printStackTrace();
		}
	}

	/**
	 * Reads isVip, useCount, askLeave and the package list. Each package adds its serverNum to a
	 * total, except that a negative serverNum sets the unlimited text instead. pkOwnId ends up as
	 * the first package's owner id.
	 */
	private void parseFreeNum(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject jsonBody = packet.getJSONObject("body");
				strIsMember = jsonBody.optString("isVip");
				freeNum = jsonBody.optInt("useCount");
				freeAskLeave = jsonBody.optInt("askLeave");
				JSONArray jArray = jsonBody.getJSONArray("list");
				pkList.clear();
				tcSerSize = jArray.length();
				for (int i = 0; i < tcSerSize; i++) {
					JSONObject jobt = jArray.optJSONObject(i);
					PackageDetail pkInfo = new PackageDetail();
					pkInfo.setPackageName(jobt.optString("packageName"));
					pkInfo.setPackageOwnerId(jobt
							.optString("packageOwnerId"));
					pkInfo.setServerName(jobt.optString("serverName"));
					pkInfo.setServerNum(jobt.optInt("serverNum"));
					pkList.add(pkInfo);
				}
				int serverNum = 0;
				String serverStr = "";
				for (int j = 0; j < pkList.size(); j++) {
					if (pkList.get(j).getServerNum() < 0) {
						serverStr = "您是 VIP会员，不限次";
					} else {
						serverNum += pkList.get(j).getServerNum();
					}
					pkOwnId = pkList.get(0).getPackageOwnerId();
				}
				// When free public slots remain, only the label changes and the method is left to
				// the user.
				if(freeAskLeave>0&&freeNum>0)
				{
					radioDoc.setText(String.format("向医生提问（还剩%s个公共咨询号）", freeNum));
					return;
				}
				
				// Members, then package holders, get the doctor option checked and typeMethod 1;
				// for example, packages with serverNum 2 and 3 show 5 remaining.
				if(strIsMember.equals("1"))
				{
					radioDoc.setChecked(true);
					typeMethod = 1;
					if (!TextUtils.isEmpty(serverStr))
						radioDoc.setText(String.format("向医生提问（%s）", serverStr));
					else
						radioDoc.setText("向医生提问（您是高级会员，不限次）");
					return;
				}
				
				if (tcSerSize > 0){
					radioDoc.setChecked(true);
					typeMethod = 1;
						if (!TextUtils.isEmpty(serverStr))
							radioDoc.setText(String.format("向医生提问（%s）", serverStr));
						else
							radioDoc.setText(String.format(
									"向医生提问（您还剩%s次免费咨询次数）", serverNum));
				}
				else{
					// With no packages, the label shows the total, which stays 0.
					radioDoc.setText(String.format("向医生提问（您还剩%s次免费咨询次数）",serverNum));
					}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the progress dialog, then routes by id: 1 is the package check, 2 the submit, 3 an
	 * image upload and 4 the voice upload.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 3://上传图片
			parseImgSumit(b, fromCache);
			break;
		case 2://提交留言
			parseQuestionSubmit(b, fromCache);
			break;
		case 1:
			parseFreeNum(b, fromCache);
			break;
		case 4:
			parseVoiceInfo(b, fromCache);
			break;
		}
	}

	/**
	 * A failed submit refreshes the package state and a failed voice upload drops the recording;
	 * every failure is then reported by its errorCode.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		switch (what) {
		case 2:
			requestCheckPackage(ParamConfig.ServerCode.TC_SERVER5+","+ParamConfig.ServerCode.ONE_SERVER3);
			break;
		case 4:
			toCloseRecord();
			break;
		}
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
	/**
	 * The close icon only dismisses the dialog, the positive button opens AliPayFragment and the
	 * negative button opens ShareAppFragment.
	 */
	private void showMeanDialog(String title, String str,String btnNaiName,String btnPosName) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(
				getActivity());
		builder.setMessage(str);
		builder.setTitle(title);
		builder.setOnShowClosePic(true);
		builder.setOnClosePicListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.setPositiveButton(btnPosName,
				new android.content.DialogInterface.OnClickListener() {
			
		
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						toFragment(AliPayFragment.newInstance(), true, true);
					}
				});
		
		builder.setNegativeButton(btnNaiName, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toFragment(ShareAppFragment.newInstance(false), true, true);
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * Shows an information dialog whose single button has no listener.
	 */
	private void showKnowDialog(String title, String str) {
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(
				getActivity());
		builder.setMessage(str);
		builder.setTitle(title);
		builder.setPositiveButton("确定", null);
		builder.create().show();
	}

	/**
	 * Keeps the two radios exclusive by hand: checking one unchecks the other, and unchecking one
	 * checks the other. Each branch sets typeMethod after its setChecked call, so when the doctor
	 * option is checked, the nested radio_normol callback sets 0 first and the outer branch then
	 * leaves 1.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbx_img_set:
			if(isChecked)
				typeImgLimit = 1;
			else
				typeImgLimit = 0;
			break;
		case R.id.radio_normol:
			radioDoc.setChecked(isChecked?false:true);
			typeMethod = 0;
			break;
		case R.id.radio_doc:
			radioNormal.setChecked(isChecked?false:true);
			typeMethod = 1;
			break;
		}
	}
	
	private ImageView radio_normol_mean;
	private ImageView radio_doc_mean;

	/**
	 * Its order matches the indices from getAskType and the codes from bdQuestionTypeNo.
	 */
	private static final String[] mArray = {"备孕", "怀孕", "0-1岁", "1-3岁", "3-6岁", "妇科"};
	private ArrayAdapter<String> adapter;

	/**
	 * Leaves at once when there is no text, image or voice, and otherwise asks for confirmation;
	 * it returns true either way, so the back event counts as handled here.
	 */
	@Override
	public boolean onBackPress() {
		if(TextUtils.isEmpty(edtContent.getText().toString())&&
				TextUtils.isEmpty(getImgParams())&&TextUtils.isEmpty(getVoiceParams()))
		FragmentMrg.toBack(this);
		else
		{
			new CustomAcessDialog.Builder(
					getActivity())
			.setMessage("您还未提交内容，确认要退出吗？")
			.setTitle("提示")
			.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							FragmentMrg.toBack(AskQuestionFragment.this);
						}
					})
			.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create().show();
		}
			
		return true;
	}
	
	/**
	 * Offers the purchase page on behalf of the given fragment, opening AliPayFragment at pager id
	 * 1; cancel only dismisses.
	 */
	public void builOpenServerDialog(final BaseFragment frag,String msg)
	{
		CustomAcessDialog.Builder builder = new CustomAcessDialog.Builder(frag.getActivity());
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("查看",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						AliPayFragment aliPay = AliPayFragment.newInstance();
						aliPay.setPagerSelectId(1);
						frag.toFragment(aliPay, true, true);
					}
				});
		builder.setNegativeButton("取消", 
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	/**
	 * Hides the record panel and its overlay together, and only when the panel is showing.
	 */
	private void hideRecView() {
		if(vRecordLayout.getVisibility()==View.VISIBLE)
		{
			vClick.setVisibility(View.GONE);
			vRecordLayout.setVisibility(View.GONE);
		}
	}

}
