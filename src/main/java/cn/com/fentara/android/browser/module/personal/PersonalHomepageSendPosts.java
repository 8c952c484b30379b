/*
 * Lists the logged-in user's own forum topics. onResume builds the myTopics URL from the login
 * account's user id and requests JSON. The handler parses the response with
 * PersonalService.getMyPosts, stores the items in the shared postsItems field and refreshes the
 * adapter, which reads that same field. Tapping a row wraps its topic id and title in a new Posts
 * object and opens ZalmeLiaPostsActivity with it.
 */
package cn.com.fentara.android.browser.module.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.HomepageMyPosts;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.BaseFragment;
import cn.com.fentara.android.browser.module.zalmelia.bbs.post.ZalmeLiaPostsActivity;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心-我的发帖
 * 
 * */
public class PersonalHomepageSendPosts extends BaseFragment {
  private ListAdater adapter;
  private ListView listView;
  /**
   * Written only by the JSON handler and read by both the adapter and the item click listener. It
   * stays null until the first successful parse.
   */
  private List<HomepageMyPosts.PostsItem> postsItems;
  private HomepageMyPosts posts;
  private ProgressBar progressBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new ListAdater(getActivity());

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = null;
    // With no container the fragment creates no view, so listView and progressBar are never set.
    if (container == null) {
      return null;
    }

    view = inflater.inflate(R.layout.personal_homepage_replypost_listview, container, false);
    listView = (ListView) view.findViewById(R.id.personal_homepage_replypost_listview);
    progressBar = (ProgressBar)view.findViewById(R.id.app_loadprogress);
    progressBar.setVisibility(View.VISIBLE);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(onItemClickListener);
    return view;
  }

  // 我的发帖列表选项时回调
  AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
      // Rows exist only once getCount is above zero, so postsItems has already been filled when a
      // row can be tapped.
      HomepageMyPosts.PostsItem item = postsItems.get(pos);
      String title = item.getTitle();
      String topicId = String.valueOf(item.getTopicId());
      // The topic id is passed on as a string. ZalmeLiaPostsActivity reads it from the "posts" key.
      Posts posts = new Posts();
      posts.setId(topicId);
      posts.setTitle(title);
      Bundle bundle = new Bundle();
      bundle.putSerializable("posts", posts);
      System.out.println("posts :"+posts.getId());
      IntentUtils.startActivity(getActivity(), ZalmeLiaPostsActivity.class, bundle);
    }
  };

  @Override
  public void onResume() {
    super.onResume();
    Account account = AccountUtils.getLoginAccount(getActivity());
    // Without a login account the user id segment is empty, so the path ends in "myTopics/". Only
    // the first page of up to 20 topics is requested.
    String url = "http://api.example/v3/bbs/myTopics/" + (account == null ? "" : account.getUserId()) + "?pageNo=1&pageSize=20&maxLength=20";
    // The request runs on every resume, so the list is fetched again each time the fragment comes
    // back to the foreground.
    AsyncDownloadUtils.getJson(getActivity(),url,new CacheParams(1, 3600, true),jsonHttpHanlder);
  }

  AsyncDownloadUtils.JsonHttpHandler jsonHttpHanlder = new AsyncDownloadUtils.JsonHttpHandler() {
    @Override
    public void onSuccess(int statusCode, JSONObject jsonObject) {
      posts = PersonalService.getMyPosts(jsonObject);
      // If parsing yields null, the old list and the visible progress bar are left unchanged.
      if (posts != null) {
        postsItems = posts.getPostsItems();
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Has no data of its own: the count and the rows come from the fragment's postsItems. A null
   * list gives zero rows.
   */
  private class ListAdater extends BaseAdapter {
    private Context context;
    /**
     * Scratch values that each getView call overwrites. They carry no state between rows.
     */
    private String flag;
    private String date,view,floor,temp;

    public ListAdater(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      return postsItems == null ? 0 : postsItems.size();
    }

    @Override
    public Object getItem(int pos) {
      return postsItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
      // The row id is simply the position.
      return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolderBase;
      if (null == convertView) {
        // With attachToRoot true, inflate returns the new FrameLayout wrapper, so convertView is
        // that frame and the ViewHolder searches inside it.
        convertView =
          LayoutInflater.from(context).inflate(R.layout.personal_homepage_sendposts_item, new FrameLayout(context), true);
        viewHolderBase = new ViewHolder(convertView);
        convertView.setTag(viewHolderBase);
      } else {
        viewHolderBase = (ViewHolder) convertView.getTag();
      }

      if (postsItems != null) {
        // Skips filling the row if the list has shrunk below this position.
        if (postsItems.size() > 0 && postsItems.size() > position) {
          viewHolderBase.getPostsTitle().setText(postsItems.get(position).getTitle());// 显示已发帖的标题
          flag = postsItems.get(position).getFlag();// 标签样式
          // "精" selects the featured tag icon and "tu" selects the photo tag icon. Other flags
          // clear the icon.
          if (flag != null && !"".equals(flag) && flag.equals("精")) {
            viewHolderBase.getTagView().setImageResource(R.drawable.app_tag_jinghua);
          } else if (flag != null && !"".equals(flag) && flag.equals("tu")) {
            viewHolderBase.getTagView().setImageResource(R.drawable.app_tag_photos);
          } else {
            viewHolderBase.getTagView().setImageDrawable(null);
          }
          date = TimeUtils.getTime(postsItems.get(position).getUpdateAt());
          viewHolderBase.getTime().setText(date);// 时间戳 
          view = String.valueOf(postsItems.get(position).getView());
          floor = String.valueOf(postsItems.get(position).getFloor());
          // For example, a view count of 120 and a floor count of 8 give "120阅/8楼".
          temp = view+"阅/"+floor+"楼";
          viewHolderBase.getPreviewNumber().setText(temp);
        }
      }
      return convertView;
    }
  }

  /**
   * Looks up each child view on the first getter call and caches it, so a recycled row is searched
   * at most once per child.
   */
  class ViewHolder {
    View baseView;
    TextView postsTitle;
    TextView previewNumber;
    ImageView tagView;
    TextView time;


    // 给组件绑定容器
    public ViewHolder(View baseView) {
      this.baseView = baseView;
    }

    public TextView getPostsTitle() {
      if (null == postsTitle) {
        postsTitle = (TextView) baseView.findViewById(R.id.posts_title);
      }
      return postsTitle;
    }

    public TextView getPreviewNumber() {
      if (null == previewNumber) {
        previewNumber = (TextView) baseView.findViewById(R.id.posts_preview_number);
      }
      return previewNumber;
    }

    public ImageView getTagView() {
      if (null == tagView) {
        tagView = (ImageView) baseView.findViewById(R.id.posts_tag);
      }
      return tagView;
    }

    public TextView getTime() {
      if (null == time) {
        time = (TextView) baseView.findViewById(R.id.posts_time);
      }
      return time;
    }
  }

}
