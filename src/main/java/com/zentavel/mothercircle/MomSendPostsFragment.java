/*
 * A post-composing screen: the user types text, sees a length counter out of 500, attaches images
 * from the camera or gallery, and sends. Each picked image is decoded with an 800×800 bound,
 * saved, and uploaded under request id 3. The key the server returns becomes the tag of a
 * thumbnail view inside layoutImgContent. Sending (request id 1) posts the text, the city from the
 * latest location callback and a JSON array built from those thumbnail tags. The draft text is
 * kept in settings under "mom_content": it is restored in init and written back when the view is
 * destroyed, unless a successful send has cleared saveData.
 */
package com.zentavel.mothercircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zentavel.center.ShareFragment;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.tool.LocationMrg;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.UITool;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.chenai.util.BitmapUtil;
import org.chenai.util.Util;
import org.json.JSONArray;
import org.json.JSONObject;

public class MomSendPostsFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener, LocationMrg.OnLocationListener
{
	public static final String TAG = "LocPosi";
	private EditText edtContent;
	private View btnAddImg;
	private LinearLayout layoutImgContent;
	private TextView tvNum;
	/**
	 * City name from the latest location callback, or empty. It is posted as "area", so a send
	 * made before any callback carries an empty area.
	 */
	private String strLocPosi = "";
	private LocationMrg loc;
	/**
	 * Cleared only after a successful send, so onDestroyView does not store the text that was just
	 * posted as a new draft.
	 */
	private boolean saveData=true;

	public static MomSendPostsFragment newInstance()
	{
		MomSendPostsFragment momSendPostsFragment = new MomSendPostsFragment();
		return momSendPostsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mRoot = inflater.inflate(R.layout.fragment_sendposts, container, false);
		init();
		return mRoot;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Persists the unsent text as a draft each time the view is torn down; init reads it back
		// on the next visit.
		if(edtContent!=null&&saveData)
		SettingMrg.setStrContent(getApplicationContext(), "mom_content", edtContent.getText().toString());
	}

	private void init()
	{
		TitleBarView mTitleBar = (TitleBarView) this
				.findViewById(R.id.layout_top);
		mTitleBar.setTitle("发帖");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("发送", this);

		edtContent = (EditText) this.findViewById(R.id.et_content);
		btnAddImg = this.findViewById(R.id.btn_add_img);
		btnAddImg.setOnClickListener(this);
		layoutImgContent = (LinearLayout) findViewById(R.id.layout_img_content);
		tvNum = (TextView) this.findViewById(R.id.tv_num);
		edtContent.addTextChangedListener(textListener);
		// Sets the counter for the empty field; restoring a draft below fires afterTextChanged,
		// which refreshes it again.
		comulicationText();
		String tempStr=SettingMrg.getStrContent(getApplicationContext(), "mom_content");
		if(!TextUtils.isEmpty(tempStr))
		{
			edtContent.setText(tempStr);
		}
		// The location request is asynchronous; its result arrives in onReceiveLocation and only
		// updates strLocPosi.
		loc=LocationMrg.getInstance(getActivity());
		loc.setLocationListener(this);
		loc.requestLocation();
	}

	private void comulicationText()
	{
		// Example: 20 characters render as "20/500" with the 20 in orange. The 500 is only
		// displayed; nothing here stops longer input.
		int len = edtContent.getText().toString().length();
		tvNum.setText(Html.fromHtml(String.format(
				"<font color='#f07c01'>%d</font>/%d", len, 500)));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_add_img:
			toAddPhoto();
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// The minimum is counted in Java string length, so text of 14 characters shows the
			// toast and nothing is sent.
			if (edtContent.getText().toString().length() < 15)
				showToast("发帖内容不能小于15个字");
			else
				requestSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * Only afterTextChanged does work: it keeps the counter in step with every edit.
	 */
	private TextWatcher textListener = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			comulicationText();
		}
	};

	@Override
	public boolean onBackPress()
	{
		UITool.closeInputMethodManager(getApplicationContext(),
				edtContent.getWindowToken());
		// Empty text leaves at once; otherwise the user must confirm before the typed content is
		// abandoned. Returning true marks the back press as handled.
		if (TextUtils.isEmpty(edtContent.getText().toString()))
		{
			FragmentMrg.toBack(this);
		} else
		{
			new CustomAcessDialog.Builder(getActivity())
					.setMessage("您还未提交内容，确认要退出吗？")
					.setTitle("提示")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									dialog.dismiss();
									FragmentMrg.toBack(MomSendPostsFragment.this);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
								}
							}).create().show();
		}
		return true;
	}

	private void requestSubmit()
	{
		showSubmitProDialog();
		// Listener id 1 makes onSussece route the reply to parseSubmit.
		ComveeHttp http = new ComveeHttp(getContext(), UrlMrg.MOM_SEND_POINT);
		http.setPostValueForKey("shareContents", edtContent.getText()
				.toString());
		http.setPostValueForKey("ShareTitle", "");
		http.setPostValueForKey("area", strLocPosi);
		http.setPostValueForKey("imgUrl", getImgParams());
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private String getImgParams()
	{
		// Each child is a thumbnail whose tag is the upload key set in showChangePhoto. For
		// example, two images give [{"attUrl":"k1"},{"attUrl":"k2"}], while none gives an empty
		// string rather than "[]".
		int len = layoutImgContent.getChildCount();
		if (len == 0)
			return "";
		JSONArray array = new JSONArray();
		try
		{
			for (int i = 0; i < len; i++)
			{
				String url = layoutImgContent.getChildAt(i).getTag().toString();
				JSONObject obj = new JSONObject();
				obj.put("attUrl", url);
				array.put(obj);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return array.toString();
	}

	private void parseSubmit(byte[] b, boolean fromCache)
	{
		try
		{
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// The post service signals success with 1, unlike the upload service below, which uses
			// 0.
			if (packet.getResultCode() == 1)
			{
				showToast(packet.getResultMsg());
				MobclickAgent.onEvent(getActivity() ,"602-Posting" );
				// Clears the stored draft and disables the save in onDestroyView before leaving,
				// so the posted text is not restored next time.
				SettingMrg.setStrContent(getApplicationContext(), "mom_content", "");
				saveData=false;
				// Leaves this screen first, then opens the share list.
				FragmentMrg.toBack(this);
				toFragment(ShareFragment.newInstance(), true, true);
			} else
			{
				ComveeHttpErrorControl
						.parseError(getActivity(), packet);
			}
		} catch (Exception E)
		{
			E.printStackTrace();
		}
	}

	@Override
	public void onSussece(int what, byte[] b, boolean fromCache)
	{
		// Both request types share one progress dialog, so it is closed before dispatching on the
		// id.
		closeProDialog();
		switch (what)
		{
		case 1:
			parseSubmit(b, fromCache);
			break;
		case 3:
			parseImgSumit(b, fromCache);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFialed(int what, int errorCode)
	{
		// Failures of either request close the dialog and are reported the same way, whatever the
		// id.
		closeProDialog();
		ComveeHttpErrorControl
				.parseError(getActivity(), errorCode);
	}

	private void parseImgSumit(byte[] b, boolean fromCache)
	{
		try
		{
			ComveePacket packet = ComveePacket.fromJsonString(b);
			// the upload service reports success with 0
			if (packet.getResultCode() == 0)
			{
				JSONArray mJsonArray = packet.getJSONArray("body");
				if (mJsonArray.length() > 0)
				{
					// Only the first body entry's "key" is used, and it becomes the thumbnail's
					// tag.
					String url = mJsonArray.getJSONObject(0).optString("key");
					// tempImg holds the bitmap decoded in onActivityResult just before this upload
					// started. A second pick made before the reply arrives would replace it.
					showChangePhoto(tempImg, url);
				} else
					showToast("上传失败，请重试！");

			} else
			{
				ComveeHttpErrorControl
						.parseError(getActivity(), packet);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void toAddPhoto()
	{
		// Item indexes map 0 to the camera and 1 to the gallery; "取消" (index 2) falls to default
		// and does nothing.
		String[] items = new String[] { "拍照", "相册", "取消" };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					toCaramer();
					break;
				case 1:
					toPhoto();
					break;
				default:
					break;
				}
			}
		};
		AlertDialog.Builder buidler = new AlertDialog.Builder(getActivity());
		buidler.setItems(items, listener).setTitle("选择方式").create().show();
	}

	private String getAbsoluteImageFromUri(Uri uri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		// Resolves a gallery content Uri to a file path through the DATA column. It falls back to
		// the Uri's own path when there is no resolver or the query returns no cursor.
		if (getActivity().getContentResolver() != null)
		{
			Cursor cusor = getActivity()
					.getContentResolver()
					.query(uri, proj, null, null,
							null);
			if (cusor != null)
			{
				int column_index = cusor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cusor.moveToFirst();
				return cusor.getString(column_index);
			} else
				return uri.getPath();
		} else
			return uri.getPath();
	}

	private Bitmap tempImg;

	private final void showChangePhoto(Bitmap bitmap, String url)
	{
		final View view = View.inflate(getApplicationContext(),R.layout.layout_img, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img_photo_1);
		View btnClose = view.findViewById(R.id.btn_close_img_1);
		// The tag carries the server key that getImgParams later reads, so the image and its key
		// are removed together.
		view.setTag(url);
		imgView.setImageBitmap(bitmap);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				layoutImgContent.removeView(view);
				// Removing any thumbnail drops the count below three, so the add button is shown
				// again.
				btnAddImg.setVisibility(View.VISIBLE);
				int len = layoutImgContent.getChildCount();
			}
		});
		int w = Util.dip2px(getApplicationContext(), 100);
		// Each thumbnail is a square of 100dp converted to pixels.
		layoutImgContent.addView(view, w, w);
		// Hiding the button at three children caps the attachments at three.
		if (layoutImgContent.getChildCount() >= 3)
			btnAddImg.setVisibility(View.GONE);
	}

	private void toCaramer()
	{
		if (!Util.SDCardExists())
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法完成拍照!",
					Toast.LENGTH_SHORT).show();
		else
		{
			// The camera always writes to the same head.png, replacing the previous capture;
			// request code 0 identifies it in onActivityResult.
			String strImgPath = ParamConfig.strImgPath + "/head.png";
			File vFile = new File(strImgPath);
			// Creates the parent directory so the camera app has somewhere to write the output
			// file.
			if (!vFile.exists())
			{
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			}

			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(vFile));
			startActivityForResult(cameraIntent, 0);
		}
	}

	private void toPhoto()
	{
		if (!Util.SDCardExists())
			Toast.makeText(getApplicationContext(), "存储卡不可用，暂无法从相册提取!",
					Toast.LENGTH_SHORT).show();
		else
		{
			Intent galleryIntent = new Intent("android.intent.action.PICK", null);
			galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// Request code 1 marks a gallery pick, whose chosen Uri comes back in the result
			// Intent.
			startActivityForResult(galleryIntent, 1);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 is Activity.RESULT_OK; cancelled picks are ignored, and in that case super is not
		// called either.
		if (resultCode == -1)
		{
			Bitmap myBitmap = null;
			if (requestCode == 0)
			{
				try
				{
					// The capture is read back from the fixed file, decoded within 800×800,
					// re-saved, and the saved copy's path is uploaded.
					myBitmap = BitmapUtil.getBitmapFromPath(ParamConfig.strImgPath
							+ "/head.png", 800, 800);
					tempImg = myBitmap;
					String imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
					reqestImgSubmit(imgPath);
				} catch (Exception e)
				{
					e.printStackTrace();
					showToast("图片选择出错");
				}
			} else if (requestCode == 1)
			{
				try
				{
					// Any failure while resolving, decoding or saving is caught here and shown as
					// one generic toast.
					myBitmap = BitmapUtil
							.getBitmapFromPath(
									getAbsoluteImageFromUri(data
											.getData()), 800, 800);
					tempImg = myBitmap;
					String imgPath = com.zentavel.util.BitmapUtil.savePicBitmap(myBitmap);
					reqestImgSubmit(imgPath);
				} catch (Exception e)
				{
					e.printStackTrace();
					showToast("图片选择出错");
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void reqestImgSubmit(String imgPath)
	{
		showProDialog("图片上传中，请稍候...");
		// Listener id 3 routes the reply to parseImgSumit.
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.IMAGE_UPLOADER);
		http.setUploadFileForKey("file", imgPath);
		http.setPostValueForKey("platCode", "198");
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (location == null)
			strLocPosi = "";
		else
		{
			StringBuffer sb = new StringBuffer(256);
			// Only the city is kept. A null location or an empty city leaves strLocPosi empty.
			sb.append(location.getCity());
			String temp = sb.toString();
			if (TextUtils.isEmpty(temp))
				strLocPosi = "";
			else
				strLocPosi = temp;
		}
	}
}
