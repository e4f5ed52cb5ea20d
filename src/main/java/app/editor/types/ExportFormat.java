/*
 * Pairs each export format with its file suffix and container mime type. AUTO carries null for
 * both, so its fields must not be read before it is resolved.
 */
package app.editor.types;

/**
 * File format of an export. AUTO is resolved by EditorSaveState.resolveFormat.
 */
public enum ExportFormat {
  AUTO(null, null),
  IMAGE_JPEG(".jpg", "image/jpeg"),
  IMAGE_PNG(".png", "image/png"),
  VIDEO_MP4(".mp4", "video/mp4");

  /**
   * File name suffix with its dot, e.g. ".jpg".
   */
  public final String fileExtension;

  /**
   * Mime type of the file container, e.g. "video/mp4".
   */
  public final String containerName;

  ExportFormat(String fileExtension, String containerName) {
    this.fileExtension = fileExtension;
    this.containerName = containerName;
  }
}
