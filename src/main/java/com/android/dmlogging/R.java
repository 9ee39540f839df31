package com.android.dmlogging;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int emo_im_cool=0x7f020001;
        public static final int emo_im_laughing=0x7f020002;
        public static final int group_border=0x7f020003;
        public static final int ic_launcher=0x7f020004;
    }
    public static final class dimen {
        public static final int layout_padding=0x7f050000;
        public static final int layout_margintop=0x7f050001;
        public static final int group_padding=0x7f050002;
        public static final int group_margintop=0x7f050003;
        public static final int textview_width=0x7f050004;
        public static final int buttonview_width=0x7f050005;
        public static final int button_marginleft=0x7f050006;
        public static final int check_marginleft=0x7f050007;
    }
    public static final class id {
        public static final int activity_main=0x7f080000;
        public static final int enable_button_text=0x7f080001;
        public static final int enable_button=0x7f080002;
        public static final int clean_button_text=0x7f080003;
        public static final int clean_button=0x7f080004;
        public static final int group_applog=0x7f080005;
        public static final int pcap_button_text=0x7f080006;
        public static final int pcap_button=0x7f080007;
        public static final int ddms_log_button_text=0x7f080008;
        public static final int ddms_log_button=0x7f080009;
        public static final int radio_log_button=0x7f08000a;
        public static final int radio_log_button_text=0x7f08000b;
        public static final int pcap_log_button=0x7f08000c;
        public static final int pcap_log_button_text=0x7f08000d;
        public static final int ubp_button_text=0x7f08000e;
        public static final int udp_button=0x7f08000f;
        public static final int remove_buffer_button_text=0x7f080010;
        public static final int remove_buffer_button=0x7f080011;
        public static final int use_gps_text=0x7f080012;
        public static final int use_gps_button=0x7f080013;
        public static final int use_network_location_text=0x7f080014;
        public static final int use_network_location_button=0x7f080015;
        public static final int location_refreshing_time_text=0x7f080016;
        public static final int clean_appLog_button_text=0x7f080017;
        public static final int clean_appLog_button=0x7f080018;
        public static final int usermode_text=0x7f080019;
        public static final int ScrollView01=0x7f08001a;
        public static final int sub_view_0=0x7f08001b;
        public static final int TextView0=0x7f08001c;
        public static final int TrackingTextView0=0x7f08001d;
        public static final int seekbar0=0x7f08001e;
        public static final int sub_view_1=0x7f08001f;
        public static final int TextView1=0x7f080020;
        public static final int TrackingTextView1=0x7f080021;
        public static final int seekbar1=0x7f080022;
        public static final int sub_view_2=0x7f080023;
        public static final int TextView2=0x7f080024;
        public static final int TrackingTextView2=0x7f080025;
        public static final int seekbar2=0x7f080026;
        public static final int sub_view_3=0x7f080027;
        public static final int TextView3=0x7f080028;
        public static final int TrackingTextView3=0x7f080029;
        public static final int seekbar3=0x7f08002a;
        public static final int sub_view_4=0x7f08002b;
        public static final int TextView4=0x7f08002c;
        public static final int TrackingTextView4=0x7f08002d;
        public static final int seekbar4=0x7f08002e;
        public static final int sub_view_5=0x7f08002f;
        public static final int TextView5=0x7f080030;
        public static final int TrackingTextView5=0x7f080031;
        public static final int seekbar5=0x7f080032;
        public static final int sub_view_6=0x7f080033;
        public static final int TextView6=0x7f080034;
        public static final int TrackingTextView6=0x7f080035;
        public static final int seekbar6=0x7f080036;
        public static final int sub_view_7=0x7f080037;
        public static final int TextView7=0x7f080038;
        public static final int TrackingTextView7=0x7f080039;
        public static final int seekbar7=0x7f08003a;
        public static final int sub_view_8=0x7f08003b;
        public static final int TextView8=0x7f08003c;
        public static final int TrackingTextView8=0x7f08003d;
        public static final int seekbar8=0x7f08003e;
        public static final int sub_view_9=0x7f08003f;
        public static final int TextView9=0x7f080040;
        public static final int TrackingTextView9=0x7f080041;
        public static final int seekbar9=0x7f080042;
        public static final int textView1=0x7f080043;
        public static final int editText1=0x7f080044;
        public static final int textView2=0x7f080045;
        public static final int editText2=0x7f080046;
        public static final int dpl_id=0x7f080047;
        public static final int dpl_log_name=0x7f080048;
        public static final int edit_text_double=0x7f080049;
        public static final int ddms_text=0x7f08004a;
        public static final int ddms_edittext=0x7f08004b;
        public static final int pcap_text=0x7f08004c;
        public static final int pcap_edittext=0x7f08004d;
        public static final int event_id=0x7f08004e;
        public static final int event_log_name=0x7f08004f;
        public static final int ftp_check=0x7f080050;
        public static final int rowtext=0x7f080051;
        public static final int path=0x7f080052;
        public static final int log_id=0x7f080053;
        public static final int log_code_name=0x7f080054;
        public static final int logTrackingTextView=0x7f080055;
        public static final int log_seekbar=0x7f080056;
        public static final int container=0x7f080057;
        public static final int relativeLayout1=0x7f080058;
        public static final int message_ssid=0x7f080059;
        public static final int message_mask=0x7f08005a;
        public static final int relativeLayout2=0x7f08005b;
        public static final int message_name=0x7f08005c;
        public static final int dpl_switch=0x7f08005d;
        public static final int reset=0x7f08005e;
        public static final int add=0x7f08005f;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int adb_ram_size=0x7f030001;
        public static final int dm_dialog=0x7f030002;
        public static final int dm_dialog_edittext=0x7f030003;
        public static final int dpl_listitem=0x7f030004;
        public static final int edit_text_double=0x7f030005;
        public static final int event_listitem=0x7f030006;
        public static final int ftp_file_row=0x7f030007;
        public static final int ftp_setting=0x7f030008;
        public static final int ftp_setting_file=0x7f030009;
        public static final int log_listitem=0x7f03000a;
        public static final int log_ram_size=0x7f03000b;
        public static final int main=0x7f03000c;
        public static final int message_listitem=0x7f03000d;
    }
    public static final class menu {
        public static final int dplmenu=0x7f070000;
        public static final int eventmenu=0x7f070001;
        public static final int logmenu=0x7f070002;
        public static final int messagemenu=0x7f070003;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int app_name_sub1=0x7f060001;
        public static final int app_name_sub2=0x7f060002;
        public static final int app_name_sub3=0x7f060003;
        public static final int message_ssid=0x7f060004;
        public static final int message_mask=0x7f060005;
        public static final int log_setting_preference=0x7f060006;
        public static final int log_temporary_preference=0x7f060007;
        public static final int ok=0x7f060008;
        public static final int cancel=0x7f060009;
        public static final int wanning=0x7f06000a;
        public static final int log_switch_summary_on=0x7f06000b;
        public static final int log_switch_summary_off=0x7f06000c;
        public static final int log_file_name=0x7f06000d;
        public static final int config_file_name=0x7f06000e;
        public static final int log_file_delete=0x7f06000f;
        public static final int log_ram_size=0x7f060010;
        public static final int log_log_ram_size=0x7f060011;
        public static final int log_adb_ram_size=0x7f060012;
        public static final int log_commit_success=0x7f060013;
        public static final int log_commit_fail=0x7f060014;
        public static final int mode_selection=0x7f060015;
        public static final int simulinterface=0x7f060016;
        public static final int dmmoninterface=0x7f060017;
        public static final int adb_ram_size_system=0x7f060018;
        public static final int adb_ram_size_radio=0x7f060019;
        public static final int adb_ram_size_events=0x7f06001a;
        public static final int adb_ram_size_main=0x7f06001b;
        public static final int no_data=0x7f06001c;
        public static final int enable_button_text=0x7f06001d;
        public static final int clean_button_text=0x7f06001e;
        public static final int clean_button=0x7f06001f;
        public static final int pcap_button_text=0x7f060020;
        public static final int ddms_log_button_text=0x7f060021;
        public static final int radio_log_button_text=0x7f060022;
        public static final int pcap_log_button_text=0x7f060023;
        public static final int ubp_button_text=0x7f060024;
        public static final int remove_buffer_button_text=0x7f060025;
        public static final int use_gps_text=0x7f060026;
        public static final int use_network_location_text=0x7f060027;
        public static final int location_refreshing_time_text=0x7f060028;
        public static final int clean_appLog_button_text=0x7f060029;
        public static final int clean_appLog_button=0x7f06002a;
        public static final int usermode_text=0x7f06002b;
        public static final int ddms_text=0x7f06002c;
        public static final int pcap_text=0x7f06002d;
    }
    public static final class xml {
        public static final int adbcatsetting=0x7f040000;
        public static final int dmsetting=0x7f040001;
        public static final int ftpsetting=0x7f040002;
    }
}
