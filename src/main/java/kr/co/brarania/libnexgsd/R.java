package kr.co.brarania.libnexgsd;

public final class R {

    public static final class color {
        public static final int colorAccent = 0x7f050042;
        public static final int colorPrimary = 0x7f050043;
        public static final int colorPrimaryDark = 0x7f050044;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0d0023;

        private string() {
        }
    }

    private R() {
    }
}
