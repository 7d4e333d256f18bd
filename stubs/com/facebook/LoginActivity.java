/*
 * Stand-in for Facebook's login screen, the Activity that the old Session SDK starts for result
 * (request code 64206) when a session opens for read. It shows nothing: the run hands the login
 * result back to the game's Activity; Session describes that result.
 */
package com.facebook;

import android.app.Activity;

public class LoginActivity extends Activity {
}
