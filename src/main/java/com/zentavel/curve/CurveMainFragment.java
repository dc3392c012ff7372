/*
 * A fragment that shows either a baby growth curve (weight, height, head circumference or BMI
 * against age in months, one tab each) or a pregnancy curve (the mother's BMI, or an estimated
 * fetal weight, against a week value). onCreate loads the default baby profile, onCreateView wires
 * the title bar, popup menu and panels, and initTypeUI picks the mode from the stored status. Each
 * request passes a numeric id to ComveeHttp, and onSussece uses that id to send the response to a
 * parser. Growth mode runs id 1, then id 2, and handler message 1 draws through
 * AverageTemperatureChart. Pregnancy mode runs id 3 and then id 4, which builds the series lists
 * and a ProjectStatusChart.
 */
package com.zentavel.curve;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comvee.FinalDb;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.CurveHisInfo;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.StandardCurve;
import com.zentavel.model.YcRecords;
import com.zentavel.mycurve.AbstractDemoChart;
import com.zentavel.tool.ParamConfig;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.util.BabyGrowUtil;
import com.zentavel.util.DoubleUtil;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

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
 * 成长曲线 / 怀孕曲线
 */
public class CurveMainFragment extends BaseFragment implements View.OnClickListener,
		OnHttpListener {

	/**
	 * Per-series labels, point styles and colours, indexed by series position: 0 is the upper
	 * standard curve, 1 the lower, and 2 the user's own points. ProjectStatusChart reads entry i
	 * for each series it has, so there must never be more than three series.
	 */
	private static String[] TITLES = new String[] { "", "",
			""};
	private static PointStyle[] POINTSTYLE = new PointStyle[] { PointStyle.POINT,
		PointStyle.POINT, PointStyle.CIRCLE};
	private static int[] COLORS = new int[] { Color.parseColor("#FFFFFF"),
		Color.parseColor("#FFFFFF"), Color.parseColor("#f8a11d") };
	
	/**
	 * Codes sent as the "operate" value for the growth standards. requestData maps tabs 0 to 3 to
	 * them in this order.
	 */
	public static final String CURVE_BBTZ = "BBTZ";
	public static final String CURVE_BBSG = "BBSG";
	public static final String CURVE_BBTW = "BBTW";
	public static final String CURVE_BBBMI = "BBBMI";
	/**
	 * Growth chart container, set only in growth mode. choiceTabUI writes the axis labels into it
	 * and drawCurve refills its tendency view.
	 */
	private CustomTendency mCusTendency;
	private View vCurveType;
	/**
	 * Index of the selected growth tab, 0 to 3. choiceTabUI, requestData and the handler's
	 * drawCurve call all read it, so the tab, the request and the drawing stay in step.
	 */
	private int oldTabIndex = 0;
	private TitleBarView mTitleBar;
	private FinalDb db = null;
	private boolean mFirstLanucher = true;

	private String strYcpk, strBabyName, strBirthday, strBabyPhoto;
	/**
	 * Status from the stored baby profile; the right title button always branches on this value.
	 * tempStatus holds the mode on screen, which the popup menu can change.
	 */
	private int nStatus;
	private int tempStatus;

	private RelativeLayout layout1, layout2;
	private Button lefthalfred, righthalfwhite;
	private TextView tvMenuItem1, tvMenuItem2;
	private TextView babytext, babystandardtext, tieshi, tvUnit;
	private GraphicalView chartView;
	/**
	 * Parallel x and y arrays, one pair per chart series, filled by parseStandardInfo and read by
	 * ProjectStatusChart. The two lists must be emptied before the standards are refetched,
	 * because new series are appended after any already present.
	 */
	List<double[]> listDoubleX;
	List<double[]> listDoubleY;
	private double[] doublex, doublesz, doublex1, doubles;
	/**
	 * Pregnancy measure on screen: "3" selects BMI and any other value selects weight (set to "4"
	 * by the weight button). It is sent as the request type and also picks the series, axis range
	 * and chart layout.
	 */
	private String type = "3";
	/**
	 * One entry per pregnancy log record, in the order they are parsed. listIdx and listIdx1 store
	 * positions in this list so that a tapped chart point can find its record.
	 */
	private List<CurveHisInfo> preList = new LinkedList<CurveHisInfo>();
	/**
	 * listx and listy hold the week and BMI of each record that has a height. listx1 and listz
	 * hold the week and estimated fetal weight of each record that has all three scan values. Each
	 * pair grows together, so the two lists in a pair always have the same size.
	 */
	private List<Double> listx = new LinkedList<Double>();
	private List<Double> listx1 = new LinkedList<Double>();
	private List<Double> listy = new LinkedList<Double>();
	private List<Double> listz = new LinkedList<Double>();
	private List<Integer> listIdx = new LinkedList<Integer>();
	private List<Integer> listIdx1 = new LinkedList<Integer>();
	/**
	 * Padding added around the x window and the pan limits, so points at the edges are not cut
	 * off.
	 */
	private final double oneWeek = 0.2;
	/**
	 * Set true when the pregnancy log comes back empty. The add button then opens
	 * CurveAddSdataFragment instead of CurveAddTdataFragment.
	 */
	private boolean isFirstRecord = false;// 是不是第一次记录

	public static CurveMainFragment newInstance() {
		CurveMainFragment fragment = new CurveMainFragment();
		return fragment;
	}

	/**
	 * The series lists are created here, once per instance. onDestroyView clears them but never
	 * replaces them, so the same list objects carry over to a recreated view.
	 */
	public CurveMainFragment() {
		listDoubleX = new ArrayList<double[]>();
		listDoubleY = new ArrayList<double[]>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so strYcpk and tempStatus are already set when init reads
		// them.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRoot = inflater
				.inflate(R.layout.fragment_blood_pressure, container, false);
		// init calls findViewById, so it must run after mRoot is inflated.
		init();
		return mRoot;
	}
	
	/**
	 * Empties every shared list so that a view created again for this instance does not plot stale
	 * records or series.
	 */
	@Override
	public void onDestroyView() {
		preList.clear();
		listx1.clear();
		listx.clear();
		listy.clear();
		listz.clear();
		listIdx.clear();
		listIdx1.clear();
		listDoubleX.clear();
		listDoubleY.clear();
		super.onDestroyView();
	}

	/**
	 * Copies the default baby's key, status, name, birthday and photo from SettingMrg. tempStatus
	 * starts equal to the stored status.
	 */
	private void initData() {
		DefBabyInfo mdbi = SettingMrg.getDefBabyInfo(getApplicationContext());
		strYcpk = mdbi.getStrYcpk();
		nStatus = mdbi.getStrStatus();
		strBabyName = mdbi.getStrBabyName();
		strBirthday = mdbi.getStrBabyBirthday();
		strBabyPhoto = mdbi.getStrBabyImgUrl();
		tempStatus = nStatus;
	}

	/**
	 * Opens the local database that the growth parsers write into. The popup is set up before
	 * initTypeUI so the menu marker matches the starting mode.
	 */
	private void init() {
		db = FinalDb.create(getApplicationContext(), "myly.db");
		mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
		mTitleBar.getCenterView().setOnClickListener(this);
		mTitleBar.getCenterView().setCompoundDrawablesWithIntrinsicBounds(0,
				0, R.drawable.arrow_down, 0);
		mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
		mTitleBar.setRightButton(R.drawable.curve_add_logo, 0, this);
		initPopView(tempStatus);
		findViewById(R.id.tv_history).setOnClickListener(this);
		initTypeUI(tempStatus);
	
	}

	/**
	 * Tags each child of the tab bar with its position and shares one listener among them. Tapping
	 * the tab that is already selected does nothing, and any other tab is restyled and its
	 * standard data requested.
	 */
	private final void initTabLayout(final ViewGroup vGroup) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int index = (Integer) arg0.getTag();
				if (index != oldTabIndex) {
					choiceTabUI(vGroup, index);
					requestData(index);
				}
			}
		};
		int size = vGroup.getChildCount();
		for (int i = 0; i < size; i++) {
			View item = vGroup.getChildAt(i);
			item.setTag(i);
			item.setOnClickListener(l);
		}
	}

	/**
	 * The old tab gets its unselected background and the new tab its selected one, each chosen by
	 * position: 0 uses the left drawable, 3 the right and any other the center. When index equals
	 * oldTabIndex, as on the first call, the same view is reset and then highlighted, which leaves
	 * it selected. mCusTendency must already be set.
	 */
	private final void choiceTabUI(final ViewGroup vg, int index) {
		TextView oldView = (TextView) vg.getChildAt(oldTabIndex);
		TextView choiceView = (TextView) vg.getChildAt(index);
		oldView.setTextColor(getResources().getColor(R.color.black3));
		if (oldTabIndex == 0)
			oldView.setBackgroundResource(R.drawable.time_left);
		else if (oldTabIndex == 3)
			oldView.setBackgroundResource(R.drawable.time_right);
		else
			oldView.setBackgroundResource(R.drawable.time_center);

		if (index == 0)
			choiceView.setBackgroundResource(R.drawable.time1_left);
		else if (index == 3)
			choiceView.setBackgroundResource(R.drawable.time1_right);
		else
			choiceView.setBackgroundResource(R.drawable.time1_center);
		choiceView.setTextColor(getResources().getColor(R.color.white));
		TextView tvCurveTitle = (TextView) findViewById(R.id.tv_curve_title);
		if (index == 0) {
			tvCurveTitle.setText("体重与年龄曲线");
			mCusTendency.setYLable1("体重(Kg)", 0);
			mCusTendency.setXLable1("年龄(月)", 0);
		} else if (index == 1) {
			tvCurveTitle.setText("身高与年龄曲线");
			mCusTendency.setYLable1("身高(cm)", 0);
			mCusTendency.setXLable1("年龄(月)", 0);
		} else if (index == 2) {
			tvCurveTitle.setText("头围与年龄曲线");
			mCusTendency.setYLable1("头围(cm)", 0);
			mCusTendency.setXLable1("年龄(月)", 0);
		} else if (index == 3) {
			tvCurveTitle.setText("BMI与年龄曲线");
			mCusTendency.setYLable1("BMI", 0);
			mCusTendency.setXLable1("年龄(月)", 0);
		}
		// Saved last, so the next call knows which view to restore.
		oldTabIndex = index;
	}

	/**
	 * Fetches the growth standard for tab 0 to 3. Any other index sends nothing.
	 */
	private void requestData(int index) {
		if (index == 0) {
			requestStandata(strYcpk, CURVE_BBTZ);
		} else if (index == 1) {
			requestStandata(strYcpk, CURVE_BBSG);

		} else if (index == 2) {
			requestStandata(strYcpk, CURVE_BBTW);
		} else if (index == 3) {
			requestStandata(strYcpk, CURVE_BBBMI);
		}
	}

	/**
	 * Response id 3. The cache key is the URL plus "1" plus ycpk, the same key
	 * parsePregantLogListInfo uses when it stores a fresh response.
	 */
	private void requestPregnantLogList(String ycpk) {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_LOG_LIST);
		http.setPostValueForKey("status", "1");
		http.setPostValueForKey("ycpk", ycpk);
		http.setNeedGetCache(true, UrlMrg.PREGNANT_LOG_LIST + "1" + ycpk);
		http.setOnHttpListener(3, this);
		http.startAsynchronous();
	}

	/**
	 * Response id 4. It shows the progress dialog, which onSussece or onFialed closes. The cache
	 * key is URL plus type plus ycpk, matching the one parseStandardInfo writes, so BMI and weight
	 * are cached apart.
	 */
	private void requestStandardDataList(String ycpk, String type) {
		showRequestProDialog();
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.PREGNANT_STANDARD_DATA_LIST);
		http.setPostValueForKey("type", type);// 3 BMI, 4 体重
		http.setPostValueForKey("ycpk", ycpk);
		http.setNeedGetCache(true, UrlMrg.PREGNANT_STANDARD_DATA_LIST + type
				+ ycpk);
		http.setOnHttpListener(4, this);
		http.startAsynchronous();
	}

	/**
	 * Response id 1, with no post values and no cache. The result lists the baby's growth records.
	 */
	private void requestYcData() {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CURVE_YCRECORDS_DATA);
		http.setOnHttpListener(1, this);
		http.startAsynchronous();
	}

	/**
	 * Response id 2, not cached. The server echoes the operate code back, and
	 * parseStandardDataInfo uses it to replace only that standard's rows.
	 */
	private void requestStandata(String ycpk, String operate) {
		ComveeHttp http = new ComveeHttp(getApplicationContext(),
				UrlMrg.CURVE_STANDARD_DATA);
		http.setPostValueForKey("ycpk", ycpk);
		http.setPostValueForKey("operate", operate);
		http.setOnHttpListener(2, this);
		http.startAsynchronous();

	}

	/**
	 * 初始化type ui
	 * 
	 * @param type 0 成长曲线 1 孕期曲线
	 */
	private void initTypeUI(int type) {
		// The parameter type hides the String field type. Both mode branches update tempStatus,
		// while any other value hides both panels and leaves tempStatus unchanged.
		if (type == 0) {

			tempStatus = type;
			mTitleBar.setTitle("成长曲线");
			mCusTendency = (CustomTendency) findViewById(R.id.custom);
			ViewGroup layoutTag = (ViewGroup) findViewById(R.id.layout_tab);
			initTabLayout(layoutTag);
			choiceTabUI(layoutTag, oldTabIndex);
			findViewById(R.id.relative_baby).setVisibility(View.VISIBLE);
			findViewById(R.id.relative_pregnant).setVisibility(View.GONE);
			// Starts the growth chain: records first, then the standards for the current tab, then
			// drawing.
			requestYcData();
			mFirstLanucher = false;
		} else if (type == 1) {
			tempStatus = type;
			mTitleBar.setTitle("怀孕曲线");

			initPregnant();
			findViewById(R.id.relative_baby).setVisibility(View.GONE);
			findViewById(R.id.relative_pregnant).setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setTitle("无");
			findViewById(R.id.relative_baby).setVisibility(View.GONE);
			findViewById(R.id.relative_pregnant).setVisibility(View.GONE);
		}

	}

	private void initPregnant() {

		layout1 = (RelativeLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.linearLayout2);

		lefthalfred = (Button) findViewById(R.id.lefthalfred);
		righthalfwhite = (Button) findViewById(R.id.righthalfwhite);
		lefthalfred.setOnClickListener(this);
		righthalfwhite.setOnClickListener(this);
		View buttonlisting = findViewById(R.id.buttonlisting);
		buttonlisting.setOnClickListener(this);
		tieshi = (TextView) findViewById(R.id.tieshi);
		tvUnit = (TextView) findViewById(R.id.cm);
		babytext = (TextView) findViewById(R.id.babytext);
		babystandardtext = (TextView) findViewById(R.id.babystandardtext);
		// Uses the String field, not the int status, so the toggle buttons match the measure that
		// will be requested next.
		if (type.equals("3")) {
			tvUnit.setText("BMI");
			lefthalfred.setBackgroundResource(R.drawable.myask_bg1);
			lefthalfred.setTextColor(Color.WHITE);
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg);
			righthalfwhite.setTextColor(getResources().getColor(R.color.black));
		} else {
			tvUnit.setText("体重kg");
			lefthalfred.setBackgroundResource(R.drawable.myask_bg);
			lefthalfred.setTextColor(getResources().getColor(R.color.black));
			righthalfwhite.setBackgroundResource(R.drawable.myask_bg1);
			righthalfwhite.setTextColor(Color.WHITE);
		}
		// Starts the pregnancy chain. The log list is fetched first, and its parser then requests
		// the standards for the current type.
		requestPregnantLogList(strYcpk);
	}

	/**
	 * Status 1 means pregnancy, so the marker is shown on the first item. Any other status marks
	 * the second, growth item.
	 */
	private void initPopView(int type) {
		vCurveType = findViewById(R.id.my_curve_popdialog);

		findViewById(R.id.curve_menu).setOnClickListener(this);

		vCurveType.setOnClickListener(this);
		tvMenuItem1 = (TextView) findViewById(R.id.pop_item1);
		tvMenuItem2 = (TextView) findViewById(R.id.pop_item2);
		tvMenuItem1.setOnClickListener(this);
		tvMenuItem2.setOnClickListener(this);

		if (type == 1) {
			tvMenuItem1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.point_pop, 0);
			tvMenuItem2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			tvMenuItem1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			tvMenuItem2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.point_pop, 0);
		}

	}

	/**
	 * Shows the popup and turns the title arrow up. hideMenuView does the reverse, and tv_center
	 * switches between the two.
	 */
	private void showMenuView() {
		mTitleBar.getCenterView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.arrow_up, 0);
		vCurveType.setVisibility(View.VISIBLE);
		vCurveType.findViewById(R.id.curve_menu).startAnimation(
				AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.push_down));
	}

	private void hideMenuView() {
		mTitleBar.getCenterView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.arrow_down, 0);
		vCurveType.setVisibility(View.GONE);
		vCurveType.findViewById(R.id.curve_menu).startAnimation(
				AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.push_up));
	}

	/**
	 * Clears the growth container before drawing the selected tab. The y range per tab is weight 0
	 * to 30, height 40 to 130, head circumference 20 to 60 and BMI 0 to 30. Tapping a point opens
	 * that record's dialog.
	 */
	private void drawCurve(int index) {
		mCusTendency.tendency.removeAllViews();
		AverageTemperatureChart avChart = AverageTemperatureChart
				.getInstance(getActivity());
		if (index == 0) {
			avChart.setYScopeValue(0, 30);
		} else if (index == 1) {
			avChart.setYScopeValue(40, 130);
		} else if (index == 2) {
			avChart.setYScopeValue(20, 60);
		} else if (index == 3) {
			avChart.setYScopeValue(0, 30);
		}
		avChart.createCurve(mCusTendency.tendency, index);
		avChart.setOnPointClickListener(new AverageTemperatureChart.OnPointClickListener() {

			@Override
			public void onReceive(YcRecords arg0) {
				showDialog(arg0);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by parseStandardDataInfo after the standard rows are saved.
			// ParamConfig.SHOW_CURVE_DIALOG is a static flag and is cleared before the dialog
			// opens, so the newest record's dialog appears once and not on later redraws.
			case 1:
				drawCurve(oldTabIndex);
				if (ParamConfig.SHOW_CURVE_DIALOG) {
					ParamConfig.SHOW_CURVE_DIALOG = false;
					if (ycRecords != null)
						showDialog(ycRecords);
				}
				break;
			// Sent by parseStandardInfo after the pregnancy chart is built. It opens the dialog
			// for cHisInfo, the log entry at JSON index 0, under the same one-shot flag.
			case 2:
				if (ParamConfig.SHOW_CURVE_DIALOG) {
					ParamConfig.SHOW_CURVE_DIALOG = false;
					if (cHisInfo != null) {
						showPreDialog(cHisInfo);
					}
				}
				break;
			}
		}
	};

	/**
	 * Builds a share dialog with height, head circumference, weight and BMI, each next to its two
	 * standard bounds. The share button opens CurveShareFragment with the record's url.
	 */
	private void showDialog(final YcRecords info) {
		CurveShareDialog.Builder builder = new CurveShareDialog.Builder(
				getActivity());
		builder.setOnShowClosePic(true);
		builder.setOnClosePicListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle("标题");
		builder.setLabel1Message("身高", info.getBabyHeight() + "", info
				.getHeightStandards1(), info.getHeightStandards2(), "cm");
		builder.setLabel2Message("头围", info.getBabyTouwei() + "", info
				.getTouweiStandards1(), info.getTouweiStandards2(), "cm");
		builder.setLabel3Message("体重", info.getBabyWeight() + "", info
				.getWeightStandards1(), info.getWeightStandards2(), "kg");
		builder.setLabel4Message("BMI", info.getBmi(), info
				.getBmiStandards1(), info.getBmiStandards2(), null);
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CurveShareFragment csf = CurveShareFragment.newInstance(info
						.getUrl(), "标题");
				toFragment(csf, true, true);
			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Line chart for pregnancy mode, drawn from listDoubleX and listDoubleY. It keeps the
	 * GraphicalView it creates so the click listener can read the tapped point.
	 */
	class ProjectStatusChart extends AbstractDemoChart {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public String getDesc() {
			return null;
		}

		private GraphicalView mChartView;

		@Override
		public GraphicalView execute(Context c) {
			
			// One title, colour and style per y series, taken from the static arrays by position.
			// A fourth series would index past COLORS.
			String[] titles = new String[listDoubleY.size()];
			int[] colors = new int[listDoubleY.size()];
			PointStyle[] styles = new PointStyle[listDoubleY.size()];
			for (int i = 0; i < listDoubleY.size(); i++) {
				titles[i] = TITLES[0];
				colors[i] = COLORS[i];
				styles[i] = POINTSTYLE[i];
			}
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
			int length = renderer.getSeriesRendererCount();

			// The default window is x 13 to 19. It moves only when the newest point (the last list
			// element) is at least 19. For example, a last x of 25 gives minx 19 and a window of
			// 19.2 to 25.2.
			double startx = 13;//最小横坐标
			double  endx = 19;//最大横坐标
			// Panning is limited to 12.8 through 40.2, the 13 to 40 range widened by oneWeek on
			// each side.
			double startx1 = DoubleUtil.sub(Double.parseDouble("13"),oneWeek);
			double endx1 =  DoubleUtil.add(Double.parseDouble("40"),oneWeek);
			if(listx.size()>0){
				double minx = DoubleUtil.sub(listx.get(listx.size()-1), Double.parseDouble("6"));
				if (minx>= 13) {
					endx = DoubleUtil.add(listx.get(listx.size()-1),oneWeek);
					startx= DoubleUtil.add(minx,oneWeek) ;
				}
			}
			// Checked after the BMI list, so when both lists qualify the fetal-weight list sets
			// the window, whichever type is shown.
			if(listx1.size()>0) {
				double minx1 = DoubleUtil.sub(listx1.get(listx1.size()-1), Double.parseDouble("6"));
				if (minx1 >= 13) {
					endx = DoubleUtil.add(listx1.get(listx1.size()-1),oneWeek);
					startx= DoubleUtil.add(minx1, oneWeek);
				}
			}

			double miny = 0;//最小纵坐标
			double   maxy = 4;//最大纵坐标
			if(listy.size()>0){
				double  miny1 = listy.get(listy.size()-1);
			}
			if(listz.size()>0) {
				double miny2 = listz.get(listz.size()-1);
			}
			// BMI uses a y range of 10 to 40, the same bounds the log parser clamps BMI to. Weight
			// uses 0 to 4, the cap put on the estimated fetal weight.
			if(type.equals("3")){
				miny = 10;
				maxy = 40;
				setChartSettings(renderer, "", startx, endx, miny, maxy,
						Color.BLACK, Color.BLACK);
				renderer.setPanLimits(new double[] { startx1, endx1,
						miny, maxy });
			}else {
				miny = 0;//最小纵坐标
				maxy = 4;//最大纵坐标
								
				setChartSettings(renderer, "", startx, endx, miny, maxy,
						Color.BLACK, Color.BLACK);
				renderer.setPanLimits(new double[] { startx1, endx1,
						miny, maxy });
			}
			

			renderer.setShowLegend(false);// 不显示图例
			renderer.setXLabels(9);
			renderer.setApplyBackgroundColor(true);
			renderer.setBackgroundColor(Color.parseColor("#FFFFFF"));//背景颜色
			renderer.setMarginsColor(Color.parseColor("#FFFFFF"));
			renderer.setYLabels(10);//y轴刻度数
			renderer.setAxesColor(Color.parseColor("#000000"));
			renderer.setXLabelsColor(Color.parseColor("#000000"));
			renderer.setYLabelsColor(0, Color.parseColor("#000000"));
			renderer.setYLabelsAlign(Paint.Align.RIGHT);// y轴的字跟着线走
			renderer.setXLabelsAlign(Paint.Align.CENTER);
			renderer.setAxisTitleTextSize(20); //轴标题文字的大小     
			renderer.setLabelsTextSize(20); //标签的文字大小     
			renderer.setChartTitleTextSize(20); //图表标题文字的大小     
			renderer.setLegendTextSize(20); //图例文字大小     
			renderer.setMargins(new int[] { 20, 40, 20, 20 }); //图表周围的边距设置 //上左下右     
			renderer.setPointSize(8);//设置点的大小(图上显示的点的大小和图例中点的大小都会被设置)   
			// Panning is horizontal only. Click handling is turned on so the listener below can
			// get the selected point.
			renderer.setPanEnabled(true, false);
			renderer.setShowGrid(true);
			renderer.setClickEnabled(true);
			renderer.setGridColor(getResources().getColor(R.color.curve_line));

			// Series 0, the upper standard, is filled with light green below its line. Series 1,
			// the lower standard, is filled white below its line. When drawn in order, the white
			// covers the green under the lower curve, leaving only the band between the two curves
			// tinted. The user series is left unfilled.
			for (int i = 0; i < length; i++) {
				XYSeriesRenderer xyr = (XYSeriesRenderer) renderer
						.getSeriesRendererAt(i);
				xyr.setLineWidth(0);
				xyr.setFillPoints(true);// 小圆的实心
				if (i == 0) {
					xyr.setFillBelowLine(true);
					xyr.setFillBelowLineColor(Color.parseColor("#e6f9d4"));
					xyr.setColor(4);
				} else if (i == 1) {
					xyr.setFillBelowLine(true);//为下方添加颜色。  
					xyr.setFillBelowLineColor(Color.parseColor("#FFFFFF"));
					xyr.setColor(4);
				} else {
					xyr.setFillBelowLine(false);
					xyr.setFillBelowLineColor(Color.parseColor("#FFFFFF"));
				}

				SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);

				r.setChartValuesTextSize(1);//设置点数据显示的大小。
			}
			// Pairs each x array in listDoubleX with the y array at the same position. The two
			// lists must have the same length and matching order.
			mChartView = ChartFactory.getLineChartView(c, buildDataset1(titles,
					listDoubleX, listDoubleY), renderer);
			
			mChartView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					GraphicalView gView = (GraphicalView) v;
					SeriesSelection seriesSelection = gView
							.getCurrentSeriesAndPoint();

					double[] xy = gView.toRealPoint(0);
					if (seriesSelection != null)
					{
						int nClickIndex = seriesSelection.getPointIndex();
						// Point i of the user series came from listx[i] or listx1[i], and listIdx
						// or listIdx1 holds that record's position in preList. For example, if the
						// second of three records lacks a height, listIdx is [0, 2] and tapping
						// BMI point 1 opens preList entry 2.
						List<Integer> idx = type.equals("3") ? listIdx : listIdx1;
						// Only a point of the user series (the third, index 2) maps, through its
						// index list, to a preList entry; taps past its end are ignored.
						if (seriesSelection.getSeriesIndex() == 2 && nClickIndex < idx.size()) {
							CurveHisInfo info = preList.get(idx.get(nClickIndex));
							showPreDialog(info);
						}
					}

				}

			});

			return mChartView;
		}

	}

	/**
	 * Record for the pregnancy dialog that handler message 2 opens; the log parser sets it.
	 */
	private CurveHisInfo cHisInfo;
	
	/**
	 * First growth record in the response, used by the dialog that handler message 1 opens.
	 */
	private YcRecords ycRecords;

	/**
	 * All clicks from the title bar, popup, history link and pregnancy toggle come here and are
	 * routed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lefthalfred://BMI
	
				tvUnit.setText("BMI");
				type = "3";
				tieshi.setText(R.string.tishiBmi);
				lefthalfred.setBackgroundResource(R.drawable.myask_bg1);
				lefthalfred.setTextColor(Color.WHITE);
				righthalfwhite.setBackgroundResource(R.drawable.myask_bg);
				righthalfwhite.setTextColor(getResources().getColor(R.color.black));
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				// Emptying the series lists before the refetch keeps parseStandardInfo from
				// appending a second set of series. Both chart layouts are hidden until the new
				// chart is added.
				while (listDoubleX.size() > 0 || listDoubleY.size() > 0) {
					listDoubleX.clear();
					listDoubleY.clear();
				}
	
				// The log lists are kept, so only the standards are fetched again, and the user
				// series is rebuilt from the stored lists.
				requestStandardDataList(strYcpk, type);//type 3-bmi,4--体重
		
		
				break;
			case R.id.righthalfwhite: //体重
				tvUnit.setText("体重kg");
				type = "4";
				tieshi.setText(R.string.tishiweight);
				lefthalfred.setBackgroundResource(R.drawable.myask_bg);
				lefthalfred.setTextColor(getResources().getColor(R.color.black));
				righthalfwhite.setBackgroundResource(R.drawable.myask_bg1);
				righthalfwhite.setTextColor(Color.WHITE);
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				while (listDoubleX.size() > 0 || listDoubleY.size() > 0) {
					listDoubleX.clear();
					listDoubleY.clear();
				}
		
				requestStandardDataList(strYcpk, type);//type 3-bmi,4--体重
				break;
			case R.id.tv_history:
				toFragment(CurveHistoryFragment.newInstance(), true, true);
				break;
			case R.id.my_curve_popdialog:
				hideMenuView();
				break;
			case R.id.pop_item1:
				tvMenuItem1.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.point_pop, 0);
				tvMenuItem2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				hideMenuView();
				// Switching to pregnancy starts a new log request before the series lists are
				// cleared. The clear still happens before any response, since the responses arrive
				// through asynchronous callbacks.
				initTypeUI(1);

				while (listDoubleX.size() > 0 || listDoubleY.size() > 0) {
					listDoubleX.clear();
					listDoubleY.clear();
				}
				break;
			case R.id.pop_item2:
				tvMenuItem1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				tvMenuItem2.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.point_pop, 0);
				hideMenuView();
				initTypeUI(0);
				break;

			case R.id.btn_top_left:
				onBackPress();
				break;
			case R.id.btn_top_right:
	
				// Uses the stored status, not the mode on screen. In pregnancy status the add
				// screen depends on the week check and on isFirstRecord, and otherwise the growth
				// add screen opens.
				if (nStatus == 1) {
	
					// When getThWeekNum returns more than 189 for the stored date, only the toast
					// is shown and break leaves without opening an add screen.
					if (BabyGrowUtil.getThWeekNum(strBirthday) > 189) {
						showToast("亲，您怀孕还未满13周，这个时候妈妈和胎儿的体重不会有太大变化，无需记录。");
						break;
	
					}
	
					if (isFirstRecord) {
						toFragment(CurveAddSdataFragment.newInstance(), true,
								true);
	
					} else {
						toFragment(CurveAddTdataFragment.newInstance(), true,
								true);
					}
	
				} else {
	
					toFragment(CurveAddFdataFragment.newInstance(), true, true);
				}
				break;
			case R.id.tv_center:
				if (vCurveType.getVisibility() == View.VISIBLE)
					hideMenuView();
				else
					showMenuView();
				break;
		}

	}

	@Override
	public boolean onBackPress() {
		FragmentMrg.toBack(CurveMainFragment.this);
		return true;
	}

	/**
	 * The progress dialog is closed for every response id, even those that did not open it, before
	 * the bytes go to the parser for that id.
	 */
	@Override
	public void onSussece(int what, byte[] b, boolean fromCache) {
		closeProDialog();
		switch (what) {
			case 1:
				parseYcDataInfo(b, fromCache);
				break;
			case 2:
				parseStandardDataInfo(b, fromCache);
				break;
			case 3:
				parsePregantLogListInfo(b, fromCache);
				break;
			case 4:
				parseStandardInfo(b, fromCache);
				break;
		}
	}

	/**
	 * Reads the standard band for the current type. Each dataList item gives an x value
	 * (dataValue) and a lower and upper bound. An empty list shows a "no data" toast and draws
	 * nothing.
	 */
	private void parseStandardInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONArray jsonArray = packet.getJSONObject("body").getJSONArray(
						"dataList");
				int length = jsonArray.length();

				if (length >= 1) {
					double[] dataValue = new double[length];
					double[] floatDown = new double[length];
					double[] floatUp = new double[length];

					for (int i = 0; i < length; i++) {

						JSONObject item1 = jsonArray.getJSONObject(i);

						dataValue[i] = item1.optDouble("dataValue");
						floatDown[i] = item1.optDouble("floatDown");
						floatUp[i] = item1.optDouble("floatUp");
					}
					// Copies the boxed week and value lists into the primitive arrays the chart
					// API takes. An empty list keeps its previous array, but that array is never
					// added.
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
					// Builds the series order the renderer expects: upper bound, then lower bound,
					// both on dataValue, then the user series if it has points. listx and listy,
					// and listx1 and listz, are filled together, so an x array is added exactly
					// when its y array is.
					if (type.equals("3")) {
						listDoubleX.add(dataValue);
						listDoubleX.add(dataValue);
						if (listx.size() > 0) {
							listDoubleX.add(doublex);
						}
						listDoubleY.add(floatUp);
						listDoubleY.add(floatDown);
						if (listy.size() > 0) {
							listDoubleY.add(doubles);
						}
					} else {
						listDoubleX.add(dataValue);
						listDoubleX.add(dataValue);
						if (listx1.size() > 0) {
							listDoubleX.add(doublex1);
						}
						listDoubleY.add(floatUp);
						listDoubleY.add(floatDown);
						if (listz.size() > 0) {
							listDoubleY.add(doublesz);
						}

					}
					// The chart is added to layout1 for BMI or layout2 for weight. The other
					// layout stays hidden, as set by the toggle handler.
					ProjectStatusChart Chart = new ProjectStatusChart();
					chartView = Chart.execute(getApplicationContext());
					if (chartView != null) {
						if (type.equals("3")) {
							layout1.setVisibility(View.VISIBLE);
							layout1.addView(chartView, -1, -1);
							babytext.setText(R.string.babybmi);
							babystandardtext.setText(R.string.babystandbmi);
							tvUnit.setText("BMI");
						} else {
							layout2.setVisibility(View.VISIBLE);
							layout2.addView(chartView, -1, -1);
							babytext.setText(R.string.babyweigh);
							babystandardtext.setText(R.string.babystandweigh);
							tvUnit.setText("体重kg");
						}

					}
					// Only network responses are cached, for 7200000 ms (two hours), under the key
					// requestStandardDataList reads.
					if (!fromCache) {
						ComveeHttp.setCache(getApplicationContext(),
								UrlMrg.PREGNANT_STANDARD_DATA_LIST + type
										+ strYcpk, 7200000L, b);
					}
					// Sent only after a non-empty standard list, so the latest-record dialog opens
					// when a chart exists.
					mHandler.sendEmptyMessage(2);
				} else {
					showToast("没有数据!");
				}
			} else {
				ComveeHttpErrorControl.parseError(CurveMainFragment.this
						.getActivity(), packet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds all pregnancy state from the log response. A non-empty list clears the old records
	 * and series lists first. In both cases the standards are then requested, so the band is drawn
	 * even with no records.
	 */
	private void parsePregantLogListInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {

				JSONObject jsonBody = packet.getJSONObject("body");
				JSONArray jsonArray = jsonBody.getJSONArray("list");
				int length = jsonArray.length();
				if (length >= 1) {
					isFirstRecord = false;
					preList.clear();
					listx.clear();
					listx1.clear();
					listy.clear();
					listz.clear();
					listIdx.clear();
					listIdx1.clear();
					doublex = new double[length];
					// Walks from the last JSON item to the first, so JSON index 0 is added last,
					// ends at the right of the chart and becomes cHisInfo.
					for (int i = length - 1; i >= 0; i--) {
						JSONObject obj = jsonArray.getJSONObject(i);
						double mamiWeight = obj.optDouble("mamiWeight");
						String ycHeight = obj.optString("ycHeight");
						String ycDate = obj.optString("ycDate");
						String insertDate = obj.optString("insertDate");

						// The x value comes from the day difference between insertDate and a date
						// derived from ycDate, converted by getDateWeekDay.
						String endYj = BabyGrowUtil.subtractionDate(ycDate);
						int week = BabyGrowUtil.dateCompareGetDay(insertDate,
								endYj);

						double xValue = BabyGrowUtil.getDateWeekDay(week);
						// Records without a height are left out of the BMI series but still go
						// into preList, which is why the series needs listIdx to map back.
						if (!ycHeight.equals("")) {
							double ycDHeight = Double.parseDouble(ycHeight);

							// Weight times 10000 divided by height squared, with 1 passed as the
							// last argument to div. The result is clamped to 10 to 40, so a
							// computed 45 is shown as 40 and 8 as 10, keeping every point inside
							// the BMI y range.
							double bmi=DoubleUtil.div(DoubleUtil.mul(mamiWeight, 10000.0), DoubleUtil.mul(ycDHeight, ycDHeight), 1);
							if (bmi > 40) {
								bmi = 40;

							} else if (bmi < 10) {
								bmi = 10;

							}

							listx.add(xValue);
							listy.add(bmi);
							// preList.size() here is the position the record below is about to
							// take.
							listIdx.add(preList.size());

						}

						String mamiNeck = obj.optString("mamiDoubleNeck");// 双顶径
						String mamiCirum = obj.optString("mamiAbdomenCirum");// 腹围周长
						String mamiLength = obj.optString("mamiBoneLength");// 股骨长

						// All three scan values must be present. Any one missing leaves this
						// record out of the fetal-weight series.
						if (!mamiNeck.equals("") && !mamiCirum.equals("")
								&& !mamiLength.equals("")) {

							double mamiDoubleNeck = Double
									.parseDouble(mamiNeck);
							double mamiAbdomenCirum = Double
									.parseDouble(mamiCirum);
							double mamiBoneLength = Double
									.parseDouble(mamiLength);

							// Combines the biparietal diameter with coefficient 1.07 and the
							// abdominal circumference with femur length with coefficient 0.3, then
							// divides by 1000 to give the weight plotted against the 0 to 4 axis.
							double estimate = DoubleUtil.add(DoubleUtil.mul4(1.07, mamiDoubleNeck, mamiDoubleNeck, mamiDoubleNeck), DoubleUtil.mul4(0.3, mamiAbdomenCirum, mamiAbdomenCirum, mamiBoneLength));

							double estimateKg = DoubleUtil.div(estimate, 1000.0, 1);
							// Capped at 4 to stay inside the weight chart's y range. There is no
							// lower clamp.
							if (estimateKg > 4) {
								estimateKg = 4;
							}
							listx1.add(xValue);
							listz.add(estimateKg);
							listIdx1.add(preList.size());

						}

						CurveHisInfo chi = new CurveHisInfo();

						chi.setBirthStr(ycDate);
						chi.setStandardMmFwzc_float(obj
								.optString("standardMmFwzc_float"));
						chi.setStandaerdBmi_up(obj
								.optString("standaerdBmi_up"));
						String bmi = obj.optString("bmi");
						if (!TextUtils.isEmpty(bmi)) {
							chi.setBmi(bmi);
						} else {
							chi.setBmi(bmi);
						}

						chi.setStandardMmSjd_float(obj
								.optString("standardMmSjd_float"));
						chi.setMamiBoneLength(obj.optString("mamiBoneLength"));
						chi.setStandardWeight_float(obj
								.optString("standardWeight_float"));
						chi.setMamiDoubleNeck(obj.optString("mamiDoubleNeck"));
						chi.setPregnancyIngId(obj
								.optString("pregnancyIngId"));
						chi.setYcWeight(obj.optString("ycWeight"));
						chi.setMamiWeight(obj.optString("mamiWeight"));
						chi.setNotepad(obj.optString("notepad"));
						chi.setYcHeight(obj.optString("ycHeight"));
						chi.setMamiAbdomenCirum(obj
								.optString("mamiAbdomenCirum"));
						chi.setStandaerdBmi_float(obj
								.optString("standaerdBmi_float"));
						chi.setMood(obj.optString("mood"));
						chi.setStandardMmFwzc_up(obj
								.optString("standardMmFwzc_up"));
						chi.setUrl(obj.optString("url"));
						chi.setAgedes(obj.optString("agedes"));
						chi.setStandardMmGgc_up(obj
								.optString("standardMmGgc_up"));
						chi.setStandardWeight_up(obj
								.optString("standardWeight_up"));
						chi.setStandardMmSjd_up(obj
								.optString("standardMmSjd_up"));
						String babyWeight = obj.optString("babyWeight");
						if (!TextUtils.isEmpty(babyWeight)) {
							chi.setBabyWeight(babyWeight);
						} else {
							chi.setBabyWeight(babyWeight);
						}
						chi.setStandardMmGgc_float(obj
								.optString("standardMmGgc_float"));
						preList.add(chi);

						if (i == 0) {
							cHisInfo = chi;
						}
					}
					// Only network responses are cached, under the key requestPregnantLogList
					// reads.
					requestStandardDataList(strYcpk, type);//type 3-bmi,4--体重
					if (!fromCache) {
						ComveeHttp.setCache(getApplicationContext(),
								UrlMrg.PREGNANT_LOG_LIST + "1" + strYcpk, 7200000L,
								b);
					}
				} else {
					// With no records the lists are not cleared. isFirstRecord makes the add
					// button open the first-record screen.
					this.isFirstRecord = true;
					requestStandardDataList(strYcpk, type);//type 3-bmi,4--体重
				}

			} else {
				ComveeHttpErrorControl.parseError(CurveMainFragment.this
						.getActivity(), packet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the baby's growth records and keeps the first one for the latest-record dialog. The
	 * stored YcRecords rows are replaced, and the standard for the current tab is then requested.
	 */
	private void parseYcDataInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject obj = packet.getJSONObject("body");

				ArrayList<YcRecords> list = new ArrayList<YcRecords>();

				// optJSONArray returns null when "babylogs" is missing. The length call then
				// throws, and the outer catch only logs it, so nothing is saved or requested.
				JSONArray jArray = obj.optJSONArray("babylogs");

				int length = jArray.length();

				for (int i = 0; i < length; i++) {
					JSONObject item = jArray.optJSONObject(i);
					YcRecords yrd = new YcRecords();

					yrd.setAgedes(item.optString("agedes"));
					yrd.setNotepad(item.optString("notepad"));
					yrd.setSid(item.optString("sid"));

					String bmi = item.optString("bmi");
					if (!TextUtils.isEmpty(bmi)) {
						yrd.setBmi(bmi);
					} else {
						yrd.setBmi(bmi);
					}
					yrd.setStatus(item.optInt("status"));

					yrd.setHeightStandards1(item
							.optString("HeightStandards1"));
					yrd.setMood(item.optString("mood"));
					yrd.setHeightStandards2(item
							.optString("HeightStandards2"));

					yrd.setInsertDate(item.optString("insertDate"));
					yrd.setBabyId(item.optString("babyId"));
					yrd.setBabyTouwei(item.optDouble("babyTouwei"));
					yrd.setUrl(item.optString("url"));

					yrd
							.setBmiStandards1(item
									.optString("BmiStandards1"));
					yrd
							.setBmiStandards2(item
									.optString("BmiStandards2"));
					yrd.setTouweiStandards1(item
							.optString("TouweiStandards1"));
					yrd.setTouweiStandards2(item
							.optString("TouweiStandards2"));

					yrd.setBabyWeight(item.optDouble("babyWeight"));
					yrd.setYear(item.optString("year"));

					yrd.setWeightStandards1(item
							.optString("WeightStandards1"));
					yrd.setWeightStandards2(item
							.optString("WeightStandards2"));

					yrd.setBabyHeight(item.optDouble("babyHeight"));

					list.add(yrd);

					if (i == 0) {
						ycRecords = yrd;
					}
				}
				// Removing the old rows has its own try so that saveList still runs if the delete
				// fails.
				try {
					db.deleteByWhere(YcRecords.class, "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				db.saveList(list);
				// Continues the chain with request id 2 for the tab on screen.
				requestData(oldTabIndex);
			} else {
				ComveeHttpErrorControl.parseError(CurveMainFragment.this
						.getActivity(), packet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the standard curve for the operate code the server echoes back. The five stand_*_list
	 * arrays become StandardCurve rows with types 1 to 5. Rows for that code are replaced in the
	 * database before message 1 asks for a redraw.
	 */
	private void parseStandardDataInfo(byte[] b, boolean fromCache) {
		try {
			ComveePacket packet = ComveePacket.fromJsonString(b);
			if (packet.getResultCode() == 1) {
				JSONObject obj = packet.getJSONObject("body");
				String code = obj.optString("operate");
				ArrayList<StandardCurve> list = new ArrayList<StandardCurve>();

				JSONArray jdata = obj.optJSONArray("dataList");
				// An empty dataList saves nothing and sends no draw message. Only dataList item 0
				// is read.
				if (jdata.length() >= 1) {
					JSONObject jObject = jdata.optJSONObject(0);

					// Each of the five arrays must be present, because optJSONArray returns null
					// for a missing key. The length call would then throw, and the outer catch
					// would drop the whole response.
					JSONArray jArray1 = jObject.optJSONArray("stand_one_list");
					StandardCurve sc = null;
					int length1 = jArray1.length();

					for (int i = 0; i < length1; i++) {
						JSONObject item1 = jArray1.optJSONObject(i);

						sc = new StandardCurve();

						sc.setCode(code);
						sc.setType(1);
						sc.setData_value(item1.optString("data_value"));
						sc.setData_unit(item1.optString("data_unit"));
						sc.setStandardvalue(item1.optString("standardvalue"));
						sc.setStandardunit(item1.optString("standardunit"));

						sc.setNum(item1.optInt("num"));
						list.add(sc);
					}

					JSONArray jArray2 = jObject.optJSONArray("stand_two_list");
					int length2 = jArray2.length();
					for (int i = 0; i < length2; i++) {
						JSONObject item1 = jArray2.optJSONObject(i);

						sc = new StandardCurve();

						sc.setCode(code);
						sc.setType(2);
						sc.setData_value(item1.optString("data_value"));
						sc.setData_unit(item1.optString("data_unit"));
						sc.setStandardvalue(item1.optString("standardvalue"));
						sc.setStandardunit(item1.optString("standardunit"));

						sc.setNum(item1.optInt("num"));
						list.add(sc);
					}

					JSONArray jArray3 = jObject.optJSONArray("stand_three_list");
					int length3 = jArray3.length();
					for (int i = 0; i < length3; i++) {
						JSONObject item1 = jArray3.optJSONObject(i);

						sc = new StandardCurve();

						sc.setCode(code);
						sc.setType(3);
						sc.setData_value(item1.optString("data_value"));
						sc.setData_unit(item1.optString("data_unit"));
						sc.setStandardvalue(item1.optString("standardvalue"));
						sc.setStandardunit(item1.optString("standardunit"));

						sc.setNum(item1.optInt("num"));
						list.add(sc);
					}

					JSONArray jArray4 = jObject.optJSONArray("stand_four_list");
					int length4 = jArray4.length();
					for (int i = 0; i < length4; i++) {
						JSONObject item1 = jArray4.optJSONObject(i);

						sc = new StandardCurve();

						sc.setCode(code);
						sc.setType(4);
						sc.setData_value(item1.optString("data_value"));
						sc.setData_unit(item1.optString("data_unit"));
						sc.setStandardvalue(item1.optString("standardvalue"));
						sc.setStandardunit(item1.optString("standardunit"));

						sc.setNum(item1.optInt("num"));
						list.add(sc);
					}

					JSONArray jArray5 = jObject.optJSONArray("stand_five_list");
					int length5 = jArray5.length();
					for (int i = 0; i < length5; i++) {
						JSONObject item1 = jArray5.optJSONObject(i);

						sc = new StandardCurve();

						sc.setCode(code);
						sc.setType(5);
						sc.setData_value(item1.optString("data_value"));
						sc.setData_unit(item1.optString("data_unit"));
						sc.setStandardvalue(item1.optString("standardvalue"));
						sc.setStandardunit(item1.optString("standardunit"));

						sc.setNum(item1.optInt("num"));
						list.add(sc);
					}

					try {
						// single quotes in code are doubled for the SQL literal
						String sql = String.format("code='%s'", code.replace("'", "''"));
						db.deleteByWhere(StandardCurve.class, sql);
						db.saveList(list);
						// Sent only when the delete and save both succeed, since an exception
						// skips this line.
						mHandler.sendEmptyMessage(1);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				ComveeHttpErrorControl.parseError(CurveMainFragment.this
						.getActivity(), packet);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Failures from every request close the progress dialog and go to the shared error handler
	 * with the error code.
	 */
	@Override
	public void onFialed(int what, int errorCode) {
		closeProDialog();
		ComveeHttpErrorControl.parseError(CurveMainFragment.this.getActivity(),
				errorCode);
	}

	/**
	 * Builds a share dialog with five rows: biparietal diameter, abdominal circumference, femur
	 * length, mother's BMI and baby weight, each next to its two standard values. The share button
	 * opens CurveShareFragment with the record's url.
	 */
	private void showPreDialog(final CurveHisInfo info) {
		
		CurveShareDialog.Builder builder = new CurveShareDialog.Builder(
				getActivity());
		builder.setOnShowClosePic(true);
		builder.setOnClosePicListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle("标题");
		builder.setLabel1Message("双顶径", info.getMamiDoubleNeck(), info
				.getStandardMmSjd_float(), info.getStandardMmSjd_up(),
				"cm");
		builder.setLabel2Message("腹围周长", info.getMamiAbdomenCirum(), info
				.getStandardMmFwzc_float(), info.getStandardMmFwzc_up(),
				"cm");
		builder.setLabel3Message("股骨长", info.getMamiBoneLength(), info
				.getStandardMmGgc_float(), info.getStandardMmGgc_up(),
				"cm");
		builder.setLabel4Message("妈妈BMI", info.getBmi(), info
				.getStandaerdBmi_float(), info.getStandaerdBmi_up(), null);
		builder.setLabel5Message("宝宝体重", info.getBabyWeight(), info
				.getStandardWeight_float(), info.getStandardWeight_up(),
				"kg");
		builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CurveShareFragment csf = CurveShareFragment.newInstance(info
						.getUrl(), "标题");
				toFragment(csf, true, true);
			}
		});
		builder.setCancelable(true);
		builder.create().show();
		
		
	}
}
