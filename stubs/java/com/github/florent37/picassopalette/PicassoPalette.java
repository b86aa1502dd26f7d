/*
 * Replacement for com.github.florent37:picassopalette, which no registry serves. It has only the
 * members that biz.telvanex.easypos.ProductAdapter calls, and hands the colour work to palette-v7.
 */
package com.github.florent37.picassopalette;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * A Picasso callback that, once the image is in its view, colours other views from the image's
 * palette. Targets are applied in the order they were given, so a later profile overrides an
 * earlier one wherever the image has that swatch.
 */
public class PicassoPalette implements Callback {

    public static final class Profile {
        public static final int VIBRANT = 0;
        public static final int MUTED_DARK = 4;
    }

    public static final class Swatch {
        public static final int RGB = 0;
        public static final int TITLE_TEXT_COLOR = 1;
        public static final int BODY_TEXT_COLOR = 2;
    }

    private static class Target {
        final int profile;
        final View view;
        final int swatch;
        final boolean text;

        Target(int profile, View view, int swatch, boolean text) {
            this.profile = profile;
            this.view = view;
            this.swatch = swatch;
            this.text = text;
        }
    }

    private final ImageView imageView;
    private final List<Target> targets = new ArrayList<Target>();
    private int profile = Profile.VIBRANT;

    private PicassoPalette(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * The url is ignored here, and colours come only from the view's drawable when onSuccess runs;
     * the library also uses it as the key for its palette cache.
     */
    public static PicassoPalette with(String url, ImageView imageView) {
        return new PicassoPalette(imageView);
    }

    public PicassoPalette use(int profile) {
        this.profile = profile;
        return this;
    }

    public PicassoPalette intoBackground(View view) {
        return intoBackground(view, Swatch.RGB);
    }

    public PicassoPalette intoBackground(View view, int swatch) {
        targets.add(new Target(profile, view, swatch, false));
        return this;
    }

    public PicassoPalette intoTextColor(TextView textView) {
        return intoTextColor(textView, Swatch.TITLE_TEXT_COLOR);
    }

    public PicassoPalette intoTextColor(TextView textView, int swatch) {
        targets.add(new Target(profile, textView, swatch, true));
        return this;
    }

    @Override
    public void onSuccess() {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                for (Target target : targets) {
                    // Only two profiles exist here, and every profile other than MUTED_DARK reads
                    // the vibrant swatch, while the library also offers the other vibrant and
                    // muted variants.
                    Palette.Swatch swatch = target.profile == Profile.MUTED_DARK ? palette.getDarkMutedSwatch() : palette.getVibrantSwatch();
                    if (swatch == null) {
                        continue;
                    }
                    int color = target.swatch == Swatch.BODY_TEXT_COLOR ? swatch.getBodyTextColor()
                            : target.swatch == Swatch.TITLE_TEXT_COLOR ? swatch.getTitleTextColor() : swatch.getRgb();
                    if (target.text) {
                        ((TextView) target.view).setTextColor(color);
                    } else {
                        target.view.setBackgroundColor(color);
                    }
                }
            }
        });
    }

    @Override
    public void onError() {
    }
}
