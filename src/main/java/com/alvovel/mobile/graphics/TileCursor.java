package com.alvovel.mobile.graphics;

/**
 * Simple tiled animation cursor.
 * Holds current tile frame of the animation by time.
 */
public final class TileCursor implements FrameCursor {
    private TileAnimation owner;
    private int currentFrame;
    private int action;
    private long elapsed;
    private int speed;
    private int sequenceIndex;
    
    /**
     * Starts idle with action and frame -1; speed 1000 lets elapsed time pass at 1:1.
     */
    protected TileCursor(TileAnimation animation) {
        owner = animation;
        action = -1;
        elapsed = 0;
        speed = 1000;
        currentFrame = -1;
        }
    
    /**
     * action here is an index into the owner's arrays, not an id.
     */
    private void startAction(int action) {
        this.action = action;
        this.sequenceIndex = 0;
        this.elapsed = 0;
        if (this.action >= 0) currentFrame = owner.actionFrames[this.action][this.sequenceIndex]; else currentFrame = -1;
        }
    
    public final int getFrame() {
        return currentFrame;
        }
    
    public final void setAction(int action) {
        // find specified action
        if (action != -1) {
            // Searching from the end, the last action with a duplicate id wins. Unknown ids and -1
            // leave the cursor idle.
            for (int id = owner.actionIds.length - 1; id >= 0; id--) {
                if (action == owner.actionIds[id]) {
                    startAction(id);
                    return;
                    }
                }
            }
        // if not found quit here
        startAction(-1);
        }
    
    /**
     * Elapsed time is scaled by speed/1000. A frame with duration 0 or less is held until
     * setAction. One call may step over several frames.
     */
    public final void update(long ellapsedUs) {
        // if started yet
        if (action >= 0 && owner.actionDurations[action][sequenceIndex] > 0) {
            // update drawable
            // if wait is done, then select next frame from the sequence
            //     advance to the next sequence frame
            //         add elapsed time
            this.elapsed += speed * ellapsedUs / 1000;
            //     now select all the frames we need
            //         process frames while we need to switch between them
            while (action >= 0 && sequenceIndex >= 0 && elapsed >= owner.actionDurations[action][sequenceIndex] && owner.actionDurations[action][sequenceIndex] > 0) {
                //             advance to the next frame
                elapsed -= owner.actionDurations[action][sequenceIndex];
                //         if sequence is finished, start next one
                sequenceIndex++;
                // startAction resets elapsed, so leftover time is dropped: 130 on a last frame of
                // 100 starts the next action at 0, not 30.
                if (sequenceIndex >= owner.actionFrames[action].length) startAction(owner.actionNext[action]);
                }
            }
        // if have frame, select it
        if (action >= 0 && owner.actionFrames[action].length > sequenceIndex) currentFrame = owner.actionFrames[action][sequenceIndex]; else currentFrame = -1;
        // safety check
        if (currentFrame > owner.frameCount) currentFrame = -1;
        }
    
    public final int getAction() {
        // Converts the stored index back to the action id.
        return action == -1?-1:owner.actionIds[action];
        }
    }
