/*
 * Lists the child menus of one product library menu, and each tap opens the brand category screen
 * for that child. initData must run before initView, because the adapter reads menus and inflater.
 * It takes the parent menu from the static OnlineLibraryMainFragment.menuList at the "position"
 * extra. Mofang is told when the page resumes and pauses.
 */
package cn.com.fentara.android.browser.module.onlinelibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ProductMenu;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.IntentUtils;

import com.imofan.android.basic.Mofang;

import java.util.List;

public class OnlineProductItemMenuActivity extends BaseFragmentActivity {
	private int location;
	private String menuName;
	private FrameLayout right_button;
	private ListView menuListView=null;
	private List<ProductMenu> menus=null;
	private MenuAdapter adapter=null;
	private LayoutInflater inflater=null;
	private TextView tittle=null;
	private void initData(){
		menuName=this.getIntent().getStringExtra("name");
		// A missing "position" extra defaults to 0, and the value must be a valid index into
		// menuList.
		location=this.getIntent().getIntExtra("position", 0);
		ProductMenu menu=OnlineLibraryMainFragment.menuList.get(location);
		// A null parent menu leaves menus null, which the adapter shows as an empty list.
		if(menu!=null){
		  menus=menu.getChildren();
		}
		inflater=this.getLayoutInflater();
	}
	
	private void initView(){
		tittle=(TextView)this.findViewById(R.id.app_page_tittle);
		right_button=(FrameLayout)this.findViewById(R.id.app_page_back);
		menuListView=(ListView)this.findViewById(R.id.product_item_menu_list);
		tittle.setText(menuName);
		adapter=new MenuAdapter();
		menuListView.setAdapter(adapter);
		right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ProductMenu menu=menus.get(position);
				Bundle bundle=new Bundle();
				// The child's sid is sent as typeId, and isUltrabookCategory is always false from
				// this screen.
				bundle.putString("typeId", menu.getSid());
				bundle.putBoolean("isUltrabookCategory", false);
				IntentUtils.startActivity(OnlineProductItemMenuActivity.this,OnlineBrandCategoryActivity.class, bundle);
			}
			});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.online_product_item_menu_activity);
		initData();
		initView();
	}
	class MenuAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Null children give an empty list rather than an exception.
			return menus==null?0:menus.size();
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
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.online_product_menu_list_item, null);
				holder.name=(TextView)convertView.findViewById(R.id.menu_title);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			// Each row shows only the child's title.
			holder.name.setText(menus.get(position).getTittle());
			return convertView;
		}
		
	}
	class ViewHolder{
		TextView name;
	}
	@Override
	protected void onResume() {
		// Reports this screen to Mofang under a fixed page name, and onPause reports leaving it.
		Mofang.onResume(this, "产品库-二级菜单");
		super.onResume();
	}
	@Override
	protected void onPause() {
		Mofang.onPause(this);
		super.onPause();
	}
}
