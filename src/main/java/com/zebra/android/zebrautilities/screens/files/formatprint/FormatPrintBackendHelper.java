package com.zebra.android.zebrautilities.screens.files.formatprint;

import com.zebra.sdk.util.internal.StringUtilities;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

/**
 * Class to provide general help with injection of variable data into format.
 */
public class FormatPrintBackendHelper {

  /**
   * Method to build an array of bytes from <code>formatFile</code>, replacing each "\\" variable
   * marker with the variable data contained in <code>formatFields</code>. The written format is
   * CPCL and is byte-level correct.
   * 
   * @param formatFile The CPCL format contents.
   * @param formatFields Fields to be inserted into output CPCL format, keyed by their 1-based
   *        position.
   * @return The format contents with the variable data inserted.
   */
  public static byte[] injectVariableDataInFormatCpcl(byte[] formatFile, HashMap<Integer, String> formatFields) {
    // Each "\\" marker is replaced in file order by formatFields.get(1), get(2) and so on, so
    // formatFields needs an entry for every marker numbered from 1 up. Example: "A\\B\\C" with
    // {1:"x", 2:"y"} gives "AxByC".
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // One char per byte, so the marker's index is also its byte offset in formatFile.
    String str = new String(formatFile, StandardCharsets.ISO_8859_1);
    //Look for occurrences of "\\" which denotes a format variable in the file.
    int lastCopied = 0;
    int varIndex = 1;
    int backSlashesIndex;
    // The Java literal "\\\\" is the two-character sequence \\ that marks a variable, and the
    // search resumes just past the previous marker.
    while ((backSlashesIndex = StringUtilities.indexOf(str, new String[]{"\\\\"}, lastCopied)) > -1) {
      // Copies the plain bytes between the previous marker and this one; the length is 0 when two
      // markers are adjacent.
      baos.write(formatFile, lastCopied, backSlashesIndex - lastCopied);
      try {
        baos.write(formatFields.get(varIndex).getBytes());
      } catch (IOException e) {
        e.printStackTrace();
      }
      lastCopied = backSlashesIndex + 2; //Adding two characters for \\ characters.
      varIndex++;
    }

    // Copies the tail after the last marker. With no markers this is the whole file unchanged.
    baos.write(formatFile, lastCopied, formatFile.length - lastCopied);

    return baos.toByteArray();
  }

  /**
   * Static method that alters the contents of a ZPL format to include all the variable data from
   * the input HashMap <code>formatFields</code> as ^FN/^FD fields placed before the ^XZ.
   * 
   * @param formatFile The ZPL format contents.
   * @param formatFields The HashMap containing format field information to be injected into the
   *        format File.
   * @return The altered contents, or an empty array if no ^XZ was found.
   * @throws IOException
   */
  public static byte[] injectVariableDataInFormatZpl(byte[] formatFile, HashMap<Integer, String> formatFields)
      throws IOException {

    // Only the first ^XZ, or its prefixed form, is used. Everything before it is copied as is, and
    // the new fields go right in front of it.
    // One char per byte, so the index of ^XZ is also its byte offset in formatFile.
    String zplStr = new String(formatFile, StandardCharsets.ISO_8859_1);

    //Finding the end of the format file so that we can insert new format fields before the ^XZ.
    int indexOfXZ = StringUtilities.indexOf(zplStr, new String[]{"^XZ",
        ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX + "XZ"}, 0);

    ByteArrayOutputStream baos;
    if (indexOfXZ != -1) {
      baos = new ByteArrayOutputStream();
      //Write the first half of the contents where there are no injections
      baos.write(formatFile, 0, indexOfXZ);

      //Writing the ^FN format variables and with the contents of formatFields.
      Set<Integer> keySet = formatFields.keySet();
      // Fields come out in the HashMap's key iteration order, not in ascending field number.
      for (Integer fieldNumber : keySet) {
        // Each field adds ^FN, the number, ^FD, the data and ^FS with CRLF, each command passed
        // through decorateWithFormatPrefix. Example: field 2 holding ABC adds the field number 2,
        // then ABC, between those commands.
        String fieldData = formatFields.get(fieldNumber);
        //ZPL Command format for Setting Variable
        baos.write(ZPLUtilities.decorateWithFormatPrefix("^FN").getBytes());
        baos.write(String.valueOf(fieldNumber).getBytes());
        baos.write(ZPLUtilities.decorateWithFormatPrefix("^FD").getBytes());
        baos.write(fieldData.getBytes());
        baos.write(ZPLUtilities.decorateWithFormatPrefix("^FS\r\n").getBytes());
      }

      //Writing all the data from the ^XZ onwards
      baos.write(formatFile, indexOfXZ, formatFile.length - indexOfXZ);
      return baos.toByteArray();
    } else {
      // Callers get an empty array, not the input, when no ^XZ exists, so an empty result means
      // "no end of format found".
      return new byte[0];
    }
  }

  /**
   * Simple method that parses the <code>contents</code> for a ZPL format name. This method can only
   * work if the formats name if defined in the contents. To find out if a definition is present
   * call <code>{@link #doesContainDf(String)}</code> on the String. This method searches
   * for the first occurrence of a ^DF and assumes that the format name is after it. If the input
   * does not contain a ^DF then an empty String containing no characters is returned
   * 
   * @param contents The String that is expected to contain ZPL formats and format definitions.
   * @return The format name defined after ^DF, or an empty String if there is no ^DF.
   */
  public static String parseContentsForFormatNameZpl(String contents) {
    // The name starts right after the three characters of ^DF and runs to the next ^ or format
    // prefix. Example: "^DFE:LABEL.ZPL^FS" gives "E:LABEL.ZPL".
    int dfIndex = indexOfZplDF(contents);
    if (dfIndex != -1) {
      // If no ^ or prefix follows the ^DF, this index is -1 and substring throws, so a terminating
      // command must follow the name.
      int fileNameEndIndex = StringUtilities.indexOf(contents, new String[]{"^",
          ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX}, dfIndex + 3);
      String formatName = contents.substring(dfIndex + 3, fileNameEndIndex);
      return formatName.trim();
    } else {
      return "";
    }
  }

  /**
   * Simple method that parses the <code>contents</code> for a CPCL format name. This method can
   * only work if the formats name if defined in the contents. To find out if a definition is
   * present call <code>{@link #doesContainDf(String)}</code> on the String. This method
   * searches for the first occurrence of a ! DF and assumes that the format name is after it. If
   * the input does not contain an ! DF then an empty String containing no characters is
   * returned
   * 
   * @param contents The String that is expected to contain CPCL formats and format definitions.
   * @return The format name defined after ! DF, or an empty String if there is no ! DF.
   */
  public static String parseContentsForFormatNameCpcl(String contents) {
    // The match is case-insensitive, and the name runs from after the four characters of "! DF" up
    // to the next CRLF. Example: "! DF LABEL.FMT\r\n" gives "LABEL.FMT" after trim.
    int fileDFIndex = indexOfCpclDF(contents);
    if (fileDFIndex != -1) {
      // A name ending only in a bare LF or at end of input has no CRLF; the index is then -1 and
      // substring throws.
      int fileNameEndIndex = contents.indexOf("\r\n", fileDFIndex + 4);
      String formatName = contents.substring(fileDFIndex + 4, fileNameEndIndex);
      return formatName.trim();
    } else {
      return "";
    }
  }

  /**
   * @param contents
   * @return true if contents has a CPCL or ZPL format definition in it, false otherwise
   */
  public static boolean doesContainDf(String contents) {
    // A null input returns false here, while the other helpers dereference their input and expect
    // it to be non-null.
    return (contents != null && (indexOfCpclDF(contents) >= 0 || indexOfZplDF(contents) >= 0));
  }

  /**
   * @param contents
   * @return -1 if contents doesn't have a ZPL format definition in it, else the index of the first
   *         ^DF
   */
  private static int indexOfZplDF(String contents) {
    String[] searchStrings = {"^DF",
        ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX + "DF"};
    return StringUtilities.indexOf(contents, searchStrings, 0);
  }

  /**
   * @param contents
   * @return -1 if contents doesn't have a CPCL format definition in it, else the index of the
   *         first ! DF
   */
  private static int indexOfCpclDF(String contents) {
    return contents.toUpperCase().indexOf("! DF");
  }

}
