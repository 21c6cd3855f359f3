/*
 * Groups int constants into nested final classes so other code can refer to them by field name.
 * Only h holds arrays, and its other fields are positions inside those arrays rather than values
 * of their own. Each int field is a compile-time constant, so code that reads it gets the value
 * inlined and sees a change here only once it is recompiled. Nothing here has behaviour: there are
 * no instance members, no methods and no state beyond the constants.
 */
package android.support.a;

/**
 * Only a container: besides the nested classes it declares no members, and being final it cannot
 * be extended.
 */
public final class a
{

    /**
     * Pairs two int arrays with index constants; each index constant selects a slot in the array
     * whose name prefixes it, so the indices must stay in step with the array order.
     */
    public static final class h
    {

        /**
         * Six entries, so the FontFamily_ index constants below must stay within 0 to 5; they do,
         * and each position is covered once.
         */
        public static final int FontFamily[] = {
            2130772303, 2130772304, 2130772305, 2130772306, 2130772307, 
            2130772308
        };
        /**
         * Three entries, matched by the FontFamilyFont_ indices 0, 1 and 2; for example
         * FontFamilyFont_font is 1 and so names the second element, 2130772310.
         */
        public static final int FontFamilyFont[] = {
            2130772309, 2130772310, 2130772311
        };
        /**
         * Indices are not in declaration order: fontStyle takes slot 0 and fontWeight slot 2, so
         * reordering the array would mean changing these three values with it.
         */
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        /**
         * Same scheme for FontFamily: Authority is slot 0, Package 1, Query 2, Certs 3,
         * FetchStrategy 4 and FetchTimeout 5, so FontFamily[FontFamily_fontProviderCerts] reads
         * the fourth entry, 2130772306.
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }

    public static final class g
    {

        public static final int status_bar_notification_info_overflow = 2131230747;
    }

    public static final class f
    {

        public static final int notification_action = 2130903104;
        public static final int notification_action_tombstone = 2130903105;
        public static final int notification_template_custom_big = 2130903112;
        public static final int notification_template_icon_group = 2130903113;
        public static final int notification_template_part_chronometer = 2130903117;
        public static final int notification_template_part_time = 2130903118;
    }

    public static final class e
    {

        public static final int status_bar_notification_info_maxnum = 2131558410;
    }

    /**
     * The largest group, 25 constants; unlike h it has no arrays, so each value is used directly
     * and none depends on another's position.
     */
    public static final class d
    {

        public static final int action_container = 2131689755;
        public static final int action_divider = 2131689762;
        public static final int action_image = 2131689756;
        public static final int action_text = 2131689757;
        public static final int actions = 2131689771;
        public static final int async = 2131689614;
        public static final int blocking = 2131689615;
        public static final int chronometer = 2131689767;
        public static final int forever = 2131689616;
        public static final int icon = 2131689648;
        public static final int icon_group = 2131689772;
        public static final int info = 2131689768;
        public static final int italic = 2131689617;
        public static final int line1 = 2131689504;
        public static final int line3 = 2131689505;
        public static final int normal = 2131689580;
        public static final int notification_background = 2131689770;
        public static final int notification_main_column = 2131689764;
        public static final int notification_main_column_container = 2131689763;
        public static final int right_icon = 2131689769;
        public static final int right_side = 2131689765;
        public static final int text = 2131689527;
        public static final int text2 = 2131689528;
        public static final int time = 2131689766;
        public static final int title = 2131689534;
    }

    public static final class c
    {

        public static final int notification_action_background = 2130837646;
        public static final int notification_bg = 2130837647;
        public static final int notification_bg_low = 2130837648;
        public static final int notification_bg_low_normal = 2130837649;
        public static final int notification_bg_low_pressed = 2130837650;
        public static final int notification_bg_normal = 2130837651;
        public static final int notification_bg_normal_pressed = 2130837652;
        public static final int notification_icon_background = 2130837653;
        public static final int notification_template_icon_bg = 2130837672;
        public static final int notification_template_icon_low_bg = 2130837673;
        public static final int notification_tile_bg = 2130837654;
        public static final int notify_panel_notification_icon_bg = 2130837655;
    }

    public static final class b
    {

        public static final int compat_button_inset_horizontal_material = 2131361899;
        public static final int compat_button_inset_vertical_material = 2131361900;
        public static final int compat_button_padding_horizontal_material = 2131361901;
        public static final int compat_button_padding_vertical_material = 2131361902;
        public static final int compat_control_corner_material = 2131361903;
        public static final int notification_action_icon_size = 2131361968;
        public static final int notification_action_text_size = 2131361969;
        public static final int notification_big_circle_margin = 2131361970;
        public static final int notification_content_margin_start = 2131361820;
        public static final int notification_large_icon_height = 2131361971;
        public static final int notification_large_icon_width = 2131361972;
        public static final int notification_main_column_padding_top = 2131361821;
        public static final int notification_media_narrow_margin = 2131361822;
        public static final int notification_right_icon_size = 2131361973;
        public static final int notification_right_side_padding_top = 2131361818;
        public static final int notification_small_icon_background_padding = 2131361974;
        public static final int notification_small_icon_size_as_large = 2131361975;
        public static final int notification_subtext_size = 2131361976;
        public static final int notification_top_pad = 2131361977;
        public static final int notification_top_pad_large_text = 2131361978;
    }

    /**
     * A nested class here could not be called a, as Java forbids a member type with the simple
     * name of its enclosing class.
     */
    public static final class a_2
    {

        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624164;
        public static final int ripple_material_light = 2131624233;
        public static final int secondary_text_default_material_light = 2131624235;
    }

}
