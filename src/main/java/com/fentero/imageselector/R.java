package com.fentero.imageselector;

public final class R {
    public static final class color {
        public static final int backColor=0x7f0d001c;
        public static final int background=0x7f0d001d;
        public static final int black=0x7f0d0025;
        public static final int blue=0x7f0d0026;
        public static final int common_title=0x7f0d003d;
        public static final int deepcolor=0x7f0d0041;
        public static final int defaultTextColor=0x7f0d0042;
        public static final int default_text_color=0x7f0d00cf;
        public static final int detail_bgColor=0x7f0d0043;
        public static final int devide_line=0x7f0d0044;
        public static final int gold=0x7f0d004c;
        public static final int gray=0x7f0d004e;
        public static final int gray_font=0x7f0d004f;
        public static final int grays=0x7f0d0052;
        public static final int item_back_press=0x7f0d005e;
        public static final int naming=0x7f0d0074;
        public static final int orange=0x7f0d0075;
        public static final int orange_yellow=0x7f0d0076;
        public static final int possible_result_points=0x7f0d008a;
        public static final int pull_refresh_textview=0x7f0d0094;
        public static final int red=0x7f0d0097;
        public static final int refresh_head_bg=0x7f0d0098;
        public static final int remote_connect_text=0x7f0d0099;
        public static final int remote_disconnect_text=0x7f0d009a;
        public static final int result_view=0x7f0d009b;
        public static final int shadowcolor=0x7f0d00a4;
        public static final int transparent=0x7f0d00bc;
        public static final int viewfinder_frame=0x7f0d00be;
        public static final int viewfinder_mask=0x7f0d00bf;
        public static final int whites=0x7f0d00c2;
        public static final int yellow=0x7f0d00c3;
    }
    public static final class drawable {
        public static final int action_btn=0x7f020042;
        public static final int asv=0x7f020051;
        public static final int asy=0x7f020052;
        public static final int btn_back=0x7f020067;
        public static final int btn_selected=0x7f02006a;
        public static final int btn_unselected=0x7f02006b;
        public static final int default_check=0x7f020092;
        public static final int default_check_s=0x7f020093;
        public static final int default_error=0x7f020094;
        public static final int ic_launcher=0x7f0200f1;
        public static final int ic_menu_back=0x7f0200f2;
        public static final int ic_refrashbar_cancel_press=0x7f0200f5;
        public static final int imgbg=0x7f020106;
        public static final int list_item_selector=0x7f020124;
        public static final int selector_indicator=0x7f0201bb;
        public static final int semi_black=0x7f02023e;
        public static final int text_indicator=0x7f020207;
    }
    public static final class dimen {
        public static final int folder_cover_size=0x7f080050;
        public static final int image_size=0x7f08005a;
        public static final int space_size=0x7f080076;
    }
    public static final class id {
        public static final int btn_back=0x7f0e006d;
        public static final int button=0x7f0e039e;
        public static final int category_btn=0x7f0e0329;
        public static final int cb=0x7f0e0070;
        public static final int checkmark=0x7f0e03db;
        public static final int commit=0x7f0e006f;
        public static final int cover=0x7f0e03d9;
        public static final int delete_img=0x7f0e0561;
        public static final int footer=0x7f0e0328;
        public static final int grid=0x7f0e0326;
        public static final int gridView=0x7f0e0227;
        public static final int image=0x7f0e0045;
        public static final int imageView=0x7f0e0267;
        public static final int image_grid=0x7f0e00d6;
        public static final int indicator=0x7f0e03a7;
        public static final int name=0x7f0e0362;
        public static final int pager=0x7f0e006c;
        public static final int pager_selected=0x7f0e006e;
        public static final int preview=0x7f0e032a;
        public static final int size=0x7f0e03da;
        public static final int timeline_area=0x7f0e0327;
    }
    public static final class layout {
        public static final int ac_image_pager=0x7f040019;
        public static final int activity_default=0x7f04002a;
        public static final int activity_main=0x7f04003a;
        public static final int cmp_customer_actionbar=0x7f040077;
        public static final int fragment_multi_image=0x7f04008a;
        public static final int item_pager_image=0x7f0400bd;
        public static final int list_item_camera=0x7f0400c9;
        public static final int list_item_folder=0x7f0400ca;
        public static final int list_item_image=0x7f0400cb;
        public static final int pub_selected_imgs_item=0x7f04011f;
    }
    public static final class string {
        public static final int action_settings=0x7f070013;
        public static final int app_name=0x7f070025;
        public static final int disable=0x7f070014;
        public static final int enable=0x7f070015;
        public static final int enable_camera=0x7f070016;
        public static final int folder_all=0x7f070017;
        public static final int go_select=0x7f070018;
        public static final int hint_default_amount=0x7f070019;
        public static final int max_select_amount=0x7f07001a;
        public static final int mode_multi=0x7f07001b;
        public static final int mode_single=0x7f07001c;
        public static final int msg_amount_limit=0x7f07001d;
        public static final int msg_no_camera=0x7f07001e;
        public static final int preview=0x7f07001f;
        public static final int select_mode=0x7f070020;
    }
}
