/*
 * Shows a web page in a WebView with a row of share buttons, each sending a fixed promotional
 * message to one social or messaging platform through the one-key share helper. newInstance stores
 * the page URL and title as arguments, and onCreateView reads them back before init wires the
 * buttons and loads the page. onClick builds each message, some with the user's invite code from
 * ParamConfig, and hands it to showShare, which can attach the WebView itself as the shared view.
 * onDetach destroys the WebView and clears the field so later code no longer reaches it.
 */
package com.zentavel.curve;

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
 * 描述:曲线分享
 */
@SuppressLint("SetJavaScriptEnabled")
public class CurveShareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The values go into the arguments Bundle so the system can rebuild the fragment with them;
     * onCreateView reads them back under the same "url" and "title" keys.
     */
    public static CurveShareFragment newInstance(String url, String title) {
        CurveShareFragment fg = new CurveShareFragment();
        Bundle arg = new Bundle();
        arg.putString("url", url);
        arg.putString("title", title);
        fg.setArguments(arg);
        return fg;
    }

    private String url;
    private String title;
    private WebView mWebView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_curve_share, container, false);
        // getArguments() returns null unless arguments were set, so the fragment must be created
        // through newInstance or an equivalent Bundle.
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        Log.i("URL", url);
        // Runs after mRoot is inflated so the views that init looks up already exist.
        init();
        return mRoot;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mWebView is only assigned in init, so it is still null if the view was never created.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void init() {
        findViewById(R.id.tv_sina).setOnClickListener(this);
        findViewById(R.id.tv_tencent).setOnClickListener(this);
        findViewById(R.id.tv_wechat).setOnClickListener(this);
        findViewById(R.id.tv_wechatmoment).setOnClickListener(this);
        findViewById(R.id.tv_message).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts can reach the JSClient instance under the name "js"; the class currently
        // exposes no methods.
        mWebView.addJavascriptInterface(new JSClient(), "js");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Returning true after loading the link ourselves keeps navigation inside this WebView
        // instead of handing it to an external browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sina://新浪微博
                // %s is replaced by the invite code; a null code is written as the text "null".
                String sinaWeibo =String.format("我刚用萌芽之家客户端给我家宝宝做了一次详细的成长测评。不仅有直观的曲线图表，还有专业的点评。帮助宝宝健康成长的必备利器！你也下载试试吧！输入我的邀请码：%s，马上就能获得1份价值6元的医生咨询券！下载地址：http://www.sprout-home.example",ParamConfig.strInviteCode);
                showShare(SinaWeibo.NAME, null,sinaWeibo,true);
                break;

            case R.id.tv_tencent://腾讯微博
                String tenWeibo =String.format("我刚用萌芽之家客户端给我家宝宝做了一次详细的成长测评。不仅有直观的曲线图表，还有专业的点评。帮助宝宝健康成长的必备利器！你也下载试试吧！输入我的邀请码：%s，马上就能获得1份价值6元的医生咨询券！下载地址：http://www.sprout-home.example",ParamConfig.strInviteCode);
                showShare(TencentWeibo.NAME, null,tenWeibo,true);
                break;

            case R.id.tv_wechat://微信朋友
                // Unlike the Weibo texts, the WeChat friends message carries no invite code, so it
                // needs no formatting.
                String chatMsg="我刚用萌芽之家客户端给我家宝宝做了一次详细的成长测评。不仅有直观的曲线图表，还有专业的点评。帮助宝宝健康成长的利器！你也下载试试吧！";
                showShare(Wechat.NAME, null, chatMsg,true);
                break;

            case R.id.tv_wechatmoment://微信朋友圈
                String chatMoment =String.format("输入我的邀请码：%s，我们俩都可获得6元萌芽之家医生咨询券一张！",ParamConfig.strInviteCode);
                String chatMomTitle =String.format("输入我的邀请码：%s，我们俩都可获得6元萌芽之家医生咨询券一张！",ParamConfig.strInviteCode);
                // Moments is the only share that passes a title, and here the title and the body
                // are the same formatted text.
                showShare(WechatMoments.NAME, chatMomTitle, chatMoment,true);
                break;

            case R.id.tv_message://短信
            	String  msg="我刚用萌芽之家客户端给我家宝宝做了一次详细的成长测评。不仅有直观的曲线图表，还有专业的点评。帮助宝宝健康成长的利器！你也下载试试吧！点我下载：http://t.cn/8stE93B";
                // isShowPhoto is false, so the text message goes out without the WebView attached.
                showShare(ShortMessage.NAME, null, msg,false);
                break;

            case R.id.close:
                // The close button reuses the back handling, so both leave the fragment the same
                // way.
                onBackPress();
                break;
        }
    }

    /**
     * 通过一键分享发送内容<br>
     */
    private void showShare(String platform, String title, String content, boolean isShowPhoto) {
        // 初始化一键分享
        final OnekeyShare oks = new OnekeyShare();

        // 设置通知图标
        oks.setNotification(R.drawable.ic_launcher1, getContext().getString(R.string.app_name));

        oks.setTitleUrl("http://www.sprout-home.example");
        // Null for every button except Moments.
        oks.setTitle(title);
        oks.setText(content);
        oks.setUrl("http://www.sprout-home.example");
        //如果配置了该平台，则直接执行分享
        if(platform!=null)
            oks.setPlatform(platform);

        if(isShowPhoto){
            // The WebView is attached for the Weibo, WeChat and Moments buttons, so what is shared
            // is whatever page is currently loaded.
            oks.setViewToShare(mWebView);
        }
        oks.setSilent(true);
        oks.show(getContext());
    }

    @Override
    public boolean onBackPress() {
        // Returning true reports the back press as handled.
        FragmentMrg.toBack(this);
        return true;
    }

    public class JSClient {

    }

}
