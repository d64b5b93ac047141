/*
 * Stand-in for the activity of com.redmadrobot:chronos, which no registry here serves: written
 * from this app's calls only.
 */
package com.redmadrobot.chronos.gui.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;

import com.redmadrobot.chronos.ChronosOperation;
import com.redmadrobot.chronos.ChronosOperationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs operations off the main thread and hands each result, on the main thread, to the resumed
 * activity's public onOperationFinished(X), X being the operation's result class. Results wait
 * while no activity is resumed, so one that arrives while the activity is recreated reaches the
 * new instance.
 */
public class ChronosAppCompatActivity extends AppCompatActivity {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * One tag per operation whose result is not handed over yet. Main thread only, as the rest.
     */
    private static final List<String> RUNNING = new ArrayList<>();
    private static final List<Pair<String, ChronosOperationResult<?>>> FINISHED = new ArrayList<>();
    private static ChronosAppCompatActivity resumed;

    public void runOperation(final ChronosOperation<?> operation, final String tag) {
        RUNNING.add(tag);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ChronosOperationResult<?> result = ChronosOperationResult.run(operation);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FINISHED.add(new Pair<String, ChronosOperationResult<?>>(tag, result));
                        handOver();
                    }
                });
            }
        });
    }

    public boolean isOperationRunning(String tag) {
        return RUNNING.contains(tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = this;
        handOver();
    }

    @Override
    protected void onPause() {
        if (resumed == this) {
            resumed = null;
        }
        super.onPause();
    }

    private static void handOver() {
        while (resumed != null && !FINISHED.isEmpty()) {
            Pair<String, ChronosOperationResult<?>> finished = FINISHED.remove(0);
            RUNNING.remove(finished.first);
            try {
                resumed.getClass().getMethod("onOperationFinished", finished.second.getClass()).invoke(resumed, finished.second);
            } catch (Exception e) {
                throw new RuntimeException("onOperationFinished(" + finished.second.getClass().getName() + ") failed", e);
            }
        }
    }
}
