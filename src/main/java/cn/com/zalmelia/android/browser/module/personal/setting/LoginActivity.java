/*
 * Signs the user in either with an account and password or through one of two social-network
 * single sign-on flows. Every route ends in an AccountUtils call, login or checkBind, which
 * reports to the single loginResult listener. On success that listener stores the session cookie,
 * clears the cached cropped avatar, reloads the avatar, starts a data sync, optionally opens the
 * activity named in the launching intent, and closes this screen. On failure it only restores the
 * form. The SSO flows depend on onActivityResult being forwarded to the current MFSnsSSOLogin.
 */
package cn.com.zalmelia.android.browser.module.personal.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.module.personal.PersonalService;
import cn.com.zalmelia.android.browser.service.AutoService;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsynUtils;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsAuthListener;
import com.imofan.android.develop.sns.MFSnsSSOLogin;
import com.imofan.android.develop.sns.MFSnsUser;
import com.imofan.android.develop.sns.MFSnsUtil;

import java.io.File;

public class LoginActivity extends BaseFragmentActivity {
    private ImageView imageView_bottom_account, imageView_bottom_password, leftIv;
    private EditText editText_account, editText_password;
    private TextView textView_login_sina, textView_login_tencent;
    private Button button_login;
    private String username;
    private String password;
    /**
     * sso登录接口
     */
    private MFSnsSSOLogin ssoLogin;
    private ProgressBar progressBar;
    /**
     * Holds the last user returned by an SSO authorization callback.
     */
    private MFSnsUser user = null;
    private Bundle bundle;
    /**
     * Activity class to open after a successful login, read from the "class" extra; together with
     * bundle it is passed on as that activity's "bundle" extra.
     */
    private Class aClass;
    /**
     * Set only by the password login and cleared by both result callbacks; the two SSO click
     * handlers check it, so neither starts while a password login is pending.
     */
    private boolean isLoging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView; calling it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Env.isNightMode) {
            setContentView(R.layout.app_login_night);
        } else {
            setContentView(R.layout.app_login);
        }
        initIntent();
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        // Extras are optional; when they are absent, aClass and bundle stay null and a successful
        // login opens nothing else.
        if (intent.getExtras() != null) {
            aClass = (Class) intent.getExtras().getSerializable("class");
            bundle = intent.getBundleExtra("bundle");
        }
    }

    private void initView() {
        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        String activityName = getResources().getString(R.string.app_login_title);
        ((TextView) findViewById(R.id.top_banner_center_title)).setText(activityName);
        imageView_bottom_account = (ImageView) findViewById(R.id.imageView_bottom_account);
        imageView_bottom_password = (ImageView) findViewById(R.id.imageView_bottom_password);
        editText_account = (EditText) findViewById(R.id.login_editText_account);
        editText_password = (EditText) findViewById(R.id.login_editText_password);
        button_login = (Button) findViewById(R.id.button_login);
        textView_login_sina = (TextView) findViewById(R.id.textView_login_sina);
        textView_login_tencent = (TextView) findViewById(R.id.textView_login_tencent);
        progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        progressBar.setVisibility(View.GONE);
        leftIv.setOnClickListener(clickListener);
        button_login.setOnClickListener(clickListener);
        textView_login_tencent.setOnClickListener(clickListener);
        textView_login_sina.setOnClickListener(clickListener);
        // Each field's focus listener swaps the underline image beneath it between a focused and a
        // default drawable, using the night variant in night mode; the two listeners differ only
        // in which image they change.
        editText_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Env.isNightMode) {
                        imageView_bottom_account.setImageResource(R.drawable.app_login_edit_focus_night);
                    } else {
                        imageView_bottom_account.setImageResource(R.drawable.app_login_edit_focus);
                    }
                } else {
                    if (Env.isNightMode) {
                        imageView_bottom_account.setImageResource(R.drawable.app_login_edit_default_night);
                    } else {
                        imageView_bottom_account.setImageResource(R.drawable.app_login_edit_default);
                    }

                }
            }
        });

        editText_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Env.isNightMode) {
                        imageView_bottom_password.setImageResource(R.drawable.app_login_edit_focus_night);
                    } else {
                        imageView_bottom_password.setImageResource(R.drawable.app_login_edit_focus);
                    }
                } else {
                    if (Env.isNightMode) {
                        imageView_bottom_password.setImageResource(R.drawable.app_login_edit_default_night);
                    } else {
                        imageView_bottom_password.setImageResource(R.drawable.app_login_edit_default);
                    }

                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 点击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.top_banner_left_iv) {
                back();
            } else if (id == R.id.button_login) {
                login();
            } else if (id == R.id.textView_login_tencent) {
                if (!isLoging) {
                    qqLogin();
                }
            } else if (id == R.id.textView_login_sina) {
                if (!isLoging) {
                    sinaLogin();
                }
            }
        }
    };

    private void back() {
        SoftInputUtils.closedSoftInput(this);
        // Back navigation runs 300 ms after the keyboard is asked to close, on a Handler created
        // on the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                onBackPressed();
            }
        }, 300);
    }

    private void login() {
        username = editText_account.getText().toString().trim();
        password = editText_password.getText().toString().trim();
        // Input is trimmed first, so a field holding only spaces counts as empty and no request is
        // sent.
        if ("".equals(username) ||
                "".equals(password)) {
            SoftInputUtils.closedSoftInput(this);
            ToastUtils.show(this, "用户名或密码不能为空！", Toast.LENGTH_SHORT);
        } else {
            SoftInputUtils.closedSoftInput(this);
            // The result comes back through loginResult; the progress bar and disabled button set
            // after this call are undone in both onSuccess and onFailure.
            AccountUtils.login(this, username, password, loginResult);
            progressBar.setVisibility(View.VISIBLE);
            button_login.setClickable(false);
            isLoging = true;
        }
    }

    private void qqLogin() {
        // The value 3 serves both as the SNS platform id and as the type passed to checkBind. If
        // the user is already authorized, the stored open user is checked directly; otherwise a
        // new SSO flow runs and checks the user in its success callback.
        if (MFSnsUtil.isAuthorized(this, 3)) {
            // 已授权
            Log.d("ssodebug", "isAuthorized");
            MFSnsUser userTent = MFSnsUtil.getOpenUser(this,
                    3);
            // A null stored user is only logged, so the tap has no visible effect.
            if (userTent != null) {
                AccountUtils.checkBind(this, userTent, 3, loginResult);
            } else {
                Log.d("ssodebug", "user null");
            }
        } else {
            // 授权回调接口
            MFSnsAuthListener authLoginTencent = new MFSnsAuthListener() {

                @Override
                public void onSucceeded(Context context, MFSnsUser successUser) {
                    Log.d("ssodebug", "success isAuthorized");
                    user = successUser;
                    AccountUtils.checkBind(LoginActivity.this, user, 3, loginResult);
                }
            };
            Log.d("ssodebug", "else isAuthorized");
            ssoLogin = new MFSnsSSOLogin();
            // 发起单点登录
            ssoLogin.SSOLogin(this, 3,
                    authLoginTencent);
        }
    }

    private void sinaLogin() {
        // Here the SNS platform id is 1 while checkBind receives 2, the account type that
        // onSuccess maps to the second login-source event.
        if (MFSnsUtil.isAuthorized(this, 1)) {
            MFSnsUser userSina = MFSnsUtil.getOpenUser(this,
                        1);
            AccountUtils.checkBind(this, userSina, 2, loginResult);
        } else {
            MFSnsAuthListener authLoginSina = new MFSnsAuthListener() {
                @Override
                public void onSucceeded(Context context, MFSnsUser successUser) {
                    // 授权登陆成功
                    user = successUser;
                    AccountUtils.checkBind(LoginActivity.this, user, 2, loginResult);
                }

            };
            // A new MFSnsSSOLogin replaces any earlier one, so onActivityResult forwards only to
            // the latest flow.
            ssoLogin = new MFSnsSSOLogin();
            ssoLogin.SSOLogin(this, 1,
                    authLoginSina);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO results arrive here; until an SSO login has started, ssoLogin is null and results
        // are ignored.
        if (ssoLogin != null) {
            ssoLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登录结果监听
     */
    private AccountUtils.LoginResult loginResult = new AccountUtils.LoginResult() {

        @Override
        public void onSuccess(Account accunt) {
            isLoging = false;
            ToastUtils.show(LoginActivity.this, "登录成功！", Toast.LENGTH_SHORT);
            if (accunt != null) {
                // 通行证登录统计
                if (accunt.getType() == 1) {
                    Mofang.onEvent(LoginActivity.this, "通行证登录", "太平洋帐号登录");
                } else if (accunt.getType() == 2) {
                    Mofang.onEvent(LoginActivity.this, "通行证登录", "新浪帐号登录");
                } else if (accunt.getType() == 3) {
                    Mofang.onEvent(LoginActivity.this, "通行证登录", "腾讯帐号登录");
                }
                //登录成功后保存cookie到本地
                CookieSyncManager.createInstance(LoginActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(HttpURLs.BBS_POSTS, "common_session_id=" + accunt.getSessionId());
                CookieSyncManager.getInstance().sync();
            }

            progressBar.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            button_login.setClickable(true);
            // The target from the launching intent opens with the same "bundle" extra it arrived
            // with; a target naming this activity itself is skipped, so login does not reopen.
            if (aClass != null && aClass != LoginActivity.class) {
                Intent intent = new Intent(LoginActivity.this, aClass);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
            // Any cached cropped avatar is deleted before the avatar is reloaded, so the previous
            // picture is not shown for the newly signed-in account.
            File avatarFile = CropPhotoUtils.getCropPhoto(CacheManager.userAvatar, "crop_avatar");
            if (avatarFile != null && avatarFile.isFile()) {
                FileUtils.delete(avatarFile);
            }
            PersonalService.loadUserAvatar(LoginActivity.this, null);
            AsynUtils.getInstance(getApplicationContext()).asyData2Net();

            // AutoService is started with the login-success action string so it can react to the
            // new session.
            Intent intent = new Intent(LoginActivity.this, AutoService.class);
            intent.setAction("cn.com.zalmelia.android.browser.login.success");
            LoginActivity.this.startService(intent);
            Mofang.onEvent(LoginActivity.this, "passport_login_success", "日均登陆用户数");
            // After finish, overridePendingTransition uses no enter animation (0) and
            // right_fade_out for this screen's exit.
            finish();
            overridePendingTransition(0, R.anim.right_fade_out);
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // Failure only resets the in-flight state and shows the message from AccountUtils; the
            // entered text stays, so the user can retry.
            isLoging = false;
            Logs.i("login", "login failure code ===" + errorCode);
            ToastUtils.show(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT);
            progressBar.setVisibility(View.GONE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            button_login.setClickable(true);
        }
    };
}
