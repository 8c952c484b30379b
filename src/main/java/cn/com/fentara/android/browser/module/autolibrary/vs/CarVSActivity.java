/*
 * Runs a two-model comparison screen: a web view of the comparison page, a right-side sliding
 * drawer listing parameter groups, and a popup list of candidate models. The activity and the
 * popup adapter share one list of Booleans, popListViewItemStatus, whose indices line up with
 * CarVsSelect.getParams().getNames(); false marks a model picked for comparison. Popup clicks
 * toggle those flags, capped at two, unless edit mode is on. When the popup closes, the header
 * shows the names of the picked models and the count label. The static CAR_VS_IS_EDIT flag
 * switches both the activity's click handling and the adapter's row drawing.
 */
package cn.com.fentara.android.browser.module.autolibrary.vs;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarVsSelect;
import cn.com.fentara.android.browser.module.zalmelia.utils.UIUtils;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.fentara.android.browser.utils.SkinUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.common.android.utils.DisplayUtils;

import java.util.ArrayList;

public class CarVSActivity extends BaseMultiImgActivity{

	/**
	 * Static, so the popup adapter can read it while drawing rows; it outlives any one activity
	 * instance, which is why onCreate resets it.
	 */
	public static boolean CAR_VS_IS_EDIT = false;
	private boolean isHide; // whether identical parameters are hidden
	private ImageView topBack;
	private TextView topRightLike;
	private ListView drawerListView,popWinListView;
	private WebView webview;
	private CarVSActivityListViewAdapter drawerListViewAdapter; //slidingDrawer listView adapter 
	private CarVSPopWinListViewAdapter popListViewAdapter; // popupWindow listview adapter
	private PopupWindow popupWindow;
	private TextView vsNum,vsName1,vsName2,edit,startVS;
	private ImageView vsImg1,vsImg2,radian;
	private SlidingDrawer drawer;
	/**
	 * The same list object is handed to the popup adapter, so toggling or removing entries here
	 * changes what the adapter draws after notifyDataSetChanged.
	 */
	private ArrayList<Boolean> popListViewItemStatus; // listview item click status, false means selected
	private View footer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_vs_activity);
		CAR_VS_IS_EDIT = false;
		// Must run before initView, because setPopupWindow hands this status list to the adapter
		// and setVsMsg reads it.
		getSelectData();
		initView();
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.car_vs_activity_top_bar);
		SkinUtils.setTopBannerSkin(this.getApplication(), rl, "app_top_banner_layout_background.png");
	}
	
	/**     
	 * init the selection status of the compared models  
	 */  
	private void getSelectData(){
		
		popListViewItemStatus = new ArrayList<Boolean>();
		CarVsSelect param = (CarVsSelect)getIntent().getSerializableExtra("select");
		// With no "select" extra the status list stays empty; its size comes from the static
		// CarVsSelect names, not from the extra itself.
		if(param != null){
			int size = CarVsSelect.getParams().getNames().size();
			for(int i = 0 ; i < size; i++){
				// For four names this gives [false, false, true, true], so models 0 and 1 start
				// picked.
				if(i == 0 || i == 1){ // the first two start selected
					popListViewItemStatus.add(false);
				}else {
					popListViewItemStatus.add(true);
				}
			}
		}
	}
	
	/**     
	 * listview item click listener  
	 */  
	private class CarVsActivityListViewItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Drawer rows act as a single choice: mark the tapped row, redraw it, then slide the
			// drawer shut.
			if(parent == drawerListView){
				// drawer listview adapter
				drawerListViewAdapter.setSelectPos(position).notifyDataSetChanged();
				drawer.animateToggle(); // close slidindDrawer
			}else if(parent == popWinListView){
				// In edit mode, taps on popup rows change no selection.
				if(!CAR_VS_IS_EDIT){
					// While fewer or more than two are picked, any row toggles. At exactly two,
					// only a picked row can be toggled off. For example, with [false, false, true]
					// a tap on row 2 shows a toast, and a tap on row 0 unpicks it.
					if(!selectItemOK()){
						setClickPopListView(position);
					}else{
						if(!popListViewItemStatus.get(position)){
							setClickPopListView(position);
						}else{
							SimpleToast.show(CarVSActivity.this.getApplication(), "\u53ea\u80fd\u9009\u62e9\u4e24\u6b3e\u8fdb\u884c\u5bf9\u6bd4", Toast.LENGTH_SHORT);
						}
					}
				}
			}
		}
	}
	
	/**     
	 * true when exactly two items are selected  
	 */  
	private boolean selectItemOK(){
		// Counts the false entries, which are the picked rows; an empty list gives 0 and so false.
		int size = popListViewItemStatus.size();
		int counter = 0;
		for(int i = 0 ; i < size; i++){
			if(!popListViewItemStatus.get(i)){
				counter++;
			}
		}
		if(counter == 2){
			return true;
		}
		return false;
	}
	
	/**     
	 * toggle the selection of a popup list item  
	 */  
	private void setClickPopListView(int position){
		
		// toggle data set item status
		boolean b = popListViewItemStatus.get(position);
		// Only one entry flips, so rows other than the tapped one keep their state.
		popListViewItemStatus.set(position, !b);
		
		// change listview item data and notifyDataSetChanged
		popListViewAdapter.setItemStatus(popListViewItemStatus);
		popListViewAdapter.notifyDataSetChanged();
	}
	
	/**     
	 * view click listener  
	 */  
	class CarVSActivityOnClick implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.car_top_left_layout || vId == R.id.car_top_left_image) {
				onBackPressed();
			} else if (vId == R.id.car_top_right_layout  || vId == R.id.car_top_right_image || vId == R.id.car_top_right_text) {
					// Each branch swaps the label text and negates isHide, so the flag and the
					// label alternate on every tap.
					if(isHide){
						topRightLike.setText("\u9690\u85cf\u76f8\u540c\u53c2\u6570");
						isHide = isHide ? false : true;
					}else {
						topRightLike.setText("\u663e\u793a\u9690\u85cf\u53c2\u6570");
						isHide = isHide ? false : true;
					}
			} else if(vId == R.id.car_vs_activity_headerview_vs || vId == R.id.car_vs_activity_headerview_vs_num){
				clickVS();
			}else if(vId == R.id.car_vs_popupwindow_up){ // popupwindow disappear
				disappearPopupWindow();
			}else if(vId == R.id.car_vs_popupwindow_edit){
				clickEdit();
			}else if(vId == R.id.car_vs_popupwindow_start_vs){
				startVS();
			}
		}
	}

	/**     
	 * init View
	 */  
	private void initView() {

		topBack = (ImageView) findViewById(R.id.car_top_left_image);
		TextView topCentreText = (TextView) findViewById(R.id.car_top_centre_text);
		topRightLike = (TextView) findViewById(R.id.car_top_right_text);
		webview = (WebView) findViewById(R.id.car_vs_activity_webview);
		vsNum = (TextView) findViewById(R.id.car_vs_activity_headerview_vs_num); //vs num
		topBack.setBackgroundResource(R.drawable.setting_back);
		
		// sliding listview set
		radian = (ImageView) findViewById(R.id.car_vs_activity_boundary);
		drawer = (SlidingDrawer) findViewById(R.id.car_vs_activity_handle);
		drawerListView = (ListView) findViewById(R.id.content);

		vsName1 = (TextView) findViewById(R.id.car_vs_activity_headerview_name1);
		vsImg1 = (ImageView) findViewById(R.id.car_vs_activity_headerview_image1);
		vsName2 = (TextView) findViewById(R.id.car_vs_activity_headerview_name2);
		vsImg2 = (ImageView) findViewById(R.id.car_vs_activity_headerview_image2);
		
		
		vsNum.setText(CarVsSelect.getParams().getNum() + "\u6b3e\u53ef\u6362");
		topCentreText.setText("\u8f66\u578b\u5bf9\u6bd4");
		topRightLike.setTextSize(11);
		topRightLike.setText("\u9690\u85cf\u76f8\u540c\u53c2\u6570");
		
		setSlidingDrawer();
		
		webview.loadUrl("http://api.example/v3/price/detailComparev33?id1=19106&id2=23601");

		// sliding listview adapter set
		SparseArray<String> sa = new SparseArray<String>();
		// Keys 0 to 9 equal the list positions, which the drawer adapter's getItem relies on,
		// since it looks up by key.
		for(int i = 0 ; i < 10; i++){
			sa.append(i, "\u57fa\u672c\u53c2\u6570"+i);
		}
		drawerListViewAdapter = new CarVSActivityListViewAdapter(CarVSActivity.this)
					.setDataList(sa).setSelectPos(0); // first item selected
		drawerListView.setAdapter(drawerListViewAdapter);

		// Must precede setClick and setListViewItemClick, which use footer and popWinListView
		// created there.
		setPopupWindow();

		setClick();
			
		setListViewItemClick();
		
		setVsMsg();
	}
	
	/**     
	 * load vs images and names of the selected items 
	 */  
	private void setVsMsg(){
		
		ArrayList<Integer> pos = new ArrayList<Integer>();
		int size = popListViewItemStatus.size();
		
		// Collects the indices of picked rows. For example, [true, false, true, false] gives [1,
		// 3], and then names 1 and 3 go to the header.
		for(int i = 0 ; i < size;i++){
			if(popListViewItemStatus.get(i).equals(false)){
				pos.add(i);
			}
		}
		
		displayVsMsg(pos);
	}
	
	/**     
	 * VS
	 */  
	private void clickVS(){
		// The first tap closes an open drawer; the popup opens only once the drawer is shut.
		if (drawer.isOpened() ) {
			drawer.animateToggle();
		} else {
			// A freshly inflated copy of the activity layout is passed only as the parent view
			// that showAtLocation needs.
			View parent = LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.car_vs_activity,
					null);

			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}
	
	/**     
	 * start vs 
	 */  
	private void startVS(){
		// dismiss also fires the popup's OnDismissListener, so the header and count label refresh
		// through disappearPopupWindow.
		popupWindow.dismiss();
		endEditStatus(); // edit button down
	}
	
	/**     
	 * edit Data 
	 */  
	private void clickEdit(){
		// Each call flips the flag and then restyles the footer to match the new mode.
		CAR_VS_IS_EDIT = !CAR_VS_IS_EDIT;
		if(CAR_VS_IS_EDIT){ // popwindow listview edit status
			editStatus();
		}else {
			endEditStatus();
		}
		
	}
	
	/**     
	 * delete selected item  
	 */  
	private void clickdeletelItem(int position){
		

		// The names, the selection positions and the status flags are parallel lists, so each must
		// lose the same index, or later indices would point at the wrong model.
		CarVsSelect.getParams().getNames().remove(position);
		// The count label is redrawn from this number when the popup closes.
		CarVsSelect.getParams().setNum(CarVsSelect.getParams().getNum() - 1);
		CarVsSelect.getParams().getSelPos().remove(position);
		
		// change listview item data and notifyDataSetChanged
		popListViewItemStatus.remove(position);
		popListViewAdapter.setItemStatus(popListViewItemStatus);
		popListViewAdapter.notifyDataSetChanged();
		
	}
	
	/**     
	 * end Edit
	 */  
	private void endEditStatus(){
		// Leaving edit mode brings back the start button and installs a callback that hides each
		// row's action icon as the row is drawn.
		edit.setBackgroundResource(R.drawable.car_vs_popupwindow_edit);
		edit.setText(getResources().getString(R.string.car_vs_edit));
		startVS.setVisibility(View.VISIBLE);
		// SingleItem Click status
		popListViewAdapter.setEdit(new CarVSPopWinListViewAdapter.CarVSPopWinListViewEdit() {
			
			@Override
			public void edit(View v,int position) {
				v.setVisibility(View.GONE);
				popListViewAdapter.notifyDataSetChanged();
			}
		});
		popListViewAdapter.notifyDataSetChanged();
	}
	
	/**     
	 * edit status
	 */  
	private void editStatus(){
		// The callback installed here shows the action icon on every row drawn, while the start
		// button is hidden.
		edit.setBackgroundResource(R.drawable.car_vs_popupwindow_edit_end);
		edit.setText(getResources().getString(R.string.car_vs_end_edit));
		startVS.setVisibility(View.GONE);
		// SingleItem Click status
		popListViewAdapter.setEdit(new CarVSPopWinListViewAdapter.CarVSPopWinListViewEdit() {
			
			@Override
			public void edit(View v,int position) {
				v.setVisibility(View.VISIBLE);
				popListViewAdapter.notifyDataSetChanged();
			}
		});
		popListViewAdapter.notifyDataSetChanged();
	}
	
	/**     
	 * disappear PopupWindow and change vsNum  
	 */  
	private void disappearPopupWindow(){
		popupWindow.dismiss();
		// The count label and header are rebuilt here, because deletions and toggles in the popup
		// may have changed both.
		vsNum.setText(CarVsSelect.getParams().getNum() + "\u6b3e\u53ef\u6362");
		setVsMsg();
		
		endEditStatus(); // edit button down
	}

	/**     
	 * set popupWindow listview item set 
	 */  
	private void setListViewItemClick() {
		CarVsActivityListViewItemClick cvalvic = new CarVsActivityListViewItemClick();
		drawerListView.setOnItemClickListener(cvalvic);
		popWinListView.setOnItemClickListener(cvalvic);
	}

	/**     
	 * set Sliding Drawer display size  
	 */  
	private void setSlidingDrawer() {
		// The drawer takes 45% of Env.screenWidth, right-aligned; a 1080 px wide screen gives 486
		// px.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((int) (Env.screenWidth*0.45), FrameLayout.LayoutParams.MATCH_PARENT);
		fl.gravity = Gravity.RIGHT;
		drawer.setLayoutParams(fl);
		// The curved boundary image is visible only while the drawer is open.
		drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				radian.setVisibility(View.VISIBLE);
			}
		});
		drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				radian.setVisibility(View.GONE);
			}
		});
	}

	/**     
	 * set click listener
	 */  
	private void setClick() {
		CarVSActivityOnClick l = new CarVSActivityOnClick();
		// The same listener goes on both the view and its surrounding layout, so a tap on either
		// reaches onClick.
		setComplicatedClick(topBack, R.id.car_top_left_layout, l);
		setComplicatedClick(topRightLike, R.id.car_top_right_layout, l);
		setComplicatedClick(vsNum, R.id.car_vs_activity_headerview_vs, l);
		setComplicatedClick(findViewById(R.id.handle),R.id.handle, l); // sliding handle
		setSingleClick(footer.findViewById(R.id.car_vs_popupwindow_edit), l);
		setSingleClick(footer.findViewById(R.id.car_vs_popupwindow_start_vs), l);
		setSingleClick(footer.findViewById(R.id.car_vs_popupwindow_up), l);
	}

	private void setComplicatedClick(View v, int layoutId,CarVSActivityOnClick l) {
		findViewById(layoutId).setOnClickListener(l);
		v.setOnClickListener(l);
	}
	
	private void setSingleClick(View v,CarVSActivityOnClick l){
		v.setOnClickListener(l);
	}

	/**     
	 * set PopupWindow
	 */
	private void setPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.car_vs_popupwindow, null);

		// The popup size comes from the screen height and width, converted from pixels to dip
		// first.
		popupWindow = UIUtils.PopWindowCreate(this,layout, DisplayUtils.convertPX2DIP(getApplicationContext(), Env.screenHeight),DisplayUtils.convertPX2DIP(getApplicationContext(), Env.screenWidth) );
		popupWindow.setAnimationStyle(R.style.car_vs_popupwiond_anim);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_vs_full_transparent_background));
		// When the popup closes in edit mode, clickEdit first turns the flag back off. Then the
		// header, the count label and the footer are refreshed.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(CAR_VS_IS_EDIT){ // edit status
					clickEdit();
				}
				disappearPopupWindow();
			}
		});
		
		popWinListView = (ListView) layout.findViewById(R.id.car_vs_popupwindow_listview);
		footer = LayoutInflater.from(getApplication()).inflate(R.layout.car_vs_popupwindow_listview_footer, null);
		edit = (TextView) footer.findViewById(R.id.car_vs_popupwindow_edit);
		startVS = (TextView) footer.findViewById(R.id.car_vs_popupwindow_start_vs);
		// Passing false makes the footer unselectable, so taps on it never reach the item click
		// listener; its buttons get their own listeners in setClick.
		popWinListView.addFooterView(footer,null,false); // add footer view
		
		// list view adapter set
		popListViewAdapter = new CarVSPopWinListViewAdapter(getApplicationContext());
		// The adapter gets the shared status list, and deleteItem is routed back to
		// clickdeletelItem so the activity's parallel lists shrink together.
		popWinListView.setAdapter(
				popListViewAdapter
					.setDataList(CarVsSelect.getParams().getNames())
					.setItemStatus(popListViewItemStatus)
					.setItemAction(new CarVSPopWinListViewAdapter.CarVSPopWinListViewItemAction() {
						
						@Override
						public void deleteItem(int position) {
							clickdeletelItem(position);
						}
					}));
	}

	/**     
	 * back button down 
	 */  
	@Override
	public void onBackPressed() {

		// Back closes an open drawer before it can leave the activity.
		if (drawer.isOpened() ) {
			drawer.animateToggle();
		} else {
			super.onBackPressed();
		}
	}

	/**     
	 * load vs image 
	 */  
	private void loadVsImg(String imgUrl, ImageView imgView) {
		// A null or empty address shows the default thumbnail; any other address is passed to the
		// inherited imageFetcher.
		if(imgUrl == null || "".equals(imgUrl)){
			imgView.setBackgroundResource(R.drawable.app_thumb_default_80_60);
		}else{
			imageFetcher.loadImage(imgUrl, imgView);
		}
	}
	
	/**     
	 * set head vs img 
	 */  
	private void setVsImg(){
		
		loadVsImg("", vsImg1);
		loadVsImg("", vsImg2);
	}
	
	/**     
	 * set head vs msg (name and img)
	 */  
	private void displayVsMsg(ArrayList<Integer> pos){

		// With one pick the second name is cleared. With none both are cleared. More than two
		// matches no branch, and the header keeps its old text.
		if(pos.size() == 1){ // only one selected, second name stays empty
			
			setVsName(CarVsSelect.getParams().getNames().get(pos.get(0)),"");
			setVsImg();
		}else if(pos.size() == 2){
			setVsName(CarVsSelect.getParams().getNames().get(pos.get(0)),CarVsSelect.getParams().getNames().get(pos.get(1)));
			setVsImg();
		}else if(pos.size() == 0){
			setVsName("","");
			setVsImg();
		}
	}
	
	private void setVsName(String s1, String s2){
		vsName1.setText(s1);
		vsName2.setText(s2);
	}
}
