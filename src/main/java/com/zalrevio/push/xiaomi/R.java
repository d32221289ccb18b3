package com.zalrevio.push.xiaomi;

public final class R {
    private R() {
    }

    public final static class string {
        private string() {
        }

        public final static int app_name = 0x7f100068;
        public final static int default_notification_channel_id = 0x7f1000ba;
    }
}
