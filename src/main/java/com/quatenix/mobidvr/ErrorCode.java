/*
 * Holds numeric result codes as int constants and maps a code back to its constant name, which it
 * writes to the Android info log. The 0xF... codes are negative as Java ints, while 0 and 1 stand
 * apart as plain failure and success.
 */
package com.quatenix.mobidvr;

import android.util.Log;

public class ErrorCode
{
	/**
	 * Tag given to Log.i for each message ShowMessage writes.
	 */
	public static final String DEBUG_TAG = "ErrorCode";
    
    /**
     * Each code reads as 0xF0, a group byte and a 16-bit index. The groups are 0x00 here, 0x01
     * user, 0x02 authentication and 0x03 video, and the indexes start at 0001.
     */
    public static final int VG_ERR_MEMORYFAIL          = 0xF0000001;


    // user error cord
    public static final int VG_ERR_NOTREG_USER         = 0xF0010001;
    public static final int VG_ERR_ALREADY_USER        = 0xF0010002;
    public static final int VG_ERR_WRONG_PSWD          = 0xF0010003;
    public static final int VG_ERR_CHANG_PSWD          = 0xF0010004;

    // authentication error cord
    public static final int VG_ERR_NOT_PERMIT          = 0xF0020001;
    public static final int VG_ERR_NOTAUT_FUNC         = 0xF0020002;
    public static final int VG_ERR_NOTAUT_CC           = 0xF0020003;
    public static final int VG_ERR_NOT_USE             = 0xF0020004;

    // video facility error cord
    public static final int VG_ERR_NOT_CAMERA          = 0xF0030001;
    public static final int VG_ERR_NOT_RECORD          = 0xF0030002;
    public static final int VG_ERR_SKIP_DATA           = 0xF0030003;

    // other error
    public static final int VG_ERR_NOT_FOUND           = 0xF00A0001;
    /**
     * Three group bytes, 0x0A, 0x0B and 0x0F, fall under this heading. Within 0x0F, the indexes
     * 0x00FF and 0xFFFF sit apart from the run 0001 to 0003.
     */
    public static final int VG_ERR_FILEERR             = 0xF00A0002;
    public static final int VG_ERR_WRONG_FORMAT        = 0xF00A0003;
    public static final int VG_ERR_LOW_VERSION         = 0xF00B0001;
    public static final int VG_ERR_ALREADY_USED        = 0xF00B0002;
    public static final int VG_ERR_BEYOND_CHANNEL      = 0xF00B0003;
    public static final int VG_ERR_UNKNOWN_PID         = 0xF00F0001;
    public static final int VG_ERR_NOT_DATALINE        = 0xF00F0002;
    public static final int VG_ERR_INVALID_PARAM       = 0xF00F0003;
    public static final int VG_ERR_INTERNAL            = 0xF00F00FF;
    public static final int VG_ERR_UNKNOWN             = 0xF00FFFFF;
	
	/**
	 * These small values share no bits with the 0xF... prefix, so comparing a result with them
	 * never matches an error code above.
	 */
	public static final int VG_ERR_FAILURE              = 0;
	public static final int VG_ERR_SUCCESS              = 1;

	/**
	 * Not static, so it needs an ErrorCode instance even though it reads only static constants. It
	 * returns nothing and only logs.
	 */
	public void ShowMessage(int error_code) {
		String _errorMsg;
		// A switch on int needs each case to be a distinct compile-time constant, so a new code
		// that reuses an existing value would stop this from compiling.
		switch(error_code) {
		case VG_ERR_FAILURE: _errorMsg = "VG_ERR_FAILURE"; break;
		case VG_ERR_SUCCESS: _errorMsg = "VG_ERR_SUCCESS"; break;

        case VG_ERR_MEMORYFAIL               : _errorMsg = "VG_ERR_MEMORYFAIL"; break;
	    case VG_ERR_NOTREG_USER              : _errorMsg = "VG_ERR_NOTREG_USER"; break;
	    case VG_ERR_ALREADY_USER             : _errorMsg = "VG_ERR_ALREADY_USER"; break;
	    case VG_ERR_WRONG_PSWD               : _errorMsg = "VG_ERR_WRONG_PSWD"; break;
	    case VG_ERR_CHANG_PSWD               : _errorMsg = "VG_ERR_CHANG_PSWD"; break;
	    case VG_ERR_NOT_PERMIT               : _errorMsg = "VG_ERR_NOT_PERMIT"; break;
	    case VG_ERR_NOTAUT_FUNC              : _errorMsg = "VG_ERR_NOTAUT_FUNC"; break;
	    case VG_ERR_NOTAUT_CC                : _errorMsg = "VG_ERR_NOTAUT_CC"; break;
	    case VG_ERR_NOT_USE                  : _errorMsg = "VG_ERR_NOT_USE"; break;
	    case VG_ERR_NOT_CAMERA               : _errorMsg = "VG_ERR_NOT_CAMERA"; break;
	    case VG_ERR_NOT_RECORD               : _errorMsg = "VG_ERR_NOT_RECORD"; break;
	    case VG_ERR_SKIP_DATA                : _errorMsg = "VG_ERR_SKIP_DATA"; break;
	    case VG_ERR_NOT_FOUND                : _errorMsg = "VG_ERR_NOT_FOUND"; break;
	    case VG_ERR_FILEERR                  : _errorMsg = "VG_ERR_FILEERR"; break;
	    case VG_ERR_WRONG_FORMAT             : _errorMsg = "VG_ERR_WRONG_FORMAT"; break;
	    case VG_ERR_LOW_VERSION              : _errorMsg = "VG_ERR_LOW_VERSION"; break;
	    case VG_ERR_ALREADY_USED             : _errorMsg = "VG_ERR_ALREADY_USED"; break;
	    case VG_ERR_BEYOND_CHANNEL           : _errorMsg = "VG_ERR_BEYOND_CHANNEL"; break;
	    case VG_ERR_UNKNOWN_PID              : _errorMsg = "VG_ERR_UNKNOWN_PID"; break;
	    case VG_ERR_NOT_DATALINE             : _errorMsg = "VG_ERR_NOT_DATALINE"; break;
	    case VG_ERR_INVALID_PARAM            : _errorMsg = "VG_ERR_INVALID_PARAM"; break;
	    case VG_ERR_INTERNAL                 : _errorMsg = "VG_ERR_INTERNAL"; break;
	    case VG_ERR_UNKNOWN                  : _errorMsg = "VG_ERR_UNKNOWN"; break;
	    	
		// Any value not listed, such as 2 or a new code not added here, is logged as "Unknown
		// Error".
		default : _errorMsg = "Unknown Error"; break;
		}
		// Every path reaches this one info-level log call.
		Log.i(DEBUG_TAG, _errorMsg);
	}
}
