/*
 * Keeps the spine resource directory in line with the repository's current spine resources,
 * deleting each unpacked folder whose name matches no encoded zip URL. A single lazily created
 * instance is shared, and clearUnused is synchronized, so runs on it never overlap.
 */
package com.cyvozo.gift.spine.model.download;

import com.cyvozo.gift.common.FileUtils;
import com.cyvozo.gift.resource.ResourceRepository;
import com.cyvozo.gift.spine.model.SpineResourcesModel;
import com.quavatro.cyvozo.common.util.EncodeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpineResourceCleaner {

    /**
     * Volatile for the double-checked creation in getInstance, so a second thread sees the
     * finished instance.
     */
    private static volatile SpineResourceCleaner instance;

    public static SpineResourceCleaner getInstance() {
        if (instance == null) {
            synchronized (SpineResourceCleaner.class) {
                if (instance == null) {
                    instance = new SpineResourceCleaner();
                }
            }
        }
        return instance;
    }


    /**
     * Deletes every folder of the resource directory whose name is not the encoded
     * zip_url of one of the current spine resources.
     * <p>
     * e.g. folders = "a","b","c" | resources = "b", after clearUnused(), folders = "b"
     */
    public synchronized void clearUnused() {
        //1.Resource obj
        List<String> validNamesList = new ArrayList<>();
        List<String> deleteNamesList = new ArrayList<>();
        List<SpineResourcesModel> spineResModels = ResourceRepository.getInstance().getSpineResources();
        final File resDir = new File(SpineResourceDownloadManager.getInstance().getResourceDir());

        // With no spine resources the method returns before listing folders, so an empty
        // repository deletes nothing rather than everything.
        if (spineResModels == null || spineResModels.size() == 0) {
            return;
        }

        for (SpineResourcesModel giftRes : spineResModels) {
            if (giftRes == null || giftRes.extra == null) {
                continue;
            }
            // extra was checked to be non-null, so getExtraModel parses a model here rather than
            // returning null.
            validNamesList.add(EncodeUtils.encode(giftRes.getExtraModel().zipUrl));
        }

        //2.FileNames
        File[] folderArray = resDir.listFiles();

        // listFiles gives null when the directory is missing or is not a directory; there is
        // nothing to do then.
        if (folderArray == null || folderArray.length == 0) {
            return;
        }

        for (File file : folderArray) {

            // Plain files in the directory are never candidates; only folders are compared and
            // deleted.
            if (file == null || !file.isDirectory()) {
                continue;
            }
            deleteNamesList.add(file.getName());
        }

        // removeAll drops every folder name equal to any valid name, leaving only the stale
        // folders.
        deleteNamesList.removeAll(validNamesList);

        for (String name : deleteNamesList) {
            File deleteFile = new File(resDir.getAbsolutePath() + File.separator + name);
            if (deleteFile.exists()) {
                FileUtils.deleteRecursively(deleteFile);
            }
        }
    }
}
