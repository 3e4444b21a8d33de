// Stand-in for a label printer's extended features: settings list, alerts, file transfer, drives, status, tools, port states, firmware, FTP.
package printerstandin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wire formats (the SDK's side documents the same):
 * getvar "allcv": one line per setting "name : value , access , range" (no value for write-only);
 * setvar "alerts.add" "condition,destination,Y|N onSet,Y|N onClear,address,port,Y|N quiet": replaces
 * the alert of that condition and destination in "alerts.configured" ('|' between alerts), or drops
 * it when onSet and onClear are N; "~DYd:name,B,ext,size,," then size bytes stores d:name.ext;
 * "^XA^HZO,d:name.ext^XZ" answers that download of the file, or "?" in quotes; do "file.delete"
 * pattern; do "file.drives" answers "D:free,..."; ~HS answers three STX..ETX status strings; do
 * "file.dir_print", "ip.print_config", "ip.reset", "ip.restore_defaults"; do "ip.port_status"
 * community answers "port,state,remote|..." or "?"; do "device.download_firmware" "size" then size
 * bytes: the first line becomes "appl.name" after a restart of firmwareRestartMillis.
 */
public class ExtendedPrinter {

    static final String FTP_USER = "printer";
    static final String FTP_PASSWORD = "printer";

    private static final long[] DRIVE_BYTES = {8 * 1024 * 1024, 1024 * 1024};
    private static final String DRIVES = "ER";
    private static final Pattern DOWNLOAD = Pattern.compile("~DY([^,]*),[^,]*,([^,]*),(\\d+),[^,]*,");
    private static final Pattern RETRIEVE = Pattern.compile("\\^XA\\^HZO,([^\\^]*)\\^XZ");
    private static final Pattern FIRMWARE = Pattern.compile("!\\s*U1\\s+do\\s+\"device\\.download_firmware\"\\s+\"(\\d+)\"\\s*\r?\n");
    private static final String[] STARTS = {"~DY", "~HS", "^XA^HZO"};
    private static final List<String> HANDLED = Arrays.asList("alerts.add", "file.delete", "file.drives", "file.dir_print", "ip.print_config", "ip.reset", "ip.restore_defaults", "ip.port_status");

    private final PrinterStandIn printer;

    /** Status flags ~HS reports. */
    public volatile boolean paused;
    public volatile boolean headOpen;
    public volatile boolean paperOut;

    /** How long the printer is away after a firmware download before it reports the new version. */
    public volatile long firmwareRestartMillis = 1000;

    /** The sessions connected over TCP now. */
    final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());

    private FtpFiles ftp;

    ExtendedPrinter(PrinterStandIn printer) {
        this.printer = printer;
        Date now = new Date();
        put("alerts.configured", "", "", "RW");
        put("alerts.add", "", "", "W");
        put("rtc.date", new SimpleDateFormat("MM-dd-yyyy").format(now), "", "RW");
        put("rtc.time", new SimpleDateFormat("HH:mm:ss").format(now), "", "RW");
        // ip.addr is always the loopback address, even though the TCP and UDP sockets listen on
        // every interface; a printer reports the address of its own network interface.
        put("ip.addr", InetAddress.getLoopbackAddress().getHostAddress(), "", "R");
        put("ip.protocol", "dhcp", "dhcp,permanent", "RW");
        put("snmp.get_community_name", "public", "0-19", "W");
    }

    private void put(String name, String value, String range, String access) {
        printer.settings.put(name, new PrinterStandIn.Setting(value, range, access));
    }

    boolean handles(String verb, String name) {
        return verb.equals("getvar") ? name.equals("allcv") : HANDLED.contains(name);
    }

    /** Answers an SGD request this class handles; null when it gives no reply. */
    String sgd(String verb, String name, String value) {
        String v = value == null ? "" : value;
        switch (name) {
            case "allcv":
                return allSettings();
            case "alerts.add":
                addAlert(v);
                return null;
            case "file.delete":
                printer.deleteFiles(PrinterStandIn.fileName(v, ""));
                return null;
            case "file.drives":
                return drives();
            case "file.dir_print":
                printer.printLabel("DIRECTORY\r\n" + printer.directory(v.isEmpty() ? "*:*.*" : v));
                return null;
            case "ip.print_config":
                printer.printLabel("NETWORK CONFIGURATION\r\n" + ipSettings());
                return null;
            case "ip.restore_defaults":
                synchronized (printer.settings) {
                    for (Map.Entry<String, PrinterStandIn.Setting> e : printer.settings.entrySet()) {
                        // the port it listens on stays
                        if (e.getKey().startsWith("ip.") && !e.getKey().equals("ip.port")) {
                            e.getValue().value = e.getValue().defaultValue;
                        }
                    }
                }
                return null;
            case "ip.port_status":
                return v.equals(printer.settings.get("snmp.get_community_name").value) ? portStatus() : "?";
            default:
                // ip.reset: nothing to restart; the request stays in what was received
                return null;
        }
    }

    private String allSettings() {
        StringBuilder all = new StringBuilder();
        synchronized (printer.settings) {
            for (Map.Entry<String, PrinterStandIn.Setting> e : printer.settings.entrySet()) {
                PrinterStandIn.Setting s = e.getValue();
                all.append(e.getKey()).append(" : ").append(s.access.equals("W") ? "" : s.value).append(" , ").append(s.access).append(" , ").append(s.range).append("\r\n");
            }
        }
        return all.toString();
    }

    private void addAlert(String alert) {
        String[] parts = alert.split(",", -1);
        if (parts.length != 7) {
            return;
        }
        PrinterStandIn.Setting configured = printer.settings.get("alerts.configured");
        synchronized (configured) {
            List<String> alerts = new ArrayList<String>();
            for (String a : configured.value.split("\\|")) {
                if (!a.isEmpty() && !a.startsWith(parts[0] + "," + parts[1] + ",")) {
                    alerts.add(a);
                }
            }
            if (parts[2].equals("Y") || parts[3].equals("Y")) {
                alerts.add(alert);
            }
            configured.value = String.join("|", alerts);
        }
    }

    private String drives() {
        long[] free = DRIVE_BYTES.clone();
        synchronized (printer.files) {
            for (Map.Entry<String, byte[]> e : printer.files.entrySet()) {
                int drive = DRIVES.indexOf(e.getKey().charAt(0));
                if (drive >= 0) {
                    free[drive] = Math.max(0, free[drive] - e.getValue().length);
                }
            }
        }
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < free.length; i++) {
            reply.append(i > 0 ? "," : "").append(DRIVES.charAt(i)).append(':').append(free[i]);
        }
        return reply.toString();
    }

    private String ipSettings() {
        StringBuilder label = new StringBuilder();
        synchronized (printer.settings) {
            for (Map.Entry<String, PrinterStandIn.Setting> e : printer.settings.entrySet()) {
                if (e.getKey().startsWith("ip.") && !e.getValue().access.equals("W")) {
                    label.append(e.getKey()).append(" : ").append(e.getValue().value).append("\r\n");
                }
            }
        }
        return label.toString();
    }

    private String portStatus() {
        List<String> ports = new ArrayList<String>();
        ports.add(printer.settings.get("ip.port").value + ",LISTEN,");
        synchronized (sockets) {
            for (Socket s : sockets) {
                ports.add(s.getLocalPort() + ",ESTABLISHED," + s.getInetAddress().getHostAddress());
            }
        }
        if (ftp != null) {
            ports.add(ftp.port + ",LISTEN,");
        }
        return String.join("|", ports);
    }

    /**
     * Handles a download, a retrieval, ~HS or a firmware download at buffer position i: returns
     * the end of what it used, 0 to wait for more, -1 when the request is none of these.
     */
    int step(StringBuilder buffer, int i, OutputStream out) throws IOException {
        String rest = buffer.substring(i, Math.min(buffer.length(), i + 7));
        for (String start : STARTS) {
            if (rest.length() < start.length() && start.startsWith(rest)) {
                return 0;
            }
        }
        if (rest.startsWith("~HS")) {
            String etx = Session.ETX + "\r\n";
            reply(out, Session.STX + "030," + flag(paperOut) + "," + flag(paused) + ",0000,000,0,0,0,000,0,0,0" + etx
                    + Session.STX + "000,0," + flag(headOpen) + ",0,0,0,0,0,00000000,0,000" + etx + Session.STX + "1234,0" + etx);
            return i + 3;
        }
        boolean download = rest.startsWith("~DY");
        boolean retrieve = rest.startsWith("^XA^HZO");
        Matcher m = (download ? DOWNLOAD : retrieve ? RETRIEVE : FIRMWARE).matcher(buffer);
        m.region(i, buffer.length());
        if (!m.lookingAt()) {
            boolean waiting = download ? buffer.substring(i).split(",", -1).length <= 5 : retrieve && buffer.indexOf("^XZ", i) == -1;
            return waiting ? 0 : -1;
        }
        if (retrieve) {
            String name = PrinterStandIn.fileName(m.group(1), "");
            byte[] content = printer.files.get(name);
            int dot = name.lastIndexOf('.');
            reply(out, content == null ? "\"?\"" : "~DY" + (dot > 1 ? name.substring(0, dot) : name) + ",B," + (dot > 1 ? name.substring(dot + 1) : "")
                    + "," + content.length + ",," + new String(content, StandardCharsets.ISO_8859_1));
            return m.end();
        }
        int size = Integer.parseInt(m.group(download ? 3 : 1));
        if (buffer.length() < m.end() + size) {
            return 0;
        }
        String content = buffer.substring(m.end(), m.end() + size);
        if (download) {
            printer.files.put(PrinterStandIn.fileName(m.group(1) + (m.group(2).isEmpty() ? "" : "." + m.group(2)), ""), content.getBytes(StandardCharsets.ISO_8859_1));
            return m.end() + size;
        }
        restart(content.split("\r?\n", 2)[0].trim());
        throw new IOException("Restarting with new firmware");
    }

    private void restart(final String version) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(firmwareRestartMillis);
                } catch (InterruptedException e) {
                    return;
                }
                printer.settings.get("appl.name").value = version;
            }
        }, "PrinterStandIn restart");
        t.setDaemon(true);
        t.start();
    }

    private static String flag(boolean set) {
        return set ? "1" : "0";
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Serves the stored files over FTP on port (0: any free port), user "printer", password
     * "printer"; returns the port.
     */
    public int startFtp(int port) throws IOException {
        ftp = new FtpFiles(printer, port, FTP_USER, FTP_PASSWORD);
        return ftp.port;
    }

    public void stopFtp() {
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }
}
