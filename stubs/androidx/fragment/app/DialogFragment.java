/*
 * Stand-in for androidx.fragment's DialogFragment (no registry here serves androidx.fragment): the
 * code only names it as the type of a fragment class to create.
 */
package androidx.fragment.app;

/**
 * No show, dismiss or dialog, unlike androidx's DialogFragment.
 */
public class DialogFragment extends Fragment {
}
