/*
 * Runs the app's main tabbed screen. onCreate builds four tabs from activity intents, wires the
 * bottom-bar buttons to switch between them, registers a call-state listener and sends an update
 * check. Every network reply comes back through postExecute, which reads the shared requestType
 * field to decide whether the reply is an update check (1), a finished download (2) or a message
 * fetch (4), so each request method sets that field before starting its task. The call-state
 * listener signals auto-answer and shows or removes a floating caller window. A static instance
 * reference lets other screens reach the activity between onCreate and onDestroy.
 */
package com.vallavia;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallavia.autoanswer.AutoAnswerIntentService;
import com.vallavia.db.DatabaseHelper;
import com.vallavia.http.DownLoadAPK;
import com.vallavia.http.RequestTask;
import com.vallavia.http.RequestTaskInterface;
import com.vallavia.http.UpdateProcessInterface;
import com.vallavia.service.MediaPlayService;
import com.vallavia.setting.AnalysisXML;
import com.vallavia.setting.MallActivity;
import com.vallavia.tool.PreferencesWrapper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class YaloeActivity extends TabActivity implements View.OnClickListener, RequestTaskInterface, UpdateProcessInterface {
	private static final String TAG = "YaloeActivity";
	private TabHost mHost;
	private Intent mGRSCIntent, mZJTHIntent, mTXLIntent, mMoreIntent,
			mCallLogIntent;
	private PopupWindow mSysTipWindow;
	private PopupWindow mCallWindow;
	/**
	 * Dial-tab toggle read on each dial click. At 0 the click calls showOrHideDial(0), sets the
	 * down background and moves to 1. At 1 it calls showOrHideDial(1), sets the up background and
	 * moves to 0.
	 */
	private int mShowOrHideDialpadFlag = 0;
	/**
	 * Set when another tab is chosen, so the next dial click first resets the toggle to 0 and
	 * takes the showOrHideDial(0) branch.
	 */
	private boolean misFirstClickDial = false;
	/**
	 * Download address taken from an update reply; downloadAPK starts nothing while this stays
	 * empty.
	 */
	private String mAPKUrlPath = "";
	/**
	 * Holds one tag at a time, so postExecute reads a reply according to whichever request set it
	 * last.
	 */
	private int requestType = 0;
	private AlertDialog mProgressDialog;
	private ProgressBar mProgressBar;
	private DisplayMetrics displayMetrics;
	/**
	 * Assigned in onCreate and cleared in onDestroy; outside that span getInstance returns null
	 * and instance() throws.
	 */
	private static YaloeActivity instance;

	// 通话窗体
	public LinearLayout mPhone_call_bar;
	private ImageButton mHide_call_bar;
	public ImageButton mAdd_contact;
	private LinearLayout mCall_bar;

	private PreferencesWrapper mPreferencesWrapper;

	private TelephonyManager telManager;
	private PhoneStateListener mPhoneStateListener = new MobilePhoneStateListener();

	// 手机窗体
	private View mCallPhoneWidget;

	// 版本控制
	public static final String LAST_KNOWN_VERSION_PREF = "last_known_version";

	public View mContentView;

	/**
	 * Builds a tab whose indicator shows the label string with the icon drawable and whose content
	 * is the given activity intent; mHost must already be assigned.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);

		mPreferencesWrapper = new PreferencesWrapper(this);
		instance = this;
		mContentView = getTabHost().getRootView();

		initView();
		Common.getUserInfo(this);
		Common.androidOsInfo();
		// With the flag at 1, the first dial click goes to the showOrHideDial(1) branch.
		mShowOrHideDialpadFlag = 1;
		// The listener stays registered until onDestroy passes LISTEN_NONE.
		telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		MobclickAgent.updateOnlineConfig(this);

		// Sets requestType to 1, so the first reply after creation is read as an update check.
		checkUpdateAPK();
	}

	public static YaloeActivity getInstance() {
		return instance;
	}

	private void initView() {
		
		displayMetrics =new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Screen size is kept in Common; showTopWindow later uses the height to place the caller
		// window.
		Common.iWidthPixels = displayMetrics.widthPixels;
		Common.iheightPixels = displayMetrics.heightPixels;

		mGRSCIntent = new Intent(this, MallActivity.class);
		mZJTHIntent = new Intent(this, LatestActivity.class);
		mTXLIntent = new Intent(this, ContactsActivity.class);
		mMoreIntent = new Intent(this, MoreActivity.class);

		findViewById(R.id.tv_dial).setOnClickListener(this);
		findViewById(R.id.tv_contact).setOnClickListener(this);
		findViewById(R.id.tv_recharge).setOnClickListener(this);

		findViewById(R.id.tv_more).setOnClickListener(this);

		mtabSelected = (ImageView) findViewById(R.id.iv_tab_selected);
		// 通话条
		mPhone_call_bar = (LinearLayout) findViewById(R.id.lay_show_call);
		mPhone_call_bar.setVisibility(View.GONE);
		mHide_call_bar = (ImageButton) findViewById(R.id.ibtn_dial);
		mCall_bar = (LinearLayout) findViewById(R.id.dialcall);
		mHide_call_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPhone_call_bar.setVisibility(View.GONE);
			}
		});

		mCall_bar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call-bar and add-contact buttons act through LatestActivity's static
				// instance, which must exist when they are clicked.
				LatestActivity.getInstance().submitCall();
			}
		});

		mAdd_contact = (ImageButton) findViewById(R.id.ibtn_add_contact);
		mAdd_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LatestActivity.getInstance().insertContact();
			}
		});

		// mHost has to be assigned here, before the buildTabSpec calls below, because buildTabSpec
		// reads it.
		mHost = getTabHost();

		mHost.addTab(buildTabSpec("mgrsc_tab", R.string.bar_grsc,
				R.drawable.grsc, mGRSCIntent));
		mHost.addTab(buildTabSpec("mzjth_tab", R.string.bar_zjth,
				R.drawable.zjth, mZJTHIntent));

		mHost.addTab(buildTabSpec("mtxl_tab", R.string.bar_txl, R.drawable.txl,
				mTXLIntent));

		mHost.addTab(buildTabSpec("more_tab", R.string.bar_more, R.drawable.more,
				mMoreIntent));
		// Opens on the "mzjth_tab" tab and marks the dial button selected to match.
		mHost.setCurrentTabByTag("mzjth_tab");
		findViewById(R.id.tv_dial).setSelected(true);

	}

	private ImageView mtabSelected;
	
	/**
	 * Clears the bottom bar before each click is handled: the dial button gets its normal
	 * background and the other three lose their selected state.
	 */
	private void setTextViewCheckedToFalse() {
		findViewById(R.id.tv_dial)
				.setBackgroundResource(R.drawable.tab_thjl_normal);
		findViewById(R.id.tv_contact).setSelected(false);
		findViewById(R.id.tv_recharge).setSelected(false);
		findViewById(R.id.tv_more).setSelected(false);
	}

	public static final boolean isInstantiated() {
		return instance != null;
	}

	/**
	 * Unlike getInstance, fails fast with a RuntimeException when no activity exists yet or it has
	 * been destroyed.
	 */
	public static final YaloeActivity instance() {
		if (instance != null) {
			return instance;
		} else {
			throw new RuntimeException("YaloeActivity not instantiated yet");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 底部导航按钮点击处理
	@Override
	public void onClick(View view)
	{
		setTextViewCheckedToFalse();
		switch (view.getId()) {
		case R.id.tv_dial:
			mHost.setCurrentTabByTag("mzjth_tab");
			// Example: after the contacts tab, misFirstClickDial is true, so the flag drops to 0
			// and the click calls showOrHideDial(0) and leaves the flag at 1. The next dial click
			// then takes the else branch.
			if (misFirstClickDial) {
				misFirstClickDial = false;
				mShowOrHideDialpadFlag = 0;
			}
			if (mShowOrHideDialpadFlag == 0) {
				LatestActivity.getInstance().showOrHideDial(0);
				findViewById(R.id.tv_dial)
						.setBackgroundResource(R.drawable.ic_tab_dial_down);
				mShowOrHideDialpadFlag = 1;
			} else {
				LatestActivity.getInstance().showOrHideDial(1);
				findViewById(R.id.tv_dial)
						.setBackgroundResource(R.drawable.ic_tab_dial_up);
				mShowOrHideDialpadFlag = 0;
			}
			break;

		case R.id.tv_contact:
			mHost.setCurrentTabByTag("mtxl_tab");
			findViewById(R.id.tv_contact).setSelected(true);
			// Each non-dial tab sets this so that returning to the dial tab restarts the toggle.
			misFirstClickDial = true;
			break;

		case R.id.tv_recharge:
			mHost.setCurrentTabByTag("mgrsc_tab");
			findViewById(R.id.tv_recharge).setSelected(true);
			misFirstClickDial = true;
			break;

		case R.id.tv_more:
			mHost.setCurrentTabByTag("more_tab");
			findViewById(R.id.tv_more).setSelected(true);
			misFirstClickDial = true;
			break;

		default:
			break;
		}
	}

	// 查找新信息
	private void getMsg() {
		// Posts the user id from Common.iGetInfoId in a data element; the reply is handled by the
		// requestType 4 branch of postExecute.
		requestType = 4;
		String path = Common.getMsgPath();

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<data>"
				+ "<uid>" + Common.iGetInfoId + "</uid>" + "</data>";

		RequestTask requestTask = new RequestTask(this, path, xml, "POST", this);
		requestTask.execute(path);
	}

	// 检查更新
	private void checkUpdateAPK() {
		// Posts the current version code, the platform and the product id; the reply is handled by
		// the requestType 1 branch of postExecute.
		requestType = 1;
		String path = Common.updatePath();

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<request>" + "<version>" + Common.iVersionCode
				+ "</version>" + "<platform>Android</platform>"
				+ "<productid>" + Common.iAgentId + "</productid>" + "</request>";


		RequestTask requestTask = new RequestTask(this, path, xml, "POST", this);
		requestTask.execute();
	}

	// 弹出更新对话框
	private void showUpdateVersionDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.soft_update_tip)
				.setMessage(R.string.soft_update_msg)
				.setPositiveButton(R.string.update_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is built before the download starts because
								// processUpdate writes to the mProgressBar that showUpdateDialog
								// creates.
								dialog.dismiss();
								showUpdateDialog();
								downloadAPK();
							}
						})
				.setNegativeButton(R.string.update_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	// 下载apk
	private void downloadAPK() {
		requestType = 2;
		if (mAPKUrlPath.length() > 0) {
			// This activity is passed both as the result callback and as the progress callback, so
			// the finished result lands in postExecute and progress lands in processUpdate.
			DownLoadAPK downloadTask = new DownLoadAPK(this, mAPKUrlPath, this,
					this);
			downloadTask.execute();
		}
	}

	private void showUpdateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.update_probar,
				null);
		// mProgressBar and mProgressDialog are kept in fields so that processUpdate can advance
		// the bar and postExecute can dismiss the dialog.
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.updateing);
		builder.setView(view);
		mProgressDialog = builder.create();
		mProgressDialog.show();
	}

	// 联网发送和返回处理
	@Override
	public void postExecute(String result) {
		try {
			// 检查更新apk
			if (requestType == 1
					&& result != null
					&& result.length() > 0) {
				String versionCode = AnalysisXML.parseResponseXML(result,
						"code");
				// Only a code of "0" leads to storing the url and asking the user; any other code,
				// or a missing one, ends the check silently.
				if (versionCode != null && versionCode.equals("0")) {
					mAPKUrlPath = AnalysisXML.parseResponseXML(result, "url");
					showUpdateVersionDialog();
				}
			}

			// 更新apk
			if (requestType == 2 && result != null
					&& result.length() > 0) {
				// The download result is read as a file path. When it equals the external-storage
				// path joined with Common.iAPKName, the package installer opens at once.
				mProgressDialog.dismiss();
				String apk = Environment.getExternalStorageDirectory() + "/"
						+ Common.iAPKName;
				if (result.equals(apk)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(result)),
							"application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					// For any other path, chmod 644 runs and is waited for before the installer is
					// launched. If chmod cannot start or the wait is interrupted, the installer is
					// not opened.
					String[] args = { "chmod", "644", result };
					ProcessBuilder processBuilder = new ProcessBuilder(args);
					try {
						processBuilder.start().waitFor();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(result)),
								"application/vnd.android.package-archive");
						startActivity(intent);
					} catch (IOException | InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// 获取消息
			if (requestType == 4 && result != null && result.length() > 0) {
				String status = AnalysisXML.parseResponseXML(result, "status");
				// 状态不为1时，继续检查更新
				if (!status.equals("1")) {
					checkUpdateAPK();
				} else {
					String sys_msg = AnalysisXML.parseResponseXML(result,
							"sys_msg");
					String ad_msg = AnalysisXML.parseResponseXML(result,
							"ad_msg");
					String related_msg = AnalysisXML.parseResponseXML(result,
							"related_msg");

					// For each of the three message types the same step repeats: if a cursor with
					// rows exists, the stored MSG_VERSION value is updated; otherwise a row is
					// inserted with the new value.
					DatabaseHelper database = new DatabaseHelper(this,
							DatabaseHelper.DATA_MSG_DB, null);
					Cursor cursor = database
							.getCursor(DatabaseHelper.TYPE_SYS_MSG);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							database.update(DatabaseHelper.TYPE_SYS_MSG,
									DatabaseHelper.MSG_VERSION, sys_msg);
						} else {
							database.insert(DatabaseHelper.TYPE_SYS_MSG,
									DatabaseHelper.MSG_VERSION, sys_msg);
						}
					}

					cursor = database.getCursor(DatabaseHelper.TYPE_AD_MSG);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							database.update(DatabaseHelper.TYPE_AD_MSG,
									DatabaseHelper.MSG_VERSION, ad_msg);
						} else {
							database.insert(DatabaseHelper.TYPE_AD_MSG,
									DatabaseHelper.MSG_VERSION, ad_msg);
						}
					}

					cursor = database
							.getCursor(DatabaseHelper.TYPE_RELATED_MSG);

					if (cursor != null) {
						if (cursor.getCount() > 0) {
							database.update(DatabaseHelper.TYPE_RELATED_MSG,
									DatabaseHelper.MSG_VERSION, related_msg);
						} else {
							database.insert(DatabaseHelper.TYPE_RELATED_MSG,
									DatabaseHelper.MSG_VERSION, related_msg);
						}
					}

					cursor.close();
					database.close();

					checkUpdateAPK();
				}
			}
		} catch (Exception e) {
			
		}

	}

	@Override
	public void processUpdate(int process) {
		// Receives download progress; it depends on showUpdateDialog having run first, because
		// mProgressBar is assigned only there.
		mProgressBar.setProgress(process);
	}

	public interface KeyInterface {
		void popup();
	}

	/**
	 * Reacts to call-state changes by updating shared flags in Common and by showing or removing
	 * the caller window.
	 */
	private class MobilePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// Idle clears the calling flag; no window is removed here.
				Common.iIsCalling = false;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 来电
				if (Common.iShowAutoAnswer) {
					Intent intent = new Intent();
					intent.setAction("com.vallavia.ring");
					YaloeActivity.this.sendBroadcast(intent);
				}

				// 判断是否来电打开来电界面，需要来电接听
				if (Common.iShowAutoAnswer
						&& Common.iAutoanswerSate == 1) {
					Common.iShowAutoAnswer = false;
					Common.iIsCalling = true;
					startService(new Intent(YaloeActivity.this, AutoAnswerIntentService.class));
					
					Intent serviceIntent = new Intent(YaloeActivity.this,MediaPlayService.class);
					stopService(serviceIntent);
					showTopWindow();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 通话中
				Common.iShowAutoAnswer = false;
				clearTopWindow();
				break;
			default:
				break;
			}
		}

	}

	// 打开来电弹窗，在来电状态监听中调用
	public void showTopWindow() {

		// The widget is inflated once and reused, while its close listener is set again on every
		// call.
		if (mCallPhoneWidget == null) {
			mCallPhoneWidget = LayoutInflater.from(this).inflate(
					R.layout.widget_callphone, null);
		}

		mCallPhoneWidget.findViewById(R.id.ic_cha).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearTopWindow();
			}
		});
		
		// The isShown check keeps the same view from being added twice; clearTopWindow makes the
		// same check before removing it.
		if (!mCallPhoneWidget.isShown()) {
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);

			// 给LayoutParams设置相应参数
			WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

			// TYPE_PRIORITY_PHONE lets the window sit above other windows during calls, and
			// FLAG_NOT_TOUCH_MODAL passes touches outside it to the windows behind.
			windowManagerParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

			windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

			windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

			windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			windowManagerParams.x = 0;

			// Example: with a screen height of 1920 stored in initView, y becomes -960.
			windowManagerParams.y = -Common.iheightPixels / 2;

			// Shows the caller's name when one is known, otherwise the number.
			if (Common.iCallName != null
					&& Common.iCallName.length() > 0) {
				((TextView) mCallPhoneWidget
						.findViewById(R.id.tv_callphone))
						.setText(Common.iCallName);
			} else {
				((TextView) mCallPhoneWidget
						.findViewById(R.id.tv_callphone))
						.setText(Common.iCallNumber);
			}

			windowManager.addView(mCallPhoneWidget, windowManagerParams);

		}
	}

	// 清理来电弹窗
	public void clearTopWindow() {
		// Removes the view only while it is shown, which keeps this method harmless to call when
		// no window is up.
		if (mCallPhoneWidget != null && mCallPhoneWidget.isShown()) {
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(mCallPhoneWidget);
		}

	}

	@Override
	public void closeOptionsMenu() {
		super.closeOptionsMenu();
		// Whenever the options menu closes, by either route, the notice popup is dismissed with
		// it.
		if (mSysTipWindow != null) {
			mSysTipWindow.dismiss();
		}
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		if (mSysTipWindow != null) {
			mSysTipWindow.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops call-state callbacks and clears the static reference, so getInstance returns null
		// after this point.
		telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		instance = null;
		if (mSysTipWindow != null) {
			mSysTipWindow.dismiss();
		}
		
		// Stops MediaPlayService together with the activity; any exception from the stop is
		// ignored.
		try{
			Intent serviceIntent = new Intent(this,MediaPlayService.class);
			stopService(serviceIntent);
			
		}catch(Exception e){
			
		}
	}

	/**
	 * Creates the full-screen notice popup with the given text. The cancel icon and the back key
	 * both dismiss it, and the key listener returns false so the key event keeps propagating.
	 */
	private void initWindow(String pMsg) {
		View contentView;
		contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_notice_pop, null);
		mSysTipWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		mSysTipWindow.setAnimationStyle(R.style.popup_style);

		((TextView) contentView.findViewById(R.id.tv_msg)).setText(pMsg);
		ImageView cancel = (ImageView) contentView.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSysTipWindow.dismiss();
			}
		});
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mSysTipWindow.dismiss();
				}
				return false;
			}
		});
	}

}
