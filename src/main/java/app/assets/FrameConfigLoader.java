/*
 * Adds four patch-style frame assets to the FrameAsset map of the holder's AssetConfig. Each frame
 * is a CustomPatchFrameAsset built from a layout mode and four FrameImageGroups. The groups are
 * listed in the order top, left, right, bottom, and each image comes from FrameResources through
 * ImageSource.create. A trailing float is passed alongside each patch asset.
 */
package app.assets;

import app.frame.FrameLayoutMode;
import app.frame.FrameTileMode;
import app.frameres.FrameResources;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameImageGroup;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * Registers several frame assets
 */
public final class FrameConfigLoader {

    /**
     * A null holder throws NullPointerException. The ImageSource objects are created eagerly here,
     * once per drawable per call.
     */
    public static void registerFrames(SettingsHolderInterface settingsHolder) {
    // Getting the mutable map from the asset config
    ConfigMap config = settingsHolder.getSettingsByClass(AssetConfig.class).getAssetMap(FrameAsset.class);

    // The dia frame is the only one using HorizontalInside and Repeat, on its top and bottom
    // groups. Its trailing float is 0.075f, where the other three pass 0.1f.
    config.add(new FrameAsset(
        "imgly_frame_dia",
        new CustomPatchFrameAsset(FrameLayoutMode.HorizontalInside,
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_dia_top), FrameTileMode.Repeat),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_dia_top_left),
                    ImageSource.create(FrameResources.drawable.imgly_frame_dia_left), FrameTileMode.Stretch,
                    ImageSource.create(FrameResources.drawable.imgly_frame_dia_bottom_left)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_dia_top_right),
                    ImageSource.create(FrameResources.drawable.imgly_frame_dia_right), FrameTileMode.Stretch,
                    ImageSource.create(FrameResources.drawable.imgly_frame_dia_bottom_right)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_dia_bottom), FrameTileMode.Repeat)),
        0.075f));
    // The art_decor frame uses VerticalInside with Stretch on all four groups. Each side group
    // takes the corner-named image, the edge image, the tile mode and then the other corner image,
    // in that argument order.
    config.add(new FrameAsset(
        "imgly_frame_art_decor",
        new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside,
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_top),
                    FrameTileMode.Stretch),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_top_left),
                    ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_left),
                    FrameTileMode.Stretch, ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_bottom_left)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_top_right),
                    ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_right),
                    FrameTileMode.Stretch, ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_bottom_right)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_art_decor_bottom), FrameTileMode.Stretch)),
        0.1f));
    // This frame has the same shape as art_decor, differing only in its id and in the
    // black_passepartout drawables.
    config.add(new FrameAsset(
        "imgly_frame_black_passepartout",
        new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside,
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_top),
                    FrameTileMode.Stretch),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_top_left),
                    ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_left), FrameTileMode.Stretch,
                    ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_bottom_left)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_top_right),
                    ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_right), FrameTileMode.Stretch,
                    ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_bottom_right)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_black_passepartout_bottom), FrameTileMode.Stretch)),
        0.1f));
    // The wood_passepartout frame mirrors the black one. Any change to the group order must be
    // kept consistent across all four frames, since every constructor call relies on the same
    // argument positions.
    config.add(new FrameAsset(
        "imgly_frame_wood_passepartout",
        new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside,
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_top),
                    FrameTileMode.Stretch),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_top_left),
                    ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_left), FrameTileMode.Stretch,
                    ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_bottom_left)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_top_right),
                    ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_right), FrameTileMode.Stretch,
                    ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_bottom_right)),
                new FrameImageGroup(ImageSource.create(FrameResources.drawable.imgly_frame_wood_passepartout_bottom), FrameTileMode.Stretch)),
        0.1f));

  }

}
