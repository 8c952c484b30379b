/*
 * Feeds a prebuilt list of fragments to a ViewPager. Tab titles are fixed by position. Each
 * getItem call is reported to FragmentEventUtil together with the owner's analytics bean.
 */
package cn.com.zalmelia.android.browser.module.personal.othersforum;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.com.zalmelia.android.browser.utils.FragmentEventUtil;

import java.util.ArrayList;

public class OtherPostPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragmentsList;
    private Context context;
    private FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean;

    /**
     * Leaves fragmentsList null, so getCount reports no pages.
     */
    public OtherPostPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public OtherPostPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, Context context,
            FragmentEventUtil.FragmentEventServiceBean mofangCountServiceBean) {
        super(fm);
        this.fragmentsList = fragments;
        this.context = context;
        this.mofangCountServiceBean = mofangCountServiceBean;
    }

    @Override
    public int getCount() {
        return fragmentsList == null ? 0 : fragmentsList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The context is cast to Activity, so callers must pass an Activity; OtherPostMainActivity
        // passes itself.
        FragmentEventUtil.onGetItem((Activity) context, mofangCountServiceBean, position);
        return fragmentsList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Positions beyond 2 get an empty title.
        switch (position) {
            case 0:
                title = "主帖";
                break;
            case 1:
                title = "回帖";
                break;
            case 2:
                title = "精华帖";
                break;
        }
        return title;
    }

   
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Because super is not called, the base class never removes these fragments or saves their
     * state, so they keep their loaded lists.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // pages are intentionally never destroyed
    }
}
