/*
 * A click listener that, on each click, builds a new ScrubberEvent whose action is "toggle" and
 * hands it to c_2.a().d, ignoring the clicked view.
 */
package com.alvavex.svenbenny.mibkit;

import android.view.View;

import b.a.a.c_2;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;

final class IssueViewFactory$1
  implements View.OnClickListener
{
  final IssueViewFactory factory;

  IssueViewFactory$1(IssueViewFactory factory)
  {
    this.factory = factory;
  }

  @Override
  public final void onClick(View view)
  {
    ScrubberEvent event = new ScrubberEvent();
    event.mAction = "toggle";
    c_2.a().d(event);
  }
}
