package com.zq.jlg.seller;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int border=0x7f010000;
        public static final int borderBottom=0x7f010004;
        public static final int borderLeft=0x7f010001;
        public static final int borderRight=0x7f010003;
        public static final int borderTop=0x7f010002;
        public static final int ptr_content=0x7f01000b;
        public static final int ptr_duration_to_close=0x7f01000e;
        public static final int ptr_duration_to_close_header=0x7f01000f;
        public static final int ptr_header=0x7f01000a;
        public static final int ptr_keep_header_when_refresh=0x7f010011;
        public static final int ptr_pull_to_fresh=0x7f010010;
        public static final int ptr_ratio_of_header_height_to_refresh=0x7f01000d;
        public static final int ptr_resistance=0x7f01000c;
        public static final int ptr_rotate_ani_time=0x7f010012;
        public static final int radius=0x7f010005;
        public static final int radiusBottom=0x7f010009;
        public static final int radiusLeft=0x7f010006;
        public static final int radiusRight=0x7f010008;
        public static final int radiusTop=0x7f010007;
    }
    public static final class drawable {
        public static final int avatar=0x7f020000;
        public static final int back_order_item=0x7f020001;
        public static final int base_input=0x7f020002;
        public static final int bottom_chaoshi=0x7f020003;
        public static final int bottom_chaoshi_no=0x7f020004;
        public static final int bottom_line=0x7f020005;
        public static final int bottom_tab_chaoshi=0x7f020006;
        public static final int button=0x7f020007;
        public static final int default_image=0x7f020008;
        public static final int draw_action_right_btn_normal=0x7f020009;
        public static final int draw_action_right_btn_selected=0x7f02000a;
        public static final int draw_base_button=0x7f02000b;
        public static final int draw_base_button_press=0x7f02000c;
        public static final int draw_base_input=0x7f02000d;
        public static final int draw_base_input_selected=0x7f02000e;
        public static final int draw_blue_button=0x7f02000f;
        public static final int draw_cancel_btn_selected=0x7f020010;
        public static final int draw_high1_btn_selected=0x7f020011;
        public static final int draw_high_btn_normal=0x7f020012;
        public static final int draw_high_btn_selected=0x7f020013;
        public static final int draw_no_text_border=0x7f020014;
        public static final int draw_notifi=0x7f020015;
        public static final int draw_notifi_red=0x7f020016;
        public static final int draw_order_button=0x7f020017;
        public static final int draw_order_button_press=0x7f020018;
        public static final int draw_order_hight_button=0x7f020019;
        public static final int draw_order_hight_button_press=0x7f02001a;
        public static final int draw_search_box=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int icon_shousuo=0x7f02001d;
        public static final int icon_xiaoxi=0x7f02001e;
        public static final int im_friend=0x7f02001f;
        public static final int im_my=0x7f020020;
        public static final int input_back=0x7f020021;
        public static final int loading=0x7f020022;
        public static final int order_frist_type_selected=0x7f020023;
        public static final int press_action_right_btn=0x7f020024;
        public static final int press_base_button=0x7f020025;
        public static final int press_button=0x7f020026;
        public static final int press_button_action=0x7f020027;
        public static final int press_cancel_button=0x7f020028;
        public static final int press_high1_button=0x7f020029;
        public static final int press_high_button=0x7f02002a;
        public static final int press_order_button=0x7f02002b;
        public static final int press_order_hight_button=0x7f02002c;
        public static final int press_product_type=0x7f02002d;
        public static final int product_tab=0x7f02002e;
        public static final int product_tab_selected=0x7f02002f;
        public static final int ptr_rotate_arrow=0x7f020030;
        public static final int seller=0x7f020031;
        public static final int tab_host=0x7f020032;
        public static final int tab_text_color=0x7f020033;
        public static final int wheel_bg=0x7f020034;
        public static final int wheel_val=0x7f020035;
    }
    public static final class color {
        public static final int actionBar_background=0x7f070002;
        public static final int background_main=0x7f070001;
        public static final int blue=0x7f07000b;
        public static final int error=0x7f070013;
        public static final int gray=0x7f070005;
        public static final int gray_1=0x7f07000e;
        public static final int green=0x7f070009;
        public static final int high=0x7f07000a;
        public static final int high_back=0x7f07000d;
        public static final int hightButton=0x7f070016;
        public static final int index_topBtn_icon=0x7f070015;
        public static final int jia=0x7f070006;
        public static final int lightgray=0x7f070007;
        public static final int lightred=0x7f070004;
        public static final int moreBlue=0x7f07000c;
        public static final int morehightButton=0x7f070017;
        public static final int normal=0x7f070000;
        public static final int red=0x7f070003;
        public static final int start_bg=0x7f070014;
        public static final int tab_bottom_btn=0x7f07000f;
        public static final int tab_bottom_btn_selected=0x7f070012;
        public static final int tab_bottom_btn_selected_normal=0x7f070010;
        public static final int tab_bottom_btn_selected_red=0x7f070011;
        public static final int white=0x7f070008;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class id {
        public static final int ScrollView=0x7f0a0009;
        public static final int accept_order=0x7f0a0058;
        public static final int action_settings=0x7f0a0095;
        public static final int add=0x7f0a0060;
        public static final int addType=0x7f0a006e;
        public static final int addTypeSub=0x7f0a0070;
        public static final int apply_cash=0x7f0a0018;
        public static final int apply_cash_Btn=0x7f0a001a;
        public static final int bankId=0x7f0a0090;
        public static final int bank_id=0x7f0a001d;
        public static final int bank_name=0x7f0a001b;
        public static final int bank_user=0x7f0a001c;
        public static final int btnAddService=0x7f0a0075;
        public static final int btnCancel=0x7f0a007c;
        public static final int btnConfirm=0x7f0a007a;
        public static final int btnDelete=0x7f0a007b;
        public static final int cancel=0x7f0a0073;
        public static final int cancel_order=0x7f0a0056;
        public static final int cash_password=0x7f0a0019;
        public static final int choiseScrollView=0x7f0a003a;
        public static final int cion=0x7f0a0005;
        public static final int commentCount=0x7f0a0020;
        public static final int commentList=0x7f0a0021;
        public static final int complete_order=0x7f0a005a;
        public static final int confirm_bank=0x7f0a001e;
        public static final int confirm_password=0x7f0a0016;
        public static final int confirm_price=0x7f0a0087;
        public static final int confirm_time=0x7f0a008a;
        public static final int connCon=0x7f0a0036;
        public static final int connect=0x7f0a0035;
        public static final int connectStatus=0x7f0a0034;
        public static final int content=0x7f0a0037;
        public static final int count=0x7f0a005c;
        public static final int coupon_view=0x7f0a0052;
        public static final int delete=0x7f0a0069;
        public static final int desc=0x7f0a0007;
        public static final int desc_btn=0x7f0a007d;
        public static final int description=0x7f0a0028;
        public static final int edit=0x7f0a002f;
        public static final int end_price=0x7f0a0085;
        public static final int end_time=0x7f0a0089;
        public static final int freight_view=0x7f0a0053;
        public static final int get_check_code=0x7f0a0014;
        public static final int go_set_bank=0x7f0a008f;
        public static final int go_set_rule=0x7f0a0091;
        public static final int history_order=0x7f0a004b;
        public static final int horizontalScrollView1=0x7f0a0062;
        public static final int icon=0x7f0a0031;
        public static final int id_clipImageLayout=0x7f0a0046;
        public static final int id_showImage=0x7f0a0081;
        public static final int imList=0x7f0a0030;
        public static final int infoSettingCon=0x7f0a003d;
        public static final int isDeploy=0x7f0a0068;
        public static final int left_btn=0x7f0a0000;
        public static final int linearLayoutMarket1=0x7f0a005f;
        public static final int listview=0x7f0a000d;
        public static final int loadmore_default_footer_progressbar=0x7f0a003b;
        public static final int loadmore_default_footer_tv=0x7f0a003c;
        public static final int loginName=0x7f0a0041;
        public static final int loginName_con=0x7f0a003f;
        public static final int loginName_txt=0x7f0a0042;
        public static final int login_btn=0x7f0a0044;
        public static final int login_out_btn=0x7f0a0080;
        public static final int money=0x7f0a0093;
        public static final int msgList=0x7f0a0032;
        public static final int myInfo_item=0x7f0a0047;
        public static final int name=0x7f0a0023;
        public static final int nameEdit=0x7f0a0072;
        public static final int need_password=0x7f0a0011;
        public static final int neticon=0x7f0a0022;
        public static final int network_btn=0x7f0a002e;
        public static final int new_order=0x7f0a0049;
        public static final int notConnCon=0x7f0a0033;
        public static final int not_need_password=0x7f0a0017;
        public static final int notifi=0x7f0a0002;
        public static final int ok=0x7f0a0048;
        public static final int orderLayout=0x7f0a000e;
        public static final int orderList=0x7f0a000f;
        public static final int orderNo=0x7f0a004c;
        public static final int orderTime=0x7f0a004d;
        public static final int order_pay_status=0x7f0a0054;
        public static final int password=0x7f0a0043;
        public static final int phone=0x7f0a0024;
        public static final int price=0x7f0a005b;
        public static final int productInfo=0x7f0a005e;
        public static final int productLayout=0x7f0a0064;
        public static final int productList=0x7f0a0051;
        public static final int productType=0x7f0a005d;
        public static final int ptr_classic_header_rotate_view=0x7f0a002c;
        public static final int ptr_classic_header_rotate_view_header_last_update=0x7f0a002b;
        public static final int ptr_classic_header_rotate_view_header_text=0x7f0a0029;
        public static final int ptr_classic_header_rotate_view_header_title=0x7f0a002a;
        public static final int ptr_classic_header_rotate_view_progressbar=0x7f0a002d;
        public static final int realtabcontent=0x7f0a0045;
        public static final int reject_order=0x7f0a0057;
        public static final int rest_money=0x7f0a0010;
        public static final int rightIcon=0x7f0a0008;
        public static final int right_btn=0x7f0a0001;
        public static final int save=0x7f0a0071;
        public static final int searchEditText=0x7f0a0003;
        public static final int searchListview=0x7f0a0074;
        public static final int search_btn=0x7f0a0004;
        public static final int sellStatus=0x7f0a0082;
        public static final int sellerIcon=0x7f0a007e;
        public static final int sellerPhone=0x7f0a0012;
        public static final int sendAddress=0x7f0a0050;
        public static final int sendName=0x7f0a004e;
        public static final int sendPhone=0x7f0a004f;
        public static final int send_order=0x7f0a0059;
        public static final int sending=0x7f0a0039;
        public static final int sendstar=0x7f0a0026;
        public static final int serviceDesc=0x7f0a0079;
        public static final int serviceFormLayout=0x7f0a0076;
        public static final int serviceIcon=0x7f0a0077;
        public static final int serviceName=0x7f0a0078;
        public static final int servicestar=0x7f0a0027;
        public static final int set_cash_password=0x7f0a0015;
        public static final int set_code=0x7f0a0013;
        public static final int shangjia_btn=0x7f0a006a;
        public static final int shipping=0x7f0a0086;
        public static final int start_price=0x7f0a0084;
        public static final int start_time=0x7f0a0088;
        public static final int status=0x7f0a0094;
        public static final int stock=0x7f0a0067;
        public static final int storename=0x7f0a007f;
        public static final int submit=0x7f0a0038;
        public static final int te=0x7f0a006b;
        public static final int te_tag=0x7f0a0065;
        public static final int textView3=0x7f0a0040;
        public static final int time=0x7f0a0025;
        public static final int timePicker1=0x7f0a008b;
        public static final int timeStr=0x7f0a0092;
        public static final int title=0x7f0a0006;
        public static final int today_order=0x7f0a004a;
        public static final int today_total=0x7f0a0083;
        public static final int total_count=0x7f0a000b;
        public static final int total_price=0x7f0a000c;
        public static final int totalPrice=0x7f0a0055;
        public static final int tui=0x7f0a006c;
        public static final int tui_tag=0x7f0a0066;
        public static final int tv_dialog_cancel=0x7f0a008d;
        public static final int tv_dialog_confirm=0x7f0a008e;
        public static final int tv_dialog_title=0x7f0a008c;
        public static final int type=0x7f0a006d;
        public static final int typeSub=0x7f0a006f;
        public static final int type_1=0x7f0a0061;
        public static final int type_2=0x7f0a0063;
        public static final int userIcon=0x7f0a003e;
        public static final int webview_openshop=0x7f0a001f;
        public static final int year=0x7f0a000a;
    }
    public static final class layout {
        public static final int action_bar_activity=0x7f030000;
        public static final int action_bar_main=0x7f030001;
        public static final int action_bar_searchactivity=0x7f030002;
        public static final int all_item=0x7f030003;
        public static final int caiwu=0x7f030004;
        public static final int caiwu_detail=0x7f030005;
        public static final int cash_apply=0x7f030006;
        public static final int cashbank=0x7f030007;
        public static final int cashrule=0x7f030008;
        public static final int comment=0x7f030009;
        public static final int comment_item=0x7f03000a;
        public static final int cube_ptr_classic_default_header=0x7f03000b;
        public static final int edit_text=0x7f03000c;
        public static final int im_list=0x7f03000d;
        public static final int im_list_item=0x7f03000e;
        public static final int im_talk=0x7f03000f;
        public static final int im_talk_item_friend=0x7f030010;
        public static final int im_talk_item_my=0x7f030011;
        public static final int item_loading=0x7f030012;
        public static final int loadmore_default_footer=0x7f030013;
        public static final int login=0x7f030014;
        public static final int main=0x7f030015;
        public static final int main_frament=0x7f030016;
        public static final int myinfo_edit_icon=0x7f030017;
        public static final int myinfo_item=0x7f030018;
        public static final int myinfo_item_hr=0x7f030019;
        public static final int myinfo_opinion=0x7f03001a;
        public static final int network_state=0x7f03001b;
        public static final int order=0x7f03001c;
        public static final int order_item=0x7f03001d;
        public static final int order_product_item=0x7f03001e;
        public static final int product=0x7f03001f;
        public static final int product_info=0x7f030020;
        public static final int product_info_item=0x7f030021;
        public static final int product_info_save=0x7f030022;
        public static final int product_info_type_item=0x7f030023;
        public static final int product_type=0x7f030024;
        public static final int product_type_item=0x7f030025;
        public static final int product_type_item_sub=0x7f030026;
        public static final int product_type_sub=0x7f030027;
        public static final int search=0x7f030028;
        public static final int service=0x7f030029;
        public static final int service_form=0x7f03002a;
        public static final int service_item=0x7f03002b;
        public static final int setting=0x7f03002c;
        public static final int setting_image=0x7f03002d;
        public static final int show_cut_img=0x7f03002e;
        public static final int store=0x7f03002f;
        public static final int store_info=0x7f030030;
        public static final int store_info_shipping=0x7f030031;
        public static final int store_info_time=0x7f030032;
        public static final int tab_item_view=0x7f030033;
        public static final int timepicker=0x7f030034;
        public static final int tixian=0x7f030035;
        public static final int tixian_item=0x7f030036;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class raw {
        public static final int notify=0x7f040000;
        public static final int order_notifi=0x7f040001;
    }
    public static final class string {
        public static final int action_settings=0x7f05000a;
        public static final int app_name=0x7f050009;
        public static final int cube_ptr_hours_ago=0x7f050008;
        public static final int cube_ptr_last_update=0x7f050005;
        public static final int cube_ptr_minutes_ago=0x7f050007;
        public static final int cube_ptr_pull_down=0x7f050000;
        public static final int cube_ptr_pull_down_to_refresh=0x7f050001;
        public static final int cube_ptr_refresh_complete=0x7f050004;
        public static final int cube_ptr_refreshing=0x7f050003;
        public static final int cube_ptr_release_to_refresh=0x7f050002;
        public static final int cube_ptr_seconds_ago=0x7f050006;
        public static final int option_default=0x7f05000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
    public static final class styleable {
        /**
         @attr name com.zq.jlg.seller:border
        */
        public static final int CustomTextView_border = 0;
        /**
         @attr name com.zq.jlg.seller:borderBottom
        */
        public static final int CustomTextView_borderBottom = 4;
        /**
         @attr name com.zq.jlg.seller:borderLeft
        */
        public static final int CustomTextView_borderLeft = 1;
        /**
         @attr name com.zq.jlg.seller:borderRight
        */
        public static final int CustomTextView_borderRight = 3;
        /**
         @attr name com.zq.jlg.seller:borderTop
        */
        public static final int CustomTextView_borderTop = 2;
        /**
         @attr name com.zq.jlg.seller:radius
        */
        public static final int CustomTextView_radius = 5;
        /**
         @attr name com.zq.jlg.seller:radiusBottom
        */
        public static final int CustomTextView_radiusBottom = 9;
        /**
         @attr name com.zq.jlg.seller:radiusLeft
        */
        public static final int CustomTextView_radiusLeft = 6;
        /**
         @attr name com.zq.jlg.seller:radiusRight
        */
        public static final int CustomTextView_radiusRight = 8;
        /**
         @attr name com.zq.jlg.seller:radiusTop
        */
        public static final int CustomTextView_radiusTop = 7;
        /** Attributes that can be used with a CustomTextView.
         @see #CustomTextView_border
         @see #CustomTextView_borderBottom
         @see #CustomTextView_borderLeft
         @see #CustomTextView_borderRight
         @see #CustomTextView_borderTop
         @see #CustomTextView_radius
         @see #CustomTextView_radiusBottom
         @see #CustomTextView_radiusLeft
         @see #CustomTextView_radiusRight
         @see #CustomTextView_radiusTop
        */
        public static final int[] CustomTextView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
            0x7f010008, 0x7f010009
        };
        /** Attributes that can be used with a PtrClassicHeader.
         @see #PtrClassicHeader_ptr_rotate_ani_time
        */
        public static final int[] PtrClassicHeader = {
            0x7f010012
        };
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_rotate_ani_time}
         attribute's value can be found in the {@link #PtrClassicHeader} array.
         @attr name com.zq.jlg.seller:ptr_rotate_ani_time
        */
        public static final int PtrClassicHeader_ptr_rotate_ani_time = 0;
        /** Attributes that can be used with a RefreshFrameLayout.
         @attr name com.zq.jlg.seller:ptr_content
         @attr name com.zq.jlg.seller:ptr_duration_to_close
         @attr name com.zq.jlg.seller:ptr_duration_to_close_header
         @attr name com.zq.jlg.seller:ptr_header
         @attr name com.zq.jlg.seller:ptr_keep_header_when_refresh
         @attr name com.zq.jlg.seller:ptr_pull_to_fresh
         @attr name com.zq.jlg.seller:ptr_ratio_of_header_height_to_refresh
         @attr name com.zq.jlg.seller:ptr_resistance
        */
        public static final int[] RefreshFrameLayout = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_content}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_content
        */
        public static final int RefreshFrameLayout_ptr_content = 1;
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_duration_to_close}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_duration_to_close
        */
        public static final int RefreshFrameLayout_ptr_duration_to_close = 4;
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_duration_to_close_header}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_duration_to_close_header
        */
        public static final int RefreshFrameLayout_ptr_duration_to_close_header = 5;
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_header}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_header
        */
        public static final int RefreshFrameLayout_ptr_header = 0;
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_keep_header_when_refresh}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_keep_header_when_refresh
        */
        public static final int RefreshFrameLayout_ptr_keep_header_when_refresh = 7;
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_pull_to_fresh}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_pull_to_fresh
        */
        public static final int RefreshFrameLayout_ptr_pull_to_fresh = 6;
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_ratio_of_header_height_to_refresh}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_ratio_of_header_height_to_refresh
        */
        public static final int RefreshFrameLayout_ptr_ratio_of_header_height_to_refresh = 3;
        /**
         <p>This symbol is the offset where the {@link com.zq.jlg.seller.R.attr#ptr_resistance}
         attribute's value can be found in the {@link #RefreshFrameLayout} array.
         @attr name com.zq.jlg.seller:ptr_resistance
        */
        public static final int RefreshFrameLayout_ptr_resistance = 2;
    };
}
