/*
 * Shows a menu screen whose rows open other activities, call a service number or run an in-app
 * update. The update runs in two network phases that share requestType, mProgressDialog and
 * postExecute. First, checkUpdateAPK posts an XML version request with requestType 1, and a reply
 * with code "0" stores its url and asks the user to confirm. On confirmation, showUpdateDialog
 * builds the progress view and downloadAPK switches requestType to 2 and starts DownLoadAPK. Its
 * processUpdate calls move the bar, and its postExecute result is a file path handed to the
 * package installer.
 */
package com.vallavia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavia.http.DownLoadAPK;
import com.vallavia.http.RequestTask;
import com.vallavia.http.RequestTaskInterface;
import com.vallavia.http.UpdateProcessInterface;
import com.vallavia.setting.AbountIntroActivity;
import com.vallavia.setting.AnalysisXML;
import com.vallavia.setting.CallSettingActivity;
import com.vallavia.setting.LoginActivity;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.IOException;

public class MoreActivity extends Activity implements RequestTaskInterface, UpdateProcessInterface, View.OnClickListener {
    private static final String TAG = "MoreActivity";
    private TextView mTitleView;
    private Button mbtnCallService;
    private TextView mtvVersion;
    private RelativeLayout mlayBalance, mlaySetpwd, mlayCallset, mlayUpdate, mlayAbout, mlayCheckUpdate, mlaySwitchAccount, mlayExit, mlayCommend, mlayRecharge;
    /**
     * Holds whichever dialog is currently shown: the spinner from checkUpdateAPK during the check,
     * then the dialog from showUpdateDialog during the download, so postExecute dismisses the one
     * belonging to the current phase.
     */
    private AlertDialog mProgressDialog;
    private ProgressBar mProgressBar;
    /**
     * Stays empty until a successful update check stores the url parsed from the reply;
     * downloadAPK does nothing while it is empty.
     */
    private String mAPKUrlPath = "";
    private FeedbackAgent mFeedbackAgent;
    /**
     * Tells postExecute which request a result belongs to: 0 before any request, 1 for the update
     * check, 2 for the APK download.
     */
    private int requestType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_more);
        initView();
        mFeedbackAgent = new FeedbackAgent(this);
        mFeedbackAgent.sync();
    }

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTitleView.setText(R.string.bar_more);

        mtvVersion = (TextView) findViewById(R.id.tv_version);
        mtvVersion.setText(Common.iVersion);

        findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
        mlayBalance = (RelativeLayout) findViewById(R.id.more_lay_balance);
        mlayBalance.setOnClickListener(this);
        mlaySetpwd = (RelativeLayout) findViewById(R.id.more_lay_setpwd);
        mlaySetpwd.setOnClickListener(this);
        mlayCallset = (RelativeLayout) findViewById(R.id.more_lay_setdial);
        mlayCallset.setOnClickListener(this);
        mlayCheckUpdate = (RelativeLayout) findViewById(R.id.more_lay_upgrade);
        mlayCheckUpdate.setOnClickListener(this);
        mlaySwitchAccount = (RelativeLayout) findViewById(R.id.more_lay_switch);
        mlaySwitchAccount.setOnClickListener(this);
        mlayExit = (RelativeLayout) findViewById(R.id.more_lay_exit);
        mlayExit.setOnClickListener(this);
        mlayRecharge = (RelativeLayout) findViewById(R.id.more_lay_recharge);
        mlayRecharge.setOnClickListener(this);
        mlayUpdate = (RelativeLayout) findViewById(R.id.more_lay_upgrade);
        mlayUpdate.setOnClickListener(this);
        mlayAbout = (RelativeLayout) findViewById(R.id.more_lay_abount);
        mlayAbout.setOnClickListener(this);
        mbtnCallService = (Button) findViewById(R.id.bt_title_right);
        // The title button is made visible and clickable only when a service number is set; with
        // an empty number it keeps its layout state and gets no listener.
        if (Common.serviceTel.length() > 0) {
            mbtnCallService.setVisibility(View.VISIBLE);
            mbtnCallService.setText("客服电话");
            mbtnCallService.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_title_right:
                // ACTION_CALL places the call directly without showing the dialer, which on
                // Android needs the CALL_PHONE permission.
                Uri _Uri = Uri.parse("tel:" + Common.serviceTel);
                startActivity(new Intent(Intent.ACTION_CALL, _Uri));
                break;
            case R.id.more_lay_recharge:
                // The type and card title are nested in a Bundle stored under the extra "KEY"
                // rather than passed as top-level extras.
                int type = 3;
                String title = getString(R.string.app_chongzhika_3);
                Bundle _Bundle = new Bundle();
                _Bundle.putInt("TYPE", type);
                _Bundle.putString("NAME", title);
                Intent _Intent = new Intent();
                _Intent.putExtra("KEY", _Bundle);
                _Intent.setClass(this, RechargCarRegister.class);
                startActivity(_Intent);
                break;
            case R.id.more_lay_balance:
                Intent balanceIntent = new Intent(this, BalanceActivity.class);
                startActivity(balanceIntent);
                break;
            case R.id.more_lay_setpwd:
                Intent setpwdIntent = new Intent(this, ChangePasswordActivity.class);
                startActivity(setpwdIntent);
                break;
            case R.id.more_lay_setdial:
                Intent setdialIntent = new Intent(this, CallSettingActivity.class);
                startActivity(setdialIntent);
                break;
            case R.id.more_lay_abount:
                Intent aboutIntent = new Intent(this, AbountIntroActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.more_lay_upgrade:
                checkUpdateAPK();
                break;

            case R.id.more_lay_switch:
                Intent switchIntent = new Intent(this, LoginActivity.class);
                startActivity(switchIntent);
                break;
            case R.id.more_lay_exit:
                // Exit finishes the activity returned by YaloeActivity.getInstance(), not this
                // one.
                YaloeActivity.getInstance().finish();
                break;
            default:
                break;
        }
    }

    private void checkUpdateAPK() {
        // The spinner is indeterminate and created non-cancelable; setCancelable(true) then lets
        // the back key dismiss it while the request keeps running.
        mProgressDialog = ProgressDialog.show(this, getString(R.string.app_progress_title), getString(R.string.app_progress_tip), true, false);
        mProgressDialog.setCancelable(true);
        requestType = 1;
        String url = Common.updatePath();
        // The body carries the installed version code, the fixed platform "Android" and the agent
        // id as productid, concatenated without XML escaping.
        String requestParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>" + "<version>" + Common.iVersionCode + "</version>" + "<platform>Android</platform>" + "<productid>" + Common.iAgentId + "</productid>" + "</request>";
        RequestTask _RequestTask = new RequestTask(this, url, requestParam, "POST", this);
        _RequestTask.execute();
        Log.i(TAG, "checkUpdateAPK = " + requestParam);
    }

    private void showUpdateVersionDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.soft_update_tip).setMessage(R.string.soft_update_msg)
                .setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The progress dialog must exist before downloadAPK starts, because
                        // processUpdate writes to mProgressBar, which showUpdateDialog creates.
                        showUpdateDialog();
                        downloadAPK();
                    }
                })
                .setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void downloadAPK() {
        // requestType switches to 2 before the url check, so any later postExecute is handled as a
        // download result.
        requestType = 2;
        if (!(mAPKUrlPath.length() > 0)) {
            return;
        }
        DownLoadAPK _DownLoadAPK = new DownLoadAPK(this, mAPKUrlPath, this, this);
        _DownLoadAPK.execute();
    }

    private void showUpdateDialog() {
        // Inflated with a null parent because the view is placed into the AlertDialog through
        // setView.
        View v = LayoutInflater.from(this).inflate(R.layout.update_probar, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.updateing).setView(v);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    @Override
    public void postExecute(String result) {
        // The two phase checks are separate ifs, but requestType holds one value at a time, so one
        // branch runs per result.
        if (requestType == 1) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // A null or empty reply, or any code other than "0" including a missing one, gives the
            // same failure toast and leaves mAPKUrlPath unchanged.
            if (result == null || result.length() == 0) {
                Toast.makeText(this, R.string.app_update_tip1, 3000).show();
                return;
            }
            String code = AnalysisXML.parseResponseXML(result, "code");
            if (code != null && code.equals("0")) {
                mAPKUrlPath = AnalysisXML.parseResponseXML(result, "url");
                showUpdateVersionDialog();
            } else {
                Toast.makeText(this, R.string.app_update_tip1, 3000).show();
            }
        }
        if (requestType == 2) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result == null) {
                return;
            }
            // If the downloader saved the file at the external storage root under Common.iAPKName,
            // the installer is opened on it directly without changing permissions.
            String fileName = Environment.getExternalStorageDirectory() + "/" + Common.iAPKName;
            if (result.equals(fileName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(result)),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                // Make the downloaded file readable by the installer before opening it
                String[] command = {"chmod", "644", result};
                ProcessBuilder builder = new ProcessBuilder(command);
                try {
                    // waitFor blocks the UI thread until chmod exits, and its exit code is
                    // ignored, so the installer opens even if chmod failed; an IOException or
                    // interruption skips the installer and only prints the trace.
                    builder.start().waitFor();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(result)),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void processUpdate(int value) {
        // Progress values go straight to the bar; this relies on showUpdateDialog having set
        // mProgressBar first.
        mProgressBar.setProgress(value);
    }
}
