/*
 * Lets the user type a keyword, shows how many search hits fall under each category, and opens
 * InformationSearchResultActivity for the tapped category. A search starts from the confirm button
 * or the Enter key. search() resets the views, hides the keyboard, and either calls loadData or
 * clears the list when the input is blank. loadData sends the lowercased, URL-encoded keyword
 * through AsyncDownloadUtils, and getInforHandler parses statistic.cluster_channel into
 * SearchCategory objects, publishes them in searchCategorys, and switches between the list,
 * progress bar and message text. The adapter and the item-click listener both read
 * searchCategorys, which is replaced whole or set to null rather than edited in place.
 */
package cn.com.fentara.android.browser.module.information;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.SearchCategory;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.CacheParams;

import com.imofan.android.basic.Mofang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationCategorySearchResultActivity extends
        BaseFragmentActivity {
    /** 文章搜索接口，分类结果页也用它 */
    static final String SEARCH_URL = "http://search-api.example/v2/cms/search?q=";


    private FrameLayout                              back, searchButton;
    private TextView                                 tittle;
    private EditText                                 keyWord;
    private ListView                                 listView;
    private LinearLayout                             searchLayout;
    private TextView                                 searchtv, searchContentIsNull;
    private ImageView                                cancleImg;
    private ListViewAdapter                          adapter;
    /**
     * Replaced as a whole by the response handler, or set to null by search() for blank input;
     * null means zero rows in the adapter.
     */
    private volatile List<SearchCategory>            searchCategorys;
    /**
     * Holds the URL of the most recent request built by loadData.
     */
    private String                                   url;
    private ProgressBar                              progressBar;

    /**
     * Shared by the back frame, the confirm button and the clear icon, told apart by view id.
     */
    View.OnClickListener                             listener      = new View.OnClickListener() {

                                                                       @Override
                                                                       public void onClick(
                                                                               View v) {

                                                                           switch (v
                                                                                   .getId()) {
                                                                           case R.id.app_page_back:
                                                                               onBackPressed();
                                                                               break;
                                                                           case R.id.car_search_back:
                                                                               search();
                                                                               break;
                                                                           case R.id.car_search_cancle:
                                                                               // Clearing the text fires the TextWatcher, which
                                                                               // hides the clear icon and the confirm button again.
                                                                               keyWord.setText("");
                                                                               break;
                                                                           default:
                                                                               break;
                                                                           }
                                                                       }
                                                                   };

    private AsyncDownloadUtils.JsonHttpHandler       getInforHandler
                                                                   = new AsyncDownloadUtils.JsonHttpHandler() {

                                                                       // On a failed request both the list and the spinner
                                                                       // are hidden, and the network message is shown in
                                                                       // the placeholder text view.
                                                                       public void onFailure(
                                                                               android.content.Context context, Throwable error,
                                                                               String content) {
                                                                           listView.setVisibility(View.GONE);
                                                                           progressBar
                                                                                   .setVisibility(View.GONE);
                                                                           showIsullOrNetWorkException("对不起，您的网络不太顺畅，请稍候再试!");
                                                                       }

                                                                       @Override
                                                                       public void onSuccess(
                                                                               int retCode,
                                                                               JSONObject jsonResponse) {
                                                                           if (jsonResponse != null) {
                                                                               List<SearchCategory> categoryInforList
                                                                                                                            = new ArrayList<SearchCategory>();
                                                                               JSONArray jsonArray = null;

                                                                               JSONObject statisticObject;
                                                                               statisticObject = jsonResponse
                                                                                       .optJSONObject("statistic");
                                                                               // A missing "statistic" object is treated like an
                                                                               // empty cluster list and ends in the no-results
                                                                               // message.
                                                                               jsonArray = statisticObject == null ? null : statisticObject
                                                                                       .optJSONArray("cluster_channel");

                                                                               if (jsonArray != null
                                                                                       && jsonArray
                                                                                               .length() != 0) {
                                                                                   for (int i = 0; i < jsonArray
                                                                                           .length(); i++) {
                                                                                       SearchCategory searchCategory
                                                                                                                     = new SearchCategory();
                                                                                       String infor
                                                                                                         = null;
                                                                                       try {
                                                                                           infor
                                                                                                   = jsonArray
                                                                                                           .get(
                                                                                                                   i)
                                                                                                           .toString();
                                                                                       } catch (JSONException e) {
                                                                                           e
                                                                                                   .printStackTrace();
                                                                                       }
                                                                                       // Splitting checks that at least one underscore
                                                                                       // exists, and the name is taken up to the last
                                                                                       // underscore so names may contain underscores
                                                                                       // themselves. For example, "car_news_12" gives name
                                                                                       // "car_news" and count 12. An entry without an
                                                                                       // underscore still adds a SearchCategory, but with
                                                                                       // no name or count set.
                                                                                       String inforArray[]
                                                                                                          = infor
                                                                                                                  .split("_");
                                                                                       // 格式为 "名称_数量"
                                                                                       if (inforArray.length > 1) {
                                                                                           searchCategory
                                                                                                   .setCategoryName(infor.substring(0, infor.lastIndexOf('_')));
                                                                                           try {
                                                                                               // A non-numeric tail is logged and leaves the count
                                                                                               // at its default.
                                                                                               searchCategory
                                                                                                       .setCount(Integer
                                                                                                               .valueOf(inforArray[inforArray.length - 1]));
                                                                                           } catch (NumberFormatException e) {
                                                                                               e.printStackTrace();
                                                                                           }
                                                                                       }
                                                                                       categoryInforList
                                                                                               .add(searchCategory);
                                                                                   }
                                                                                   // The list is published only after it is fully
                                                                                   // built, so the adapter never sees a partly filled
                                                                                   // list.
                                                                                   searchCategorys
                                                                                           = categoryInforList;
                                                                                   // "GONE" is the sentinel that
                                                                                   // showIsullOrNetWorkException treats as hiding the
                                                                                   // message.
                                                                                   showIsullOrNetWorkException("GONE");
                                                                                   progressBar
                                                                                           .setVisibility(View.GONE);
                                                                                   listView.setVisibility(View.VISIBLE);
                                                                                   // Scrolls back to the first row so a new result set
                                                                                   // starts at the top.
                                                                                   listView.setSelection(0);
                                                                                   adapter.notifyDataSetChanged();
                                                                               } else {
                                                                                   listView.setVisibility(View.GONE);
                                                                                   progressBar
                                                                                           .setVisibility(View.GONE);
                                                                                   showIsullOrNetWorkException("对不起,没有您要找的内容!");
                                                                               }
                                                                           } else {
                                                                               // A null response hides the list and spinner and
                                                                               // shows a short toast; duration 0 equals
                                                                               // Toast.LENGTH_SHORT.
                                                                               listView.setVisibility(View.GONE);
                                                                               progressBar
                                                                                       .setVisibility(View.GONE);
                                                                               SimpleToast
                                                                                       .show(InformationCategorySearchResultActivity.this,
                                                                                               "对不起，数据解析出错",
                                                                                               0);
                                                                           }
                                                                       }
                                                                   };

    /**
     * Binds every view the other methods use, so it must run before listeners are attached in
     * onCreate. The clear icon and confirm button start hidden and only appear once text is
     * entered.
     */
    private void initView() {
        back = (FrameLayout) findViewById(R.id.app_page_back);
        tittle = (TextView) findViewById(R.id.app_page_tittle);
        tittle.setText("文章搜索");
        searchLayout = (LinearLayout) findViewById(R.id.online_article_search_layout);
        searchLayout
                .setBackgroundResource(R.drawable.information_article_comment_bottom);
        keyWord = (EditText) findViewById(R.id.car_search_input_edit);
        searchButton = (FrameLayout) findViewById(R.id.car_search_back);
        cancleImg = (ImageView) findViewById(R.id.car_search_cancle);
        searchtv = (TextView) findViewById(R.id.car_search_back_text);
        searchtv.setText("确认");
        cancleImg.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.information_search_listview);
        searchContentIsNull = (TextView) findViewById(R.id.information_searchresult_isnulltext);
        progressBar = (ProgressBar) findViewById(R.id.information_searchresult_loadprogress);
        searchContentIsNull.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // The adapter is created here but attached to the list only in search().
        adapter = new ListViewAdapter();

        keyWord.setFocusable(true);
        keyWord.setFocusableInTouchMode(true);

        keyWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                // Any non-empty text shows the clear icon and confirm button; an empty field hides
                // both.
                if (s.length() > 0) {

                    cancleImg.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                } else {

                    cancleImg.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pressing Enter runs the same search() as the confirm button.
        keyWord.setOnKeyListener(new EditKeyListenger() {

            @Override
            public void clientExcute() {

                search();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // The guard keeps a tap from reading past the current list.
                if (position < searchCategorys.size()) {

                    String categoryName = searchCategorys.get(position)
                            .getCategoryName();
                    Bundle bundle = new Bundle();
                    // The keyword is reread from the field at tap time, trimmed and lowercased the
                    // same way loadData does. If the text was edited without a new search, the
                    // edited keyword is what gets passed on.
                    bundle.putString("keyWord", keyWord.getText().toString()
                            .trim().toLowerCase());
                    bundle.putString("categoryName", categoryName);
                    IntentUtils.startActivity(
                            InformationCategorySearchResultActivity.this,
                            InformationSearchResultActivity.class, bundle);
                }

            }
        });
        // Opens the soft keyboard about 500 ms after setup. Cancelling inside run lets the
        // one-shot timer's thread end after its single task.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) InformationCategorySearchResultActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    private void loadData() {
        // The keyword is trimmed and lowercased before encoding, matching what the item click
        // later passes along.
        String keyWo = keyWord.getText().toString().trim().toLowerCase();
        try {
            // UTF-8 is always supported on Java, so this catch is not expected to run.
            keyWo = URLEncoder.encode(keyWo, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        url = SEARCH_URL + keyWo;
        CacheParams cacheParams = new CacheParams(1, 60 * 60,
                true);
        // The response arrives in getInforHandler, which fills searchCategorys and updates the
        // views.
        AsyncDownloadUtils.getJson(InformationCategorySearchResultActivity.this,
                url, cacheParams, getInforHandler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initView, and initView must run before the listeners are
        // attached, because until then the view fields are null.
        setContentView(R.layout.information_searchcategory_list_activity);
        initView();
        back.setOnClickListener(listener);
        searchButton.setOnClickListener(listener);
        cancleImg.setOnClickListener(listener);
        // Reports the "article_search" event once, each time the screen is created.
        Mofang.onEvent(this, "article_search", "文章搜索");
    }

    // 搜素点击后具体执行的操作
    private void search() {

        // Hides the old list and any message and shows the spinner before the request; the adapter
        // is attached again on every search.
        listView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        searchContentIsNull.setVisibility(View.GONE);
        // 隐藏软键盘
        InputMethodManager inputMeth = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMeth.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        String keyWo;
        keyWo = keyWord.getText().toString().trim().toLowerCase();
        // For blank input no request is sent. The spinner is hidden, a toast asks for input, and
        // searchCategorys is cleared so the adapter shows zero rows.
        if (keyWo != null && !"".equals(keyWo)) {
            loadData();
        } else {

            progressBar.setVisibility(View.GONE);
            SimpleToast.show(getApplicationContext(), "请输入搜索内容!",
                    Toast.LENGTH_SHORT);
            searchCategorys = null;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Builds rows from searchCategorys. getItem returns the position rather than the
     * SearchCategory, so callers index the list themselves, as the item-click listener does.
     */
    private class ListViewAdapter extends BaseAdapter {

        public ListViewAdapter() {
        }

        @Override
        public int getCount() {
            return searchCategorys == null ? 0 : searchCategorys.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled, with their two text views cached in a
            // ViewHolder through setTag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater
                        .from(InformationCategorySearchResultActivity.this
                                .getApplicationContext()).inflate(
                                R.layout.information_searchcategory_list_item,
                                null);
                holder.searchCategory = (TextView) convertView
                        .findViewById(R.id.information_search_content_listitem);
                holder.searchCount = (TextView) convertView
                        .findViewById(R.id.information_search_content_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The bounds check leaves a recycled row unchanged if the list has shrunk since
            // getCount was read.
            if (position < searchCategorys.size()
                    && searchCategorys.size() > 0) {
                holder.searchCategory.setText(searchCategorys.get(position)
                        .getCategoryName());
                holder.searchCount.setText(String.valueOf(searchCategorys.get(
                        position).getCount()));
            }
            return convertView;
        }
    }

    /**
     * Caches the category name and count views of one row so recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView searchCategory;
        TextView searchCount;
    }

    /**
     * The literal "GONE" hides the message view; any other string is shown as the message text.
     */
    private void showIsullOrNetWorkException(String content) {
        if ("GONE".equals(content)) {
            searchContentIsNull.setVisibility(View.GONE);
        } else {
            searchContentIsNull.setText(content);
            searchContentIsNull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs clientExcute only on Enter key-up and returns true for that event. Enter key-down and
     * every other key return false, so normal typing is left to the EditText.
     */
    private abstract class EditKeyListenger implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = true;
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP) {
                clientExcute();

            } else {
                flag = false;
            }
            return flag;
        }

        public abstract void clientExcute();
    }

    /**
     * Lifecycle reporting that pairs with the call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resumed screen under the page name given here.
        Mofang.onResume(this, "资讯-文章搜索");
    }
}
