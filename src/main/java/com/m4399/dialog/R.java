package com.m4399.dialog;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int md_base_padding=0x7f06007f;
        public static final int md_base_paddingx2=0x7f060080;
    }
    public static final class drawable {
        public static final int m4399_patch9_common_edit_blue_bg=0x7f070133;
        public static final int m4399_patch9_dialog_title_bg=0x7f07013d;
        public static final int m4399_xml_selector_btn_white=0x7f070204;
        public static final int m4399_xml_selector_dialog_button_left=0x7f070205;
        public static final int m4399_xml_selector_dialog_button_one=0x7f070206;
        public static final int m4399_xml_selector_dialog_button_right=0x7f070207;
        public static final int m4399_xml_selector_dialog_buttons_close=0x7f070208;
        public static final int m4399_xml_selector_dialog_option_cell_bg=0x7f070209;
        public static final int m4399_xml_selector_dialog_single_checkbox=0x7f07020a;
        public static final int m4399_xml_selector_text_usability_color=0x7f07020b;
        public static final int m4399_xml_sharp_dialog_bg=0x7f07020c;
    }
    public static final class mipmap{
        public static final int m4399_png_dialog_buttons_close_nor=0x7f0d0000;
        public static final int m4399_png_dialog_buttons_close_pressed=0x7f0d0001;
        public static final int m4399_png_dialog_single_checkbox_bg_nor=0x7f0d0002;
        public static final int m4399_png_dialog_single_checkbox_bg_pressed=0x7f0d0003;


    }
    public static final class color{
        public static final int transparent=0x7f0500b9;
        public static final int transparent_alpha_dd=0x7f0500ba;
        public static final int transparent_alpha_de=0x7f0500bb;
        public static final int bai_ffffff=0x7f050007;
        public static final int hei_333333=0x7f050013;
        public static final int hei_404040=0x7f050014;
        public static final int hong_ff6868=0x7f050015;
        public static final int huang_ff9d11=0x7f050016;
        public static final int hui_959595=0x7f050017;
        public static final int hui_dadada=0x7f050018;
        public static final int hui_e7e7e7=0x7f050019;
        public static final int hui_ececec=0x7f05001a;
        public static final int lv_54ba3d=0x7f05001b;

    }
    public static final class string{
        public static final int app_name=0x7f0f001d;
        public static final int cancel=0x7f0f0024;
        public static final int confirm=0x7f0f004b;
        public static final int hint_write_content=0x7f0f0082;
    }
    public static final class layout{
        public static final int m4399_view_dialog_with_buttons=0x7f0b0090;
        public static final int m4399_view_dialog_with_options=0x7f0b0091;
        public static final int m4399_view_dialog_option_item=0x7f0b008d;
        public static final int m4399_view_dialog_single_checkbox_cell=0x7f0b008e;
        public static final int m4399_view_dialog_single_checkbox_with_button=0x7f0b008f;
        public static final int m4399_view_dialog_one_edittext=0x7f0b008c;

        public static final int m4399_view_dialog_common_base=0x7f0b008b;

    }
    public static final class style{
        public static final int Dialog_Button=0x7f100000;
        public static final int Dialog_Message=0x7f100001;
        public static final int Dialog_Parent=0x7f100002;
        public static final int Dialog_Title=0x7f100003;

        public static final int Theme_Dialog=0x7f100048;
    }
    public static final class id{
        public static final int btn_close=0x7f080037;
        public static final int btn_dialog_horizontal_left=0x7f080038;
        public static final int btn_dialog_horizontal_right=0x7f080039;
        public static final int btn_one=0x7f08003b;
        public static final int et_dialog=0x7f080067;
        public static final int iv_logo=0x7f0800b0;
        public static final int ll_dialog_content_top=0x7f0800b9;
        public static final int ll_dialog_parent=0x7f0800ba;
        public static final int ll_options=0x7f0800bc;
        public static final int ll_two_buttons=0x7f0800bd;
        public static final int radio_group=0x7f0803ce;
        public static final int tv_content=0x7f0803f7;
        public static final int tv_dialog_content=0x7f0803f9;
        public static final int tv_dialog_msg=0x7f0803fa;
        public static final int tv_dialog_title=0x7f0803fb;
        public static final int tv_title=0x7f080402;
        public static final int v_horizontal_split_line=0x7f080405;
        public static final int v_split_button=0x7f080406;
    }

}
