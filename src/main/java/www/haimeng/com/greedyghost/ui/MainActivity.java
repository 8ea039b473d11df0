/*
 * Hosts the main screen: a first-page tab and a me tab kept as fragments in one container, plus a
 * centre publish button that spins on a timed loop and opens the publish screen. At creation it
 * requests the latest version; the reply reaches onItemResultClick, and when the server version is
 * higher a dialog leads through install, deleteFile and downLoader to an installer intent, sent
 * only after isSignedAsCurrentApp accepts the file. prePosition and isSave carry the chosen tab
 * across recreation so restored fragments are reused rather than added twice.
 */
package www.haimeng.com.greedyghost.ui;

import www.haimeng.com.greedyghost.Api.Api;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import www.haimeng.com.greedyghost.R;
import www.haimeng.com.greedyghost.constant.Constant;
import www.haimeng.com.greedyghost.fragment.firstpager.FirstPagerFragment;
import www.haimeng.com.greedyghost.fragment.me.MeFragment;
import www.haimeng.com.greedyghost.httpUtils.HttpUtilsManager;
import www.haimeng.com.greedyghost.intent.IntentToActivity;
import www.haimeng.com.greedyghost.utils.LoginHelper;
import www.haimeng.com.greedyghost.utils.SharedPreferenceUtils;
import www.haimeng.com.greedyghost.utils.ShowToastUtils;
import www.haimeng.com.greedyghost.utils.SysApplication;
import www.haimeng.com.greedyghost.utils.SystemBarTintManager;
import www.haimeng.com.greedyghost.utils.widget.AlertDialog;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener , HttpUtilsManager.OnResultClickListener{
	/**
	 * 首页标签
	 */
	private ImageView tab_image_one;
	/**
	 * 发布按钮
	 */
	private ImageView tab_image_two;
	/**
	 * 我的标签
	 */
	private ImageView tab_image_three;

	/**
	 * Loaded in initView; startAnimation and stopAnimation do nothing while it is still null.
	 */
	private Animation earthAnimation;

	private FirstPagerFragment firstPagerFragment;

	private MeFragment meFragment;

	/**
	 * Index of the shown tab, 0 for the first page and 1 for the me page; it is saved in
	 * onSaveInstanceState, restored in onCreate and read by onResume.
	 */
	private int prePosition = 0;
	/**
	 * 是否需要保存fragment 防止屏幕旋转引起异常
	 */
	private boolean isSave = false;

	/**
	 * Bundle key under which prePosition survives recreation.
	 */
	private static final String PRV_SELINDEX = "PREV_SELINDEX";
	/**
	 * 记录fragment的TAG
	 */
	private static final String[] FRAGMENT_TAG = { "firstfrag",  "settfrag" };
	/**
	 * 动画时间
	 */
	private int animationTime = 5000;

	/**
	 * Rest time in milliseconds between two spins of the publish button.
	 */
	private int delayTime = 3000;

	/**
	 * Sends the version request; because this activity registers itself as the listener, the reply
	 * arrives in onItemResultClick.
	 */
	private HttpUtilsManager httpUtilsManager;

	/**
	 * 设置handler
	 */
	private Handler handler = new Handler() {
		// Two-message loop. Message 2 stops the publish-button spin and schedules 3 after
		// delayTime. Message 3 restarts the spin and schedules 2 after animationTime. With the
		// defaults this gives 5 s of spinning and 3 s of rest, repeating until onDestroy removes
		// the messages.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				stopAnimation();
				// Message.obtain takes a pooled Message, so the loop does not allocate a new one
				// on every turn.
				final Message message = Message.obtain();
				message.what = 3;
				handler.sendMessageDelayed(message, delayTime);
				break;
			case 3:
				startAnimation();
				final Message message1 = Message.obtain();
				message1.what = 2;
				handler.sendMessageDelayed(message1, animationTime);
				break;
			}
		}
	};

	/**
	 * 设置沉浸式方法
	 */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets only the translucent-status bit and AND with its complement clears only that
        // bit, so other window flags keep their values.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the params back makes the window apply the changed flag.
        win.setAttributes(winParams);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        SysApplication.getInstance().exit();
        SysApplication.getInstance().addActivity(this);
		// The same 1.9 value appears as the local version literal in updateVersion.
		SharedPreferenceUtils.saveBanInfo(MainActivity.this,1.9F);
        SharedPreferenceUtils.saveSplash(MainActivity.this,false);
        // API 19 is the level named in setTranslucentStatus's TargetApi; on older devices both the
        // translucent flag and the tint are skipped.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.zfb331f);
        }
		setContentView(R.layout.activity_main);
		httpUtilsManager = new HttpUtilsManager();
		httpUtilsManager.setOnResultClickInterface(this);
		// The listener is set before the request is sent, so the reply cannot arrive before
		// anything is registered to receive it.
		httpUtilsManager.getFileKeyValuePairAsync(true , 0,this,Api.HTTP_HEADER + Api.UPDATE_VERSION);
		// initView has to run before initEvent and setSelect, because both use the tab image views
		// it looks up.
		initView();
		initEvent();
		// 处理旋转导致的错误 导致fragment重叠
		if (savedInstanceState != null){
			// After recreation, isSave makes setSelect look up the fragments that the
			// FragmentManager restored by tag; without it, new fragments would be added on top of
			// them.
			prePosition = savedInstanceState.getInt(PRV_SELINDEX, prePosition);
			isSave = true;
		}else {
			isSave = false;
		}
		setSelect(prePosition);
	}

	@Override
	protected void onResume() {
		// While the me tab is shown, the me page reloads its data each time the activity comes
		// back to the foreground; tab 0 does nothing here.
		if (prePosition == 1){
			if (meFragment != null){
				meFragment.netWork();
			}
		}else if (prePosition == 0){

		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current tab so onCreate can select it again after recreation.
		outState.putInt(PRV_SELINDEX, prePosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tab_image_one = (ImageView) findViewById(R.id.tab_image_one);
		tab_image_two = (ImageView) findViewById(R.id.tab_image_two);
		tab_image_three = (ImageView) findViewById(R.id.tab_image_three);
		/**
		 * 动画设置
		 */
		// 初始化动画
        earthAnimation = AnimationUtils.loadAnimation(this, R.anim.tan_rotate);
		// A linear interpolator keeps the rotation at a constant speed.
		LinearInterpolator lin = new LinearInterpolator();
        earthAnimation.setInterpolator(lin);
		// The thread only posts message 2 with a delay of animationTime and then ends. The handler
		// was created with the activity on the main thread, so handleMessage runs there and can
		// touch the views.
		MyThread myThread = new MyThread();
		myThread.start();
		// The loop begins spinning at once; message 2, after animationTime, brings the first rest.
		startAnimation();
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		if (earthAnimation != null) {
			tab_image_two.clearAnimation();
		}
	}

	/**
	 * 开始动画
	 */
	public void startAnimation() {
		if (earthAnimation != null) {
			tab_image_two.startAnimation(earthAnimation);
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		// If the layout lacks any one of the three tabs, no click listener is set at all.
		if (tab_image_one == null || tab_image_two == null
				|| tab_image_three == null)
			return;
		tab_image_one.setOnClickListener(MainActivity.this);
		tab_image_two.setOnClickListener(MainActivity.this);
		tab_image_three.setOnClickListener(MainActivity.this);
	}

	/**
	 * 设置选中的fragment
	 * 
	 * @param index
	 *            pos
	 */
	private void setSelect(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// On a fresh instance these fields start as null, so the fragments restored by the
		// FragmentManager are fetched by the tags they were added with.
		if (isSave){
			firstPagerFragment = (FirstPagerFragment) fm.findFragmentByTag(FRAGMENT_TAG[0]);
			meFragment = (MeFragment) fm.findFragmentByTag(FRAGMENT_TAG[1]);
		}
		prePosition = index;
		// Both existing fragments are hidden first, so only the one shown or added below is
		// visible.
		hideFragment(transaction);
		switch (index) {
		case 0:
			// Each fragment is added with its tag only the first time it is chosen and only shown
			// afterwards. For example, tap me and then first page: me is added while first page is
			// hidden, then me is hidden and first page is shown.
			if (firstPagerFragment == null) {
				firstPagerFragment = new FirstPagerFragment();
				transaction.add(R.id.id_content, firstPagerFragment,FRAGMENT_TAG[index]);
			} else {
				transaction.show(firstPagerFragment);
			}
			// The pressed icon is set here; onClick calls resetImgs beforehand, so the other tab
			// goes back to its unpressed icon.
			tab_image_one.setImageResource(R.drawable.tab_one_press);
			break;
		case 1:
			if (meFragment == null) {
				meFragment = new MeFragment();
				transaction.add(R.id.id_content, meFragment,FRAGMENT_TAG[index]);
			} else {
				transaction.show(meFragment);
			}
			tab_image_three.setImageResource(R.drawable.tab_three_press);
			break;
		}
		transaction.commit();
	}

	/**
	 * 隐藏fragment
	 * 
	 * @param transaction
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (firstPagerFragment != null) {
			transaction.hide(firstPagerFragment);
		}
		if (meFragment != null) {
			transaction.hide(meFragment);
		}
	}

	/**
	 * 重置底部标签图片
	 */
	private void resetImgs() {
		// The publish button keeps one image, so only the two tab icons are reset.
		tab_image_one.setImageResource(R.drawable.tab_one_unpress);
		tab_image_three.setImageResource(R.drawable.tab_three_unpress);
	}

	@Override
	public void onBackPressed() {
		// With either fragment created, this sends the task to the home screen instead of
		// finishing; with neither, the press does nothing.
		if (firstPagerFragment != null || meFragment != null) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the publish screen without changing the tab selection or the tab icons.
		case R.id.tab_image_two:
			IntentToActivity.intentToPublishActivity(this);
			break;
		case R.id.tab_image_one:
			// 置为初始的值
			resetImgs();
			setSelect(0);
			break;
		case R.id.tab_image_three:
			// When the user is not logged in, the tab and the icons stay as they are.
			if (LoginHelper.isLogin(this)) {
				// 置为初始的值
				resetImgs();
				setSelect(1);
			}
			break;
		}
	}


	@Override
	public void onItemResultClick(int type, boolean isSuccess, String response) {
		try {
			// type and isSuccess are not read; the body is parsed as is, and a JSON error is only
			// printed, so no dialog or toast appears.
			updateVersion(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新版本信息
	 * @param response  服务器返回的数据
	 * @throws JSONException
	 */
	public void updateVersion(String response) throws JSONException {
		//处理返回的json 数据
		JSONObject jsonObject = new JSONObject(response);
		// getBoolean, getJSONObject, getString and getDouble each throw JSONException when their
		// key is missing. Example: code 2.0 fails 1.9 >= 2.0 and opens the dialog, while code 1.9
		// does nothing.
		boolean b = jsonObject.getBoolean("isOk");
		if (b){
			JSONObject objResult = jsonObject.getJSONObject("data");
			//下载地址
			String downUrl = objResult.getString("downurl");
			//服务器上的版本
			double code = objResult.getDouble("code");
			//当前app真实版本
			if (1.9 >= code) {

			} else {//app版本低于服务器上的版本就给出更新提示
				update(downUrl);
			}
		}else{
			// On isOk false, the server's errorMessage is shown as a toast.
			ShowToastUtils.showToast(MainActivity.this,jsonObject.getString("errorMessage"));
		}
	}
	/**
	 * 更新
	 */
	private void update(final String downUrl){
		//提示更新版本
		new AlertDialog(this).builder()
				.setTitle("更新")
				.setMsg("贪婪鬼有新版本了点击确定更新吧")
				.setCancelable(false)
				.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				})
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        //下载更新
						install(downUrl);
					}
				}).show();
	}

     /**
      * install
      */
	private  void install(String url){
      // The download starts only if no old APK is left at the path; if deleting it fails, nothing
      // happens and nothing is shown.
      if (deleteFile(Constant.LOAD_APK_PATH)){
          downLoader(url);
      }
	}

	/**
	 *  删除已存在apk
	 * @param fileName apk路径
	 */
	@Override
	public boolean deleteFile(String fileName) {
		// This overrides Context.deleteFile, which takes a file name in private storage; here it
		// takes a full path. Any other caller of deleteFile on this activity gets this behaviour
		// too.
		File file = new File(fileName);
		if (file.exists()) {
			return file.delete();
		}
		// A missing file counts as deleted, so a first download goes ahead.
		return true ;
	}
	/**
	 * 开始下载
	 * @param url 使用xUtils下载
	 */
	private void downLoader( String url ){
		//设置文件路径以及存储文件
		HttpUtils httpUtils = new HttpUtils();
		// The download goes to the same LOAD_APK_PATH that install cleared and
		// isSignedAsCurrentApp checks.
		httpUtils.download(url, Constant.LOAD_APK_PATH, true, false, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				ShowToastUtils.showToast(MainActivity.this, "开始在后台静默下载新版本，更新成功之后，会替换掉当前版本");
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The installer opens only for an archive that passes the package-name and
				// signature check; a failed file stays on disk until the next install clears it.
				if (!isSignedAsCurrentApp(Constant.LOAD_APK_PATH)) {
					ShowToastUtils.showToast(MainActivity.this, "安装包校验失败");
					return;
				}
				//下载完成后安装
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(Constant.LOAD_APK_PATH)),"application/vnd.android.package-archive");
				// NEW_TASK starts the installer in its own task.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Shows the library's failure message as the toast text.
				ShowToastUtils.showToast(MainActivity.this, s);
			}
		});
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 * @param apkPath apk路径
	 */
	private boolean isSignedAsCurrentApp(String apkPath) {
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse, and that is treated as a
		// failed check.
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo current = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order. If the
			// current app reports no signatures, the check fails rather than matching an empty
			// archive list.
			return current.signatures != null && current.signatures.length > 0
					&& Arrays.equals(current.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Time of the last back press that showed the toast; it starts at 0, so the first press always
	 * shows it.
	 */
	private long mExitTime;


	/**
	 * 点击返回按钮 2次退出应用
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Example: a press at t shows the toast. A second press at t+1500 finishes, but one at
			// t+2500 shows the toast again and restarts the two-second window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				ShowToastUtils.showToast(this,"再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				finish();

			}
			// Returning true consumes the back key, so the default back handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyThread extends Thread implements Runnable {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessageDelayed(msg, animationTime);
		}
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending message, ending the spin loop so no message reaches
		// the views after destroy.
		handler.removeCallbacksAndMessages(null);
		stopAnimation();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is applied only for the details request, and only when data is present. It
		// refreshes the like state and like count on the first page.
		if (requestCode == Constant.H_245 && resultCode  == Constant.H_246 && firstPagerFragment != null){
			if (data != null){
				//刷新点赞结果
			firstPagerFragment	.setZanResult(data.getBooleanExtra("isZan",false),data.getStringExtra("zanCount"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
