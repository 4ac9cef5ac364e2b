/*
 * Builds Universal Image Loader display settings for the app's image views, one builder method per
 * kind of picture, reached through the single instance created when the class loads. Each call
 * returns a new options object. Every set honours EXIF orientation, caches in memory and on disk,
 * clears the view before a load and decodes to RGB_565. The sets differ in how they scale and in
 * the drawable shown while loading, for an empty URI and on failure.
 */
package com.zalrelin.football.league.helpers;

import android.graphics.Bitmap;

import com.zalrelin.football.league.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptions {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ImageOptions ourInstance = new ImageOptions();

    public static ImageOptions getInstance() {
        return ourInstance;
    }

    /**
     * Plain options with no placeholder, so the view stays blank until the image arrives; EXACTLY
     * shrinks the decoded image to the target size but does not enlarge a smaller one.
     */
    public DisplayImageOptions displayImageOptions() {
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * The shirt drawable covers loading, an empty URI and failure; EXACTLY_STRETCHED, unlike
     * EXACTLY, also enlarges images smaller than the view.
     */
    public DisplayImageOptions displayImageOptionsPlayerShirt() {
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_shirt)
                .showImageForEmptyUri(R.drawable.ic_shirt)
                .showImageOnLoading(R.drawable.ic_shirt)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Same settings as the shirt options, with the no-flag drawable as the placeholder.
     */
    public DisplayImageOptions displayImageOptionsFlag() {
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_no_flag)
                .showImageForEmptyUri(R.drawable.ic_no_flag)
                .showImageOnLoading(R.drawable.ic_no_flag)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Same settings again, with the team badge drawable shown until the real badge loads or in
     * place of it.
     */
    public DisplayImageOptions displayImageOptionsTeamBadge() {
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_team_badge)
                .showImageForEmptyUri(R.drawable.ic_team_badge)
                .showImageOnLoading(R.drawable.ic_team_badge)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * RoundedBitmapDisplayer rounds the corners by cornerRadiusPixels. No scale type is set, so
     * the library default applies.
     */
    public DisplayImageOptions displayImageOptionsPlayerImage(int cornerRadiusPixels) {
        // One drawable serves for loading, an empty URI and failure, so a player without a photo
        // looks the same as one whose photo is still loading.
        return new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                .showImageOnFail(R.drawable.ic_no_image)
                .showImageForEmptyUri(R.drawable.ic_no_image)
                .showImageOnLoading(R.drawable.ic_no_image)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Package-private; ImageScaleType.NONE decodes at full size without subsampling, which costs
     * the most memory of these sets, though RGB_565 still uses 2 bytes per pixel instead of 4.
     */
    DisplayImageOptions displayImageOptionsOriginalImage() {
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
