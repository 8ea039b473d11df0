/*
 * Lets a user reset a password with a phone number, an SMS code and a new password typed twice.
 * Clicks on the get-code and submit buttons read the input fields and send asynchronous requests
 * through one HttpUtilsManager, each tagged with a type number. onItemResultClick receives every
 * reply and branches on that tag: 3 for the code request and 1 for the password change. A
 * successful code reply starts a countdown in the handler, which reschedules itself once a second
 * and shares the time field with it, keeping the get-code button disabled until the count runs
 * out; onDestroy drops any pending countdown message.
 */
package www.haimeng.com.greedyghost.ui.forgetpassword;

import www.haimeng.com.greedyghost.Api.Api;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;

import www.haimeng.com.greedyghost.Api.CommunityPostMap;
import www.haimeng.com.greedyghost.Api.JsonSameModel;
import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.ui.BaseActivity;
import www.haimeng.com.greedyghost.utils.KeyCodeUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.SysApplication;
import www.haimeng.com.greedyghost.widget.PassWordEditText;

public class ForgetPasswordActivity extends BaseActivity implements HttpUtilsManager.OnResultClickListener, View
        .OnClickListener {

    /**
     * Created in init with this activity registered as its result listener, so every reply arrives
     * in onItemResultClick.
     */
    private HttpUtilsManager httpUtilsManager;

    //返回键
    private ImageView image_back;
    //标题
    private TextView text_title;
    //账号
    private EditText edit_account;
    //验证码
    private EditText edit_verification_code;
    //获取验证码的按钮
    private TextView text_get_verification_code;
    //设置密码
    private PassWordEditText edit_set_passWord;
    //重复输入密码
    private PassWordEditText edit_input_passWord_here;
    //提交按钮
    private TextView button_login;
    //验证码倒计时秒数
    private int time = 60;

    //账号，密码
    private String phone, set_passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        // Inflates the register layout; operateView then replaces the title text, so the same view
        // ids serve this screen.
        setContentView(R.layout.activity_register);
        // initView has to run before operateView, which dereferences the views it looks up.
        init();
        initView();
        operateView();
    }

    /**
     * 初始化
     */
    private void init() {
        httpUtilsManager = new HttpUtilsManager();
        httpUtilsManager.setOnResultClickInterface(this);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        text_title = (TextView) findViewById(R.id.text_title);
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_verification_code = (EditText) findViewById(R.id.edit_verification_code);
        text_get_verification_code = (TextView) findViewById(R.id.text_get_verification_code);
        edit_set_passWord = (PassWordEditText) findViewById(R.id.edit_set_passWord);
        edit_input_passWord_here = (PassWordEditText) findViewById(R.id.edit_input_passWord_here);
        button_login = (TextView) findViewById(R.id.button_login);
    }

    private void operateView() {
        image_back.setImageResource(R.drawable.btn_back);
        image_back.setOnClickListener(this);
        text_title.setText(getResources().getString(R.string.forget_passWord));
        button_login.setOnClickListener(this);
        text_get_verification_code.setOnClickListener(this);
    }

    /**
     * Receives the reply to every request this activity sends; type is the tag passed to
     * postFileKeyValuePairAsync, and isSuccess is not read, so the outcome comes only from parsing
     * response.
     */
    @Override
    public void onItemResultClick(int type, boolean isSuccess, String response) {
        try {
            if (type == 1) {
                // Only a parsed result of 1 shows the success toast; any other value shows nothing
                // here.
                if (JsonSameModel.modifyPassword(response) == 1) {
                    ShowToastUtils.showToast(this, getResources().getString(R.string.modifypassword));
                }
            } else if (type == 3) {
                // A code result of 1 starts the countdown; any other value re-enables the button
                // that onClick disabled while the request was out.
                if (JsonSameModel.update(this, response) == 1) {
                    new MyThread().start();
                } else {
                    text_get_verification_code.setClickable(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ShowToastUtils.showToast(this, getResources().getString(R.string.service_error));
            // A malformed code reply must also re-enable the button, or it would stay unclickable
            // with no countdown running to reset it.
            if (type == 3) {
                text_get_verification_code.setClickable(true);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calls KeyCodeUtils.cancleKeyCode on each touch that reaches the activity, then keeps the
        // default handling.
        KeyCodeUtils.cancleKeyCode(this);
        return super.onTouchEvent(event);
    }


    @Override
    public void onClick(View view) {
        // Every click, including back, goes through cancleKeyCode before the switch.
        KeyCodeUtils.cancleKeyCode(this);
        switch (view.getId()) {
            case R.id.text_get_verification_code:
                phone = edit_account.getText().toString().trim();
                // An empty or whitespace-only number sends nothing and leaves the button as it
                // was.
                if (!TextUtils.isEmpty(phone)) {
                    //等回复（或倒计时结束）前不能再点；没有网络时不发请求，也不会有回复
                    text_get_verification_code.setClickable(!HttpUtilsManager.isNetworkAvailable(this));
                    // Tag 3 routes the reply to the code branch of onItemResultClick; the number
                    // is appended directly to the SMS path and no request map is sent.
                    httpUtilsManager.postFileKeyValuePairAsync(true, 3, this, null,
                            Api.HTTP_HEADER + Api.SMS + phone, null, null, null, null);
                }
                break;
            case R.id.button_login:
                phone = edit_account.getText().toString().trim();
                String code = edit_verification_code.getText().toString().trim();
                set_passWord = edit_set_passWord.getText().toString().trim();
                String again_passWord = edit_input_passWord_here.getText().toString().trim();
                // All four trimmed fields must be non-empty before the passwords are compared, so
                // a blank form gets the not-null toast rather than the mismatch one.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty
                        (set_passWord) && !TextUtils.isEmpty(again_passWord)) {
                    if (set_passWord.equals(again_passWord)) {
                        // Tag 1 posts the phone, new password and code that
                        // CommunityPostMap.modifypassword builds.
                        httpUtilsManager.postFileKeyValuePairAsync(true, 1, this, CommunityPostMap
                                        .modifypassword(phone, set_passWord, code),
                                        Api.HTTP_HEADER + Api.HTTP_MODIFY_PASSWORD, null
                                , null, null, null);
                    } else {
                        ShowToastUtils.showToast(this, getResources().getString(R.string
                                .passWord_same));

                    }
                } else {
                    ShowToastUtils.showToast(this, getResources().getString(R.string
                            .register_all_not_null));
                }
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any delayed message 2, so a running countdown stops touching the views once the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void getVerCode(String phoneNumber) {
    }

    /**
     * Exists only to post one message 2; the handler processes it on the thread it was created on,
     * which is the main thread here because the field is initialised along with the activity.
     */
    class MyThread extends Thread implements Runnable {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /***
     * 发送验证码的倒计时
     */

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    // Worked count: the first message sees 60 and only disables the button. The
                    // next 60 messages show 59 down to 0 seconds, each one decrementing time. The
                    // message that sees -1 restores the text, colours and clickability, so a full
                    // cycle takes about 61 seconds.
                    if (time >= 0) {
                        if (time == 60) {
                            text_get_verification_code.setClickable(false);
                        } else if (time < 60 && time >= 0) {
                            text_get_verification_code.setBackgroundResource(R.drawable
                                    .verification_code_gray_bg);
                            text_get_verification_code.setTextColor(getResources().getColor(R
                                    .color.zfb331f));
                            text_get_verification_code.setText(time + "秒后再次发送");
                        }
                        time = time - 1;
                        // Each pass schedules the next one a second later, so the count continues
                        // without the thread; only reaching -1 or onDestroy ends it.
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        text_get_verification_code.setText(getResources().getString(R.string
                                .get_verification_code));
                        text_get_verification_code.setClickable(true);
                        text_get_verification_code.setBackgroundResource(R.drawable
                                .verification_code_bg);
                        text_get_verification_code.setTextColor(getResources().getColor(R.color
                                .white));
                        // Putting time back to 60 is what lets the next successful code reply
                        // start a fresh countdown, including the first message that disables the
                        // button.
                        time = 60;
                    }
                    break;

            }
        }
    };
}
