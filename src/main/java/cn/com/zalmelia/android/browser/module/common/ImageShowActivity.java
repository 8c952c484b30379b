/*
 * Shows a full-screen, swipeable set of images whose URLs come from the launching intent, with a
 * "current/total" label and a button that saves the shown image to the download directory.
 * onCreate reads the extras first, then builds the pager, then writes the label, because initNums
 * needs both images and currentNums set. The pager listener keeps currentPos in step with the
 * visible page, and both the label and the download button read it. A read counter goes up through
 * CountUtils on every page change and every resume.
 */
package cn.com.zalmelia.android.browser.module.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.widget.HackyViewPager;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.cache.CacheManager;

import com.imofan.android.basic.Mofang;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ImageShowActivity extends BaseMultiImgActivity {
    private ArrayList<String> images;
    private String articleRootDir;
    private ImageView download;
    private TextView currentNums;
    private HackyViewPager imagesPager;
    private String mMofangName;
    /**
     * Index of the page on screen; it starts from the "pos" extra and is then updated by the
     * page-change listener.
     */
    private int currentPos;
    /**
     * When false, incArticleCount does nothing.
     */
    private boolean isCounter;
    /**
     * 频道广告文章加载统计ID
     */
    private String channelAdvert;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show_layout);
        getIntentDate();
        initView();
        initNums();
    }
    private void getIntentDate() {
        currentPos=getIntent().getIntExtra("pos",0);
        // initNums calls size() on this list, so the launching intent is expected to supply it.
        images=getIntent().getStringArrayListExtra("images");
        articleRootDir=getIntent().getStringExtra("articleRootDir");
        mMofangName=getIntent().getStringExtra("mofang");
        channelAdvert=getIntent().getStringExtra("channelAdvert");
        // Counting is on unless the caller passes false.
        isCounter=getIntent().getBooleanExtra("isCounter",true);
    }
    private void initView() {
        imagesPager=(HackyViewPager)findViewById(R.id.images_page);
        imagesPager.setAdapter(new ArticlPhotosPagerAdapter(this, images,imageFetcher, articleRootDir));
        /** 当前页和总页数 */
        currentNums=(TextView)findViewById(R.id.image_show_current_nums);
        /** 图片下载 */
        download=(ImageView)findViewById(R.id.image_show_download);
        // The page-change listener is attached only after this jump, so the jump does not count as
        // a page change; the first view is counted in onResume instead.
        imagesPager.setCurrentItem(currentPos);
        imagesPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the pager closes the screen like the back key.
                onBackPressed();
            }
        });
        imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                incArticleCount();
                currentPos=position;
                initNums();
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDetailImageDownload(currentPos);
            }
        });
    }
    private void initNums() {
        // currentPos+1 is added as an int before the string is appended, so position 0 of 5 images
        // shows "1/5", not "01/5".
        currentNums.setText(currentPos+1+"/"+images.size());
    }
    /**
     * 统计文章阅读量
     */
    public void incArticleCount(){
        if(isCounter){
            // 频道广告统计
            if(channelAdvert != null && !channelAdvert.equals("0") && !channelAdvert.equals("")){
                CountUtils.incCounterAsyn(Integer.parseInt(channelAdvert));
            }else{ // 文章阅读统计
                CountUtils.incCounterAsyn(Config.CHANNEL_NEWS);
            }
        }
    }
    /** 图片下载 */
    private void setDetailImageDownload(int position) {
        // Returns silently for a position past the end, for example position 3 with 3 images.
        if(images==null||images.size()<=position)return;
        String url = images.get(position);
        // The name is a name-based UUID of the URL bytes, so the same URL always gives the same
        // file name; a blank URL gives "null.jpg".
        String name = getCacheKey(url) + ".jpg";
        ImageFetcherUtils.saveImageToDisk(url, new File(CacheManager.downloadDir, name),
                new ImageFetcherUtils.SaveImageListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.show(getApplicationContext(),"图片已保存在"+CacheManager.downloadDir,Toast.LENGTH_SHORT);
                    }
                    @Override
                    public void onFailure(int failType) {
                        super.onFailure(failType);
                        ToastUtils.show(getApplicationContext(),"图片保存失败",Toast.LENGTH_SHORT);
                    }
                });
    }
    /**
     * nameUUIDFromBytes makes a type-3 (MD5-based) UUID, so the result is a fixed 36-character
     * string, or null for a null or blank key; getBytes uses the platform default charset.
     */
    private String getCacheKey(String key) {
        String stdKey = null;
        if (key != null && key.trim().length() > 0) {
            UUID md = java.util.UUID.nameUUIDFromBytes(key.getBytes());
            stdKey = md.toString();
        }
        return stdKey;
    }
    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "全屏看图页");
        // Counts again on every return to this screen, not only on first display.
        incArticleCount();

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the Mofang.onResume call so the page-view session is closed.
        Mofang.onPause(this);
    }
}
