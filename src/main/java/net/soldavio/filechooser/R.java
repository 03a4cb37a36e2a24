package net.soldavio.filechooser;

public final class R {
    public static final class drawable {
        public static final int back32=0x7f020004;
        public static final int folder_icon=0x7f020029;
        public static final int whitepage32=0x7f020040;
    }
    public static final class id {
        public static final int TextView01=0x7f0c003e;
        public static final int TextView02=0x7f0c003f;
        public static final int img1=0x7f0c003d;
    }
    public static final class layout {
        public static final int file_view=0x7f030015;
    }
    public static final class string {
        public static final int app_name=0x7f090003;
        public static final int currentDir=0x7f090024;
        public static final int fileSize=0x7f090023;
        public static final int folder=0x7f090021;
        public static final int parentDirectory=0x7f090022;
    }
}
