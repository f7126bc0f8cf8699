/*
 * Names the SQLite site table and its columns, which both the helper that creates the table and
 * the activity that queries it use.
 */
package com.quatenix.mobidvr;

import android.provider.BaseColumns;

public final class MobiDVRDB 
{
	/* Not meant to be instantiated, same for the nested classes */
	private MobiDVRDB() 
	{
		
	}
	
	/* site table definition */
	public static final class TableInfo implements BaseColumns
	{
		public static final String TABLE_NAME = "tbl_site";
		public static final String TITLE_SITE_NAME = "site_name";
		public static final String TITLE_SITE_IP = "site_ip";
		public static final String TITLE_SITE_PORT = "site_port";
		public static final String TITLE_USER_ID = "user_id";
		public static final String TITLE_USER_PWD = "user_pwd";
		/**
		 * SQLite matches column names regardless of case, so this orders by the _id key.
		 */
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		
		private TableInfo()
		{
			
		}
	}
}
