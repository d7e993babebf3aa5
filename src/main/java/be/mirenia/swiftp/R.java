package be.mirenia.swiftp;

public final class R {
    public static final class drawable {
        public static final int launcher=0x7f0200b0;
        public static final int notification=0x7f020118;
        public static final int widget_off=0x7f0201b6;
        public static final int widget_on=0x7f0201b7;
    }
    public static final class id {
        public static final int widget_button=0x7f0900f0;
    }
    public static final class layout {
        public static final int widget_layout=0x7f030043;
    }
    public static final class string {
        public static final int about_dlg_message=0x7f060067;
        public static final int about_dlg_title=0x7f060066;
        public static final int about_label=0x7f060063;
        public static final int acceptwifi_default=0x7f06004a;
        public static final int acceptwifi_label=0x7f06005f;
        public static final int advancedsettings_label=0x7f06005c;
        public static final int allow_anonymous_default=0x7f060048;
        public static final int allow_anonymous_label=0x7f06005a;
        public static final int anonymous_label=0x7f060059;
        public static final int anonymous_summary=0x7f06005b;
        public static final int cant_get_url=0x7f06006d;
        public static final int chroot_default=0x7f060044;
        public static final int chroot_label=0x7f06005e;
        public static final int extra_label=0x7f060061;
        public static final int help_dlg_message=0x7f060065;
        public static final int help_dlg_title=0x7f060064;
        public static final int help_label=0x7f060062;
        public static final int loginsettings_label=0x7f060055;
        public static final int market_version_label=0x7f060051;
        public static final int market_version_summary=0x7f060052;
        public static final int notif_server_starting=0x7f060068;
        public static final int notif_stop_text=0x7f06006b;
        public static final int notif_text=0x7f06006a;
        public static final int notif_title=0x7f060069;
        public static final int nsd_servername_postfix=0x7f06006c;
        public static final int ok=0x7f06006f;
        public static final int password_default=0x7f060046;
        public static final int password_label=0x7f060057;
        public static final int password_validation_error=0x7f060071;
        public static final int port_validation_error=0x7f060072;
        public static final int portnumber_default=0x7f060049;
        public static final int portnumber_label=0x7f06005d;
        public static final int pst_connected=0x7f060075;
        public static final int pst_connecting=0x7f060074;
        public static final int pst_disconnected=0x7f060078;
        public static final int pst_failed=0x7f060076;
        public static final int pst_unreachable=0x7f060077;
        public static final int running_label=0x7f06004d;
        public static final int running_summary_failed=0x7f060050;
        public static final int running_summary_started=0x7f06004f;
        public static final int running_summary_stopped=0x7f06004e;
        public static final int settings_label=0x7f060053;
        public static final int show_password_default=0x7f060047;
        public static final int show_password_label=0x7f060058;
        public static final int storage_warning=0x7f060079;
        public static final int swiftp_name=0x7f06004c;
        public static final int unknown=0x7f06006e;
        public static final int user_label=0x7f060054;
        public static final int username_default=0x7f060045;
        public static final int username_label=0x7f060056;
        public static final int username_validation_error=0x7f060070;
        public static final int wakelock_default=0x7f06004b;
        public static final int wakelock_label=0x7f060060;
        public static final int widget_name=0x7f06007a;
        public static final int wifi_state_receiver_label=0x7f060073;
    }
    public static final class xml {
        public static final int preferences=0x7f050001;
        public static final int widget_info=0x7f050002;
    }
}
