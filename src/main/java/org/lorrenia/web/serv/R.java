package org.lorrenia.web.serv;

public final class R {
    public static final class color {
        public static final int possible_result_points=0x7f080000;
        public static final int result_view=0x7f080001;
        public static final int viewfinder_laser=0x7f080002;
        public static final int viewfinder_mask=0x7f080003;
    }
    public static final class drawable {
        public static final int btn_toggle=0x7f020034;
        public static final int btn_toggle_off_normal=0x7f020035;
        public static final int btn_toggle_off_pressed=0x7f020036;
        public static final int btn_toggle_on_normal=0x7f020037;
        public static final int btn_toggle_on_pressed=0x7f020038;
        public static final int file_def=0x7f020057;
        public static final int folder_def=0x7f020058;
        public static final int folder_parent=0x7f020059;
        public static final int ic_launcher=0x7f020074;
        public static final int ic_noti_running=0x7f020080;
    }
    public static final class id {
        public static final int action_preferences=0x7f0900f4;
        public static final int action_scan_barcode=0x7f0900f3;
        public static final int contentLayout=0x7f0900ce;
        public static final int decode=0x7f090000;
        public static final int decode_failed=0x7f090001;
        public static final int decode_succeeded=0x7f090002;
        public static final int dlg_edittext=0x7f090007;
        public static final int filebrowser=0x7f090052;
        public static final int imageview=0x7f0900d1;
        public static final int launch_product_query=0x7f090003;
        public static final int preview_view=0x7f090047;
        public static final int progressBar=0x7f0900d2;
        public static final int qrCodeView=0x7f0900d0;
        public static final int quit=0x7f090004;
        public static final int restart_preview=0x7f090005;
        public static final int return_scan_result=0x7f090006;
        public static final int status_view=0x7f090049;
        public static final int toggleBtn=0x7f0900cd;
        public static final int urlText=0x7f0900cf;
        public static final int viewfinder_view=0x7f090048;
    }
    public static final class layout {
        public static final int capture=0x7f030015;
        public static final int filebrowser=0x7f030018;
        public static final int main=0x7f030037;
        public static final int prefer_widget_checkbox=0x7f030038;
        public static final int prefer_widget_edit=0x7f030039;
        public static final int prefer_widget_wait=0x7f03003a;
    }
    public static final class menu {
        public static final int main=0x7f0b0001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int btn_ok=0x7f06002a;
        public static final int btn_start=0x7f060001;
        public static final int btn_stop=0x7f060002;
        public static final int contents_contact=0x7f06002d;
        public static final int contents_email=0x7f06002e;
        public static final int contents_location=0x7f06002f;
        public static final int contents_phone=0x7f060030;
        public static final int contents_sms=0x7f060031;
        public static final int contents_text=0x7f060032;
        public static final int info_crash=0x7f060005;
        public static final int info_net_off=0x7f060006;
        public static final int info_port_incorrect=0x7f060007;
        public static final int menu_preferences=0x7f060004;
        public static final int menu_scan_barcode=0x7f060003;
        public static final int msg_camera_framework_bug=0x7f06002c;
        public static final int msg_default_status=0x7f06002b;
        public static final int msg_port_in_use=0x7f06000c;
        public static final int msg_serv_useless=0x7f06000a;
        public static final int msg_temp_not_found=0x7f06000e;
        public static final int noti_serv_running=0x7f060008;
        public static final int set_about_more_s=0x7f060029;
        public static final int set_about_more_t=0x7f060028;
        public static final int set_about_t=0x7f060027;
        public static final int set_allow_delete_s=0x7f06001d;
        public static final int set_allow_delete_t=0x7f06001c;
        public static final int set_allow_download_s=0x7f06001b;
        public static final int set_allow_download_t=0x7f06001a;
        public static final int set_allow_t=0x7f060019;
        public static final int set_allow_upload_s=0x7f06001f;
        public static final int set_allow_upload_t=0x7f06001e;
        public static final int set_more_cache_s=0x7f060024;
        public static final int set_more_cache_t=0x7f060023;
        public static final int set_more_clean_s=0x7f060026;
        public static final int set_more_clean_t=0x7f060025;
        public static final int set_more_gzip_s=0x7f060022;
        public static final int set_more_gzip_t=0x7f060021;
        public static final int set_more_t=0x7f060020;
        public static final int set_serv_port_dlg_t=0x7f060013;
        public static final int set_serv_port_s=0x7f060012;
        public static final int set_serv_port_t=0x7f060011;
        public static final int set_serv_reset_s=0x7f060018;
        public static final int set_serv_reset_t=0x7f060017;
        public static final int set_serv_root_dlg_t=0x7f060016;
        public static final int set_serv_root_s=0x7f060015;
        public static final int set_serv_root_t=0x7f060014;
        public static final int set_serv_t=0x7f060010;
        public static final int tit_port_in_use=0x7f06000b;
        public static final int tit_scan_result=0x7f06000f;
        public static final int tit_serv_useless=0x7f060009;
        public static final int tit_temp_not_found=0x7f06000d;
        public static final int v_del_fail=0x7f060041;
        public static final int v_del_msg=0x7f060040;
        public static final int v_delete=0x7f06003a;
        public static final int v_download=0x7f060039;
        public static final int v_modi=0x7f060036;
        public static final int v_name=0x7f060034;
        public static final int v_no=0x7f06003e;
        public static final int v_not_allow=0x7f060043;
        public static final int v_oper=0x7f060037;
        public static final int v_parent=0x7f060038;
        public static final int v_path=0x7f060033;
        public static final int v_size=0x7f060035;
        public static final int v_tip=0x7f06003f;
        public static final int v_up_fail=0x7f060042;
        public static final int v_upload=0x7f06003b;
        public static final int v_wel_to=0x7f06003c;
        public static final int v_yes=0x7f06003d;
    }
    public static final class style {
        public static final int AppTheme=0x7f070001;
        public static final int BtnToggleCool=0x7f070002;
    }
    public static final class xml {
        public static final int prefer=0x7f050000;
    }
}
