/*
 * An enum whose constants tell export code which kind of target receives the written file.
 */
package app.editor.types;

/**
 * Where an export is written: a temporary file, a URI given by the user or the gallery.
 */
public enum OutputType {
  TEMP,
  USER_URI,
  GALLERY_URI
}
