package com.synoria.sg.chinese;

public final class R
{
	public static final class style
	{
		public static final int AppBaseTheme = 0x7f060000;
		
		public static final int AppTheme = 0x7f060001;
		
		public static final int AlertDialog = 0x7f060002;
	}
	
	public static final class id
	{
		public static final int mainView = 0x7f070000;
		
		public static final int webView = 0x7f070001;
		
		public static final int AlipayTitle = 0x7f070002;
		
		public static final int btn_refresh = 0x7f070003;
		
		public static final int dialog_title = 0x7f070004;
		
		public static final int dialog_divider = 0x7f070005;
		
		public static final int dialog_message = 0x7f070006;
		
		public static final int dialog_content_view = 0x7f070007;
		
		public static final int dialog_button_group = 0x7f070008;
		
		public static final int left_button = 0x7f070009;
		
		public static final int dialog_split_v = 0x7f07000a;
		
		public static final int right_button = 0x7f07000b;
		
		public static final int TopWnd = 0x7f07000c;
		
		public static final int splashscreen = 0x7f07000d;
		
		public static final int bg = 0x7f07000e;
		
		public static final int image = 0x7f07000f;
		
		public static final int button1 = 0x7f070010;
		
		public static final int progressBar1 = 0x7f070012;
		
		public static final int info = 0x7f070011;
		
		public static final int infoprocess = 0x7f070013;
		
		public static final int dl_prompt = 0x7f070014;
	}
	
	public static final class string
	{
		public static final int hello = 0x7f050000;
		
		public static final int app_name = 0x7f050001;
		
		public static final int app_name_de = 0x7f050003;
		
		public static final int app_name_la = 0x7f050002;
		
		public static final int app_name_na = 0x7f050004;
		
		public static final int app_name_fr = 0x7f050005;
		
		public static final int app_name_eu = 0x7f050006;
		
		public static final int app_name_cn = 0x7f050007;
		
		public static final int app_name_sd = 0x7f050008;
		
		public static final int app_name_cn_sd = 0x7f05000a;
		
		public static final int app_name_eu_sd = 0x7f05000c;
		
		public static final int app_name_de_sd = 0x7f05000d;
		
		public static final int app_name_la_sd = 0x7f05000b;
		
		public static final int app_name_na_sd = 0x7f050009;
		
		public static final int app_name_sg_chinese = 0x7f05004a;
		
		public static final int app_name_ar_chinese = 0x7f050049;
		
		public static final int app_name_ma_chinese = 0x7f050048;
		
		public static final int app_name_rom_chinese = 0x7f05004b;
		
		public static final int app_name_ber_chinese = 0x7f05004d;
		
		public static final int app_name_lon_chinese = 0x7f05004e;
		
		public static final int app_name_ist_chinese = 0x7f05004f;
		
		public static final int app_name_bar_chinese = 0x7f050050;
		
		public static final int app_name_stp_chinese = 0x7f050051;
		
		public static final int app_name_ney_chinese = 0x7f050052;
		
		public static final int app_name_las_chinese = 0x7f050054;
		
		public static final int app_name_rio_chinese = 0x7f050058;
		
		public static final int app_name_san_chinese = 0x7f050055;
		
		public static final int app_name_haw_chinese = 0x7f050056;
		
		public static final int app_name_los_chinese = 0x7f050053;
		
		public static final int app_name_par_chinese = 0x7f05004c;
		
		public static final int app_name_syd_chinese = 0x7f050059;
		
		public static final int app_name_vie_chinese = 0x7f05005b;
		
		public static final int app_name_chi_chinese = 0x7f050057;
		
		public static final int app_name_que_chinese = 0x7f05005a;
		
		public static final int app_name_ams_chinese = 0x7f05005d;
		
		public static final int app_name_pra_chinese = 0x7f05005c;
		
		public static final int app_name_eg_chinese = 0x7f050046;
		
		public static final int app_name_za_chinese = 0x7f050047;
		
		public static final int app_name_sa_chinese = 0x7f050045;
		
		public static final int app_name_tw_chinese = 0x7f050044;
		
		public static final int app_name_mv_chinese = 0x7f050043;
		
		public static final int app_name_my_chinese = 0x7f050041;
		
		public static final int app_name_np_chinese = 0x7f050042;
		
		public static final int app_name_lk_chinese = 0x7f05003f;
		
		public static final int app_name_id_chinese = 0x7f05003e;
		
		public static final int app_name_ae_chinese = 0x7f050040;
		
		public static final int app_name_ph_chinese = 0x7f05003d;
		
		public static final int app_name_th_chinese = 0x7f05003c;
		
		public static final int app_name_in_chinese = 0x7f05003b;
		
		public static final int app_name_it_chinese = 0x7f050039;
		
		public static final int app_name_wd_chinese = 0x7f050037;
		
		public static final int app_name_cus_chinese = 0x7f050034;
		
		public static final int app_name_ca_chinese = 0x7f050030;
		
		public static final int app_name_la_chinese = 0x7f050031;
		
		public static final int app_name_fr_chinese = 0x7f05002f;
		
		public static final int app_name_wus_chinese = 0x7f050033;
		
		public static final int app_name_eus_chinese = 0x7f050032;
		
		public static final int app_name_mx_chinese = 0x7f050035;
		
		public static final int app_name_eu_chinese = 0x7f050036;
		
		public static final int app_name_ib_chinese = 0x7f050038;
		
		public static final int app_name_uk_chinese = 0x7f05003a;
		
		public static final int app_name_na_chinese = 0x7f05002b;
		
		public static final int app_name_nl_chinese = 0x7f05002d;
		
		public static final int app_name_de_chinese = 0x7f05002e;
		
		public static final int app_name_se_chinese = 0x7f05002c;
		
		public static final int app_name_cn_premium = 0x7f050020;
		
		public static final int app_name_eu_premium = 0x7f05001f;
		
		public static final int app_name_na_premium = 0x7f05001e;
		
		public static final int app_name_la_premium = 0x7f05001d;
		
		public static final int app_name_br_premium = 0x7f050024;
		
		public static final int app_name_ca_premium = 0x7f050027;
		
		public static final int app_name_de_premium = 0x7f05001b;
		
		public static final int app_name_fr_premium = 0x7f05001c;
		
		public static final int app_name_it_premium = 0x7f050022;
		
		public static final int app_name_uk_premium = 0x7f050023;
		
		public static final int app_name_es_premium = 0x7f050021;
		
		public static final int app_name_mx_premium = 0x7f050025;
		
		public static final int app_name_eus_premium = 0x7f050026;
		
		public static final int app_name_wd_premium = 0x7f050028;
		
		public static final int app_name_ib_premium = 0x7f050029;
		
		public static final int app_name_premium = 0x7f05001a;
		
		public static final int app_name_fr_sd = 0x7f05000e;
		
		public static final int app_name_fr_viewer = 0x7f050010;
		
		public static final int app_name_wd_sd = 0x7f05000f;
		
		public static final int app_name_uk_viewer = 0x7f050013;
		
		public static final int app_name_de_viewer = 0x7f050014;
		
		public static final int app_name_es_viewer = 0x7f050015;
		
		public static final int app_name_mx_viewer = 0x7f050012;
		
		public static final int app_name_it_viewer = 0x7f050011;
		
		public static final int app_name_eus_viewer = 0x7f050017;
		
		public static final int app_name_br_viewer = 0x7f050016;
		
		public static final int app_name_ca_viewer = 0x7f050018;
		
		public static final int app_name_ib_viewer = 0x7f050019;
		
		public static final int app_name_br_chinese = 0x7f05002a;
		
		public static final int cancel = 0x7f050061;
		
		public static final int ensure = 0x7f050060;
		
		public static final int confirm_title = 0x7f05005f;
		
		public static final int prompt = 0x7f05005e;
		
		public static final int redo = 0x7f050069;
		
		public static final int refresh = 0x7f050063;
		
		public static final int processing = 0x7f050064;
		
		public static final int download = 0x7f050065;
		
		public static final int download_fail = 0x7f050066;
		
		public static final int content_description_icon = 0x7f050062;
		
		public static final int cancel_install_msp = 0x7f050067;
		
		public static final int cancel_install_alipay = 0x7f050068;
		
		public static final int install_msp = 0x7f05006a;
		
		public static final int install_alipay = 0x7f05006b;
	}
	
	public static final class layout
	{
		public static final int main = 0x7f030003;
		
		public static final int alipay = 0x7f030000;
		
		public static final int alipay_title = 0x7f030001;
		
		public static final int splash = 0x7f030004;
		
		public static final int dialog_alert = 0x7f030002;
	}
	
	public static final class drawable
	{
		public static final int icon = 0x7f020009;
		
		public static final int title = 0x7f02000f;
		
		public static final int dialog_cut_line = 0x7f020004;
		
		public static final int dialog_split_v = 0x7f020006;
		
		public static final int dialog_split_h = 0x7f020005;
		
		public static final int dialog_button_submit = 0x7f020003;
		
		public static final int dialog_button_colorlist = 0x7f020002;
		
		public static final int dialog_bg_normal = 0x7f020001;
		
		public static final int dialog_bg_click = 0x7f020000;
		
		public static final int popup_bg = 0x7f02000a;
		
		public static final int refresh = 0x7f02000b;
		
		public static final int refresh_push = 0x7f02000d;
		
		public static final int refresh_button = 0x7f02000c;
		
		public static final int statusbaricon = 0x7f02000e;
		
		public static final int title_background = 0x7f020010;
		
		public static final int dl_start = 0x7f020008;
		
		public static final int dl_pause = 0x7f020007;
	}
	
	public static final class color
	{
		public static final int TextColorBlack = 0x7f040000;
		
		public static final int TextColorWhite = 0x7f040001;
		
		public static final int TextColorGray = 0x7f040002;
		
		public static final int ToastBgColor = 0x7f040003;
		
		public static final int bgColor = 0x7f040008;
		
		public static final int dialog_tiltle_blue = 0x7f04000e;
		
		public static final int btnColor = 0x7f040004;
		
		public static final int downLoadBackFocus = 0x7f04000c;
		
		public static final int downLoadBackPressed = 0x7f04000d;
		
		public static final int downLoadTextNomal = 0x7f040009;
		
		public static final int textColorforItemTitle = 0x7f040005;
		
		public static final int secondbtntextColor = 0x7f040006;
		
		public static final int textColorforCheckBox = 0x7f040007;
		
		public static final int downLoadBackNomal = 0x7f04000b;
		
		public static final int downLoadTextPressed = 0x7f04000a;
	}
	
	public static final class attr
	{
	}
}
