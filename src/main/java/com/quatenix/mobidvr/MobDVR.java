/*
 * Shows the stored DVR sites as a list and lets the user add, modify, delete or connect to one;
 * the chosen site is kept in mCurrSite. Every database change goes through site_Add, site_Modify
 * or site_Delete, and each of these reloads the list through SiteList_Load, which rebuilds
 * mSiteMan and the adapter from the table. Site fields travel as Intent extras to View_SiteInfo
 * and View_Channel. Rows are highlighted by hand in onListItemClick and in SetListSelect.
 * SetListSelect runs once, 100 ms after a FirstCheckTimer task is scheduled from onCreate, from an
 * add or modify result, or after a delete that leaves sites. _CurrSiteName tells it which name to
 * mark.
 */
package com.quatenix.mobidvr;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.mobidvr.MobiDVRDB.TableInfo;

import java.util.Timer;
import java.util.TimerTask;

public class MobDVR extends ListActivity 
{
	// Debug 용 
	public static final String DEBUG_TAG = "MobiDVR";
	
	// Database helper
	protected MobiDVRDBHelper mDatabase = null;
	
	// Site Address List Manager 
	public SiteManager mSiteMan = null;
	/**
	 * Created once in onCreate and then only overwritten field by field, so the button handlers'
	 * null checks pass until onDestroy clears it.
	 */
	private Site mCurrSite = null;
	
	// View Component 
	private Button mBtn_SiteAdd = null;
	private Button mBtn_SiteDel = null;
	private Button mBtn_SiteMod = null;
	private Button mBtn_SiteConn = null;
	public ListView list_view = null;
	
	// Current site name . using as a val for setListSelect
	private String _CurrSiteName = "";

	// timer of the one-shot tasks that clear the first-check flag and then mark the current site (SetListSelect)
	private Timer _FirstCheckTimer = null;
	/**
	 * Shared by the timer thread and the UI thread. Only the first pending FirstCheckTimer that
	 * sees it true marks the list, so overlapping schedules mark it once.
	 */
	public boolean mbFirstCheck = true;
	
	/**
	 * Scheduled with a 100 ms delay and a 100 ms period, but it cancels itself after its first
	 * run, so in effect it fires once.
	 */
	public class FirstCheckTimer extends TimerTask
	{
		public FirstCheckTimer()
		{
			
		}
		
		@Override
		public void run ()
		{
			if(mbFirstCheck == true)
			{
				Log.i(DEBUG_TAG, "FirstCheckTimer run");
				mbFirstCheck = false;
				// Timer tasks run off the UI thread, so the list marking is posted to the list
				// view to run on the UI thread.
				getListView ().post (new Runnable ()
				{
					public void run ()
					{
						SetListSelect ();
					}
				});
			}
			this.cancel ();
		}
	}
	/**
	 * Created while the activity is constructed, so runnables posted here run on the main thread's
	 * looper.
	 */
	final Handler mRefreshHandler = new Handler();
	
	/**
	 * Asks the list to redraw so the background colors set by SetListSelect are shown.
	 */
	public void RefreshList ()
	{
			// 화면 새로고침
			getListView().invalidate();
			Log.i("Han", "getListView().invalidate()");
	}

	final Runnable mRefreshList = new Runnable ()
	{
		public void run ()
		{
			RefreshList ();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	
    	Log.i("Han", "onCreate Start");
        super.onCreate(savedInstanceState);
        // The helper must exist before SiteList_Load, which opens the database through it.
        mDatabase = new MobiDVRDBHelper(getApplicationContext());
        mSiteMan = new SiteManager ();
        mSiteMan.initialize ();
        
        // Empty placeholder, so the buttons can act before any row is picked.
        mCurrSite = new Site ();
        // 리스트 & 버튼 
        Log.i(DEBUG_TAG, "onCreate and then setContentView layout sitelist");
        // The layout must be set before findViewById, or the buttons come back null.
        setContentView(R.layout.sitelist);
        
        mBtn_SiteAdd = (Button)findViewById(R.id.siteAdd);
        mBtn_SiteMod = (Button)findViewById(R.id.siteMod);
        mBtn_SiteDel = (Button)findViewById(R.id.siteDel);
        mBtn_SiteConn = (Button)findViewById(R.id.siteConn);
        
        DisplayMetrics dm = new DisplayMetrics ();
        getWindowManager ().getDefaultDisplay ().getMetrics (dm);
        
        Log.i(DEBUG_TAG, "View : " + dm.widthPixels + ", " + dm.heightPixels);
        Log.i("Han", "matheny -1");
        // Fills mSiteMan and the adapter before the timer task looks up rows and sites.
        SiteList_Load ();
        mbFirstCheck = true;
        _FirstCheckTimer = new Timer ();
        // _CurrSiteName is still empty here, so the task's SetListSelect marks the top row and
        // loads the first site.
        _FirstCheckTimer.schedule (new FirstCheckTimer (), 100, 100);
        
        mBtn_SiteAdd.setOnClickListener (new View.OnClickListener()
        {
        	
			@Override
			public void onClick(View view) 
			{
				// No extras are sent here; the result is handled in onActivityResult under request
				// code 1.
				Log.i(DEBUG_TAG, "mBtn_SiteAdd clicked");
				// create new activity . to add site
				Intent intent = new Intent (MobDVR.this, View_SiteInfo.class);
				
				// add case code is 1
				startActivityForResult(intent, 1);

			}
        });
        
        mBtn_SiteMod.setOnClickListener (new View.OnClickListener()
        {
        	
			@Override
			public void onClick(View view) 
			{
				// Sends the selected site's fields. The row id stays in mCurrSite, where
				// onActivityResult reads it for the update.
				if(mCurrSite != null)
				{
					Log.i(DEBUG_TAG, "mBtn_SiteMod clicked : " + mCurrSite.m_SiteName);
					Log.i(DEBUG_TAG, "mod Val : " + mCurrSite.m_SiteName + "," + mCurrSite.m_SiteIP + "," + mCurrSite.m_SitePort + "," + mCurrSite.m_UserID + "," + "****");
					Intent intent = new Intent (MobDVR.this, View_SiteInfo.class);
					intent.putExtra("site_name", mCurrSite.m_SiteName);
					intent.putExtra("site_ip", mCurrSite.m_SiteIP);
					intent.putExtra("site_port", mCurrSite.m_SitePort);
					intent.putExtra("user_id", mCurrSite.m_UserID);
					intent.putExtra("user_pwd", mCurrSite.m_UserPwd);

					// modify case code is 2
					startActivityForResult(intent, 2);
				}
			}
        });
        
        mBtn_SiteDel.setOnClickListener (new View.OnClickListener()
        {
        	
			@Override
			public void onClick(View view) 
			{
				if(mCurrSite != null)
				{
					// Ask to delete
					new AlertDialog.Builder (MobDVR.this).setMessage ("Are you sure to delete this site info?").setPositiveButton ("YES", new DialogInterface.OnClickListener ()
							{
							    public void onClick (DialogInterface dialog, int id)
							    {
							    	Log.i(DEBUG_TAG, "mBtn_SiteDel clicked");
									// Delete Site Info
							    	site_Delete (mCurrSite.m_ID);
									Log.i(DEBUG_TAG, "aaaa");
									// The count checked below comes from this reload of the table.
									SiteList_Load ();
									Log.i(DEBUG_TAG, "bbbb");
									// With no sites left, the selection is blanked in place rather
									// than set to null.
									if(mSiteMan.getSiteCnt () == 0)
									{
										mCurrSite.m_ID = 0;
										mCurrSite.m_SiteName = "";
										mCurrSite.m_SiteIP = "";
										mCurrSite.m_SitePort = 0;
										mCurrSite.m_UserID = "";
										mCurrSite.m_UserPwd = "";
									}
									else
									{
										Log.i(DEBUG_TAG, "bbbb-1111");
										// An empty name makes SetListSelect fall back to the first
										// site once the timer task runs.
										_CurrSiteName = "";
										mbFirstCheck = true;
							        	_FirstCheckTimer.schedule (new FirstCheckTimer (), 100, 100);
										Log.i(DEBUG_TAG, "cccc");
									}
							    }
							}
						).setNegativeButton ("NO", null).show ();

				}
			}
        });

        mBtn_SiteConn.setOnClickListener (new View.OnClickListener()
        {
        	
			@Override
			public void onClick(View view) 
			{
		    	Log.i(DEBUG_TAG, "mBtn_SiteConn clicked");
				// Connect to Site 
				if(mCurrSite != null)
				{
					Log.i(DEBUG_TAG, "conn Val : " + mCurrSite.m_SiteName + "," + mCurrSite.m_SiteIP + "," + mCurrSite.m_SitePort + "," + mCurrSite.m_UserID + "," + "****");
					// create new activity . to connect the Site
					Intent intent = new Intent (MobDVR.this, View_Channel.class);
					// No branch in onActivityResult handles request code 3, so returning from
					// View_Channel changes nothing here.
					intent.putExtra("site_name", mCurrSite.m_SiteName);
					intent.putExtra("site_ip", mCurrSite.m_SiteIP);
					intent.putExtra("site_port", mCurrSite.m_SitePort);
					intent.putExtra("user_id", mCurrSite.m_UserID);
					intent.putExtra("user_pwd", mCurrSite.m_UserPwd);

					// connect case code is 3
					startActivityForResult(intent, 3);
				}

			}
        });
    }
    
    /**
     * Marks the row for _CurrSiteName green and all others black, then copies the matching site
     * into mCurrSite. With an empty name it instead marks the top visible row and loads the first
     * site. Nothing happens when mSiteMan holds no sites. It touches views, so it must run on the
     * UI thread, which FirstCheckTimer ensures by posting it.
     */
    public void SetListSelect ()
    {
    	int ItemCnt = mSiteMan.getSiteCnt ();
    	
    	if(ItemCnt > 0)
    	{
    		ListView lv = getListView();
    		if (_CurrSiteName != "")
    		{
    			Log.i(DEBUG_TAG, "DB Count : " + ItemCnt);
    			
    			TextView tv;
    			for(int index=0;index<ItemCnt;index++)
    			{
	    			// Maps an adapter position to a child index: with first visible position 3,
	    			// index 5 reads child 2. Off-screen rows give an index out of range, for which
	    			// getChildAt returns null, so only visible rows are recolored.
	    			tv = (TextView)lv.getChildAt (index - lv.getFirstVisiblePosition ());
	    			if (tv != null)
	    			{
	    				// The adapter items are the site names set by SiteList_Load, so names act
	    				// as the key here.
	    				if(_CurrSiteName.compareTo(lv.getItemAtPosition (index).toString()) == 0)
	    				{
	    					tv.setBackgroundResource(R.color.color_green);
							Log.i(DEBUG_TAG, "############# Select ############");
	    				}
	    				else
	    				{
							tv.setBackgroundResource (R.color.color_black);
	    				}
	    			}
					Log.i(DEBUG_TAG, "Check List : [" + lv.getItemAtPosition (index).toString() 
							+ "],[" + _CurrSiteName + "]");
    			}
    			

    			// A null lookup leaves mCurrSite as it was.
    			Site tSite = mSiteMan.getSiteByName (_CurrSiteName);
	    		if (tSite != null)
	    		{
					mCurrSite.m_ID = tSite.m_ID;
					mCurrSite.m_SiteName = tSite.m_SiteName;
					mCurrSite.m_SiteIP = tSite.m_SiteIP;
					mCurrSite.m_SitePort = tSite.m_SitePort;
					mCurrSite.m_UserID = tSite.m_UserID;
					mCurrSite.m_UserPwd = tSite.m_UserPwd;
					Log.i("Han", "Init Site Val : " + mCurrSite.m_SiteName +  "," + 
															mCurrSite.m_SiteIP +  "," + 
															mCurrSite.m_SitePort +  "," + 
															mCurrSite.m_UserID +  "," + 
															"****"
															);
	    		}
    		}
    		else
    		{
    			// Child 0 is the top visible row.
    			TextView tv = (TextView)lv.getChildAt (0);
    			if (tv != null)
    			{
					tv.setBackgroundResource(R.color.color_green);
					
					// get first site and put property to current site value
					Site tSite = mSiteMan.getFirstSite ();
		    		if (tSite != null)
		    		{
	    				mCurrSite.m_ID = tSite.m_ID;
	    				mCurrSite.m_SiteName = tSite.m_SiteName;
	    				mCurrSite.m_SiteIP = tSite.m_SiteIP;
	    				mCurrSite.m_SitePort = tSite.m_SitePort;
	    				mCurrSite.m_UserID = tSite.m_UserID;
	    				mCurrSite.m_UserPwd = tSite.m_UserPwd;
						Log.i("Han", "Init Site Val : " + mCurrSite.m_SiteName +  "," + 
																mCurrSite.m_SiteIP +  "," + 
																mCurrSite.m_SitePort +  "," + 
																mCurrSite.m_UserID +  "," + 
																"****"
																);
		    		}
					

					// when the column is clicked, other items is unselected.unselect all of other items
					TextView tv1;
					// Starts at 1 because child 0 was just marked green; children beyond the
					// visible ones are null and skipped.
					for(int i=1;i<ItemCnt;i++)
					{
		    			tv1 = (TextView)lv.getChildAt (i);
		    			if (tv1 != null)
		    			{
		    				tv1.setBackgroundResource(R.color.color_black);
		    			}
					}
    			}
    		}
    		// Posting the redraw after recoloring lets the new backgrounds be drawn.
    		mRefreshHandler.post (mRefreshList);
    	}
    }
    
    /**
     * Handles results from View_SiteInfo: code 1 inserts a new site and code 2 updates the
     * selected one. Both then schedule the list marking for the returned name. Results that are
     * not RESULT_OK, and code 3, are ignored.
     */
    protected void onActivityResult (int reqCode , int resCode , Intent data)
    {
    	super.onActivityResult (reqCode, resCode, data);
    	if(resCode == RESULT_OK && (reqCode == 1 || reqCode == 2))
    	{
			// The extras overwrite every field except m_ID, which keeps the id of the row chosen
			// before the edit.
			mCurrSite.m_SiteName = data.getStringExtra ("site_name");
			mCurrSite.m_SiteIP = data.getStringExtra ("site_ip");
			// A missing port extra becomes 0.
			mCurrSite.m_SitePort = data.getIntExtra ("site_port", 0);
			mCurrSite.m_UserID = data.getStringExtra ("user_id");
			mCurrSite.m_UserPwd = data.getStringExtra ("user_pwd");

			Log.i(DEBUG_TAG, "Return Intent : " + mCurrSite.m_SiteName +  "," + 
																		mCurrSite.m_SiteIP +  "," + 
																		mCurrSite.m_SitePort +  "," + 
																		mCurrSite.m_UserID +  "," + 
																		"****"
																		);
			if(reqCode == 1)
			{
				// 스트링 비교해서 중복 안되게 조절해야 한다 
				Log.i(DEBUG_TAG, "Add Result Detect");
				// Duplicate names are refused. site_Add runs only when no site has this name;
				// otherwise a dialog is shown and nothing is stored.
				Site tSite = mSiteMan.getSiteByName(mCurrSite.m_SiteName);
				if(tSite == null)
				{
					site_Add (mCurrSite.m_SiteName,
							mCurrSite.m_SiteIP,
							mCurrSite.m_SitePort,
							mCurrSite.m_UserID,
							mCurrSite.m_UserPwd
							);
				}
				else
				{
					new AlertDialog.Builder (this).setMessage ("The Site already exist.").setPositiveButton ("OK", null).show ();
				}
			}
			else if (reqCode == 2)
			{
				Log.i(DEBUG_TAG, "Modify Result Detect");
				site_Modify (mCurrSite.m_ID, mCurrSite.m_SiteName,
											mCurrSite.m_SiteIP,
											mCurrSite.m_SitePort,
											mCurrSite.m_UserID,
											mCurrSite.m_UserPwd
											);
			}
			// Set even for a refused duplicate, so the existing site of that name gets marked.
			_CurrSiteName = mCurrSite.m_SiteName;
			Log.i(DEBUG_TAG, "Modify End");
			mbFirstCheck = true;
        	// Reuses the timer from onCreate; the new task fires once, 100 ms later.
        	_FirstCheckTimer.schedule (new FirstCheckTimer (), 100, 100);
    	}
    }
    
    @Override  
    protected void onRestoreInstanceState (Bundle savedInstanceState)
    {
    	Log.i("Han", "onRestoreInstanceState");
    }
    
    /**
     * Recolors every visible row, green for the clicked position and black for the others. Then it
     * loads into mCurrSite the site whose name is the clicked row's text.
     */
    @Override
    protected void onListItemClick (ListView l , View v , int position , long id)
    {
		Log.i("Han", "onListItemClick pos: " + position + " , id: " + id + " : " + v.getId ());
		int index;
		TextView tv;
		int listCnt = l.getCount();

		// unclick old item
		for(index=0;index<listCnt;index++)
		{
			// Same position-to-child mapping as in SetListSelect; off-screen rows are skipped.
			tv = (TextView)l.getChildAt (index - l.getFirstVisiblePosition ());
			if (tv != null)
			{
				if (index == position)
				{
					tv.setBackgroundResource(R.color.color_green);
				}
				else
				{
					tv.setBackgroundResource (R.color.color_black);
				}
			}
			Log.i(DEBUG_TAG, "Item : " + l.getItemAtPosition (index));
		}
		
		
		// click current item
		if(position < listCnt)
		{
			// The row text is the site name used for the lookup below.
			TextView sel_tv = (TextView)l.getChildAt (position - l.getFirstVisiblePosition ());
			String site_name = sel_tv.getText ().toString ();
			
			Site tSite = mSiteMan.getSiteByName (site_name);
    		if (tSite != null)
    		{
				mCurrSite.m_ID = tSite.m_ID;
				mCurrSite.m_SiteName = tSite.m_SiteName;
				mCurrSite.m_SiteIP = tSite.m_SiteIP;
				mCurrSite.m_SitePort = tSite.m_SitePort;
				mCurrSite.m_UserID = tSite.m_UserID;
				mCurrSite.m_UserPwd = tSite.m_UserPwd;
				Log.i(DEBUG_TAG, "Click Val : " + mCurrSite.m_SiteName +  "," + 
															mCurrSite.m_SiteIP +  "," + 
															mCurrSite.m_SitePort +  "," + 
															mCurrSite.m_UserID +  "," + 
															"****"
															);
    		}
		}
    }
    
    /**
     * Rebuilds mSiteMan and the list adapter from every row of the site table, in ascending id
     * order. An empty table clears the adapter. It opens and closes its own database handle on
     * each call.
     */
    public void SiteList_Load ()
    {
    	// remove all items
    	mSiteMan.siteDeleteAll ();
    	
    	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder ();
		queryBuilder.setTables (TableInfo.TABLE_NAME);
    	
		SQLiteDatabase db = mDatabase.getReadableDatabase ();
		
		String[] asColumnsToReturn = { 	
										MobiDVRDB.TableInfo.TABLE_NAME + "." + BaseColumns._ID,
										MobiDVRDB.TableInfo.TABLE_NAME + "." + TableInfo.TITLE_SITE_NAME,
										MobiDVRDB.TableInfo.TABLE_NAME + "." + TableInfo.TITLE_SITE_IP,
										MobiDVRDB.TableInfo.TABLE_NAME + "." + TableInfo.TITLE_SITE_PORT,
										MobiDVRDB.TableInfo.TABLE_NAME + "." + TableInfo.TITLE_USER_ID,
										MobiDVRDB.TableInfo.TABLE_NAME + "." + TableInfo.TITLE_USER_PWD
										};
	    Cursor c = queryBuilder.query (
	    		db,										/* database*/
				asColumnsToReturn,						/* returned columns */
				null,									/* selection */
				null,									/* like 에 잡힌 값에 해당된다 */
				null,									/* group by */
				null,									/* having */
				MobiDVRDB.TableInfo.DEFAULT_SORT_ORDER  /* sort order */
		);
	    
	    // moveToFirst is false for an empty result, which sends control to the no-data branch.
	    if(c.moveToFirst ())
		{
	    	// insert site info into array
			int site_cnt = c.getCount ();
			Site site;
			for (int i=0; i<site_cnt; i++)
			{
				site = new Site ();
				site.m_ID = c.getInt (c.getColumnIndex (BaseColumns._ID));
				site.m_SiteName = c.getString (c.getColumnIndex (TableInfo.TITLE_SITE_NAME));
				site.m_SiteIP = c.getString (c.getColumnIndex (TableInfo.TITLE_SITE_IP));
				site.m_SitePort = c.getInt (c.getColumnIndex (TableInfo.TITLE_SITE_PORT));
				site.m_UserID = c.getString (c.getColumnIndex (TableInfo.TITLE_USER_ID));
				site.m_UserPwd = c.getString (c.getColumnIndex (TableInfo.TITLE_USER_PWD));
				
				Log.i(DEBUG_TAG, "Site Info : " + site.m_ID + ", " + site.m_SiteName);
				
				mSiteMan.siteAdd (site);
	            // Advances after each read, so the loop reads exactly site_cnt rows.
	            c.moveToNext();
			}
			
			// Sized to the row count for mSiteMan.getName to fill. These strings become the row
			// texts that onListItemClick looks up by name.
			String[] items = new String [site_cnt];
			mSiteMan.getName (items);
			
			Log.i(DEBUG_TAG, "List Cnt " + site_cnt);
			// R.layout.textview makes each row a TextView, which the casts in SetListSelect and
			// onListItemClick rely on.
			ArrayAdapter<String> arraylist = new ArrayAdapter<String> ( this, R.layout.textview, items );
			
	        setListAdapter (arraylist);
		}
		else
		{
			Log.i(DEBUG_TAG, "There is no data");
	        setListAdapter (null);
		}
	    
		c.close ();
		db.close ();

    }
    
    /**
     * Only logs; rows are already written by site_Add, site_Modify and site_Delete.
     */
    public void SiteList_Save ()
    {
    	Log.i(DEBUG_TAG, "don't have to save in Database Engine");
    }
    
    /**
     * Deletes the row whose id belongs to a site held in mSiteMan, and reloads the list on
     * success. An id not held there, such as 0 after the list was emptied, is only logged.
     */
    public void site_Delete (int site_id)
    {
		Site site = mSiteMan.getSite (site_id);
    	if(site != null)
    	{
			SQLiteDatabase db = mDatabase.getWritableDatabase ();
			// delete returns the number of rows removed, so 0 means no row had that id.
			int del_res = db.delete (TableInfo.TABLE_NAME, BaseColumns._ID + "=?", new String[]{ Integer.toString (site.m_ID)});
			db.close ();
			
			if(del_res > 0)
			{
				Log.i(DEBUG_TAG, "in SiteDelete , deletion success ");
				SiteList_Load ();
			}
			else
			{
				Log.i(DEBUG_TAG, "in SiteDelete , deletion Fail ");
			}
    	}
    	else
    	{
			Log.i(DEBUG_TAG, "in SiteList , cannot find site " + site_id);
    	}
    }
    
    /**
     * Empties the table; a null where clause matches every row. Deleting from an empty table
     * returns 0, so it logs failure and skips the reload.
     */
    public void site_DeleteAll ()
    {
		SQLiteDatabase db = mDatabase.getWritableDatabase ();
		int del_res = db.delete (TableInfo.TABLE_NAME, null, null);
		db.close ();
		
		if(del_res > 0)
		{
			Log.i(DEBUG_TAG, "SiteDeleteAll success");
			SiteList_Load ();
		}
		else
		{
			Log.i(DEBUG_TAG, "SiteDeleteAll Fail");
		}
    }
    
    /**
     * Inserts a new row with the given fields and reloads the list on success; the table assigns
     * the id.
     */
    public void site_Add (String site_name,
			String site_ip,
			int		site_port,
			String user_id,
			String user_pwd)
    {
		ContentValues values = new ContentValues ();
		
		values.put(MobiDVRDB.TableInfo.TITLE_SITE_NAME, site_name);
		values.put(MobiDVRDB.TableInfo.TITLE_SITE_IP, site_ip);
		values.put(MobiDVRDB.TableInfo.TITLE_SITE_PORT, Integer.toString(site_port));
		values.put(MobiDVRDB.TableInfo.TITLE_USER_ID, user_id);
		values.put(MobiDVRDB.TableInfo.TITLE_USER_PWD, user_pwd);
		
		SQLiteDatabase db = mDatabase.getWritableDatabase ();
		// insert returns the new row id, or -1 when it fails.
		long ins_res = db.insert(MobiDVRDB.TableInfo.TABLE_NAME, null, values);
		db.close ();
		
		if(ins_res >= 0)
		{
			Log.i(DEBUG_TAG, "Site Add Success");
			Log.i(DEBUG_TAG, "Addval : " + site_name +  "," + site_ip +  "," + site_port +  "," + user_id +  "," + "****");
			SiteList_Load ();
		}
		else
		{
			Log.i(DEBUG_TAG, "Site Add Fail");
		}
    }
    
    /**
     * Updates the row with site_id to the given fields. When 0 rows change, no row had that id and
     * the list is not reloaded.
     */
    public void site_Modify (int site_id,
											String site_name,
											String site_ip,
											int		site_port,
											String user_id,
											String user_pwd)
    {
		ContentValues values = new ContentValues ();
		
		values.put(MobiDVRDB.TableInfo.TITLE_SITE_NAME, site_name);
		values.put(MobiDVRDB.TableInfo.TITLE_SITE_IP, site_ip);
		values.put(MobiDVRDB.TableInfo.TITLE_SITE_PORT, site_port);
		values.put(MobiDVRDB.TableInfo.TITLE_USER_ID, user_id);
		values.put(MobiDVRDB.TableInfo.TITLE_USER_PWD, user_pwd);
		
		SQLiteDatabase db = mDatabase.getWritableDatabase ();
		int mod_res = db.update(MobiDVRDB.TableInfo.TABLE_NAME, values, BaseColumns._ID + "=?", new String[]{ Integer.toString (site_id) });
		db.close ();
		
		if(mod_res > 0)
		{
			Log.i(DEBUG_TAG, "Site Modify Success");
			SiteList_Load ();
		}
		else
		{
			Log.i(DEBUG_TAG, "Site Modify Fail");
		}
    }

	 @Override
	 public void onStart() {
			Log.i("Han", "onStart");
	      super.onStart();
	     // The activity is about to become visible.
		   Log.i(DEBUG_TAG, "OnStart");
	 }
	 
	 @Override
	 public void onRestart() {
	      super.onRestart();
	      // The activity is about to become visible.
		   Log.i(DEBUG_TAG, "onRestart");
	 }
	 
	 @Override
	 public void onResume() {
	      super.onResume();
	        // The activity has become visible (it is now "resumed").
		   Log.i(DEBUG_TAG, "onResume");
	 }
	 @Override
	 public void onPause() {
	        super.onPause();
	        // Another activity is taking focus (this activity is about to be "paused").
		   Log.i(DEBUG_TAG, "onPause");
	 }
	 @Override
	 public void onStop() {
	      super.onStop();
	    // The activity is no longer visible (it is now "stopped")
		   Log.i(DEBUG_TAG, "onStop");
	 }

	 @Override
	 protected void onDestroy() {
	      super.onDestroy();
	    // The activity is about to be destroyed.
		   Log.i(DEBUG_TAG, "onDestroy");

			SiteList_Save ();
			// Cancelling drops any FirstCheckTimer task still pending, so none posts to a
			// destroyed list.
			_FirstCheckTimer.cancel ();
			
			mSiteMan.siteDeleteAll ();
			
			if(mCurrSite != null)
			{
				mCurrSite = null;
			}
			
			if(mDatabase != null)
			{
				// Releases any database the helper still holds open.
				mDatabase.close ();
			}

	 }
    
}
