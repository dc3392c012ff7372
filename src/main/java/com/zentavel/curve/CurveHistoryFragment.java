/*
 * Shows a scrollable history of growth-curve records, under a header holding the stored user photo
 * and nickname. The first view creation asks the list to load more. onLoadMore then sends one
 * asynchronous history request, guarded by isLoading, and the answer returns through onSussece or
 * onFialed. The parser turns each JSON record into a CurveHisInfo, either a baby record (status 0)
 * or a mother record (status 1), and stores it in hisList. It gives only the first record of each
 * same-year run its year, then tells the adapter to redraw. The adapter binds each record to a row
 * and, on a tap, opens a CurveShareDialog that sets the values beside their standards and leads on
 * to the share page.
 */
package com.zentavel.curve;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comvee.ui.xlistview.XListView;
import com.comvee.ui.xlistview.XListView.IXListViewListener;
import com.zentavel.MainActivity;
import com.zentavel.curve.CurveShareDialog.Builder;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.CurveHisInfo;
import com.zentavel.tool.SettingMrg;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.CusCircleView;
import com.zentavel.widget.RoundedImageView;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the title-bar button, the list's pull and item events and the HTTP
 * callbacks, so each callback below is driven by one of those sources.
 */
public class CurveHistoryFragment extends BaseFragment implements OnClickListener, IXListViewListener, OnItemClickListener, OnHttpListener {

    private XListView             xListView;
    private CurveHisAdapter       mAdapter;
    /**
     * Backing store for the adapter. It belongs to the fragment, not the view, so records outlive
     * a recreated view and are shown again by init without a new request.
     */
    private LinkedList<CurveHisInfo> hisList    = new LinkedList<CurveHisInfo>();
    /**
     * Set when a request is sent and cleared in its success or failure callback. onLoadMore sends
     * nothing while it is set, so at most one history request is in flight.
     */
    private boolean                   isLoading = false;
    /**
     * Only the first view creation starts a load; later creations reuse what hisList already
     * holds.
     */
    private boolean                   mFirstLuanch = true;
    /**
     * Year of the last record that was given a year label. It starts empty, so the first detailed
     * record always gets its label. It is kept across responses, so a record in a later response
     * with the same year as the one before gets no label.
     */
    private String strYear = "";

    /**
     * Takes no arguments; all data is fetched after the view is created.
     */
    public static CurveHistoryFragment newInstance() {
        CurveHistoryFragment fragment = new CurveHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_curve_history, container, false);
        // Runs after the layout is inflated, since it looks up the title bar and the list inside
        // it.
        init();

        return mRoot;
    }

    /**
     * Wires the title bar and the list, then either starts the first load or redraws the records
     * already held.
     */
    private void init() {
        TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
        mTitleBar.setTitle("历史记录");
        // A tap on the left button reaches onClick below, which leaves this page.
        mTitleBar.setLeftButton(R.drawable.button_back, 0, this);

        initXListView();
        
        if (mFirstLuanch) {
            // Asks the list to begin a load-more. Both response callbacks call stopLoadMore to end
            // it, whatever the outcome.
            xListView.startLoadMore();
            mFirstLuanch = false;
        } else {
            // A recreated view gets a new adapter over the same hisList, so the kept records are
            // shown without fetching them again.
            mAdapter.notifyDataSetChanged();
        }
        
    }

    private void initXListView() {
        xListView = (XListView) findViewById(R.id.lv_doctor_recommend);
        // Both pull gestures are switched off here; onRefresh is empty, and onLoadMore is the only
        // path to a request.
        xListView.setPullRefreshEnable(false);
        xListView.setXListViewListener(this);
        xListView.setOnItemClickListener(this);
        // The header holds the user's photo and nickname, read from local settings.
        xListView.addHeaderView(createHead());
        mAdapter = new CurveHisAdapter();
        xListView.setAdapter(mAdapter);
        xListView.setPullLoadEnable(false);
        
    }

    private View createHead() {
        View headView = View.inflate(getActivity(), R.layout.curve_history_head, null);
        RoundedImageView ivPic = (RoundedImageView) headView.findViewById(R.id.iv_his_pic);
        ivPic.setOval(true);
        
        // Shows a placeholder while loading and the default head for an empty URL or a failed
        // load. The image is cached in memory and on disc and scaled exactly to the view.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_defualt1).showImageForEmptyUri(R.drawable.default_head2)
                .showImageOnFail(R.drawable.default_head2).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        String strUrl = SettingMrg.getUserPhotoUrl(getApplicationContext());
        // With no stored URL the image loader is skipped and the default head is set directly.
        if (!TextUtils.isEmpty(strUrl)) {
            MainActivity.mImageLoader.displayImage(strUrl, ivPic, options);
        } else {
            ivPic.setImageResource(R.drawable.default_head2);
        }
        
        TextView view = (TextView) headView.findViewById(R.id.tv_his_name);
        view.setText(SettingMrg.getUserNichen(getApplicationContext()));
        
        return headView;
    }

    private void requestHistoryData() {
        // Marked busy before sending, so a second onLoadMore during the request is ignored.
        this.isLoading = true;
        ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.CURVE_HISTORY_DATA);
        // The tag 1 comes back as what in onSussece, which routes the data to
        // parseCurveHistoryInfo.
        http.setOnHttpListener(1, this);
        http.startAsynchronous();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_top_left:
            onBackPress();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onBackPress() {
        FragmentMrg.toBack(this);
        return true;
    }

    /**
     * Rows take taps through the click listener set on their content layout in getView, so this
     * list callback does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }

    /**
     * Pull-to-refresh is disabled in initXListView, so there is nothing to do here.
     */
    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onLoadMore() {
        if (!isLoading) {
            requestHistoryData();
        }
    }

    @Override
    public void onSussece(int what, byte[] data, boolean fromCache) {
        // what is the tag given in requestHistoryData; any other tag is ignored.
        switch (what) {
        case 1:
            this.parseCurveHistoryInfo(data, fromCache);
            break;

        default:
            break;
        }
    }

    /**
     * Runs for every success response, cached ones included; fromCache is passed in but not used
     * to tell them apart.
     */
    private void parseCurveHistoryInfo(byte[] data, boolean fromCache) {
        try {
            // The busy flag and both list indicators are reset before anything that can throw, so
            // even a failed parse lets the next load-more go ahead.
            this.isLoading = false;
            xListView.stopRefresh();
            xListView.stopLoadMore();
            ComveePacket packet = ComveePacket.fromJsonString(data);
            // Result code 1 means success. Any other code goes to the shared error handler and
            // leaves hisList unchanged.
            if (packet.getResultCode() == 1) {
                // Expects body.records to be an array; if it is missing, the call throws and
                // parsing ends in the catch below.
                JSONArray jsonThemeArray = packet.getJSONObject("body").getJSONArray("records");
                int len = jsonThemeArray.length();
                // Records are walked in server order and each is inserted ahead of the ones before
                // it from this response, so the year label goes on the first record of each
                // same-year run. After the reverse below, server order A(Y1), B(Y1), C(Y2) ends up
                // as A "Y1", B "", C "Y2".
                int start = hisList.size();
                // With two records already held, start is 2. If A, B and C arrive, the end of the
                // list becomes C, B, A before the reverse.
                for( int i = 0 ; i < len ; i++ ){
                    JSONObject obj = jsonThemeArray.getJSONObject(i);
                    CurveHisInfo chi = new CurveHisInfo();
                    // optString gives an empty string for a missing key and optInt gives 0, so a
                    // record without a status is handled as a baby record.
                    String ycDate = obj.optString("ycDate");
                    int status = obj.optInt("status");
                    if (status == 0) {
                        //婴儿数据
                        if (TextUtils.isEmpty(ycDate)) {
                            // ycDate is empty here, so BirthStr is stored empty, which getView
                            // reads as a dated measurement row.
                            chi.setBirthStr(ycDate);
                            chi.setStatus(status);
                            chi.setBabyId(obj.optString("babyId"));
                            // A record gets its year only when that year differs from strYear, and
                            // it then becomes the new strYear. Years Y1, Y1, Y2 are stored as Y1,
                            // "", Y2.
                            String contentTime = obj.optString("year");
                            if (TextUtils.isEmpty(this.strYear)) {
                                chi.setYear(contentTime);
                                strYear = contentTime;
                            } else {
                                if (strYear.equals(contentTime)) {
                                    chi.setYear("");
                                } else {
                                    chi.setYear(contentTime);
                                    strYear = contentTime;
                                }
                            }
                            chi.setMood(obj.optString("mood"));
                            String bmi = obj.optString("bmi");
                            if (!TextUtils.isEmpty(bmi)) {
                                chi.setBmi(bmi);
                            } else {
                                chi.setBmi(bmi);
                            }
                            // Drops the first five characters and turns dashes into slashes, so a
                            // yyyy-MM-dd value becomes MM/dd. A value shorter than five
                            // characters, such as the empty string from a missing key, makes
                            // substring throw, and the catch below ends the whole parse.
                            String date = obj.optString("insertDate").substring(5).replace("-", "/");
                            chi.setInsertDate(date);
                            chi.setBabyWeight(obj.optString("babyWeight"));
                            chi.setBabyTouwei(obj.optString("babyTouwei"));
                            chi.setBabyHeight(obj.optString("babyHeight"));
                            chi.setNotepad(obj.optString("notepad"));
                            chi.setAgedes(obj.optString("agedes"));//阶段
                            chi.setUrl(obj.optString("url"));
                            // Each baby measure has two standard values, which the tap dialog
                            // shows beside the measured one.
                            chi.setHeightStandards1(obj.optString("HeightStandards1"));
                            chi.setHeightStandards2(obj.optString("HeightStandards2"));
                            chi.setBmiStandards1(obj.optString("BmiStandards1"));
                            chi.setBmiStandards2(obj.optString("BmiStandards2"));
                            chi.setTouweiStandards1(obj.optString("TouweiStandards1"));
                            chi.setTouweiStandards2(obj.optString("TouweiStandards2"));
                            chi.setWeightStandards1(obj.optString("WeightStandards1"));
                            chi.setWeightStandards2(obj.optString("WeightStandards2"));
                        } else {
                            // A non-empty ycDate marks a birthday row that keeps only its date and
                            // status. It leaves strYear alone, so it neither takes nor breaks a
                            // year label, and getView shows the birthday layout for it.
                            chi.setBirthStr(ycDate);
                            chi.setStatus(status);
                        }
                    } else if (status == 1) {//妈妈数据
                        // The mother record holds her measures, the pregnancy id and the baby
                        // weight, each measure paired with _float and _up standards for the
                        // dialog.
                        if (TextUtils.isEmpty(ycDate)) {
                            chi.setBirthStr(ycDate);
                            chi.setStatus(status);
                            chi.setStandardMmFwzc_float(obj.optString("standardMmFwzc_float"));
                            
                            chi.setStandaerdBmi_up(obj.optString("standaerdBmi_up"));
                            String bmi = obj.optString("bmi");
                            if (!TextUtils.isEmpty(bmi)) {
                                chi.setBmi(bmi);
                            } else {
                                chi.setBmi(bmi);
                            }
                            
                            chi.setStandardMmSjd_float(obj.optString("standardMmSjd_float"));
                            // Same MM/dd conversion and the same five-character minimum as in the
                            // baby branch.
                            String date = obj.optString("insertDate").substring(5).replace("-", "/");
                            chi.setInsertDate(date);
                            chi.setMamiBoneLength(obj.optString("mamiBoneLength"));
                            chi.setStandardWeight_float(obj.optString("standardWeight_float"));
                            chi.setMamiDoubleNeck(obj.optString("mamiDoubleNeck"));
                            chi.setPregnancyIngId(obj.optString("pregnancyIngId"));
                            chi.setYcWeight(obj.optString("ycWeight"));
                            // Same year labelling as in the baby branch, sharing the one strYear.
                            String contentTime = obj.optString("year");
                            if (TextUtils.isEmpty(this.strYear)) {
                                chi.setYear(contentTime);
                                strYear = contentTime;
                            } else {
                                if (strYear.equals(contentTime)) {
                                    chi.setYear("");
                                } else {
                                    chi.setYear(contentTime);
                                    strYear = contentTime;
                                }
                            }
                            chi.setMamiWeight(obj.optString("mamiWeight"));
                            chi.setNotepad(obj.optString("notepad"));
                            chi.setYcHeight(obj.optString("ycHeight"));
                            chi.setMamiAbdomenCirum(obj.optString("mamiAbdomenCirum"));
                            chi.setStandaerdBmi_float(obj.optString("standaerdBmi_float"));
                            chi.setMood(obj.optString("mood"));
                            chi.setStandardMmFwzc_up(obj.optString("standardMmFwzc_up"));
                            chi.setUrl(obj.optString("url"));
                            chi.setAgedes(obj.optString("agedes"));
                            chi.setStandardMmGgc_up(obj.optString("standardMmGgc_up"));
                            chi.setStandardWeight_up(obj.optString("standardWeight_up"));
                            chi.setStandardMmSjd_up(obj.optString("standardMmSjd_up"));
                            String babyWeight = obj.optString("babyWeight");
                            if (!TextUtils.isEmpty(babyWeight)) {
                                chi.setBabyWeight(babyWeight);
                            } else {
                                chi.setBabyWeight(babyWeight);
                            }
                            chi.setStandardMmGgc_float(obj.optString("standardMmGgc_float"));
                        } else {
                            chi.setBirthStr(ycDate);
                            chi.setStatus(status);
                        }
                    }
                    // A status other than 0 or 1 still adds a record, with nothing set on it.
                    hisList.add(start, chi);
                }
                // Reverses the entire list in place; the adapter is then told to redraw from it.
                Collections.reverse(hisList);
                mAdapter.notifyDataSetChanged();
            } else {
                // Shows the server's error as described by the packet.
                ComveeHttpErrorControl.parseError(getActivity(), packet);
            }
        } catch (Exception e) {
            // Any exception is only logged and the user sees no message; the busy flag was already
            // cleared above.
            e.printStackTrace();
        }
    }

    @Override
    public void onFialed(int what, int errorCode) {
        // Mirrors the reset done in the parser, so another load can start after a network failure.
        this.isLoading = false;
        xListView.stopLoadMore();
        xListView.stopRefresh();
        ComveeHttpErrorControl.parseError(getActivity(), errorCode);
        
    }

    /**
     * Reads hisList straight from the enclosing fragment, so any change to the list reaches the
     * screen only after notifyDataSetChanged.
     */
    class CurveHisAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return CurveHistoryFragment.this.hisList == null ? 0 : CurveHistoryFragment.this.hisList.size();
        }

        @Override
        public Object getItem(int position) {
            return hisList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        /**
         * One listener is shared by every row. The record comes from the tag set in getView, so
         * the listener holds no row state of its own.
         */
        OnClickListener mOclick = new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.layout_his_content:
                    CurveHisInfo info = (CurveHisInfo) v.getTag();
                    // Each dialog label gets a name, the measured value, two standard values and a
                    // unit; BMI labels get no unit.
                    Builder builder = new Builder(getActivity());
                    builder.setOnShowClosePic(true);
                    builder.setOnClosePicListener(new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle("标题");
                    // Status 0 fills four labels for the baby. Any other status fills five from
                    // the mother record, the fifth being the baby weight.
                    if (info.getStatus() == 0) {
                        builder.setLabel1Message("身高", info.getBabyHeight(), info.getHeightStandards1(), info.getHeightStandards2(), "cm");
                        builder.setLabel2Message("头围", info.getBabyTouwei(), info.getTouweiStandards1(), info.getTouweiStandards2(), "cm");
                        builder.setLabel3Message("体重", info.getBabyWeight(), info.getWeightStandards1(), info.getWeightStandards2(), "kg");
                        builder.setLabel4Message("BMI", info.getBmi(), info.getBmiStandards1(), info.getBmiStandards2(), null);
                    } else {
                        builder.setLabel1Message("双顶径", info.getMamiDoubleNeck(), info.getStandardMmSjd_float(), info.getStandardMmSjd_up(), "cm");
                        builder.setLabel2Message("腹围周长", info.getMamiAbdomenCirum(), info.getStandardMmFwzc_float(), info.getStandardMmFwzc_up(), "cm");
                        builder.setLabel3Message("股骨长", info.getMamiBoneLength(), info.getStandardMmGgc_float(), info.getStandardMmGgc_up(), "cm");
                        builder.setLabel4Message("妈妈BMI", info.getBmi(), info.getStandaerdBmi_float(), info.getStandaerdBmi_up(), null);
                        builder.setLabel5Message("宝宝体重", info.getBabyWeight(), info.getStandardWeight_float(), info.getStandardWeight_up(), "kg");
                    }
                    builder.setPositiveButton("分享", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the share page for this record's url, with the same title the
                            // dialog uses.
                            toFragment(CurveShareFragment.newInstance(info.getUrl(), "标题"), true, true);
                        }
                    });
                    builder.setCancelable(true);
                    builder.create().show();
                    break;
    
                default:
                    break;
                }
            }
        };
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CurveHisInfo info = hisList.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_curvehis_info, null);
                holder = new ViewHolder();
                holder.tvYear = (TextView) convertView.findViewById(R.id.tv_his_year);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_his_date);
                holder.tvPhase = (TextView) convertView.findViewById(R.id.tv_his_phase);
                holder.tvBmi = (TextView) convertView.findViewById(R.id.tv_his_bmi);
                
                holder.cvSg = (CusCircleView) convertView.findViewById(R.id.cv_his_sg);
                // Circle colour, full progress and radius are the same for every row, so they are
                // set once here and kept through recycling.
                holder.cvSg.setCircleColor(Color.parseColor("#c2e212"));
                holder.cvSg.setProgress(100);
                holder.cvSg.setRadius(getResources().getDimension(R.dimen.curve_circle_radius));
                holder.cvTw = (CusCircleView) convertView.findViewById(R.id.cv_his_tw);
                holder.cvTw.setCircleColor(Color.parseColor("#ff9900"));
                holder.cvTw.setProgress(100);
                holder.cvTw.setRadius(getResources().getDimension(R.dimen.curve_circle_radius));
                holder.cvTz = (CusCircleView) convertView.findViewById(R.id.cv_his_tz);
                holder.cvTz.setCircleColor(Color.parseColor("#00ccff"));
                holder.cvTz.setProgress(100);
                holder.cvTz.setRadius(getResources().getDimension(R.dimen.curve_circle_radius));
                
                holder.layoutYear = (RelativeLayout) convertView.findViewById(R.id.layout_his_year);//年
                holder.layoutDate = (RelativeLayout) convertView.findViewById(R.id.layout_his_date);//日期
                holder.layoutBirth = (RelativeLayout) convertView.findViewById(R.id.layout_his_birthday);//生日
                holder.tvbirthday = (TextView) convertView.findViewById(R.id.tv_his_birthday);
                holder.tvBBtz = (TextView) convertView.findViewById(R.id.tv_his_bbtz);
                holder.tvBabytz = (TextView) convertView.findViewById(R.id.tv_his_babytz);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_his_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            try {
                // The listener and tag are set on every bind, because a recycled row may still
                // carry another record.
                holder.layout.setOnClickListener(mOclick);
                holder.layout.setTag(info);
                // Only the first record of a same-year run has a year, so only that row shows the
                // year band.
                if (TextUtils.isEmpty(info.getYear())) {
                    holder.layoutYear.setVisibility(View.GONE);
                } else {
                    holder.layoutYear.setVisibility(View.VISIBLE);
                    holder.tvYear.setText(info.getYear());
                }
                // A birthday row swaps the date layout for the birthday layout. Both visibilities
                // are set each time, so a recycled row never keeps the other state.
                if (TextUtils.isEmpty(info.getBirthStr())) {
                    holder.layoutDate.setVisibility(View.VISIBLE);
                    holder.layoutBirth.setVisibility(View.GONE);
                } else {
                    holder.layoutDate.setVisibility(View.GONE);
                    holder.layoutBirth.setVisibility(View.VISIBLE);
                    holder.tvbirthday.setText(info.getBirthStr());
                }
                holder.tvDate.setText(info.getInsertDate());
                holder.tvPhase.setText(info.getAgedes());
                holder.tvBmi.setText(info.getBmi());
                // Status 0 puts baby height, head circumference and weight in the three circles
                // and hides the separate baby-weight text. Otherwise the circles show the mother
                // record's measures and the baby weight moves to that text.
                if (info.getStatus() == 0) {
                    holder.tvBBtz.setVisibility(View.GONE);
                    holder.tvBabytz.setVisibility(View.GONE);
                    // The unit is appended to the stored string, so an empty value shows only the
                    // unit: "" plus "cm" gives cm.
                    holder.cvSg.setTopText(info.getBabyHeight() + "cm");
                    holder.cvSg.setBottomText("身长");
                    
                    holder.cvTw.setTopText(info.getBabyTouwei() + "cm");
                    holder.cvTw.setBottomText("头围");
                    
                    holder.cvTz.setTopText(info.getBabyWeight() + "kg");
                    holder.cvTz.setBottomText("体重");
                } else {
                    holder.tvBBtz.setVisibility(View.VISIBLE);
                    holder.tvBabytz.setVisibility(View.VISIBLE);
                    holder.tvBabytz.setText(info.getBabyWeight() + "kg");
                    holder.cvSg.setTopText(info.getMamiDoubleNeck() + "cm");
                    holder.cvSg.setBottomText("双顶径");
                    holder.cvTw.setTopText(info.getMamiAbdomenCirum() + "cm");
                    holder.cvTw.setBottomText("腹围");
                    holder.cvTz.setTopText(info.getMamiBoneLength() + "cm");
                    holder.cvTz.setBottomText("股骨长");
                }
                
            } catch (Exception e) {
                // A bind error is only logged, and the row is returned partly filled rather than
                // failing the whole list.
                e.printStackTrace();
            }
            
            return convertView;
        }
        
        /**
         * Caches a row's child views; it is stored as the row's tag when the row is inflated and
         * read back when the row is reused.
         */
        class ViewHolder {

            public TextView tvPhase;
            public TextView tvYear;
            public TextView tvDate;
            public TextView tvBmi;
            public CusCircleView cvSg;
            public CusCircleView cvTw;
            public CusCircleView cvTz;
            public RelativeLayout layoutYear;
            public RelativeLayout layoutDate;
            public RelativeLayout layoutBirth;
            public TextView tvbirthday;
            public TextView tvBBtz;
            public TextView tvBabytz;
            /**
             * The tappable content area that carries the row's record as its tag for the shared
             * click listener.
             */
            public RelativeLayout layout;
            
        }
        
    }
    
}
