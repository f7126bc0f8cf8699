/*
 * Screen for entering or editing one site's name, address, port and login, returning the values to
 * the activity that started it. A "site_name" extra in the launching intent selects modify mode
 * and pre-fills the fields; without it, the screen adds a site with empty fields. OK reads the
 * fields and requires a non-empty name and address and a nonzero port. It then writes them back
 * into that same intent and finishes with RESULT_OK. Cancel finishes with RESULT_CANCELED, and
 * every log line shows the password as ****.
 */
package com.quatenix.mobidvr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class View_SiteInfo extends Activity {

    public static final String DEBUG_TAG = "View_SiteInfo";
    public static final int MODE_ADD = 1;
    public static final int MODE_MODIFY = 2;
    /**
     * Set once in onCreate from whether the intent carries a site name, and not changed
     * afterwards.
     */
    private int mMode;
    private EditText mEdit_SiteName = null;
    private EditText mEdit_SiteIP = null;
    private EditText mEdit_SitePort = null;
    private EditText mEdit_UserID = null;
    private EditText mEdit_UserPwd = null;
    private Button mBtn_ActionOK = null;
    private Button mBtn_ActionCancel = null;
    /**
     * Kept so the result goes back on the same intent, with the edited extras overwriting the keys
     * it arrived with.
     */
    private Intent mRecvIntent;
    private String mSiteName;
    private String mSiteIP;
    private int mSitePort;
    private String mUserID;
    private String mUserPwd;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //get parameter
        // 1) mode 2) site information
        mRecvIntent = getIntent();
        // get site name and then check it whether null or not
        mSiteName = mRecvIntent.getStringExtra("site_name");
        // An empty-string name still counts as modify mode; only a missing extra means add.
        if (mSiteName == null)
            //this mode is add mode
            mMode = MODE_ADD;
        else
            //this mode is modify mode
            mMode = MODE_MODIFY;

        if (mMode == MODE_MODIFY)
        {
            //get other paramaters from intent
            mSiteIP = mRecvIntent.getStringExtra("site_ip");
            // A missing port extra reads as 0, which then shows as "0" in the field and fails the
            // OK check unless edited.
            mSitePort = mRecvIntent.getIntExtra("site_port", 0);
            mUserID = mRecvIntent.getStringExtra("user_id");
            mUserPwd = mRecvIntent.getStringExtra("user_pwd");
            Log.i(DEBUG_TAG, "Intent : " + mSiteName + "," + mSiteIP + "," + mSitePort + "," + mUserID + "," + "****");
        }
        Log.i(DEBUG_TAG, "onCreate and then setContentView layout siteinfo");
        setContentView(R.layout.siteinfo);
        mEdit_SiteName = (EditText)findViewById(R.id.edit_sitename);
        // Limits the name to 12 characters; because the filter is set before the fields are
        // filled, a longer incoming name is cut to 12 when shown.
        mEdit_SiteName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
        mEdit_SiteIP = (EditText)findViewById(R.id.edit_siteip);
        mEdit_SitePort = (EditText)findViewById(R.id.edit_siteport);
        mEdit_UserID = (EditText)findViewById(R.id.edit_userid);
        mEdit_UserPwd = (EditText)findViewById(R.id.edit_userpwd);
        mBtn_ActionOK = (Button)findViewById(R.id.infoActionOK);
        mBtn_ActionCancel = (Button)findViewById(R.id.infoActionCancel);

        if (mMode == MODE_MODIFY)
        {
            mEdit_SiteName.setText(mSiteName);
            mEdit_SiteIP.setText(mSiteIP);
            mEdit_SitePort.setText(Integer.toString(mSitePort));
            mEdit_UserID.setText(mUserID);
            mEdit_UserPwd.setText(mUserPwd);
        }

        mBtn_ActionOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(DEBUG_TAG, "mBtn_ActionOK clicked");

                // Values are re-read from the fields on every click, replacing what onCreate took
                // from the intent.
                mSiteName = mEdit_SiteName.getText().toString();
                Log.i(DEBUG_TAG, "Site Name : " + mSiteName);
                mSiteIP = mEdit_SiteIP.getText().toString();
                Log.i(DEBUG_TAG, "Site IP : " + mSiteIP);
                // An empty port field becomes 0 instead of being parsed; otherwise Integer.valueOf
                // parses the text as a decimal int. Example: "8000" gives 8000, while "" gives 0
                // and is rejected below.
                if (mEdit_SitePort.getText().length() == 0)
                    mSitePort = 0;
                else
                    mSitePort = Integer.valueOf(mEdit_SitePort.getText().toString());
                Log.i(DEBUG_TAG, "Site Port : " + mSitePort);
                mUserID = mEdit_UserID.getText().toString();
                Log.i(DEBUG_TAG, "User ID : " + mUserID);
                mUserPwd = mEdit_UserPwd.getText().toString();
                Log.i(DEBUG_TAG, "User Pwd : " + "****");

                //Further, check it
                if ((mSiteName.length() != 0) &&
                        (mSiteIP.length() != 0) &&
                        (mSitePort != 0))
                {
                    //we have to pass parameters back to caller
                    mRecvIntent.putExtra("site_name", mSiteName);
                    mRecvIntent.putExtra("site_ip", mSiteIP);
                    mRecvIntent.putExtra("site_port", mSitePort);
                    mRecvIntent.putExtra("user_id", mUserID);
                    mRecvIntent.putExtra("user_pwd", mUserPwd);
                    Log.i(DEBUG_TAG, "Edit : " + mSiteName + "," + mSiteIP + "," + mSitePort + "," + mUserID + "," + "****");
                    // Setting the result before finish() is what delivers these extras to the
                    // caller; user ID and password are passed on even when empty, since the check
                    // above ignores them.
                    setResult(RESULT_OK, mRecvIntent);
                    finish();
                }
                else {

                    // On a failed check the screen stays open with the typed values intact; the
                    // dialog's OK button has no listener and only dismisses it.
                    new AlertDialog.Builder(View_SiteInfo.this)
                            .setMessage("There is empty property for registration.")
                            .setPositiveButton("OK", null)
                            .show();

                }
            }
        });

        mBtn_ActionCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(DEBUG_TAG, "mBtn_ActionCancel clicked");
                // Returns the launching intent unchanged, so in modify mode it still carries the
                // original extras.
                setResult(RESULT_CANCELED, mRecvIntent);
                finish();
            }
        });
    }

    /**
     * This and the following lifecycle overrides only call the superclass and log the transition.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Log.i(DEBUG_TAG, "OnStart");
    }
    @Override
    public void onRestart()
    {
        super.onRestart();
        Log.i(DEBUG_TAG, "onRestart");
    }
    @Override
    public void onResume()
    {
        super.onResume();
        Log.i(DEBUG_TAG, "onResume");
    }
    @Override
    public void onPause()
    {
        super.onPause();
        Log.i(DEBUG_TAG, "onPause");
    }
    @Override
    public void onStop()
    {
        super.onStop();
        Log.i(DEBUG_TAG, "onStop");
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.i(DEBUG_TAG, "onDestroy");
    }
}
