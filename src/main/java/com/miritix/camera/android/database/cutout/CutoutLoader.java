/*
 * Unpacks a downloaded cutout main package into one CutoutTemplate per inner sub-package, then
 * unpacks each sub-package and records its cover and resource file paths. The main .zip is
 * extracted under the shared root's Cutout folder, which must then hold a folder named after the
 * template. Each .zip in that folder becomes a template that copies its order index and mode from
 * the parent. The list is then sorted by the digits in each sub-package path, and any exception
 * during the work makes the whole call return null.
 */
package com.miritix.camera.android.database.cutout;

import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unpacks a cutout template package into its individual {@link CutoutTemplate} entries.
 */
public class CutoutLoader {

    /**
     * 解压主包
     * 遍历内里所有的.zip文件，解压
     * @param template 主.zip文件
     * @return 内里各.zip文件对应的模板列表，失败时返回null
     */
    public static List<CutoutTemplate> loadCutoutTemplates(CutoutTemplate template) {
        // Every main package is unpacked into this one folder, so the sub-package folders of
        // different templates sit side by side under it.
        String extractDir = ResourceAssets.rootDir + "Cutout";

        String zipPath = template.getLocalPath();
        List<CutoutTemplate> templates = new ArrayList<>();
        // Only the suffix "zip" is checked, without a dot; any other path returns null before a
        // file is touched.
        if(! zipPath.endsWith("zip"))
            return null;
        try {
            // If this unzip reports failure, no entries are built and an empty list, not null, is
            // returned after the sort, which then has nothing to do.
            boolean success = FileUtil.unzipFile(template.getLocalPath(), extractDir);
            if (success) {
                // The folder name is the template name, so a main package must unpack into a
                // top-level folder of that same name for any sub-package to be found.
                String dir = extractDir + File.separator + template.getName();
                File cutoutZipFolder = new File(dir);
                File[] cutoutZips = cutoutZipFolder.listFiles();
                if (cutoutZips == null)
                    return templates;
                for (int j = 0; j < cutoutZips.length; j++) {
                    String cutoutZip = cutoutZips[j].getAbsolutePath();
                    // Entries in the folder that are not .zip files, such as folders unpacked on
                    // earlier runs, are skipped.
                    if(! cutoutZip.endsWith(".zip"))
                        continue;
                    CutoutTemplate cutoutTemplate = new CutoutTemplate();
                    // The local path holds the sub-package's full path, and the sort below
                    // reads its digits.
                    cutoutTemplate.setLocalPath(cutoutZip);
                    // The id is the prefix plus the file name after it, minus ".zip". For example
                    // ".../Cutout/scene/com.miritix.camera.android.cutout.scene1.zip" gives id
                    // "com.miritix.camera.android.cutout.scene1" and name "scene1". A file without
                    // the prefix makes index [1] throw, so the whole load returns null.
                    String displayName = "com.miritix.camera.android.cutout" + cutoutZip.split(template.getName() + File.separator + "com.miritix.camera.android.cutout")[1].split(".zip")[0];
                    cutoutTemplate.setName(displayName.split("cutout.")[1]);
                    cutoutTemplate.setPackageName(displayName);
                    cutoutTemplate.setVip(false);
                    cutoutTemplate.setNew(false);
                    cutoutTemplate.setHot(false);
                    cutoutTemplate.setType(ResourceType.CUTOUT_TEMPLATE);
                    cutoutTemplate.setRecommended(false);
                    cutoutTemplate.setDownloaded(true);
                    cutoutTemplate.setOrderIndex(template.getOrderIndex());
                    cutoutTemplate.setMode(template.getMode());

                    // The sub-package is expected to unpack into a folder named by the full id,
                    // e.g. ".../scene/com.miritix.camera.android.cutout.scene1".
                    String tempPath = dir + File.separator + displayName;
                    //解压内里子包
                    success = FileUtil.unzipFile(cutoutZip, dir);
                    // When this unzip fails the template is still added, but it has no cover or
                    // resource path.
                    if (success) {
                        File tempFile = new File(tempPath);
                        File[] files = tempFile.listFiles();
                        // A missing folder skips this template; later ones are still loaded.
                        if (files == null)
                            continue;
                        for (int i = 0; i < files.length; i++) {
                            String path = files[i].getAbsolutePath();
                            // Every path here runs through the folder named by the id, so each
                            // non-cover file also contains the prefix and passes the second test.
                            // When several files match, the one listed last wins.
                            if (path.contains("cover")) {
                                cutoutTemplate.setCoverPath(path);
                            } else if (path.contains("com.miritix.camera.android.cutout") && !path.contains("cover")) {
                                cutoutTemplate.setResourcePath(path);
                            }
                        }
                    }
                    templates.add(cutoutTemplate);
                }
            }
            //对版本号进行排序
            Collections.sort(templates, new Comparator<CutoutTemplate>() {

                @Override
                public int compare(CutoutTemplate o, CutoutTemplate t1) {
                    return compareByVersion(o, t1);
                }

                // Keeps all digits of the full local path, root included, and compares them as one
                // number. If the path has no other digits, scene1 gives 1 and scene12 gives 12, so
                // scene12 sorts after scene2.
                public int compareByVersion(CutoutTemplate o, CutoutTemplate t1) {
                    String version = o.getLocalPath();
                    String targetVersion = t1.getLocalPath();
                    String regEx = "[^0-9]";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher m = pattern.matcher(version);
                    String v = m.replaceAll("").trim();
                    Matcher m1 = pattern.matcher(targetVersion);
                    String v1 = m1.replaceAll("").trim();
                    // A path with no digits, or with more digits than an int holds, throws
                    // NumberFormatException here, and the catch below turns that into a null
                    // result.
                    Integer ver = Integer.valueOf(v);
                    Integer ver1 = Integer.valueOf(v1);
                    return (ver - ver1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return templates;
    }

}
