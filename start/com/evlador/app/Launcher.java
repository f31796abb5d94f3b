/*
 * Starts the package's launcher activity the way a home screen would. ShopBackend is started
 * first, and the launch intent comes from the package manager. Robolectric runs the activity
 * through setup before the main looper is idled. The decor view, and the latest dialog if it is
 * showing, are then rendered by print as indented text lines on standard output.
 */
package com.evlador.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.backend.ShopBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the manifest's launcher activity under Robolectric, as Android's launcher
 * would, with the backend stand-in running, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ShopBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starting an activity from outside an existing task needs FLAG_ACTIVITY_NEW_TASK, as a
        // launcher sends it.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The component class is loaded and narrowed to an Activity subclass so buildActivity
        // accepts it. asSubclass throws ClassCastException otherwise.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Idling runs the tasks already queued on the main thread, so the printed screen reflects
        // them.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder screen = new StringBuilder("=== " + type.getSimpleName() + " ===\n");
        print(activity.getWindow().getDecorView(), screen, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("=== dialog ===\n");
            print(dialog.getWindow().getDecorView(), screen, "");
        }
        System.out.println(screen);
    }

    /** One line per shown view that carries text or an image, indented by depth. */
    static void print(View view, StringBuilder out, String indent) {
        // An invisible or gone view ends the walk here, so none of its children are printed
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // NO_ID is -1, so only a positive id is looked up, and only when resources are available.
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        if (view instanceof EditText) {
            out.append(indent).append("[input").append(id).append("] ")
                    .append(((EditText) view).getText()).append(" (").append(((EditText) view).getHint()).append(")\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append("[text").append(id).append("] ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            out.append(indent).append("[image").append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), out, indent + "  ");
            }
        }
    }

    /**
     * An id with no resource entry makes getResourceEntryName throw Resources.NotFoundException, a
     * RuntimeException, so the name is left empty.
     */
    static String idName(View view) {
        try {
            return " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
