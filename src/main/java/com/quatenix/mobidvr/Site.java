/*
 * Holds one site's address, port, display name, login and numeric ID; ID defaults to -1.
 */
package com.quatenix.mobidvr;

public class Site {
    public String m_SiteIP = "";
    public String m_SiteName = "";
    public String m_UserID = "";
    public String m_UserPwd = "";
    public int m_ID = -1;
    public int m_SitePort = 0;
}
