/*
 * Runs the forum login screen: a username/password form plus two third-party SNS login buttons,
 * shown only while AccountUtils reports no logged-in account; otherwise control passes to the
 * static ReplaceListener. A successful login, from either the form or the SNS checkBind callback,
 * ends in forwardAct, which routes on touchPos: it finishes the hosting ZalmeLiaLoginActivity,
 * opens ZalmeLiaPostActivity, or notifies the listener. onCreate must run before anything else,
 * because it caches the activity and fragment manager that every other method uses. Back handling
 * uses two paths: a back-stack listener that fires OnBackFromLogin, and a back listener installed
 * on MainSlidingActivity that is coupled to touches on the input fields through isSoftActive.
 */
package cn.com.fentara.android.browser.module.zalmelia.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.fentara.android.browser.module.BaseTabMainFragment;
import cn.com.zalmelia.android.browser.utils.AsynUtils;
import cn.com.fentara.android.browser.module.zalmelia.bbs.post.ZalmeLiaPostActivity;
import cn.com.fentara.android.browser.module.zalmelia.mine.model.ZalmeLiaGetMsgCount;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.browser.module.main.MainSlidingActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.develop.sns.MFSnsAuthListener;
import com.imofan.android.develop.sns.MFSnsService;
import com.imofan.android.develop.sns.MFSnsUser;
import com.imofan.android.develop.sns.MFSnsUtil;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 论坛登录界面
 */
@SuppressLint("ValidFragment")
public class ZalmeLiaLoginFragment extends BaseTabMainFragment {

    private static final String TAG = ZalmeLiaLoginFragment.class
            .getSimpleName();
    private static final boolean DBG = false;
    /**
     * Static, so one listener is shared by every instance; showPersonal silently does nothing
     * while it is null.
     */
    public static ReplaceListener listener;

    /**
     * Chooses both the post-login route in forwardAct and the back-button route in back();
     * instances built through the no-arg constructor keep this default.
     */
    private TouchPos touchPos = TouchPos.FROM_PERSONAL_TAB;
    private FragmentActivity act;
    private FragmentManager fragManager;
    private ImageButton backBtn;
    private OnBackFromLogin onBackFromCurPage;
    private FragmentManager.OnBackStackChangedListener backStackListener;
    private View loginLayout;
    private View personalLayout;
    private EditText accoutEt;
    private EditText pwdEt;
    private Button loginBtn;
    private LinearLayout sinaLoginBtn;
    private LinearLayout qqLoginBtn;
    private MFSnsUser user = null;
    /**
     * Set by any touch on the account or password field; onBackPressed clears it to swallow
     * exactly one back event coming from MainSlidingActivity.
     */
    private boolean isSoftActive;

    public ZalmeLiaLoginFragment() {

    }

    public ZalmeLiaLoginFragment(TouchPos pos) {
        touchPos = pos;
    }

    // ----------------------面向外部-----------------------------------
    public ZalmeLiaLoginFragment setOnBackListener(OnBackFromLogin backListener) {
        // Returns this so it can be chained after construction; the back-stack listener calls it
        // whenever the fragment manager's back stack becomes empty.
        onBackFromCurPage = backListener;
        return this;
    }

    public enum TouchPos {
        FROM_PERSONAL_TAB, FROM_SETTING_TAB, FROM_REPLY_POSTS, FROM_REPLY_FLOOER, FROM_PUBLISH_POSTS;
    }

    // ------------------------生命周期-------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // act and fragManager are assigned first because both listener registrations below
        // dereference them.
        act = getActivity();
        fragManager = act.getSupportFragmentManager();
        addBackStackListener();
        addBackListenerforAct();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns the new FrameLayout wrapper rather than
        // the layout's own root, so that wrapper is what the fragment shows.
        View view = inflater.inflate(R.layout.zalmelia_login, new FrameLayout(
                getActivity()), true);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks login state on every resume and then wipes both fields, so credentials typed
        // earlier never survive leaving and returning.
        showPage();
        accoutEt.setText("");
        pwdEt.setText("");
    }

    @Override
    public void onDestroy() {
        // Detaches the listener added in onCreate so the fragment manager does not call into a
        // destroyed fragment.
        if (fragManager != null && backStackListener != null) {
            fragManager.removeOnBackStackChangedListener(backStackListener);
        }
        super.onDestroy();
    }

    // --------------------------接口----------------------------------------------
    @Override
    public int getSlideMenuState() {
        // Constant 0 whichever of the login or personal views is showing.
        return 0;
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        // Re-evaluating here means a login completed elsewhere takes effect as soon as this tab is
        // selected again.
        showPage();
    }

    // ---------------------------响应事件 -----------------------------------------
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // The network check applies to all three buttons before dispatch; sinaLogin and
        // tencentLogin repeat it when called.
        public void onClick(View v) {
            int id = v.getId();
            if (!NetworkUtils.isNetworkAvailable(act)) {
                SimpleToast.show(act, "网络不给力!", Toast.LENGTH_SHORT);
                return;
            }
            switch (id) {
            case R.id.loginBtn:
                String account = accoutEt.getText().toString();
                String psw = pwdEt.getText().toString();
                // Only exactly empty strings are rejected, so whitespace-only input still goes to
                // AccountUtils.login; this early return also skips closeSoftInput at the bottom.
                if ("".equals(account) || null == account || "".equals(psw)
                        || null == psw) {
                    SimpleToast.show(act, "账号或密码不能为空!", Toast.LENGTH_SHORT);
                    return;
                } else {
                    AccountUtils.login(
                            act,
                            accoutEt.getText().toString(),
                            pwdEt.getText().toString(),
                            new AccountUtils.LoginResult() {
                                @Override
                                public void onSuccess(Account account) {
                                    // 登录成功后将本地关注数据同步到服务器
                                    Thread thread = new Thread(new Runnable() {
                                        public void run() {
                                            AsynUtils.getInstance(act).asyData2Net();
                                        }
                                    });
                                    // The sync thread is started but not awaited, so checkIfHasMsg
                                    // and forwardAct run immediately, possibly finishing act while
                                    // the sync is still going.
                                    thread.start();
                                    checkIfHasMsg();
                                    forwardAct();
                                }

                                public void onFailure(int error, String msg) {
                                    Toast.makeText(act, msg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                }
                break;

            case R.id.sinaLoginBtn:
                sinaLogin();
                break;
            case R.id.qqLoginBtn:
                tencentLogin();
                break;
            default:
                break;
            }
            // Reached only when the click got past the network and empty-field checks; it hides
            // the keyboard using the password field's window token.
            closeSoftInput();
        }
    };
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Each touch re-installs the MainSlidingActivity back listener. The branch below runs only
        // when the host is a ZalmeLiaLoginActivity, and only scroll-action events forward to
        // act.onBackPressed.
        public boolean onTouch(View v, MotionEvent event) {
            isSoftActive = true;
            boolean isSucessful = addBackListenerforAct();
            if (!isSucessful
                    && (act instanceof ZalmeLiaLoginActivity)) {
                ((ZalmeLiaLoginActivity) act).touchBackBtn = false;
                if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    act.onBackPressed();
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still gets focus and
            // cursor handling.
            return false;
        }

    };

    /**
     * Called from onResume and onTabChanged, so the visible state always follows
     * AccountUtils.isLogin rather than anything cached in the fragment.
     */
    private void showPage() {
        if (AccountUtils.isLogin(act)) {
            showPersonal();
        } else {
            showLogin();
        }
    }

    /**
     * Does not toggle loginLayout or personalLayout; showing the logged-in page is left entirely
     * to the ReplaceListener.
     */
    private void showPersonal() {
        if (listener != null) {
            listener.onLoginSuccess();
        }
    }

    /**
     * The only place these two layouts change visibility.
     */
    private void showLogin() {
        loginLayout.setVisibility(View.VISIBLE);
        personalLayout.setVisibility(View.GONE);
    }

    /**
     * Shared by the password and SNS success callbacks. FROM_PERSONAL_TAB stays in place and
     * notifies the listener; every other value finishes a ZalmeLiaLoginActivity host, with the
     * publish and reply cases also opening ZalmeLiaPostActivity.
     */
    private void forwardAct() {
        switch (touchPos) {
        // 直接登陆，仅仅显示我的页面界面，不需要做处理
        case FROM_PERSONAL_TAB:
            showPersonal();
            break;
        // 发帖
        case FROM_PUBLISH_POSTS:
            gotoPublishPosts();
            break;
        // 回复帖子的用户
        case FROM_REPLY_POSTS:
            gotoReplyPosts();
            break;
        /**
         * 回复楼层用户
         */
        case FROM_REPLY_FLOOER:
            gotoReplyFooler();
            break;
        // 页面通过设置页面进入，需要跳转回设置页面
        case FROM_SETTING_TAB:
            gotoSetting();
            break;
        default:
            break;
        }
    }

    /**
     * Every value except FROM_SETTING_TAB falls into gotoPosts, and both targets only finish a
     * ZalmeLiaLoginActivity host, so the back button has no effect inside any other activity.
     */
    private void back() {
        switch (touchPos) {
        case FROM_PUBLISH_POSTS:
            // 发帖
            gotoPosts();
            break;
        case FROM_REPLY_POSTS:
            // 回复
            gotoPosts();
            break;
        case FROM_REPLY_FLOOER:
            // 回复楼层
            gotoPosts();
            break;
        case FROM_SETTING_TAB:
            // 设置页面
            gotoSetting();
            break;
        default:
            gotoPosts();
            break;
        }
    }

    /**
     * 发帖功能
     */
    private void gotoPublishPosts() {
        // 需要跳转到发帖页面
        act.finish();
        // finish() only schedules the activity to close, so act can still start the next one
        // afterwards. Unlike the reply paths, this runs whatever the host type; sendType 0 marks a
        // new post, and the replies use 1 and 2.
        IntentUtils.forwardActivity(act, ZalmeLiaPostActivity.class,
                "sendType", Integer.valueOf(0));
    }

    /**
     * 回复楼层功能
     */
    private void gotoReplyFooler() {
        if (act instanceof ZalmeLiaLoginActivity) {
            // 需要跳转到回帖页面
            act.finish();
            ZalmeLiaLoginActivity loginAct = (ZalmeLiaLoginActivity) act;
            Bundle bundle = new Bundle();
            // posts, floorId and floorNum are forwarded from the login activity unchanged, so they
            // must be set there before login.
            bundle.putSerializable("posts", loginAct.posts);
            bundle.putString("floorId", loginAct.floorId);
            // Unlike posts and floorId, the floor number is read straight from the login
            // activity's launching intent rather than from a field.
            bundle.putString("floorNum", loginAct.getIntent().getStringExtra("floorNum"));
            bundle.putInt("sendType", 2);
            IntentUtils.forwardActivity(loginAct,
                    ZalmeLiaPostActivity.class, bundle);
        }
    }

    /**
     * 点击回复功能
     */
    private void gotoReplyPosts() {
        if (act instanceof ZalmeLiaLoginActivity) {
            // 需要跳转到回帖页面
            act.finish();
            ZalmeLiaLoginActivity loginAct = (ZalmeLiaLoginActivity) act;
            Bundle bundle = new Bundle();
            bundle.putSerializable("posts", loginAct.posts);
            bundle.putInt("sendType", 1);
            IntentUtils.forwardActivity(loginAct,
                    ZalmeLiaPostActivity.class, bundle);
        }
    }

    /**
     * 跳转回帖子列表界面
     */
    private void gotoPosts() {
        // Only finishes when hosted by ZalmeLiaLoginActivity; inside MainSlidingActivity it does
        // nothing.
        if (act instanceof ZalmeLiaLoginActivity) {
            act.finish();
        }
    }

    private void gotoSetting() {
        // 跳转到设置页面
        if (act instanceof ZalmeLiaLoginActivity) {
            // Has the same effect as gotoPosts: it finishes only a ZalmeLiaLoginActivity host.
            act.finish();
        }
    }

    private void initViews(View view) {
        loginLayout = view.findViewById(R.id.login);
        backBtn = (ImageButton) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Reached from the personal tab there is nowhere to go back to, so the button is removed.
        if (touchPos == TouchPos.FROM_PERSONAL_TAB) {
            backBtn.setVisibility(View.GONE);
        }

        accoutEt = (EditText) view.findViewById(R.id.accoutEt);

        pwdEt = (EditText) view.findViewById(R.id.pwdEt);

        loginBtn = (Button) view.findViewById(R.id.loginBtn);
        sinaLoginBtn = (LinearLayout) view.findViewById(R.id.sinaLoginBtn);
        qqLoginBtn = (LinearLayout) view.findViewById(R.id.qqLoginBtn);

        // Both fields share the listener, so touching either one arms isSoftActive.
        accoutEt.setOnTouchListener(touchListener);
        pwdEt.setOnTouchListener(touchListener);

        // 登陆监听
        loginBtn.setOnClickListener(onClickListener);
        sinaLoginBtn.setOnClickListener(onClickListener);
        qqLoginBtn.setOnClickListener(onClickListener);
        // This layout is only ever hidden, by showLogin.
        personalLayout = view.findViewById(R.id.nimei);
    }

    private void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) act
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        imm.hideSoftInputFromWindow(pwdEt.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void checkIfHasMsg() {
        // Only MainSlidingActivity owns the message bubble; under any other host no message count
        // is fetched.
        if (act != null && act instanceof MainSlidingActivity) {
            TextView bubble = ((MainSlidingActivity) act)
                    .getBubbleTextView();
            ZalmeLiaGetMsgCount.showMsgCount(act, bubble);
        }
    }

    private void sinaLogin() {
        if (!NetworkUtils.isNetworkAvailable(act)) {
            SimpleToast.show(act, "网络不给力!", Toast.LENGTH_SHORT);
            return;
        }
        // With stored authorization for SNS platform 1, the saved user goes straight to the bind
        // check with type 2. Otherwise authorization runs first and the bind check follows in its
        // callback.
        if (MFSnsUtil.isAuthorized(act, 1)) {
            MFSnsUser dbUser = MFSnsUtil.getOpenUser(act, 1);
            AccountUtils.checkBind(act, dbUser, 2, loginResult);
        } else {
            MFSnsAuthListener authListener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser user) {
                    // 认证成功
                    ZalmeLiaLoginFragment.this.user = user;
                    ((Activity) context).finish();
                    // The auth screen passed in as context has just been finished, so the bind
                    // check runs against act.
                    AccountUtils.checkBind(act,
                            ZalmeLiaLoginFragment.this.user, 2, loginResult);
                }
            };
            // Asynchronous: only onSucceeded continues the login, and no other outcome is handled
            // here.
            MFSnsService.auth(act, 1, authListener);
        }
    }

    private void tencentLogin() {
        if (!NetworkUtils.isNetworkAvailable(act)) {
            SimpleToast.show(act, "网络不给力!", Toast.LENGTH_SHORT);
            return;
        }
        // Same flow as sinaLogin, except the bind check uses type 3 for SNS platform 3.
        if (MFSnsUtil.isAuthorized(act, 3)) {
            MFSnsUser dbUser = MFSnsUtil.getOpenUser(act, 3);
            AccountUtils.checkBind(act, dbUser, 3, loginResult);
        } else {
            MFSnsAuthListener authListener = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser user) {
                    // 认证成功
                    ZalmeLiaLoginFragment.this.user = user;
                    ((Activity) context).finish();
                    AccountUtils.checkBind(act,
                            ZalmeLiaLoginFragment.this.user, 3, loginResult);
                }
            };
            MFSnsService.auth(act, 3, authListener);
        }
    }

    public interface OnBackFromLogin {
        void onBack();
    }

    public interface ReplaceListener {
        public void onLoginSuccess();
    }

    /*************************************************************************
     * 回调
     ************************************************************************/
    private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {
        @Override
        public void onSuccess(Account user) {
            // The SNS path only toasts and forwards; unlike the password path, it starts no data
            // sync and makes no message-count check.
            SimpleToast.show(act, "登录成功！", Toast.LENGTH_SHORT);
            forwardAct();
        }

        @Override
        public void onFailure(int error, String msg) {
            SimpleToast.show(act, msg, Toast.LENGTH_SHORT);
        }
    };

    private void addBackStackListener() {
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Fires on every back-stack change but notifies only when the stack has emptied,
                // for example after the last pop.
                if (fragManager.getBackStackEntryCount() == 0) {
                    if (onBackFromCurPage != null) {
                        onBackFromCurPage.onBack();
                    }
                }
            }
        };
        // Registered once per onCreate and paired with the removal in onDestroy.
        fragManager.addOnBackStackChangedListener(backStackListener);
    }

    private boolean addBackListenerforAct() {
        // Returns false for any host that is not a MainSlidingActivity; touchListener uses that
        // result to pick its ZalmeLiaLoginActivity handling.
        boolean isSucessful = true;
        if (act instanceof MainSlidingActivity) {
            ((MainSlidingActivity) act).setBackListener(onBackListener);
        } else {
            isSucessful = false;
        }
        return isSucessful;
    }
    
    private boolean removeBackListenerForAct() {
        // Clearing the listener means back presses stop reaching this fragment until the next
        // field touch calls addBackListenerforAct again.
        boolean isSucessful = true;
        if (act instanceof MainSlidingActivity) {
            ((MainSlidingActivity) act).setBackListener(null);
        } else {
            isSucessful = false;
        }
        return isSucessful;
    }

    /**
     * Adapter forwarding MainSlidingActivity back events into onBackPressed; it is final so the
     * same instance is both set and cleared.
     */
    private final SlidingFragmentActivity.OnBackListener onBackListener = new SlidingFragmentActivity.OnBackListener() {
        @Override
        public void onBack() {
            onBackPressed();
        }
    };
    
    private void onBackPressed() {
        if (act instanceof MainSlidingActivity) {
            // Trace: touch a field and isSoftActive becomes true; the first back clears it and
            // keeps the listener installed. The second back sees false, goes through the
            // FROM_SETTING_TAB check, then unregisters.
            if (isSoftActive) {
                // 如果是软件软键盘事件产生的返回则消耗返回事件
                isSoftActive = false;
            } else {
                // 从设置页面进入时由自身跳转返回
                if (touchPos == TouchPos.FROM_SETTING_TAB) {
                    // 设置页面
                    gotoSetting();
                }
                // Unregisters after the first back that was not absorbed by a field touch,
                // whatever touchPos is.
                removeBackListenerForAct();
            }
        }
    }
}
