/*
 * Collects a text reply to a question and sends it together with up to three uploaded images and
 * one uploaded voice clip. Images and the voice clip are uploaded as soon as they are chosen or
 * recorded. Each upload's returned key is kept: as the tag of an image view, or in tempVoiceUrl
 * for the voice clip. When Send is pressed, the text and the JSON built from those keys are posted
 * in one request. Every request uses ComveeHttp with a numeric tag (1 reply, 2 image, 4 voice),
 * and onSussece and onFialed route the response back by that tag. setReplyInfo must run before the
 * view is created, because init reads its values.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.VoiceInfo;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.UITool;
import com.zentavel.voice.CustomAudio;
import com.zentavel.voice.MediaPlayerUtils;
import com.zentavel.voice.PlayImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.io.File;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回复fragment
 */
public class ReplyFragment extends BaseFragment implements View.OnClickListener, OnHttpListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Upper bound on reply length. The input filter, the counter's denominator and the send check
	 * all use it.
	 */
	private final int MAX_LENGTH = 500;
	private String strReplayId;// 回复人id
	private String strQuestionID;// 问题id
	private String strContent = "";// 回复内容
	private String strNickName = "";// 回复人昵称
	private String strIsAdviseAns = "";// 是否求指导
	/**
	 * Only shown in the follow-up banner text; nothing here decrements it.
	 */
	private int nLeaveNum = 0;// 剩余追问机会
	/**
	 * Copied into every image's isPrivate entry by getImgParams; the checkbox toggles it between 0
	 * and 1.
	 */
	private int typeImgLimit = 0;// 图片是否显示限制 0不限制 1限制

	private View vShowReply;// 回复给谁
	private EditText edtReply;// 回复内容
	private LinearLayout layoutImgContent;// 图片显示内容
	private View vImgSet;// 图片设置内容
	private CheckBox cbxImgSet;

	/**
	 * Server key of the uploaded voice clip; empty means no voice will be sent. An upload success
	 * sets it and toCloseRecord clears it.
	 */
	private String tempVoiceUrl = "";// 修改录音对应的返回地址
	/**
	 * Duration confirmed by a successful voice upload; sent via BabyGrowUtil.getVoiceTime as
	 * voiceLength.
	 */
	private int floatTime = 0;// 保存的录音时长
	/**
	 * Duration of the latest recording, before its upload is confirmed; parseVoiceInfo copies it
	 * into floatTime on success.
	 */
	private int tempTime = 0;
	/**
	 * Local file of the latest recording, used for playback; it is set before the upload result is
	 * known.
	 */
	private String tempVoicePath = "";// 临时录音地址
	private VoiceInfo mVoiceInfo = null;// 播放语音

	private View vRecordLayout;
	private View vClick;// 弹框以外布局即 点击关闭布局
	private TextView tvTextNum;
	private PlayImageView ivPlay;// 语音播放
	private TextView tvPlayTime;// 播放时长
	private Bitmap tempImg;// 从相册或相机拿到的图片对象（压缩后）
	private CustomAudio cAudio;
	private Button btnRecorder;
	private TextView tvRecTime;
	private TextView tvRecStatus;
	private View vLayoutMedia;
	private View vBottom;

	public static ReplyFragment newInstance() {
		ReplyFragment fragment = new ReplyFragment();
		return fragment;
	}

	/**
	 * 传递参数
	 * 
	 * @param replayId
	 *            回复id
	 * @param questionID
	 *            当前问题id
	 * @param answerNickName
	 *            被回复人昵称
	 * @param isAdviserAns
	 *            是否求指导
	 * @param leaveNum
	 *            剩余追问次数
	 */
	public void setReplyInfo(String replayId, String questionID, String answerNickName, String isAdviserAns, int leaveNum) {
		// Stores values only; init reads them, so calling this after onCreateView does not update
		// the banner, hint or counter text.
		strReplayId = replayId;
		strQuestionID = questionID;
		strNickName = answerNickName;
		strIsAdviseAns = isAdviserAns;
		nLeaveNum = leaveNum;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRoot must be set before init, because findViewById in init looks views up inside it.
		mRoot = inflater.inflate(R.layout.reply_activity, container, false);
		init();
		return mRoot;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops any playback of the recorded clip when the view goes away; MediaPlayerUtils is
		// shared through getInstance.
		MediaPlayerUtils.getInstance(getApplicationContext()).releasePlayer();
	}

	private void init() {

		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("回复");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, ReplyFragment.this);
		mTitleBar.setRightButtonText("发送", ReplyFragment.this);
		vShowReply = findViewById(R.id.show_reply_num);
		View vClose = findViewById(R.id.img_reply_close);
		vClose.setOnClickListener(this);
		// The "follow-up chances" banner is shown only when the flag is exactly "1"; any other
		// value hides it.
		if (strIsAdviseAns.equals("1")) {
			vShowReply.setVisibility(View.VISIBLE);
		} else {
			vShowReply.setVisibility(View.GONE);
		}
		TextView tvForAnswer = (TextView) findViewById(R.id.tv_for_reply_num);
		tvForAnswer.setText("您还剩下" + nLeaveNum + "次追问机会哦！");
		vClick = findViewById(R.id.layout_click);
		vClick.setVisibility(View.GONE);
		vClick.setOnClickListener(this);
		edtReply = (EditText) findViewById(R.id.et_reply);
		edtReply.setHint("@" + strNickName + ":");
		// Caps typed or pasted text at MAX_LENGTH characters before the send check ever runs.
		edtReply.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		edtReply.addTextChangedListener(textListener);
		tvTextNum = (TextView) findViewById(R.id.tv_num);
		layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);
		vImgSet = findViewById(R.id.relative_img_set);
		vImgSet.setVisibility(View.GONE);
		cbxImgSet = (CheckBox) findViewById(R.id.cbx_img_set);
		cbxImgSet.setChecked(false);
		cbxImgSet.setOnCheckedChangeListener(ReplyFragment.this);
		vLayoutMedia = findViewById(R.id.relative_record);
		vLayoutMedia.setVisibility(View.GONE);
		View vMedia = findViewById(R.id.relative_media);
		vMedia.setOnClickListener(this);
		ivPlay = (PlayImageView) findViewById(R.id.img_media_start);
		tvPlayTime = (TextView) findViewById(R.id.tv_media_time);
		View vPlayClose = findViewById(R.id.img_media_close);
		vPlayClose.setOnClickListener(this);

		View btnRecord = findViewById(R.id.btn_record);
		View btnImg = findViewById(R.id.btn_img);
		View btnCamera = findViewById(R.id.btn_camera);
		btnRecord.setOnClickListener(this);
		btnImg.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		vRecordLayout = findViewById(R.id.relative_bottom);
		vRecordLayout.setVisibility(View.GONE);
		vBottom = findViewById(R.id.fy);
		tvRecTime = (TextView) findViewById(R.id.tv_left_time);
		tvRecStatus = (TextView) findViewById(R.id.tv_start_record);
		// Records into ParamConfig.strImgPath and writes elapsed time and status into the two text
		// views passed in.
		cAudio = new CustomAudio(getActivity(), tvRecTime, tvRecStatus, ParamConfig.strImgPath);
		btnRecorder = (Button) findViewById(R.id.btn_record_on);
		// 开始录音
		btnRecorder.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press-and-hold recording: ACTION_DOWN starts capture and ACTION_UP stops it;
				// other actions are ignored.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 开始录音
					tvRecTime.setText(null);
					btnRecorder.setBackgroundResource(R.drawable.start_record);
					cAudio.startRecord();
					break;
				case MotionEvent.ACTION_UP:
					btnRecorder.setBackgroundResource(R.drawable.stop_record);
					// 停止录音
					cAudio.stopRecord();
					// A recording shorter than 1 unit of getRecordTime is discarded through
					// toCloseRecord instead of being uploaded.
					tempTime = cAudio.getRecordTime();
					if (tempTime >= 1) {
						hideRecView();
						String path = cAudio.getAmrPath();
						tempVoicePath = path;
						if (!TextUtils.isEmpty(path)) {
							File file = new File(path);
							if (file.exists()) {
								// Upload starts only if the AMR file actually exists; the playback
								// panel appears later, when parseVoiceInfo gets a key back.
								submitVoice(path);
							}
						}
					} else {
						toCloseRecord();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button's normal touch
				// handling still runs.
				return false;
			}
		});
		comulicationText();
	}

	// 文字个数
	private void comulicationText() {
		int len = edtReply.getText().toString().length();
		// Shows the current count over the maximum, with the count coloured; for example, typing
		// "hello" shows 5/500.
		tvTextNum.setText(Html.fromHtml(String.format("<font color='#f07c01'>%d</font>/%d", len, MAX_LENGTH)));
	}

	private TextWatcher textListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Recounts after every edit, including deletions and pastes.
			comulicationText();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_record:
			UITool.closeInputMethodManager(getApplicationContext(), edtReply.getApplicationWindowToken());
			// Toggles the recording panel. Opening it also shows vClick, so a tap outside the
			// panel closes it through the layout_click case.
			int visible = vRecordLayout.getVisibility();
			if (visible == View.VISIBLE) {
				vClick.setVisibility(View.GONE);
				vRecordLayout.setVisibility(View.GONE);
			} else if (visible == View.GONE) {
				int loc[] = new int[2];
				vBottom.getLocationInWindow(loc);
				// Slides vBottom in from an offset equal to its current window Y position back to
				// its laid-out place over 200 ms.
				TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, loc[1], Animation.RELATIVE_TO_SELF, 0.0f);
				anim.setDuration(200);
				vBottom.startAnimation(anim);
				vClick.setVisibility(View.VISIBLE);
				vRecordLayout.setVisibility(View.VISIBLE);
			}
			break;

		// 添加图片
		case R.id.btn_img:
			hideRecView();
			// The limit counts images already uploaded and shown; a pick still uploading is not
			// counted yet.
			if (layoutImgContent.getChildCount() >= 3) {
				showToast("最多添加三张图片！");
				return;
			}
			toPhoto();
			break;
		// 相机
		case R.id.btn_camera:
			hideRecView();
			if (layoutImgContent.getChildCount() >= 3) {
				showToast("最多添加三张图片！");
				return;
			}
			toCaramer();
			break;
		// 播放语音
		case R.id.relative_media:
			// Plays the local recording described by mVoiceInfo; mHandler receives player updates
			// so the play icon can follow the playing state.
			if (!TextUtils.isEmpty(tempVoicePath)) {
				MediaPlayerUtils.getInstance(mContext).playSDCardVoice(mVoiceInfo.getAttUrl(), mVoiceInfo, mHandler);
			}
			break;
		// 关闭播放
		case R.id.img_media_close:
			toCloseRecord();
			break;
		// 弹框外部关闭弹框
		case R.id.layout_click:
			int visible1 = vRecordLayout.getVisibility();
			if (visible1 == View.VISIBLE) {
				vClick.setVisibility(View.GONE);
				vRecordLayout.setVisibility(View.GONE);
			}
			break;
		// 返回
		case R.id.btn_top_left:
			UITool.closeInputMethodManager(getApplicationContext(), edtReply.getApplicationWindowToken());
			hideRecView();
			onBackPress();
			break;
		// 发送回复
		case R.id.btn_top_right:
			UITool.closeInputMethodManager(getApplicationContext(), edtReply.getApplicationWindowToken());
			hideRecView();
			// Trimmed text is what gets sent, so a reply of only spaces counts as empty here.
			strContent = edtReply.getText().toString().trim();
			// Text is required only when no voice key exists; a reply with only images and no text
			// still gets the empty-content toast.
			if (TextUtils.isEmpty(getVoiceParams())) {
				if (TextUtils.isEmpty(strContent)) {
					showToast("回复内容不能为空！");
					return;
				} else if (strContent.length() > MAX_LENGTH) {
					showToast("请输入1-500字符，包含汉字、字母、数字、符号！");
					return;
				}
			}
			// Image and voice JSON are built inside requestAskRepeat from the current image views
			// and tempVoiceUrl.
			requestAskRepeat(strReplayId, strContent);
			break;
		case R.id.img_reply_close:
			vShowReply.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 关闭播放
	 */
	private void toCloseRecord() {
		// Clearing tempVoiceUrl makes getVoiceParams return an empty string, so a later send omits
		// the voice clip; tempVoicePath is left as it was.
		vLayoutMedia.setVisibility(View.GONE);
		tempVoiceUrl = "";
		floatTime = 0;
		tvRecStatus.setText("长按开始录音");
		tvRecTime.setText(null);
		ivPlay.stop();
		MediaPlayerUtils.getInstance(getApplicationContext()).releasePlayer();
	}

	/**
	 * 获取图片返回的路径
	 */
	private String getAbsoluteImageFromUri(Uri uri) {
		// Resolves a gallery content URI to a file path by reading the MediaStore DATA column.
		String[] proj = { MediaStore.Images.Media.DATA };
		if (getActivity().getContentResolver() != null) {
			Cursor cusor = getActivity().getContentResolver().query(uri, proj, null, null, null);
			if (cusor != null) {
				try {
					int columnIndex = cusor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// On an empty cursor, getString throws; onActivityResult catches this and
					// shows the selection error toast.
					cusor.moveToFirst();
					return cusor.getString(columnIndex);
				} finally {
					cusor.close();
				}
			}
		}
		// Used when there is no resolver or the query returns no cursor; the URI's own path is
		// used as is.
		return uri.getPath();
	}

	/**
	 * 去照相
	 */
	private void toCaramer() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!", 0).show();
		} else {
			// The camera writes to the same fixed file every time, so each photo replaces the
			// last; onActivityResult reads this exact path for request code 0.
			File vFile = new File(ParamConfig.strImgPath + "/" + "head.png");
			if (!vFile.exists()) {
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			}
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(vFile));
			// Request code 0 marks a camera result in onActivityResult.
			startActivityForResult(cameraIntent, 0);
		}
	}

	/**
	 * 去相册
	 */
	private void toPhoto() {
		if (!Util.SDCardExists()) {
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取?", 0).show();
		} else {
			Intent galleryIntent = new Intent("android.intent.action.PICK", null);
			galleryIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 1 marks a gallery result; the picked URI comes back in data.
			startActivityForResult(galleryIntent, 1);
		}
	}

	/**
	 * 拍照或相册返回结果处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks return here, so no upload starts and no dialog is shown.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 0) {
			try {
				String vPath = ParamConfig.strImgPath + "/" + "head.png";
				// Decodes the photo through BitmapUtil with 800 by 800 passed as bounds. A
				// compressed copy is then saved and uploaded, and the bitmap is kept in tempImg
				// for display when the upload returns.
				Bitmap myBitmap = BitmapUtil.getBitmapFromPath(vPath, 800, 800);
				tempImg = myBitmap;
				// 压缩后保存
				String imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
				// 上传图片
				reqestImgSubmit(imgPath);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("图片选择出错!");
			}
		} else if (requestCode == 1) {
			try {
				// The intent's data URI identifies the chosen image; any failure from here through
				// the upload start lands in the catch and shows a toast.
				String path = getAbsoluteImageFromUri(data.getData());
				Bitmap myBitmap = BitmapUtil.getBitmapFromPath(path, 800, 800);
				tempImg = myBitmap;
				// 压缩后保存
				String imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
				// 上传图片
				reqestImgSubmit(imgPath);
			} catch (Exception e) {
				e.printStackTrace();
				showToast("图片选择出错!");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final void showChangePhoto(Bitmap bitmap, String imgUrl) {
		final View view = View.inflate(getApplicationContext(), R.layout.layout_img, null);
		ImageView imgView = ((ImageView) view.findViewById(R.id.img_photo_1));
		View btnClose = view.findViewById(R.id.btn_close_img_1);
		// The tag holds the server key; getImgParams later reads these tags to build the image
		// JSON, so the order of views is the order of images.
		view.setTag(imgUrl);
		imgView.setImageBitmap(bitmap);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the view also removes its image from the next send, because image
				// params are rebuilt from the remaining views.
				layoutImgContent.removeView(view);
				if (layoutImgContent.getChildCount() == 0) {
					vImgSet.setVisibility(View.GONE);
				}
			}
		});
		int w = Util.dip2px(getApplicationContext(), 100);
		// Each thumbnail is a 100 dp square.
		layoutImgContent.addView(view, w, w);
		int nImgLen = layoutImgContent.getChildCount();
		vImgSet.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取图片上传成功的参数
	 */
	private String getImgParams() {
		int len = layoutImgContent.getChildCount();
		if (len != 0) {
			JSONArray array = new JSONArray();
			try {
				for (int i = 0; i < len; i++) {
					// One JSON object per image view, each carrying its key, the current privacy
					// flag and the reply id.
					String url = layoutImgContent.getChildAt(i).getTag().toString();
					JSONObject obj = new JSONObject();
					obj.put("attUrl", url);
					// The same flag is applied to all images, using the checkbox state at the time
					// of sending.
					obj.put("isPrivate", typeImgLimit);
					obj.put("foreign_id", strReplayId);
					array.put(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns an empty string when there are no images; onBackPress relies on that to
			// detect nothing entered.
			return array.toString();
		} else {
			return "";
		}
	}

	/**
	 * 创建后台提交语音需要的参数
	 */
	private String getVoiceParams() {
		String url = tempVoiceUrl;
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		JSONArray array = new JSONArray();
		try {
			JSONObject obj = new JSONObject();
			obj.put("attUrl", url);
			// The duration is sent as the formatted string from getVoiceTime, not the raw number.
			obj.put("voiceLength", BabyGrowUtil.getVoiceTime(floatTime));
			obj.put("foreign_id", strReplayId);
			array.put(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * 提交语音
	 */
	private void submitVoice(String path) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.IMAGE_UPLOADER);
		// The clip is sent as the multipart field "file", on the same uploader endpoint as images.
		http.setUploadFileForKey("file", path);
		http.setPostValueForKey("platCode", "198");
		// 固定类型
		http.setOnHttpListener(4, this);
		// Runs asynchronously; the result arrives in onSussece or onFialed with tag 4.
		http.startAsynchronous();
	}

	/**
	 * 追问内容提交
	 * 
	 * @param reply
	 *            回复id
	 * @param content
	 *            追问内容
	 */
	private void requestAskRepeat(String reply, String content) {
		showSubmitProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.ASK_QUESTION_REPEAT);
		// The question id and reply id both come from setReplyInfo.
		http.setPostValueForKey("questionId", strQuestionID);
		http.setPostValueForKey("answerContents", content);
		http.setPostValueForKey("replayId", reply);
		// An empty string is posted when there are no images or no voice clip.
		http.setPostValueForKey("imgParam", getImgParams());
		http.setPostValueForKey("voiceParam", getVoiceParams());
		// Tag 1 routes the result to parseAskRepeat.
		http.setOnHttpListener(1, ReplyFragment.this);
		http.startAsynchronous();
	}

	/**
	 * 提交图片
	 */
	private void reqestImgSubmit(String imgPath) {
		showProDialog("图片上传中，请稍候...");
		ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.IMAGE_UPLOADER);
		http.setUploadFileForKey("file", imgPath);
		http.setPostValueForKey("platCode", "198");
		// 固定类型
		http.setOnHttpListener(2, ReplyFragment.this);
		http.startAsynchronous();
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		// One progress dialog is closed for every tagged response before it is parsed.
		closeProDialog();
		switch (what) {
		case 1:
			parseAskRepeat(b, fromCache);
			break;
		case 2:
			parseImgSumit(b, fromCache);
			break;
		case 4:
			parseVoiceInfo(b, fromCache);
			break;
		}
	}

	/**
	 * 解析语音上传
	 */
	private void parseVoiceInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// Uploads count as successful on result code 0, and the key is the first element of
			// the body array.
			if (packet.getResultCode() == 0) {
				JSONArray mJsonArray = packet.getJSONArray("body");
				if (mJsonArray.length() > 0) {
					// optString returns an empty string if "key" is missing, and that empty value
					// is stored as is.
					String url = mJsonArray.getJSONObject(0).optString("key");
					tempVoiceUrl = url;
					if (cAudio != null) {
						// The duration is confirmed only now, so a failed upload never changes
						// floatTime.
						floatTime = tempTime;
						tvPlayTime.setText(BabyGrowUtil.getVoiceTime(floatTime));
					}
					VoiceInfo vInfo = new VoiceInfo();
					// Playback uses the local file, not the uploaded key.
					vInfo.setAttUrl(tempVoicePath);
					vInfo.setPlaying(false);
					vInfo.setVoiceLength(BabyGrowUtil.getVoiceTime(floatTime));
					mVoiceInfo = vInfo;
					vLayoutMedia.setVisibility(View.VISIBLE);
				} else {
					// An empty body is treated as a failed upload, and the voice state is reset.
					toCloseRecord();
					showToast("上传失败，请重试！");
				}
			} else {
				toCloseRecord();
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
			toCloseRecord();
		}
	}

	/**
	 * 解析图片上传
	 */
	private void parseImgSumit(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 0) {
				JSONArray mJsonArray = packet.getJSONArray("body");
				if (mJsonArray.length() > 0) {
					String url = mJsonArray.getJSONObject(0).optString("key");
					// Pairs the bitmap kept by onActivityResult with the returned key; tempImg
					// holds only the latest pick.
					showChangePhoto(tempImg, url);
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

	/**
	 * 解析追问提交结果
	 */
	private void parseAskRepeat(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// Unlike the upload parsers, the reply submission counts as successful on result code
			// 1; on success it shows the server message and leaves the screen.
			if (packet.getResultCode() == 1) {
				showToast(packet.getResultMsg());
				FragmentMrg.toBack(ReplyFragment.this);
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
		// Every failure is reported, but only a voice upload failure resets page state; a failed
		// image upload leaves no thumbnail behind.
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
		switch (what) {
		case 4:
			// 语音上传失败，重置页面
			toCloseRecord();
			break;
		}
	}

	/**
	 * 返回按键监听
	 */
	@Override
	public boolean onBackPress() {
		// Text is checked untrimmed, so whitespace alone still triggers the confirm dialog; any
		// uploaded image or voice key does too.
		if (TextUtils.isEmpty(edtReply.getText().toString()) && TextUtils.isEmpty(getImgParams()) && TextUtils.isEmpty(getVoiceParams())) {
			FragmentMrg.toBack(ReplyFragment.this);
		} else {
			CustomAcessDialog.Builder aDialog = new CustomAcessDialog.Builder(getActivity());
			aDialog.setMessage("您还未提交内容，确认要退出吗？");
			aDialog.setTitle("提示");
			aDialog.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					FragmentMrg.toBack(ReplyFragment.this);
				}
			});
			aDialog.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			aDialog.create().show();
		}
		// Always returns true, whether the fragment leaves at once or waits on the dialog.
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbx_img_set:
			if (isChecked) {
				// Checked maps to 1 and unchecked to 0; getImgParams reads this when the reply is
				// sent.
				typeImgLimit = 1;
			} else {
				typeImgLimit = 0;
			}
			break;
		}
	}

	private void hideRecView() {
		// Closes the recording panel and its outside-tap layer together, so the two never get out
		// of step.
		if (vRecordLayout.getVisibility() == View.VISIBLE) {
			vClick.setVisibility(View.GONE);
			vRecordLayout.setVisibility(View.GONE);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what value 1111 is handled; the play icon is set to mVoiceInfo.isPlaying(), and
			// nothing happens if the clip info or the view is missing.
			case 1111:
				if (mVoiceInfo != null && ivPlay != null) {
					if (mVoiceInfo.isPlaying()) {
						ivPlay.play();
					} else {
						ivPlay.stop();
					}
				}
				break;
			}
		}
	};

}
