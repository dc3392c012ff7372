/*
 * Shows a baby's growth chart: a band between standard upper and lower bounds for height or
 * weight, with the baby's own recorded values drawn over it. init reads the default baby profile
 * and requests the baby's log list. That parser fills listx, listy, listz and listUrl, then
 * requests the standard data for the current type, and the standard parser builds the datex and
 * doubley series that the inner chart class reads through shared fields. The two toggle buttons
 * switch type between "1" (height) and "2" (weight) and request the standard data again. Tapping a
 * baby point or the title-bar button opens a web page, and onSussece routes responses by request
 * code: 1 log list, 3 standard data, 4 evaluation URL.
 */
package com.zentavel.mycurve;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.more.WebFragment;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.DoubleUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝宝成长曲线的走势图
 */
public class TendencyBabyFragment extends BaseFragment implements
		View.OnClickListener, OnHttpListener
{
	/**
	 * Per-series chart settings indexed by series position: 0 upper bound, 1 lower bound, 2 baby
	 * data; execute takes one entry per series in datex.
	 */
	private static String[] TITLES = new String[] { "", "", "" }; // 图例名称
	private static PointStyle[] POINTSTYLE = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.CIRCLE };
	private static int[] COLORS = new int[] { Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"), Color.parseColor("#f8a11d") }; // 图标的颜色(宝宝的数组)

	/**
	 * Sent with the evaluation request; parseReview also uses it to pick which standard-data cache
	 * entries to clear.
	 */
	private int nStatus;
	private String strBabyBirthday;
	/**
	 * These four lists run in parallel: the same index in each refers to the same log record,
	 * stored in reverse of the server's order.
	 */
	private List<String> listx = new LinkedList<String>(); // 宝宝数据的x轴时间
	private List<String> listy = new LinkedList<String>(); // 宝宝身高
	private List<String> listz = new LinkedList<String>(); // 宝宝体重
	private List<String> listUrl = new LinkedList<String>(); // 宝宝趋势标准URL
	/**
	 * datex.get(i) holds the x dates and doubley.get(i) the y values of chart series i; only
	 * parseStandardDataInfo adds to them.
	 */
	private List<Date[]> datex = new ArrayList<Date[]>(); // 标准数据X轴
	private List<double[]> doubley = new ArrayList<double[]>(); // 标准身高数据，体重数据

	private DateFormat df;
	private Date[] dd; // 宝宝时间数组
	/**
	 * Kept from the last standard response so execute can find the last standard date.
	 */
	private int nDataListSize; // 标准datelist的大小
	/**
	 * Milliseconds in one day, used to pad the chart's x range by whole days.
	 */
	private final int oneday = 24 * 60 * 60 * 1000;
	private double[] doubles; // 宝宝身高
	private double[] doublesz; // 宝宝体重
	/**
	 * Also part of the standard-data cache key, so height and weight standards are cached apart.
	 */
	private String type = "1"; // 传递参数可以选择身高或者体重的标准图
	private String ycpk;

	private GraphicalView chartView;
	private RelativeLayout layout1;
	private RelativeLayout layout2;

	private Button lefthalfred;
	private Button righthalfwhite;
	private TextView tvBaby;
	private TextView tvBabyStandard;
	private TextView tvUnit;
	private View btnListing; // 进入曲线图例

	/**
	 * Point index of the last tapped baby point; toggling the chart type resets it to 0.
	 */
	private int nClickIndex = 0;
	/**
	 * Set when the evaluation request is sent and cleared when its response is parsed or any
	 * request fails, so repeated taps send one request.
	 */
	private boolean isEvaClick = false;


	public static TendencyBabyFragment newInstance()
	{
		TendencyBabyFragment fragment = new TendencyBabyFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		mRoot = inflater.inflate(R.layout.babycurve, container, false);
		init();
		return mRoot;
	}

	@Override
	public void onDestroyView()
	{
		// The lists belong to the fragment, not the view, so they are emptied here to keep a
		// recreated view from starting with stale records or series.
		listUrl.clear();
		listx.clear();
		listy.clear();
		listz.clear();
		datex.clear();
		doubley.clear();
		super.onDestroyView();
	}

	/**
	 * 初始化控件和点击事件
	 */
	protected void init()
	{

		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("孕育曲线");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("进入测评", this);
		// Parses the "yyyy-MM-dd" date strings from both server lists; callers catch the parse
		// errors.
		df = new SimpleDateFormat("yyyy-MM-dd");

		// The profile's id, status and birthday become parameters of the log-list, standard-data
		// and evaluation requests.
		DefBabyInfo cInfo = SettingMrg.getDefBabyInfo(getApplicationContext());
		ycpk = cInfo.getStrYcpk();
		nStatus = cInfo.getStrStatus();
		strBabyBirthday = cInfo.getStrBabyBirthday();

		lefthalfred = (Button) findViewById(R.id.lefthalfred);
		righthalfwhite = (Button) findViewById(R.id.righthalfwhite);
		lefthalfred.setOnClickListener(this);
		righthalfwhite.setOnClickListener(this);
		btnListing = findViewById(R.id.buttonlisting);
		btnListing.setOnClickListener(this);
		layout1 = (RelativeLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.linearLayout2);
		tvBaby = (TextView) findViewById(R.id.babytext);
		tvBabyStandard = (TextView) findViewById(R.id.babystandardtext);
		tvUnit = (TextView) findViewById(R.id.tv_unit);

		// type starts as "1", so the height styling applies on first creation; the weight branch
		// applies when the view is recreated after the user switched to weight.
		if (type.equals("1"))
		{
			tvUnit.setText("身高cm");
			lefthalfred.setBackgroundResource(R.drawable.myask_bg1);
			lefthalfred.setTextColor(Color.WHITE);
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg);
			righthalfwhite.setTextColor(R.color.black);
		}
		else
		{
			tvUnit.setText("体重kg");
			lefthalfred.setBackgroundResource(R.drawable.myask_bg);
			lefthalfred.setTextColor(R.color.black);
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg1);
			righthalfwhite.setTextColor(Color.WHITE);
		}
		// Only the log list is requested here; its parser requests the standard data, so baby
		// records are in place before the chart is built.
		requestPregnantLogList();
	}

	/**
	 * 请求测评地址
	 */
	private void requestEvalute()
	{
		// Set before sending so the title-bar button is ignored until a response or failure resets
		// it.
		isEvaClick = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.EVALUTE_DATA);
		http.setPostValueForKey("ycStatus", nStatus + "");
		http.setPostValueForKey("birthday", strBabyBirthday);
		http.setPostValueForKey("ycId", ycpk);

		// For users who are not registered, the session and baby id go out empty, replacing the
		// ycId set above.
		if (!ParamConfig.IS_REGISTER_USER)
		{
			http.setPostValueForKey("sessionID", "");
			http.setPostValueForKey("ycId", "");
		}
		// Code 4 routes the response to parseReview.
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}

	/**
	 * 请求宝宝数据列表
	 */
	private void requestPregnantLogList()
	{
		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.PREGNANT_LOG_LIST);
		http.setPostValueForKey("status", "0");
		http.setPostValueForKey("ycpk", ycpk);
		// The cache key "0" plus ycpk matches the key used when parsePregantLogListInfo stores a
		// network response.
		http.setNeedGetCache(true, UrlMrg.PREGNANT_LOG_LIST + "0" + ycpk);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * 请求标准数据列表(type: 1为身高, 2为体重)
	 */
	private void requestStandardDataList()
	{
		// The dialog is closed in onSussece or onFialed.
		showRequestProDialog();

		ComveeHttp http = new ComveeHttp(getApplicationContext(),UrlMrg.PREGNANT_STANDARD_DATA_LIST);
		http.setPostValueForKey("type", type);
		http.setPostValueForKey("ycpk", ycpk);
		// The key includes type, matching the key used when parseStandardDataInfo stores the
		// response.
		http.setNeedGetCache(true, UrlMrg.PREGNANT_STANDARD_DATA_LIST + type
				+ ycpk);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	/**
	 * 切换身高/体重曲线、返回和进入测评
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.lefthalfred:
			tvUnit.setText("身高cm");
			type = "1";
			nClickIndex = 0;
			lefthalfred.setBackgroundResource(R.drawable.myask_bg1);
			lefthalfred.setTextColor(Color.WHITE);
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg);
			righthalfwhite.setTextColor(R.color.black);
			// Both chart containers are hidden; the standard-data parser shows only the one for
			// the new type.
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			// The old series are emptied before the new request, so the next chart contains only
			// series for the new type.
			while (datex.size() > 0 || doubley.size() > 0)
			{
				datex.clear();
				doubley.clear();
			}
			requestStandardDataList();
			break;
		case R.id.righthalfwhite:
			tvUnit.setText("体重kg");
			type = "2";
			nClickIndex = 0;
			lefthalfred.setBackgroundResource(R.drawable.myask_bg);
			lefthalfred.setTextColor(R.color.black);
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg1);
			righthalfwhite.setTextColor(Color.WHITE);
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			while (datex.size() > 0 || doubley.size() > 0)
			{
				datex.clear();
				doubley.clear();
			}
			requestStandardDataList();
			break;
		case R.id.buttonlisting:
			// Only records the current type in shared config; nothing is opened here.
			ParamConfig.strStandDataType = type;
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			// Ignored while an evaluation request is in flight.
			if (!isEvaClick)
			{
				requestEvalute();
			}

			break;
		}
	}


	@Override
	public void onSussece(int what, byte[] b, boolean fromCache)
	{
		// Closed for every response, including the log list and evaluation ones that showed no
		// dialog.
		closeProDialog();
		switch (what)
		{
		case 1:
			parsePregantLogListInfo(b, fromCache);
			break;
		case 3:
			parseStandardDataInfo(b, fromCache);
			break;
		case 4:
			parseReview(b, fromCache);
			break;
		}
	}

	/**
	 * On result code 1 with a non-empty url, clears the cached log list and standard data so later
	 * loads come from the network, then opens the URL in a web page; status 0 clears standard
	 * types 1 and 2, any other status clears 3 and 4.
	 */
	private void parseReview(byte[] b, boolean fromCache)
	{
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			JSONObject jsonObjs = packet.getJSONObject("body");
			if (packet.getResultCode() == 1)
			{
				String url = jsonObjs.getString("url");
				if (!TextUtils.isEmpty(url))
				{
					ComveeHttp.clearCache(getApplicationContext(),
                            UrlMrg.PREGNANT_LOG_LIST + nStatus + ycpk);
					if (nStatus == 0)
					{
						ComveeHttp.clearCache(getApplicationContext(),
                                UrlMrg.PREGNANT_STANDARD_DATA_LIST + 1 + ycpk);
                        ComveeHttp.clearCache(getApplicationContext(),
                                UrlMrg.PREGNANT_STANDARD_DATA_LIST + 2 + ycpk);
					}
					else
					{
						ComveeHttp.clearCache(getApplicationContext(),
                                UrlMrg.PREGNANT_STANDARD_DATA_LIST + 3 + ycpk);
						ComveeHttp.clearCache(getApplicationContext(),
                                UrlMrg.PREGNANT_STANDARD_DATA_LIST + 4  + ycpk);
					}
					MobclickAgent.onEvent(getActivity(), "107-Evaluating");
					WebFragment webFragment = WebFragment.newInstance("成长测评",url, false, false);
					toFragment(webFragment, true, true);
				}

			} else
			{
				ComveeHttpErrorControl.parseError(getActivity(), packet);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset after every outcome, exceptions included, so the evaluation button works again.
		isEvaClick = false;
	}

	/**
	 * 解析标准数据并绘制曲线, type 1为身高的标准, 2为体重的标准
	 * **/
	@SuppressWarnings("deprecation")
	private void parseStandardDataInfo(byte[] b, boolean fromCache)
	{

		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1)
			{
				// Series are cleared only on a successful response; a failed one leaves the
				// previous series in place.
				datex.clear();
				doubley.clear();

				JSONObject jsonBody = packet.getJSONObject("body");
				JSONArray jsonArray = jsonBody.getJSONArray("dataList");

				// Stored in the field because execute uses it to index the last standard date.
				nDataListSize = jsonArray.length();
				if (nDataListSize >= 1)
				{
					Date[] dataValue = new Date[nDataListSize]; // 标准数据X轴
					double[] floatDown = new double[nDataListSize]; // 标准下限
					double[] floatUp = new double[nDataListSize]; // 标准上限
					for (int i = 0; i < nDataListSize; i++)
					{
						JSONObject item = jsonArray.optJSONObject(i);
						// A missing or badly formatted date throws ParseException, caught below,
						// so nothing is drawn; a missing bound gives NaN from optDouble.
						dataValue[i] = df.parse(item.optString("dataValue"));
						floatDown[i] = item.optDouble("floatDown");
						floatUp[i] = item.optDouble("floatUp");
					}

					// 宝宝身高体重数据
					if (listx.size() > 0 && listy.size() > 0 && listz.size() > 0)
					{
						// dd and the value arrays are rebuilt only when all three baby lists have
						// data; otherwise they keep what an earlier parse left.
						dd = new Date[listx.size()];
						for (int i = 0; i < listx.size(); i++)
						{
							try {
								dd[i] = df.parse(listx.get(i));
							} catch (ParseException e) {

								e.printStackTrace();
							}
						}

						doubles = new double[listy.size()];
						for (int i = 0; i < listy.size(); i++)
						{
							try {
								// A value that fails to parse leaves 0.0 in its slot; for example
								// an empty height string throws NumberFormatException here and
								// that point is drawn at 0.
								doubles[i] = Double.parseDouble(listy.get(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						doublesz = new double[listz.size()];
						for (int i = 0; i < listz.size(); i++)
						{
							try {
								doublesz[i] = Double.parseDouble(listz.get(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// Series order is upper bound, lower bound, then baby values; execute fills
					// green below series 0 and white below series 1, so only the band between the
					// bounds stays green.
					if (type.equals("1"))
					{ // 添加标准曲线和宝宝曲线的数据
						datex.add(dataValue);
						datex.add(dataValue);
						if (listx.size() > 0)
							datex.add(dd);
						doubley.add(floatUp);
						doubley.add(floatDown);
						if (listy.size() > 0)
							doubley.add(doubles);
					}
					else
					{
						datex.add(dataValue);
						datex.add(dataValue);
						if (listx.size() > 0)
							datex.add(dd);
						doubley.add(floatUp);
						doubley.add(floatDown);
						if (listz.size() > 0)
							doubley.add(doublesz);
					}

					// execute reads datex, doubley, the baby lists, type and nDataListSize from
					// this fragment's fields.
					ProjectStatusChart Chart = new ProjectStatusChart();
					chartView = Chart.execute(getApplicationContext());
					if (chartView != null)
					{
						if (type.equals("1"))
						{
							layout1.setVisibility(View.VISIBLE);
							// -1 for width and height is MATCH_PARENT, so the chart fills its
							// container.
							layout1.addView(chartView, -1, -1);
							tvUnit.setText("身高cm");
							tvBaby.setText(R.string.babyheigh);
							tvBabyStandard.setText(R.string.babystandheigh);
						}
						else
						{

							layout2.setVisibility(View.VISIBLE);
							layout2.addView(chartView, -1, -1);
							tvUnit.setText("体重kg");
							tvBaby.setText(R.string.babyweigh);
							tvBabyStandard.setText(R.string.babystandweigh);
						}

					}

					// Only network responses are cached, for two hours, under the same key
					// requestStandardDataList reads.
					if (!fromCache)
					{
						ComveeHttp
								.setCache(getApplicationContext(),
                                        UrlMrg.PREGNANT_STANDARD_DATA_LIST + type
												+ ycpk, 2 * 60 * 60 * 1000L, b);// 2个小时
					}

				}
				else
				{
					// With an empty standard list no chart is built and both containers stay
					// hidden.
					showToast("没有数据!");
				}

			} else
			{

				ComveeHttpErrorControl.parseError(getActivity(), packet);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 从服务器读取宝宝的身高/体重/记录日期/网页地址
	 *
	 * @param b
	 */
	private void parsePregantLogListInfo(byte[] b, boolean fromCache)
	{
		try {
			// Parses the baby's log records into the four parallel lists and then requests the
			// standard data, whether or not any record came back.
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1)
			{

				JSONObject jsonBody = packet.getJSONObject("body");
				JSONArray jsonArray = jsonBody.getJSONArray("list");

				int length = jsonArray.length();
				// The lists are replaced only when at least one record arrives; an empty list
				// keeps earlier records but still requests the standard data.
				if (length >= 1)
				{
					listx.clear();
					listy.clear();
					listz.clear();
					listUrl.clear();

					// Walking from the last element to the first stores the records in reverse
					// server order; execute uses the first and last entries as the ends of the
					// baby's range.
					for (int i = length - 1; i >= 0; i--)
					{
						JSONObject item = jsonArray.optJSONObject(i);
						String insertDate = item.optString("insertDate");
						String babyHeight = item.optString("babyHeight");
						String babyWeight = item.optString("babyWeight");
						String babyUrl = item.optString("url");

						// 身高不小于150、体重不小于50时，改用图表的最大值
						double dbbabyH = Double.parseDouble("150");
						double dbbabyW = Double.parseDouble("50");
						// Values at or above the axis maximum are pulled down to 140 cm or 40 kg
						// so the point stays inside the fixed y range set in execute. For example,
						// height "152" gives 150 - 152 = -2, so it becomes "140". A non-numeric
						// value that is not empty throws here, which ends the parse before the standard data is
						// requested. An empty value skips the clamp.
						if (!TextUtils.isEmpty(babyHeight))
							dbbabyH = DoubleUtil.sub(dbbabyH,Double.parseDouble(babyHeight));
						if (!TextUtils.isEmpty(babyWeight))
							dbbabyW = DoubleUtil.sub(dbbabyW,Double.parseDouble(babyWeight));
						if (dbbabyH <= 0)
							babyHeight = "140";
						if (dbbabyW <= 0)
							babyWeight = "40";

						listx.add(insertDate);
						listy.add(babyHeight);
						listz.add(babyWeight);
						listUrl.add(babyUrl);
					}
					// Issued after the lists are filled, so the standard-data parser sees these
					// records.
					requestStandardDataList();
					if (!fromCache)
					{
						ComveeHttp.setCache(getApplicationContext(),
                                UrlMrg.PREGNANT_LOG_LIST + "0" + ycpk,
								2 * 60 * 60 * 1000L, b);// 2个小时
					}
				}
				else
				{
					requestStandardDataList();
				}

			} else
			{

				ComveeHttpErrorControl.parseError(getActivity(), packet);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 绘制曲线，点击宝宝数据点打开对应的网页
	class ProjectStatusChart extends AbstractDemoChart
	{
		@Override
		public String getName()
		{
			return null;
		}

		@Override
		public String getDesc()
		{
			return null;
		}

		/**
		 * Kept in a field so the click listener can ask the view which point was tapped.
		 */
		private GraphicalView mChartView;

		/**
		 * Renders(呈现) the Projects Status chart.(渲染 标准曲线)
		 * @param context
		 *            the context
		 * @return the graphical view
		 */
		@SuppressWarnings("deprecation")
		@Override
		public GraphicalView execute(Context context)
		{
			// One title, color and style per series; every title is the same TITLES[0] entry since
			// the legend is hidden.
			String[] titles = new String[datex.size()];
			int[] colors = new int[datex.size()];
			PointStyle[] styles = new PointStyle[datex.size()];
			for (int i = 0; i < datex.size(); i++)
			{
				titles[i] = TITLES[0]; // 图表的标题
				colors[i] = COLORS[i]; // 图表的颜色
				styles[i] = POINTSTYLE[i]; // 图表点的样式
			}
			// 根据标准数据的点生成一个关系渲染图(以及颜色属性)
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles); // 建立渲染器
			int length = renderer.getSeriesRendererCount(); // 返回渲染器中的数目

			long start = 0, end = 0, xstart = 0, xend = 0;
			// By default the pan range spans the standard dates of series 0, from its first to its
			// last point.
			xstart = datex.get(0)[0].getTime();
			xend = datex.get(0)[nDataListSize - 1].getTime();
			
			// With baby data the visible window covers about five months around the baby's
			// records.
			if (listx.size() > 0 && listy.size() > 0 && listz.size() > 0)
			{
				// Compares the dates of the last and first records in listx.
				int intDay = BabyGrowUtil.dateCompareGetDay(listx.get(listx
						.size() - 1), listx.get(0)); // 相差的总天数

				try {
					// Past 150 days the window ends one day after the last record and starts one
					// day before the date five months earlier; otherwise it starts one day before
					// the first record and ends one day before five months later.
					if (intDay >= 150)
					{
						end = df.parse(listx.get(listx.size() - 1)).getTime()
								+ oneday; // 显示的x轴结束
						start = df.parse(BabyGrowUtil.addMonth(listx.get(listx.size()-1), -5)).getTime() - oneday;// 前推;
						// oneday * 4 * 3 / 3 is 345,600,000 ms, four days; the intermediate
						// 1,036,800,000 still fits in an int, and the else branch's oneday * 12 /
						// 3 also gives four days.
						xstart = datex.get(0)[0].getTime() - oneday * (4) * 3 / 3;
						xend = datex.get(0)[nDataListSize - 1].getTime()
								+ oneday * (4) * 3 / 3;
					}
					else
					{
						start = df.parse(listx.get(0)).getTime() - oneday; // 显示的x轴开始
						end = df.parse(BabyGrowUtil.addMonth(listx.get(0), 5)).getTime() - (oneday);
						xstart = datex.get(0)[0].getTime() - (oneday) * 12
								/ 3;
						xend = datex.get(0)[nDataListSize - 1].getTime()
								+ (oneday) * 12 / 3;
					}

					Double.parseDouble(listy.get(listy
							.size() - 1));
					Double.parseDouble(listz.get(listz
							.size() - 1));

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Without baby data the window runs from the first standard date to the sixth one.
				start = xstart;
				end = datex.get(0)[5].getTime();
			}

			// 图表设置（x轴、y轴标题为黑色）
			if (type.equals("1"))
			{
				// Fixed y ranges, 0 to 140 cm for height and 0 to 40 kg for weight, match the
				// values the log parser substitutes for readings at or above 150 cm or 50 kg.
				setChartSettings(renderer, "", start, end, 0, 140,Color.BLACK, Color.BLACK);
				// Panning is bounded by the padded standard dates on x and the same fixed y range.
				renderer.setPanLimits(new double[] { xstart, xend, 0, 140 });
			}
			else
			{
				setChartSettings(renderer, "", start, end, 0, 40, Color.BLACK,Color.BLACK);
				renderer.setPanLimits(new double[] { xstart, xend, 0, 40 });
			}

			renderer.setShowLegend(false); // 不显示图例
			renderer.setApplyBackgroundColor(true); // 背景
			renderer.setBackgroundColor(Color.parseColor("#FFFFFF"));

			renderer.setXLabels(5);
			renderer.setMarginsColor(Color.parseColor("#FFFFFF"));
			renderer.setMargins(new int[] { 20, 40, 20, 20 });

			renderer.setYLabels(10); // 设置y轴坐标的数目
			renderer.setAxesColor(Color.parseColor("#000000"));
			renderer.setXLabelsColor(Color.parseColor("#000000"));
			renderer.setYLabelsColor(0, Color.parseColor("#000000"));
			renderer.setYLabelsAlign(Paint.Align.RIGHT);
			renderer.setXLabelsAlign(Paint.Align.CENTER);

			// Panning is allowed along x only.
			renderer.setPanEnabled(true,false);
			renderer.setAxisTitleTextSize(6);
			renderer.setChartTitleTextSize(20);
			renderer.setLabelsTextSize(20);
			renderer.setLegendTextSize(20); // 设置图例字体大小
			renderer.setPointSize((float) 8); // 设置点的大小
			renderer.setShowGrid(true);
			// 允许点击图表
			renderer.setClickEnabled(true);

			renderer.setGridColor(R.color.curve_line);// 设置网格坐标轴的颜色

			// Fill settings per series index, following the order upper bound, lower bound, baby
			// values.
			for (int i = 0; i < length; i++)
			{
				XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
				r.setFillPoints(true);
				if (i == 0)
				{
					r.setFillBelowLine(true);
					r.setFillBelowLineColor(Color.parseColor("#e6f9d4"));
				}
				else if (i == 1)
				{
					r.setFillBelowLine(true);
					r.setFillBelowLineColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					r.setFillBelowLine(false);
				}

				SimpleSeriesRenderer ssr = renderer.getSeriesRendererAt(i);

				ssr.setChartValuesTextSize(1);
			}

			// buildDataset pairs titles, datex and doubley by index; x labels use the "yy/MM/dd"
			// date format.
			mChartView = ChartFactory.getTimeChartView(getApplicationContext(),
					buildDataset(titles, datex, doubley), renderer, "yy/MM/dd");

			// 添加点击事件
			mChartView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Gets the series and point under the last touch, or null when no point was
					// hit.
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();

					mChartView.toRealPoint(0);
					// Only the baby series, index 2, opens a page; taps on the standard curves do
					// nothing.
					if (seriesSelection != null && seriesSelection.getSeriesIndex() == 2)
					{
						nClickIndex = seriesSelection.getPointIndex();
						// The point index of the baby series (index 2) maps into listUrl. The
						// bound check skips indexes that have no record URL.
						if (nClickIndex < listUrl.size())
						{
							String url = listUrl.get(nClickIndex);
							WebFragment frag = WebFragment.newInstance("成长测评",url, false, false);
							toFragment(frag, true, true);
						}
					}
				}
			});

			return mChartView;
		}

	}

	@Override
	public void onFialed(int what, int errorCode)
	{
		// Resets the evaluation guard and closes the dialog for any failed request, whatever its
		// code.
		isEvaClick = false;
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}

	@Override
	public boolean onBackPress()
	{
		// Returning true reports the back press as handled after leaving this fragment.
		FragmentMrg.toBack(this);
		return true;
	}
}
