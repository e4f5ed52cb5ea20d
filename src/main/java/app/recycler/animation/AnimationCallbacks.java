package app.recycler.animation;

import androidx.recyclerview.widget.RecyclerView;

import animation.AnimationInfo;

/**
 * Add and remove each have a prepare step and a start step that also receives the animation info.
 */
public interface AnimationCallbacks {
    void prepareAdd(RecyclerView.e0_2 viewHolder);

    void prepareRemove(RecyclerView.e0_2 viewHolder);

    void startAdd(RecyclerView.e0_2 viewHolder, AnimationInfo animationInfo);

    void startRemove(RecyclerView.e0_2 viewHolder, AnimationInfo animationInfo);
}
