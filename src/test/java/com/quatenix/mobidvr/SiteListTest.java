/*
 * Drives MobDVR's site list under Robolectric. Rows are written straight into the SQLite table
 * through MobiDVRDBHelper, and the activity is opened by the launcher intent. Results are read
 * back from three places: the list's row views, the table, and the intent the Conn button starts.
 * Add and modify go through a View_SiteInfo built from the intent that MobDVR started for a
 * result, and that result is fed back to the list by hand. settle() follows opening and each
 * change, so that work the activity schedules on the main looper has run before rows are read.
 */
package com.quatenix.mobidvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The site list, through MobDVR and View_SiteInfo as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SiteListTest {
    /**
     * The application context, shared by the database helper, the launch intent and color lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); every helper that reads rows or clicks buttons needs it first.
     */
    private MobDVR list;

    /** Lets real time pass (FirstCheckTimer) while the main looper runs. */
    static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms sleep and 30 ms of looper time, about 300 ms of each. The sleep
        // lets a timer based on real time come due, and the idle runs what it posted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /**
     * Rows are inserted in call order, so _id counts up from 1 and the order of store() calls is
     * the list order the tests expect. The password pw-<name> lets connect() show which row it
     * got.
     */
    private void store(String name, String ip, int port) {
        ContentValues values = new ContentValues();
        values.put(MobiDVRDB.TableInfo.TITLE_SITE_NAME, name);
        values.put(MobiDVRDB.TableInfo.TITLE_SITE_IP, ip);
        values.put(MobiDVRDB.TableInfo.TITLE_SITE_PORT, port);
        values.put(MobiDVRDB.TableInfo.TITLE_USER_ID, "admin");
        values.put(MobiDVRDB.TableInfo.TITLE_USER_PWD, "pw-" + name);
        SQLiteDatabase db = new MobiDVRDBHelper(context).getWritableDatabase();
        db.insert(MobiDVRDB.TableInfo.TABLE_NAME, null, values);
        db.close();
    }

    /** Rows of tbl_site as "_id name ip port user". */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new MobiDVRDBHelper(context).getReadableDatabase();
        // Ordered by _id. The getters read columns by position, so the row string follows the
        // table's column order.
        Cursor c = db.query(MobiDVRDB.TableInfo.TABLE_NAME, null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3) + " " + c.getString(4));
        }
        c.close();
        db.close();
        return rows;
    }

    private void open() throws InterruptedException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume, as a real launch would.
        list = (MobDVR) Robolectric.buildActivity(MobDVR.class, launch).setup().get();
        settle();
    }

    private List<String> rows() {
        ListView lv = list.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Reads laid-out children, so child i is row i only while the list is scrolled to the
            // top; a green background marks the current site.
            TextView tv = (TextView) lv.getChildAt(i);
            // Throws ClassCastException if a row's background is not a plain color.
            int color = ((ColorDrawable) tv.getBackground()).getColor();
            rows.add(tv.getText() + (color == context.getColor(R.color.color_green) ? " *" : ""));
        }
        return rows;
    }

    private void click(int id) {
        list.findViewById(id).performClick();
    }

    /** The current site, as Conn hands it to View_Channel. */
    private String connect() {
        click(R.id.siteConn);
        // Consumes the started intent, so two connect() calls read two separate starts.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(View_Channel.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("site_name") + " " + intent.getStringExtra("site_ip") + " "
                + intent.getIntExtra("site_port", 0) + " " + intent.getStringExtra("user_id") + " "
                + intent.getStringExtra("user_pwd");
    }

    /** Opens the form with a button of the list, fills the given fields, presses a form button. */
    private View_SiteInfo form(int button, String name, String ip, String port, int formButton) {
        click(button);
        // The add and modify buttons start the form for a result, and this intent carries whatever
        // MobDVR put in it, such as the current site for modify.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        View_SiteInfo info = Robolectric.buildActivity(View_SiteInfo.class, request).setup().get();
        if (name != null) ((EditText) info.findViewById(R.id.edit_sitename)).setText(name);
        if (ip != null) ((EditText) info.findViewById(R.id.edit_siteip)).setText(ip);
        if (port != null) ((EditText) info.findViewById(R.id.edit_siteport)).setText(port);
        info.findViewById(formButton).performClick();
        // A refused form stays open, so a result is delivered only when the form has finished;
        // receiveResult then hands it to the list.
        if (info.isFinishing()) {
            shadowOf(list).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        }
        return info;
    }

    private static String lastAlert() {
        // Only the most recent dialog's message is read; earlier ones are not kept.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void openListsStoredSitesOldestFirstWithTheFirstCurrent() throws Exception {
        store("Shop", "shop.example", 9011);
        store("Home", "home.example", 9012);
        open();
        // Only the first stored row is marked current when the list opens.
        assertEquals(List.of("Shop *", "Home"), rows());
        assertEquals("Shop shop.example 9011 admin pw-Shop", connect());
    }

    @Test
    public void openWithNoSitesListsNothing() throws Exception {
        open();
        assertEquals(0, list.getListView().getCount());
    }

    @Test
    public void selectingARowMakesItCurrent() throws Exception {
        store("Shop", "shop.example", 9011);
        store("Home", "home.example", 9012);
        open();
        ListView lv = list.getListView();
        // Position 1 is the second row, Home.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals(List.of("Shop", "Home *"), rows());
        assertEquals("Home home.example 9012 admin pw-Home", connect());
    }

    @Test
    public void moreSitesThanTheScreenShowsOpenWithTheFirstCurrentAndTheLastCanBeTapped() throws Exception {
        // Eleven rows, more than the screen shows at once.
        for (int i = 1; i <= 11; i++) store("Site" + i, "site" + i + ".example", 9000 + i);
        open();
        ListView lv = list.getListView();
        assertEquals(11, lv.getCount());
        assertEquals("Site1 site1.example 9001 admin pw-Site1", connect());

        // Scrolls so the last row is laid out. It is then the last child rather than child 10, so
        // it is found by child count.
        lv.setSelection(10);
        settle();
        TextView last = (TextView) lv.getChildAt(lv.getChildCount() - 1);
        lv.performItemClick(last, 10, 10);
        assertEquals("Site11", last.getText().toString());
        assertEquals(context.getColor(R.color.color_green), ((ColorDrawable) last.getBackground()).getColor());
        assertEquals("Site11 site11.example 9011 admin pw-Site11", connect());
    }

    @Test
    public void addStoresListsAndSelectsTheSiteThenModifyRewritesThatRow() throws Exception {
        store("Shop", "shop.example", 9011);
        open();
        // The name is cut to its first 12 characters, giving "A name longe", and the user id field
        // starts empty for a new site.
        View_SiteInfo info = form(R.id.siteAdd, "A name longer than twelve", "dvr.example", "9000", R.id.infoActionOK);
        assertEquals("", ((EditText) info.findViewById(R.id.edit_userid)).getText().toString());
        settle();
        assertEquals(List.of("Shop", "A name longe *"), rows());
        // The cut name is what gets stored, and the empty user id leaves a trailing space in the
        // row string.
        assertEquals(List.of("1 Shop shop.example 9011 admin", "2 A name longe dvr.example 9000 "), stored());

        // null leaves the IP field as filled from the current site. The same row, _id 2, is
        // rewritten rather than a second row added.
        form(R.id.siteMod, "Office", null, "9100", R.id.infoActionOK);
        settle();
        assertEquals(List.of("Shop", "Office *"), rows());
        assertEquals(List.of("1 Shop shop.example 9011 admin", "2 Office dvr.example 9100 "), stored());
    }

    @Test
    public void addRefusesADuplicateNameAnEmptyFieldAndCancel() throws Exception {
        store("Shop", "shop.example", 9011);
        open();
        // A name already in the table is refused with a dialog.
        form(R.id.siteAdd, "Shop", "other.example", "9000", R.id.infoActionOK);
        assertEquals("The Site already exist.", lastAlert());

        // Name, IP and port are each left empty in turn; the form stays open and sends nothing
        // back.
        for (String[] f : new String[][] { { "", "a", "1" }, { "N", "", "1" }, { "N", "a", "" } }) {
            View_SiteInfo info = form(R.id.siteAdd, f[0], f[1], f[2], R.id.infoActionOK);
            assertFalse(info.isFinishing());
            assertEquals("There is empty property for registration.", lastAlert());
        }

        // Cancel finishes with RESULT_CANCELED, and both the list and the table keep only Shop.
        View_SiteInfo cancelled = form(R.id.siteAdd, "New", "new.example", "9000", R.id.infoActionCancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        settle();
        assertEquals(List.of("Shop *"), rows());
        assertEquals(List.of("1 Shop shop.example 9011 admin"), stored());
    }

    @Test
    public void modifyOpensTheFormFilledWithTheCurrentSite() throws Exception {
        store("Shop", "shop.example", 9011);
        store("Home", "home.example", 9012);
        open();
        // null fields plus Cancel leave the form as it opened, so it shows what the current site
        // filled in, password included.
        View_SiteInfo info = form(R.id.siteMod, null, null, null, R.id.infoActionCancel);
        assertEquals("Shop", ((EditText) info.findViewById(R.id.edit_sitename)).getText().toString());
        assertEquals("9011", ((EditText) info.findViewById(R.id.edit_siteport)).getText().toString());
        assertEquals("pw-Shop", ((EditText) info.findViewById(R.id.edit_userpwd)).getText().toString());
    }

    @Test
    public void deleteAsksThenRemovesTheCurrentSiteAndTheFirstRemainingBecomesCurrent() throws Exception {
        store("Shop", "shop.example", 9011);
        store("Home", "home.example", 9012);
        store("Farm", "farm.example", 9013);
        open();
        ListView lv = list.getListView();
        // Makes Home current before deleting.
        lv.performItemClick(lv.getChildAt(1), 1, 1);

        click(R.id.siteDel);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this site info?", lastAlert());
        // The negative button keeps all three rows.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(3, stored().size());

        click(R.id.siteDel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Home is gone, the remaining ids are not renumbered, and the first remaining row becomes
        // current.
        assertEquals(List.of("Shop *", "Farm"), rows());
        assertEquals(List.of("1 Shop shop.example 9011 admin", "3 Farm farm.example 9013 admin"), stored());
        assertEquals("Shop shop.example 9011 admin pw-Shop", connect());
    }
}
