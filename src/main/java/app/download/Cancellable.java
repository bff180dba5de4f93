/*
 * Single-method contract for anything whose ongoing work can be cancelled.
 */
package app.download;

public interface Cancellable {
    void cancel();
}
