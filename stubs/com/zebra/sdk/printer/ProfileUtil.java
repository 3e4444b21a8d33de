// Stand-in for the printer SDK's backups and profiles: a printer's settings and files in one file.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.io.IOException;

public interface ProfileUtil {

    void createBackup(String destinationPath) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    void createProfile(String destinationPath) throws IOException, ZebraIllegalArgumentException, ConnectionException;

    /**
     * Loads without formatting the drive first.
     */
    void loadBackup(String backupFile) throws IOException, ConnectionException;

    /**
     * formatDrive: every file on E: is deleted before the backup's files are stored.
     */
    void loadBackup(String backupFile, boolean formatDrive) throws IOException, ConnectionException;

    /**
     * Loads with FileDeletionOption.NONE and no reset.
     */
    void loadProfile(String profileFile) throws IOException, ConnectionException;

    void loadProfile(String profileFile, FileDeletionOption fileDeletionOption, boolean reset) throws IOException, ConnectionException;
}
