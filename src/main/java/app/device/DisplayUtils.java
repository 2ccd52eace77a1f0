/*
 * Converts density-independent units to pixels and reports the width and height of the default
 * display. Both size methods get the window manager through the application context and read the
 * display's real size, which includes the areas taken by system bars.
 */
package app.device;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so the result is 5.
        return (int)(dp * density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = DisplayUtils.getWindowManager(context);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getRealSize(point);

        return point.y;
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = DisplayUtils.getWindowManager(context);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getRealSize(point);

        return point.x;
    }
}
