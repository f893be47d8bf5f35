/*
 * Groups int constants under a nested class, one per name, with no methods or logic; the values
 * are plain keys fixed at compile time.
 */
package android.support.d;

public final class j {
    /**
     * Every field is a compile-time constant, so javac copies its value into each class that
     * refers to it; changing a value here reaches those classes only once they are recompiled as
     * well.
     */
    public static final class a {
        /**
         * Names run in alphabetical order and the values rise strictly with them, so no two names
         * share a value; gaps occur between neighbours, as from 0x7f080011 to 0x7f080017, so a
         * value cannot be worked out from a field's position.
         */
        public static final int action_container = 0x7f08000e;
        public static final int action_divider = 0x7f080010;
        public static final int action_image = 0x7f080011;
        public static final int action_text = 0x7f080017;
        public static final int actions = 0x7f080018;
        public static final int async = 0x7f08001e;
        public static final int blocking = 0x7f080022;
        public static final int chronometer = 0x7f08002b;
        public static final int forever = 0x7f08004c;
        public static final int ghost_view = 0x7f08004d;
        public static final int icon = 0x7f080053;
        public static final int icon_group = 0x7f080054;
        public static final int info = 0x7f080057;
        public static final int italic = 0x7f080059;
        /**
         * No line2 constant exists here; line1 and line3 hold adjacent values, 0x7f08005e and
         * 0x7f08005f.
         */
        public static final int line1 = 0x7f08005e;
        public static final int line3 = 0x7f08005f;
        public static final int normal = 0x7f08006d;
        public static final int notification_background = 0x7f08006e;
        public static final int notification_main_column = 0x7f08006f;
        public static final int notification_main_column_container = 0x7f080070;
        public static final int parent_matrix = 0x7f080076;
        public static final int right_icon = 0x7f08007d;
        public static final int right_side = 0x7f08007e;
        public static final int save_image_matrix = 0x7f08007f;
        public static final int save_non_transition_alpha = 0x7f080080;
        public static final int save_scale_type = 0x7f080081;
        public static final int tag_transition_group = 0x7f0800b1;
        public static final int tag_unhandled_key_event_manager = 0x7f0800b2;
        public static final int tag_unhandled_key_listeners = 0x7f0800b3;
        public static final int text = 0x7f0800b4;
        public static final int text2 = 0x7f0800b5;
        public static final int time = 0x7f0800bd;
        public static final int title = 0x7f0800be;
        public static final int transition_current_scene = 0x7f0800c4;
        public static final int transition_layout_save = 0x7f0800c5;
        public static final int transition_position = 0x7f0800c6;
        public static final int transition_scene_layoutid_cache = 0x7f0800c7;
        public static final int transition_transform = 0x7f0800c8;
    }
}
