/*
 * Shows a system message, first from the local message database so the screen has text at once,
 * then from the server. getMsg posts the user id. On a status "1" reply, postExecute shows the
 * sys_msg text and writes it back to the cache, so the next launch starts from the newest message.
 */
package com.vallavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavia.db.DatabaseHelper;
import com.vallavia.http.RequestTask;
import com.vallavia.http.RequestTaskInterface;
import com.vallavia.setting.AnalysisXML;

public class NewFavourableActivity extends Activity implements RequestTaskInterface {
	private static final String tag="newFAV";
    private ProgressDialog mProgressDialog;
    private TextView mText;
    private TextView mTitleView;
    private ImageView title_btn_back;
    
    private String introMsg="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTitleView.setText(R.string.app_newfavourable_title);
        mText = (TextView) findViewById(R.id.tv_notice_null);
        introMsg=getLocalMsg();
        if(introMsg != null && introMsg.length()>0){
        	// Stored text holds literal backslash sequences, so "a\\nb" becomes two lines and
        	// "\\t" becomes a tab.
        	mText.setText(introMsg.replace("\\n", "\n").replace("\\t", "\t"));
        }
        findViewById(R.id.iv_title_line_left).setVisibility(View.GONE);
        title_btn_back=(ImageView) findViewById(R.id.iv_title_left);
        title_btn_back.setImageResource(R.drawable.ic_back);
        title_btn_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				NewFavourableActivity.this.finish();				
			}
		});
        getMsg();
    }
    /**
     * Returns the "string" column of the first TYPE_SYS_MSG row, or null when there is none; the
     * cursor and helper are closed in both branches.
     */
    private String getLocalMsg() {
        String _string = null;
        DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, DatabaseHelper.DATA_MSG_DB, null);
        Cursor _Cursor = _DatabaseHelper.getCursor(DatabaseHelper.TYPE_SYS_MSG);
        if (_Cursor != null && _Cursor.getCount() > 0) {
            _Cursor.moveToFirst();
            _string = _Cursor.getString(_Cursor.getColumnIndex("string"));
            _Cursor.close();
            _DatabaseHelper.close();
        } else {
            _Cursor.close();
            _DatabaseHelper.close();
        }
        return _string;
    }
    private void getMsg() {
		mProgressDialog = ProgressDialog.show(this, getString(R.string.app_progress_title), getString(R.string.app_progress_tip), true, false);
		mProgressDialog.setCancelable(true);
		String url = Common.getMsgPath();
		String params="<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><uid>"+Common.iGetInfoId+"</uid></data>";
		RequestTask _RequestTask = new RequestTask(this, url, params, "POST", this);
		// The url is given both to the constructor and to execute.
		_RequestTask.execute(url);
	}

	private String mInfo="";
	public void postExecute(String result) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (result == null || result.length() == 0) {
			return;
		}
		String status = AnalysisXML.parseResponseXML(result,"status");
		// Any status other than "1" leaves the cached text on screen and the database unchanged.
		if (status.equals("1")) {
			mInfo = AnalysisXML.parseResponseXML(result,"sys_msg");
			if(mInfo != null){
				mText.setText(mInfo.replace("\\n", "\n").replace("\\t", "\t"));
				DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, DatabaseHelper.DATA_MSG_DB, null);
				Cursor _Cursor = _DatabaseHelper.getCursor(DatabaseHelper.TYPE_SYS_MSG);
				// Updating an existing row, or else inserting one, keeps a single cached system
				// message in the table.
				if (_Cursor != null) {
					if (_Cursor.getCount() > 0) {
						_DatabaseHelper.update(DatabaseHelper.TYPE_SYS_MSG, DatabaseHelper.MSG_VERSION, mInfo);
					} else {
						_DatabaseHelper.insert(DatabaseHelper.TYPE_SYS_MSG ,DatabaseHelper.MSG_VERSION, mInfo);
					}
				}
				_Cursor.close();
		        _DatabaseHelper.close();
			}
			
		}		
	
	}
}
