package com.pelletra.common;

public final class R {
    private R() {
    }

    public static final class raw {

        public static final int netty_cmd_impl = 0x7f110002;

        public static final int test_netty_cmd_impl = 0x7f110006;

        private raw() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2132082691;

        public static final int network_security_config = 2132082698;

        public static final int storage = 2132082710;

        private xml() {
        }
    }
}
