package com.ui.floatingmenu;

/**
 * Resource ids kept as literal ints. getDrawable and getDimensionPixelSize resolve them against
 * the app's resource table, so each must equal the id the build gives that name. Otherwise the
 * lookup fails or returns another resource.
 */
public final class ButtonResources {

    public static final class DrawableIds {
        public static final int button_action_dark = 2131165272;
        public static final int button_action = 2131165271;
        public static final int button_action_dark_touch = 2131165274;
        public static final int button_action_dark_selector = 2131165273;
        public static final int button_action_touch = 2131165278;
        public static final int button_action_selector = 2131165277;
        public static final int button_sub_action = 2131165279;
        public static final int button_sub_action_dark = 2131165280;
        public static final int button_sub_action_touch = 2131165284;
        public static final int button_sub_action_dark_touch = 2131165282;
        public static final int button_sub_action_selector = 2131165283;
        public static final int button_sub_action_dark_selector = 2131165281;
    }

    public static final class DimenIds {
        public static final int action_button_content_margin = 2131099720;
        public static final int action_button_size = 2131099722;
        public static final int action_button_margin = 2131099721;
        public static final int sub_action_button_content_margin = 2131099784;
        public static final int sub_action_button_size = 2131099785;
        public static final int action_menu_radius = 2131099723;
    }
}
