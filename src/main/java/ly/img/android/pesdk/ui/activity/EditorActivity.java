/*
 * Hosts the editor screen. onCreate obtains or restores the state handler and, only on a fresh
 * start, copies the intent's paths into the load and save settings. It then applies the configured
 * theme, creates state models in a fixed order around setContentView, and registers the activity
 * so that title-bar events reach its annotated handlers. Accept and cancel leave the current tool.
 * Close finishes as cancelled. Save either returns the unchanged source or exports, renders and
 * finishes with the output. onDestroy undoes the registration made in onCreate.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import java.io.File;

import events.SourceAnnotation;
import ly.img.android.R;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.EditorSaveState;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.SaveSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.model.state.UiState;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

/**
 * The editor a user starts: it shows the editor's screen for the photo or
 * video of its {@link ImgLyIntent}, leaves a tool on accept or cancel, and finishes with an
 * {@link EditorSDKResult} on save or close.
 */
public class EditorActivity extends ImgLyActivity {

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean isNewState = initStateHandler(savedInstanceState);
    StateHandler stateHandler = getStateHandler();
    // The paths are copied only for a new state on a first launch. After a restore, the settings
    // already hold their values, and copying again would overwrite them.
    if (isNewState && savedInstanceState == null) {
      // The paths of the intent go to the settings that load and save the file.
      if (sourcePath != null) {
        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(new File(sourcePath)));
      }
      if (outputPath != null) {
        stateHandler.getStateModel(SaveSettings.class).setOutputToUserUri(Uri.fromFile(new File(outputPath)));
      }
    }
    int theme = stateHandler.getStateModel(UiConfigTheme.class).getTheme();
    // A theme of 0 means none is configured. The call comes before setContentView so that the
    // inflated layout uses the theme.
    if (theme != 0) {
      setTheme(theme);
    }
    // The history starts (and resets for the source) before a panel records its start in it.
    stateHandler.getStateModel(HistoryState.class);
    setContentView(R.layout.imgly_activity_editor);
    stateHandler.getStateModel(UiState.class);
    stateHandler.getStateModel(UiStateMenu.class);
    // Registration runs the init call of EditorActivityCalls, which is empty. No past click is
    // therefore handled here.
    stateHandler.register(this);
    // The screen is set up: the source is loaded from here on.
    stateHandler.getStateModel(EditorShowState.class).markReady();
    stateHandler.getStateModel(LoadState.class);
  }

  @Override
  public void onDestroy() {
    // Also on a configuration change: the next instance registers itself with the retained handler.
    if (stateHandler != null) {
      stateHandler.unregister(this);
    }
    super.onDestroy();
  }

  @MainThread
  @SourceAnnotation(value = "UiStateMenu.ACCEPT_CLICKED", doInitCall = false)
  public void onAcceptClicked(UiStateMenu menuState) {
    // The only difference from onCancelClicked is the flag passed to leaveTool: false here, true
    // there.
    menuState.leaveTool(false);
  }

  @MainThread
  @SourceAnnotation(value = "UiStateMenu.CANCEL_CLICKED", doInitCall = false)
  public void onCancelClicked(UiStateMenu menuState) {
    menuState.leaveTool(true);
  }

  /**
   * Finishes without saving.
   */
  @MainThread
  @SourceAnnotation(value = "UiStateMenu.CLOSE_CLICKED", doInitCall = false)
  public void onCloseClicked() {
    finishWithResult(Activity.RESULT_CANCELED, createResult(EditorSDKResult.Status.CANCELED, null));
  }

  /**
   * Saves through {@link EditorSaveState} and finishes with the result; with no changes the source
   * is the result.
   */
  @MainThread
  @SourceAnnotation(value = "UiStateMenu.SAVE_CLICKED", doInitCall = false)
  public void onSaveClicked(EditorSaveState saveState) {
    // With no modifications the source URI goes back as the result, and nothing is written to the
    // output path.
    if (!saveState.hasModifications(false)) {
      Uri source = getStateHandler().getStateModel(LoadSettings.class).getSource();
      finishWithResult(Activity.RESULT_OK, createResult(EditorSDKResult.Status.DONE_WITHOUT_EXPORT, source));
      return;
    }
    // Both callbacks are Kotlin functions, so each returns Unit. The first does nothing. The
    // second starts rendering and finishes with the output URI once rendering completes.
    saveState.exportToFile(this, () -> kotlin.Unit.INSTANCE, () -> {
      saveState.startRendering(this, (stateHandler, sourceUri, outputUri) ->
          finishWithResult(Activity.RESULT_OK, createResult(EditorSDKResult.Status.EXPORT_DONE, outputUri)), null);
      return kotlin.Unit.INSTANCE;
    });
  }

  /**
   * Collects the feature map, the source URI, the given result URI and the settings list. For
   * DONE_WITHOUT_EXPORT the source and the result URI are the same.
   */
  public EditorSDKResult.Builder createResult(EditorSDKResult.Status status, @Nullable Uri resultUri) {
    StateHandler stateHandler = getStateHandler();
    EditorSDKResult.Builder builder = new EditorSDKResult.Builder(status);
    builder.setProduct(stateHandler.getFeatureMap());
    builder.setSourceUri(stateHandler.getStateModel(LoadSettings.class).getSource());
    builder.setResultUri(resultUri);
    builder.setSettingsList(stateHandler.getSettingsList());
    return builder;
  }

  public void finishWithResult(int resultCode, EditorSDKResult.Builder result) {
    // The result is set before finish, so the caller receives this intent.
    setResult(resultCode, result.getResult().getIntent());
    finish();
  }
}
