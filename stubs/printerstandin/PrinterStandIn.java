// Stand-in for a network label printer (ZPL or CPCL): settings, stored files, printed labels; serves TCP, UDP discovery and any streams.
package printerstandin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Run: java -cp target/classes printerstandin.PrinterStandIn 9100 ZPL 4201
 * (TCP port, language ZPL or CPCL, UDP discovery port). Each printed label goes to standard output.
 */
public class PrinterStandIn {

    /** One setting: its value, range and access ("RW", "R" or "W"). */
    public static class Setting {
        public String value;
        public final String range;
        public final String access;
        final String defaultValue;

        public Setting(String value, String range, String access) {
            this.value = value;
            this.range = range;
            this.access = access;
            this.defaultValue = value;
        }
    }

    final String language;
    final Map<String, Setting> settings = Collections.synchronizedMap(new LinkedHashMap<String, Setting>());
    final Map<String, byte[]> files = Collections.synchronizedMap(new TreeMap<String, byte[]>());
    /** Alerts, file transfer, status, tools, port states, firmware and FTP (see ExtendedPrinter). */
    public final ExtendedPrinter extended = new ExtendedPrinter(this);
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<String> labels = Collections.synchronizedList(new ArrayList<String>());
    private PrintStream log;
    private ServerSocket tcp;
    private DatagramSocket udp;

    /**
     * language: "ZPL", "CPCL", or any other name, which the printer reports as its language and
     * reads as ZPL.
     */
    public PrinterStandIn(String language) {
        this.language = language.toUpperCase();
        boolean cpcl = isCpcl();
        put("device.languages", cpcl ? "line_print" : language.toLowerCase(), "zpl,line_print,epl", "RW");
        put("device.friendly_name", "STANDIN-" + this.language, "0-17", "RW");
        put("device.unique_id", "SI" + Integer.toHexString(System.identityHashCode(this)).toUpperCase(), "", "R");
        put("appl.name", "V1.0.0-STANDIN", "", "R");
        put("ip.port", "9100", "1-65535", "RW");
        put("media.width_sense.in_dots", cpcl ? "576" : "832", "0-832", "R");
        put("media.type", "gap/notch", "continuous,gap/notch,mark", "RW");
        put("print.tone", "15.0", "0.0-30.0", "RW");
    }

    private void put(String name, String value, String range, String access) {
        settings.put(name, new Setting(value, range, access));
    }

    boolean isCpcl() {
        return language.equals("CPCL");
    }

    public Map<String, Setting> getSettings() {
        return settings;
    }

    /** Stored files by name with drive, e.g. "R:LABEL.ZPL". */
    public Map<String, byte[]> getFiles() {
        return files;
    }

    /** Every byte received so far, decoded as UTF-8. */
    public String getReceived() {
        synchronized (received) {
            return new String(received.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The labels printed so far: the jobs as received, recalled formats with their values merged. */
    public List<String> getLabels() {
        synchronized (labels) {
            return new ArrayList<String>(labels);
        }
    }

    void record(byte[] data, int length) {
        synchronized (received) {
            received.write(data, 0, length);
        }
    }

    void printLabel(String label) {
        labels.add(label);
        if (log != null) {
            log.println("--- label " + labels.size() + " ---");
            log.println(label);
        }
    }

    public void setLog(PrintStream log) {
        this.log = log;
    }

    /** Serves one session over any pair of streams until the input ends. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        new Session(this, out).run(in);
    }

    /** Listens on tcpPort for sessions and on udpPort for discovery queries (0: any free port). */
    public void start(int tcpPort, int udpPort) throws IOException {
        tcp = new ServerSocket(tcpPort);
        udp = new DatagramSocket(udpPort);
        settings.get("ip.port").value = String.valueOf(tcp.getLocalPort());
        daemon(new Runnable() {
            public void run() {
                acceptSessions();
            }
        });
        daemon(new Runnable() {
            public void run() {
                answerDiscovery();
            }
        });
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public void stop() throws IOException {
        if (udp != null) {
            udp.close();
        }
        if (tcp != null) {
            tcp.close();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "PrinterStandIn");
        t.setDaemon(true);
        t.start();
    }

    private void acceptSessions() {
        while (!tcp.isClosed()) {
            try {
                final Socket socket = tcp.accept();
                daemon(new Runnable() {
                    public void run() {
                        try (Socket s = socket) {
                            extended.sockets.add(s);
                            serve(s.getInputStream(), s.getOutputStream());
                        } catch (IOException e) {
                            // the client went away
                        } finally {
                            extended.sockets.remove(socket);
                        }
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** A query "DISCOVER" is answered "PRINTER tcpPort friendlyName". */
    private void answerDiscovery() {
        byte[] buffer = new byte[512];
        while (!udp.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                udp.receive(query);
                if (new String(query.getData(), 0, query.getLength(), StandardCharsets.US_ASCII).trim().equals("DISCOVER")) {
                    byte[] reply = ("PRINTER " + getTcpPort() + " " + settings.get("device.friendly_name").value).getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Answers an SGD request; null when it gives no reply. */
    String sgd(String verb, String name, String value) {
        if (extended.handles(verb, name)) {
            return extended.sgd(verb, name, value);
        }
        Setting setting = settings.get(name);
        if (verb.equals("getvar")) {
            if (name.equals("file.dir")) {
                return directory("*:*.*");
            }
            return setting == null || setting.access.equals("W") ? "?" : setting.value;
        } else if (verb.equals("setvar")) {
            if (setting != null && !setting.access.equals("R") && value != null) {
                setting.value = value;
            }
            return null;
        }
        switch (name) {
            case "file.dir":
                return directory(value == null || value.isEmpty() ? "*:*.*" : value);
            case "file.type":
                byte[] content = files.get(fileName(value, ""));
                return content == null ? "" : new String(content, StandardCharsets.ISO_8859_1);
            case "device.restore_defaults":
                restoreDefaults();
                return null;
            case "device.print_config":
                printConfiguration();
                return null;
            default:
                if (setting != null && !setting.access.equals("R") && value != null) {
                    setting.value = value;
                }
                return null;
        }
    }

    void restoreDefaults() {
        synchronized (settings) {
            for (Setting s : settings.values()) {
                s.value = s.defaultValue;
            }
        }
    }

    void printConfiguration() {
        StringBuilder label = new StringBuilder("PRINTER CONFIGURATION\r\n");
        synchronized (settings) {
            for (Map.Entry<String, Setting> e : settings.entrySet()) {
                if (!e.getValue().access.equals("W")) {
                    label.append(e.getKey()).append(" : ").append(e.getValue().value).append("\r\n");
                }
            }
        }
        printLabel(label.toString());
    }

    /**
     * The listing of the files matching pattern ("D:NAME.EXT" with * and ? wildcards): a line
     * "- DIR pattern", one line "* D:NAME.EXT size" per file, and a line "- n files".
     */
    String directory(String pattern) {
        String p = pattern.trim().toUpperCase();
        if (p.indexOf(':') != 1) {
            p = "*:" + p;
        }
        String regex = regex(p);
        StringBuilder listing = new StringBuilder("- DIR " + p + "\r\n");
        int count = 0;
        synchronized (files) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                if (e.getKey().matches(regex)) {
                    listing.append("* ").append(e.getKey()).append(' ').append(e.getValue().length).append("\r\n");
                    count++;
                }
            }
        }
        return listing.append("- ").append(count).append(" files\r\n").toString();
    }

    /** Deletes the stored files that pattern (a file name with * and ? wildcards) matches. */
    void deleteFiles(String pattern) {
        String regex = regex(pattern);
        files.keySet().removeIf(f -> f.matches(regex));
    }

    private static String regex(String pattern) {
        return pattern.replace(".", "\\.").replace("?", ".").replace("*", ".*");
    }

    /** name in upper case, with drive R: when it has none and extension when it has none. */
    static String fileName(String name, String extension) {
        String n = name.trim().toUpperCase();
        if (n.indexOf(':') != 1) {
            n = "R:" + n;
        }
        return n.indexOf('.') == -1 ? n + extension : n;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: PrinterStandIn tcpPort ZPL|CPCL [udpDiscoveryPort]");
            System.exit(2);
        }
        PrinterStandIn printer = new PrinterStandIn(args[1]);
        printer.setLog(System.out);
        printer.start(Integer.parseInt(args[0]), args.length > 2 ? Integer.parseInt(args[2]) : 4201);
        System.out.println("Printer stand-in (" + printer.language + ") on TCP port " + printer.getTcpPort() + ", discovery on UDP port " + printer.getUdpPort());
        Thread.currentThread().join();
    }
}
