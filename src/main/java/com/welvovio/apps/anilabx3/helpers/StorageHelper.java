/*
 * Computes the app's folder layout as static path strings and creates it on disk. The constructor
 * picks the storage root: external storage when it is mounted, otherwise the app files directory.
 * It then derives every subfolder path from that root and collects the external cache directories.
 * initStorage creates the folders and the .nomedia markers. The static getters build download
 * locations from these paths, so the constructor must run before they are used, because until then
 * most paths are null.
 */
package com.welvovio.apps.anilabx3.helpers;

import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.amaze.filemanager.filesystem.HFile;
import com.welvovio.apps.anilabx3.AniLabXApplication;
import com.welvovio.nigmax.core.utils.GUFiles;
import com.welvovio.nigmax.core.items.anime.BaseAnimeItem;
import com.welvovio.nigmax.core.parser.ParserClass;
import com.welvovio.nigmax.core.utils.GULinks;
import com.welvovio.nigmax.core.utils.GUString;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StorageHelper {

    private static final String TAG = "AniLabX/StorageHelper";
    /**
     * Keys are extra folders that initStorage marks with .nomedia; the values are not read here.
     */
    public static LinkedHashMap<String, String> AdditionalDirs = new LinkedHashMap<>();
    public static String PREF_DOWNLOAD_DIR = "download_dir";
    private static String unlockFile;
    public static String MAIN_APP_DIR_NAME = "AniLabX";
    public static String FolderName = "/AniLabX/";
    public static String FolderName_VeryOld = "/AniLab/";
    public static String TempFolder = FolderName + "Temp";
    public static String CacheDir;
    private static String TempDir;
    public static String CoversDir;
    public static String ImagesDir;
    public static String CharsPhotoDir;
    public static String BackupDir;
    public static String DatabaseDir;
    public static String DownloadsDir;
    public static String ZipDir;
    public static String DataParserDir;
    public static String ParserDir;
    public static String PrefDir;
    /**
     * Empty means no custom download folder, so getMainDownloadDir falls back to getAppDir.
     */
    public static String MainDownloadDir = "";
    /**
     * Class-load default that the constructor replaces; MainAppDir below is built from its string
     * form.
     */
    public static HFile MainStorageDir = HFile.fromFile(Environment.getExternalStorageDirectory());
    public static String MainAppDir = StorageHelper.MainStorageDir + StorageHelper.FolderName;
    /**
     * Counts one for the main root plus one for each non-null external cache directory.
     */
    public static int storageCount;
    private static String PrefUseExternalStorage;
    private static List<String> ExternalAppDirs;
    private AniLabXApplication mApp;

    public StorageHelper(AniLabXApplication app) {
        mApp = app;
        Log.d(TAG, "MainAppDir: " + MainAppDir);

        // Mounted external storage is used first, then the app's internal files directory. If that
        // is also null, the external storage path is kept even though it is not mounted.
        String externalStorageDirState = Environment.getExternalStorageState();
        File externalFilesDir = app.getFilesDir();
        if (externalStorageDirState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            MainStorageDir = HFile.fromFile(Environment.getExternalStorageDirectory());
        } else if (externalFilesDir != null) {
            MainStorageDir = HFile.fromFile(externalFilesDir);
        } else {
            MainStorageDir = HFile.fromFile(Environment.getExternalStorageDirectory());
        }

        MainAppDir = MainStorageDir + StorageHelper.FolderName;
        ExternalAppDirs = new ArrayList<>();
        storageCount = 1;
        CacheDir = MainAppDir + "Cache/";
        TempDir = MainAppDir + "Temp/";
        CoversDir = MainAppDir + "Covers/";
        ImagesDir = MainAppDir + "Images/";
        CharsPhotoDir = MainAppDir + "Characters/";
        BackupDir = MainAppDir + "Backup/";
        DatabaseDir = MainAppDir + "Databases/";
        DownloadsDir = MainAppDir + "Downloads/";
        ZipDir = MainAppDir + "Zip/";
        // Parser data lives in the app's private data directory, not under MainAppDir.
        DataParserDir = AniLabXApplication.getContext().getApplicationInfo().dataDir + "/spiders/";
        ParserDir = MainAppDir + "Spiders/";
        PrefDir = MainAppDir + "Pref/";
        unlockFile = MainAppDir + ".unlock";

        // Each non-null entry is recorded and counted; for example, an array with one path and one
        // null entry gives storageCount 2. The files directory is added afterwards without being
        // counted, and only when the array is non-empty.
        HFile[] externalFileDirs = HFile.fromFileArray(ContextCompat.getExternalCacheDirs(app));
        if (externalFileDirs != null && externalFileDirs.length > 0) {
            for (HFile file : externalFileDirs) {
                if (file == null) continue;
                String externalDirectory = file.getPath();
                ExternalAppDirs.add(externalDirectory);
                Log.d(TAG, "ExternalAppDir: " + externalDirectory);
                storageCount++;
            }

            if (externalFilesDir != null) {
                ExternalAppDirs.add(externalFilesDir.getAbsolutePath());
            }
        }
    }

    /**
     * Creates the folder for that engine under DataParserDir if needed and returns its path with a
     * trailing separator.
     */
    public static String getParserDirByType(String engine) {
        String FileName = StorageHelper.DataParserDir + engine + File.separator;
        GUFiles.createDirIfNotExist(FileName);
        return FileName;
    }

    /**
     * A custom folder is used only when it is set and exists on disk; otherwise the app folder is
     * used.
     */
    public static String getMainDownloadDir() {
        if (!MainDownloadDir.isEmpty() && new HFile(MainDownloadDir).exists())
            return GULinks.addPathSlash(MainDownloadDir);
        else
            return getAppDir();
    }

    /**
     * The preferred external folder counts only if it is one of the directories the constructor
     * collected.
     */
    public static String getAppDir() {
        return PrefUseExternalStorage != null && ExternalAppDirs.contains(PrefUseExternalStorage) ?
                PrefUseExternalStorage : MainAppDir;
    }

    /**
     * Builds downloadRoot + directoryName + "/" + id + "/". The id is the item's unique key or,
     * when that is empty, its title turned into a valid file name.
     */
    public static String getAnimeDir(ParserClass manager, BaseAnimeItem mItem) {
        String Uniq = mItem.getUniq();
        if (GUString.isEmpty(Uniq)) Uniq = GUFiles.createValidFileName(mItem.getTitle());
        String outputDir = getMainDownloadDir() + manager.directoryName;
        return GULinks.addPathSlashToEnd(GULinks.addPathSlashToEnd(outputDir) + Uniq);
    }

    /**
     * Stores the computed folder on the item.
     */
    public static void setAnimeDir(ParserClass manager, BaseAnimeItem mItem, boolean isSelect) {
        String outputDir = getAnimeDir(manager, mItem);
        mItem.setDirectory(outputDir);
    }

    /**
     * With force, an existing .nomedia file is deleted and recreated, and the result tells whether
     * creation succeeded. Without force, an existing file returns true and a missing one is
     * created. Any exception returns false.
     */
    public static boolean createNomediaFile(String dir, boolean force) {
        boolean result;
        try {
            HFile f = new HFile(dir, ".nomedia");
            if (!f.exists() || force) {
                if (force && f.exists()) f.delete();
                result = f.createNewFile();
            } else {
                result = f.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Deletes the zip folder with its contents and recreates it empty.
     */
    public static void clearZip() {
        HFile file = new HFile(ZipDir);
        GUFiles.deleteDirectory(file);
        file.mkdirs();
    }

    /**
     * Empties the cache and temp folders in the same way, leaving both in place but empty.
     */
    private void clearCache() {
        HFile file = new HFile(CacheDir);
        GUFiles.deleteDirectory(file);
        file.mkdirs();

        file = new HFile(TempDir);
        GUFiles.deleteDirectory(file);
        file.mkdirs();
    }

    public void initStorage() {
        Log.d(TAG, "-start-init");
        String externalStorageState = Environment.getExternalStorageState();
        int extStorageUnavailability = 0;
        int readOnlyExternalStorage;
        boolean deviceHasLegacyExternalStorage =
                Environment.getExternalStorageDirectory().equals(MainStorageDir.getFile());

        // Both flags become 1, which enables setup, when storage is mounted or the root is not the
        // external storage directory. If the external root is not mounted,
        // extStorageUnavailability stays 0 and setup is skipped, even when the storage is mounted
        // read-only.
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState) && deviceHasLegacyExternalStorage) {
            readOnlyExternalStorage = Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState) ? 1 : 0;
        } else {
            extStorageUnavailability = 1;
            readOnlyExternalStorage = 1;
        }
        boolean canWriteToExternalStorage = (extStorageUnavailability != 0) && (readOnlyExternalStorage != 0);

        if (canWriteToExternalStorage) {
            Log.d(TAG, "-init-dir-");
            GUFiles.createDirIfNotExist(MainAppDir);
            GUFiles.createDirIfNotExist(CacheDir);
            GUFiles.createDirIfNotExist(ImagesDir);
            GUFiles.createDirIfNotExist(TempDir);
            GUFiles.createDirIfNotExist(DatabaseDir);
            GUFiles.createDirIfNotExist(DownloadsDir);
            GUFiles.createDirIfNotExist(StorageHelper.DataParserDir);
            // The Spiders folder under MainAppDir is deleted each time setup runs.
            GUFiles.deleteDirectory(new HFile(ParserDir));
            createNomediaFile(StorageHelper.MainAppDir, false);

            // Each additional folder gets a .nomedia file after a trailing slash is added to its
            // path.
            for (String mainDir : AdditionalDirs.keySet()) {
                createNomediaFile(GULinks.addPathSlashToEnd(mainDir), false);
            }
        }
    }
}
