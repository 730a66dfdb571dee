// Stand-in for the ad SDKs' shared internals (GDT, Pangle, GroMore): main-thread posting, placeholder views, splash countdown.
package stubsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandIn {
    /** How long a stand-in splash ad stays up. */
    public static final long SPLASH_MS = 3000;
    public static final int BANNER = 0xFF4A90D9, NATIVE = 0xFF7CB342, SPLASH = 0xFFE57373;

    private StandIn() {}

    public static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable r) {
        main().post(r);
    }

    /** A solid box with a centred label; with a corner label (close or skip) when onCorner is given. */
    public static FrameLayout box(Context c, String label, int color, View.OnClickListener onBody,
                                  String corner, View.OnClickListener onCorner) {
        FrameLayout box = new FrameLayout(c);
        box.setBackgroundColor(color);
        box.setMinimumHeight(dp(c, 50));
        TextView text = new TextView(c);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        box.addView(text, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        if (onBody != null) box.setOnClickListener(onBody);
        if (onCorner != null) {
            TextView cornerView = new TextView(c);
            cornerView.setText(corner);
            cornerView.setTextColor(Color.WHITE);
            int p = dp(c, 8);
            cornerView.setPadding(p, p, p, p);
            cornerView.setOnClickListener(onCorner);
            box.addView(cornerView, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        return box;
    }

    private static int dp(Context c, int dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density);
    }

    /** Counts a splash down from SPLASH_MS in steps of one second. */
    public static final class Countdown implements Runnable {
        public interface Listener {
            void onTick(long left);

            void onFinish();
        }

        private final Handler handler = main();
        private final Listener listener;
        private long left = SPLASH_MS;
        private boolean running;

        public Countdown(Listener listener) {
            this.listener = listener;
        }

        public void start() {
            if (running) return;
            running = true;
            listener.onTick(left);
            handler.postDelayed(this, Math.min(1000, left));
        }

        /** Stops the countdown; returns whether it was still running. */
        public boolean cancel() {
            handler.removeCallbacks(this);
            boolean was = running;
            running = false;
            return was;
        }

        @Override
        public void run() {
            left -= Math.min(1000, left);
            if (left > 0) {
                listener.onTick(left);
                handler.postDelayed(this, Math.min(1000, left));
            } else {
                running = false;
                listener.onFinish();
            }
        }
    }
}
