package cn.quarovia.nativelibs;

public final class R {
    private R() {}

    public static final class array {
        public static final int http_code_tip = 2130903040;

        private array() {
        }
    }
}
