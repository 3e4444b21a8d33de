// Stand-in for a label printer's command interpreter: one session of SGD, ZPL or CPCL over a stream.
package printerstandin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads requests as they arrive and answers from the printer's state. Text is kept as ISO-8859-1
 * so every byte survives; labels are recorded decoded as UTF-8.
 */
class Session {

    /** Internal prefixes the printer reads as "^" and "~". */
    static final char FORMAT_PREFIX = '\u001E';
    static final char CONTROL_PREFIX = '\u001F';
    static final String STX = "\u0002";
    static final String ETX = "\u0003";

    private static final Pattern SGD = Pattern.compile("(?i)!\\s*U1?\\s+(getvar|setvar|do)\\s+\"([^\"]*)\"(?:\\s+\"([^\"]*)\")?.*");
    /** ZPL commands that never take parameters, so they run without waiting for what follows. */
    private static final List<String> NO_PARAMETERS = Arrays.asList("XA", "XZ", "FS", "JC", "JR", "WC");
    /** ZPL commands that print nothing in a format. */
    private static final List<String> NOT_PRINTING = Arrays.asList("XA", "XZ", "HW", "HF", "JU", "ID");
    private static final Pattern ZPL_FIELD = Pattern.compile("\\^FN(\\d+)(\"[^\"]*\")?(\\^FD[^^]*)?");

    private final PrinterStandIn printer;
    private final OutputStream out;
    private final StringBuilder buffer = new StringBuilder();

    // ZPL: the format being read
    private StringBuilder format;
    private String defineName;
    private String recallName;
    private Map<Integer, String> fieldValues;
    private int fieldNumber;
    private boolean printing;

    // CPCL: the file being defined, the label being read, or the values of a recall
    private String cpclMode;
    private StringBuilder cpclBody;
    private List<String> recallValues;
    private int recallCount;

    Session(PrinterStandIn printer, OutputStream out) {
        this.printer = printer;
        this.out = out;
    }

    void run(InputStream in) throws IOException {
        byte[] chunk = new byte[8192];
        int count;
        while ((count = in.read(chunk)) != -1) {
            printer.record(chunk, count);
            buffer.append(new String(chunk, 0, count, StandardCharsets.ISO_8859_1));
            int used;
            while (buffer.length() > 0 && (used = step()) > 0) {
                buffer.delete(0, used);
            }
        }
    }

    /** Handles one request at the start of the buffer; returns the characters used, 0 to wait. */
    private int step() throws IOException {
        int i = 0;
        while (i < buffer.length() && " \t\r\n".indexOf(buffer.charAt(i)) != -1 && cpclMode == null) {
            i++;
        }
        if (i == buffer.length()) {
            return i;
        }
        int extended = cpclMode == null ? printer.extended.step(buffer, i, out) : -1;
        if (extended >= 0) {
            return extended;
        }
        int lineEnd = buffer.indexOf("\n", i);
        if (buffer.charAt(i) == '!' && cpclMode == null) {
            if (lineEnd == -1) {
                return 0;
            }
            Matcher m = SGD.matcher(buffer.substring(i, lineEnd).trim());
            if (m.matches()) {
                String reply = printer.sgd(m.group(1).toLowerCase(), m.group(2), m.group(3));
                if (reply != null) {
                    reply("\"" + reply + "\"");
                }
                return lineEnd + 1;
            }
        }
        if (printer.isCpcl()) {
            if (lineEnd == -1) {
                return 0;
            }
            cpclLine(buffer.substring(i, lineEnd).replace("\r", ""));
            return lineEnd + 1;
        }
        return zplStep(i);
    }

    private void reply(String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static boolean isPrefix(char c) {
        return c == '^' || c == '~' || c == FORMAT_PREFIX || c == CONTROL_PREFIX;
    }

    private int zplStep(int i) throws IOException {
        char c = buffer.charAt(i);
        if (c == '!') {
            int lineEnd = buffer.indexOf("\n", i);
            return lineEnd + 1;
        }
        if (!isPrefix(c)) {
            int next = i;
            while (next < buffer.length() && !isPrefix(buffer.charAt(next))) {
                next++;
            }
            return next;
        }
        if (buffer.length() < i + 3) {
            return 0;
        }
        String name = buffer.substring(i + 1, i + 3).toUpperCase();
        int end = i + 3;
        while (end < buffer.length() && !NO_PARAMETERS.contains(name) && !isPrefix(buffer.charAt(end)) && buffer.charAt(end) != '\r' && buffer.charAt(end) != '\n') {
            end++;
        }
        if (end == buffer.length() && !NO_PARAMETERS.contains(name)) {
            return 0;
        }
        boolean control = c == '~' || c == CONTROL_PREFIX;
        zplCommand(control ? '~' : '^', name, buffer.substring(i + 3, end));
        return end;
    }

    private void zplCommand(char prefix, String name, String params) throws IOException {
        if (prefix == '~') {
            if (name.equals("DG")) {
                String[] parts = params.split(",", 4);
                printer.files.put(PrinterStandIn.fileName(parts[0], ".GRF"), (parts.length > 3 ? parts[3] : "").getBytes(StandardCharsets.ISO_8859_1));
            } else if (name.equals("WC")) {
                printer.printConfiguration();
            } else if (name.equals("JR")) {
                format = null;
            }
            return;
        }
        if (name.equals("XA")) {
            format = new StringBuilder();
            defineName = null;
            recallName = null;
            fieldValues = new HashMap<Integer, String>();
            fieldNumber = -1;
            printing = false;
        }
        if (format == null) {
            return;
        }
        format.append('^').append(name).append(params);
        printing |= !NOT_PRINTING.contains(name);
        switch (name) {
            case "DF":
                defineName = PrinterStandIn.fileName(params, ".ZPL");
                break;
            case "XF":
                recallName = PrinterStandIn.fileName(params, ".ZPL");
                break;
            case "FN":
                String number = params.replaceAll("^(\\d*).*", "$1");
                fieldNumber = number.isEmpty() ? -1 : Integer.parseInt(number);
                break;
            case "FD":
                if (fieldNumber != -1) {
                    fieldValues.put(fieldNumber, params);
                }
                break;
            case "FS":
                fieldNumber = -1;
                break;
            case "HW":
                reply(STX + printer.directory(params) + ETX);
                break;
            case "HF":
                byte[] content = printer.files.get(PrinterStandIn.fileName(params, ".ZPL"));
                reply(STX + (content == null ? "" : new String(content, StandardCharsets.ISO_8859_1)) + ETX);
                break;
            case "ID":
                printer.deleteFiles(PrinterStandIn.fileName(params, ".*"));
                break;
            case "JU":
                if (params.startsWith("F")) {
                    printer.restoreDefaults();
                }
                break;
            case "XZ":
                endFormat();
                break;
            default:
                break;
        }
    }

    private void endFormat() {
        String text = format.toString();
        format = null;
        if (defineName != null) {
            printer.files.put(defineName, text.getBytes(StandardCharsets.ISO_8859_1));
        } else if (recallName != null) {
            byte[] stored = printer.files.get(recallName);
            if (stored != null) {
                printer.printLabel(utf8(mergeZpl(new String(stored, StandardCharsets.ISO_8859_1), fieldValues)));
            }
        } else if (printing) {
            printer.printLabel(utf8(mergeZpl(text, fieldValues)));
        }
    }

    /** The stored format without its ^DF, each ^FNn field given its value as ^FD. */
    static String mergeZpl(String stored, Map<Integer, String> values) {
        Matcher m = ZPL_FIELD.matcher(stored.replaceFirst("\\^DF[^^]*(\\^FS)?", ""));
        StringBuffer merged = new StringBuffer();
        while (m.find()) {
            String value = values.get(Integer.parseInt(m.group(1)));
            m.appendReplacement(merged, Matcher.quoteReplacement(value == null ? m.group() : "^FN" + m.group(1) + "^FD" + value));
        }
        return m.appendTail(merged).toString();
    }

    /**
     * CPCL, a line at a time: "! DF name" stores what follows up to PRINT (kept) or END (not
     * kept); "! UF name" reads one value line per \\ marker of the stored file and prints it with
     * the values in place; "! 0 ..." starts a label that PRINT prints.
     */
    private void cpclLine(String line) {
        String command = line.trim().toUpperCase();
        if (cpclMode == null) {
            if (command.startsWith("! DF ")) {
                cpclMode = PrinterStandIn.fileName(line.trim().substring(5), ".FMT");
                cpclBody = new StringBuilder();
            } else if (command.startsWith("! UF ")) {
                byte[] stored = printer.files.get(PrinterStandIn.fileName(line.trim().substring(5), ".FMT"));
                if (stored != null) {
                    cpclBody = new StringBuilder(new String(stored, StandardCharsets.ISO_8859_1));
                    recallValues = new ArrayList<String>();
                    recallCount = cpclBody.toString().split("\\\\\\\\", -1).length - 1;
                    cpclMode = "UF";
                    finishRecall();
                }
            } else if (command.startsWith("!")) {
                cpclMode = "LABEL";
                cpclBody = new StringBuilder(line).append("\r\n");
            }
        } else if (cpclMode.equals("UF")) {
            recallValues.add(line);
            finishRecall();
        } else if (cpclMode.equals("LABEL")) {
            cpclBody.append(line).append("\r\n");
            if (command.equals("PRINT")) {
                cpclMode = null;
                printer.printLabel(utf8(cpclBody.toString()));
            }
        } else {
            if (!command.equals("END")) {
                cpclBody.append(line).append("\r\n");
            }
            if (command.equals("END") || command.equals("PRINT")) {
                printer.files.put(cpclMode, cpclBody.toString().getBytes(StandardCharsets.ISO_8859_1));
                cpclMode = null;
            }
        }
    }

    private void finishRecall() {
        if (recallValues.size() < recallCount) {
            return;
        }
        String[] parts = cpclBody.toString().split("\\\\\\\\", -1);
        StringBuilder label = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            label.append(recallValues.get(i - 1)).append(parts[i]);
        }
        cpclMode = null;
        printer.printLabel(utf8(label.toString()));
    }

    private static String utf8(String isoText) {
        return new String(isoText.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
