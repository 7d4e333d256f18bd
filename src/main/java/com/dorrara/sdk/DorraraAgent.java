package com.dorrara.sdk;

import com.dorrara.android.cpi.DorraraAgentBase;

/**
 * The game's tracker agent. Dorrara.setAllData sets its keys from the resources before Dorrara
 * registers it; the game calls onResume, onPause and onDestroy.
 */
public class DorraraAgent extends DorraraAgentBase {
}
