/*
 * Wraps an Intent and reads or writes three extras on it under fixed keys. Setters write straight
 * into the wrapped intent and return this for chaining. Anyone holding the same Intent therefore
 * sees the values.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdkcore.ProductType;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

/**
 * The intent that starts an editor activity: the photo or video to edit, the path to write the
 * result to and the settings list the editor starts from.
 */
public class ImgLyIntent {

  /**
   * These key strings are the extras' names. An intent written with one key is only readable with
   * that same key.
   */
  public static final String SOURCE_PATH = "SOURCE_PATH";
  public static final String OUTPUT_PATH = "OUTPUT_PATH";
  public static final String SETTINGS_LIST = "SETTINGS_LIST";

  @NonNull
  public final Intent intent;

  public ImgLyIntent(@NonNull Intent intent) {
    this.intent = intent;
  }

  /**
   * An intent that starts the given editor activity.
   */
  public ImgLyIntent(@NonNull Context context, @NonNull Class<? extends Activity> activityClass) {
    this(new Intent(context, activityClass));
  }

  public static ImgLyIntent fromIntent(@NonNull Intent intent) {
    return new ImgLyIntent(intent);
  }

  @Nullable
  public String getSourcePath() {
    return intent.getStringExtra(SOURCE_PATH);
  }

  /**
   * Storing null keeps the key with a null value, so getSourcePath then returns null.
   */
  public ImgLyIntent setSourcePath(@Nullable String sourcePath) {
    intent.putExtra(SOURCE_PATH, sourcePath);
    return this;
  }

  @Nullable
  public String getOutputPath() {
    return intent.getStringExtra(OUTPUT_PATH);
  }

  public ImgLyIntent setOutputPath(@Nullable String outputPath) {
    intent.putExtra(OUTPUT_PATH, outputPath);
    return this;
  }

  /**
   * @return the settings list the intent carries, or a new photo editor list when it carries none
   */
  @NonNull
  public SettingsList getSettingsList() {
    // The class loader is set before reading so that the parcelled SettingsList can be
    // unmarshalled from the extras.
    intent.setExtrasClassLoader(SettingsList.class.getClassLoader());
    SettingsList settingsList = intent.getParcelableExtra(SETTINGS_LIST);
    // The fallback is a new list on every call. Changes to it stay out of the intent unless
    // setSettingsList stores the list.
    return settingsList != null ? settingsList : new SettingsList(ProductType.PESDK);
  }

  public ImgLyIntent setSettingsList(@NonNull SettingsList settingsList) {
    intent.putExtra(SETTINGS_LIST, settingsList);
    return this;
  }
}
