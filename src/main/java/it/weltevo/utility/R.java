package it.weltevo.utility;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon = 2131165279;
        private drawable() { }
    }
}
