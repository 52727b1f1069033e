package notification.privacy.com.privacynotification;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Privacy notice shown in a popup at the bottom of an activity until its dismiss button is
 * pressed. Variant 1 uses the Animation style and the popup_hide animation, any other variant
 * Animation2 and popup_hide2.
 */
public class Privacy {
    private static PopupWindow popup;

    /**
     * The popup needs the activity's window token, so it is shown once the decor view is attached.
     */
    public static void init(final Activity activity, final int appname, final int variant) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                show(activity, decor, appname, variant);
            }
        });
    }

    private static void show(Activity activity, View decor, int appname, int variant) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.notification_message, null);
        ((TextView) view.findViewById(R.id.textView))
                .setText(activity.getString(R.string.care_privacy, activity.getString(appname)));
        ((TextView) view.findViewById(R.id.textView_privacy)).setText(R.string.care_privacy_read_more);
        final Animation hide = AnimationUtils.loadAnimation(activity,
                variant == 1 ? R.anim.popup_hide : R.anim.popup_hide2);
        Button dismiss = (Button) view.findViewById(R.id.buttondismiss);
        dismiss.setText(R.string.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.startAnimation(hide);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        destroy();
                    }
                }, hide.getDuration());
            }
        });
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(variant == 1 ? R.style.Animation : R.style.Animation2);
        popup.showAtLocation(decor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Closes the notice if it is still open, so no window is left behind when the activity goes.
     */
    public static void destroy() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }
}
