package com.dradato.storygen;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradato.core.di.AppContext;
import com.dradato.storygen.main.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import stub.PolyDataServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests and the launcher: the backend stand-in at the app's address, waiting
 * for background work, a new process.
 */
public class Host {

    public static PolyDataServer startBackend() throws IOException {
        return new PolyDataServer(HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.polydata_service)).port());
    }

    /**
     * Runs the main looper until done, for at most 10 seconds.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Background work not done in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until every operation of the activity is handed over.
     */
    public static void settle(MainActivity activity) throws InterruptedException {
        await(() -> !activity.isOperationRunning(MainActivity.LOADING_TAG));
    }

    /**
     * Forgets the app-wide instances, as a new process does.
     */
    public static void newProcess() {
        AppContext.withContextMap(new ConcurrentHashMap<String, Object>());
    }

    /**
     * Texts of the visible TextViews under the view.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
