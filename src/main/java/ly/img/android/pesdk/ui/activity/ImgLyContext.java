package ly.img.android.pesdk.ui.activity;

import android.content.res.Resources;
import android.view.LayoutInflater;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import app.state2.StateHandlerProvider;
import theme.ThemeHelper;

/**
 * Implemented by ImgLyActivity and its ActivityContextWrapper. ImgLyActivity's static helpers test
 * a Context against this to reach editor state from any view's context. In that implementation a
 * themeId of 0 selects the activity's current-theme inflater and wrapper, and other ids build new
 * themed ones.
 */
public interface ImgLyContext extends StateHandlerProvider {

  /**
   * Returns a {@link LayoutInflater} which is themed by the given themeId.
   *
   * @param themeId to themed the LayoutInflater with.
   * @return LayoutInflater with the theme id set.
   */
  LayoutInflater getLayoutInflaterForTheme(int themeId);

  /**
   * Returns a themed context wrapper for the given theme id.
   *
   * @param themeId to use for the wrapper
   * @return instance of {@link ImgLyActivity.ActivityContextWrapper}
   */
  ImgLyActivity.ActivityContextWrapper getContextWrapper(int themeId);

  /**
   * Returns the instance of the {@link ImgLyActivity}.
   *
   * @return the {@link ImgLyActivity} instance.
   */
  ImgLyActivity getActivity();

  /**
   * Returns the instance of {@link AssetConfig}.
   *
   * @return the instance of {@link AssetConfig}.
   */
  AssetConfig getAssetConfig();

  /**
   * Returns the instance of {@link LayoutInflater}.
   *
   * @return the current {@link LayoutInflater}.
   */
  LayoutInflater getInflater();

  /**
   * Returns the instance of {@link android.content.res.Resources}.
   *
   * @return the current {@link android.content.res.Resources}.
   */
  Resources getResources();

  /**
   * Returns the instance of {@link ThemeHelper}.
   *
   * @return the current {@link ThemeHelper}.
   */
  ThemeHelper getThemeHelperInstance();

  /**
   * Returns the instance of {@link ImgLyIntent}.
   *
   * @return the {@link ImgLyIntent}.
   */
  ImgLyIntent getImgLyIntent();
}
