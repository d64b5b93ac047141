/*
 * Stand-in for the operation class of com.redmadrobot:chronos, which no registry here serves:
 * written from this app's calls only.
 */
package com.redmadrobot.chronos;

/**
 * Work that ChronosAppCompatActivity runs off the main thread.
 *
 * @param <Output> what run() returns
 */
public abstract class ChronosOperation<Output> {

    /**
     * The work; what it throws makes the result unsuccessful.
     */
    public abstract Output run() throws Exception;

    /**
     * The result class that carries the output; the activity's onOperationFinished taking this
     * class receives it.
     */
    public abstract Class<? extends ChronosOperationResult<Output>> getResultClass();
}
