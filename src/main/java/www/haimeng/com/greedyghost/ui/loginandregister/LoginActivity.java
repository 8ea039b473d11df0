/*
 * Signs a user in with an account and password, and links to the register and forgotten-password
 * screens. onClick reads both fields on every click, then either navigates away or hands over to
 * handleEdit. handleEdit checks the fields and sends one login request tagged 0, whose reply comes
 * back to onItemResultClick; that method opens the main screen when the parsed result is 1.
 */
package www.haimeng.com.greedyghost.ui.loginandregister;

import www.haimeng.com.greedyghost.Api.Api;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.KeyCodeUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.SysApplication;
import www.haimeng.com.greedyghost.widget.PassWordEditText;

public class LoginActivity extends BaseActivity implements HttpUtilsManager.OnResultClickListener, View.OnClickListener {

    //账号，密码
    private String account, passWord;
    //账号
    private EditText edit_account;
    //密码
    private PassWordEditText edit_passWord;
    //注册
    private TextView text_register_account;
    //忘记密码
    private TextView text_forget_passWord;
    //登录
    private TextView button_login;

    public static final String ACCOUNT = "account";

    /**
     * Set up in init with this activity as the listener for login replies.
     */
    private HttpUtilsManager httpUtilsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        init();
        initView();
        operateView();
    }


    private void init() {
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
    }

    private void initView() {
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_passWord = (PassWordEditText) findViewById(R.id.edit_passWord);
        text_register_account = (TextView) findViewById(R.id.text_register_account);
        text_forget_passWord = (TextView) findViewById(R.id.text_forget_passWord);
        button_login = (TextView) findViewById(R.id.button_login);
    }

    private void operateView() {
        text_forget_passWord.setOnClickListener(this);
        text_register_account.setOnClickListener(this);
        button_login.setOnClickListener(this);
    }

    /**
     * The type tag is not checked because this activity sends only the login request, and
     * isSuccess is not read either.
     */
    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        try {
            // Only a result of 1 navigates; any other value leaves the user on this screen with no
            // toast shown here.
            if (JsonSameModel.isLogin(this, response) == 1) {
                IntentToActivity.intentToMain(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ShowToastUtils.showToast(this, getResources().getString(R.string.service_error));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls KeyCodeUtils.cancleKeyCode on each touch that reaches the activity before the
        // default handling.
        KeyCodeUtils.cancleKeyCode(this);
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        KeyCodeUtils.cancleKeyCode(this);
        // Both fields are trimmed and stored before the switch, so they are read even when the
        // click only navigates to another screen.
        passWord = edit_passWord.getText().toString().trim();
        account = edit_account.getText().toString().trim();
        switch (view.getId()) {
            case R.id.button_login:
                handleEdit();
                break;
            case R.id.text_register_account:
                IntentToActivity.intentToRegister(this);
                break;
            case R.id.text_forget_passWord:
                IntentToActivity.intentToForgetPassword(this);
                break;
        }
    }

    /**
     * 处理用户的操作
     */
    private void handleEdit() {
        // The account is checked first, so when both fields are empty only the account prompt
        // appears.
        if (TextUtils.isEmpty(account)) {
            ShowToastUtils.showToast(this, getResources().getString(R.string.input_account));
        } else if (TextUtils.isEmpty(passWord)) {
            ShowToastUtils.showToast(this, getResources().getString(R.string.input_password));
        } else {
            // Posts the map built by CommunityPostMap.login to the login path with tag 0.
            httpUtilsManager.postFileKeyValuePairAsync(true, 0, this, CommunityPostMap
                    .login(account, passWord), Api.HTTP_HEADER + Api.HTTP_LOGIN, null, null, null, null);
        }
    }


}
