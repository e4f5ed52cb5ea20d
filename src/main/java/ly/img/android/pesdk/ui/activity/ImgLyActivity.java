/*
 * Base activity for the editor screens. It creates the shared StateHandler lazily, taking it from
 * a retained instance, the saved bundle or the launching intent. It keeps a themed inflater,
 * ThemeHelper and context wrapper in step with setTheme, and starts or stops the EditorPreview
 * found in the view tree along with the lifecycle. It routes activity results to callbacks keyed
 * by incrementing request codes. Between a fresh onCreate and a finishing onDestroy it holds the
 * render-thread lock and an installed HTTP response cache.
 */
package ly.img.android.pesdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import androidx.annotation.NonNull;
import app.sdkcore.SdkContext;
import app.sdkcore.ProductType;
import theme.ThemeHelper;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.utils.ThreadUtils;

public class ImgLyActivity extends AppCompatActivity implements ImgLyContext {

  // region Keys
  public static String settingsListKey = "settingsList";
  // endregion

  // region Variables
  public int requestCounter = 0;

  /**
   * Keys are request codes from nextRequestCode; an entry is removed when its result arrives and
   * the whole map is cleared when the activity finishes.
   */
  public final HashMap<Integer, OnActivityResultCallback> pendingCallbacks = new HashMap<>();

  public LayoutInflater layoutInflater;
  public ThemeHelper themeHelper;

  public EditorPreview editorPreview;

  public ImgLyIntent imgLyIntent = null;
  public StateHandler stateHandler = null;

  public String outputPath = null;
  public String sourcePath = null;

  /**
   * Wrapper for theme 0, returned by getContextWrapper(0); setTheme replaces it with one carrying
   * the new theme.
   */
  public ImgLyActivity.ActivityContextWrapper themedContext;

  /**
   * Fair lock that serialises initStateHandler, so concurrent first calls to getStateHandler build
   * only one StateHandler.
   */
  public Lock stateLock = new ReentrantLock(true);

  /**
   * Size of the HTTP response cache in MiB, used by {@link #enableHttpCache()}.
   */
  public static int cacheSizeMb = 12;

  // endregion

  // region Lifecycle
  @Override
  public void onResume() {
    super.onResume();
    // getEditorPreview searches the view tree until a preview is found, so this may be null if the
    // layout has none yet.
    EditorPreview preview = getEditorPreview();
    if (preview != null) {
      preview.startShowState();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    EditorPreview preview = getEditorPreview();
    if (preview != null) {
      preview.stopShowState();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    // Reads the theme from the current stateHandler field, so that field must be set by the time
    // the activity is destroyed.
    int currentTheme = stateHandler
        .getStateModel(
            UiConfigTheme.class)
        .getTheme();
    // Gives ImageSource a wrapper over the SDK context, replacing the activity-based wrapper that
    // setTheme installed.
    ImageSource.setContextThemeWrapper(new ContextThemeWrapper(
        SdkContext.getContext(),
        currentTheme
    ));

    // Cleanup runs only when finishing; on a configuration change the StateHandler is retained and
    // the render-thread lock is kept for the next instance.
    if (isFinishing()) {
      EditorPreview preview = getEditorPreview();
      if (preview != null) {
        preview.releaseShowState();
      }
      flushHttpCache();
      ThreadUtils.unlockRenderThread();
      pendingCallbacks.clear();
      imgLyIntent = null;
      stateHandler = null;
      themedContext = null;
      layoutInflater = null;
      themeHelper = null;
    }
    super.onDestroy();
  }

  @Override
  @CallSuper
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cache is installed before any view or state is created.
    enableHttpCache();
    layoutInflater = LayoutInflater.from(this);
    themeHelper = new ThemeHelper(this);
    themedContext = new ImgLyActivity.ActivityContextWrapper(this, 0);
    sourcePath = getImgLyIntent().getSourcePath();
    outputPath = getImgLyIntent().getOutputPath();
    // Locks only on a fresh start; a recreated instance inherits the lock from its predecessor,
    // whose onDestroy skipped the unlock because it was not finishing.
    if (getLastCustomNonConfigurationInstance() == null) {
      ThreadUtils.lockRenderThread();
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // On a configuration change the StateHandler travels as the retained instance, so the settings
    // are parcelled only for a real save such as process death.
    if (!isChangingConfigurations()) {
      outState.putParcelable(settingsListKey, getStateHandler().getSettingsList());
    }
  }
  // endregion

  // region Cache
  /*
   * Installs an HTTP response cache of cacheSizeMb MiB, preferring the external cache directory.
   */
  public void enableHttpCache() {
    try {
      File httpCacheDir;
      httpCacheDir = SdkContext.getContext().getExternalCacheDir();
      if (httpCacheDir == null || !httpCacheDir.exists()) {
        httpCacheDir = SdkContext.getContext().getCacheDir();
      }
      // With the default of 12 this is 12 * 1024 * 1024 = 12,582,912 bytes, computed in int and
      // then widened to long.
      long httpCacheSize = cacheSizeMb * 1024 * 1024;
      // Stores the cache in an "http" subdirectory of the chosen cache dir.
      android.net.http.HttpResponseCache.install(new File(httpCacheDir, "http"), httpCacheSize);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void flushHttpCache() {
    android.net.http.HttpResponseCache cache = android.net.http.HttpResponseCache.getInstalled();
    if (cache != null) {
      cache.flush();
    }
  }
  // endregion

  // region SettingsList
  public ProductType createStateOptions() {
    // Returning null makes initStateHandler use the StateHandler constructor without ProductType;
    // an override can supply one.
    return null;
  }

  /**
   * Creates the {@link StateHandler}
   *
   * @param savedInstanceState to restore the state from
   * @return true if new {@link StateHandler} was initiated
   */
  public boolean initStateHandler(@Nullable Bundle savedInstanceState) {
    // Sources are tried in order: the retained instance from a configuration change, then the
    // SettingsList saved under settingsListKey, then the intent's SettingsList combined with
    // createStateOptions.
    stateLock.lock();
    boolean hasInitialisedNewStatHandler = false;
    if (stateHandler == null) {
      StateHandler stateHandler = (StateHandler) getLastCustomNonConfigurationInstance();
      if (stateHandler == null) {
        SettingsList savedState = savedInstanceState == null ? null : savedInstanceState
            .<SettingsList>getParcelable(settingsListKey);
        if (savedState != null) {
          stateHandler = new StateHandler(this, savedState);
        }
        if (stateHandler == null) {
          savedState = getImgLyIntent().getSettingsList();
          final ProductType stateOptions = createStateOptions();
          if (stateOptions == null) {
            stateHandler = new StateHandler(this, savedState);
          } else {
            stateHandler = new StateHandler(this, stateOptions, savedState);
          }
        }
        // Releases the SettingsList once it has been passed to the new StateHandler; this step is
        // skipped when a retained handler is reused.
        savedState.release();
      }
      // Reports true whenever the field was null on entry, including when a retained handler is
      // reused.
      hasInitialisedNewStatHandler = true;
      // Attaches the handler, new or retained, to this activity instance before it is published in
      // the field.
      stateHandler.bindActivity(this);
      this.stateHandler = stateHandler;
    }
    stateLock.unlock();
    return hasInitialisedNewStatHandler;
  }

  @Override
  public StateHandler getStateHandler() {
    if (stateHandler == null) {
      // Passes no bundle, so a lazy first call only consults the retained instance and the intent.
      initStateHandler(null);
    }
    return stateHandler;
  }

  /**
   * Retains the {@link StateHandler} across configuration changes.
   */
  @Nullable
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // The returned handler is picked up by getLastCustomNonConfigurationInstance in the next
    // instance's onCreate and initStateHandler.
    stateHandler.markAsRetained();
    return stateHandler;
  }

  @Override
  public void setTheme(int resid) {
    super.setTheme(resid);
    // After this, getLayoutInflaterForTheme(0), getContextWrapper(0) and the ThemeHelper all
    // reflect resid.
    layoutInflater = LayoutInflater.from(new ActivityContextWrapper(this, resid));
    themeHelper = new ThemeHelper(new ActivityContextWrapper(this, resid));
    themedContext = new ActivityContextWrapper(this, resid);
    ImageSource.setContextThemeWrapper(new ActivityContextWrapper(
        this,
        resid
    ));
  }

  @Override
  public ActivityContextWrapper getContextWrapper(int theme) {
    // Theme 0 means the activity's current theme; any other id creates a new wrapper on every
    // call.
    if (theme == 0) {
      return themedContext;
    } else {
      return new ActivityContextWrapper(this, theme);
    }
  }
  // endregion

  // region View

  public EditorPreview findEditorPreview(ViewGroup viewGroup) {
    View view;
    EditorPreview preview;
    // Depth-first, in child order: a preview inside the first child group is returned before a
    // preview that is a later sibling.
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      view = viewGroup.getChildAt(i);
      if (view instanceof EditorPreview) {
        return (EditorPreview) view;
      } else if (view instanceof ViewGroup) {
        preview = findEditorPreview((ViewGroup) view);
        if (preview != null) {
          return preview;
        }
      }
    }
    return null;
  }

  public EditorPreview getEditorPreview() {
    if (editorPreview == null) {
      // Only a non-null result is cached, so a miss is searched again on the next call.
      editorPreview = findEditorPreview((ViewGroup) getWindow().getDecorView().getRootView());
    }
    return editorPreview;
  }

  /**
   * The type parameter is inferred from the caller's assignment, so a wrong type fails there with
   * ClassCastException.
   */
  public <ViewClass extends View> ViewClass findViewByIdGeneric(int resId) {
    return findViewById(resId);
  }

  // endregion

  // region Handling the result of an activity

  @Override
  public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Removing the entry makes each callback fire at most once per request code.
    final OnActivityResultCallback callback = pendingCallbacks.remove(requestCode);
    if (callback != null) {
      // The callback runs on the worker thread, not on the main thread that delivered the result.
      ThreadUtils.getWorker().addTask(new ThreadUtils.WorkerTask("onActivityResult") {
        @Override
        public void run() {
          callback.onResult(resultCode, data);
        }
      });
    } else {
      Log.e("IMGLY", "OnActivityResult callback is null");
    }
  }

  public interface OnActivityResultCallback {

    void onResult(int resultCode, Intent data);
  }

  public static int nextRequestCode(ImgLyActivity context) {
    // Post-increment: codes run 0, 1, 2 and so on within one activity instance.
    return context.requestCounter++;
  }

  public static HashMap getPendingCallbacks(ImgLyActivity context) {
    return context.pendingCallbacks;
  }
  // endregion

  // region Intent

  public ImgLyIntent getImgLyIntent() {
    if (imgLyIntent != null) {
      return imgLyIntent;
    }
    // Parsed once from the raw intent and cached for later calls.
    return (imgLyIntent = ImgLyIntent.fromIntent(super.getIntent()));
  }

  @Deprecated
  @Override
  public Intent getIntent() {
    // Still returns the raw Intent; getImgLyIntent wraps this same intent.
    return super.getIntent();
  }
  // endregion

  // region Access to Views with Theme applied or not
  @Override
  public LayoutInflater getLayoutInflaterForTheme(int theme) {
    // Same convention as getContextWrapper: 0 returns the activity's current inflater, and any
    // other id builds a new one.
    if (theme == 0) {
      return layoutInflater;
    } else {
      return LayoutInflater.from(new ActivityContextWrapper(this, theme));
    }
  }

  public static LayoutInflater getLayoutInflaterOf(ImgLyActivity context) {
    return context.layoutInflater;
  }

  public static ActivityContextWrapper getThemedContext(Context context, int theme) {
    // Like getDefaultContext and getInflaterForTheme, this throws for a plain Context, whereas
    // getThemedInflater, getInflater and getThemeHelper fall back to a plain Android object.
    if (context instanceof ImgLyContext) {
      return ((ImgLyContext) context).getContextWrapper(theme);
    } else {
      throw new IllegalArgumentException("Context needs to be an ImgLyContext");
    }
  }

  public static LayoutInflater getThemedInflater(Context context, int theme) {
    if (context instanceof ImgLyContext) {
      return ((ImgLyContext) context).getLayoutInflaterForTheme(theme);
    } else {
      // The fallback applies the theme through a fresh ContextThemeWrapper around the given
      // context.
      return LayoutInflater.from(new ContextThemeWrapper(context, theme));
    }
  }

  @Override
  public LayoutInflater getInflater() {
    return layoutInflater;
  }

  @Override
  public ThemeHelper getThemeHelperInstance() {
    return themeHelper;
  }

  public static ThemeHelper getThemeHelperOf(ImgLyActivity context) {
    return context.themeHelper;
  }

  /**
   * Returns the {@link ThemeHelper} instance of the given {@link Context}
   * Fist checks if the context is a instance of a {@link ImgLyContext}
   * Then uses the {@link ImgLyContext#getThemeHelperInstance()} method.
   * If the Context is not a instance of {@link ImgLyContext} it creates a new {@link ThemeHelper}
   *
   * @param context to get the {@link ThemeHelper} instance from
   * @return a {@link ThemeHelper} or a new instance of it
   */
  public static ThemeHelper getThemeHelper(Context context) {
    if (context instanceof ImgLyContext) {
      return ((ImgLyContext) context).getThemeHelperInstance();
    } else {
      return new ThemeHelper(context);
    }
  }

  public static ActivityContextWrapper getDefaultContext(Context context) {
    if (context instanceof ImgLyContext) {
      return ((ImgLyContext) context).getContextWrapper(0);
    } else {
      throw new IllegalArgumentException("Context needs to be an ImgLyContext");
    }
  }

  public static LayoutInflater getInflater(Context context) {
    if (context instanceof ImgLyContext) {
      return ((ImgLyContext) context).getInflater();
    } else {
      return LayoutInflater.from(context);
    }
  }

  public static LayoutInflater getInflaterForTheme(Context context, int theme) {
    if (context instanceof ImgLyContext) {
      return ((ImgLyContext) context).getLayoutInflaterForTheme(theme);
    } else {
      throw new IllegalArgumentException("Context needs to be an ImgLyContext");
    }
  }
  // endregion

  // region GET methods
  @Override
  public ImgLyActivity getActivity() {
    return this;
  }

  @Override
  public AssetConfig getAssetConfig() {
    return getStateHandler().getStateModel(AssetConfig.class);
  }
  // endregion

  @Keep
  public void startActivityForResultWithCallback(final Intent intent,
      final OnActivityResultCallback callback) {
    // Runs on the main thread, so the counter and map are touched on the same thread that delivers
    // onActivityResult.
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        int nextRequestCode = nextRequestCode(ImgLyActivity.this);
        getPendingCallbacks(ImgLyActivity.this)
            .put(nextRequestCode, callback);
        // The code is registered before the activity starts, so the result always finds its
        // callback.
        ImgLyActivity.this.startActivityForResult(intent, nextRequestCode);
      }
    });
  }

  /**
   * Themed {@link Context} that holds a weak reference to its {@link ImgLyActivity}
   * and delegates the {@link ImgLyContext} methods to it.
   */
  public static class ActivityContextWrapper extends ContextThemeWrapper implements ImgLyContext {

    /**
     * The wrapper does not keep the activity alive; each delegating method resolves the reference
     * with get() at call time.
     */
    public final WeakReference<ImgLyActivity> activityRef;

    public ActivityContextWrapper(ImgLyActivity baseContext, int themeResId) {
      super(baseContext, themeResId);
      activityRef = new WeakReference<>(baseContext);
    }

    @Override
    public LayoutInflater getLayoutInflaterForTheme(int theme) {
      // Delegates, so theme 0 yields the activity's inflater as last set by setTheme.
      return activityRef.get().getLayoutInflaterForTheme(theme);
    }

    @Override
    public ActivityContextWrapper getContextWrapper(int theme) {
      return activityRef.get().getContextWrapper(theme);
    }

    @Override
    public ImgLyActivity getActivity() {
      return activityRef.get();
    }

    @Override
    public AssetConfig getAssetConfig() {
      return activityRef.get().getAssetConfig();
    }

    @Override
    public StateHandler getStateHandler() {
      return activityRef.get().getStateHandler();
    }

    @Override
    public ThemeHelper getThemeHelperInstance() {
      // Reads the activity's ThemeHelper field through the static accessor, not through
      // getThemeHelperInstance.
      return getThemeHelperOf(activityRef.get());
    }

    @Override
    public ImgLyIntent getImgLyIntent() {
      return activityRef.get().getImgLyIntent();
    }

    @Override
    public LayoutInflater getInflater() {
      // Returns the activity's inflater field directly, matching getInflater on the activity.
      return getLayoutInflaterOf(activityRef.get());
    }
  }
}
