package com.alvovel.mobile.graphics;

/**
 * Animation parameters holder.
 * Cursor stores current animation parameters such as current frame and action by time.
 */
public interface FrameCursor {
    /**
     * Current active frame.
     * @return frame index
     */
    int getFrame();
    
    /**
     * Switches cursor to a specified animation action.
     * @param action action id to switch to.
     */
    void setAction(int action);
    
    /**
     * Updates time elapsed on this animation cursor.
     * @param ellapsedUs time elapsed since the last update call.
     */
    void update(long ellapsedUs);
    
    /**
     * Gets current action identifier of this cursor.
     * @return Action identifier or -1 if animation is idle
     */
    int getAction();
    }
