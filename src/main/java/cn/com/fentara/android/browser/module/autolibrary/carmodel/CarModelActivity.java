/*
 * Shows one car model as a web page, with a title drop-down listing the sibling models passed in
 * the intent's CarVsSelect extra, and a button that adds the current model to a comparison set.
 * The comparison set lives in the shared object returned by CarVsSelect.getParams(): its count,
 * selected positions, names and per-position added flags are read and written here, and re-read in
 * onResume. The counter caps additions at six, and tapping it opens CarVSActivity once at least
 * two models are added. All taps go through one CarModelActivityClick listener that dispatches by
 * view id.
 */
package cn.com.fentara.android.browser.module.autolibrary.carmodel;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarSummary;
import cn.com.fentara.android.browser.model.CarVsSelect;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.fentara.android.browser.module.autolibrary.vs.CarVSActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.utils.SkinUtils;
import cn.com.fentara.android.common.ui.SimpleToast;

import java.util.ArrayList;

/**
 * @introduce 车款
 */
public class CarModelActivity extends BaseMultiImgActivity {

    /**
     * Drop-down fade animations. animOut is first used by firstListView with a one-millisecond
     * duration, then reused at 200 ms by disappearListView; each use replaces its listener.
     */
    private Animation animIn, animOut;
    private ArrayList<CarSummary.CarSummaryItem> dataList;
    /**
     * Index of the current model in dataList and in the drop-down names, and also the key into the
     * shared added flags and selected positions.
     */
    private int position;
    private String name;
    private TextView topCenterText, addNum, addNumImg;
    private ImageView add, topRightImg, topCentreImg, reLoad, listViewMask;
    private int num;
    private WebView webView;
    private LinearLayout reLoadLayout;
    private ProgressBar progressBar;
    /**
     * isShowListView flips only when a drop-down animation ends, so taps made during the 200 ms
     * animation still see the previous state.
     */
    private boolean isShowListView, isLike;
    private CarModelActivityClick clickListener;
    /**
     * Container for the drop-down; its list and mask are shown and hidden together by
     * setListViewVisible.
     */
    private LinearLayout listViewLayout;
    private ListView listview;
    private CarModelListViewAdapter listViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_model_activity);
        // Animations must be loaded before initView, because initListView hides the drop-down at
        // start with animOut. getTransferData must also run first, since the views read position,
        // name and dataList.
        animIn = AnimationUtils.loadAnimation(this, R.anim.top_fade_in);
        animOut = AnimationUtils.loadAnimation(this, R.anim.top_fade_out);
        getTransferData();
        initView();
        SkinUtils.setSkin(this,(RelativeLayout) findViewById(R.id.car_model_activity_top),"app_top_banner_layout_background.png");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared count and selected positions each time the activity comes to the
        // front, so the counter and add button match the comparison set.
        setNumBack(CarVsSelect.getParams().getNum());
        setIfClik();
    }

    // 初始化WEBVIEW
    private void initView() {
        clickListener = new CarModelActivityClick();
        progressBar = (ProgressBar) findViewById(R.id.car_model_activity_progressbar);
        webView = (WebView) findViewById(R.id.car_model_activity_webview);
        webView.loadUrl("http://mobile.example/v3/price/modelsv33/23097");
        initListView();
        topInitView();
        rightTopInitView();
        bottomInitView();
        noDataInitView();
        // The progress bar stays until onPageFinished; an error swaps the page for the reload
        // layout.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String translate) {
                webViewFinsih();
            }

            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewError();
            }
        });
    }

    // 推荐按钮初始化
    private void rightTopInitView() {
        add = (ImageView) findViewById(R.id.car_model_activity_add);
        // Called again after each drop-down pick, so the icon follows the newly chosen position.
        if (CarVsSelect.getParams().getAdds().get(position)) {
            add.setBackgroundResource(R.drawable.car_model_activity_add_after);
        } else {
            add.setBackgroundResource(R.drawable.car_model_activity_add_before);
            add.setOnClickListener(clickListener);
        }
    }

    // 标题初始化
    private void topInitView() {
        findViewById(R.id.car_top_left_image).setBackgroundResource(
                R.drawable.setting_back);
        // Both the image and its surrounding layout get the listener, so a tap anywhere in that
        // area works.
        findViewById(R.id.car_top_left_image).setOnClickListener(clickListener);
        findViewById(R.id.car_top_left_layout)
                .setOnClickListener(clickListener);
        topCenterText = (TextView) findViewById(R.id.car_top_centre_text);
        topCenterText.setText(name);
        topCentreImg = (ImageView) findViewById(R.id.car_top_centre_image);
        topCentreImg.setVisibility(View.VISIBLE);
        topCentreImg.setOnClickListener(clickListener);
        topCenterText.setOnClickListener(clickListener);
        topRightImg = (ImageView) findViewById(R.id.car_top_right_image);
        topRightImg.setBackgroundResource(R.drawable.car_collect_before);
        topRightImg.setOnClickListener(clickListener);
        findViewById(R.id.car_top_right_layout).setOnClickListener(clickListener);
    }

    // 对比按钮初始化
    private void bottomInitView() {
        addNum = (TextView) findViewById(R.id.car_model_activity_add_num);
        addNumImg = (TextView) findViewById(R.id.car_model_activity_add_num_bg);
        // The text is set here because setAddNum leaves the counter text untouched when the count
        // is 0.
        addNum.setText(String.valueOf(CarVsSelect.getParams().getNum()));
        setAddNum(CarVsSelect.getParams().getNum());
        addNum.setOnClickListener(clickListener);
    }

    // 无网络提示初始化
    private void noDataInitView() {
        reLoadLayout = (LinearLayout) findViewById(R.id.car_model_activity_no_data);
        reLoad = (ImageView) findViewById(R.id.app_exception_reload);
        reLoadLayout.setOnClickListener(clickListener);
        reLoad.setOnClickListener(clickListener);
    }

    // 加载成功
    private void webViewFinsih() {
        // onPageFinished also fires for a failed load and for the blank page that webViewError
        // loads, so the web view is shown only while the reload layout is hidden.
        if (reLoadLayout.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    // 加载失败
    private void webViewError() {
        webView.setVisibility(View.GONE);
        reLoadLayout.setVisibility(View.VISIBLE);
        // Loading empty HTML clears the failed page from the web view.
        webView.loadDataWithBaseURL(null, null, "text/html", "utf-8", null);
    }

    /**
     * Unlike setAddNum, this updates only the counter badge and not the hint text.
     */
    private void setNumBack(int num) {
        if (num == 0) {
            addNum.setBackgroundResource(R.drawable.car_summary_fragment_add_number_before);
        } else {
            addNum.setBackgroundResource(R.drawable.car_summary_fragment_add_number_after);
        }
        addNum.setText(String.valueOf(num));
    }

    private void getTransferData() {
        CarVsSelect select = (CarVsSelect) getIntent().getSerializableExtra(
                "select");
        // The count comes from the shared params; the rest comes from the extra named select.
        this.num = CarVsSelect.getParams().getNum();
        this.position = select.getPosition();
        this.name = select.getName();
        this.dataList = select.getDataList();
    }

    /**
     * The hint reports how many of the six slots remain: for example, 2 added leaves 6 - 2 = 4. At
     * six, the hint drops the remaining count.
     */
    private void setAddNum(int num) {
        if (num == 0) {
            addNumImg.setText("已添加" + num + "款车型还可添加" + (6 - num) + "款");
            addNum.setBackgroundResource(R.drawable.car_summary_fragment_add_number_before);
        } else if (num == 6) {
            addNumImg.setText("已添加" + num + "款车型无法再添加");
            addNum.setText(String.valueOf(num));
            addNum.setBackgroundResource(R.drawable.car_summary_fragment_add_number_after);
        } else {
            addNumImg.setText("已添加" + num + "款车型还可添加" + (6 - num) + "款");
            addNum.setText(String.valueOf(num));
            addNum.setBackgroundResource(R.drawable.car_summary_fragment_add_number_after);
        }
    }

    // 点击收藏
    private void clickTopLick() {
        // A tap that only closes an open drop-down does not favourite the model.
        boolean bool = listViewIsShow();
        if (!bool) {
            topRightImg.setBackgroundResource(R.drawable.car_collect_after);
            SimpleToast.show(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT);
        } else {
            isLike = false;
        }
    }

    // 点击跳转对比页面
    private void clickVS() {
        // The count is read back from the counter text, which setAddNum and setNumBack keep equal
        // to the shared count.
        num = Integer.parseInt(addNum.getText().toString());
        if (num == 0) {
            SimpleToast.show(getApplicationContext(), "您还没有添加可对比项",
                    Toast.LENGTH_SHORT);
        } else if (num == 1) {
            SimpleToast.show(getApplicationContext(), "至少添加两款进行对比",
                    Toast.LENGTH_SHORT);
        } else {
            Bundle bundle = new Bundle();
            // Forwards the CarVsSelect extra this activity was started with.
            CarVsSelect select = (CarVsSelect) getIntent()
                    .getSerializableExtra("select");
            bundle.putSerializable("select", select);
            IntentUtils.startActivity(this, CarVSActivity.class, bundle);
        }
    }

    // 推荐按钮推荐车型
    private void clickadd() {
        boolean isClick = CarVsSelect.getParams().getAdds().get(position);
        if (!isClick) {
            // The flag is set before the limit check and put back to false when six are already
            // added, so a later tap can try again.
            CarVsSelect.getParams().getAdds().put(position, true);
            num = Integer.parseInt(addNum.getText().toString());
            if (num < 6) {
                add.setBackgroundResource(R.drawable.car_model_activity_add_after);
                // Example: a counter at 2 becomes 3, the shared count is stored as 3, and the
                // position and model name are appended to the shared selection.
                setAddNum(++num);
                CarVsSelect.getParams().setNum(num);
                CarVsSelect.getParams().getSelPos().add(position);
                CarVsSelect.getParams().getNames()
                        .add(dataList.get(position).getName());
                CarVsSelect.getParams().getAdds().put(position, true);
            } else {
                SimpleToast.show(getApplicationContext(),"最多只能添加6款车型进行对比",
                        Toast.LENGTH_SHORT);
                CarVsSelect.getParams().getAdds().put(position, false);
            }
        }
    }

    // 根据是否推荐改变按钮
    private void setIfClik() {
        // The selected positions decide the button state; when this position is absent, its added
        // flag is reset so clickadd accepts it again.
        if (CarVsSelect.getParams().getSelPos().contains(position)) {
            add.setBackgroundResource(R.drawable.car_model_activity_add_after);
        } else {
            add.setBackgroundResource(R.drawable.car_model_activity_add_before);
            CarVsSelect.getParams().getAdds().put(position, false);
            add.setOnClickListener(clickListener);
        }
    }

    // 加载listview数据
    private void initListView() {
        listViewLayout = (LinearLayout) findViewById(R.id.car_model_activity_listview_include);
        listview = (ListView) listViewLayout
                .findViewById(R.id.car_model_activity_listview);
        listViewMask = (ImageView) listViewLayout
                .findViewById(R.id.car_model_activity_listview_down);
        listViewAdapter = new CarModelListViewAdapter(this);
        // The adapter receives model names built from dataList in order, so a list index equals a
        // position.
        listview.setAdapter(listViewAdapter.setDataList(getNameDataList()));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int id,
                    long arg3) {
                // A pick makes the tapped row the current model: the title, add button and
                // selected row follow it, and then the drop-down closes.
                listViewAdapter.setSelectPos(id);
                position = id;
                topCenterText.setText(getNameDataList().get(id));
                rightTopInitView();
                disappearListView();
                listViewAdapter.notifyDataSetChanged();
            }
        });
        listViewMask.setOnClickListener(clickListener);
        firstListView();
    }

    // listview展开的动画
    private void appearListView() {
        // The views are made visible before the fade-in starts, so the animation is drawn.
        setListViewVisible(View.VISIBLE);
        animIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                topCentreImg.setImageResource(R.drawable.car_vs_up);
                isShowListView = true;
            }
        });
        animIn.setDuration(200);
        listViewLayout.startAnimation(animIn);
    }

    // listview关闭的动画
    private void disappearListView() {
        animOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                topCentreImg.setImageResource(R.drawable.car_vs_more);
                isShowListView = false;
                // Visibility goes to GONE only at the end, so the fade-out can play.
                setListViewVisible(View.GONE);
            }
        });
        animOut.setDuration(200);
        listViewLayout.startAnimation(animOut);
    }

    // 首次加载listview
    private void firstListView() {
        // indexOf gives -1 when the name is absent from the list.
        listViewAdapter.setSelectPos(getNameDataList().indexOf(name));
        // A one-millisecond fade-out with fillAfter hides the drop-down at start, and the direct
        // GONE below hides it even before the animation runs.
        animOut.setDuration(1);
        animOut.setFillAfter(true);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                listViewLayout.setVisibility(View.GONE);
            }
        });
        listViewLayout.startAnimation(animOut);
        listViewLayout.setVisibility(View.GONE);
    }

    // listview 是否显示
    private boolean listViewIsShow() {
        // Returns true when it closed an open drop-down. Back, favourite and mask taps use this,
        // so their first effect is to close the list.
        boolean bool = false;
        if (isShowListView) {
            disappearListView();
            topCentreImg.setImageResource(R.drawable.car_vs_more);
            bool = true;
        }
        return bool;
    }

    // 点击标题下拉按钮
    private void clickTopCenter() {
        if (isShowListView) {
            disappearListView();
        } else {
            appearListView();
        }
    }

    // listview的集中组件显示隐藏
    private void setListViewVisible(int visible) {
        listViewLayout.setVisibility(visible);
        listViewMask.setVisibility(visible);
        listview.setVisibility(visible);
    }

    private ArrayList<String> getNameDataList() {
        // Builds a new name list on every call; it is empty when no models were passed.
        ArrayList<String> dataList = new ArrayList<String>();
        if (this.dataList != null) {
            int size = this.dataList.size();
            for (int i = 0; i < size; i++) {
                dataList.add(this.dataList.get(i).getName());
            }
        }
        return dataList;
    }

    private void clickReload() {
        // Reloads the same page and shows the progress bar until onPageFinished or
        // onReceivedError.
        webView.loadUrl("http://mobile.example/v3/price/modelsv33/23097");
        reLoadLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void clickListViewDown() {
        listViewIsShow();
    }

    public void onBackPressed() {
        // Back closes an open drop-down first and leaves the activity only when none is open.
        boolean bool = listViewIsShow();
        if (!bool) {
            super.onBackPressed();
        }
    }

    class CarModelActivityClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each pair of ids covers an icon and its surrounding layout, so a tap on either has
            // the same effect.
            switch (v.getId()) {
            case R.id.car_top_left_layout:
            case R.id.car_top_left_image:
                onBackPressed();
                break;
            case R.id.car_top_centre_image:
            case R.id.car_top_centre_text:
                clickTopCenter();
                break;
            case R.id.car_top_right_layout:
            case R.id.car_top_right_image:
                // isLike is cleared only when the tap just closes the drop-down, so the favourite
                // action runs at most once per activity instance.
                if (!isLike) {
                    isLike = !isLike;
                    clickTopLick();
                }
                break;
            case R.id.car_model_activity_add_num:
                clickVS();
                break;
            case R.id.car_model_activity_add:
                clickadd();
                break;
            case R.id.car_model_activity_listview_down:
                clickListViewDown();
                break;
            case R.id.app_exception_reload:
                clickReload();
                break;
            case R.id.car_model_activity_no_data:
                // A tap on the no-data layout is forwarded to the reload button, so both reach
                // clickReload.
                reLoad.performClick();
                break;
            }
        }
    }
}
