/*
 * Stand-in for the outside permission-check helper that CalendarUtil calls. It hands on to the
 * framework's Context.checkSelfPermission, which does the same work.
 */
package v0;

import android.content.Context;

public class a_2 {
    /**
     * Answers 0 (PackageManager.PERMISSION_GRANTED) when the permission is held, -1 otherwise.
     */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
