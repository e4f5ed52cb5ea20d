/*
 * Main-thread task posted by initObviLixPanel that schedules the shared menuUpdateCall with a
 * delay of 30, so a replayed tool-stack event follows the same delayed path as a live one.
 */
package app.toolpanel;

import events.ActionContext;

import ly.img.android.pesdk.ui.panels.LegacyObviLixOptionToolPanel;
import ly.img.android.pesdk.utils.ThreadUtils;

public class UpdateToolStackRunnable extends ThreadUtils.MainThreadRunnable {
  public final ActionContext operator;
  public final LegacyObviLixOptionToolPanel mutable;

  public UpdateToolStackRunnable(ActionContext operator, LegacyObviLixOptionToolPanel mutable) {
    this.operator = operator;
    this.mutable = mutable;
  }

  @Override
  public void run() {
    // Uses getMenuUpdateCall so that the delayed call is the same instance the live handler
    // schedules.
    operator.callDelayed(30, mutable, ObviLixPanelCalls.getMenuUpdateCall());
  }
}
