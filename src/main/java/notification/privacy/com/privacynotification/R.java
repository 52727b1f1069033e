package notification.privacy.com.privacynotification;

public final class R {

    public static final class anim {
        public static final int popup_hide = 2131034122;
        public static final int popup_hide2 = 2131034123;
    }

    public static final class id {
        public static final int buttondismiss = 2131624067;
        public static final int textView = 2131624065;
        public static final int textView_privacy = 2131624066;
    }

    public static final class layout {
        public static final int notification_message = 2130968615;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int care_privacy = 2131230789;
        public static final int care_privacy_read_more = 2131230790;
        public static final int dismiss = 2131230805;
    }

    public static final class style {
        public static final int Animation = 2131361917;
        public static final int Animation2 = 2131361920;
    }
}
