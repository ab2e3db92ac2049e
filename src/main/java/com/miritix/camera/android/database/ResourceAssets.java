/*
 * Copies bundled APK assets into per-type folders under an external resource root, and unpacks
 * text templates and typefaces there. nameByType gives each ResourceType's folder inside the
 * assets and dirByType gives its destination folder, and the copy and unpack methods look up both
 * by type. A template import unzips an outer zip holding templet.zip and an optional font folder.
 * It moves the inner zip into place under the asset's name and moves each font subfolder into the
 * typeface folder. Methods that return a value print a caught failure and return null.
 * clearUnusedResources starts a refresh for each type that is not ready.
 */
package com.miritix.camera.android.database;

import android.content.Context;
import android.content.res.AssetManager;

import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.cutout.CutoutManager;
import com.miritix.camera.android.database.filter.FilterManager;
import com.miritix.camera.android.database.text.FontItem;
import com.miritix.camera.android.database.text.TempletBean;
import com.miritix.camera.android.database.text.TemplateDetail;
import com.miritix.camera.android.database.text.TextResourceSync;
import com.miritix.camera.android.database.livefilter.LiveFilterManager;
import com.miritix.camera.android.database.sticker.ArStickerResources;
import com.miritix.camera.android.database.sticker2.StickerSync;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ResourceAssets {

    /**
     * Every per-type folder below hangs off this root, and ResourceDatabase keeps its database
     * file here too, so deleting the root wipes both the files and the rows.
     */
    public final static String rootDir = StoragePaths.appStoragePath
            +  "resourceVersion2" + File.separator;
    public final static String filterDir = rootDir + "Filter" + File.separator;
    public final static String stickerDir = rootDir + "Sticker" + File.separator;
    public final static String chestStickerDir = rootDir + "ChestSticker" + File.separator;
    public final static String maleAbsStickerDir = rootDir + "MaleAbsSticker" + File.separator;
    public final static String femaleAbsStickerDir = rootDir + "FemaleAbsSticker" + File.separator;
    public final static String arStickerDir = rootDir + "ArSticker" + File.separator;
    public static final String cutoutDir = rootDir + "Cutout" + File.separator;
    public final static String arStickerUnzipDir = rootDir + "ArStickerUnZip" + File.separator;
    public final static String liveFilterDir = rootDir + "LiveFilter" + File.separator;
    public final static String textTempletDir = rootDir + "Text" + File.separator + "Templet" + File.separator;
    public final static String textTypefaceDir = rootDir + "Text" + File.separator + "Typeface" + File.separator;


    /**
     * Destination folder on external storage for each type. Each value ends in a separator, so
     * callers append a file name directly.
     */
    public final static HashMap<ResourceType, String> dirByType = new HashMap<>();
    /**
     * Folder inside the APK assets for each type, passed to AssetManager.list and prefixed to
     * asset names when they are opened.
     */
    public final static HashMap<ResourceType, String> nameByType = new HashMap<>();

    static {
        // RL: resource location 
        dirByType.put(ResourceType.FILTER, filterDir);
        dirByType.put(ResourceType.NORMAL_STICKER, stickerDir);
        dirByType.put(ResourceType.CHEST_STICKER, chestStickerDir);
        dirByType.put(ResourceType.MALE_ABS_STICKER, maleAbsStickerDir);
        dirByType.put(ResourceType.FEMALE_ABS_STICKER, femaleAbsStickerDir);
        dirByType.put(ResourceType.AR_STICKER, arStickerDir);
        dirByType.put(ResourceType.LIVEFILTER, liveFilterDir);
        dirByType.put(ResourceType.TEXT_TEMPLET, textTempletDir);
        dirByType.put(ResourceType.TEXT_TYPEFACE, textTypefaceDir);
        dirByType.put(ResourceType.CUTOUT_TEMPLATE, cutoutDir);

        // assets folder of each resource type
        nameByType.put(ResourceType.FILTER, "filter");
        nameByType.put(ResourceType.NORMAL_STICKER, "sticker");
        nameByType.put(ResourceType.CHEST_STICKER, "chest");
        nameByType.put(ResourceType.MALE_ABS_STICKER, "maleAbs");
        nameByType.put(ResourceType.FEMALE_ABS_STICKER, "femaleAbs");
        nameByType.put(ResourceType.AR_STICKER, "arSticker");
        nameByType.put(ResourceType.CUTOUT_TEMPLATE, "cutout");
        nameByType.put(ResourceType.LIVEFILTER, "liveFilter");
        nameByType.put(ResourceType.TEXT_TEMPLET, "text" + File.separator + "templet");
        nameByType.put(ResourceType.TEXT_TYPEFACE, "text" + File.separator + "typeface");

    }

    /**
     * Walks every type in dirByType in HashMap order, which is unspecified. For each type that
     * ResourceInitManager does not report ready, it starts the matching manager's update or
     * download. TEXT_TEMPLET and TEXT_TYPEFACE share TextResourceSync.syncAll, so it runs twice
     * when both are unready. An exception from any call ends the loop and skips the types not yet
     * visited.
     */
    public static void clearUnusedResources() {
        try {
            for (ResourceType type : dirByType.keySet()) {
                if (!ResourceInitManager.getInstance().isResourceReady(type)) {
                    if (type == ResourceType.FILTER) {
                        FilterManager.scheduleUpdate();
                    } else if (type == ResourceType.NORMAL_STICKER) {
                        StickerSync.downloadNormalStickers();
                    } else if (type == ResourceType.CHEST_STICKER) {
                        StickerSync.downloadChestStickers();
                    } else if (type == ResourceType.MALE_ABS_STICKER) {
                        StickerSync.downloadMaleAbsStickers();
                    } else if (type == ResourceType.FEMALE_ABS_STICKER) {
                        StickerSync.downloadFemaleAbsStickers();
                    } else if (type == ResourceType.AR_STICKER) {
                        ArStickerResources.initStickers();
                    } else if (type == ResourceType.LIVEFILTER) {
                        LiveFilterManager.scheduleUpdate();
                    } else if (type == ResourceType.TEXT_TEMPLET || type == ResourceType.TEXT_TYPEFACE) {
                        TextResourceSync.syncAll();
                    } else if (type == ResourceType.CUTOUT_TEMPLATE) {
                        CutoutManager.scheduleUpdate();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every asset of the type into its storage directory and returns one AssetItem per
     * copied file. Each AssetItem holds the name before the last "." and the copied path; for
     * example, "abc.zip" gives "abc". Every asset name must contain a ".". Entries whose copy
     * fails are left out. Returns null on IOException.
     */
    public static List<AssetItem> loadAssetItems(Context context, ResourceType resourceType) {
        List<AssetItem> assetItems = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        try {
            String folder = nameByType.get(resourceType);
            String[] names = assetManager.list(folder);
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                // copyStreamToDir closes the opened stream whether or not the copy succeeds, and
                // it leaves an existing destination file as it is.
                String filePath = copyStreamToDir(assetManager.open(folder + "/" + name), resourceType, name);
                if (filePath != null) {
                    String packageName = name.substring(0, name.lastIndexOf("."));
                    assetItems.add(new AssetItem(packageName, filePath));
                }
            }

            return assetItems;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies only the first asset whose name before the last "." equals nameWithoutExtends (e.g.
     * "abc" matches "abc.zip") and returns its destination path. Returns null when nothing
     * matches, when the listing is null, or when any step throws, including a listed name without
     * a ".", which ends the search.
     */
    public static String copyAssetByName(Context context, ResourceType resourceType, String nameWithoutExtends) {
        AssetManager assetManager = context.getAssets();
        try {
            String folder = nameByType.get(resourceType);
            String[] names = assetManager.list(folder);
            if (names == null) {
                return null;
            }
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                String shortName = name.substring(0, name.lastIndexOf("."));
                if (shortName.equals(nameWithoutExtends)) {
                    String filePath = copyStreamToDir(assetManager.open(folder + "/" + name), resourceType, name);
                    return filePath;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams inputStream into the type's folder under fileName and returns that path. When the
     * file already exists nothing is read or written and the existing path comes back, so a
     * changed asset with the same name is not copied again. On a failed read or write the partial
     * file is deleted and null is returned. The input stream is closed in every case, so callers
     * must not reuse it.
     */
    public static String copyStreamToDir(InputStream inputStream, ResourceType resourceType, String fileName) {
        String outputDir = dirByType.get(resourceType);
        // Prepares the destination folder before the output file is opened inside it.
        FileUtil.prepareFile(outputDir, true);
        String outputPath = outputDir+fileName;
        File outFile = new File(outputPath);
        FileOutputStream fop = null;
        try {
            if (!outFile.exists()) {
                // read returns -1 at end of stream. Each write uses count, so a short final read
                // writes only the bytes it got.
                byte[] buf = new byte[4096];
                fop = new FileOutputStream(outFile);
                int count = 0;
                while ((count = inputStream.read(buf)) != -1)
                    fop.write(buf, 0, count);

                fop.flush();
                fop.close();
                inputStream.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            if (fop != null) {
                closeQuietly(fop);
                // The partial file is deleted only when the output stream had been opened; a
                // failure before that leaves nothing to remove.
                outFile.delete();
            }
            return null;
        } finally {
            closeQuietly(inputStream);
        }
        return outputPath;
    }

    /**
     * Ignores IOException and accepts null, so the catch and finally paths can call it whether or
     * not a stream was opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Imports every bundled text template in the order given by order and returns one
     * TemplateDetail per asset. For each bundled font folder holding exactly one .ttf or .otf
     * file, it appends a FontItem to typefaceItems. typefaceItems is changed in place and keeps
     * items added before a failure, while the method then returns null.
     */
    public static List<TemplateDetail> importTextTemplets(Context context, final List<String> order, List<FontItem> typefaceItems) {
        List<TemplateDetail> templates = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        try {
            String assetPath = nameByType.get(ResourceType.TEXT_TEMPLET);
            String[] names = assetManager.list(assetPath);
            // Sorts by each name's position in order, using the name before the last ".". Names
            // missing from order get -1 and come first, keeping their listed order because object
            // sorting is stable. Example: order [b, a] with assets a.zip, b.zip, c.zip sorts to
            // c.zip, b.zip, a.zip.
            Arrays.sort(names, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return compareNames(o1, o2);
                }

                public int compareNames(String name1, String name2) {
                    String shortName1 = name1.substring(0, name1.lastIndexOf("."));
                    String shortName2 = name2.substring(0, name2.lastIndexOf("."));
                    int rank1 = order.indexOf(shortName1);
                    int rank2 = order.indexOf(shortName2);
                    if (rank1 < rank2) return -1;
                    else if (rank1 > rank2) return 1;
                    else return 0;
                }
            });

            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                // Each asset is a zip holding templet.zip and an optional font folder, and both
                // unpack into the template folder.
                InputStream inputStream = assetManager.open(assetPath + File.separator + name);
                // copy templet zip
                String templetDir = dirByType.get(ResourceType.TEXT_TEMPLET);
                String zipPath = templetDir + "templet.zip";
                String templetPath = templetDir + name;
                FileUtil.unzip(inputStream, templetDir);
                // Moves the inner templet.zip to the asset's own name (a.zip becomes
                // <templetDir>a.zip), so the next asset's templet.zip does not overwrite it.
                FileUtil.renameFile(zipPath, templetPath);
                // copy typefaces
                String fontDir = templetDir + "font";
                File fontFile = new File(fontDir);
                String typefaceDir = dirByType.get(ResourceType.TEXT_TYPEFACE);
                // New fonts are numbered after the last item's orderIndex: a last index of 7 gives
                // 8, 9 and so on, and an empty list starts at 1. The number is recomputed per
                // asset and continues from fonts that earlier assets appended.
                int maxOrder;
                if (typefaceItems.size() > 0) {
                    maxOrder = typefaceItems.get(typefaceItems.size() - 1).getOrderIndex() + 1;
                } else {
                    maxOrder = 1;
                }
                if (fontFile.exists()) {
                    for (File typefaceFile : fontFile.listFiles()) {
                        if (typefaceFile.isDirectory()) {
                            // Each font subfolder replaces any folder of the same name in the
                            // typeface folder.
                            String pathName = typefaceDir + typefaceFile.getName();
                            if (FileUtil.exists(pathName)) {
                                FileUtil.deleteFile(new File(pathName));
                            }
                            FileUtil.prepareFile(pathName, true);
                            FileUtil.copyFolder(typefaceFile.getPath(), pathName);
                            //检查是否有ttf或otf文件
                            File[] filesArray = new File(pathName).listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String name) {
									return (name.endsWith(".ttf") || name.endsWith(".otf"));
								}
							});
                            // Only a folder with exactly one font file becomes a FontItem; with
                            // zero or several files the folder is still copied but not recorded.
                            // The item's package name is that file's name before the last ".",
                            // while its first argument is the folder name.
                            if (filesArray != null && filesArray.length == 1) {
                                String packageName = filesArray[0].getName();
                                packageName = packageName.substring(0, packageName.lastIndexOf("."));
                                FontItem typefaceItem = new FontItem(typefaceFile.getName(), packageName, ResourceType.TEXT_TYPEFACE, maxOrder, false, false, false);
                                typefaceItem.setLocalPath(filesArray[0].getPath());
                                typefaceItems.add(typefaceItem);
                                maxOrder++;
                            }
                        }
                    }
                    // Removes the unpacked font folder so the next asset's exists() check sees
                    // only its own fonts.
                    FileUtil.deleteFile(fontDir);
                }
                // The template name drops the extension (a.zip gives a), while templetPath keeps
                // it.
                name = name.substring(0, name.lastIndexOf("."));
                TemplateDetail templateItem = new TemplateDetail(name, templetPath);
                // Records where this template's fonts were copied.
                templateItem.setTypefaceBasePath(typefaceDir);
                templates.add(templateItem);
                inputStream.close();
            }
            return templates;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same import as one pass of importTextTemplets, for the first asset whose name
     * before the last "." equals nameWithoutExtends, and returns the moved template zip path.
     * resourceType only picks the asset folder; output always goes to the TEXT_TEMPLET and
     * TEXT_TYPEFACE folders. Fonts are copied but no FontItem is created. Returns null when
     * nothing matches or any step throws.
     */
    public static String copyAssetTemplet(Context context, ResourceType resourceType, String nameWithoutExtends) {
        AssetManager assetManager = context.getAssets();
        try {
            String folder = nameByType.get(resourceType);
            String[] names = assetManager.list(folder);
            if (names == null) {
                return null;
            }
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                String shortName = name.substring(0, name.lastIndexOf("."));
                if (shortName.equals(nameWithoutExtends)) {
                    InputStream inputStream = assetManager.open(folder + File.separator + name);
                    // copy templet zip
                    String templetDir = dirByType.get(ResourceType.TEXT_TEMPLET);
                    String zipPath = templetDir + "templet.zip";
                    String templetPath = templetDir + name;
                    FileUtil.unzip(inputStream, templetDir);
                    FileUtil.renameFile(zipPath, templetPath);
                    // copy typefaces
                    String fontDir = templetDir + "font";
                    File fontFile = new File(fontDir);
                    String typefaceDir = dirByType.get(ResourceType.TEXT_TYPEFACE);
                    if (fontFile.exists()) {
                        for (File typefaceFile : fontFile.listFiles()) {
                            if (typefaceFile.isDirectory()) {
                                String pathName = typefaceDir + typefaceFile.getName();
                                if (FileUtil.exists(pathName)) {
                                    FileUtil.deleteFile(new File(pathName));
                                }
                                FileUtil.prepareFile(pathName, true);
                                FileUtil.copyFolder(typefaceFile.getPath(), pathName);
                            }
                        }
                        FileUtil.deleteFile(fontDir);
                    }
                    inputStream.close();
                    return templetPath;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each typeface asset is a zip unpacked into typefaceDir and expected to contain a "font"
     * folder. Every AssetItem takes the zip's name before the last ".", so a zip with several
     * qualifying font folders yields several entries with the same name.
     */
    public static List<AssetItem> loadTypefaceAssets(Context context) {
        List<AssetItem> assetItems = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        try {
            String folder = nameByType.get(ResourceType.TEXT_TYPEFACE);
            String[] names = assetManager.list(folder);
            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                InputStream inputStream = assetManager.open(folder + File.separator + name);
                String typefaceDir = dirByType.get(ResourceType.TEXT_TYPEFACE);
                // Unpacks straight into the typeface folder, so the zip's font folder sits at
                // <typefaceDir>font until the end of this pass.
                FileUtil.unzip(inputStream, typefaceDir);
                String shortName = name.substring(0, name.lastIndexOf("."));
                String fontDir = typefaceDir + "font";
                File fontFile = new File(fontDir);
                if (fontFile.exists()) {
                    for (File typefaceFile : fontFile.listFiles()) {
                        if (typefaceFile.isDirectory()) {
                            String pathName = typefaceDir + typefaceFile.getName();
                            if (FileUtil.exists(pathName)) {
                                FileUtil.deleteFile(new File(pathName));
                            }
                            FileUtil.prepareFile(pathName, true);
                            FileUtil.copyFolder(typefaceFile.getPath(), pathName);
                            File[] filesArray = new File(pathName).listFiles(new FilenameFilter() {
								@Override
								public boolean accept(File dir, String name) {
									return (name.endsWith(".ttf") || name.endsWith(".otf"));
								}
							});
                            // Only a subfolder with exactly one .ttf or .otf file produces an
                            // entry, and the entry points at that file's copied path.
                            if (filesArray != null && filesArray.length == 1) {
                                AssetItem assetItem = new AssetItem(shortName, filesArray[0].getPath());
                                assetItems.add(assetItem);
                            }
                        }
                    }
                    // Deleting the unpacked font folder after each asset keeps the next asset from
                    // rescanning these subfolders.
                    FileUtil.deleteFile(fontDir);
                }
                inputStream.close();
            }

            return assetItems;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unpacks a typeface zip from storage into the typeface folder. Returns the font file path
     * from the first subfolder, in listFiles order, that holds exactly one .ttf or .otf file. It
     * returns as soon as one is found, so later subfolders are not copied, and the unpacked font
     * folder is removed on that path and on the no-match path alike. Returns null when no
     * subfolder qualifies, the font folder is missing, or any step throws.
     */
    public static String extractTypefaceFromZip(String typefaceZipPath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(typefaceZipPath));
            String typefaceDir = dirByType.get(ResourceType.TEXT_TYPEFACE);
            FileUtil.unzip(inputStream, typefaceDir);
            String fontDir = typefaceDir + "font";
            File fontFile = new File(fontDir);
            if (fontFile.exists()) {
                for (File typefaceFile : fontFile.listFiles()) {
                    if (typefaceFile.isDirectory()) {
                        String pathName = typefaceDir + typefaceFile.getName();
                        if (FileUtil.exists(pathName)) {
                            FileUtil.deleteFile(new File(pathName));
                        }
                        FileUtil.prepareFile(pathName, true);
                        FileUtil.copyFolder(typefaceFile.getPath(), pathName);
                        File[] filesArray = new File(pathName).listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return (name.endsWith(".ttf") || name.endsWith(".otf"));
							}
						});
                        if (filesArray != null && filesArray.length == 1) {
                            String fontPath = filesArray[0].getPath();
                            FileUtil.deleteFile(fontDir);
                            return fontPath;
                        }
                    }
                }
                FileUtil.deleteFile(fontDir);
            }
            inputStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on the early return and on failure. After the normal close, this
            // second close of a FileInputStream has no effect.
            closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Imports one template zip from storage the way importTextTemplets imports an asset. The inner
     * templet.zip is renamed after templetZipPath's file name, and font subfolders replace
     * same-named ones in the typeface folder. Records the typeface folder on templetItem and
     * returns the new template path, or null if any step throws. No font items are created here.
     */
    public static String importTempletFile(TempletBean templetItem, String templetZipPath) {
        try {
            File templetFile = new File(templetZipPath);
            InputStream inputStream = new FileInputStream(templetFile);
            // copy templet zip
            String templetDir = dirByType.get(ResourceType.TEXT_TEMPLET);
            FileUtil.unzip(inputStream, templetDir);
            String zipPath = templetDir + "templet.zip";
            String templetPath = templetDir + templetFile.getName();
            FileUtil.renameFile(zipPath, templetPath);
            // copy typefaces
            String fontDir = templetDir + "font";
            File fontFile = new File(fontDir);
            String typefaceDir = dirByType.get(ResourceType.TEXT_TYPEFACE);
            if (fontFile.exists()) {
                for (File typefaceFile : fontFile.listFiles()) {
                    if (typefaceFile.isDirectory()) {
                        String pathName = typefaceDir + typefaceFile.getName();
                        if (FileUtil.exists(pathName)) {
                            FileUtil.deleteFile(new File(pathName));
                        }
                        FileUtil.prepareFile(pathName, true);
                        FileUtil.copyFolder(typefaceFile.getPath(), pathName);
                    }
                }
                FileUtil.deleteFile(fontDir);
            }
            templetItem.setTypefaceBasePath(typefaceDir);
            inputStream.close();
            return templetPath;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
