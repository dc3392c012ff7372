/*
 * Menu screen for account and app actions: changing the password, checking for a newer build,
 * opening feedback and opening the about page. A version check sends an asynchronous request with
 * id 1, and onSussece routes that id to parseUpdateInfo. That method compares the server's version
 * number with the installed versionCode and shows an update dialog when the server's is higher.
 * Confirming the dialog passes the stored download path to CheckAppDownload, which removes an old
 * copy and a cache folder on external storage and then starts a background download task.
 */
package com.zentavel.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.comvee.http.KWAppDownloadListener;
import com.comvee.http.KWDownLoadFileTask;
import com.comvee.http.KWDownloadFileParams;
import com.zentavel.MainActivity;
import com.zentavel.center.UpdatePasswordFragment;
import com.zentavel.widget.CustomAcessDialog;
import com.zentavel.framework.BaseFragment;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.index.IndexFragment;
import com.zentavel.login.UserLoginFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.KWUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

/**
 * The update fields are written by parseUpdateInfo and read by showUpdataDialog and its confirm
 * button, so the dialog always reflects the latest successful check.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener, OnHttpListener{
	

	// 最新版本号
	private int newVersion;
	// 返回版本下载路径
	private String strPath=null;
	// 更新信息
	private String strUpdateMessage;
	// 定义下载参数
	private KWDownloadFileParams kwDownloadFileParams = null;
	// 定义下载事件
	private KWAppDownloadListener kwAppDownloadListener = null;

	public static MoreFragment newInstance() {
		MoreFragment ins = new MoreFragment();
		return ins;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.more, container, false);
		init();
		return mRoot;
	}

	private void init() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("更多");
		mTitleBar.setLeftButton(R.drawable.button_indextop_left,0,this);

		findViewById(R.id.btn_change_mima).setOnClickListener(this);
		findViewById(R.id.btn_update).setOnClickListener(this);
		findViewById(R.id.btn_acess).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about:
			toAbout();
			break;
		case R.id.btn_top_left:
			((MainActivity)getActivity()).getSlidingMenu().toggle();
			break;
		case R.id.btn_change_mima:
			toChangePwd();
			break;
		case R.id.btn_update:
			toCheckVersion();
			break;
		case R.id.btn_acess:
			toSuggest();
			break;
		}
	}
	
	private void toChangePwd(){
		// Registered users go straight to the password screen; everyone else is sent to login
		// first.
		if(ParamConfig.IS_REGISTER_USER){
			toFragment(UpdatePasswordFragment.newInstance(),true,true);
		}else{
			toFragment(UserLoginFragment.newInstance(2),true,true);
		}
	}
	
	/**检测版本号*/
	private void toCheckVersion(){
		MobclickAgent.onEvent(getActivity(), "503-Upgrad");
		requestCheckVersion();
	}
	private void requestCheckVersion(){
		// The progress dialog is closed in both onSussece and onFialed, whichever one ends the
		// request.
		showProDialog("正在检查版本信息,请稍侯...");
		ComveeHttp mComveeHttp = new ComveeHttp(getApplicationContext(), UrlMrg.MORE_UPDATE_APP);
		mComveeHttp.setOnHttpListener(1, this);
		mComveeHttp.startAsynchronous();
	}
	
	/**意见反馈*/
	private void toSuggest(){
		MobclickAgent.onEvent(getActivity(), "501-UpMessage");
		toFragment(FeedbackFragment.newInstance(),true,true);
	}
	
	/**关于*/
	private void toAbout(){
		toFragment(AboutFragment.newInstance(),true,true);
	}
	
	@Override
	public boolean onBackPress() {
		toFragment(IndexFragment.newInstance(), false, false);
		return true;
	}
	
	private void showUpdataDialog(){
		//提示更新
		CustomAcessDialog.Builder dialogUpdateFile=new CustomAcessDialog.Builder(getActivity());
		dialogUpdateFile.setTitle("更新提示");
		dialogUpdateFile.setMessage(strUpdateMessage);
		dialogUpdateFile.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Uses strPath from the last successful check; dismissing the dialog afterwards
				// does not stop the download task.
				CheckAppDownload(strPath);
				dialog.dismiss();
			}
		});
		dialogUpdateFile.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogUpdateFile.create().show();
	}
	
	private void CheckAppDownload(String strPkgDownURL) {
		// Without external storage the download is refused with a toast, and nothing is deleted.
		if (KWUtil.SDCardExists() == false) {
			Toast.makeText(getApplicationContext(), "无SDCARD，无法下载！", Toast.LENGTH_SHORT).show();
			return;
		} 
		// Takes the text after the last slash as the file name, so a/b/app.apk gives app.apk; with
		// no slash, lastIndexOf returns -1 and the whole string is used.
		String strPkgName = strPkgDownURL.substring(strPkgDownURL.lastIndexOf("/") + 1);
		String filePath = Environment.getExternalStorageDirectory() + "/.myly/app/" + strPkgName;
		String montherread = Environment.getExternalStorageDirectory() + "/.myly/montherread/";
		
		File file = new File(filePath);
		// A leftover file with the same name is removed so the download starts fresh; a directory
		// at that path is left alone.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
		}
		delFolder(montherread);
		kwDownloadFileParams = new KWDownloadFileParams(strPkgDownURL, "更新包", filePath, getActivity(), 10010);
		kwAppDownloadListener = new KWAppDownloadListener(getActivity());
		KWDownLoadFileTask kwAppDownloadTask = new KWDownLoadFileTask(getActivity(), kwAppDownloadListener);
		kwAppDownloadTask.execute(kwDownloadFileParams);
		showToast("正在准备下载，请稍候！");
	}
	
	/**
	 * Empties the folder first because File.delete removes only empty directories; any exception
	 * is printed and ignored.
	 */
	private void delFolder(String folderPath) {
		 try {  
			 delAllFile(folderPath); //删除完里面所有内容  
		     String filePath = folderPath;  
		     filePath = filePath.toString();  
		     java.io.File myFilePath = new java.io.File(filePath);  
		     myFilePath.delete(); //删除空文件夹  
		  
		 } catch (Exception e) {  
		   e.printStackTrace();   
		 }  
	}
	
	/**
	 * Deletes every file under path, recursing into each subfolder and then removing it. Returns
	 * false when path is missing or not a directory, and true only if at least one subfolder was
	 * found, so a folder holding only files also yields false.
	 */
	private boolean delAllFile(String path) {  
		boolean flag=false;  
		File file = new File(path);  
		if (!file.exists()) {  
		 return flag;  
		}  
		if (!file.isDirectory()) {  
		 return flag;  
		}  
		String[] tempList = file.list();  
		File temp = null;  
		for (int i = 0; i < tempList.length; i++) {  
		 // Avoids a doubled separator when the path already ends with one, as the cache path from
		 // CheckAppDownload does.
		 if (path.endsWith(File.separator)) {  
		  temp = new File(path + tempList[i]);  
		 } else {  
		  temp = new File(path + File.separator + tempList[i]);  
		 }  
		 if (temp.isFile()) {  
		  temp.delete();  
		 }  
		 if (temp.isDirectory()) {  
		  delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件  
		  delFolder(path+"/"+ tempList[i]);//再删除空文件夹  
		  flag=true;  
		 }  
		}  
		return flag;  
	}
	
	@Override
	public void onSussece(int what, byte[] data, boolean fromCache) {
		closeProDialog();
		switch (what) {
		case 1:
			parseUpdateInfo(data, fromCache);
			break;
		}
	}
	
	private void parseUpdateInfo(byte[] data, boolean fromCache){
		try {
			ComveePacket mComveePacket = ComveePacket.fromJsonString(data);
			JSONObject jsonObjs = mComveePacket.getJSONObject("body");
			// Result code 1 means success; body fields missing from the reply become 0 or empty
			// strings through optInt and optString.
			if (mComveePacket.getResultCode() == 1) {
				newVersion= jsonObjs.optInt("versionNum");
				strPath = jsonObjs.optString("download");
				strUpdateMessage=jsonObjs.optString("message");
				jsonObjs.optString("isChange");
				// If the installed code is 5 and the server sends 6, the dialog shows; 6 against
				// 6, or a missing versionNum read as 0, gives the up-to-date toast.
				int version=getApplicationContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
				if(version< newVersion){
					showUpdataDialog();
				}else{
					showToast("当前版本已经是最新版本!");
				}
			}else{
				ComveeHttpErrorControl.parseError(getActivity(), mComveePacket);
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
}
