/*
 * Stand-in for androidx.appcompat's AppCompatActivity (no registry here serves androidx.appcompat):
 * the fragment-hosting activity base with the platform's own theme handling.
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds nothing, unlike androidx's, which provides getSupportActionBar.
 */
public class AppCompatActivity extends FragmentActivity {
}
