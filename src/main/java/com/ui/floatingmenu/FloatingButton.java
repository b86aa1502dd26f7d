package com.ui.floatingmenu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Action button that adds itself to the activity's content view during construction, so building
 * one is enough to show it.
 */
public class FloatingButton extends FrameLayout {

    private View actionView;

    /**
     * Gravity is written into layoutParams before attachToActivity adds the view with them.
     * Swapping the order would attach with the builder's original gravity.
     */
    public FloatingButton(Activity activity, ButtonLayoutParams layoutParams, int theme, Drawable background, int position, View iconView, LayoutParams iconParams) {
        super(activity);
        setPosition(position, layoutParams);
        if(background == null){
            // theme 0 uses the light selector, any other value the dark one
            if(theme == 0){
                background = activity.getResources().getDrawable(ButtonResources.DrawableIds.button_action_selector);
            }else {
                background = activity.getResources().getDrawable(ButtonResources.DrawableIds.button_action_dark_selector);
            }
        }
        setBackgroundResource(background);

        if(iconView != null){
            addActionView(iconView, iconParams);
        }

        // The whole frame takes the touches, because the icon view is made non-clickable.
        setClickable(true);

        attachToActivity(layoutParams);
    }

    /**
     * Takes a Drawable despite the name. setBackground exists from API 16; older releases use
     * setBackgroundDrawable.
     */
    private void setBackgroundResource(Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    // Maps a position code to a gravity; unknown codes fall back to bottom-right
    public void setPosition(int position, LayoutParams layoutParams) {
        // Writes the gravity into the caller's params object itself, so any other view sharing
        // that object is affected too.
        int gravity;
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 2:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 3:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 5:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 6:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 7:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 8:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            default:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        layoutParams.gravity = gravity;
        setLayoutParams(layoutParams);
    }

    /**
     * With null params, the icon wraps its content and gets the content margin on every side.
     * Caller params keep their size and margins, but their gravity is always overwritten with
     * CENTER.
     */
    public void addActionView(View actionView, LayoutParams layoutParams){
        this.actionView = actionView;
        if(layoutParams == null){
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            int margin = getResources().getDimensionPixelSize(ButtonResources.DimenIds.action_button_content_margin);
            layoutParams.setMargins(margin, margin, margin, margin);
        }
        layoutParams.gravity = Gravity.CENTER;
        // Clicks on the icon pass through to the button's own listener.
        actionView.setClickable(false);
        addView(actionView, layoutParams);
    }

    /**
     * The view's context must be an Activity, because getActivityContentView casts it.
     */
    public void attachToActivity(LayoutParams layoutParams) {
        ViewGroup rootContainer = (ViewGroup)getActivityContentView();
        rootContainer.addView(this, layoutParams);
    }

    public View getActivityContentView() {
        return ((Activity)getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static class ButtonLayoutParams extends LayoutParams {

        public ButtonLayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }

    public static class ButtonBuilder {
        private Activity activity;
        private ButtonLayoutParams layoutParams;
        private int position;

        private int theme;
        private Drawable background;
        private View iconView;
        private ButtonLayoutParams iconLayoutParams;

        public ButtonBuilder(Activity activity) {
            this.activity = activity;

            // Set defaults: light theme, bottom-right position
            int buttonSize = activity.getResources().getDimensionPixelSize(ButtonResources.DimenIds.action_button_size);
            int margin = activity.getResources().getDimensionPixelSize(ButtonResources.DimenIds.action_button_margin);
            ButtonLayoutParams layoutParams = new ButtonLayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(margin, margin, margin, margin);
            setLayoutParams(layoutParams);
            setTheme(0);
            // 4 matches no case in FloatingButton.setPosition, so it resolves to bottom-right
            // through the default branch.
            setPosition(4);
        }

        public ButtonBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public ButtonBuilder setBackgroundRes(int backgroundRes) {
            return setBackgroundDrawable(activity.getResources().getDrawable(backgroundRes));
        }

        public ButtonBuilder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        public ButtonBuilder setPosition(int position){
            this.position = position;
            return this;
        }

        public ButtonBuilder setIconView(View iconView) {
            return setIconView(iconView, null);
        }

        public ButtonBuilder setIconView(View iconView, ButtonLayoutParams iconParams) {
            this.iconView = iconView;
            this.iconLayoutParams = iconParams;
            return this;
        }

        public ButtonBuilder setLayoutParams(ButtonLayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        public FloatingButton build() {
            return new FloatingButton(activity, layoutParams, theme, background, position, iconView, iconLayoutParams);
        }
    }
}
