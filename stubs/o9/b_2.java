/*
 * Stand-in for the outside runtime-permission request library that CalendarUtil calls as
 * b_2.c(context).a().a(permissions...).c(granted).d(denied).start(). The system's own prompt
 * belongs to the host, so start() only asks the context which of the permissions are held: all
 * held calls granted with the list, else denied is called with those not held.
 */
package o9;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class b_2 {
    /**
     * Receives the permissions that a request ended with.
     */
    public interface Action {
        void onAction(List<String> permissions);
    }

    private final Context context;
    private List<String> permissions = new ArrayList<>();
    private Action granted;
    private Action denied;

    private b_2(Context context) {
        this.context = context;
    }

    public static b_2 c(Context context) {
        return new b_2(context);
    }

    /** Picks the runtime-permission request. */
    public b_2 a() {
        return this;
    }

    public b_2 a(String... permissions) {
        this.permissions = Arrays.asList(permissions);
        return this;
    }

    public b_2 c(Action granted) {
        this.granted = granted;
        return this;
    }

    public b_2 d(Action denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> notHeld = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notHeld.add(permission);
            }
        }
        if (notHeld.isEmpty()) {
            granted.onAction(permissions);
        } else {
            denied.onAction(notHeld);
        }
    }
}
