/*
 * Keeps an in-memory list of Site records and synchronizes each access on the list object itself,
 * so add, delete and lookup from different threads do not interleave. The list exists only after
 * initialize(). Until then, the other methods throw NullPointerException on entering their
 * synchronized block, except getSiteByName, which catches it and returns null. Sites are matched
 * by m_ID for deletion and lookup, or by name in getSiteByName. getName copies names out in list
 * order.
 */
package com.quatenix.mobidvr;

import android.util.Log;

import java.util.Vector;

public class SiteManager {
    public static final String DEBUG_TAG = "SiteManager";
    /**
     * Stays null until initialize() and also serves as the lock for all access.
     */
    protected Vector<Site> _list;

    public SiteManager() {
        _list = null;
    }

    /**
     * Must run before any other method; calling it again replaces the list and drops every stored
     * site.
     */
    public void initialize() throws NullPointerException {
        _list = new Vector<Site>();
    }

    public int getSiteCnt() throws ArrayIndexOutOfBoundsException, NullPointerException {
        synchronized (_list) {
            return _list.size();
        }
    }

    /**
     * IDs and names are not checked for duplicates, so later lookups and deletes by ID act only on
     * the first matching entry.
     */
    public void siteAdd(Site site) throws ArrayIndexOutOfBoundsException, NullPointerException {
        synchronized (_list) {
            _list.addElement(site);
        }
    }

    public void siteDelete(int site_id) throws ArrayIndexOutOfBoundsException, NullPointerException {
        synchronized (_list) {
            // Calling getSiteCnt here re-enters the lock already held on _list, which Java
            // monitors allow. The break stops after the first match, so the loop never indexes
            // past the shortened list.
            int site_cnt = getSiteCnt();
            for (int i = 0; i < site_cnt; i++) {
                Site site = _list.elementAt(i);
                if (site.m_ID == site_id) {
                    Log.i(DEBUG_TAG, "Delete Site : " + site.m_ID + "," + site.m_SiteName);
                    _list.removeElementAt(i);
                    break;
                }
            }
        }
    }

    public void siteDeleteAll() throws ArrayIndexOutOfBoundsException, NullPointerException {
        synchronized (_list) {
            _list.removeAllElements();
        }
    }

    /**
     * The caller supplies the array, which must be non-null and at least as long as the list, or
     * ArrayIndexOutOfBoundsException is thrown; slots beyond the list size are left untouched.
     */
    public void getName(Object[] name_list) throws ArrayIndexOutOfBoundsException {
        synchronized (_list) {
            if (name_list == null || name_list.length < _list.size())
                throw new ArrayIndexOutOfBoundsException();
            int site_cnt = _list.size();
            for (int i = 0; i < site_cnt; i++) {
                Site site = _list.elementAt(i);
                name_list[i] = site.m_SiteName;
            }
        }
    }

    /**
     * Returns null for an empty list rather than throwing.
     */
    public Site getFirstSite() throws ArrayIndexOutOfBoundsException, NullPointerException {
        Site site = null;
        synchronized (_list) {
            if (_list.size() > 0)
                site = (Site) _list.elementAt(0);
        }
        return site;
    }

    public Site getSite(int site_id) throws ArrayIndexOutOfBoundsException, NullPointerException {
        Site site = null;
        synchronized (_list) {
            boolean bFind = false;
            int site_cnt = _list.size();
            for (int i = 0; i < site_cnt; i++) {
                // On a miss the loop leaves site pointing at the last element, so the bFind check
                // below is what turns a miss into null.
                site = _list.elementAt(i);
                if (site.m_ID == site_id) {
                    bFind = true;
                    break;
                }
            }
            if (!bFind)
                site = null;
        }
        return site;
    }

    public Site getSiteByName(String site_name) throws ArrayIndexOutOfBoundsException, NullPointerException {
        Site site = null;
        boolean bFind = false;
        try {
            synchronized (_list) {
                int site_cnt = _list.size();
                for (int i = 0; i < site_cnt; i++) {
                    site = _list.elementAt(i);
                    // The reference test lets a null site_name match a site whose name is also
                    // null, and equals handles content matches; for example, "A" matches a site
                    // named "A" even when the two are different String objects.
                    if (site.m_SiteName == site_name
                            || (site.m_SiteName != null && site.m_SiteName.equals(site_name))) {
                        bFind = true;
                        break;
                    }
                }
                if (bFind)
                    return site;
                else
                    return null;
            }
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            // The NullPointerException from an uninitialized list lands in these handlers, so this
            // lookup returns null instead of throwing.
            return null;
        } catch (NullPointerException npe) {
            return null;
        }
    }
}
