package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;

/**
 * A task-center view of a slot style; getView hands the built view to the listener.
 */
public interface IAggregateTaskCenterView {
    void getView(Paser.OnViewListener onViewListener);
}
