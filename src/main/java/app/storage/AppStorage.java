/*
 * Builds the data directory path under the app's files directory, stores it in the static dataDir,
 * and makes sure a directory exists there. CommandCommands.context must be set before initDataDir
 * runs, and dataDir stays null until then.
 */
package app.storage;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.io.File;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class AppStorage {
    public static String dataDir;
    public static boolean dataDirReady;

    public static void initDataDir(){
        File filesDir = CommandCommands.context.getFilesDir();
        if(!filesDir.exists()){
            filesDir.mkdirs();
        }
        filesDir.getAbsolutePath();
        // The path is the files directory path, a separator, then a fixed subdirectory name.
        StringBuilder sb = new StringBuilder();
        sb.append(CommandCommands.context.getFilesDir().getPath());
        sb.append(File.separator);
        sb.append("Duoduojinbao");
        dataDir = sb.toString();
        File dir = new File(dataDir);
        // a plain file occupying the directory's path is removed first
        if (dir.exists() && !dir.isDirectory()) {
            SensitiveApi.deleteFile(dir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
