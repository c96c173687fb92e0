/*
 * Declares only int constants, grouped under a nested Strings class, with no methods or state.
 * Each is a static final int with a constant initializer, so the Java compiler copies the value
 * into every class that reads it, and a changed value reaches a caller only after that caller is
 * recompiled.
 */
package com.ellevio.resources;

/**
 * Final, so it cannot be subclassed; it serves only as a namespace for the nested class.
 */
public final class RateAppResources {
    /**
     * Holds thirty-six constants listed in no numeric order; every value is distinct, so no two
     * names share a number.
     */
    public static final class Strings {
        public static final int search_menu_title = 2131820697;
        public static final int status_bar_notification_info_overflow = 2131820704;
        public static final int abc_font_family_subhead_material = 2131820579;
        public static final int abc_shareactionprovider_share_with = 2131820597;
        public static final int abc_font_family_title_material = 2131820580;
        public static final int abc_toolbar_collapse_description = 2131820599;
        public static final int abc_activitychooserview_choose_application = 2131820566;
        /**
         * The five rta_dialog_ entries take the consecutive values 2131820682 to 2131820686, apart
         * from the abc_ entries, which lie between 2131820561 and 2131820599.
         */
        public static final int rta_dialog_no = 2131820684;
        public static final int abc_font_family_button_material = 2131820571;
        public static final int abc_searchview_description_query = 2131820593;
        public static final int abc_font_family_caption_material = 2131820572;
        public static final int abc_font_family_display_2_material = 2131820574;
        public static final int abc_font_family_display_3_material = 2131820575;
        public static final int abc_font_family_display_1_material = 2131820573;
        public static final int abc_font_family_menu_material = 2131820578;
        public static final int abc_activity_chooser_view_see_all = 2131820565;
        public static final int abc_searchview_description_voice = 2131820596;
        public static final int abc_searchview_description_search = 2131820594;
        public static final int rta_dialog_title = 2131820686;
        public static final int abc_action_bar_home_description = 2131820561;
        public static final int rta_dialog_cancel = 2131820682;
        public static final int abc_action_bar_up_description = 2131820562;
        public static final int abc_font_family_display_4_material = 2131820576;
        public static final int abc_searchview_description_clear = 2131820592;
        public static final int abc_capital_on = 2131820568;
        public static final int abc_font_family_body_2_material = 2131820570;
        public static final int abc_action_menu_overflow_description = 2131820563;
        public static final int abc_search_hint = 2131820591;
        public static final int abc_action_mode_done = 2131820564;
        public static final int abc_shareactionprovider_share_with_application = 2131820598;
        public static final int abc_capital_off = 2131820567;
        public static final int rta_dialog_message = 2131820683;
        public static final int rta_dialog_ok = 2131820685;
        public static final int abc_font_family_headline_material = 2131820577;
        public static final int abc_searchview_description_submit = 2131820595;
        public static final int abc_font_family_body_1_material = 2131820569;
    }
}
