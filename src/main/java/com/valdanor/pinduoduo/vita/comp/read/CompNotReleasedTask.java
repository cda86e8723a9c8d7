/*
 * When run, this always throws a RuntimeException whose text names the component given as message,
 * so the failure surfaces on whichever thread executes it.
 */
package com.valdanor.pinduoduo.vita.comp.read;

public final class CompNotReleasedTask implements Runnable {
    public final String message;

    public CompNotReleasedTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        throw new RuntimeException(
                String.format(
                        "detect VitaComp of: %s did not release",
                        message
                )
        );
    }
}
