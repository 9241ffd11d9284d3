package com.talbedex.vera20k;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int app_icon = 0x7F010000;
    }
}
