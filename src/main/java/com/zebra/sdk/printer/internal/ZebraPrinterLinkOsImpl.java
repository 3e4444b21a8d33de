/*
 * Wraps a generic ZebraPrinter so it can be used through the Link-OS printer interface. Most
 * methods forward to the wrapped printer or to one of the helper objects for settings, alerts,
 * profiles, files, formats, tools and firmware. The constructor builds each helper with this
 * instance. The printer connection is read from the wrapped printer on each call, so setConnection
 * changes what later calls use. Font download is the main logic written here: a header sized from
 * the font data is sent, then the data itself. Port status queries also pass along a per-instance
 * name string that defaults to "public".
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.TcpPortStatus;
import com.zebra.sdk.printer.ToolsUtilLinkOs;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.internal.AlertsUtilLinkOs;
import com.zebra.sdk.settings.internal.ZebraSettingsListFromConnection;
import com.zebra.sdk.settings.internal.ZebraSettingsListI;
import com.zebra.sdk.util.internal.FontConverterHelper;
import com.zebra.sdk.util.internal.StreamHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * This class makes it so all ZebraPrinterLinkOs extensions can be added to a GenericPrinter
 * 
  */
public class ZebraPrinterLinkOsImpl implements ZebraPrinterLinkOs {

    /**
     * Setting reads and writes are routed through this list, which is built with this instance so
     * it can reach the printer. It is public, unlike the other helper fields.
     */
    public ZebraSettingsListI settings = null;
    protected ProfileUtil profile = null;
    protected AlertsUtilLinkOs alerts = null;
    protected FileUtilLinkOs fileUtil = null;
    protected FormatUtilLinkOs formatUtil = null;
    protected ToolsUtilLinkOs toolsUtil = null;
    /**
     * Assigned through getFirmwareDownloader rather than directly, so a subclass can supply its
     * own firmware updater.
     */
    protected FirmwareUpdaterLinkOs fwDownloader = null;

    /**
     * The wrapped printer does the work for many calls and owns the connection. getConnection and
     * the font download code read the connection from it on every call.
     */
    private ZebraPrinter genericPrinter;
    /**
     * Passed to PortStatus.getPortStatus on each getPortStatus call. It starts as "public" and is
     * changed only through setGetCommunityName.
     */
    private String getCommunityName;

    public ZebraPrinterLinkOsImpl(ZebraPrinter genericPrinter) {
        this.genericPrinter = genericPrinter;

        // genericPrinter is assigned before any helper is built, so a helper that calls back into
        // getConnection during its own construction finds the wrapped printer rather than null.
        settings = new ZebraSettingsListFromConnection(this);
        alerts = new AlertsUtilLinkOs(this);
        profile = new ProfileUtilLinkOsImpl(this);

        fileUtil = new FileUtilLinkOsImpl(this);
        formatUtil = new FormatUtilLinkOsImpl(this);
        toolsUtil = new ToolsUtilLinkOsImpl(this);
        // This calls an overridable method from the constructor. An override runs before the
        // subclass's own field initialisers, so it can rely only on its argument and on state
        // already set here.
        fwDownloader = getFirmwareDownloader(this);
        getCommunityName = "public";
    }

    private void downloadFont(InputStream inputStream, String fontFormatFilename, char fontType) throws ConnectionException {
        // The header must state the size of the font data before the data is sent, so the branch
        // depends on how that size can be learned. A file stream asks its channel. A markable
        // stream is read for the header and then rewound. Any other stream is copied into memory
        // first. All three branches send the header first and then the data on the same
        // connection.
        try {
            //We try to get the size of the resource stream.
            if (inputStream instanceof FileInputStream) {
                // The channel reports the size of the whole file, not the bytes left from the
                // stream's current position. A stream passed in partly read would therefore give a
                // header larger than the data sent.
                FileChannel fc = ((FileInputStream) inputStream).getChannel();
                // For example, a 52,000-byte file gives inputStreamSize 52000, and the header is
                // built from that number with the given format filename and font type.
                long inputStreamSize = fc.size();

                //We get the font format header taking in consideration the font type.
                StreamHelper.copyAndCloseSourceStream(genericPrinter.getConnection(), FontConverterHelper.getFontHeader(inputStreamSize, fontFormatFilename, fontType));

                //We write the resource stream.
                StreamHelper.copyAndCloseSourceStream(genericPrinter.getConnection(), inputStream);
                // The channel is closed after both copies finish. The header is computed only
                // after the size has been read, so the order of these steps matters.
                fc.close();
            } else if (inputStream.markSupported()) {
                //We try to mark the stream in possible position to work.
                inputStream.mark(Integer.MAX_VALUE);

                //We get the font format header taking in consideration the font type.
                StreamHelper.copyAndCloseSourceStream(genericPrinter.getConnection(), FontConverterHelper.getFontHeader(inputStream, fontFormatFilename, fontType));

                //We reset the stream to its beginning position and write the resource.
                inputStream.reset();

                //We write the resource to the printer.
                StreamHelper.copyAndCloseSourceStream(genericPrinter.getConnection(), inputStream);
            } else {
                //If we can't get the size of the InputStream then we need to put it into a ByteArray.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Read to the end of the stream; available() may be 0 before the end.
                for (int b = inputStream.read(); b != -1; b = inputStream.read()) {
                    // Every byte is buffered in memory one at a time until read returns -1. For
                    // example, a 1,200-byte stream leaves baos.size() at 1200, which sizes the
                    // header. The same 1,200 bytes are then replayed from a ByteArrayInputStream.
                    baos.write(b);
                }
                //With the ByteArray now we get the size of the InputStream.
                long inputStreamSize = baos.size();

                //We get the font format header taking in consideration the font type.
                StreamHelper.copyAndCloseSourceStream(genericPrinter.getConnection(), FontConverterHelper.getFontHeader(inputStreamSize, fontFormatFilename, fontType));
                //Creating the new InputStream from the ByteArray.
                InputStream newInputStream = new ByteArrayInputStream(baos.toByteArray());

                //We write the resource to the printer.
                StreamHelper.copyAndCloseSourceStream(genericPrinter.getConnection(), newInputStream);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so its handler must come before
            // the broader one to compile. Both handlers wrap the localized message in a
            // ConnectionException, so callers see one exception type.
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Filename overload: it opens the file and delegates to the stream version. Because the stream
     * is a FileInputStream, the channel-size branch is always taken here.
     */
    private void downloadFont(String fontFileName, String fontFormatFilename, char fontType) throws ConnectionException {
        FileInputStream fileInputStream = null;
        try {
            // A missing or unreadable file fails here and is rethrown as a ConnectionException, so
            // nothing is sent to the printer.
            fileInputStream = new FileInputStream(fontFileName);
            //We write the font in the chosen format.
            downloadFont(fileInputStream, fontFormatFilename, fontType);
        } catch (FileNotFoundException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } finally {
            // The stream stays null if the constructor threw, so the close is skipped in that
            // case.
            if(fileInputStream != null){
                try {
                    // The delegate may already have closed the stream. Closing a Closeable a
                    // second time has no effect, and any IOException from close is dropped, so it
                    // cannot replace an earlier exception.
                    fileInputStream.close();
                } catch (IOException e) {
                    //We can do nothing here.
                }
            }
        }
    }

    @Override
    public void calibrate() throws ConnectionException {
        genericPrinter.calibrate();
    }

    @Override
    public void configureAlert(PrinterAlert alert) throws ConnectionException {
        // A single alert is wrapped in a one-element fixed-size list and sent down the same path
        // as a batch.
        configureAlerts(Arrays.asList(alert));
    }

    @Override
    public void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        // The qualifier is needed because the parameter has the same name as the alerts helper
        // field.
        this.alerts.setAlerts(alerts);
    }

    @Override
    public void createBackup(String destinationPath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        profile.createBackup(destinationPath);
    }

    @Override
    public void createProfile(String destinationPath) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        profile.createProfile(destinationPath);
    }

    @Override
    public void deleteFile(String pathname) throws ConnectionException {
        fileUtil.deleteFile(pathname);
    }

    @Override
    public void downloadTteFont(InputStream inputStream, String fontFormatFilename) throws ConnectionException {
        // The font type 'E' is passed to the header builder, while the TTF variants pass 'T'. The
        // stream is handled by one of the three size paths in downloadFont.
        downloadFont(inputStream, fontFormatFilename, 'E');
    }

    @Override
    public void downloadTteFont(String filename, String fontFormatFilename) throws ConnectionException {
        // Uses the filename path, which opens the file and takes the file-channel branch.
        downloadFont(filename, fontFormatFilename, 'E');
    }

    @Override
    public void downloadTtfFont(InputStream inputStream, String fontFormatFilename) throws ConnectionException {
        // Same as the TTE stream variant, except the header is built with font type 'T'.
        downloadFont(inputStream, fontFormatFilename, 'T');
    }

    @Override
    public void downloadTtfFont(String filename, String fontFormatFilename) throws ConnectionException {
        downloadFont(filename, fontFormatFilename, 'T');
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return settings.getAllSettingValues();
    }

    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        // The available settings are the setting ids known to the settings list.
        return settings.getAllSettingIds();
    }

    @Override
    public List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        return alerts.getAlerts();
    }

    @Override
    public Connection getConnection() {
        return genericPrinter.getConnection();
    }

    @Override
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        // A new status object is built on every call from whatever connection the wrapped printer
        // holds at that moment.
        return new PrinterStatusLinkOs(getConnection());
    }

    /**
     * Factory hook used by the constructor. The printer passed in is the instance still being
     * constructed.
     */
    protected FirmwareUpdaterLinkOs getFirmwareDownloader(ZebraPrinterLinkOs printer) {
        return new FirmwareUpdaterLinkOsImpl(printer);
    }

    @Override
    public String getGetCommunityName() {
        return getCommunityName;
    }

    @Override
    public byte[] getObjectFromPrinter(String fileName) throws ConnectionException, ZebraIllegalArgumentException {
        return fileUtil.getObjectFromPrinter(fileName);
    }

    @Override
    public byte[] getObjectFromPrinterViaFtp(String fileName,
            String nonDefaultLogFileCredentials) throws ConnectionException,
            ZebraIllegalArgumentException {
        return fileUtil.getObjectFromPrinterViaFtp(fileName, nonDefaultLogFileCredentials);
    }

    @Override
    public List<TcpPortStatus> getPortStatus() throws ConnectionException {
        // The current name value is read on each call, so a change made through
        // setGetCommunityName applies to the next query.
        return PortStatus.getPortStatus(genericPrinter.getConnection(), getGetCommunityName());
    }

    @Override
    public PrinterLanguage getPrinterControlLanguage() {
        return genericPrinter.getPrinterControlLanguage();
    }

    @Override
    public byte[] getPrinterDownloadableObjectFromPrinter(String pathname) throws ConnectionException, ZebraIllegalArgumentException {
        return fileUtil.getPrinterDownloadableObjectFromPrinter(pathname);
    }

    @Override
    public String getSettingRange(String setting) throws SettingsException {
        return settings.getSettingRange(setting);
    }

    @Override
    public String getSettingValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        // Reads go through the settings list, which may raise SettingsException,
        // ConnectionException or ZebraIllegalArgumentException.
        return settings.getValue(setting);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        // Several settings are fetched in one call and returned as a map.
        return settings.getValues(setting);
    }

    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException {
        return fileUtil.getStorageInfo();
    }

    @Override
    public FieldDescriptionData[] getVariableFields(String pathname) {
        // Variable field lookup is left to the wrapped printer rather than a Link-OS helper.
        return genericPrinter.getVariableFields(pathname);
    }

    @Override
    public boolean isSettingReadOnly(String setting) throws SettingsException {
        return settings.isSettingReadOnly(setting);
    }

    @Override
    public boolean isSettingValid(String setting, String validValueToTest) throws SettingsException {
        return settings.isSettingValid(setting, validValueToTest);
    }

    @Override
    public boolean isSettingWriteOnly(String setting) throws SettingsException {
        return settings.isSettingWriteOnly(setting);
    }

    @Override
    public void loadBackup(String backupFile) throws IOException, ConnectionException {
        // This overload leaves the choice of drive formatting to the profile helper.
        profile.loadBackup(backupFile);
    }

    @Override
    public void loadBackup(String backupFile, boolean formatDrive) throws IOException, ConnectionException {
        profile.loadBackup(backupFile, formatDrive);
    }

    @Override
    public void loadProfile(String profileFile) throws IOException, ConnectionException {
        profile.loadProfile(profileFile);
    }

    @Override
    public void loadProfile(String profileFile, FileDeletionOption fileDeletionOption, boolean reset) throws IOException, ConnectionException {
        // The deletion option and reset flag are passed through unchanged.
        profile.loadProfile(profileFile, fileDeletionOption, reset);
    }

    @Override
    public void printConfigurationLabel() throws ConnectionException {
        genericPrinter.printConfigurationLabel();
    }

    @Override
    public void printDirectoryLabel() throws ConnectionException {
        // Directory and network labels come from the tools helper, while the configuration label
        // comes from the wrapped printer.
        toolsUtil.printDirectoryLabel();
    }

    @Override
    public void printImage(ZebraImageI image, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
        genericPrinter.printImage(image, x, y, width, height, insideFormat);
    }

    @Override
    public void printImage(String pathName, int x, int y) throws ConnectionException, IOException {
        genericPrinter.printImage(pathName, x, y);
    }

    @Override
    public void printImage(String pathName, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
        genericPrinter.printImage(pathName, x, y, width, height, insideFormat);
    }

    @Override
    public void printNetworkConfigurationLabel() throws ConnectionException {
        toolsUtil.printNetworkConfigurationLabel();
    }

    @Override
    public void printStoredFormat(String pathname, Map<Integer,String> vars) throws ConnectionException {
        genericPrinter.printStoredFormat(pathname, vars);
    }

    @Override
    public void printStoredFormat(String pathname, Map<Integer,String> vars, String encoding) throws ConnectionException,UnsupportedEncodingException {
        genericPrinter.printStoredFormat(pathname, vars, encoding);
    }

    @Override
    public void printStoredFormat(String pathname, String[] vars) throws ConnectionException {
        genericPrinter.printStoredFormat(pathname, vars);
    }

    @Override
    public void printStoredFormat(String pathname, String[] vars, String encoding) throws ConnectionException,UnsupportedEncodingException {
        genericPrinter.printStoredFormat(pathname, vars, encoding);
    }

    @Override
    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, String> variables) throws ConnectionException {
        // Formats with variable graphics go through the format helper. The plain printStoredFormat
        // overloads above use the wrapped printer.
        formatUtil.printStoredFormatWithVarGraphics(formatName, variables);
    }

    @Override
    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, String> variables, String charsetName) throws ConnectionException {
        formatUtil.printStoredFormatWithVarGraphics(formatName, variables, charsetName);
    }

    @Override
    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, ZebraImageI> varGraphics, Map<Integer, String> variables) throws ConnectionException {
        formatUtil.printStoredFormatWithVarGraphics(formatName, varGraphics, variables);
    }

    @Override
    public void printStoredFormatWithVarGraphics(String formatName, Map<Integer, ZebraImageI> varGraphics, Map<Integer, String> variables, String charsetName) throws ConnectionException {
        formatUtil.printStoredFormatWithVarGraphics(formatName, varGraphics, variables, charsetName);
    }

    @Override
    public void removeAlert(PrinterAlert alert) throws ConnectionException {
        // For a non-null argument the instanceof test is always true, so a null alert is the only
        // case that sends nothing.
        if (alert instanceof PrinterAlert) {
            // An alert is removed by configuring a replacement that keeps the same condition and
            // destination, with every boolean flag false, an empty string and zero. It then goes
            // through configureAlert and the alerts helper.
            configureAlert(new PrinterAlert(alert.getCondition(), alert.getDestination(), false, false, "", 0, false));
        }
    }

    @Override
    public void removeAllAlerts() throws ConnectionException {
        // This is left to the alerts helper rather than built from removeAlert calls.
        alerts.removeAllAlerts();
    }

    @Override
    public void reset() throws ConnectionException {
        genericPrinter.reset();
    }

    @Override
    public void resetNetwork() throws ConnectionException {
        // Network reset and network defaults go through the tools helper. The reset and
        // restoreDefaults methods next to them use the wrapped printer.
        toolsUtil.resetNetwork();
    }

    @Override
    public void restoreDefaults() throws ConnectionException {
        genericPrinter.restoreDefaults();
    }

    @Override
    public void restoreNetworkDefaults() throws ConnectionException {
        toolsUtil.restoreNetworkDefaults();
    }

    @Override
    public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
        return genericPrinter.retrieveFileNames();
    }

    @Override
    public String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException {
        return genericPrinter.retrieveFileNames(extensions);
    }

    @Override
    public byte[] retrieveFormatFromPrinter(String name) throws ConnectionException {
        return genericPrinter.retrieveFormatFromPrinter(name);
    }

    @Override
    public void sendCommand(String command) throws ConnectionException {
        genericPrinter.sendCommand(command);
    }

    @Override
    public void sendFileContents(String sourceFile) throws ConnectionException {
        genericPrinter.sendFileContents(sourceFile);
    }

    @Override
    public void sendFileContents(String sourceFile, ProgressMonitor monitor) throws ConnectionException {
        genericPrinter.sendFileContents(sourceFile, monitor);
    }

    @Override
    public void setClock(String clockFormat) throws ConnectionException, ZebraIllegalArgumentException {
        toolsUtil.setClock(clockFormat);
    }

    @Override
    public void setConnection(Connection c) {
        // This replaces the wrapped printer's connection. getConnection, getCurrentStatus,
        // getPortStatus and font downloads read it afresh on each call, so they follow the new
        // connection.
        genericPrinter.setConnection(c);
    }

    @Override
    public void setGetCommunityName(String getCommunityName) {
        // The value is stored as given, with no check, and is used by the next getPortStatus call.
        this.getCommunityName = getCommunityName;
    }

    @Override
    public void setSetting(String settingName,String settingValue) throws SettingsException {
        settings.setSetting(settingName, settingValue);
    }

    @Override
    public void setSettings(Map<String,String> settings) throws SettingsException {
        // The qualifier is needed because the parameter has the same name as the settings field.
        this.settings.setSettings(settings);
    }

    @Override
    public void storeFileOnPrinter(String fileName) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(fileName);
    }

    @Override
    public void storeFileOnPrinter(String fileName, String destinationLocation) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        fileUtil.storeFileOnPrinter(fileName, destinationLocation);
    }

    @Override
    public void storeFileOnPrinter(byte[] fileContent, String destinationFileName) throws ConnectionException, ZebraIllegalArgumentException {
        // Sends in-memory content under a given name, so no local file is read. The other two
        // overloads take a source file path.
        fileUtil.storeFileOnPrinter(fileContent, destinationFileName);
    }

    @Override
    public void storeImage(String imageName, ZebraImageI image, int desiredWidth, int desiredHeight) throws ConnectionException, ZebraIllegalArgumentException {
        // Image storage goes to the wrapped printer, which resizes to the desired width and
        // height.
        genericPrinter.storeImage(imageName, image, desiredWidth, desiredHeight);
    }

    @Override
    public void storeImage(String imageName, String loadedImagePath, int desiredWidth, int desiredHeight) throws ConnectionException, ZebraIllegalArgumentException, IOException {
        genericPrinter.storeImage(imageName, loadedImagePath, desiredWidth, desiredHeight);
    }

    @Override
    public void updateFirmware(String firmwareFilePath, long timeout, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        // The timeout is passed to the firmware updater along with the handler, which receives
        // progress callbacks.
        fwDownloader.updateFirmware(firmwareFilePath, timeout, handler);
    }

    @Override
    public void updateFirmware(String firmwareFilePath, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException {
        // This overload passes no timeout, so the updater's own default applies.
        fwDownloader.updateFirmware(firmwareFilePath, handler);
    }
}
