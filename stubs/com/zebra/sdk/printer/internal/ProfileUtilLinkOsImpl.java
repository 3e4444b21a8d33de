// Stand-in for the printer SDK's backups and profiles of a printer's settings and files.
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.SettingsException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A backup or profile is a zip: "settings.properties" with the printer's writable settings, and
 * "files/D:NAME.EXT" with each stored file's bytes.
 */
public class ProfileUtilLinkOsImpl implements ProfileUtil {

    private static final String SETTINGS = "settings.properties";
    private static final String FILES = "files/";

    private final ZebraPrinterLinkOs printer;

    public ProfileUtilLinkOsImpl(ZebraPrinterLinkOs printer) {
        this.printer = printer;
    }

    public void createBackup(String destinationPath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        write(destinationPath);
    }

    public void createProfile(String destinationPath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        write(destinationPath);
    }

    public void loadBackup(String backupFile) throws IOException, ConnectionException {
        loadBackup(backupFile, false);
    }

    public void loadBackup(String backupFile, boolean formatDrive) throws IOException, ConnectionException {
        load(backupFile, formatDrive, false);
    }

    public void loadProfile(String profileFile) throws IOException, ConnectionException {
        loadProfile(profileFile, FileDeletionOption.NONE, false);
    }

    public void loadProfile(String profileFile, FileDeletionOption fileDeletionOption, boolean reset) throws IOException, ConnectionException {
        load(profileFile, fileDeletionOption == FileDeletionOption.ALL, reset);
    }

    private void write(String destinationPath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        Properties settings = new Properties();
        try {
            for (Map.Entry<String, String> setting : printer.getAllSettingValues().entrySet()) {
                if (!printer.isSettingReadOnly(setting.getKey())) {
                    settings.setProperty(setting.getKey(), setting.getValue());
                }
            }
        } catch (SettingsException e) {
            throw new ConnectionException(e.getMessage());
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destinationPath))) {
            zip.putNextEntry(new ZipEntry(SETTINGS));
            settings.store(zip, null);
            for (String file : printer.retrieveFileNames()) {
                zip.putNextEntry(new ZipEntry(FILES + file));
                zip.write(printer.getObjectFromPrinter(file));
            }
        }
    }

    /**
     * Deletes every stored file first when deleteFiles, then stores the files and sets the settings,
     * then resets the printer when reset.
     */
    private void load(String path, boolean deleteFiles, boolean reset) throws IOException, ConnectionException {
        Connection c = printer.getConnection();
        if (deleteFiles) {
            printer.deleteFile("*:*.*");
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().equals(SETTINGS)) {
                    Properties settings = new Properties();
                    settings.load(zip);
                    for (String name : settings.stringPropertyNames()) {
                        SGD.SET(name, settings.getProperty(name), c);
                    }
                } else if (entry.getName().startsWith(FILES)) {
                    printer.storeFileOnPrinter(zip.readAllBytes(), entry.getName().substring(FILES.length()));
                }
            }
        } catch (ZebraIllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
        if (reset) {
            printer.reset();
        }
    }
}
