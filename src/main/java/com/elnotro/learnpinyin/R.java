package com.elnotro.learnpinyin;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent=0x7f010000;
        public static final int colorPrimary=0x7f010001;
        public static final int colorPrimaryDark=0x7f010002;
        public static final int toolbar_bg=0x7f010003;
        public static final int toolbar_title=0x7f010004;
        private color() {}

    }

    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int button_green=0x7f020001;
        public static final int button_red=0x7f020002;
        public static final int dialog_bg=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int logo_360dujia=0x7f020005;
        public static final int logo_360lianhe=0x7f020006;
        public static final int logo_huaweidujia=0x7f020007;
        public static final int logo_huaweilianhe=0x7f020008;
        public static final int logo_pp=0x7f020009;
        public static final int logo_xiaomidujia=0x7f02000a;
        public static final int logo_xiaomilianhe=0x7f02000b;
        public static final int splashpic=0x7f02000c;
        public static final int toolbar_back=0x7f02000d;
        public static final int toolbar_bg=0x7f02000e;
        private drawable() {}

    }

    public static final class id {
        public static final int btn_agree=0x7f030000;
        public static final int btn_quit=0x7f030001;
        public static final int privacyLayout=0x7f030002;
        public static final int txt_childprivacy=0x7f030003;
        public static final int txt_privacy=0x7f030004;
        public static final int txt_selfinfo=0x7f030005;
        public static final int txt_thirdinfo=0x7f030006;
        public static final int txt_use=0x7f030007;
        public static final int videoContainer=0x7f030008;
        public static final int videoLayout=0x7f030009;
        public static final int video_view=0x7f03000a;
        public static final int web_view=0x7f03000b;
        public static final int webview_layout=0x7f03000c;
        public static final int webview_toolbar=0x7f03000d;
        public static final int webview_toolbar_backBtn=0x7f03000e;
        public static final int webview_toolbar_title=0x7f03000f;
        private id() {}

    }

    public static final class layout {
        public static final int activity_receive=0x7f040000;
        public static final int picutils_layout=0x7f040001;
        public static final int privacy_layout=0x7f040002;
        public static final int videoplay_layout=0x7f040003;
        public static final int webview_layout=0x7f040004;
        private layout() {}

    }

    public static final class mipmap {
        public static final int app_icon=0x7f050000;
        public static final int app_icon_round=0x7f050001;
        public static final int ic_launcher_background=0x7f050002;
        public static final int ic_launcher_foreground=0x7f050003;
        private mipmap() {}

    }

    public static final class raw {
        public static final int logo=0x7f060000;
        private raw() {}

    }

    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int game_view_content_description=0x7f070001;
        public static final int loading=0x7f070002;
        public static final int loading_go_auth=0x7f070003;
        public static final int loading_go_pay=0x7f070004;
        public static final int title_activity_receive=0x7f070005;
        private string() {}

    }

    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int AppThemeNoAnimation=0x7f080002;
        public static final int BaseUnityTheme=0x7f080003;
        public static final int UnityThemeSelector=0x7f080004;
        public static final int UnityThemeSelector_Translucent=0x7f080005;
        public static final int noAnimation= 0x7f080006;
		private style() {}

    }

	public static final class xml {
	
	private xml() {}
			public static final int file_paths=0x7f090000;
	}
}
