/*
 * Shows the club's member grid for the chief role, with a top area for a pending applicant.
 * onCreate inflates the layout, then findView binds the top banner and pending-review views and
 * makes this activity their click listener. initData then fills the grid adapter with placeholder
 * members. initData uses mGridView, so findView must run first. onClick tells the clicks apart by
 * view id: back closes the page, and accept or refuse hand true or false to
 * setCheckLayoutElements.
 */
package cn.com.zalmelia.android.browser.module.autoclub.member;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员角色下的俱乐部成员页面
 */
public class ClubChiefMembersActivity extends BaseMultiImgActivity implements View.OnClickListener{
    private static final String TAG = ClubChiefMembersActivity.class.getSimpleName();
                             
    private ImageView mTopBackIV = null;
    private TextView mTopTitleTV = null;
    private GridView mGridView = null;
    private RelativeLayout mCheckLayout = null;
    private TextView mCheckNum = null;//待审核数目
    private ImageView mCheckAvatarIvV = null;
    private TextView mCheckNickNameTV = null;
    private TextView mCheckAreaTV = null;//待审核车主所在地区
    private TextView mAcceptTV = null;//审核通过
    private TextView mRefuseTV = null;//审核拒绝
    
    /**
     * The adapter receives mDatas through resetData, so it draws whatever this list holds after
     * the next notify.
     */
    private MemberGridAdapter mAdapter = null;
    private List<MemberInfo> mDatas = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, because each findViewById call searches this
        // inflated layout.
        setContentView(R.layout.activity_chief_members_layout);
        findView();
        initData();
    }

    
    
    private void findView(){
        mTopBackIV = (ImageView)findViewById(R.id.top_banner_left_iv);
        mTopTitleTV = (TextView)findViewById(R.id.top_banner_center_title);
        mTopBackIV.setVisibility(View.VISIBLE);
        mTopTitleTV.setText(R.string.member_txt);
        
        
        mCheckNum = (TextView)findViewById(R.id.chief_members_top_wait_checknum_tv);
        mCheckAvatarIvV = (ImageView)findViewById(R.id.chief_members_top_avatar_iv);
        mCheckNickNameTV = (TextView)findViewById(R.id.chief_members_top_nikname_tv);
        mCheckAreaTV = (TextView)findViewById(R.id.chief_members_top_location_tv);
        mAcceptTV = (TextView)findViewById(R.id.chief_members_top_accept);
        mRefuseTV = (TextView)findViewById(R.id.chief_members_top_refuse);
        
        mGridView = (GridView)findViewById(R.id.chief_members_gridview);
        
        // All four views share this one listener, and onClick tells them apart by id.
        mTopBackIV.setOnClickListener(this);
        mAcceptTV.setOnClickListener(this);
        mRefuseTV.setOnClickListener(this);
        mCheckAvatarIvV.setOnClickListener(this);
    }
    
    private void initData(){
        mDatas = new ArrayList<MemberInfo>();
        mAdapter = new MemberGridAdapter(getApplicationContext(), 0);
        mGridView.setAdapter(mAdapter);
        // Fills ten default-constructed MemberInfo entries, so the grid shows ten cells whatever
        // the real member count.
        for(int i = 0 ; i < 10 ; i++){
            mDatas.add(new MemberInfo());
        }
        // resetData swaps in the list and notifyDataSetChanged makes the GridView rebuild its
        // cells from it.
        mAdapter.resetData(mDatas);
        mAdapter.notifyDataSetChanged();
    }
    
    private void setCheckLayoutElements(boolean type){
        
    }

    @Override
    public void onClick(View v) {
        // Any id without a case below falls through the switch and does nothing.
        switch(v.getId()){
            case R.id.top_banner_left_iv://返回
                customFinish();
                break;
            case R.id.chief_members_top_accept://审核通过
                // true stands for accept here, and the refuse case below passes false.
                setCheckLayoutElements(true);
                
                break;
                
            case R.id.chief_members_top_refuse://审核拒绝
                setCheckLayoutElements(false);
                
                
                break;
        }
        
    }
    
    
    
}
