/*
 * Declares hooks for RecyclerView item add and remove animations: a prepare step per view holder,
 * and a start step that also receives an AnimationInfo.
 */
package app.recycler.animation;

import androidx.recyclerview.widget.RecyclerView;

import animation.AnimationInfo;

public interface AnimationCallbacks {
    void prepareAdd(RecyclerView.ViewHolder viewHolder);

    void prepareRemove(RecyclerView.ViewHolder viewHolder);

    void startAdd(RecyclerView.ViewHolder viewHolder, AnimationInfo animationInfo);

    void startRemove(RecyclerView.ViewHolder viewHolder, AnimationInfo animationInfo);
}
