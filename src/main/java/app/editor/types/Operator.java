/*
 * Holds the single export policy, which exports the result every time.
 */
package app.editor.types;

/**
 * Whether the editor exports its result.
 */
public enum Operator {
  EXPORT_ALWAYS
}
