/*
 * Limits the choice to image formats, each pointing at the matching ExportFormat for its suffix
 * and mime type.
 */
package app.editor.types;

/**
 * The image formats a photo export can be set to.
 */
public enum ImageExportFormat {
  AUTO(ExportFormat.AUTO),
  JPEG(ExportFormat.IMAGE_JPEG),
  PNG(ExportFormat.IMAGE_PNG);

  public final ExportFormat format;

  ImageExportFormat(ExportFormat format) {
    this.format = format;
  }
}
