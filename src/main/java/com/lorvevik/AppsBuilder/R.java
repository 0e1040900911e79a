package com.lorvevik.AppsBuilder;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int splash=0x7f020001;
    }
    public static final class id {
        public static final int advcontainer=0x7f060002;
        public static final int adv=0x7f060003;
        public static final int content=0x7f060004;
        public static final int image=0x7f060005;
        public static final int list=0x7f060006;
        public static final int description=0x7f060007;
        public static final int toolbar=0x7f060008;
        public static final int prev=0x7f060009;
        public static final int next=0x7f06000a;
        public static final int showplayer=0x7f06000b;
        public static final int header=0x7f060000;
        public static final int title=0x7f060001;
        public static final int refresh=0x7f06000c;
        public static final int info=0x7f06000d;
        public static final int share=0x7f06000e;
        public static final int save=0x7f06000f;
    }
    public static final class layout {
        public static final int gallery=0x7f030000;
        public static final int galleryitem=0x7f030001;
        public static final int griditem=0x7f030002;
        public static final int gridview=0x7f030003;
        public static final int listitem=0x7f030004;
        public static final int listview=0x7f030005;
        public static final int newsview=0x7f030006;
        public static final int splashscreen=0x7f030007;
        public static final int webview=0x7f030008;
    }
    public static final class menu {
        public static final int audiomenu=0x7f050000;
        public static final int homemenu=0x7f050001;
        public static final int imagemenu=0x7f050002;
        public static final int newsmenu=0x7f050003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int baseurl=0x7f040002;
        public static final int appinfo=0x7f040003;
        public static final int feedconverterurl=0x7f040004;
        public static final int feedjsonurl=0x7f040005;
        public static final int adurl=0x7f040006;
        public static final int id_app=0x7f040000;
    }
}
