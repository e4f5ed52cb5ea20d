/*
 * Reads fixed byte patterns from the first bytes of a file and returns the first match, checking
 * in this order: JPEG, PNG, GIF, WebP, BMP, HEIC, then XML.
 */
package app.editor.types;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * Image file types told apart by the first bytes of a file.
 */
public enum ImageSignature {
  JPEG_JFIF,
  JPEG_EXIF,
  JPEG_RAW,
  JPEG_UNKNOWN,
  PNG,
  HEIC,
  XML,
  GIF87a,
  GIF89a,
  WEBP,
  BMP;

  /**
   * @param header the first 12 bytes of a file
   * @return its type, or null if no signature matches
   */
  @Nullable
  public static ImageSignature fromHeader(byte[] header) {
    // ISO-8859-1 turns each byte into exactly one char, so string offsets equal byte offsets in
    // the text checks.
    String text = new String(header, StandardCharsets.ISO_8859_1);
    if (startsWith(header, 0xFF, 0xD8, 0xFF)) {
      // The fourth byte picks the JPEG variant, and any other value still counts as JPEG.
      switch (header[3] & 0xFF) {
        case 0xE0:
          return JPEG_JFIF;
        case 0xE1:
          return JPEG_EXIF;
        case 0xDB:
          return JPEG_RAW;
        default:
          return JPEG_UNKNOWN;
      }
    } else if (startsWith(header, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) {
      return PNG;
    } else if (text.startsWith("GIF87a")) {
      return GIF87a;
    } else if (text.startsWith("GIF89a")) {
      return GIF89a;
    } else if (text.startsWith("RIFF") && text.startsWith("WEBP", 8)) {
      return WEBP;
    } else if (text.startsWith("BM")) {
      return BMP;
    } else if (text.startsWith("ftyp", 4) && (text.startsWith("he", 8) || text.startsWith("mif1", 8) || text.startsWith("msf1", 8))) {
      return HEIC;
    } else if (text.startsWith("<?xml") || startsWith(header, 0x03, 0x00, 0x08, 0x00)) {
      // Text XML, or XML compiled into a resource.
      return XML;
    }
    return null;
  }

  /**
   * Compares unsigned byte values; a header shorter than the pattern never matches.
   */
  private static boolean startsWith(byte[] header, int... bytes) {
    for (int i = 0; i < bytes.length; i++) {
      if (i >= header.length || (header[i] & 0xFF) != bytes[i]) {
        return false;
      }
    }
    return true;
  }
}
