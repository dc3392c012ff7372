/*
 * A fragment that shows the web page whose address and title it receives as arguments, with
 * buttons that share a fixed message to one chosen platform. newInstance stores the arguments,
 * onCreateView reads them back, and init wires the buttons and loads the page into mWebView.
 * onClick builds the text for the pressed button and passes it to showShare, which can attach
 * mWebView as the view to share. mWebView is set in init and released and nulled in onDetach.
 */
package com.zentavel.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.tool.ParamConfig;
import com.zentavel.weibo.OnekeyShare;
import com.dravaRia.R;

/**
 * 曲线图
 */
@SuppressLint("SetJavaScriptEnabled")
public class WaveFragment extends BaseFragment implements View.OnClickListener
{
	private WebView mWebView;
	private String url;
	private String title;
	
	/**
	 * The values go into the argument Bundle so they are kept when the system re-creates the
	 * fragment; onCreateView reads them back under the same "url" and "title" keys.
	 */
	public static WaveFragment newInstance(String url,String title)
	{
		WaveFragment fragment = new WaveFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// The layout is inflated and url is read before init runs, because init loads url into the
		// WebView from this layout.
		mRoot = inflater.inflate(R.layout.fragment_curve_share, container, false);
		url = getArguments().getString("url");
		title = getArguments().getString("title");
		Log.i("URL", url);
		init();
		return mRoot;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// mWebView is null when init never ran or teardown already happened, and nulling it after
		// destroy keeps a later call from destroying it twice.
		if (mWebView != null)
		{
			mWebView.removeAllViews();
			mWebView.clearCache(true);
			// 释放历史
			mWebView.clearHistory();
			// 销毁
			mWebView.destroyDrawingCache();
			mWebView.destroy();
			mWebView = null;
		}
	}

	private void init()
	{
		findViewById(R.id.tv_sina).setOnClickListener(this);
		findViewById(R.id.tv_tencent).setOnClickListener(this);
		findViewById(R.id.tv_wechat).setOnClickListener(this);
		findViewById(R.id.tv_wechatmoment).setOnClickListener(this);
		findViewById(R.id.tv_message).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(0);
		mWebView.addJavascriptInterface(new JSClient(), "js");
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
			}
		});

		mWebView.setWebViewClient(new WebViewClient()
		{
			// Returning true after loading the link here keeps each navigation inside this WebView
			// rather than handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				mWebView.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(url);
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the Sina, Tencent and moments texts fill %s with ParamConfig.strInviteCode; the
		// WeChat friend and SMS texts are fixed.
		switch (v.getId())
		{
			case R.id.tv_sina://分享到新浪微博
				String sinaWeibo=String.format("我刚用母婴乐园客户端给我家宝宝做了一次详细的成长测评。"
				+"不仅有直观的曲线图表，还有专业的点评。帮助宝宝健康成长的必备利器！"
				+"你也下载试试吧！"
				+"输入我的邀请码：%s，马上就能获得1份价值6元的医生咨询券！"
				+"下载地址：http://www.app-download.example",ParamConfig.strInviteCode);
				
				showShare(SinaWeibo.NAME, null, sinaWeibo, true);
				break;
			case R.id.tv_tencent://分享到腾讯微博
				String tenWeibo=String.format("我刚用母婴乐园客户端给我家宝宝做了一次详细的成长测评。"
						+"不仅有直观的曲线图表，还有专业的点评。帮助宝宝健康成长的必备利器！"
						+"你也下载试试吧！"
						+"输入我的邀请码：%s，马上就能获得1份价值6元的医生咨询券！"
						+"下载地址：http://www.app-download.example",ParamConfig.strInviteCode);
				
				showShare(TencentWeibo.NAME, null,tenWeibo , true);
				break;
			case R.id.tv_wechat://微信好友
				
				String chatMsg="我刚用母婴乐园客户端给我家宝宝做了一次详细的成长测评。不仅有直观的曲线图表，还有专业的点评。"
				+"帮助宝宝健康成长的利器！你也下载试试吧！";

				showShare(Wechat.NAME, null,chatMsg , true);
				break;
			case R.id.tv_wechatmoment:// 微信朋友圈
				String chatMoment=String.format("输入我的邀请码：%s，我们俩都可获得6元母婴乐园医生咨询券一张！",ParamConfig.strInviteCode);
				String chatMomTitle =String.format("输入我的邀请码：%s，我们俩都可获得6元母婴乐园医生咨询券一张！",ParamConfig.strInviteCode);
				
				// Moments is the only case that passes a title, and it is the same text as the
				// body; the other buttons pass null.
				showShare(WechatMoments.NAME,chatMomTitle , chatMoment, true);
				break;
			case R.id.tv_message://短信
				String msg="我刚用母婴乐园客户端给我家宝宝做了一次详细的成长测评。不仅有直观的曲线图表，还有专业的点评。"
				+"帮助宝宝健康成长的利器！你也下载试试吧！"
				+"点我下载：http://s.app-download.example/d";

				// SMS passes false, so no WebView is attached; every other button passes true.
				showShare(ShortMessage.NAME, null,msg , false);
				break;
			case R.id.close:
				onBackPress();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 显示分享对话框
	 * 
	 * @param platform
	 * @param title
	 * @param content
	 * @param isShowPhoto
	 */
	private void showShare(String platform, String title,String content,boolean isShowPhoto)
	{
		// A new OnekeyShare is built on each call, so settings from one share never carry into the
		// next.
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher1, getContext().getString(R.string.app_name));

		oks.setTitleUrl("http://www.app-download.example");
		oks.setTitle(title);
		// 分享文本
		oks.setText(content);
		oks.setUrl("http://www.app-download.example");
		//指定平台分享
		if(platform!=null)
		{
			oks.setPlatform(platform);
		}
		// 附带WebView截图
		if (isShowPhoto)
		{
			// mWebView is non-null here while the view exists, since only onDetach nulls it.
			oks.setViewToShare(mWebView);
		}
		oks.setSilent(true);
		oks.show(getContext());
	}
	
	@Override
	public boolean onBackPress()
	{
		// Returning true reports the back press as handled once FragmentMrg.toBack has been
		// called; the close button reaches this same path.
		FragmentMrg.toBack(this);
		return true;
	}

	public class JSClient
	{

	}
}
