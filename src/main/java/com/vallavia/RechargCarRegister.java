/*
 * Collects a phone number, recharge card number and card password and submits them to the recharge
 * service. Each field comes from the same included layout holding an EditText and a clear icon,
 * and a text watcher shows the icon only while the field has text. The charge button runs
 * chongZhi, which checks the fields and calls submitChongzhi to send them as URL parameters.
 * postExecute then maps error markers in the reply to toasts.
 */
package com.vallavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallavia.http.RequestTask;
import com.vallavia.http.RequestTaskInterface;

public class RechargCarRegister extends Activity implements RequestTaskInterface{
	private String TAG="ChongZhiActivity";
    private Button mbtnChongzhi;
    private TextView mTitleView;
    private ImageView mbtnBack;
    private EditText metPhoneNumber,metCardNumber,metCardPassword;
    private TextView mtvChongZhiText,mtvChongZhiTip,mtvPhoneNumber;
    private RelativeLayout mlayCarNumber,mlayCarPassword,mlayPhoneNumber;
    private String mCardName;
    private String mCardIntro;
    private String msPhoneNumber;
    private String msPassword;
    private ImageView mivClearCarNumber;
    private ImageView mivClearCarPassword;
    private ImageView mivClearPhoneNumber;
    /**
     * Every clear icon comes from the same include and so carries the id et_del. These distinct
     * ids let the single switch in OnChongzhiClicklistener tell them apart, and they must not
     * equal R.id.iv_title_left or R.id.bt_charge.
     */
    private final static int ClearCarNumberID=123;
    private final static int ClearCarPasswordID=124;
    private final static int ClearPhoneNumberID=125;
    private int miType=10;
    private ProgressDialog mProgressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_card_reg);
		initView();
		initListener();
	}
	private void initView(){
		findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
		
		// The three containers are instances of the same include, so each lookup below is scoped
		// to its container to reach that instance's et_clear and et_del.
		mlayCarNumber=(RelativeLayout) findViewById(R.id.et_carnum);
		mlayCarPassword=(RelativeLayout) findViewById(R.id.et_cardpwd);
		mlayPhoneNumber=(RelativeLayout) findViewById(R.id.et_phone);
		
		metCardNumber=(EditText) mlayCarNumber.findViewById(R.id.et_clear);
		metCardPassword=(EditText) mlayCarPassword.findViewById(R.id.et_clear);
		metPhoneNumber=(EditText) mlayPhoneNumber.findViewById(R.id.et_clear);
		
		mivClearCarNumber=(ImageView) mlayCarNumber.findViewById(R.id.et_del);
		mivClearCarNumber.setId(ClearCarNumberID);
		mivClearCarNumber.setOnClickListener(new OnChongzhiClicklistener());
		
		mivClearCarPassword=(ImageView) mlayCarPassword.findViewById(R.id.et_del);
		mivClearCarPassword.setId(ClearCarPasswordID);
		mivClearCarPassword.setOnClickListener(new OnChongzhiClicklistener());
		
		mivClearPhoneNumber=(ImageView) mlayPhoneNumber.findViewById(R.id.et_del);
		mivClearPhoneNumber.setId(ClearPhoneNumberID);
		mivClearPhoneNumber.setOnClickListener(new OnChongzhiClicklistener());
		
		
		mTitleView=(TextView) findViewById(R.id.tv_title);
		mTitleView.setText(getString(R.string.register_info_23));
		
		mbtnBack=(ImageView) findViewById(R.id.iv_title_left);
		mbtnBack.setImageResource(R.drawable.ic_back);
		
		mbtnChongzhi=(Button) findViewById(R.id.bt_charge);
	}
	/**
	 * One listener class serves the back icon, the charge button and the three clear icons,
	 * dispatching on view id; each view gets its own instance since the class holds no state.
	 */
	private class OnChongzhiClicklistener implements View.OnClickListener{

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.bt_charge:
				chongZhi();
				break;				
			case ClearCarNumberID:
				metCardNumber.setText("");
				break;
			case ClearCarPasswordID:
				metCardPassword.setText("");
				break;
			case ClearPhoneNumberID:
				metPhoneNumber.setText("");
				break;			
			default:
				break;
			}

		}
    	
    }
	private void initListener(){
		mbtnBack.setOnClickListener(new OnChongzhiClicklistener());
		mbtnChongzhi.setOnClickListener(new OnChongzhiClicklistener());
		metCardNumber.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so the icon disappears as soon as the field is emptied,
				// including by its own clear icon.
				if(s.length()>0){
					mivClearCarNumber.setVisibility(View.VISIBLE);
				}else{
					mivClearCarNumber.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		metCardPassword.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					mivClearCarPassword.setVisibility(View.VISIBLE);
				}else{
					mivClearCarPassword.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		metPhoneNumber.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					mivClearPhoneNumber.setVisibility(View.VISIBLE);
				}else{
					mivClearPhoneNumber.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	/**
	 * Fields are checked in the order phone, card number, password; the first empty one shows its
	 * toast and stops, so nothing is sent.
	 */
	private void chongZhi() {
		msPhoneNumber = metPhoneNumber.getText().toString();
		if (msPhoneNumber.length() == 0) {
			Toast.makeText(this, R.string.bangding_7,3000).show();
			return;
		}
		String _CardNumber = metCardNumber.getText().toString();
		if (_CardNumber.length() == 0) {
			Toast.makeText(this, getString(R.string.chongzhi_4), 3000).show();
			return;
		}
		String _Password = metCardPassword.getText().toString();
		if (_Password.length() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.chongzhi_5), 3000).show();
			return;
		}
		msPassword = _Password;
		submitChongzhi(_CardNumber, _Password,msPhoneNumber);	
	}	
	private void submitChongzhi(String pCardNumber, String pCardPassword ,String pNumber) {
		mProgressDialog = ProgressDialog.show(this, getString(R.string.app_progress_title), getString(R.string.app_progress_tip), true, false);
		mProgressDialog.setCancelable(true);
		// Values are appended as typed: for phone 13800000000, card 123 and password 456 the url
		// ends "action=pay&caller=13800000000&cardid=123&cardpwd=456", while the request body
		// stays empty.
		String url = Common.rechargCarRegisterPath()+"action=pay&caller="+pNumber+"&cardid="+pCardNumber+"&cardpwd="+pCardPassword;
		RequestTask _RequestTask = new RequestTask(this, url, "", "POST", this);
		_RequestTask.execute(url);
	}
	
	
	/**
	 * Dismisses the spinner, then picks a toast by substring. An empty reply gets a fixed message;
	 * otherwise ERR1, ERR2, ERR4 and ERR6-1 are tried in that order and the first one contained
	 * wins, so a reply containing "ERR10" takes the ERR1 message.
	 */
	public void postExecute(String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (result == null || result.length() == 0) {
			Toast.makeText(this, "\u05e2\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_LONG).show();
		} else {
			if (result == null) {
				Toast.makeText(this, "\u05e2\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_LONG).show();
			} else if (result.contains("ERR1")) {
				Toast.makeText(this, "\ufffd\ufffd\ufffd\u0174\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			} else if (result.contains("ERR2")) {
				Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			} else if (result.contains("ERR4")) {
				Toast.makeText(this, "\ufffd\ufffd\ufffd\u0471\ufffd\u02b9\ufffd\ufffd", Toast.LENGTH_LONG).show();
			} else if (result.contains("ERR6-1")) {
				Toast.makeText(this, "\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd\ufffd\u05e2\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			} else {
				// Any reply without these markers is shown to the user verbatim.
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			}
		}

	}
}
