/*
 * Manages the on-disk layout for replay data under the app's private files directory, shaped as
 * session_replay/<subfolder>/<session group>/<capture id>. The ensure methods build that path one
 * level at a time with mkdir, parent before child, and return the deepest directory. The delete
 * and size helpers walk these trees recursively and total File.length values. A reader loads a
 * whole file into one string.
 */
package com.mitetia.mobileReplay.data;

import android.app.Application;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class FileSystemHelper {

    /**
     * Creates session_replay first because mkdir makes only one level. Without it, a subfolder
     * such as session_replay/captures could not be created.
     */
    public static File ensureDirectoryForGroup(Application app, String SessionGroup, String subfolder) {
        ensureDirectory(app, "session_replay");
        File mydir = ensureDirectory(app, subfolder);
        if(!mydir.exists()) {
            mydir.mkdir();
        }
        File groupDir = new File(mydir, SessionGroup.toString());
        if(!groupDir.exists()) {
            groupDir.mkdir();
        }
        return groupDir;
    }

    /**
     * Adds a DateTime level under the group directory, for example
     * files/session_replay/events/<group>/<DateTime>. Levels that already exist are left as they
     * are.
     */
    public static File ensureDirectory(Application app, String SessionGroup, String DateTime, String subfolder) throws FileNotFoundException {
        File groupDir = ensureDirectoryForGroup(app, SessionGroup, subfolder);
        File captureDir = new File(groupDir, DateTime.toString());
        if (!captureDir.exists()) {
            captureDir.mkdir();
        }
        return captureDir;
    }

    /**
     * Creates only the last path segment under getFilesDir, so its parent must already exist. The
     * File is returned whether or not mkdir succeeded.
     */
    public static File ensureDirectory(Application app, String directoryName) {
        File dataDir = app.getFilesDir();
        File mydir = new File(dataDir, directoryName);
        if(!mydir.exists()) {
            mydir.mkdir();
        }
        return mydir;
    }

    public static void deleteDirectory(Application app, String directoryName){
        File directory = FileSystemHelper.ensureDirectory(app, directoryName);
        FileSystemHelper.deleteRecursive(directory);
    }

    // Delete the capture/ directory
    public static long deleteCaptureDirectory(Application app, String sessionGroup, String replayId){
        long bytesFreed = 0;
        try{
            // ensureDirectory creates the directory if it is absent, so a session with no captures
            // gives an empty directory that is deleted straight away.
            File directory = FileSystemHelper.ensureDirectory(app, sessionGroup, replayId, "session_replay/captures");
            bytesFreed = FileSystemHelper.deleteRecursive(directory);
            Log.d("FORESEE_CAPTURE", String.format("Capture directory (%s) deleted", directory.getPath()));
        }catch (FileNotFoundException e){
            Log.i("FORESEE_CAPTURE", "No capture directory found for session");
        }
        return bytesFreed;
    }
    // Delete the events/ directory
    public static long deleteEventDirectory(Application app, String sessionGroup, String replayId){
        long bytesFreed = 0;
        try{
            File directory = FileSystemHelper.ensureDirectory(app, sessionGroup, replayId, "session_replay/events");
            bytesFreed = FileSystemHelper.deleteRecursive(directory);
            Log.d("FORESEE_CAPTURE", String.format("Event directory (%s) deleted", directory.getPath()));
        } catch (FileNotFoundException e){
            Log.i("FORESEE_CAPTURE", "No event directory found for session");
        }
        return bytesFreed;
    }
    // walk the directory including sub-directories, deleting all files and returning the number of bytes freed
    private static long deleteRecursive(File fileOrDirectory)
    {
        long bytesFreed = 0;
        // A plain file or a missing path skips the loop, and only its own length is counted before
        // it is deleted. Children go first because File.delete fails on a non-empty directory.
        if (fileOrDirectory.exists() && fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
            {
                if (child.isDirectory()) {
                    bytesFreed += deleteRecursive(child);
                }
                // After the recursive call a child directory is already gone, so length returns 0
                // here and it is not counted twice. For example, files of 100 and 50 bytes give
                // 150 plus the directory entry sizes.
                bytesFreed += child.length();
                child.delete();
            }
        bytesFreed += fileOrDirectory.length();
        fileOrDirectory.delete();
        return bytesFreed;
    }

    // Returns the number of bytes used (deep)
    public static long getStorageUsedForDirectory(File directory){
        File[] files = directory.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, which counts as 0.
        // Directory entries add their own length too.
        if(files == null) return 0;

        long total = 0;
        for(File file : files){
            if(file.isDirectory()){
                total += getStorageUsedForDirectory(file);
            }
            total += file.length();
        }
        return total;
    }

    // deletes all files that do not match *.zip
    // returns bytes deleted
    public static long removeAllExceptZipInDirectory(File directory) {
        File[] files = directory.listFiles();
        if(files == null) return 0;

        long bytesRemoved = 0;
        for(File file : files){
            if(file.isDirectory()){
                bytesRemoved += removeAllExceptZipInDirectory(file);
            }else if (!file.getName().endsWith(".zip")) {
                bytesRemoved += file.length();
                file.delete();
            }
        }
        return bytesRemoved;
    }

    public static String readAllTextInFile(File File) {
        BufferedReader br = null;
        try {
            StringBuffer sb = new StringBuffer();
            String line;
            FileReader fr = new FileReader(File);
            br = new BufferedReader(fr);
            // readLine drops line terminators and lines are joined with nothing between them, so
            // "ab\ncd" gives "abcd". Any IOException, including a missing file, is logged and
            // gives null.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();

        } catch (IOException e) {
            Log.e("FORESEE_CAPTURE", e.getMessage(), e);
        }finally {
            try { if (br != null) br.close(); } catch (IOException ignored) {}
        }
        return null;
    }
}
