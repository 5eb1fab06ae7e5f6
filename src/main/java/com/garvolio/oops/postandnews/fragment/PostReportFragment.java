/*
 * Shows a list of report reasons followed by a last row with a four-digit code that the user must
 * type back, then posts a report for a post, or for one floor of it when a floor id was passed in.
 * onLoadData reads the group, post and floor ids from the request intent, and bindViews builds the
 * rows and sets the adapter. Both holder types share the fragment's selected reasonId, its ids and
 * reportCallback. When the server accepts the report, the activity closes after a short delay.
 */
package com.garvolio.oops.postandnews.fragment;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.errors.JsonHttpHandler;
import com.garvolio.infrastructure.errors.SignedHttpClient;
import com.garvolio.infrastructure.ui.adapter.BaseViewHolder;
import com.garvolio.infrastructure.ui.adapter.MultiTypeAdapter;
import com.garvolio.infrastructure.ui.adapter.TypedItem;
import com.garvolio.infrastructure.ui.base.RefreshSwipeListFragment;
import com.garvolio.infrastructure.ui.widget.LoadingAndNoneView;
import com.garvolio.infrastructure.ui.widget.TitleBar;
import com.garvolio.infrastructure.util.DelegatingClickListener;
import com.garvolio.infrastructure.util.StringUtils;
import com.garvolio.oops.R;
import com.garvolio.oops.common.CommonUtils;
import com.garvolio.oops.common.ToastBuilder;
import com.garvolio.oops.common.pojo.Resp;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 帖/贴举报原因
 */
public class PostReportFragment extends RefreshSwipeListFragment {
  /**
   * Used to delay finishing the activity after a successful report, so the success toast is shown
   * first.
   */
  Handler handler = new Handler();
  //参数
  private int groupId = -1;
  private int postId = -1;
  //本界面变量
  private int reasonId = 1;  //默认选中的原因
  //界面组件
  private TitleBar titleBar;
  private RecyclerView recyclerView;
  private LoadingAndNoneView loadingView;
  private ReasonAdapter reportAdapter;
  private List<TypedItem> items;
  //为 -1 时举报主帖，否则举报该楼层
  private int fpostId = -1;

  @Override
  public final void onPreCreate() {
    setTrackPageView(true);
  }

  @Override
  public final void onLoadData() {
    recyclerView = getRecyclerView();
    loadingView = getLoadingView();
    titleBar = getTitleBar();
    titleBar.setTitleText("举报原因");
    titleBar.setLeftImgVisible(View.VISIBLE);
    // Without a request the ids keep -1, which bindViews then rejects.
    if (delegate.getRequest() != null) {
      groupId = delegate.getRequest().getIntExtra("group_id", -1);
      postId = delegate.getRequest().getIntExtra("post_id", -1);
      fpostId = delegate.getRequest().getIntExtra("fpost_id", -1);
    }
  }

  @Override
  public final void initListeners() {
  }

  @Override
  public final void bindViews() {
    reportAdapter = new ReasonAdapter(getActivity());
    loadingView.hideAll();
    // Both ids must be positive. Otherwise a toast is shown and no adapter is set, so the list
    // stays empty.
    if (groupId <= 0 || postId <= 0) {
      ToastBuilder.with(getActivity()).setText("无效的团或帖子").show();
      return;
    }
    //获得原因列表
    List<TypedItem> items = new ArrayList<>();
    // Each entry of the sparse array becomes a type-1 row, in key order: keyAt gives the reason id
    // sent to the server and valueAt gives the text shown.
    SparseArray<String> reasons = CommonUtils.getReportReasons();
    int size = reasons.size();
    for (int i = 0; i < size; i++) {
      items.add(new TypedItem(1, new ReasonItem(reasons.keyAt(i), reasons.valueAt(i))));
    }
    //加入验证码
    String code = "";
    // Appends four random digits from 0 to 9 as text, e.g. "0472", so leading zeros are kept.
    for (int i = 0; i < 4; i++) {
      code += String.valueOf((new Random()).nextInt(10));
    }
    // The code row is type 2 and always comes last, after all reason rows.
    items.add(new TypedItem(2, code));
    this.items = items;
    reportAdapter.setItems(this.items);
    recyclerView.setAdapter(reportAdapter);
  }

  //举报原因
  private final class ReasonItem {
    public int reasonId;
    public String reasonText;
    public ReasonItem(int reasonId, String reasonText) {
      this.reasonId = reasonId;
      this.reasonText = reasonText;
    }
  }

  private final class ReasonAdapter extends MultiTypeAdapter {
    public ReasonAdapter(Context context) {
      super(context);
    }

    @Override
    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      BaseViewHolder holder = null;
      View view = null;
      // View types match the TypedItem types built in bindViews; any other type yields a null
      // holder.
      switch (viewType) {
        case 1: //举报原因项
          view = inflater.inflate(R.layout.post_report_item_holder, parent, false);
          holder = new ReasonHolder(view);
          break;
        case 2: //验证码项
          view = inflater.inflate(R.layout.post_report_submit_holder, parent, false);
          holder = new CaptchaHolder(view);
          break;
      }
      return holder;
    }
  }

  private final class ReasonHolder extends BaseViewHolder implements View.OnClickListener {
    ReasonItem item;
    Context context;
    ImageView chooseIcon;
    TextView titleText;
    public ReasonHolder(View itemView) {
      super(itemView);
      context = itemView.getContext();
      // The whole row is clickable, so tapping anywhere on it selects that reason.
      itemView.setOnClickListener(new DelegatingClickListener(this));
      chooseIcon = (ImageView)itemView.findViewById(R.id.imgChoose);
      titleText = (TextView)itemView.findViewById(R.id.txtTitle);
    }
    @Override
    public final void bindData(Object obj, int cate) {
      if (obj == null || !(obj instanceof ReasonItem))
        return;
      item = (ReasonItem)obj;
      titleText.setText(item.reasonText);
      // Only the row whose id equals the shared reasonId shows the check icon. Reason ids are
      // sparse-array keys, so at most one row is marked.
      chooseIcon.setVisibility(reasonId == item.reasonId ?
          View.VISIBLE : View.GONE);
    }

    @Override
    public final void onClick(View v) {
      // Updates the shared selection and redraws every row so that the previous check mark
      // disappears.
      reasonId = item.reasonId;
      reportAdapter.notifyDataSetChanged();
    }
  }

  //验证码
  private final class CaptchaHolder extends BaseViewHolder implements View.OnClickListener {
    String captchaCode;
    Context context;
    TextView captchaText;
    MaterialEditText captchaInput;
    Button submitButton;
    public CaptchaHolder(View itemView) {
      super(itemView);
      context = itemView.getContext();
      captchaText = (TextView)itemView.findViewById(R.id.txtCaptcha);
      captchaInput = (MaterialEditText)itemView.findViewById(R.id.etCaptcha);
      submitButton = (Button)itemView.findViewById(R.id.btnReport);
    }
    @Override
    public final void bindData(Object obj, int cate) {
      if (obj == null || !(obj instanceof String))
        return;
      captchaCode = (String)obj;
      captchaText.setText("" + captchaCode);
      submitButton.setOnClickListener(new DelegatingClickListener(this));
    }

    @Override
    public final void onClick(View v) {
      switch (v.getId()) {
        case R.id.btnReport:
          // Blank input is caught first with its own message. After that the text must equal the
          // shown code exactly, including any leading zeros.
          String inputCode = captchaInput.getText().toString();
          if (StringUtils.isBlank(inputCode)) {
            ToastBuilder.with(context).setText("请输入验证码").show();
            break;
          }
          if (!captchaCode.equals(inputCode)) {
            ToastBuilder.with(context).setText("验证码不正确").show();
            break;
          }
          // fpostId keeps -1 when no floor id was passed, which selects the main-post endpoint.
          // Otherwise the floor endpoint is called with the extra fid field.
          if (fpostId == -1) {
            //举报主帖
            JSONObject params = new JSONObject();
            params.put("gid", Integer.valueOf(groupId));
            params.put("pid", Integer.valueOf(postId));
            params.put("reason", Integer.valueOf(reasonId));
            SignedHttpClient.getInstance().post(AppRuntime.getAppContext(), "api/fans/group/post/report/set", params, reportCallback);
          } else {
            //举报楼层
            JSONObject params = new JSONObject();
            params.put("gid", Integer.valueOf(groupId));
            params.put("pid", Integer.valueOf(postId));
            params.put("fid", Integer.valueOf(fpostId));
            params.put("reason", Integer.valueOf(reasonId));
            SignedHttpClient.getInstance().post(AppRuntime.getAppContext(), "api/fans/group/fpost/report/set", params, reportCallback);
          }
          break;
      }
    }
  }

  //举报帖子的回调
  JsonHttpHandler<Resp> reportCallback = new JsonHttpHandler<Resp>() {
    @Override
    public void onOk(Resp data) {
      ToastBuilder.with(getActivity()).setText("举报成功").show();
      // Finishes the activity 300 ms later. The null check covers the fragment having been
      // detached during that wait.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (getActivity() != null) {
            getActivity().finish();
          }
        }
      }, 300);
    }
  };
}
