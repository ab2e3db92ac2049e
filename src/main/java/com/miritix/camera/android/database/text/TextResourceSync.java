/*
 * Seeds the bundled text templates and the bundled typeface into the resource database whenever
 * ResourceInitManager reports either type as not ready. The static block builds the built-in
 * template records, the list of their package names used for the asset import, and a one-entry
 * font list. syncAll runs a single background job that imports templates first and fonts second.
 * Each import stamps the records with local paths from the imported assets, inserts them through
 * the DAO, notifies listeners and sets the matching AppPrefs flag. A static updating flag keeps a
 * second call from starting another pass while one is running.
 */
package com.miritix.camera.android.database.text;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.AssetItem;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.android.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextResourceSync {

    /**
     * Built-in template records; syncTemplates writes each one's local path and typeface base path
     * in place before the whole list is inserted.
     */
    private static final List<TempletBean> templateItems = new ArrayList<>();
    /**
     * Records handed to deleteTemplateFiles, which removes each entry's file and database row
     * before a new template import.
     */
    private static final List<TempletBean> templateDbItems = new ArrayList<>();
    /**
     * Package names passed to ResourceAssets.importTextTemplets; syncTemplates matches the
     * returned details back to templateItems by package name, so a template needs an entry both
     * here and in templateItems.
     */
    private static final List<String> templateNames = new ArrayList<>();
    /**
     * Set on the calling thread before the background job is queued and cleared at the end of that
     * job; while it is true, syncAll returns at once.
     */
    private static boolean updating = false;
    private static final List<FontItem> fontItems = new ArrayList<>();
    private static final List<FontItem> fontDbItems = new ArrayList<>();
    public static final HashMap<String, Integer> templateIds = new HashMap<>();
    public static final HashMap<String, Integer> fontIds = new HashMap<>();

    static {
        // Each built-in template is registered twice: as a TempletBean whose paths are still
        // unset, and by package name in templateNames for the import.
        templateItems.add(new TempletBean("Simple", "com.miritix.camera.android.text.templet.simple"
                , ResourceType.TEXT_TEMPLET, 1
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.simple");
        templateItems.add(new TempletBean("Day Later", "com.miritix.camera.android.text.templet.daylater"
                , ResourceType.TEXT_TEMPLET, 2
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.daylater");
        templateItems.add(new TempletBean("Acrom", "com.miritix.camera.android.text.templet.acrom"
                , ResourceType.TEXT_TEMPLET, 3
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.acrom");
        templateItems.add(new TempletBean("Montserrat2", "com.miritix.camera.android.text.templet.montserrat2"
                , ResourceType.TEXT_TEMPLET, 4
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.montserrat2");
        templateItems.add(new TempletBean("Akzidenz-Grotesk", "com.miritix.camera.android.text.templet.akzidenzgrotesk"
                , ResourceType.TEXT_TEMPLET, 5
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.akzidenzgrotesk");
        templateItems.add(new TempletBean("Look", "com.miritix.camera.android.text.templet.look"
                , ResourceType.TEXT_TEMPLET, 6
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.look");
        templateItems.add(new TempletBean("Ashby", "com.miritix.camera.android.text.templet.ashby"
                , ResourceType.TEXT_TEMPLET, 7
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.ashby");
        templateItems.add(new TempletBean("Sunday", "com.miritix.camera.android.text.templet.sunday"
                , ResourceType.TEXT_TEMPLET, 8
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.sunday");
        templateItems.add(new TempletBean("Well", "com.miritix.camera.android.text.templet.well"
                , ResourceType.TEXT_TEMPLET, 9
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.well");
        templateItems.add(new TempletBean("Montserrat", "com.miritix.camera.android.text.templet.montserrat"
                , ResourceType.TEXT_TEMPLET, 10
                , false, false, false));
        templateNames.add("com.miritix.camera.android.text.templet.montserrat");
        // fontItems goes both to importTextTemplets during the template import and to syncFonts
        // afterwards.
        fontItems.add(new FontItem("Wowsers", "com.miritix.camera.android.text.font.wowsers"
                , ResourceType.TEXT_TYPEFACE, 1
                , false, false, false));
    }

    /**
     * Returns immediately when a pass is already running or both types are ready; otherwise sets
     * updating and queues one job on ThreadUtil. Because the flag is set before queuing, a second
     * call made before the job starts also returns.
     */
    public static void syncAll() {
        if (updating) {
            return;
        }
        if (!ResourceInitManager.getInstance().isResourceReady(ResourceType.TEXT_TEMPLET)
                || !ResourceInitManager.getInstance().isResourceReady(ResourceType.TEXT_TYPEFACE)) {
            updating = true;
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked again inside the job, so a type that became ready after
                    // the outer check is not imported twice.
                    boolean templetSynced = ResourceInitManager.getInstance().isResourceReady(ResourceType.TEXT_TEMPLET);
                    if (!templetSynced) {
                        syncTemplates(CameraApp.getApplication(), ResourceType.TEXT_TEMPLET
                                , templateItems, templateDbItems, templateNames, fontItems);
                        // The flag is set even when syncTemplates found no details and skipped the
                        // insert, since that method reports no result.
                        AppPrefs.setTextTempletInitialized(true);
                    }
                    boolean typefaceSynced = ResourceInitManager.getInstance().isResourceReady(ResourceType.TEXT_TYPEFACE);
                    if (!typefaceSynced) {
                        // Fonts are imported after templates within the same job, never in
                        // parallel with them.
                        syncFonts(CameraApp.getApplication(), ResourceType.TEXT_TYPEFACE, fontItems, fontDbItems);
                        AppPrefs.setTextTypefaceInitialized(true);
                    }
                    updating = false;
                }
            });
        }
    }

    /**
     * Old files and rows are removed first, then assets are imported. Each template takes its
     * paths from the detail whose package name equals its own; with duplicate names the last match
     * wins. On a null or empty result, nothing is inserted and no listener is notified.
     */
    private static void syncTemplates(Context context, ResourceType type, List<TempletBean> templetItems
            , List<TempletBean> templetDbItems, List<String> templetNames, List<FontItem> fontItems) {
        deleteTemplateFiles(templetDbItems);
        List<TemplateDetail> templetDetails = ResourceAssets.importTextTemplets(context, templetNames, fontItems);
        if (templetDetails != null && templetDetails.size() > 0) {
            for (int i = 0; i < templetItems.size(); i++) {
                TempletBean m = templetItems.get(i);
                for (TemplateDetail n : templetDetails) {
                    if (m.getPackageName().equals(n.getPackageName())) {
                        m.setLocalPath(n.getLocalPath());
                        m.setTypefaceBasePath(n.getTypefaceBasePath());
                    }
                }
            }
            ResourceDatabase.getInstance(CameraApp.getApplication()).getTextTempletDao().insertAll(templetItems);
            ResourceInitManager.getInstance().notifyListeners(type, true);
        }
    }

    /**
     * Same flow as syncTemplates: old font files go first, each FontItem takes the local path of
     * the asset with its package name, then the list is inserted and listeners are told the type
     * succeeded. An empty or null asset list leaves the database untouched.
     */
    private static void syncFonts(Context context, ResourceType type, List<FontItem> fontItems
            , List<FontItem> fontDbItems) {
        deleteFontFiles(fontDbItems);
        List<AssetItem> typefaceInfos = ResourceAssets.loadTypefaceAssets(context);
        if (typefaceInfos != null && typefaceInfos.size() > 0) {
            for (int i = 0; i < fontItems.size(); i++) {
                FontItem m = fontItems.get(i);
                for (AssetItem n : typefaceInfos) {
                    if (m.getPackageName().equals(n.getPackageName())) {
                        m.setLocalPath(n.getLocalPath());
                    }
                }
            }
            ResourceDatabase.getInstance(CameraApp.getApplication()).getTypefaceDao().insertAll(fontItems);
            ResourceInitManager.getInstance().notifyListeners(type, true);
        }
    }

    private static void deleteTemplateFiles(List<TempletBean> templetDbItems) {
        for (int i = 0; i < templetDbItems.size(); i++) {
            TempletBean m = templetDbItems.get(i);
            // For templates the local path itself is deleted, then the row is removed by package
            // name.
            FileUtil.deleteFile(m.getLocalPath());
            ResourceDatabase.getInstance(CameraApp.getApplication()).getTextTempletDao().deleteByName(m.getPackageName());
        }
    }


    private static void deleteFontFiles(List<FontItem> fontDbItems) {
        for (int i = 0; i < fontDbItems.size(); i++) {
            FontItem m = fontDbItems.get(i);
            // Fonts delete the parent directory of the stored path, so a local path of
            // a/b/font.ttf removes the whole a/b directory.
            FileUtil.deleteFile(new File(m.getLocalPath()).getParent());
            ResourceDatabase.getInstance(CameraApp.getApplication()).getTypefaceDao().deleteByName(m.getPackageName());
        }
    }
}
