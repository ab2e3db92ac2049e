/*
 * Opens the photo editor on a small test photo and drives each tool as a user would. It taps a tab
 * and a tool by function id, checks the tool's name in the bar, acts through the tool's slider,
 * buttons, list rows or a touch stroke, then confirms and inspects the photo the editor holds.
 * Tools that need bundled resources first wipe storage and rerun the import, waiting until every
 * type is ready. Views are found by walking the shown view tree, matched either by their class or
 * by the class of their tag, and the main looper is idled between steps so posted work runs.
 */
package com.miritix.camera.android.edit;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceImportTest;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.miritix.camera.android.edit.EditorDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs F1-F17: each editor tool reached the way a user does (its tab, then its tool), used once and
 * confirmed. GLES20 draws nothing here, so GL tools are followed to the photo they hand back.
 * (F5 mosaic is PhotoEditActivityTest's undo/redo test.)
 */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {

    /**
     * Set by reach or by a test directly; every helper below reads it.
     */
    private PhotoEditActivity editor;
    private Bitmap before;

    /** The editor on a fresh photo, its tab and tool tapped; the tool's name is in the bar. */
    private void reach(int tab, int tool, int name) throws Exception {
        // Naming the file after the tool id gives each test its own photo file.
        editor = openEditor(editIntent(photo("tool" + tool), 1));
        before = shownPhoto(editor);
        tap(editor, tab);
        // When the tab and tool ids are equal, as for stickers and filters, the tab tap alone
        // opens the tool.
        if (tool != tab) {
            tap(editor, tool);
        }
        assertEquals(editor.getString(name), barName(editor));
    }

    /**
     * Returns what the image view holds after confirm, for comparison with the photo captured in
     * reach.
     */
    private Bitmap confirm() throws Exception {
        click(editor, R.id.edit_confirm);
        return shownPhoto(editor);
    }

    private <T extends View> T find(Class<T> cls) {
        return find(editor.getWindow().getDecorView(), cls);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first, returning the first shown view of the class; isShown also rules out views
        // under a hidden parent.
        if (cls.isInstance(view) && view.isShown()) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown view matches, which slide does not check before using the bar.
        return null;
    }

    /** Moves the shown slider as a finger does: to progress, then let go. */
    private void slide(int progress) {
        SeekBar bar = find(SeekBar.class);
        // setProgress alone does not call the touch-tracking callbacks, so they are called by hand
        // to look like a finger lifting.
        bar.setProgress(progress);
        android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onStopTrackingTouch(bar);
        idle(200);
    }

    private static void importResources() throws Exception {
        // Wiping storage first makes the import start from scratch, so readiness below can only
        // come from this run.
        ResourceImportTest.clearStorage();
        ResourceDatabase.clearAndRefresh();
        // await fails the test after its 15 s limit if any type stays not ready.
        await("bundled resources imported", () -> {
            for (ResourceType type : ResourceType.values()) {
                if (!ResourceInitManager.getInstance().isResourceReady(type)) return false;
            }
            return true;
        });
    }

    @Test
    public void adjustBrightness() throws Exception {
        reach(2, 9, R.string.edit_brightness);
        slide(80);
        Bitmap after = confirm();
        // A different bitmap object shows the photo was replaced, and the 64-pixel width shows
        // brightness did not resize it.
        assertNotSame(before, after);
        assertEquals(64, after.getWidth());
    }

    @Test
    public void blur() throws Exception {
        reach(2, 12, R.string.edit_blur);
        click(editor, R.id.blur_circle);
        assertNotSame(before, confirm());
    }

    @Test
    public void crop() throws Exception {
        reach(2, 7, R.string.edit_crop);
        click(editor, R.id.crop_1_1);
        Bitmap after = confirm();
        // The 1:1 preset must give a square, starting from the 64 by 48 photo.
        assertEquals(after.getWidth(), after.getHeight());
    }

    @Test
    public void rotate() throws Exception {
        reach(2, 8, R.string.edit_rotation);
        click(editor, R.id.rotate_right);
        Bitmap after = confirm();
        // Turned a quarter right, the 64 by 48 photo becomes 48 wide and 64 tall.
        assertEquals(48, after.getWidth());
        assertEquals(64, after.getHeight());
    }

    /** The first bundled template is put on the photo on entry; confirm bakes it in. */
    @Test
    public void text() throws Exception {
        importResources();
        reach(2, 34, R.string.edit_text);
        // Confirm becoming enabled is the sign that a template was placed.
        await("template on the photo", () -> editor.findViewById(R.id.edit_confirm).isEnabled());
        assertNotSame(before, confirm());
    }

    /** Templates not yet ready on entry: once they are, the first one is put on the photo. */
    @Test
    public void textTemplatesReadyAfterEntry() throws Exception {
        importResources();
        // With the flag off before entry, the tool finds templates not ready and must wait for the
        // notice below.
        com.miritix.camera.android.config2.AppPrefs.setTextTempletInitialized(false);
        reach(2, 34, R.string.edit_text);
        idle(200);
        // The flag goes true before the notice is sent, so anything reading the flag on hearing
        // the notice sees the templates ready.
        com.miritix.camera.android.config2.AppPrefs.setTextTempletInitialized(true);
        ResourceInitManager.getInstance().notifyListeners(ResourceType.TEXT_TEMPLET, true);
        await("template on the photo", () -> editor.findViewById(R.id.edit_confirm).isEnabled());
    }

    /** The bundled pack's tab, then its first sticker, placed on the photo: confirm turns on and bakes it in. */
    @Test
    public void stickers() throws Exception {
        importResources();
        reach(5, 5, R.string.edit_stickers);
        // Pack tabs load after entry, so each poll lays out and searches the tree until a view
        // tagged with a pack appears.
        await("pack tab", () -> {
            layout(editor);
            return tagged(com.miritix.camera.android.database.sticker2.MaterialInfo.class) != null;
        });
        tagged(com.miritix.camera.android.database.sticker2.MaterialInfo.class).performClick();
        idle(400);
        layout(editor);
        tagged(com.miritix.camera.android.edit.plugin.info.PluginInfo.class).performClick();
        idle(400);
        // Confirm must be enabled by the placed sticker before it is baked in.
        assertTrue(editor.findViewById(R.id.edit_confirm).isEnabled());
        assertNotSame(before, confirm());
    }

    /** A store pack's "Download" page in the sticker tab: once the download installs it, the page is the pack's grid. */
    @Test
    public void aDownloadedStickerPackPageBecomesItsGrid() throws Exception {
        com.miritix.camera.server.StoreServer server = new com.miritix.camera.server.StoreServer(0);
        com.miritix.camera.android.store.http.StoreApi.baseUrl = server.getBaseUrl();
        // The server is stopped in finally, so a failed wait does not leave it running.
        try {
            importResources();
            reach(5, 5, R.string.edit_stickers);
            await("store pack tab", () -> {
                layout(editor);
                return tagged(StoreItem.class) != null;
            });
            // The pack name is read before the click, so the wait below matches stickers of this
            // pack only.
            String pack = ((StoreItem) tagged(StoreItem.class).getTag()).getPackageName();
            tagged(StoreItem.class).performClick();
            idle(400);
            layout(editor);
            click(editor, R.id.download_sticker);
            assertTrue(com.miritix.camera.android.TestDevice.idleUntil(() -> {
                layout(editor);
                View sticker = tagged(com.miritix.camera.android.edit.plugin.info.PluginInfo.class, pack);
                // Done only when a sticker of this pack is shown and the download button has left
                // the tree.
                return sticker != null && editor.findViewById(R.id.download_sticker) == null;
            }));
        } finally {
            server.stop();
        }
    }

    /** No local sticker pack yet, the store's packs already in when the local ones are ready: the first store pack is shown. */
    @Test
    public void storePacksInBeforeTheLocalOnesShowTheFirstStorePack() throws Exception {
        com.miritix.camera.server.StoreServer server = new com.miritix.camera.server.StoreServer(0);
        com.miritix.camera.android.store.http.StoreApi.baseUrl = server.getBaseUrl();
        try {
            importResources();
            // Deleting every local normal-sticker pack leaves the store's packs as the only ones
            // the tool can list.
            com.miritix.camera.android.database.sticker2.StickerDao stickers = ResourceDatabase
                    .getInstance(editorContext()).getStickerDao();
            for (com.miritix.camera.android.database.sticker2.MaterialInfo pack : stickers.queryByType(ResourceType.NORMAL_STICKER, true)) {
                stickers.delete(pack);
            }
            com.miritix.camera.android.config2.AppPrefs.setStickerInitialized(false);
            reach(5, 5, R.string.edit_stickers);
            // functionEntries is private, so it is read by reflection; its entry keyed 5 matches
            // the id tapped above.
            android.util.SparseArray<com.miritix.camera.android.edit.base.EditFunctionRegistry.FunctionEntry> entries = org.robolectric.util.ReflectionHelpers.getField(editor, "functionEntries");
            final Object tool = entries.get(5).getController();
            // A non-null stickerPackage field shows the store packs arrived before the local ones
            // are declared ready.
            await("store packs in", () -> org.robolectric.util.ReflectionHelpers.getField(tool, "stickerPackage") != null);
            com.miritix.camera.android.config2.AppPrefs.setStickerInitialized(true);
            ResourceInitManager.getInstance().notifyListeners(ResourceType.NORMAL_STICKER, true);
            await("store pack tab", () -> {
                layout(editor);
                return tagged(StoreItem.class) != null;
            });
        } finally {
            server.stop();
        }
    }

    /** Rule of F7: a sticker of a locked pack answers an unpaid user with the subscription (7). */
    @Test
    public void aLockedStickerPackOpensTheSubscriptionForAnUnpaidUser() throws Exception {
        importResources();
        com.miritix.camera.android.database.sticker2.StickerDao stickers = ResourceDatabase
                .getInstance(editorContext()).getStickerDao();
        for (com.miritix.camera.android.database.sticker2.MaterialInfo pack : stickers.queryByType(ResourceType.NORMAL_STICKER, true)) {
            // Every local pack is locked and written back, so whichever sticker is tapped belongs
            // to a locked pack.
            pack.setLocked(true);
            stickers.update(pack);
        }
        reach(5, 5, R.string.edit_stickers);
        await("pack tab", () -> {
            layout(editor);
            return tagged(com.miritix.camera.android.database.sticker2.MaterialInfo.class) != null;
        });
        tagged(com.miritix.camera.android.database.sticker2.MaterialInfo.class).performClick();
        idle(400);
        layout(editor);
        tagged(com.miritix.camera.android.edit.plugin.info.PluginInfo.class).performClick();

        android.content.Intent next = null;
        // Drains every started activity and keeps the last SubscribeActivity intent; if none
        // started, next stays null and the assert below throws.
        for (android.content.Intent i; (i = shadowOf(editor).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().endsWith("SubscribeActivity")) next = i;
        }
        assertEquals(7, next.getIntExtra("extra_entrance", 0));
    }

    private static android.content.Context editorContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private View tagged(Class<?> tag) {
        return tagged(editor.getWindow().getDecorView(), tag);
    }

    /** A shown sticker of the given pack. */
    private View tagged(Class<?> tag, String pack) {
        View view = tagged(editor.getWindow().getDecorView(), tag);
        // Only the first tagged view in the tree is checked, so a shown sticker of another pack
        // earlier in the tree gives null; the tag is cast to PluginInfo, so callers must pass that
        // class.
        return view != null && pack.equals(((com.miritix.camera.android.edit.plugin.info.PluginInfo) view.getTag()).getPackageName()) ? view : null;
    }

    private static View tagged(View view, Class<?> tag) {
        // Matches on the class of the view's tag, not the view's own class, and only on shown
        // views.
        if (tag.isInstance(view.getTag()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first filter after "original" in the shown list, baked in on confirm. */
    @Test
    public void filter() throws Exception {
        importResources();
        reach(6, 6, R.string.edit_filter);
        pickInList(R.id.content_layout);
        assertNotSame(before, confirm());
    }

    /** Taps the view of the given id (or the row, for the list's id) in the second row of that list, once listed. */
    private void pickInList(final int id) throws Exception {
        // A one-slot array lets the lambda hand the found view out, since captured locals must
        // stay effectively final.
        final View[] target = new View[1];
        await("a list row with " + editor.getResources().getResourceEntryName(id), () -> {
            layout(editor);
            for (android.support.v7.widget.RecyclerView list : lists(editor.getWindow().getDecorView(),
                    new java.util.ArrayList<android.support.v7.widget.RecyclerView>())) {
                // Index 1 is the second laid-out row; lists with fewer than two children are
                // skipped.
                View row = list.getChildCount() > 1 ? list.getChildAt(1) : null;
                // If the list itself has the id, the whole row is tapped; otherwise the view with
                // that id inside the row is tapped.
                target[0] = row == null ? null : list.getId() == id ? row : row.findViewById(id);
                if (target[0] != null) return true;
            }
            return false;
        });
        target[0].performClick();
        idle(400);
        layout(editor);
    }

    @Test
    public void smooth() throws Exception {
        reach(3, 17, R.string.edit_smooth);
        slide(80);
        assertNotSame(before, confirm());
    }

    @Test
    public void skin() throws Exception {
        reach(3, 18, R.string.edit_skin);
        slide(80);
        assertNotSame(before, confirm());
    }

    @Test
    public void faceLift() throws Exception {
        reach(3, 19, R.string.edit_facelift);
        slide(80);
        assertNotSame(before, confirm());
    }

    @Test
    public void eyeEnlarge() throws Exception {
        reach(3, 20, R.string.edit_enlarge);
        slide(80);
        assertNotSame(before, confirm());
    }

    /**
     * Native graphics: the hair list's "original" row decodes resource -1, which a device answers
     * with null and the legacy shadow with an exception. Its file-decoding needs a uri-only photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hairColour() throws Exception {
        com.miritix.camera.android.image.source.PhotoSourceBean bean = photo("hair");
        // Without a path the bean carries only its file uri.
        bean.setPath(null);
        editor = openEditor(editIntent(bean, 1));
        tap(editor, 3);
        tap(editor, 22);
        assertEquals(editor.getString(R.string.edit_female_hair), barName(editor));
    }

    /** A Slim drag across a photo graded left to right moves its pixels. */
    @Test
    public void slim() throws Exception {
        // The graded photo makes pixels moved sideways change colour, which the pixel comparison
        // below can see.
        editor = openEditor(editIntent(photo("slim", true), 1));
        before = shownPhoto(editor);
        tap(editor, 4);
        tap(editor, 24);
        stroke(find(com.miritix.camera.android.edit.body.slim.view.SlimView.class));
        // Undo becoming enabled marks that the stroke produced a step.
        await("slim step warped", () -> editor.findViewById(R.id.edit_undo).isEnabled());
        // sameAs compares pixels, since a new bitmap object alone would not prove the photo was
        // warped.
        assertFalse(before.sameAs(confirm()));
    }

    /** A Slim step undone and then cancelled cannot be redone on the next visit. */
    @Test
    public void slimForgetsUndoneStepsWhenLeft() throws Exception {
        editor = openEditor(editIntent(photo("slimredo", true), 1));
        tap(editor, 4);
        tap(editor, 24);
        stroke(find(com.miritix.camera.android.edit.body.slim.view.SlimView.class));
        await("slim step warped", () -> editor.findViewById(R.id.edit_undo).isEnabled());
        click(editor, R.id.edit_undo);
        // Redo enabled shows the undone step is still held within this visit.
        assertTrue(editor.findViewById(R.id.edit_redo).isEnabled());
        click(editor, R.id.edit_cancel);
        // After cancel, Slim is reopened by its tool id alone, and redo must now be off.
        tap(editor, 24);
        assertFalse(editor.findViewById(R.id.edit_redo).isEnabled());
    }

    /** Slim's help button opens the guide with its animation. */
    @Test
    public void slimHelpOpensTheGuide() throws Exception {
        reach(4, 24, R.string.edit_slim);
        click(editor, R.id.help);
        android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof com.miritix.camera.android.edit.photo.GifGuideDialog && guide.isShowing());
        // The guide counts as opened with its animation only if its image view has a drawable.
        assertTrue(((android.widget.ImageView) guide.findViewById(R.id.guide_imgview)).getDrawable() != null);
    }

    @Test
    public void shape() throws Exception {
        reach(4, 25, R.string.edit_sexy);
        slide(80);
        assertNotSame(before, confirm());
    }

    @Test
    public void taller() throws Exception {
        reach(4, 26, R.string.edit_taller);
        slide(100);
        Bitmap after = confirm();
        assertEquals(64, after.getWidth());
        assertEquals(24 + 31, after.getHeight());
    }

    @Test
    public void bodyStickers() throws Exception {
        importResources();
        reach(4, 27, R.string.edit_male_abs);
        // The list's own id is passed, so pickInList taps the whole second row.
        pickInList(R.id.body_sticker_recyclerview);
        assertNotSame(before, confirm());
    }
}
