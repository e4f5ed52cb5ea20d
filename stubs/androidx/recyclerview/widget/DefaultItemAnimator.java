/*
 * Stand-in for androidx.recyclerview's DefaultItemAnimator (no registry here serves it): holds the
 * durations; the stand-in RecyclerView shows item changes at once.
 */
package androidx.recyclerview.widget;

/**
 * Runs no animations here, unlike the library's class.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
