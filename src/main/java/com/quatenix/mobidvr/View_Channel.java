/*
 * Shows live JPEG video from a remote recorder over one TCP connection, and uses a 16-button grid
 * either to pick a channel or to drive PTZ moves. onCreate reads the site and login details from
 * the Intent, builds the portrait screen and calls open(). open() starts three things: OpenThread,
 * which runs TryConnect (an optional DDNS lookup, the socket, then four request packets);
 * recv_thread, which waits for the connect attempt to end and then reads header and body packets;
 * and a one-second Timer that turns state changes into status text. The receive thread stores
 * results in fields and posts Runnables to mHandler, so views change only on the UI thread. Every
 * write goes through SendStreamData on a single-thread executor, and disconnect() closes the
 * channel and tears the socket down through CleanConnection.
 */
package com.quatenix.mobidvr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class View_Channel extends Activity {
	public static final String DEBUG_TAG = "View_Channel";

	/**
	 * Holds one of the STATE_* codes below. SetCurrState writes it from the UI, open and receive
	 * threads, and OneSecTimer reads it on the timer thread.
	 */
	public int mCurrState = 0;
	
	/**
	 * OneSecTimer maps each code to a status string. ChangeChannel ignores taps in states 0, 3, 4
	 * and 5, so NO_CAMERA and NO_PERMIT still let the user switch channels.
	 */
	public static final int STATE_DISCONN			= 0;
	public static final int STATE_TRY_CONN			= 1;
	public static final int STATE_CONNECTED			= 2;	
	public static final int STATE_UNREGISTER_USER	= 3;	
	public static final int STATE_LOGIN_FAIL		= 4;	
	public static final int STATE_WRONG_PWD			= 5;	
	public static final int STATE_NO_CAMERA			= 6;
	public static final int STATE_NO_PERMIT			= 7;
	
	/**
	 * Dirty flag. SetCurrState raises it and ChangeCurrState clears it, so the timer rebuilds the
	 * status text once per change rather than every second.
	 */
	public boolean bCurrStateChange = false;
	
	/**
	 * Only records the state; no view is touched here. The next OneSecTimer tick, up to a second
	 * later, builds the text and posts the refresh. Several calls between two ticks collapse into
	 * the last one, e.g. LOGIN_FAIL followed by WRONG_PWD shows only "Wrong Password".
	 */
	public void SetCurrState(int curr_state) { 
		mCurrState = curr_state; 
		bCurrStateChange = true;
		Log.i("Han", "SetCurrState : " +  mCurrState);
	}
	
	/**
	 * Test-and-clear: returns true once for each batch of SetCurrState calls, then false until the
	 * next call.
	 */
	public boolean ChangeCurrState() {
		boolean bRes = false;
		if(bCurrStateChange == true) {
			bCurrStateChange = false;
			bRes = true;
		}
		return bRes;
	}
	
	/**
	 * Must run on the UI thread; the timer reaches it through mTimerHandler. The text views exist
	 * only in the portrait layout (mCurrOrient 0) and are null in landscape, which is why every
	 * use is null-checked. The PTZ overlays are invalidated only when the channel supports PTZ and
	 * the grid is in PTZ mode.
	 */
	public void RefreshScreen() {
		if(mCurrOrient == 0) {
			// strCH and strState are built on the timer thread by OneSecTimer just before it posts
			// this refresh.
			if(dispConnectedCH != null) dispConnectedCH.setText(strCH);
			if(dispNetworkState != null) dispNetworkState.setText(strState);
			if(dispConnectedCH != null) dispConnectedCH.invalidate();
			if(dispNetworkState != null) dispNetworkState.invalidate();

			if(dispTimeStamp != null) dispTimeStamp.invalidate();
			if(dispResoltion != null) dispResoltion.invalidate();
			if(dispBottomPad != null) dispBottomPad.invalidate();
		}

		if(dispView != null) {
			Log.i("Han", "dispView.invalidate();");
		    dispView.invalidate();
		    Log.i("Han", "dispView.invalidate(); 2");
		}
		
		if(bPTZ_CH == true) {
			if(viewPTZLogo != null) viewPTZLogo.invalidate();			
			if(bModePTZ) {
				if(viewPTZAct_Center != null) viewPTZAct_Center.invalidate();
				if(viewPTZAct_Left != null) viewPTZAct_Left.invalidate();
				if(viewPTZAct_Right != null) viewPTZAct_Right.invalidate();
				if(viewPTZAct_Up != null) viewPTZAct_Up.invalidate();
				if(viewPTZAct_Down != null) viewPTZAct_Down.invalidate();
				if(viewPTZAct_UpLeft != null) viewPTZAct_UpLeft.invalidate();
				if(viewPTZAct_UpRight != null) viewPTZAct_UpRight.invalidate();
				if(viewPTZAct_DownLeft != null) viewPTZAct_DownLeft.invalidate();
				if(viewPTZAct_DownRight != null) viewPTZAct_DownRight.invalidate();
			}
		}
	}
	
	/**
	 * Inflates the layout for the orientation and rebinds every view field to it. Portrait finds
	 * all views, wires the video touch, fills mBtnList and labels the grid through MakeButton.
	 * Landscape keeps only the video view and nulls the rest, so the null checks in RefreshScreen
	 * and DrawFrame skip views the wide layout lacks.
	 */
	public void MakeScreen(boolean bPortrait) {
					
		if(bPortrait == true) {
			dispView = null;
			mCurrOrient = 0;
			setContentView(R.layout.siteview);
			
			dispConnectedCH = (TextView)findViewById(R.id.label_conn_channel);
			dispNetworkState = (TextView)findViewById(R.id.label_connstate);
			dispTimeStamp = (TextView)findViewById(R.id.label_time_stamp);
			dispResoltion = (TextView)findViewById(R.id.label_resolution);
			dispBottomPad = (TextView)findViewById(R.id.label_pad_bottom);		
			
		    dispView = (ImageView)findViewById(R.id.ImageView_Video);
			// Returning true consumes the gesture, so the view keeps getting the later events,
			// including the ACTION_UP that Check_DispView acts on.
			dispView.setOnTouchListener(new OnTouchListener() {
							@Override 
							public boolean onTouch(View v, MotionEvent event) {
								Check_DispView(event.getAction( ) );
								return true;
							}
						});
		    
		    viewPTZLogo = (ImageView)findViewById(R.id.ImageView_PTZLogo);
		    viewPTZAct_Center = (ImageView)findViewById(R.id.PTZActionImage_Center);
		    viewPTZAct_Left = (ImageView)findViewById(R.id.PTZActionImage_Left);
			viewPTZAct_Right = (ImageView)findViewById(R.id.PTZActionImage_Right);
			viewPTZAct_Up = (ImageView)findViewById(R.id.PTZActionImage_Up);
			viewPTZAct_Down = (ImageView)findViewById(R.id.PTZActionImage_Down);
			viewPTZAct_UpLeft = (ImageView)findViewById(R.id.PTZActionImage_UpLeft);
			viewPTZAct_UpRight = (ImageView)findViewById(R.id.PTZActionImage_UpRight);
			viewPTZAct_DownLeft = (ImageView)findViewById(R.id.PTZActionImage_DownLeft);
			viewPTZAct_DownRight = (ImageView)findViewById(R.id.PTZActionImage_DownRight);

			mBtn_01 = (Button)findViewById(R.id.Button01);
			mBtn_02 = (Button)findViewById(R.id.Button02);
			mBtn_03 = (Button)findViewById(R.id.Button03);
			mBtn_04 = (Button)findViewById(R.id.Button04);
			mBtn_05 = (Button)findViewById(R.id.Button05);
			mBtn_06 = (Button)findViewById(R.id.Button06);
			mBtn_07 = (Button)findViewById(R.id.Button07);
			mBtn_08 = (Button)findViewById(R.id.Button08);
			mBtn_09 = (Button)findViewById(R.id.Button09);
			mBtn_10 = (Button)findViewById(R.id.Button10);
			mBtn_11 = (Button)findViewById(R.id.Button11);
			mBtn_12 = (Button)findViewById(R.id.Button12);
			mBtn_13 = (Button)findViewById(R.id.Button13);
			mBtn_14 = (Button)findViewById(R.id.Button14);
			mBtn_15 = (Button)findViewById(R.id.Button15);
			mBtn_16 = (Button)findViewById(R.id.Button16);
			
			// Index i holds the button for grid cell i+1. MakeButton, ChangeChannel,
			// mReceiveOpenCH and ActionProc_PTZ all index this array by a zero-based channel or
			// PTZ slot. The array is allocated in onCreate before the first MakeScreen(true).
			mBtnList[0] = mBtn_01;
			mBtnList[1] = mBtn_02;
			mBtnList[2] = mBtn_03;
			mBtnList[3] = mBtn_04;
			mBtnList[4] = mBtn_05;
			mBtnList[5] = mBtn_06;
			mBtnList[6] = mBtn_07;
			mBtnList[7] = mBtn_08;
			mBtnList[8] = mBtn_09;
			mBtnList[9] = mBtn_10;
			mBtnList[10] = mBtn_11;
			mBtnList[11] = mBtn_12;
			mBtnList[12] = mBtn_13;
			mBtnList[13] = mBtn_14;
			mBtnList[14] = mBtn_15;
			mBtnList[15] = mBtn_16;
			
			// Labels and listeners depend on bModePTZ, so a rotation back to portrait restores
			// whichever mode was active.
			MakeButton();
			Log.i("Han", "MakeScreen!!!! Portrait");
		}
		else {
			// Dereferences the portrait video view, so the portrait screen must have been built
			// first; onCreate does that with MakeScreen(true) before any rotation can arrive.
			dispView.setOnTouchListener(null);
			dispView = null;
			mCurrOrient = 1;			
			setContentView(R.layout.siteview_wide);
			
			dispView = (ImageView)findViewById(R.id.ImageView_Video_Wide);
			Log.i("Han", "MakeScreen!!!! Landscape");
		    
			// mBtnList keeps its entries here. ChangeChannel and mReceiveOpenCH check mCurrOrient
			// before touching buttons.
			dispConnectedCH = null;
			dispNetworkState = null;
			dispTimeStamp = null;
			dispResoltion = null;
			dispBottomPad = null;			
			viewPTZLogo = null;
		    viewPTZAct_Center = null;
		    viewPTZAct_Left = null;
			viewPTZAct_Right = null;
			viewPTZAct_Up = null;
			viewPTZAct_Down = null;
			viewPTZAct_UpLeft = null;
			viewPTZAct_UpRight = null;
			viewPTZAct_DownLeft = null;
			viewPTZAct_DownRight = null;
			
			mBtn_01 = null;
			mBtn_02 = null;
			mBtn_03 = null;
			mBtn_04 = null;
			mBtn_05 = null;
			mBtn_06 = null;
			mBtn_07 = null;
			mBtn_08 = null;
			mBtn_09 = null;
			mBtn_10 = null;
			mBtn_11 = null;
			mBtn_12 = null;
			mBtn_13 = null;
			mBtn_14 = null;
			mBtn_15 = null;
			mBtn_16 = null;
			
			Log.i("Han", "MakeScreen!!!! End");
		}
	}
	
	/**
	 * Rebuilds the 16-button grid for the current mode and needs the portrait buttons to be bound.
	 * In PTZ mode, labels come from the ptzBtnLabel string array (at least 16 entries are read),
	 * backgrounds come from mResID_PTZ_Up, and each button sends its slot index to ActionProc_PTZ.
	 * In channel mode, buttons are numbered up to mCHMax, the current channel is highlighted, and
	 * each button sends its index to ChangeChannel.
	 */
	public void MakeButton() {
		Log.i("Han", "MakeButton  " +  bModePTZ);
	
		if(bModePTZ == true) {			
			String[] strPTZLabel = getResources().getStringArray(R.array.ptzBtnLabel);
			for (int i = 0; i < 16; i++) {
				mBtnList[i].setText(strPTZLabel[i]);
				mBtnList[i].setBackgroundDrawable(getResources().getDrawable(mResID_PTZ_Up[i]));
				// Clears every listener first. The per-button assignments below then leave each
				// button with exactly one listener for the current mode.
				mBtnList[i].setOnTouchListener(null);
			}
		
			// Slot numbers follow grid order. ActionProc_PTZ turns each slot into a PTZ command,
			// treats slot 3 as exit and slot 5 as a stop-only centre key.
			mBtn_01.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(0, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_02.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(1, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_03.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(2, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_04.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(3, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_05.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(4, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_06.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(5, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_07.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(6, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_08.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(7, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_09.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(8, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_10.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(9, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_11.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(10, event.getAction( ) );
					return true;
				}
			});
			mBtn_12.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(11, event.getAction( ) );
					return true;
				}
			});
			mBtn_13.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(12, event.getAction( ) );
					return true;
				}
			});
			mBtn_14.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(13, event.getAction( ) );
					return true;
				}
			});
			mBtn_15.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(14, event.getAction( ) );
					return true;
				}
			});
			mBtn_16.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ActionProc_PTZ(15, event.getAction( ) );
					return true;
				}
			});
		}
		else {
			// Example: with mCHMax 4, buttons 1 to 4 read "1" to "4" and the other twelve are
			// blank. The blank buttons still get listeners, but ChangeChannel ignores indexes at
			// or above mCHMax.
			for (int i = 0; i < MAX_CHANNEL; i++) {
				if(i < mCHMax) mBtnList[i].setText(Integer.toString(i + 1));
				else mBtnList[i].setText("");				
				mBtnList[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.chbtnnormal));
				mBtnList[i].setOnTouchListener(null);
			}
	
			// mCHCurr is -1 until a channel is chosen, so nothing is highlighted then. The range
			// test keeps the array index valid.
			if((mCHCurr >= 0) && (mCHCurr < MAX_CHANNEL))mBtnList[mCHCurr].setBackgroundDrawable(getResources().getDrawable(R.drawable.chbtnup));
			
			// Each listener passes its zero-based index and the raw action; ChangeChannel tells
			// presses from releases.
			mBtn_01.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(0, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_02.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(1, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_03.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(2, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_04.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(3, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_05.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(4, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_06.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(5, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_07.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(6, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_08.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(7, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_09.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(8, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_10.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(9, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_11.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(10, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_12.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(11, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_13.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(12, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_14.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(13, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_15.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(14, event.getAction( ) );
					return true;
				}
			});
			
			mBtn_16.setOnTouchListener(new OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) {
					ChangeChannel(15, event.getAction( ) );
					return true;
				}
			});
		}
	}
	
    /**
     * Both Handlers are created with the Activity on the UI thread, so Runnables posted from the
     * receive and timer threads run there. mHandler carries receive-thread results; mTimerHandler
     * carries OneSecTimer refreshes.
     */
    final Handler mHandler = new Handler();
    final Handler mTimerHandler = new Handler();

    // Create runnable for posting
    final Runnable mRefreshScreen = new Runnable() {
        public void run() {
            RefreshScreen();
        }
    };
    
    /**
     * Posted for each decoded frame, and by open() and ChangeChannel to show the logo while no
     * frame is available.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	DrawFrame();
        }
    };
    
    /**
     * Only logs; the version number is read directly from mOSVerNo wherever it is used.
     */
    final Runnable mReceiveOSInfo = new Runnable() {
    	public void run() {
    		Log.i("Han", "Recv OS Info : " + mOSVerNo);			
		}
    };
    
    final Runnable mReceiveProtoVer = new Runnable() {
    	public void run() {
    		Log.i("Han", "Recv Proto Ver : " + mProtoVerNo);			
		}
    };
    
    /**
     * Runs after the open-channel answer. It highlights the current button in portrait, then
     * decides whether the channel offers PTZ. The check is allowed when mProtoVerNo is at least
     * 2033, or when the hardware is type 0 with mOSVerNo at least 5022. Only then are both PTZ
     * flags reset and bPTZ_CH set, and only if the camera exists, is unlocked, mFunction[2] is 1
     * and a PTZ unit is present. When the check is not allowed, both flags keep their previous
     * values.
     */
    final Runnable mReceiveOpenCH = new Runnable() {
    	public void run() {
    		Log.i("Han", "Recv Open CH: " + mCHCurr);
    		// mCHCurr was set by the login handler before it sent the open request, so it is at
    		// least 0 here.
    		if(mCurrOrient == 0) mBtnList[mCHCurr].setBackgroundDrawable(getResources().getDrawable(R.drawable.chbtnup));
    		
    		boolean bPTZCheck = false;			
    		if(mProtoVerNo >= PROTO_VER_STL_IPC_MERGE) bPTZCheck = true;
    		else {
    			if((mHWType == HW_TYPE_STL_SOLO) && (mOSVerNo >= OS_VER_STL_PTZ_POSSIBLE)) bPTZCheck = true;
    		}
        	
    		if(bPTZCheck == true) {
        		bPTZ_CH = false;
        		bModePTZ = false;
        		
        		if(		(mExistCamera[mCHCurr] == 1) && 
        				(mLockPermit[mCHCurr] == 0) && 
        				(mFunction[2] == 1) && 
        				(mExistPTZ[mCHCurr] == 1)) {
        			bPTZ_CH = true;
        		}
    		}
		}
    };
    
    /**
     * Runs once the channel count is known. It relabels the grid and resets every background, so
     * no button is highlighted until the open-channel answer arrives.
     */
    final Runnable mReceiveHWInfo = new Runnable() {
    	public void run() {
    		Log.i("Han", "Recv HW Info : " + mCHMax);			

	    	for(int i = 0; i < MAX_CHANNEL; i++) {
				if(i < mCHMax) mBtnList[i].setText(Integer.toString(i + 1));
				else mBtnList[i].setText("");					
				mBtnList[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.chbtnnormal));
			}
		}
    };
    
	private Intent mRecvIntent;
	/**
	 * 0 means the portrait layout is active and 1 the wide one. MakeScreen sets it, and
	 * ChangeChannel, DrawFrame and RefreshScreen branch on it.
	 */
	int mCurrOrient = 0;
    
    /**
     * One socket and its two streams, shared by Check_DDNS, TryConnect, recv_thread,
     * SendStreamData and CleanConnection. Check_DDNS uses the same fields for the lookup
     * connection and nulls them before TryConnect opens the real one.
     */
    private Socket _conn = null;
    private InputStream _in = null;
    private OutputStream _out = null;

    private Thread _open_thread = null;
    private Thread _recv_thread = null;
    /**
     * Serialises every socket write on one worker thread. It lives across reconnects and is shut
     * down only in onDestroy.
     */
    private final ExecutorService _send_executor = Executors.newSingleThreadExecutor();
        
    private boolean _bFirstOpen = true;
    
    /**
     * Flags shared across the UI, open, receive and timer threads. _isTryConnecting is true from
     * open() until TryConnect returns, and the receive thread waits on it. _isConnected turns true
     * once the socket streams exist. _userDisconnected stops a read failure caused by our own
     * close from being reported as STATE_DISCONN. _isRunningRecvThread controls the receive loops.
     */
    private volatile boolean _isConnected = false;
    private volatile boolean _userDisconnected = false;
    private volatile boolean _isTryConnecting = false;
    private volatile boolean _isRunningRecvThread = false;
    private volatile boolean _isRunningConnectionThread = false;
    
    /**
     * Copied into every login packet by RequestLogin.
     */
    protected byte _oem_code = _DEF_OEM_CODE;
        
    /**
     * Created by open() or ChangeChannel and cancelled by disconnect(), so exactly one is meant to
     * be running while the screen is in use.
     */
    private Timer _oneSecTimer = null;
    
	/**
	 * Frame size taken from the last video packet; the defaults apply until one arrives. DrawFrame
	 * formats it into the resolution label.
	 */
	protected int _displayWidth = 320;
	protected int _displayHeight = 240;
	/**
	 * The last time and size written to the labels, so DrawFrame rewrites text only when they
	 * change. Setting them to 0 forces the next frame to rewrite the labels.
	 */
	protected int oldTime = 0;
	protected int oldWd = 0;
	protected int oldHt = 0;
	
	/**
	 * Packed decimal values from the video packet: yyyymmdd for the date and hhmmss for the time.
	 * DrawFrame splits them into fields.
	 */
	protected int currDate = 0;	
	protected int currTime = 0;
	protected String strTime = "";
	protected String strResolution = "";
		
	/**
	 * Defaults only. onCreate replaces all five with Intent extras, and a missing port extra
	 * becomes 0.
	 */
	private String mSiteName = "test";
	private String mSiteIP = "203.0.113.10";
	private int mSitePort = 9011;
	private String mUserID = "admin";
	private String mUserPwd = "PASSWORD_PLACEHOLDER";
	
	/**
	 * mHWType and mCHMax come from the hardware-info answer. mCHCurr is a zero-based channel; -1
	 * means none is chosen yet, and the login handler then picks the first usable one.
	 */
	private int mHWType = HW_TYPE_STL_SOLO;
	private int mCHMax = 0;
	private int mCHCurr = -1;
		
	/**
	 * The four OS version bytes are combined as digits, e.g. 5,0,2,2 becomes 5*1000+0*100+2*10+2 =
	 * 5022, which is compared with the OS_VER_* limits.
	 */
	private byte mOS_Release = 0;
	private byte mOS_Major = 0;
	private byte mOS_Minor = 0;
	private byte mOS_Revision = 0;
	private int mOSVerNo = 0;
	
	/**
	 * The protocol version is built the same way and compared with PROTO_VER_STL_IPC_MERGE.
	 */
	private byte mProto_Release = 0;
	private byte mProto_Major = 0;
	private byte mProto_Minor = 0;
	private byte mProto_Revision = 0;
	private int mProtoVerNo = 0;

	/**
	 * Per-channel 0/1 flags unpacked from the login answer: camera present, PTZ present, locked (1
	 * means no access) and function bits. They are indexed by zero-based channel.
	 */
	private int[] mExistCamera = new int[MAX_CHANNEL];
	private int[] mExistPTZ = new int[MAX_CHANNEL];
	private int[] mLockPermit = new int[MAX_CHANNEL];
	private int[] mFunction = new int[MAX_CHANNEL];
	
    public static final int HW_TYPE_STL_SOLO 		= 0;
    public static final int HW_TYPE_STL_IPC 		= 11;
    
    /**
     * Thresholds on the digit-combined version numbers. They gate the PTZ check in mReceiveOpenCH
     * and the mask unpacking in the login handler.
     */
    public static final int OS_VER_STL_PTZ_POSSIBLE 		= 5022;
    public static final int OS_VER_STL_USER_AUTHORITY 	= 5020;
    public static final int PROTO_VER_STL_IPC_MERGE 		= 2033;
    
	/**
	 * Written by OneSecTimer on the timer thread and shown by RefreshScreen in portrait only.
	 */
	public String strState = "";
	public String strCH = "";
		
	private Button mBtn_01 = null;
	private Button mBtn_02 = null;
	private Button mBtn_03 = null;
	private Button mBtn_04 = null;
	
	private Button mBtn_05 = null;
	private Button mBtn_06 = null;
	private Button mBtn_07 = null;
	private Button mBtn_08 = null;
	
	private Button mBtn_09 = null;
	private Button mBtn_10 = null;
	private Button mBtn_11 = null;
	private Button mBtn_12 = null;
	
	private Button mBtn_13 = null;
	private Button mBtn_14 = null;
	private Button mBtn_15 = null;
	private Button mBtn_16 = null;
	
	/**
	 * Holds the 16 grid buttons in cell order; it is sized MAX_CHANNEL in onCreate.
	 */
	private Button[] mBtnList = null;	
	
	/**
	 * Drawable ids for each PTZ slot in its normal and pressed states, indexed like mBtnList.
	 */
	public int[] mResID_PTZ_Up = null;
	public int[] mResID_PTZ_Dn = null;
	
	public ImageView dispView = null;
	public ImageView viewPTZLogo = null;
	public ImageView viewPTZAct_Center = null;
	public ImageView viewPTZAct_Left = null;
	public ImageView viewPTZAct_Right = null;
	public ImageView viewPTZAct_Up = null;
	public ImageView viewPTZAct_Down = null;
	public ImageView viewPTZAct_UpLeft = null;
	public ImageView viewPTZAct_UpRight = null;
	public ImageView viewPTZAct_DownLeft = null;
	public ImageView viewPTZAct_DownRight = null;
	
	/**
	 * The newest decoded frame, set by the receive thread. null makes DrawFrame show the logo
	 * instead.
	 */
	public Bitmap _bmp_Video = null;
	public Bitmap _bmp_PTZLogo = null;
	public Bitmap _bmp_PTZAct_Iris_Open = null;
	public Bitmap _bmp_PTZAct_Iris_Close = null;
	public Bitmap _bmp_PTZAct_Focus_In = null;
	public Bitmap _bmp_PTZAct_Focus_Out = null;
	public Bitmap _bmp_PTZAct_Zoom_In = null;
	public Bitmap _bmp_PTZAct_Zoom_Out = null;
	public Bitmap _bmp_PTZAct_Left = null;
	public Bitmap _bmp_PTZAct_Right = null;
	public Bitmap _bmp_PTZAct_Up = null;
	public Bitmap _bmp_PTZAct_Down = null;
	public Bitmap _bmp_PTZAct_UpLeft = null;
	public Bitmap _bmp_PTZAct_UpRight = null;
	public Bitmap _bmp_PTZAct_DownLeft = null;
	public Bitmap _bmp_PTZAct_DownRight = null;

	public TextView dispConnectedCH = null;
	public TextView dispNetworkState = null;
	public TextView dispTimeStamp = null;
	public TextView dispResoltion = null;
	public TextView dispBottomPad = null;
	
	/**
	 * Sizes the per-channel arrays and the button grid. The login masks are 32-bit, but only their
	 * top 16 bits are read.
	 */
	public static final int MAX_CHANNEL = 16;
	public static final byte _DEF_OEM_CODE = 0x01;
		
	/**
	 * Runs on the Timer thread once a second and does work only after a state change. It builds
	 * strCH and strState and then posts RefreshScreen. The site name is cut to 6 characters, so a
	 * 9-letter name shows only its first six, followed by the 1-based channel, e.g. "[CH.3]" for
	 * mCHCurr 2. While mCHCurr is -1 this shows "CH.0".
	 */
	public class OneSecTimer extends TimerTask {
		public void run() {
			if(ChangeCurrState() == true) {
				Log.i("Han", "Change State : " + mCurrState);
				int ch_no = mCHCurr + 1;				
				if(mSiteName.length() > 6) mSiteName = mSiteName.substring(0, 6);
				strCH = mSiteName + " [CH." + ch_no + "]";
				
				switch(mCurrState) {
				case STATE_DISCONN:				
					{
						strState = "Disconnected";
					}
					break;
				case STATE_TRY_CONN:				
					{
						strState = "Trying to connect";
					}
					break;
				case STATE_CONNECTED:				
					{
						strState = "Connected";
					}
					break;
				case STATE_UNREGISTER_USER:			
					{	
						strState = "Unregistered User";
					}
					break;
				case STATE_LOGIN_FAIL:		
					{
						strState = "Login Failed";
					}
					break;
				case STATE_WRONG_PWD:		
					{
						strState = "Wrong Password";
					}
					break;
				case STATE_NO_CAMERA:		
					{
						strState = "No Camera";
					}
					break;
				case STATE_NO_PERMIT:		
					{
						strState = "No Permission";
					}
					break;
				}		
			
				if(mCurrState == STATE_TRY_CONN) {
					Log.i("Han", "Try Connect!"); 
				}
				else if(mCurrState == STATE_CONNECTED) {
					Log.i("Han", "Connected!");  
				}
				else {
					// Any state other than trying or connected drops the last frame, so DrawFrame
					// shows the logo the next time it runs.
					_bmp_Video = null;
				}
				Log.i("Han", "Change State : " + strState);
				
				// Views may only change on the UI thread, so the refresh is posted rather than
				// called.
				mTimerHandler.post(mRefreshScreen);
			}
		}
	}
			
	/**
	 * Runs TryConnect on its own thread because Android does not allow network calls on the main
	 * thread.
	 */
	class OpenThread implements Runnable {
		public void run() {
			TryConnect();
		}
	}
	
	/**
	 * First asks Check_DDNS for an address and falls back to mSiteIP when it gets none. Then it
	 * opens the socket, stores the streams and sends the HW-info, protocol-version, OS-info and
	 * login requests in that order; the answers are handled by recv_thread. Both outcomes end by
	 * clearing _isTryConnecting, which releases the waiting receive thread. It returns true only
	 * when the requests were sent.
	 */
	public boolean TryConnect() {
		String realIP = Check_DDNS(mSiteIP);
		String tryIP = "";

		// Check_DDNS returns an empty string when the lookup fails or the reply has no address, so
		// the configured value is used as is.
		if("".equals(realIP)) tryIP = mSiteIP;
		else tryIP = realIP;
	
		Log.i("Han", "TryConnect " + tryIP);
		SetCurrState(STATE_TRY_CONN);
		
		boolean bRes = false;
		try {
			 _conn = new Socket(tryIP, mSitePort);
			 
			 if(_conn == null) {
				 Log.i("Han", "in TryConnect Socket Create Fail: " + tryIP);
				 SetCurrState(STATE_DISCONN);
			 }
			 else {
				 // The streams are kept in fields so recv_thread and SendStreamData can use them.
				 _in = _conn.getInputStream();
				 _out = _conn.getOutputStream();
					    
                 // Must be set before the requests below, because every Request* method returns
                 // without sending while _isConnected is false.
                 _isConnected = true;  
                 
                 // The login answer handler reads mProtoVerNo, mHWType and mOSVerNo, and these are
                 // filled by the answers to the three requests sent first.
                 RequestHWInfo();
                 RequestProtoVer();
                 RequestOSInfo();
                 RequestLogin();

                 bRes = true;
			 }
		}
		catch (Exception e){
			// Host resolution or connect errors land here. _isConnected stays false, so the
			// receive thread ends as soon as its wait is over.
			SetCurrState(STATE_DISCONN);
			Log.i("Han", "Socket Create Error Exception!" + e.getMessage() + "," + tryIP);
		}
		
		_isTryConnecting = false;
		return bRes;
	}
	
	/**
	 * Starts the receive thread at once; its run() waits until the connect attempt has finished.
	 */
	public boolean startRead() {
        _isRunningRecvThread = true;
        _recv_thread = new Thread(new recv_thread());
        _recv_thread.start();
            
        return true;
	}
	
	/**
	 * synchronized, so callers on the UI and receive threads cannot interleave packets. The caller
	 * blocks until the worker has written all _len bytes. It returns _len on success and -1 when
	 * there is no stream or the write fails, and a failure also sets STATE_DISCONN.
	 */
	public synchronized int SendStreamData(final byte[] _data, final int _len)
	{
		if(_out == null) return -1;

		int res = -1;
			
		try {
			// the main thread may not use the network: the write runs on _send_executor, and is waited for
			res = _send_executor.submit(new Callable<Integer>() {
				public Integer call() throws IOException {
					_out.write(_data, 0, _len);
					return _len;
				}
			}).get();
			Log.i(DEBUG_TAG, "Send Data - req : " + _len);	
		} catch (Exception ex) { 
			Log.i(DEBUG_TAG, "Send Data Fail : " + ex.getMessage());
			SetCurrState(STATE_DISCONN);
		}

		return res;
	}
	
	public String Check_DDNS(String in_str) {
		String return_address = "";
		
		try {
			_conn = new Socket("ddns.example", 8245);
			
			if(_conn != null) {
				try {
					_out = _conn.getOutputStream();
					String req_ddns = "GET /req_ip.asp?mac_addr=" + in_str + " HTTP/1.0\r\n\r\n";
					_out.write(req_ddns.getBytes());
					
					_in = _conn.getInputStream();
					byte[] recvData = new byte[512];
					int readSize = _in.read(recvData, 0, 512);
						
					Log.i(DEBUG_TAG, "readSize = " + readSize);
					// The whole 512-byte buffer becomes a String, including zero bytes after
					// readSize; the markers bound the text that is kept.
					Log.i(DEBUG_TAG, "recvData = " + new String(recvData));
						
					// Only this first read is searched, so markers split across later TCP segments
					// are not found.
					if(readSize > 0) {
						String recvString = new String(recvData);
						int firstIndex = recvString.indexOf("<!--[[DDNS_REQIP");
						if(firstIndex >= 0) {
							String recvString2 = recvString.substring(firstIndex + 16); // skip the "<!--[[DDNS_REQIP" marker
							int lastIndex = recvString2.indexOf("]]-->");
							if(lastIndex >= 0) {
								return_address = recvString2.substring(0, lastIndex);
							}
						}
					}
						
					recvData = null;
					if(_in != null) {
						_in.close();
						Log.i(DEBUG_TAG, "_in.close()");
						_in = null;
					}
					
					if(_out != null) {
						_out.close();
						Log.i(DEBUG_TAG, "_out.close()");
						_out = null;
					}
					
					if(_conn != null) {
						_conn.close();
						Log.i(DEBUG_TAG, "_conn.close()");
						_conn = null;
					}
				} catch (Exception e){
					Log.i(DEBUG_TAG, "Socket Send Error Exception!" + e.getMessage());
				}
				// Closes the socket even when the inner block failed before its own close.
				if(_conn != null) _conn.close();
				_conn = null;
			}
		} catch (Exception e){
			Log.i(DEBUG_TAG, "Socket Connect Error Exception!" + e.getMessage());
		}
		return return_address;
	}
	
	/**
	 * Each Request* method follows the same pattern: return when not connected, let the command
	 * object size the buffer (GetLength) and fill it (MakePacketData), then send. The send result
	 * is ignored, because SendStreamData reports failure through the state.
	 */
	public void RequestLogin() {
	    if(_isConnected == false) return;
	    
	    Cmd_Req_Login reqLogin = new Cmd_Req_Login();
	    reqLogin._UserID = mUserID;
	    reqLogin._Password = mUserPwd;
	    reqLogin._oemInfo = _oem_code;
	    
	    // The password is masked in the log line.
	    Log.i(DEBUG_TAG, "Login : " + reqLogin._UserID + ",****," + reqLogin._oemInfo);
	    int sendSize = reqLogin.GetLength();
	    byte[] sendBuffer = new byte[sendSize];
	    reqLogin.MakePacketData(sendBuffer, sendSize);
	    SendStreamData(sendBuffer, sendSize);
	
	    sendBuffer = null;
	}
	
	public void RequestHWInfo() {
	    if(_isConnected == false) return;
	    
    	Log.i(DEBUG_TAG, "RequestHWInfo >>>> ");
	    Cmd_Req_HWInfo reqHWInfo = new Cmd_Req_HWInfo();
	    int sendSize = reqHWInfo.GetLength();
	    byte[] sendBuffer = new byte[sendSize];
	
	    reqHWInfo.MakePacketData(sendBuffer, sendSize);
	    SendStreamData(sendBuffer, sendSize);
	
	    sendBuffer = null;
	}
	
	public void RequestOSInfo() {
	    if(_isConnected == false) return;
	
    	Log.i(DEBUG_TAG, "RequestOSInfo >>>> ");

    	Cmd_Req_OSInfo reqOSInfo = new Cmd_Req_OSInfo();
	    int sendSize = reqOSInfo.GetLength();
	    byte[] sendBuffer = new byte[sendSize];
	
	    reqOSInfo.MakePacketData(sendBuffer, sendSize);
	    SendStreamData(sendBuffer, sendSize);
	
	    sendBuffer = null;
	}
	
	public void RequestProtoVer() {
	    if(_isConnected == false) return;
	    
    	Log.i(DEBUG_TAG, "RequestProtoVer >>>> ");
	    Cmd_Req_ProtoVer reqProtoVer = new Cmd_Req_ProtoVer();
	    int sendSize = reqProtoVer.GetLength();
	    byte[] sendBuffer = new byte[sendSize];
	
	    reqProtoVer.MakePacketData(sendBuffer, sendSize);
	    SendStreamData(sendBuffer, sendSize);
	
	    sendBuffer = null;
	}
	
	/**
	 * Asks for live JPEG video of a zero-based channel, narrowed to a byte. The answer arrives as
	 * ID_ANS_OPENCHANNEL and video then comes as ID_TRANSPORTEDVIDEO packets.
	 */
	public void RequestChannelOpen(int ch) {
	    if(_isConnected == false) return;
	
	    Cmd_Req_OpenCH reqOpenCh = new Cmd_Req_OpenCH();
	
	    reqOpenCh._AccessMode = Cmd_Req_OpenCH.LIVEMODE;
	    reqOpenCh._ChannelNo = (byte)ch;
	    reqOpenCh._VideoType = Cmd_Req_OpenCH.JPEGTYPE;
	
	    Log.i("Han", "RequestChannelOpen : " + reqOpenCh._ChannelNo);
	
	    int sendSize = reqOpenCh.GetLength();
	    byte[] sendBuffer = new byte[sendSize];
	    reqOpenCh.MakePacketData(sendBuffer, sendSize);
	    SendStreamData(sendBuffer, sendSize);
	
	    sendBuffer = null;
	}
	
	/**
	 * disconnect() sends this for mCHCurr before it tears the socket down.
	 */
	public void RequestChannelClose(int ch) {
	    if(_isConnected == false) return;
	
    	Log.i(DEBUG_TAG, "RequestChannelClose : " + ch);
	    Cmd_Req_CloseCH reqCloseCH = new Cmd_Req_CloseCH();
	    reqCloseCH._ChannelNo = (byte)ch;
	    int sendSize = reqCloseCH.GetLength();
	    byte[] sendBuffer = new byte[sendSize];
	    reqCloseCH.MakePacketData(sendBuffer, sendSize);
	    SendStreamData(sendBuffer, sendSize);
	
	    sendBuffer = null;
	}
	
	/**
	 * Sent as the _Cmd byte of the PTZ packet. ActionProc_PTZ sends codes 0 to 14 only. DrawFrame
	 * uses PTZ_CONTROL_SPEED_UP as the upper bound of the overlay range.
	 */
	public static final int PTZ_CONTROL_STOP = 0;
	public static final int PTZ_CONTROL_LEFT = 1; 
	public static final int PTZ_CONTROL_RIGHT = 2;
	public static final int PTZ_CONTROL_UP = 3;
	public static final int PTZ_CONTROL_DOWN = 4; 
	public static final int PTZ_CONTROL_LEFT_UP = 5;
	public static final int PTZ_CONTROL_RIGHT_UP = 6;
	public static final int PTZ_CONTROL_LEFT_DN = 7; 
	public static final int PTZ_CONTROL_RIGHT_DN = 8;
	public static final int PTZ_CONTROL_ZOOM_IN = 9;
	public static final int PTZ_CONTROL_ZOOM_OUT = 10;
	public static final int PTZ_CONTROL_FOCUS_IN = 11; 
	public static final int PTZ_CONTROL_FOCUS_OUT = 12;
	public static final int PTZ_CONTROL_IRIS_OPEN = 13;
	public static final int PTZ_CONTROL_IRIS_CLOSE = 14;
	
	public static final int PTZ_CONTROL_SPEED_UP = 15;
	public static final int PTZ_CONTROL_SPEED_DN = 16; 

	/**
	 * Set by RequestPTZCommand and read by DrawFrame to pick the overlay. STOP (0) clears all
	 * overlays.
	 */
	public int SelPTZFunc = -1; //-1 - none, 0 - stop, other - active PTZ command
	
	/**
	 * Sends only while connected on a PTZ-capable channel in PTZ mode. In any other case nothing
	 * is sent and SelPTZFunc keeps its old value.
	 */
	public void RequestPTZCommand(int ch, int cmd) {
	    if(_isConnected == true) {	    
	    	if((bPTZ_CH == true) && (bModePTZ == true)) {
			    SelPTZFunc = cmd;
			    
			    Log.i("Han", "RequestPTZCommand : " + ch + ", cmd" + cmd);
			    
			    Cmd_Req_PTZCommand reqPTZCommand = new Cmd_Req_PTZCommand();
			    reqPTZCommand._ChannelNo = (byte)ch;
			    reqPTZCommand._Cmd = (byte)cmd;
			    
			    int sendSize = reqPTZCommand.GetLength();
			    byte[] sendBuffer = new byte[sendSize];
			    reqPTZCommand.MakePacketData(sendBuffer, sendSize);
			    SendStreamData(sendBuffer, sendSize);
			
			    sendBuffer = null;
	    	}
	    }
	}

	class recv_thread implements Runnable {
		/**
		 * Reads exactly _len bytes into _data, gathering partial reads. It returns 0 when all
		 * bytes arrived and -1 on an I/O error or end of stream. If _isRunningRecvThread is
		 * cleared mid-read, the loop ends and 0 is returned with the buffer only partly filled;
		 * run() therefore rechecks the flag after reading.
		 */
		protected int recvData(byte[] _data, int _len) {
			int read_offset = 0;
			int will_read = _len;
			int AvailCnt;
			int read_unit;
			int cur_read = 0;
			int result = 0;

			while(_isRunningRecvThread){
				try {
					// During connect or after cleanup the stream can be null, so the loop polls
					// once a second instead of failing.
					if(_in == null){
						Thread.sleep(1000);
						continue;
					}
					AvailCnt = _in.available();
					if(AvailCnt == 0) AvailCnt = 1; // nothing buffered: read() waits for data, or sees the end of stream
					if(AvailCnt > 0){
						// Reads at most what is buffered and never past the request. Example: _len
						// 12 with 5 bytes available reads 5, then 7 remain for the next pass.
						if(AvailCnt >= will_read){
							read_unit = will_read;
						}
						else{
							read_unit = AvailCnt;
						}
						cur_read = _in.read(_data, read_offset, read_unit);
						if(cur_read > 0){
							read_offset += cur_read;
							will_read -= cur_read;
							if(read_offset == _len) return result;
						}
					}
				}
				catch(IOException ex){
					Log.i("Han", "Recv IOException " + ex.getMessage());
					result = -1;
					break;
				} catch (InterruptedException e) {
					Log.i("Han", "in recvData : Interrupt Error Detect" + e.getMessage());
					result = -1;
				}

				// read() returns -1 at end of stream, which is treated as a failure.
				if(cur_read < 0) {
					result = -1;
					break;
				}
			}
			// A failure after disconnect() set _userDisconnected comes from our own close, so the
			// state is left alone. Any other failure shows as disconnected.
			if((result == -1) && (_userDisconnected == false)) SetCurrState(STATE_DISCONN);
			return result;
		}
		/**
		 * Waits in 60 ms steps until TryConnect finishes and ends at once if the connect failed.
		 * Then it loops: read a header of headerData.GetLength() bytes (at most 12 fit the
		 * buffer), parse it, read the body into a reused 100 KiB buffer and dispatch on the
		 * protocol id. Results go to fields and UI updates are posted to mHandler. An error result
		 * or a bad body length ends the loop and the thread.
		 */
		public void run(){
			Log.i(DEBUG_TAG, "Recv run() :" + _isTryConnecting);
			while(_isTryConnecting){
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {
					Log.i(DEBUG_TAG, "Error Detect in Waiting..." + e.getMessage());
				}
			}

			if(!_isConnected)return;

			byte[] header = new byte[12];
			byte[]  body = new byte[1024 * 100];
			TransportedVideo transVideo = new TransportedVideo();
			HeaderPacket headerData = new HeaderPacket();

			while(_isRunningRecvThread){

				if(recvData(header, headerData.GetLength()) == -1) break;
				if(!_isRunningRecvThread) break;

				headerData.ParseData(header);

				if(headerData._Result != ErrorCode.VG_ERR_SUCCESS) {
					Log.i(DEBUG_TAG, "Error Recv : PID 0x" + Integer.toHexString(headerData._Protocol_ID));
					Log.i(DEBUG_TAG, " Result 0x" + Integer.toHexString(headerData._Result));
		    		Log.i(DEBUG_TAG, " Len  " + headerData._AppendedDataLen);
		    		
					// drain a short error body for the known answer packets
					switch(headerData._Protocol_ID) {
					case PacketIdentifier.ID_ANS_HEARTBEAT:
					case PacketIdentifier.ID_ANS_HWINFO:
					case PacketIdentifier.ID_ANS_OSINFO:
					case PacketIdentifier.ID_ANS_PROTO_VER:
					case PacketIdentifier.ID_ANS_LOGIN:
					case PacketIdentifier.ID_ANS_LOGOUT:
					case PacketIdentifier.ID_ANS_OPENCHANNEL:
					case PacketIdentifier.ID_ANS_CLOSECHANNEL:
					case PacketIdentifier.ID_ANS_CONTROL_PTZ:
					case PacketIdentifier.ID_ANS_PTZ_OSD_MENU:
						// For the listed answer types, a short error body (1 to 99 bytes) is read
						// so it is consumed before error handling.
						if(headerData._AppendedDataLen > 0 && headerData._AppendedDataLen < 100) {
							recvData(body, headerData._AppendedDataLen);
						}
					}

					// A failed login answer sets LOGIN_FAIL first. The result switch below may
					// then replace it, e.g. VG_ERR_WRONG_PSWD leaves WRONG_PWD as the state the
					// timer shows.
					switch(headerData._Protocol_ID) {
					case PacketIdentifier.ID_ANS_LOGIN:
						{
							SetCurrState(STATE_LOGIN_FAIL);
						}
						break;
					}
					
					switch(headerData._Result) {
					case ErrorCode.VG_ERR_NOTREG_USER:
						{						
							SetCurrState(STATE_UNREGISTER_USER);
						}
						break;
					case ErrorCode.VG_ERR_WRONG_PSWD:
						{	
							SetCurrState(STATE_WRONG_PWD);
						}
						break;
						
					case ErrorCode.VG_ERR_NOT_CAMERA:
					case ErrorCode.VG_ERR_NOT_RECORD:
					case ErrorCode.VG_ERR_SKIP_DATA:
						{	
							SetCurrState(STATE_NO_CAMERA);
						}
						break;
					}
					
					ErrorCode error = new ErrorCode();
					error.ShowMessage(headerData._Result);
					
					// Any non-success result ends the receive loop after the state has been set.
					break;
				}

				if(_isRunningRecvThread){
					int readSize = 0;
					if(headerData._AppendedDataLen != 0 ) {
						// The body buffer holds 102400 bytes. A negative or larger length ends the
						// loop instead of reading past the array.
						if(headerData._AppendedDataLen < 0 || headerData._AppendedDataLen > body.length) {
							Log.i(DEBUG_TAG, "Invalid appended data length : " + headerData._AppendedDataLen);
							break;
						}
						readSize = recvData(body, headerData._AppendedDataLen);
						if(readSize == -1) break;
					}
					switch(headerData._Protocol_ID) {
					case PacketIdentifier.ID_ANS_HEARTBEAT:
					{
						Log.i(DEBUG_TAG, "## Recv Heartbeat...");
					}
					break;
					case PacketIdentifier.ID_ANS_HWINFO:
						{
							Log.i(DEBUG_TAG, "## Recv HWInfo..." +headerData._AppendedDataLen);
							// Only a 2-byte body is parsed; other sizes leave the type and count
							// unchanged.
							if(headerData._AppendedDataLen == 2) 
							{
								Cmd_Ans_HWInfo ansHWInfo = new Cmd_Ans_HWInfo();
								ansHWInfo.ParseData(body);
								mHWType = ansHWInfo._HWType;
								mCHMax = ansHWInfo._CameraCount;
								mHandler.post(mReceiveHWInfo);
								Log.i(DEBUG_TAG, "## HWInfo...Type - " + mHWType + ", CamCnt - " + mCHMax);
							}
						}
					break;
					case PacketIdentifier.ID_ANS_OSINFO:
						{
							Log.i(DEBUG_TAG, "## Recv OSInfo..." +headerData._AppendedDataLen);
							if(headerData._AppendedDataLen == 4)
							{
								Cmd_Ans_OSInfo ansOSInfo = new Cmd_Ans_OSInfo();
								ansOSInfo.ParseData(body);
								
								mOS_Release = ansOSInfo._byRelease;
								mOS_Major = ansOSInfo._byMajor;
								mOS_Minor = ansOSInfo._byMinor;
								mOS_Revision = ansOSInfo._byRevision;
								
								// Example: bytes 2,0,3,3 give 2033. The same arithmetic is used
								// for the protocol version below.
								mOSVerNo = mOS_Release * 1000 + mOS_Major * 100 + mOS_Minor * 10 + mOS_Revision;
								mHandler.post(mReceiveOSInfo);
								Log.i("Han", "## OS Info : " + mOS_Release + " " + mOS_Major + " " + mOS_Minor + " " + mOS_Revision);
							}
						}
					break;
					case PacketIdentifier.ID_ANS_PROTO_VER:
					{
						Log.i(DEBUG_TAG, "## Recv Proto Version..." +headerData._AppendedDataLen);
						if(headerData._AppendedDataLen == 4) 
						{
							Cmd_Ans_ProtoVer ansProtoVer = new Cmd_Ans_ProtoVer();
							ansProtoVer.ParseData(body);
							
							mProto_Release = ansProtoVer._byRelease;
							mProto_Major = ansProtoVer._byMajor;
							mProto_Minor = ansProtoVer._byMinor;
							mProto_Revision = ansProtoVer._byRevision;
							
							mProtoVerNo = mProto_Release * 1000 + mProto_Major * 100 + mProto_Minor * 10 + mProto_Revision;
							mHandler.post(mReceiveProtoVer);
							Log.i("Han", "## Protocol Version : " + mProto_Release + " " + mProto_Major + " " + mProto_Minor + " " + mProto_Revision);
						}
					}
					break;
					case PacketIdentifier.ID_ANS_LOGIN:
					{
					    Log.i("Han", "## Recv ans login..." + headerData._AppendedDataLen + ", " + mOSVerNo);
					    // A 24-byte body carries the masks, an empty body means the device sends
					    // none, and any other length leaves the arrays as they were.
					    if(headerData._AppendedDataLen == 24) 
					    {
					        Cmd_Ans_Login ansLogin = new Cmd_Ans_Login();
					        ansLogin.ParseData(body);
					        
					        boolean bUserAuthorityCheck = false;			
					        // The masks are read only when the version rule allows it. Otherwise
					        // every channel is treated as having a camera, no PTZ, no lock and
					        // functions on.
					        if(mProtoVerNo >= PROTO_VER_STL_IPC_MERGE) bUserAuthorityCheck = true;
					        else {
					        	if((mHWType == HW_TYPE_STL_SOLO) && (mOSVerNo >= OS_VER_STL_USER_AUTHORITY)) bUserAuthorityCheck = true;
					        }
					        	
					        if(bUserAuthorityCheck == true) {
						        int index = 0;
						        
						        for(index = 0; index < MAX_CHANNEL; index++) {
						        	// Bit 31 belongs to channel 0 and bit 16 to channel 15.
						        	// Example: a camera mask of 0xC0000000 marks channels 0 and 1
						        	// present and all others absent.
						        	mExistCamera[index]= (ansLogin._Mask_Camera >> (31 - index)) & 0x01; 
						        	mExistPTZ[index]= (ansLogin._Mask_PTZ >> (31 - index)) & 0x01; 
						        	mLockPermit[index]= (ansLogin._Mask_Permission >> (31 - index))& 0x01; 
						        	mFunction[index]= (ansLogin._Mask_Function >> (31 - index))& 0x01; 
						        }
					        }
					        else {
					        	int index = 0;
						        
						        for(index = 0; index < MAX_CHANNEL; index++) {
						        	mExistCamera[index]= 1; 
						        	mExistPTZ[index]= 0; 
						        	mLockPermit[index]= 0; 
						        	mFunction[index]= 1; 
						        }
					        }
					    }
					    else if(headerData._AppendedDataLen == 0)
					    {
					        int index = 0;
					        
					        for(index = 0; index < MAX_CHANNEL; index++) {
					        	mExistCamera[index]= 1; 
					        	mExistPTZ[index]= 0; 
					        	mLockPermit[index]= 0; 
					        	mFunction[index]= 1; 
					        }
					    }

					    int index = 0;
					    String strLogNew = "";
					    
					    for(index = 0; index < MAX_CHANNEL; index++) {					        
					    	strLogNew = "## Exist Camera : [" + index + "] " + mExistCamera[index];
							Log.i("Han", strLogNew);
					    }
					    
					    for(index = 0; index < MAX_CHANNEL; index++) {					        
					    	strLogNew = "## Exist PTZ : [" + index + "] " + mExistPTZ[index];
							Log.i("Han", strLogNew);
					    }
					    
					    for(index = 0; index < MAX_CHANNEL; index++) {					        
					    	strLogNew = "## mLockPermit : [" + index + "] " + mLockPermit[index];
							Log.i("Han", strLogNew);
					    }
					    
					    for(index = 0; index < MAX_CHANNEL; index++) {					        
					    	strLogNew = "## Function : [" + index + "] " + mFunction[index];
							Log.i("Han", strLogNew);
					    }
					    
					    // Reaching a login answer counts as connected, whatever the masks say.
					    SetCurrState(STATE_CONNECTED);
					    
					    Log.i("Han", "## Opening Request Channel..." + mCHCurr);					   
					    boolean bConnectable = false;
					    
					    // The previous channel is kept if it is still in range, present and
					    // unlocked (e.g. the one chosen in ChangeChannel). Otherwise the first
					    // present, unlocked entry among all 16 is used; that scan is not limited
					    // by mCHMax.
					    int try_channel = mCHCurr;
			        	if((try_channel >= 0) && (try_channel < mCHMax) && (mExistCamera[try_channel] == 1) && (mLockPermit[try_channel] == 0)) bConnectable = true;
			        	
			        	if(bConnectable == false) {
				        	for(index = 0; index < MAX_CHANNEL; index++) {
				        		if((mExistCamera[index] == 1) && (mLockPermit[index] == 0)) {
				        			try_channel = index;
				        			bConnectable = true;
				        			break;
				        		}
				        	}
			        	}
					        

				        if(true == bConnectable)
				        {
						    mCHCurr = try_channel;
						    
						    Log.i("Han", "## Request Channel Connect : " + mCHCurr);
						    RequestChannelOpen(mCHCurr);
				        }
				        else {
				        	// When nothing usable was found and the old channel is out of range,
				        	// the status is taken from channel 0 alone. In every other case the
				        	// state stays CONNECTED.
				        	if((try_channel < 0) || (try_channel >= mCHMax)) {
				    			if(mExistCamera[0] == 0) {
				    				SetCurrState(STATE_NO_CAMERA);
				    			}
				    			else if(mLockPermit[0] == 1){
				    				SetCurrState(STATE_NO_PERMIT);
				    			}
				    		}
	
						    Log.i("Han", "## Not Connectable : " + mCHCurr);
				        }
					}
					break;
					case PacketIdentifier.ID_ANS_OPENCHANNEL:
					{
						Log.i("Han", "## Recv ans openchannel...");			
						// Button highlight and PTZ detection touch views, so they run on the UI
						// thread.
						mHandler.post(mReceiveOpenCH);
					}

					break;
					case PacketIdentifier.ID_TRANSPORTEDVIDEO:
						if(headerData._AppendedDataLen > 0) {
							boolean ParseRes = transVideo.ParseData(body);
							if(ParseRes) {
						
								// decodeByteArray returns null for data it cannot decode, which
								// DrawFrame then shows as the logo. The decode runs on this
								// thread, keeping the UI thread free.
								_bmp_Video = BitmapFactory.decodeByteArray(transVideo._VideoData, 0, transVideo._VideoDataLen);
								mHandler.post(mUpdateResults);
								
								currDate = transVideo._VideoDate;
								currTime = transVideo._VideoTime;
								_displayWidth = transVideo._VideoWidth;
								_displayHeight = transVideo._VideoHeight;				
							}
							// Resets the parser so it can be reused for the next packet.
							transVideo.Clear();
						}
						break;
					}
				}
			}
			body = null;
			header = null;

			Log.i(DEBUG_TAG, "############# Recv Thread end...");
		}
	}

	/**
	 * Returns at once when neither connected nor connecting. Otherwise it clears the loop flags
	 * and sleeps one second so the receive thread can notice, which blocks the caller for that
	 * second. Closing the input stream wakes a blocked read with an IOException. The streams and
	 * socket fields are nulled even when closing throws, and the method always returns true.
	 */
	public boolean CleanConnection()
	{
		try
		{
			Log.i(DEBUG_TAG, "CleanConnection _isConnected : " + _isConnected + " _isTryConnecting : " + _isTryConnecting);
			if((_isConnected == false) && (_isTryConnecting == false)) return true;
			
			_isRunningRecvThread = false;
			_isRunningConnectionThread = false;
			_isConnected = false;
			_isTryConnecting = false;
						
			Log.i(DEBUG_TAG, "Thread.sleep(1000)");
			Thread.sleep(1000);
			
			if(_in != null) 
			{
				_in.close();
				Log.i(DEBUG_TAG, "_in.close()");
				_in = null;
			}
			if(_out != null)
			{  
				_out.close();
				Log.i(DEBUG_TAG, "_out.close()");
				_out = null;
			}
			if(_conn != null)
			{
				_conn.close();
				Log.i(DEBUG_TAG, "_conn.close()");
				_conn = null;
			}
		} catch (NullPointerException ex) {
			Log.i(DEBUG_TAG, "====== NullPointerException : " + ex.getMessage());
			ex.printStackTrace();
		} catch (IOException ex) {
			Log.i(DEBUG_TAG, "====== IOException : " + ex.getMessage());
		} catch(InterruptedException e) {
			Log.i(DEBUG_TAG, "====== InterruptedException : " + e.getMessage());
		}

		_in = null;
		_out = null;
		_conn = null;
		_recv_thread = null;
			
		Log.i(DEBUG_TAG, "====== clean all objects");

		return true;
	}
	
	public boolean IsAlive()
	{
		return _isConnected | _isTryConnecting;
	}
	
	public boolean IsTryConnecting()
	{
		return _isTryConnecting;
	}

	/**
	 * Ignores taps while connecting, in the disconnected and login-failure states, and in
	 * landscape. A press only changes backgrounds. A release on a different valid channel
	 * reconnects fully: disconnect, set mCHCurr, then open(), whose login answer opens mCHCurr.
	 * Example: with mCHMax 4, releasing cell 6 (index 5) does nothing.
	 */
	public void ChangeChannel(int change_ch, int action) {
		if(_isTryConnecting == true) return;

		if(mCurrState == STATE_DISCONN || mCurrState == STATE_LOGIN_FAIL || mCurrState == STATE_UNREGISTER_USER || mCurrState == STATE_WRONG_PWD) {
			return;
		}

		if(mCurrOrient == 1) return;
					
		if(action == MotionEvent.ACTION_DOWN) {
			if((change_ch >= 0) && (change_ch < mCHMax) && (mCHCurr != change_ch)) {
				if(mCHCurr >= 0) mBtnList[mCHCurr].setBackgroundDrawable(getResources().getDrawable(R.drawable.chbtnnormal));
				mBtnList[change_ch].setBackgroundDrawable(getResources().getDrawable(R.drawable.chbtndown));
			}
		}
		else if(action == MotionEvent.ACTION_UP) {
			if((change_ch >= 0) && (change_ch < mCHMax) && (mCHCurr != change_ch)) {
				mBtnList[change_ch].setBackgroundDrawable(getResources().getDrawable(R.drawable.chbtnup));
			
				Log.i("Han", "ChangeChannel btn " + change_ch);
							
				disconnect();
				mCHCurr = change_ch;
								
				if((mExistCamera[mCHCurr] == 1) && (mLockPermit[mCHCurr] == 0)) {
					Log.i("Han", "open <= ChangeChannel");
					open();
				}
				else {
					// disconnect() cancelled the timer, so it is restarted here; otherwise the
					// NO_CAMERA or NO_PERMIT state would never reach the status text.
					_oneSecTimer = new Timer();
			        _oneSecTimer.schedule(new OneSecTimer(), 1000, 1000);

			        mHandler.post(mUpdateResults);
			        
			        if((mExistCamera[mCHCurr] == 0) || (mLockPermit[mCHCurr] == 1)) {

						if(mExistCamera[mCHCurr] == 0) {
		    				SetCurrState(STATE_NO_CAMERA);
		    			}
		    			else if(mLockPermit[mCHCurr] == 1){
		    				SetCurrState(STATE_NO_PERMIT);
		    			}
				
						_bmp_Video = null;	
						RefreshScreen();
			        }
				}
			}
		}
	}
		
	/**
	 * bPTZ_CH says the open channel can be steered and is set by mReceiveOpenCH. bModePTZ says the
	 * grid currently shows PTZ controls.
	 */
	public boolean bModePTZ = false;
	public boolean bPTZ_CH = false;
	
	/**
	 * Releasing a tap on the video in portrait, on a PTZ channel not yet in PTZ mode, switches the
	 * grid to PTZ controls.
	 */
	public void Check_DispView(int action) {
		if(action == MotionEvent.ACTION_UP) {				
			if((mCurrOrient == 0) && (bPTZ_CH == true) && (bModePTZ == false)) {
				Log.i("Han", "in CHeck DispView  go MakeButton ");
				bModePTZ = true;

				MakeButton();
			}
			
			Log.i("Han", "onTouch!!!!!!!!!!!!!! : " + action);	
		}
	}
	
	/**
	 * Gives pressed and normal feedback, then acts on the slot. Slot 3 leaves PTZ mode on release
	 * without sending a command. On other slots a press sends a move and a release sends STOP.
	 * Slot 5 has no press command, so it only sends STOP. Slot map: 0 up-left, 1 up, 2 up-right, 4
	 * left, 6 right, 7 iris open, 8 down-left, 9 down, 10 down-right, 11 iris close, 12 and 13
	 * focus in and out, 14 and 15 zoom in and out.
	 */
	public void ActionProc_PTZ(int cmd, int action) {
		if((bPTZ_CH == false) || (bModePTZ == false)) return;
		
		if(action == MotionEvent.ACTION_DOWN) {
			mBtnList[cmd].setBackgroundDrawable(getResources().getDrawable(mResID_PTZ_Dn[cmd]));
		}
		else if(action == MotionEvent.ACTION_UP) {
			mBtnList[cmd].setBackgroundDrawable(getResources().getDrawable(mResID_PTZ_Up[cmd]));
		}

		if(cmd == 3) {
			if(action == MotionEvent.ACTION_UP) {
				bModePTZ = false;
				MakeButton();					
			}
		}
		else {
			if(action == MotionEvent.ACTION_DOWN) {
				Log.i("Han", "ActionProc_PTZ cmd down : " + cmd);
				switch(cmd) {
				case 0:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_LEFT_UP);
					break;
				case 1: 
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_UP);
					break; 
				case 2:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_RIGHT_UP);
					break;
				case 4: 
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_LEFT);
					break; 
				case 6:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_RIGHT);
					break;
				case 7:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_IRIS_OPEN);
					break;
				case 8:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_LEFT_DN);
					break; 
				case 9:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_DOWN);
					break; 
				case 10:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_RIGHT_DN);
					break;
				case 11:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_IRIS_CLOSE);
					break;
				case 12:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_FOCUS_IN);
					break;
				case 13:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_FOCUS_OUT);
					break;
				case 14:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_ZOOM_IN);
					break;
				case 15:
					RequestPTZCommand(mCHCurr, PTZ_CONTROL_ZOOM_OUT);
					break;
				}
			}
			else if(action == MotionEvent.ACTION_UP) {
				Log.i("Han", "ActionProc_PTZ cmd up : " + cmd);
				RequestPTZCommand(mCHCurr, PTZ_CONTROL_STOP);
			}
		}
	}
	
    /**
     * Loads the overlay bitmaps and allocates mBtnList and both drawable-id arrays before
     * MakeScreen(true), which fills the first and, through MakeButton, reads the others. The
     * connection starts last, with the screen already built.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i("Han", "onCreate");
        
        _bFirstOpen = true;
		mRecvIntent = getIntent();
	    mSiteName = mRecvIntent.getStringExtra("site_name");
	    mSiteIP = mRecvIntent.getStringExtra("site_ip");
	    mSitePort = mRecvIntent.getIntExtra("site_port", 0);
	    mUserID = mRecvIntent.getStringExtra("user_id");
	    mUserPwd = mRecvIntent.getStringExtra("user_pwd");
	    
	    Log.i("View_Channel", "Intent : " + mSiteName + "," + mSiteIP + "," + mSitePort + "," + mUserID + ",****");
	    Log.i("View_Channel", "onCreate and then setContentView layout siteview");
        
        strTime = getResources().getString(R.string.strTimeStamp);
    	strResolution = getResources().getString(R.string.strResolution);
    	
        _bmp_PTZLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_ptz);
        _bmp_PTZAct_Iris_Open = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_iris_open);
        _bmp_PTZAct_Iris_Close = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_iris_close);
        _bmp_PTZAct_Focus_In = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_focus_in);
        _bmp_PTZAct_Focus_Out = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_focus_out);
        _bmp_PTZAct_Zoom_In = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_zoom_in);
        _bmp_PTZAct_Zoom_Out = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_zoom_out);
        _bmp_PTZAct_Left = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_l);
        _bmp_PTZAct_Right = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_r);
        _bmp_PTZAct_Up = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_u);
        _bmp_PTZAct_Down = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_d);
        _bmp_PTZAct_UpLeft = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_ul);
        _bmp_PTZAct_UpRight = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_ur);
        _bmp_PTZAct_DownLeft = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_dl);
        _bmp_PTZAct_DownRight = BitmapFactory.decodeResource(getResources(), R.drawable.ptz_logo_dr);
			    
	    mBtnList = new Button[MAX_CHANNEL];
	    
	    mResID_PTZ_Up = new int[16];
        mResID_PTZ_Dn = new int[16];
        
        mResID_PTZ_Up[0] = R.drawable.ptz_ul;
        mResID_PTZ_Up[1] = R.drawable.ptz_u;
        mResID_PTZ_Up[2] = R.drawable.ptz_ur;
        mResID_PTZ_Up[3] = R.drawable.ptz_exit;
        
        mResID_PTZ_Up[4] = R.drawable.ptz_l;
        mResID_PTZ_Up[5] = R.drawable.ptz_center;
        mResID_PTZ_Up[6] = R.drawable.ptz_r;
        mResID_PTZ_Up[7] = R.drawable.ptz_iris_open;
        
        mResID_PTZ_Up[8] = R.drawable.ptz_dl;
        mResID_PTZ_Up[9] = R.drawable.ptz_d;
        mResID_PTZ_Up[10] = R.drawable.ptz_dr;
        mResID_PTZ_Up[11] = R.drawable.ptz_iris_close;
        
        mResID_PTZ_Up[12] = R.drawable.ptz_focus_in;
        mResID_PTZ_Up[13] = R.drawable.ptz_focus_out;
        mResID_PTZ_Up[14] = R.drawable.ptz_zoom_in;
        mResID_PTZ_Up[15] = R.drawable.ptz_zoom_out;
        
        mResID_PTZ_Dn[0] = R.drawable.ptz_ul_dn;
        mResID_PTZ_Dn[1] = R.drawable.ptz_u_dn;
        mResID_PTZ_Dn[2] = R.drawable.ptz_ur_dn;
        mResID_PTZ_Dn[3] = R.drawable.ptz_exit_dn;
        
        mResID_PTZ_Dn[4] = R.drawable.ptz_l_dn;
        // The centre slot uses the same drawable in both states.
        mResID_PTZ_Dn[5] = R.drawable.ptz_center;
        mResID_PTZ_Dn[6] = R.drawable.ptz_r_dn;
        mResID_PTZ_Dn[7] = R.drawable.ptz_iris_open_dn;
        
        mResID_PTZ_Dn[8] = R.drawable.ptz_dl_dn;
        mResID_PTZ_Dn[9] = R.drawable.ptz_d_dn;
        mResID_PTZ_Dn[10] = R.drawable.ptz_dr_dn;
        mResID_PTZ_Dn[11] = R.drawable.ptz_iris_close_dn;
        
        mResID_PTZ_Dn[12] = R.drawable.ptz_focus_in_dn;
        mResID_PTZ_Dn[13] = R.drawable.ptz_focus_out_dn;
        mResID_PTZ_Dn[14] = R.drawable.ptz_zoom_in_dn;
        mResID_PTZ_Dn[15] = R.drawable.ptz_zoom_out_dn;
        
        MakeScreen(true);

		Log.i("Han", "open <= onCreate");
		open();
    }
    
    @Override
	public void onStart() {
	    super.onStart();
	    Log.i("Han", "OnStart"); 
	}

	/**
	 * onStop disconnects, so returning to the screen reconnects here. The first start connects
	 * from onCreate instead.
	 */
	@Override
	public void onRestart() {
		Log.i("Han", "open <= onRestart");
	    open();
	    super.onRestart();
	    Log.i("Han", "onRestart");
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();  // Always call the superclass method first
	    Log.i("Han", "onResume"); 
	}
	
	/**
	 * Rebuilds the views for the new orientation. Setting oldWd to 0 makes the next frame rewrite
	 * the resolution label on the new views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Log.i("Han", "onConfigurationChanged : " + newConfig.orientation);
	    MakeScreen(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
	    RefreshScreen();
	    oldWd = 0;
	}
	
	@Override
	public void onPause() {
	    super.onPause();  // Always call the superclass method first
	    Log.i("Han", "onPause");
	}
	
	/**
	 * Leaving the screen drops the connection; onRestart opens it again.
	 */
	@Override
	public void onStop() {
		disconnect();
	    super.onStop();  // Always call the superclass method first
	    
	    Log.i("Han", "onStop");
	}

	/**
	 * disconnect() sends the close request through _send_executor, so the executor is shut down
	 * only afterwards.
	 */
	@Override
	protected void onDestroy() {
		disconnect();
		_send_executor.shutdown();

	    super.onDestroy();
	    
	    Log.i("Han", "onDestroy");

	    dispTimeStamp = null;
		dispResoltion = null;
		dispBottomPad = null;
		
		dispConnectedCH = null;
		dispNetworkState = null;
		
	    for (int i = 0; i < MAX_CHANNEL; i++) {
	    	mBtnList[i] = null;
		}
	    
	    dispView = null;
	    viewPTZLogo = null;
    	viewPTZAct_Center = null;
    	viewPTZAct_Left = null;
    	viewPTZAct_Right = null;
    	viewPTZAct_Up = null;
    	viewPTZAct_Down = null;
    	viewPTZAct_UpLeft = null;
    	viewPTZAct_UpRight = null;
    	viewPTZAct_DownLeft = null;
    	viewPTZAct_DownRight = null;

	    _bmp_Video = null;
	    _bmp_PTZLogo = null;
	    _bmp_PTZAct_Iris_Open = null;
	    _bmp_PTZAct_Iris_Close = null;
	    _bmp_PTZAct_Focus_In = null;
	    _bmp_PTZAct_Focus_Out = null;
	    _bmp_PTZAct_Zoom_In = null;
	    _bmp_PTZAct_Zoom_Out = null;
	    _bmp_PTZAct_Left = null;
	    _bmp_PTZAct_Right = null;
	    _bmp_PTZAct_Up = null;
	    _bmp_PTZAct_Down = null;
	    _bmp_PTZAct_UpLeft = null;
	    _bmp_PTZAct_UpRight = null;
	    _bmp_PTZAct_DownLeft = null;
	    _bmp_PTZAct_DownRight = null;
	}

	/**
	 * Cancels the timer. When a socket exists, it sends the channel close and sets
	 * _userDisconnected before CleanConnection, so the resulting read failure is not shown as a
	 * drop. The cached label values are reset so the next frames rewrite them.
	 */
	public void disconnect()
	{
		if(_oneSecTimer != null) {
			_oneSecTimer.cancel();
			_oneSecTimer = null;
		}

		if(_conn != null){
			RequestChannelClose(mCHCurr);
			_userDisconnected = true;

			Log.i(DEBUG_TAG, "close");
			CleanConnection();
		}
		
		oldTime = 0;
		oldWd = 0;
		oldHt = 0;	
		currDate = 0;
		currTime = 0;
	}
	
    /**
     * Does nothing while a connect attempt is running. The flags are set before the threads start,
     * so the receive thread sees _isTryConnecting and waits for TryConnect. The posted draw shows
     * the logo when no frame is held. It always returns true.
     */
    public boolean open()
	{
    	if(_isTryConnecting ==  false) {
			mHandler.post(mUpdateResults);
			
			_userDisconnected = false;
			_isTryConnecting = true;
			_isConnected = false;
			_isRunningConnectionThread = true;
			
			Log.i(DEBUG_TAG, "open() mSiteIP : " + mSiteIP);
			
			_open_thread = new Thread(new OpenThread());
			_open_thread.start();
			
		    startRead();
		
		    _oneSecTimer = new Timer();
		    _oneSecTimer.schedule(new OneSecTimer(), 1000, 1000);
    	}
    	return true;
	}
    
	/**
	 * Runs on the UI thread. Shows the frame or the portrait logo, picks the PTZ overlay from
	 * SelPTZFunc, and updates the time and resolution labels only when their values changed and
	 * look valid.
	 */
	public void DrawFrame() {
		if(dispView != null) {
			
		    dispView.setAdjustViewBounds(true);
		    
		    if(_bmp_Video == null) {
		    	if(mCurrOrient == 0) dispView.setImageResource(R.drawable.chlogo);
			}
			else {
				dispView.setImageBitmap(_bmp_Video);
				
				if(bPTZ_CH == true) {
					if(viewPTZLogo != null) viewPTZLogo.setImageBitmap(_bmp_PTZLogo);
					
					if((bModePTZ == true) && (mCurrOrient == 0)) {
						// Reached only in portrait, where all nine overlay views are bound. STOP
						// or no command clears every overlay.
						if(SelPTZFunc <= 0) {
							viewPTZAct_Center.setImageBitmap(null);
							viewPTZAct_Left.setImageBitmap(null);
							viewPTZAct_Right.setImageBitmap(null);
							viewPTZAct_Up.setImageBitmap(null);
							viewPTZAct_Down.setImageBitmap(null);
							viewPTZAct_UpLeft.setImageBitmap(null);
							viewPTZAct_UpRight.setImageBitmap(null);
							viewPTZAct_DownLeft.setImageBitmap(null);
							viewPTZAct_DownRight.setImageBitmap(null);
						}
						else if((SelPTZFunc > 0) && (SelPTZFunc < PTZ_CONTROL_SPEED_UP)) {
							switch(SelPTZFunc) {
							case PTZ_CONTROL_LEFT: if(viewPTZAct_Left != null)viewPTZAct_Left.setImageBitmap(_bmp_PTZAct_Left);break;
							case PTZ_CONTROL_RIGHT: if(viewPTZAct_Right != null) viewPTZAct_Right.setImageBitmap(_bmp_PTZAct_Right);break; 
							case PTZ_CONTROL_UP: if(viewPTZAct_Up != null) viewPTZAct_Up.setImageBitmap(_bmp_PTZAct_Up);break;
							case PTZ_CONTROL_DOWN: if(viewPTZAct_Down != null) viewPTZAct_Down.setImageBitmap(_bmp_PTZAct_Down);break;  
							case PTZ_CONTROL_LEFT_UP: if(viewPTZAct_UpLeft != null) viewPTZAct_UpLeft.setImageBitmap(_bmp_PTZAct_UpLeft);break;
							case PTZ_CONTROL_RIGHT_UP: if(viewPTZAct_UpRight != null) viewPTZAct_UpRight.setImageBitmap(_bmp_PTZAct_UpRight);break;
							case PTZ_CONTROL_LEFT_DN: if(viewPTZAct_DownLeft != null) viewPTZAct_DownLeft.setImageBitmap(_bmp_PTZAct_DownLeft);break; 
							case PTZ_CONTROL_RIGHT_DN: if(viewPTZAct_DownRight != null) viewPTZAct_DownRight.setImageBitmap(_bmp_PTZAct_DownRight);break;
							case PTZ_CONTROL_ZOOM_IN: if(viewPTZAct_Center != null) viewPTZAct_Center.setImageBitmap(_bmp_PTZAct_Zoom_In);break; 
							case PTZ_CONTROL_ZOOM_OUT: if(viewPTZAct_Center != null) viewPTZAct_Center.setImageBitmap(_bmp_PTZAct_Zoom_Out);break;
							case PTZ_CONTROL_FOCUS_IN: if(viewPTZAct_Center != null) viewPTZAct_Center.setImageBitmap(_bmp_PTZAct_Focus_In);break;
							case PTZ_CONTROL_FOCUS_OUT: if(viewPTZAct_Center != null) viewPTZAct_Center.setImageBitmap(_bmp_PTZAct_Focus_Out);break; 
							case PTZ_CONTROL_IRIS_OPEN: if(viewPTZAct_Center != null) viewPTZAct_Center.setImageBitmap(_bmp_PTZAct_Iris_Open);break; 
							case PTZ_CONTROL_IRIS_CLOSE: if(viewPTZAct_Center != null) viewPTZAct_Center.setImageBitmap(_bmp_PTZAct_Iris_Close);break;
							}
						}
					}
				}
				else {
					if(viewPTZLogo != null) viewPTZLogo.setImageBitmap(null);
				}				
		    }
		    dispView.setScaleType(ImageView.ScaleType.FIT_XY);
			    
		    //************* Set Timestamp *******************
		    if(dispTimeStamp != null) {
		    	
		    	// The packed values are split by decimal place, e.g. currTime 93005 gives hh 9, mn
		    	// 30, ss 5.
		    	int yy = currDate / 10000;
				int mm = (currDate - (yy * 10000)) / 100;
				int dd = (currDate % 100);
				int hh = currTime / 10000;
				int mn = (currTime - (hh * 10000)) / 100;
				int ss = (currTime % 100);
				
				// The label is rewritten only for a new time with every field in range, so zero
				// values after disconnect() leave the old text.
				if((currTime != oldTime) && (yy > 0 && yy < 2100) && (mm > 0 && mm <= 12) && (dd > 0 && dd <= 31) && (hh >= 0 && hh < 24) && (mn >= 0 && mn < 60) && (ss >= 0 && ss < 60)) {
					String strDys = String.format(strTime, yy, mm, dd, hh, mn, ss);
			        
			        dispTimeStamp.setText(strDys);
			        oldTime = currTime;
				}
		    }
			    
			if(dispResoltion != null) {
				
				// A width of 704 is shown as 720. Sizes above 720x576 or not positive are not
				// shown.
				if(_displayWidth == 704) _displayWidth = 720;
				
				if(((oldWd != _displayWidth) || (oldHt != _displayHeight)) && (_displayWidth > 0 && _displayWidth <= 720) && (_displayHeight > 0 && _displayHeight <= 576)) {
					String strRes = String.format(strResolution, _displayWidth, _displayHeight);
				    dispResoltion.setText(strRes);
				    oldWd = _displayWidth;
				    oldHt = _displayHeight;
				}
			}
		}
	}
}
