/*
 * Shows the user's reservations in one list that switches between two kinds. Phone-consultation
 * bookings are loaded page by page, and registration bookings arrive in a single request.
 * nFromType picks the kind; initListView swaps in the matching adapter and tab styling, and
 * onLoadMore sends the matching request. Every request reports back through onSussece with a code
 * from 1 to 4, which routes to a parser that appends to or removes from the matching LinkedList
 * and then refreshes the adapter. The title bar's right button toggles a delete mode shared by
 * both adapters, and a delete stores its row position in index for the success parser.
 */
package com.zentavel.center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.comvee.ui.xlistview.XListView;
import com.zentavel.framework.BaseFragment;
import com.zentavel.framework.FragmentMrg;
import com.zentavel.http.ComveeHttp;
import com.zentavel.http.ComveeHttpErrorControl;
import com.zentavel.http.ComveePacket;
import com.zentavel.http.OnHttpListener;
import com.zentavel.model.ReservationInfo;
import com.zentavel.model.TelBookingInfo;
import com.zentavel.tool.UrlMrg;
import com.zentavel.widget.TitleBarView;
import com.dravaRia.R;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约信息列表
 */
public class ShowReservationFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener,
    AdapterView.OnItemClickListener, OnHttpListener {
  /**
   * When true, both adapters show each row's delete icon; flipped by the title bar's right button
   * and read on every getView.
   */
  private boolean delete = false;
  private XListView xListView;
  private View vShowAnsTips;
  private TextView tvTips;
  /**
   * Row position of the delete request in flight; parseDeleteInfo and parseDeleteTelInfo remove
   * this position once the server reports success.
   */
  private int index = 0;
  /**
   * 1 selects the phone bookings tab and 2 the registration bookings tab; set by newInstance and
   * by the tab buttons.
   */
  private int nFromType = 1;

  private Button myOrderTel;
  private Button myOrderPaper;

  private MyPaperAdapter mPaperAdapter;
  private MyTelAdapter mTelAdapter;

  /**
   * Next phone page to request, starting at 1; parseTelOrderInfo advances it from the server's
   * current page index.
   */
  private int mTelPageNum = 1;
  /**
   * Rows asked for per phone page request.
   */
  private int mPageCount = 10;
  /**
   * Set when a list request is sent and cleared by the parsers and onFialed, so onLoadMore sends
   * no second request while one is pending.
   */
  private boolean isLoading = false;

  private LinkedList<ReservationInfo> mPaperList = new LinkedList<ReservationInfo>();
  private LinkedList<TelBookingInfo> mTelList = new LinkedList<TelBookingInfo>();
  /**
   * True only until the first init; later calls of init on this instance reuse the lists already
   * loaded instead of fetching again.
   */
  private boolean mFirstLuanch = true;

  /**
   * fromtype chooses the tab shown first: 1 for phone bookings, 2 for registrations.
   */
  public static ShowReservationFragment newInstance(int fromtype) {
    ShowReservationFragment fragment = new ShowReservationFragment();
    fragment.setFromType(fromtype);
    return fragment;
  }

  private void setFromType(int fromtype) {
    nFromType = fromtype;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mRoot = inflater.inflate(R.layout.fragment_reservation, container, false);
    init();
    return mRoot;
  }

  /**
   * The tab buttons must be found before initListView runs, because it restyles them to mark the
   * selected tab.
   */
  private void init() {
    TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.layout_top);
    mTitleBar.setTitle("我的预约");
    mTitleBar.setLeftButton(R.drawable.button_back, 0, this);
    mTitleBar.setRightButton(R.drawable.button_del, 0, this);

    myOrderTel = (Button) findViewById(R.id.my_order_phone);
    myOrderTel.setOnClickListener(this);
    myOrderPaper = (Button) findViewById(R.id.my_order_paper);
    myOrderPaper.setOnClickListener(this);

    vShowAnsTips = findViewById(R.id.showanstips);
    tvTips = (TextView) findViewById(R.id.tvrecordtips);

    initListView(nFromType);
    // The first time, the list is put into its load-more state so the first page is fetched;
    // mFirstLuanch is then cleared so later view rebuilds skip this.
    if (mFirstLuanch) {
      xListView.startLoadMore();
      mFirstLuanch = false;
    } else {
      // Later rebuilds drop entries flagged by isHasDelete, then choose between the list and the
      // empty tip from what is left.
      if (nFromType != 1) {
        // Iterator.remove is used because removing through the list while iterating it would throw
        // ConcurrentModificationException.
        for (Iterator<ReservationInfo> e = mPaperList.iterator(); e.hasNext();) {
          ReservationInfo element = e.next();
          if (element.isHasDelete()) {
            e.remove();
          }
        }
        if (mPaperList.size() < 1) {
          xListView.setVisibility(View.GONE);
          vShowAnsTips.setVisibility(View.VISIBLE);
          tvTips.setText("您还未预约挂号~");
        } else {
          xListView.setVisibility(View.VISIBLE);
          vShowAnsTips.setVisibility(View.GONE);
        }
        mPaperAdapter.notifyDataSetChanged();
      } else {

        for (Iterator<TelBookingInfo> e = mTelList.iterator(); e.hasNext();) {
          if (e.next().isHasDelete()) {
            e.remove();
          }
        }
        if (mTelList.size() < 1) {
          xListView.setVisibility(View.GONE);
          vShowAnsTips.setVisibility(View.VISIBLE);
          tvTips.setText("您还未预约咨询~");
        } else {
          xListView.setVisibility(View.VISIBLE);
          vShowAnsTips.setVisibility(View.GONE);
        }
        mTelAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Total phone bookings the server reports; starting at 1 keeps pull-load enabled while nothing
   * is loaded (0 < 1).
   */
  private int nTelTotal = 1;

  /**
   * A new adapter is created and bound on every call, so switching tabs always rebinds the list to
   * the chosen data.
   */
  private void initListView(int type) {
    xListView = (XListView) findViewById(R.id.listview);
    xListView.setPullRefreshEnable(false);
    xListView.setXListViewListener(this);
    if (1 == type) {
      mTelAdapter = new MyTelAdapter(getApplicationContext());
      xListView.setAdapter(mTelAdapter);
      xListView.setOnItemClickListener(this);
      xListView.setDivider(new ColorDrawable(Color.parseColor("#ebeae9")));
      xListView.setDividerHeight(2);
      myOrderTel.setBackgroundResource(R.drawable.myask_bg1);
      myOrderTel.setTextColor(Color.WHITE);
      myOrderPaper.setBackgroundResource(R.drawable.myask_bg);
      myOrderPaper.setTextColor(getApplicationContext().getResources().getColor(R.color.black));

      // Example: 10 of 23 loaded keeps pull-load on; once 23 of 23 are loaded it is turned off.
      if (mTelList.size() >= nTelTotal) {
        xListView.setPullLoadEnable(false);
      } else {
        xListView.setPullLoadEnable(true);
      }

    } else if (2 == type) {
      mPaperAdapter = new MyPaperAdapter(getApplicationContext());
      xListView.setAdapter(mPaperAdapter);
      xListView.setOnItemClickListener(this);
      xListView.setDivider(new ColorDrawable(Color.parseColor("#ebeae9")));
      xListView.setDividerHeight(2);
      myOrderTel.setBackgroundResource(R.drawable.myask_bg);
      myOrderTel.setTextColor(getApplicationContext().getResources().getColor(R.color.black));
      myOrderPaper.setBackgroundResource(R.drawable.myask_bg1);
      myOrderPaper.setTextColor(Color.WHITE);

      // Registrations come in one reply without paging, so once any are held no further loads are
      // offered.
      if (mPaperList.size() > 0) {
        xListView.setPullLoadEnable(false);
      } else {
        xListView.setPullLoadEnable(true);
      }
    }

  }

  /**
   * Sends the page number and row count; the reply returns to onSussece under code 3.
   */
  private void requestTelList(int page, int rows) {
    isLoading = true;
    ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.LOAD_EXPERT_ORDER);

    http.setPostValueForKey("page", "" + page);
    http.setPostValueForKey("rows", "" + rows);

    http.setOnHttpListener(3, this);
    http.startAsynchronous();
  }

  /**
   * Shows a progress dialog that onSussece (code 4) or onFialed closes, and sends the order id of
   * the row at index.
   */
  private void deleteTel(int index) {
    showProDialog("删除预约中...");
    this.index = index;
    ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.DELETE_EXPERT_ORDER);
    http.setPostValueForKey("orderId", mTelList.get(index).getOrderId());
    http.setOnHttpListener(4, this);
    http.startAsynchronous();
  }

  /**
   * Sends no paging values, so the whole list comes in one reply, returned under code 1.
   */
  private void requestResevationList() {
    isLoading = true;
    ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.USER_GET_ORDER_LIST);
    http.setPostValueForKey("myRegTp", "1");
    http.setOnHttpListener(1, this);
    http.startAsynchronous();
  }

  /**
   * Sends the row's reg note id; the reply returns under code 2 and the dialog is closed there or
   * in onFialed.
   */
  private void deleteReservation(int index) {
    showProDialog("删除预约中...");
    this.index = index;
    ComveeHttp http = new ComveeHttp(getApplicationContext(), UrlMrg.USER_CANCEL_ORDER);
    http.setPostValueForKey("regId", mPaperList.get(index).getRegNoteId());
    http.setOnHttpListener(2, this);
    http.startAsynchronous();
  }

  @Override
  public void onSussece(int what, byte[] bt, boolean isSucess) {
    switch (what) {
    case 1:// 预约列表
      parseReservationInfo(bt, isSucess);
      break;
    case 2:
      closeProDialog();
      parseDeleteInfo(bt, isSucess);
      break;
    case 3:
      parseTelOrderInfo(bt, isSucess);
      break;
    case 4:
      closeProDialog();
      parseDeleteTelInfo(bt, isSucess);
      break;
    }
  }

  /**
   * The row at index is removed only when the result code is 1; any other code goes to the shared
   * error handler, and parse exceptions are only printed.
   */
  private void parseDeleteTelInfo(byte[] bt, boolean isSucess) {
    ComveePacket packet;
    try {
      packet = ComveePacket.fromJsonString(bt);
      if (packet.getResultCode() == 1) {
        showToast(packet.getResultMsg());
        mTelList.remove(index);
        mTelAdapter.notifyDataSetChanged();
      } else {
        ComveeHttpErrorControl.parseError(getActivity(), packet);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loading state and list spinners are reset before parsing, so they are stopped even if the
   * reply fails to parse.
   */
  private void parseTelOrderInfo(byte[] bt, boolean isSucess) {
    ComveePacket packet;
    try {
      isLoading = false;
      xListView.stopRefresh();
      xListView.stopLoadMore();
      packet = ComveePacket.fromJsonString(bt);
      if (packet.getResultCode() == 1) {
        JSONObject jsonBody = packet.getJSONObject("body");
        JSONArray jsonThemeArray = jsonBody.getJSONArray("rows");
        int length = jsonThemeArray.length();
        // Each page's rows are appended at the end, keeping server order across pages.
        if (length >= 1) {
          xListView.setVisibility(View.VISIBLE);
          vShowAnsTips.setVisibility(View.GONE);
          for (int i = 0; i < length; i++) {
            JSONObject jobt = (JSONObject) jsonThemeArray.optJSONObject(i);
            TelBookingInfo observation = new TelBookingInfo();
            observation.setPosition(jobt.optString("position"));
            observation.setPlanDate(jobt.optString("planDate"));
            observation.setSpacil(jobt.optString("spacil"));
            observation.setOrderId(jobt.optString("orderId"));
            observation.setOrderNum(jobt.optString("orderNum"));
            observation.setEndTime(jobt.optString("endTime"));
            observation.setStartTime(jobt.optString("startTime"));
            observation.setUnit(jobt.optString("unit"));
            observation.setDocDepart(jobt.optString("docDepart"));
            observation.setDocUrl(jobt.optString("docUrl"));
            observation.setMoney(jobt.optString("money"));
            observation.setDoctorName(jobt.optString("doctorName"));
            observation.setDocHospital(jobt.optString("docHospital"));
            observation.setMobile(jobt.optString("mobile"));

            mTelList.addLast(observation);
          }
          // Example: with a total of 23 and 20 held after page 2, the next page is 3; after page 3
          // brings the count to 23, pull-load is turned off and the page number stays put.
          nTelTotal = packet.getPageTotalCount();
          if (nTelTotal <= mTelList.size()) {
            xListView.setPullLoadEnable(false);
          } else {
            mTelPageNum = packet.getPageCurrentIndex() + 1;
          }
          mTelAdapter.notifyDataSetChanged();
          return;
        } else {
          // An empty page shows the tip text in place of the list.
          xListView.setVisibility(View.GONE);
          vShowAnsTips.setVisibility(View.VISIBLE);
          tvTips.setText("您还未预约咨询~");
          mTelAdapter.notifyDataSetChanged();
        }
      } else {
        ComveeHttpErrorControl.parseError(getActivity(), packet);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void parseDeleteInfo(byte[] bt, boolean isSucess) {
    ComveePacket packet;
    try {
      packet = ComveePacket.fromJsonString(bt);
      if (packet.getResultCode() == 1) {
        showToast(packet.getResultMsg());
        mPaperList.remove(index);
        mPaperAdapter.notifyDataSetChanged();
      } else {
        ComveeHttpErrorControl.parseError(getActivity(), packet);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the "list" array, unlike the phone parser's "rows", and clears each item's delete flag
   * so init's pruning keeps freshly loaded items.
   */
  private void parseReservationInfo(byte[] bt, boolean isSucess) {
    ComveePacket packet;
    try {
      isLoading = false;
      xListView.stopRefresh();
      xListView.stopLoadMore();
      packet = ComveePacket.fromJsonString(bt);
      if (packet.getResultCode() == 1) {
        JSONObject jsonBody = packet.getJSONObject("body");
        JSONArray jsonThemeArray = jsonBody.getJSONArray("list");
        int length = jsonThemeArray.length();
        if (length >= 1) {
          vShowAnsTips.setVisibility(View.GONE);
          xListView.setVisibility(View.VISIBLE);
          for (int i = 0; i < length; i++) {
            JSONObject obj = (JSONObject) jsonThemeArray.optJSONObject(i);

            ReservationInfo info = new ReservationInfo();
            info.setDocId(obj.optString("DocId"));
            info.setDocName(obj.optString("DocName"));
            info.setHospital(obj.optString("HostName"));
            info.setRegName(obj.optString("RegName"));
            info.setRegNoteId(obj.optString("RegNoteId"));
            info.setUserName(obj.optString("UserName"));
            info.setDeptName(obj.optString("depName"));
            info.setPaperId(obj.optString("paperId"));
            info.setPreDate(obj.optString("preDate"));
            info.setSequence(obj.optString("sequence"));
            info.setWaitTime(obj.optString("waitTime"));
            info.setHasDelete(false);

            mPaperList.addLast(info);
          }
          // The whole registration list came in this one reply, so load-more is turned off.
          xListView.setPullLoadEnable(false);
          mPaperAdapter.notifyDataSetChanged();
          return;
        } else {
          xListView.setVisibility(View.GONE);
          vShowAnsTips.setVisibility(View.VISIBLE);
          tvTips.setText("您还未预约挂号~");
          mPaperAdapter.notifyDataSetChanged();
        }
      } else {
        ComveeHttpErrorControl.parseError(getActivity(), packet);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets the dialog, loading flag and spinners whichever request failed, since the request code
   * is not used here.
   */
  @Override
  public void onFialed(int what, int errorCode) {
    closeProDialog();
    isLoading = false;
    xListView.stopRefresh();
    xListView.stopLoadMore();
    ComveeHttpErrorControl.parseError(getActivity(), errorCode);
  }

  /**
   * The clicked position is one past the data index because the list's first row is a header;
   * position 1 maps to item 0.
   */
  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    if (nFromType == 1) {
      TelBookingInfo telInfo = mTelList.get(arg2 - 1);
      toFragment(TelOrderDetailFragment.newInstance(telInfo), true, true);
    } else {
      ReservationInfo info = mPaperList.get(arg2 - 1);
      ReservationDetailFragment frg = ReservationDetailFragment.newInstance(info);
      toFragment(frg, true, true);
    }
  }

  @Override
  public void onRefresh() {
  }

  /**
   * Does nothing while a request is pending; otherwise fetches the next phone page or the whole
   * registration list, depending on the selected tab.
   */
  @Override
  public void onLoadMore() {
    if (!isLoading) {
      if (nFromType == 1) {// 预约电话
        requestTelList(mTelPageNum, mPageCount);
      } else {
        requestResevationList();
      }
    }
  }

  /**
   * Tab buttons fetch only when that tab's list is still empty; otherwise they show the cached
   * items at once.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.my_order_phone:
      nFromType = 1;
      initListView(nFromType);

      if (mTelList.size() == 0) {
        xListView.startLoadMore();
        vShowAnsTips.setVisibility(View.GONE);
        xListView.setVisibility(View.VISIBLE);
      } else {
        vShowAnsTips.setVisibility(View.GONE);
        xListView.setVisibility(View.VISIBLE);
      }
      break;
    case R.id.my_order_paper:
      nFromType = 2;
      initListView(nFromType);

      if (mPaperList.size() == 0) {
        xListView.startLoadMore();
        vShowAnsTips.setVisibility(View.GONE);
        xListView.setVisibility(View.VISIBLE);
      } else {
        vShowAnsTips.setVisibility(View.GONE);
        xListView.setVisibility(View.VISIBLE);
      }

      break;
    case R.id.btn_top_left:
      onBackPress();
      break;
    case R.id.btn_top_right:
      // Toggling delete mode only needs a redraw, because both adapters read the flag while
      // binding rows.
      delete = !delete ? true : false;
      if (nFromType == 1) {
        mTelAdapter.notifyDataSetChanged();
      } else {
        mPaperAdapter.notifyDataSetChanged();
      }
      break;
    }
  }

  /**
   * Returns true to report the back press as handled after leaving this fragment.
   */
  @Override
  public boolean onBackPress() {
    FragmentMrg.toBack(this);
    return true;
  }

  /**
   * Binds registration rows straight from mPaperList, so callers must notify it after changing
   * that list.
   */
  class MyPaperAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    public MyPaperAdapter(Context context) {
      // Cache the LayoutInflate to avoid asking for a new one each time.
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mPaperList.size();
    }

    @Override
    public Object getItem(int position) {
      return mPaperList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.item_reservation, null);
        holder = new ViewHolder();
        holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
        holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
        holder.tvSpec = (TextView) convertView.findViewById(R.id.tv_spec);
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      ReservationInfo info = mPaperList.get(position);

      if (info != null) {
        holder.tvHospital.setText(info.getHospital());
        holder.tvSpec.setText(info.getDeptName());
        holder.tvName.setText(info.getDocName());
        holder.tvTime.setText("预约时间：" + info.getPreDate());
        // Hidden icons still get a listener, so this is the only thing keeping deletes out of
        // reach outside delete mode.
        if (delete) {
          holder.ivDel.setVisibility(View.VISIBLE);
        } else {
          holder.ivDel.setVisibility(View.GONE);
        }
        // A new listener is made on each bind so the captured position matches the row a reused
        // view now shows.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            deleteReservation(position);
          }
        });
      }
      return convertView;
    }

    class ViewHolder {
      public TextView tvHospital;
      public TextView tvSpec;
      public ImageView ivDel;
      public TextView tvName;
      public TextView tvTime;
    }
  }

  class MyTelAdapter extends BaseAdapter {
    /**
     * One shared listener serves every row; it reads the row position from the icon's tag, which
     * getView rewrites on every bind.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_del:
          int position = (Integer) v.getTag();
          deleteTel(position);
          break;
        }
      }
    };

    private LayoutInflater mInflater;

    public MyTelAdapter(Context context) {
      // Cache the LayoutInflate to avoid asking for a new one each time.
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mTelList.size();
    }

    @Override
    public Object getItem(int position) {
      return mTelList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // The item is looked up before the view is inflated or reused; every row here is bound
      // without a null check.
      TelBookingInfo info = mTelList.get(position);
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.item_reservation, null);
        holder = new ViewHolder();
        holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
        holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
        holder.tvSpec = (TextView) convertView.findViewById(R.id.tv_spec);
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.tvHospital.setText(info.getDocHospital());
      holder.tvSpec.setText(info.getDocDepart());
      holder.tvName.setText(info.getDoctorName());
      holder.tvTime.setText("预约时间：" + info.getPlanDate() + " " + info.getStartTime() + "-" + info.getEndTime());

      if (delete) {
        holder.ivDel.setVisibility(View.VISIBLE);
      } else {
        holder.ivDel.setVisibility(View.GONE);
      }
      // The tag is refreshed on each bind so a reused view reports its current row, not the one it
      // showed first.
      holder.ivDel.setTag(position);
      holder.ivDel.setOnClickListener(onClick);
      return convertView;
    }

    class ViewHolder {
      public TextView tvHospital;
      public TextView tvSpec;
      public ImageView ivDel;
      public TextView tvName;
      public TextView tvTime;
    }
  }
}
