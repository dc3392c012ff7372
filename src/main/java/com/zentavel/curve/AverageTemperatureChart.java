/*
 * Draws a growth line chart from a local database: five reference curves from StandardCurve rows
 * for the selected category, plus the baby's own records plotted as months since birth against a
 * value clamped to the Y range. execute reads both data sets, builds the series, renderer
 * settings, pan and zoom limits and end-of-curve labels, and returns an AChartEngine line chart
 * Intent. createCurve takes the chart object out of that Intent's extras, wraps it in a
 * GraphicalView added to the given container, and passes clicks on baby points to the listener.
 * One shared instance holds the context, database and baby info that getInstance sets, so
 * getInstance must run with a non-null context before createCurve.
 */
package com.zentavel.curve;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.comvee.FinalDb;
import com.zentavel.model.DefBabyInfo;
import com.zentavel.model.StandardCurve;
import com.zentavel.model.YcRecords;
import com.zentavel.tool.SettingMrg;
import com.zentavel.util.BabyGrowUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AverageTemperatureChart extends AbstractDemoChart {
	/**
	 * Single shared instance; the static fields below are overwritten on every getInstance call.
	 */
	private static AverageTemperatureChart instance = null;
	// 记录当前选择的是哪一个
	private int mCateGroy = 0;
	// 定义y轴的最大最小值
	private int yScope1 = 0;
	/**
	 * yScope1 and yScope2 bound the clamp in getBabyYdata, the initial Y axis, the pan and zoom
	 * limits and the Y label count, so all of these change together through setYScopeValue.
	 */
	private int yScope2 = 80;
	private static FinalDb db = null;
	private static Context cxt;
	private static DefBabyInfo dbi;

	private AverageTemperatureChart() {
	}

	/**
	 * Called from createCurve's click handler only for points of the baby series.
	 */
	private OnPointClickListener onlistener;

	public void setOnPointClickListener(OnPointClickListener l) {
		this.onlistener = l;
	}

	// 静态工厂方法
	public static AverageTemperatureChart getInstance(Context context) {
		if (instance == null) {
			instance = new AverageTemperatureChart();
		}
		// The context is replaced on every call; when it is null, dbi and db keep the values from
		// the previous call.
		cxt = context;
		if (cxt != null) {
			dbi = SettingMrg.getDefBabyInfo(cxt);
			db = FinalDb.create(context, "myly.db");
		}

		return instance;
	}

	public void setYScopeValue(int v1, int v2) {
		yScope1 = v1;
		yScope2 = v2;
	}

	public void setYcRecordList(List<YcRecords> list) {

	}

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "Average temperature";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "The average temperature in 4 Greek islands (line chart)";
	}

	/**
	 * Returns every YcRecords row in reversed order, or an empty list if the query throws;
	 * createCurve calls it again and depends on getting the same order execute plotted.
	 */
	private List<YcRecords> readDataFromDb() {
		List<YcRecords> ycRecordList;
		try {
			ycRecordList = db.findAll(YcRecords.class);
			Collections.reverse(ycRecordList);
		} catch (Exception e) {
			e.printStackTrace();
			ycRecordList = new ArrayList<YcRecords>();
		}
		return ycRecordList;

	}

	/**
	 * X value for each record is its age in months, the day difference from the birthday divided
	 * by 30, rounded half-up to two decimals; an empty or null list gives an empty array.
	 */
	private double[] getBabyXdata(int cateGroy, List<YcRecords> ycRecordList) {
		// 算出记录日期与出生日期的天数差，换算成月
		double result[];
		if (ycRecordList != null && !ycRecordList.isEmpty()) {
			int length = ycRecordList.size();
			result = new double[length];
			for (int i = 0; i < length; i++) {
				String insertDate = ycRecordList.get(i).getInsertDate();
				String startDate = dbi.getStrBabyBirthday();
				int day = BabyGrowUtil.dateCompareGetDay(insertDate, startDate);
				// Example: 100 days gives 3.333…, stored as 3.33; 45 days gives exactly 1.5.
				double totalMonth = day / 30.0;

				// 保留两位小数，四舍五入
				BigDecimal b1 = new BigDecimal(Double.valueOf(totalMonth));
				result[i] = b1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			}
		} else {
			result = new double[] {};
		}

		return result;
	}

	/**
	 * Reads the field chosen by category (0 weight, 1 height, 2 getBabyTouwei, 3 BMI) and clamps
	 * it into yScope1..yScope2, so with 0..80 a value of 92 is drawn at 80 and -3 at 0.
	 */
	private double[] getBabyYdata(int cateGroy, List<YcRecords> ycRecordList) {
		double result[];
		if (ycRecordList != null && !ycRecordList.isEmpty()) {
			int length = ycRecordList.size();
			result = new double[length];
			for (int i = 0; i < length; i++) {
				if (cateGroy == 0) {

					if (Double.valueOf(ycRecordList.get(i).getBabyWeight()) < yScope1) {
						result[i] = yScope1;
					} else if (Double.valueOf(ycRecordList.get(i).getBabyWeight()) > yScope2) {
						result[i] = yScope2;
					} else {
						result[i] = Double.valueOf(ycRecordList.get(i).getBabyWeight());
					}
				} else if (cateGroy == 1) {
					if (Double.valueOf(ycRecordList.get(i).getBabyHeight()) < yScope1) {
						result[i] = yScope1;
					} else if (Double.valueOf(ycRecordList.get(i).getBabyHeight()) > yScope2) {
						result[i] = yScope2;
					} else {
						result[i] = Double.valueOf(ycRecordList.get(i).getBabyHeight());
					}
				} else if (cateGroy == 2) {
					if (Double.valueOf(ycRecordList.get(i).getBabyTouwei()) < yScope1) {
						result[i] = yScope1;
					} else if (Double.valueOf(ycRecordList.get(i).getBabyTouwei()) > yScope2) {
						result[i] = yScope2;
					} else {
						result[i] = Double.valueOf(ycRecordList.get(i).getBabyTouwei());
					}
				} else if (cateGroy == 3) {
					if (Double.valueOf(ycRecordList.get(i).getBmi()) < yScope1) {
						result[i] = yScope1;
					} else if (Double.valueOf(ycRecordList.get(i).getBmi()) > yScope2) {
						result[i] = yScope2;
					} else {
						result[i] = Double.valueOf(ycRecordList.get(i).getBmi());
					}
				} else {
					// Any other category leaves this slot at 0.0 and only logs.
					Log.i("曲线", "没有这个类型");
				}

			}
		} else {
			result = new double[] {};
		}

		return result;
	}

	/**
	 * 根据具体选择项目返回对应的查询结果
	 */
	private List<StandardCurve> readDataFromDb(int categroy, int dataType) {
		// 查询该类型的曲线数据列表
		String code = null;
		// Maps category 0 to 3 to a curve code; any other value leaves code null, and the clause
		// then matches the text null.
		if (categroy == 0) {
			code = "BBTZ";
		} else if (categroy == 1) {
			code = "BBSG";
		} else if (categroy == 2) {
			code = "BBTW";
		} else if (categroy == 3) {
			code = "BBBMI";
		}
		// dataType picks one reference curve of the code, and ordering by num keeps points in the
		// stored sequence that getXData and getYData rely on.
		String sql = String.format("code='%s' and type=%s order by num asc", code, dataType);
		System.out.println(sql);
		List<StandardCurve> standCurveList = db.findAllByWhere(StandardCurve.class, sql);
		return standCurveList;

	}

	/**
	 * 曲线X数据
	 */
	private double[] getXData(List<StandardCurve> standneedcurves) {
		// data_value becomes X and standardvalue becomes Y; both come from the same list in the
		// same order, so index i in each array forms one point.
		double[] result;
		if (standneedcurves != null && !standneedcurves.isEmpty()) {
			int length = standneedcurves.size();
			result = new double[length];
			for (int i = 0; i < length; i++) {
				result[i] = Double.valueOf(standneedcurves.get(i).getData_value());
			}
		} else {
			result = new double[] {};
		}

		return result;

	}

	/**
	 * 曲线Y数据
	 */
	private double[] getYData(List<StandardCurve> standneedcurves) {
		double[] result;
		if (standneedcurves != null && !standneedcurves.isEmpty()) {
			int length = standneedcurves.size();
			result = new double[length];
			for (int i = 0; i < length; i++) {
				result[i] = Double.valueOf(standneedcurves.get(i).getStandardvalue());
			}
		} else {
			result = new double[] {};
		}
		return result;
	}

	@Override
	public Intent execute(Context context) {
		// Six titles, one per series; their order must match x, values, colors and styles, where
		// index 5 is the baby series.
		String[] titles = new String[] { "第一条", "第二条", "第三条", "第四条", "第五条", "第六条" };

		/* 第一步 ，查询到所有类型的曲线数据，无则置空 */
		List<StandardCurve> standNeedCurveYP97 = readDataFromDb(mCateGroy, 1);
		List<StandardCurve> standNeedCurveYP85 = readDataFromDb(mCateGroy, 2);
		List<StandardCurve> standNeedCurveYP50 = readDataFromDb(mCateGroy, 3);
		List<StandardCurve> standNeedCurveYP15 = readDataFromDb(mCateGroy, 4);
		List<StandardCurve> standNeedCurveYP3 = readDataFromDb(mCateGroy, 5);
		/* 宝宝自己数据 */
		List<YcRecords> babyYcRecordList = readDataFromDb();

		/** 初始化X数据集合 */
		List<double[]> x = new ArrayList<double[]>();
		double[] xTempYP97 = getXData(standNeedCurveYP97);
		double[] xTempYP85 = getXData(standNeedCurveYP85);
		double[] xTempYP50 = getXData(standNeedCurveYP50);
		double[] xTempYP15 = getXData(standNeedCurveYP15);
		double[] xTempYP3 = getXData(standNeedCurveYP3);
		double[] xTempBaby = getBabyXdata(mCateGroy, babyYcRecordList);

		x.add(xTempYP97);
		x.add(xTempYP85);
		x.add(xTempYP50);
		x.add(xTempYP15);
		x.add(xTempYP3);
		x.add(xTempBaby);

		/** 初始化Y数据集合 */
		List<double[]> values = new ArrayList<double[]>();

		double[] valYP97 = getYData(standNeedCurveYP97);
		double[] valYP85 = getYData(standNeedCurveYP85);
		double[] valYP50 = getYData(standNeedCurveYP50);
		double[] valYP15 = getYData(standNeedCurveYP15);
		double[] valYP3 = getYData(standNeedCurveYP3);
		double[] valBaby = getBabyYdata(mCateGroy, babyYcRecordList);

		values.add(valYP97);
		values.add(valYP85);
		values.add(valYP50);
		values.add(valYP15);
		values.add(valYP3);
		values.add(valBaby);

		/** 设置线条颜色 */
		int[] colors = new int[] { Color.parseColor("#ef0000"), Color.parseColor("#ff6600"), Color.parseColor("#00cc33"), Color.parseColor("#ff6600"),
				Color.parseColor("#ef0000"), Color.parseColor("#0099ff") };

		/** 设置线条记号 */
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.CIRCLE };

		/** 创建渲染 */
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		// Six series renderers, one per color and style, each drawn with filled points and a
		// 1-pixel line.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
			r.setFillPoints(true);
			r.setLineWidth(1);
		}

		// The X pan and zoom range comes from the first and last points of the type-1 curve, so
		// that curve must have at least one row, and the num order must run from smallest to
		// largest X.
		double lastMax = Double.valueOf(standNeedCurveYP97.get(standNeedCurveYP97.size() - 1).getData_value());
		double lastMin = Double.valueOf(standNeedCurveYP97.get(0).getData_value());

		// Initial view shows X from 0 to 12 and Y across the full yScope range.
		setChartSettings(renderer, null /* 标题 */, "", "", 0, 12, yScope1, yScope2, Color.LTGRAY, Color.LTGRAY);

		renderer.setXLabels(12);

		/* 设置Y轴，修改此处可以控制Y轴单位刻度的个数 */
		if (mCateGroy == 1) {
			// Category 1 gets one Y label per 10 units and the others one per 5, by integer
			// division: 40..120 gives 8 labels, 0..80 gives 16.
			renderer.setYLabels((yScope2 - yScope1) / 10);
		} else {
			renderer.setYLabels((yScope2 - yScope1) / 5);
		}

		/* 显示网格 */
		renderer.setShowGridX(true);
		renderer.setGridColor(Color.parseColor("#e3e3d4"));
		renderer.setXLabelsAlign(Paint.Align.RIGHT);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setLabelsTextSize(20);
		renderer.setYLabelsPadding(5);
		renderer.setPanEnabled(true, true);// 设置是否可以滚动，前者为可以左右滚动，后者为上下
		renderer.setZoomEnabled(true, false);

		/** 设置边距 */
		renderer.setMargins(new int[] { 20, 40, 20, 10 });

		/** 设置边距底色和背景底色 */
		renderer.setMarginsColor(Color.parseColor("#FFFFFF"));
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.parseColor("#FFFFFF"));

		/** 设置X轴刻度颜色，Y轴刻度颜色 */
		renderer.setXLabelsColor(Color.parseColor("#999999"));
		renderer.setYLabelsColor(0, Color.parseColor("#999999"));

		renderer.setFitLegend(true);
		renderer.setShowLegend(false);

		// Click handling is on, and a touch within 30 pixels of a point counts as selecting it,
		// which is how createCurve gets a SeriesSelection.
		renderer.setClickEnabled(true);
		renderer.setSelectableBuffer(30);

		// X may pan to one unit past the last reference point, leaving room for the labels drawn
		// 0.2 units to the right of each curve's end; Y stays within yScope.
		renderer.setPanLimits(new double[] { lastMin, lastMax + 1, yScope1, yScope2 });
		// 设置漫游轴的限制，包括XY轴 X y 横纵坐标的映射 最小值和最大值

		renderer.setZoomLimits(new double[] { lastMin, lastMax + 1, yScope1, yScope2 });

		XYMultipleSeriesDataset dataset = buildDataset(titles, x, values);
		XYSeries series1 = dataset.getSeriesAt(0);
		// Each label sits 0.2 right and 0.5 above the last point of its curve, so each of the five
		// reference arrays must be non-empty.
		series1.addAnnotation("3rd", xTempYP97[xTempYP97.length - 1] + 0.2, valYP97[valYP97.length - 1] + 0.5);
		XYSeries series2 = dataset.getSeriesAt(1);
		series2.addAnnotation("15th", xTempYP85[xTempYP85.length - 1] + 0.2, valYP85[valYP85.length - 1] + 0.5);
		XYSeries series3 = dataset.getSeriesAt(2);
		series3.addAnnotation("50th", xTempYP50[xTempYP50.length - 1] + 0.2, valYP50[valYP50.length - 1] + 0.5);
		XYSeries series4 = dataset.getSeriesAt(3);
		series4.addAnnotation("85th", xTempYP15[xTempYP15.length - 1] + 0.2, valYP15[valYP15.length - 1] + 0.5);

		XYSeries series5 = dataset.getSeriesAt(4);
		series5.addAnnotation("97th", xTempYP3[xTempYP3.length - 1] + 0.2, valYP3[valYP3.length - 1] + 0.5);
		// The returned Intent carries the chart under the extra "chart", which createCurve reads
		// back instead of starting an activity.
		return ChartFactory.getLineChartIntent(context, dataset, renderer, "曲线activity");

	}

	/**
	 * Sets the category on the shared instance before execute runs, since execute reads mCateGroy;
	 * nothing is drawn unless getInstance has run with a non-null context.
	 */
	public void createCurve(ViewGroup viewGroup, int categroy) {
		this.mCateGroy = categroy;
		if (instance != null && cxt != null) {
			Intent intent = instance.execute(cxt);
			Bundle extras = intent.getExtras();
			// 获取到曲线所需要的属性
			AbstractChart mChart = (AbstractChart) extras.getSerializable("chart");
			GraphicalView chartView = new GraphicalView(cxt, mChart);
			// Read again in the same reversed order execute plotted, so a baby point's index is
			// also its index in this list.
			final List<YcRecords> list = readDataFromDb();
			chartView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断点击了Y轴线的 哪个点
					GraphicalView gv = (GraphicalView) v;
					SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
					gv.toRealPoint(0);
					if (seriesSelection != null) {
						// Index of the touched point within its own series.
						int nClickIndex = seriesSelection.getPointIndex();

						// Only a point of the baby series (the sixth, index 5) maps to a record.
						if (seriesSelection.getSeriesIndex() == 5 && nClickIndex < list.size()) {

							YcRecords ycRecord = list.get(nClickIndex);
							onlistener.onReceive(ycRecord);
						}
					}

				}
			});
			String title = extras.getString("title");
			if (title != null && title.length() > 0) {
				System.out.println("这是标题        " + title);
			}
			// The chart fills the container in both directions.
			viewGroup.addView(chartView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Receives the YcRecords row whose baby point was clicked.
	 */
	public interface OnPointClickListener {
		public void onReceive(YcRecords ycRecord);
	}
}
