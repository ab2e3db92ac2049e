/*
 * One Robolectric test of deleting local filters. It clears storage, adds two downloaded filter
 * rows that each have an empty zip file, and opens LocalResourceActivity with entrance 2. It then
 * lays out the first page's list, selects the first row, presses delete and confirms the dialog.
 * The selected filter's file and row must be gone, the other filter's must remain, and the list
 * must shrink to one item.
 */
package com.miritix.camera.android.store;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterDao;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.edit.base.ResourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job L5: deleting the selected local filters removes their files and rows and leaves the others. */
@RunWith(RobolectricTestRunner.class)
public class LocalResourceActivityTest {
    @Test
    public void deleteRemovesTheSelectedItemsFromDiskAndTable() throws Exception {
        // Shared storage reset from the import tests, so the table and filter folder hold only the
        // two filters added below.
        com.miritix.camera.android.database.ResourceImportTest.clearStorage();
        Application app = RuntimeEnvironment.getApplication();
        FilterDao dao = ResourceDatabase.getInstance(app).getFilterDao();
        File first = installed(dao, "com.filter.plugins.one", 1);
        File second = installed(dao, "com.filter.plugins.two", 2);
        Intent intent = new Intent(app, LocalResourceActivity.class).putExtra(StoreActvity.EXTRA_ENTRANCE, 2);
        LocalResourceActivity activity = Robolectric.buildActivity(LocalResourceActivity.class, intent).setup().get();
        View page = ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(0);
        RecyclerView list = page.findViewById(R.id.recylerview);
        // A RecyclerView creates no child views until it is measured and laid out, and without
        // children getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        // The assertions below expect the first row to be com.filter.plugins.one.
        list.getChildAt(0).findViewById(R.id.local_select_img).performClick();
        page.findViewById(R.id.local_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion work that confirming the dialog posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(first.exists());
        assertNull(dao.findByPackageName("com.filter.plugins.one"));
        assertTrue(second.exists());
        assertNotNull(dao.findByPackageName("com.filter.plugins.two"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Creates an empty zip under filterDir and inserts a matching row for the back camera. The row
     * is marked downloaded and points at the file, so the local list shows it and deleting it can
     * remove the file.
     */
    private static File installed(FilterDao dao, String packageName, int order) throws Exception {
        File file = new File(ResourceAssets.filterDir, packageName + ".zip");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        FilterItem item = new FilterItem(packageName, packageName, StoragePaths.modeBack, order, false, false, ResourceType.FILTER);
        item.setLocalPath(file.getPath());
        item.setDownloaded(true);
        dao.insert(item);
        return file;
    }
}
