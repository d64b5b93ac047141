/*
 * Stand-in for the result class of com.redmadrobot:chronos, which no registry here serves:
 * written from this app's calls only.
 */
package com.redmadrobot.chronos;

/**
 * What an operation's run() returned, or the exception it threw.
 */
public class ChronosOperationResult<Output> {

    private Output output;
    private Exception exception;

    /**
     * Runs the operation on the calling thread and wraps the outcome in its result class.
     */
    public static <O> ChronosOperationResult<O> run(ChronosOperation<O> operation) {
        ChronosOperationResult<O> result;
        try {
            result = operation.getResultClass().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Result class needs a public no-argument constructor", e);
        }
        try {
            result.output = operation.run();
        } catch (Exception e) {
            result.exception = e;
        }
        return result;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Output getOutput() {
        return output;
    }

    public Exception getException() {
        return exception;
    }
}
