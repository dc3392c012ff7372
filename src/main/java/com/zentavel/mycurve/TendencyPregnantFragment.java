/*
 * Shows a pregnancy chart that plots the user's own measurements against a standard band, for
 * either BMI (type "3") or a weight estimate (type "4"). init() requests the user's log list first
 * (request 1). parsePregantLogListInfo turns each record into a point at a gestational week, then
 * requests the standard data (request 3). parseStandardDataInfo copies those points into arrays
 * and builds the series lists that ProjectStatusChart renders into layout1 or layout2. The
 * title-bar evaluation button sends request 4, clears the cached lists and opens the returned
 * page, and tapping a user point opens that record's url.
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

import java.util.ArrayList;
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
 * Receives every request's result through onSussece or onFialed, and uses the request id passed to
 * setOnHttpListener (1 = log list, 3 = standard data, 4 = evaluation) to tell the responses apart.
 */
public class TendencyPregnantFragment extends BaseFragment implements
		OnHttpListener, View.OnClickListener {

	private DefBabyInfo dInfo;
	private String ycpk;
	/**
	 * Selects the chart kind and goes into both the standard-data post and its cache key; "3" is
	 * BMI and any other value takes the weight branches, with "4" set by the weight tab.
	 */
	private String type = "3";
	private int nStatus;
	private String strBabyBirthday;
	private String expectDate;
	private TextView babytext;
	private TextView babystandardtext;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	private Button lefthalfred;
	private Button righthalfwhite;
	private TextView tvUnit;
	/**
	 * Arrays copied from listx, listx1, listy and listz just before the chart is built, because
	 * the chart library takes series as double arrays.
	 */
	private double[] doublex;
	private double[] doublex1;
	private double[] doubles;
	private double[] doublesz;
	private TextView tieshi;
	/**
	 * One url per BMI point (listUrl) and one per weight point (listUrl1), appended together with
	 * those points so a point index also indexes its url.
	 */
	private List<String> listUrl = new LinkedList<String>();
	private List<String> listUrl1 = new LinkedList<String>();

	/**
	 * listx/listy hold the BMI points (week, BMI) and listx1/listz hold the weight points (week,
	 * estimate).
	 */
	private List<Double> listx = new LinkedList<Double>();
	private List<Double> listx1 = new LinkedList<Double>();
	private List<Double> listy = new LinkedList<Double>();
	private List<Double> listz = new LinkedList<Double>();

	/**
	 * Indexed by series number: 0 and 1 are the standard band's upper and lower edges, and 2 is
	 * the user's points, so at most three series may be built.
	 */
	private static PointStyle[] POINTSTYLE = { PointStyle.POINT,
			PointStyle.POINT, PointStyle.CIRCLE };

	private static int[] COLORS = { Color.parseColor("#FFFFFF"),
			Color.parseColor("#FFFFFF"), Color.parseColor("#f8a11d") };

	private static String[] TITLES = new String[] { "", "", "" };
	/**
	 * Series handed to the chart, with X and Y kept at the same index; they are cleared before
	 * each rebuild so they never exceed the three entries COLORS and POINTSTYLE can cover.
	 */
	List<double[]> listDoubleX = new ArrayList<double[]>();
	List<double[]> listDoubleY = new ArrayList<double[]>();

	private GraphicalView chartView;
	
	/**
	 * Padding in weeks added around the visible and pannable x range so that points at the edges
	 * are not clipped.
	 */
	private final double oneWeek = 0.2;
	private int nClickIndex = 0;

	/**
	 * Set while an evaluation request is pending so repeated taps send only one; cleared by
	 * parseReview and onFialed.
	 */
	private boolean isEvaClick = false;//是否正在评测

	public static TendencyPregnantFragment newInstance() {
		TendencyPregnantFragment instance = new TendencyPregnantFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater
				.inflate(R.layout.pregnantcurve, container, false);
		init();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		// init() only appends to these lists, so they are emptied here so that a view created
		// again for this fragment starts without earlier points.
		listUrl.clear();
		listUrl1.clear();
		listx1.clear();
		listx.clear();
		listy.clear();
		listz.clear();
		
		listDoubleX.clear();
		listDoubleY.clear();
		super.onDestroyView();
	}

	protected void init() {

		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.setTitle("孕育曲线");
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButtonText("进入测评",this);

		dInfo = SettingMrg.getDefBabyInfo(getApplicationContext());
		ycpk = dInfo.getStrYcpk();
		nStatus = dInfo.getStrStatus();
		strBabyBirthday = dInfo.getStrBabyBirthday();
		expectDate = dInfo.getStrBabyBirthday();

		layout1 = (RelativeLayout) this.findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) this.findViewById(R.id.linearLayout2);
		lefthalfred = (Button) this.findViewById(R.id.lefthalfred);
		righthalfwhite = (Button) this.findViewById(R.id.righthalfwhite);
		lefthalfred.setOnClickListener(this);
		righthalfwhite.setOnClickListener(this);
		View buttonlisting = this.findViewById(R.id.buttonlisting);
		buttonlisting.setOnClickListener(this);
		tieshi = (TextView) this.findViewById(R.id.tieshi);
		tvUnit = (TextView) this.findViewById(R.id.cm);
		babytext = (TextView) this.findViewById(R.id.babytext);
		babystandardtext = (TextView) this.findViewById(R.id.babystandardtext);
		// type is still "3" at this point, so the BMI tab opens highlighted and the else branch
		// only matters if the initial value changes.
		if (type.equals("3")) {
			tvUnit.setText("BMI");
			lefthalfred.setBackgroundResource(R.drawable.myask_bg1);
			lefthalfred.setTextColor(android.graphics.Color.WHITE);

			righthalfwhite.setBackgroundResource(R.drawable.myask_bg);
			righthalfwhite.setTextColor(R.color.black);
		} else {
			tvUnit.setText("体重kg");
			lefthalfred.setBackgroundResource(R.drawable.myask_bg);
			lefthalfred.setTextColor(R.color.black);

			righthalfwhite.setBackgroundResource(R.drawable.myask_bg1);
			righthalfwhite.setTextColor(android.graphics.Color.WHITE);
		}

		// Only the log list is requested here; the standard data follows once the log list has
		// been parsed, so the user's points exist when the chart is built.
		requestPregnantLogList();
		
	}

	private void requestEvalute(){
		isEvaClick = true;
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.EVALUTE_DATA);
		http.setPostValueForKey("ycStatus", nStatus+"");
		http.setPostValueForKey("birthday", strBabyBirthday);
		http.setPostValueForKey("ycId", ycpk);
		// For users who are not registered, the sessionID is posted empty and the ycId set just
		// above is replaced with an empty value.
		if(!ParamConfig.IS_REGISTER_USER){
			http.setPostValueForKey("sessionID", "");
			http.setPostValueForKey("ycId", "");
		}
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}
	
	private void requestPregnantLogList() {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_LOG_LIST);
		http.setPostValueForKey("status", "1");
		http.setPostValueForKey("ycpk", ycpk);
		// The cache key uses the same "1" as the posted status, and parsePregantLogListInfo writes
		// the cache under that same key.
		http.setNeedGetCache(true, UrlMrg.PREGNANT_LOG_LIST + "1" + ycpk);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	private void requestStandardDataList() {
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_STANDARD_DATA_LIST);
		http.setPostValueForKey("type", type);
		http.setPostValueForKey("ycpk", ycpk);
		// type is part of the key, so BMI and weight standard data are cached separately and
		// switching tabs can be served from either cache.
		http.setNeedGetCache(true, UrlMrg.PREGNANT_STANDARD_DATA_LIST + type
				+ ycpk);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lefthalfred:
			tvUnit.setText("BMI");
			type = "3";
			// Each tab clears the old series, hides both chart containers and requests the
			// standard data again; parseStandardDataInfo shows the matching container once the new
			// chart exists.
			nClickIndex = 0;
			tieshi.setText(R.string.tishiBmi);
			lefthalfred.setBackgroundResource(R.drawable.myask_bg1);
			lefthalfred.setTextColor(android.graphics.Color.WHITE);
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg);
			righthalfwhite.setTextColor(R.color.black);
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			// The lists must be empty before the request, because parsing appends up to three
			// series and a fourth would index past the end of COLORS in execute().
			while (listDoubleX.size() > 0 || listDoubleY.size() > 0) {
				listDoubleX.clear();
				listDoubleY.clear();
			}
			requestStandardDataList();
			break;
		case R.id.righthalfwhite:
			tvUnit.setText("体重kg");
			type = "4";
			nClickIndex = 0;
			tieshi.setText(R.string.tishiweight);
			lefthalfred.setBackgroundResource(R.drawable.myask_bg);
			lefthalfred.setTextColor(R.color.black);
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg1);
			righthalfwhite.setTextColor(android.graphics.Color.WHITE);
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			while (listDoubleX.size() > 0 || listDoubleY.size() > 0) {
				listDoubleX.clear();
				listDoubleY.clear();
			}
			requestStandardDataList();
			break;
		case R.id.buttonlisting:
			// Only stores the current type in shared configuration; this button does nothing else
			// here.
			ParamConfig.strStandDataType = type;
			break;
		case R.id.btn_top_left:
			onBackPress();
			break;
		case R.id.btn_top_right:
			if(!isEvaClick){
				requestEvalute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSussece(int what, byte[] b,boolean fromCache) {
		// Called for every response, including the log-list response whose request showed no
		// dialog.
		closeProDialog();
		switch (what) {
		case 1:
			parsePregantLogListInfo(b,fromCache);
			break;
		case 3:
			parseStandardDataInfo(b,fromCache);
			break;
			
		case 4:
			parseReview(b,fromCache);
			break;
		}
	}
	
	private void parseReview(byte[] b,boolean fromCache){
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			JSONObject jsonObjs = packet.getJSONObject("body");
			if (packet.getResultCode() == 1) {
				String url = jsonObjs.getString("url");
				if(!TextUtils.isEmpty(url)){
					// After an evaluation the stored logs and standard data change, so the cached
					// entries are dropped; nStatus 0 clears standard-data types 1 and 2, any other
					// status clears types 3 and 4.
					ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_LOG_LIST + nStatus + ycpk);
					if(nStatus == 0){
						ComveeHttp.clearCache(getApplicationContext(),UrlMrg.PREGNANT_STANDARD_DATA_LIST + 1+ ycpk);
						ComveeHttp.clearCache(getApplicationContext(),UrlMrg.PREGNANT_STANDARD_DATA_LIST+ 2+ycpk);
					}else{
						ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_STANDARD_DATA_LIST + 3 + ycpk);
						ComveeHttp.clearCache(getApplicationContext(), UrlMrg.PREGNANT_STANDARD_DATA_LIST + 4 + ycpk);
					}
					MobclickAgent.onEvent(getActivity(), "107-Evaluating");
					WebFragment webFragment = WebFragment.newInstance("成长测评" , url, false, false);
					toFragment(webFragment, true, true);
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both success and failure, including a parse exception, so the evaluation
		// button becomes usable again.
		isEvaClick = false;
	}
	
	private void parseStandardDataInfo(byte[] b,boolean fromCache){
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject object = packet.getJSONObject("body");
				JSONArray array = object.getJSONArray("dataList");
				int length = array.length();
				// An empty dataList leaves the old chart in place and only shows a toast.
				if (length >= 1) {
					double[] weather = new double[length];
					double[] infantLevels = new double[length];
					double[] infantType = new double[length];
					for (int i = 0; i < length; i++) {
						JSONObject dataList = array.getJSONObject(i);
						// dataValue is used as the x value (the week) for both band edges, and
						// floatUp and floatDown are their y values.
						weather[i] = dataList.optDouble("dataValue");
						infantLevels[i] = dataList.optDouble("floatDown");
						infantType[i] = dataList.optDouble("floatUp");
					}
					// The user's point lists become arrays here; an empty list leaves the old
					// array as it was, but the matching series is then not added below.
					if (listx.size() > 0) {
						doublex = new double[listx.size()];
						for (int i = 0; i < listx.size(); i++) {
							try {
								doublex[i] = listx.get(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (listx1.size() > 0) {
						doublex1 = new double[listx1.size()];
						for (int i = 0; i < listx1.size(); i++) {
							try {
								doublex1[i] = listx1.get(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (listy.size() > 0) {
						doubles = new double[listy.size()];
						for (int i = 0; i < listy.size(); i++) {
							try {
								doubles[i] = listy.get(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (listz.size() > 0) {
						doublesz = new double[listz.size()];
						for (int i = 0; i < listz.size(); i++) {
							try {
								doublesz[i] = listz.get(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					if (type.equals("3")) {
						// The same x array is added twice so that series 0 (upper edge) and series
						// 1 (lower edge) share their weeks; the user series is added only if it
						// has points.
						listDoubleX.add(weather);
						listDoubleX.add(weather);
						if (listx.size() > 0) {
							listDoubleX.add(doublex);
						}

						listDoubleY.add(infantType);
						listDoubleY.add(infantLevels);
						if (listy.size() > 0) {
							listDoubleY.add(doubles);
						}
					} else {
						listDoubleX.add(weather);
						listDoubleX.add(weather);
						if (listx1.size() > 0) {
							listDoubleX.add(doublex1);
						}

						listDoubleY.add(infantType);
						listDoubleY.add(infantLevels);
						if (listz.size() > 0) {
							listDoubleY.add(doublesz);
						}
					}
					ProjectStatusChart projectStatusChart = new ProjectStatusChart();
					// Each rebuild creates a new chart view, so the previous one is removed from
					// its container to keep charts from stacking in layout1 or layout2.
					if (chartView != null && chartView.getParent() != null) {
						((ViewGroup) chartView.getParent()).removeView(chartView);
					}
					chartView = projectStatusChart.execute(getApplicationContext());
					if (chartView != null) {
						if (type.equals("3")) {
							layout1.setVisibility(View.VISIBLE);
							layout1.addView(chartView, ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
			
							babytext.setText(R.string.babybmi);
							babystandardtext.setText(R.string.babystandbmi);
							tvUnit.setText("BMI");
						} else {
							layout2.setVisibility(View.VISIBLE);
							layout2.addView(chartView, ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.MATCH_PARENT);
							
							babytext.setText(R.string.babyweigh);
							babystandardtext.setText(R.string.babystandweigh);
							tvUnit.setText("体重kg");
						}
					}
					// Only fresh network data is stored, for 2 * 3600 * 1000 = 7,200,000, which is
					// two hours in milliseconds.
					if (!fromCache) {
						ComveeHttp.setCache(getApplicationContext(),
								UrlMrg.PREGNANT_STANDARD_DATA_LIST + type + ycpk,
								2 * 3600 * 1000,b);
					}
				} else {
					showToast("没有数据!");
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parsePregantLogListInfo(byte[] b,boolean fromCache){
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject object = packet.getJSONObject("body");
				JSONArray array = object.getJSONArray("list");
				int length = array.length();
				if (length >= 1) {
					// Only the url lists are cleared here; the point lists are emptied in
					// onDestroyView.
					listUrl.clear();
					listUrl1.clear();
					doublex = new double[length];
					// The array is walked from its last entry to its first, so points and urls are
					// appended in reverse array order, and the last point added comes from entry
					// 0.
					for (int i = length - 1; i >= 0; i--) {
						try {
						JSONObject dataList = array.getJSONObject(i);
						double mamiWeight = dataList.optDouble("mamiWeight");
						String strUrl = dataList.optString("url");
						String ycHeight = dataList.optString("ycHeight");
						String ycDate = dataList.optString("ycDate");
						String insertDate = dataList.optString("insertDate");
						// The week is derived from the insert date, measured in days against a
						// date computed from ycDate, and then converted to a fractional week by
						// BabyGrowUtil.
						String endYj = BabyGrowUtil.subtractionDate(ycDate);
						int day = BabyGrowUtil.dateCompareGetDay(insertDate,
								endYj);
						double weekDay = BabyGrowUtil.getDateWeekDay(day);
						// Records without a height add no BMI point and no BMI url.
						if (!ycHeight.equals("")) {
							// BMI = weight * 10000 / height², with height in centimetres; for
							// example 60 and 160 give 600000 / 25600 ≈ 23.44 before DoubleUtil.div
							// applies its scale argument 1.
							double dYcHeight = Double.parseDouble(ycHeight);
							double div = DoubleUtil.div(DoubleUtil.mul(mamiWeight, 10000.0), DoubleUtil.mul(dYcHeight, dYcHeight),1);
									
							// Clamped to 10..40, which is the BMI chart's y range and pan limit,
							// so no point falls outside the plot.
							if (div > 40) {
								div = 40;
							} else if (div < 10) {
								div = 10;
							}
							listx.add(weekDay);
							listy.add(div);
							listUrl.add(strUrl);
						}

						String mamiNeck = dataList.optString("mamiDoubleNeck");
						String mamiCirum = dataList
								.optString("mamiAbdomenCirum");
						String mamiLength = dataList.optString("mamiBoneLength");

						// All three measurements must be present; a missing one skips only the
						// weight point, not the BMI point of the same record.
						if (!mamiNeck.equals("") && !mamiCirum.equals("")
								&& !mamiLength.equals("")) {
							double dmamiNeck = Double.parseDouble(mamiNeck);
							double dmamiCirum = Double.parseDouble(mamiCirum);
							double dmamiLength = Double.parseDouble(mamiLength);
							// The estimate is 1.07·neck³ plus 0.3·circumference²·length, built
							// from DoubleUtil's mul4 and add.
							double add = DoubleUtil.add(DoubleUtil.mul4(1.07,dmamiNeck,dmamiNeck,dmamiNeck), DoubleUtil.mul4(0.3,dmamiCirum,dmamiCirum,dmamiLength));
							
							double div = DoubleUtil.div(add, 1000.0, 1);
							// Capped at 4 to match the weight chart's 0..4 y range; there is no
							// lower clamp.
							if (div > 4) {
								div = 4;
							}
							listx1.add(weekDay);
							listz.add(div);
							listUrl1.add(strUrl);
						}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					requestStandardDataList();
					if(!fromCache){
						ComveeHttp.setCache(getApplicationContext(),UrlMrg.PREGNANT_LOG_LIST + 1 + ycpk, 2 * 3600 * 1000,b);
					}
				} else {
					// The standard data is requested even with no records, so the band is still
					// drawn without user points.
					requestStandardDataList();
				}
			} else {
				ComveeHttpErrorControl.parseError(getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFialed(int what, int errorCode) {
		isEvaClick = false;
		closeProDialog();
		ComveeHttpErrorControl.parseError(getActivity(), errorCode);
	}
	
	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(this);
		return true;
	}
	
	  /**
	   * Builds the line chart from the outer fragment's series lists and state, so it must run
	   * after listDoubleX and listDoubleY have been filled.
	   */
	  class ProjectStatusChart extends AbstractDemoChart {
	    /**
	     * Returns the chart name.
	     * 
	     * @return the chart name
	     */
	    public String getName() {
	      return null;
	    }
	 
	    /**
	     * Returns the chart description.
	     * 
	     * @return the chart description
	     */
	    public String getDesc() {
	      return null;
	    }
	 
	    /**
	     * Kept in a field so the click listener can ask this view which point was tapped.
	     */
	    private GraphicalView mChartView;
	    
	    /**
	     * Builds the chart view.
	     * 
	     * @param context
	     *            the context
	     * @return the chart view
	     */
	    public GraphicalView execute(final Context context) {
	      // One title, colour and point style per series; colours and styles are taken by index
	      // from COLORS and POINTSTYLE, so there can be at most three series.
	      String[] titles = new String[listDoubleY.size()];
	      int[] colors = new int[listDoubleY.size()];
	      PointStyle[] styles = new PointStyle[listDoubleY.size()];
	      for (int i = 0; i < listDoubleY.size(); i++) {
	        titles[i] = TITLES[0];
	        colors[i] = COLORS[i];
	        styles[i] = POINTSTYLE[i];
	      }
	      XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
	      
	      // The visible x window defaults to weeks 13 to 19, while panning is limited to
	      // 12.8..40.2 (13 and 40 padded by oneWeek).
	      double start=13,end=19;
	      
	      double xstart = DoubleUtil.sub(Double.parseDouble("13"), oneWeek);
	      double xend = DoubleUtil.add(Double.parseDouble("40"), oneWeek);
	      // If the last point's week w satisfies w - 6 >= 13, the window becomes (w - 6 + 0.2, w +
	      // 0.2); for w = 30 that is 24.2 to 30.2, so about six weeks ending at that point are
	      // shown.
	      if(listx.size() > 0){
         	double sub = DoubleUtil.sub(listx.get(listx.size()-1), Double.parseDouble("6"));
	          if(sub >= 13){
	        	  end=DoubleUtil.add(listx.get(listx.size()-1), oneWeek);
	        	  start=DoubleUtil.add(sub, oneWeek);
	          }
	      }
          // The weight points are checked after the BMI points, so when both lists qualify, the
          // weight list's last week decides the window.
          if(listx1.size() > 0){
         	double sub = DoubleUtil.sub(listx1.get(listx1.size()-1), Double.parseDouble("6"));
	          if(sub >= 13){
	        	  end=DoubleUtil.add(listx1.get(listx1.size()-1), oneWeek);
	        	  start=DoubleUtil.add(sub, oneWeek);
	          }
	      }
          if(listy.size() > 0){
        	  double yylastZ = listy.get(listy.size()-1);
          }
          if(listz.size() > 0){
        	  double yylastZ = listz.get(listz.size()-1);
          }
	      
	      // The y ranges 10..40 for BMI and 0..4 for weight match the clamps applied when the
	      // points were computed.
	      if(type.equals("3")){
	    	  setChartSettings(renderer, "", start, end, 10, 40, Color.BLACK, Color.BLACK);
	    	  renderer.setPanLimits(new double[]{xstart,xend,10,40});
	      }else{
	    	  setChartSettings(renderer, "", start, end, 0, 4, Color.BLACK, Color.BLACK);
	    	  renderer.setPanLimits(new double[]{xstart,xend,0,4});
	      }
	      
		  renderer.setXLabels(9);
	      renderer.setShowLegend(false);
	      renderer.setApplyBackgroundColor(true);
	      renderer.setBackgroundColor(Color.parseColor("#FFFFFF"));
	      renderer.setMarginsColor(Color.parseColor("#FFFFFF"));
	      renderer.setYLabels(10);
	      renderer.setAxesColor(Color.parseColor("#000000"));
	      renderer.setXLabelsColor(Color.parseColor("#000000"));
	      renderer.setYLabelsColor(0,Color.parseColor("#000000"));
	      renderer.setYLabelsAlign(Paint.Align.RIGHT);
	      renderer.setXLabelsAlign(Paint.Align.CENTER);
	      renderer.setAxisTitleTextSize(20);
	      renderer.setLabelsTextSize(20);
	      renderer.setChartTitleTextSize(20);
	      renderer.setLegendTextSize(20);
		  renderer.setMargins(new int[] { 20, 40, 20,20 });//设置边距 
		  renderer.setPointSize((float)8);//设置点的粗细
		  // Panning is horizontal only, inside the limits above, while the y axis stays fixed.
		  renderer.setPanEnabled(true, false);
		  renderer.setShowGrid(true); // we show the grid
		  renderer.setClickEnabled(true);
		  renderer.setGridColor(R.color.curve_line);
	      
		  int length = renderer.getSeriesRendererCount();
		      for (int i = 0; i < length; i++) {
		        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
		        // Zero line width leaves the series as points and filled areas rather than drawn
		        // lines.
		        r.setLineWidth(0f);// 设置线的宽度
		        r.setFillPoints(true);
		        // Series 0 (upper edge) is tinted below its line; series 1 (lower edge) is filled
		        // white below, and being drawn after series 0 it covers the tint under the lower
		        // edge, so only the band between the two stays tinted.
		        if (i == 0) {
		          r.setFillBelowLine(true);
		          r.setFillBelowLineColor(Color.parseColor("#e6f9d4"));
		          r.setColor(4);
		        } else if(i == 1){
		          r.setFillBelowLine(true);
		          r.setFillBelowLineColor(Color.parseColor("#FFFFFF"));
		          r.setColor(4);
		        }else {
			          r.setFillBelowLine(false);
			          r.setFillBelowLineColor(Color.parseColor("#FFFFFF"));
		        }
		        SimpleSeriesRenderer ssr = renderer.getSeriesRendererAt(i);
		        ssr.setChartValuesTextSize(1f);
		       
		      }
	      mChartView=ChartFactory.getLineChartView(context, buildDataset1(titles,listDoubleX, listDoubleY), renderer);
	      mChartView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
	        	  SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
	        	  double[] xy = mChartView.toRealPoint(0);
	        	  // Only taps that land on the user series (index 2) react; the band series are
	        	  // ignored.
	        	  if (seriesSelection != null && seriesSelection.getSeriesIndex() == 2) {
	        		  nClickIndex = seriesSelection.getPointIndex();
	        		  // Only series 2 holds the user's points. Its point index is used as an index
	        		  // into listUrl (BMI) or listUrl1 (weight), which hold one url per point of that
	        		  // series, so the lookup is bounds-checked and a point without a url does nothing.
	        		  List<String> urls = type.equals("3") ? listUrl : listUrl1;
	        		  if(nClickIndex < urls.size() && !TextUtils.isEmpty(urls.get(nClickIndex))){
	        			  String url = urls.get(nClickIndex);
	        			  WebFragment frag = WebFragment.newInstance("成长测评",url,false,false);
		        			toFragment(frag, true, true);
        		  	}
	        	  }
              }
	      });
	      return mChartView;
	    }
	  }
}
