package com.alvovel.mobile;

import com.alvovel.mobile.graphics.Texture;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Asynchronously loads a list of textures.
 */
public final class TaskQueue {
    /**
     * Non-null while a worker thread runs; the worker resets it to null itself when it ends.
     */
    static TaskWorker worker;
    protected static ArrayList pendingTasks = new ArrayList();
    private static ArrayList recurringTasks = new ArrayList();
    /**
     * Guards pendingTasks, which both the worker and runPending drain.
     */
    static byte[] lock = new byte[0];
    private static boolean cleanupPending = false;
    private static boolean taskPending = false;
    static ConcurrentLinkedQueue finishedTasks;
    public static long idleTimeout = 0;
    static int pendingCount, runningCount = 0;

    static {
        finishedTasks = new ConcurrentLinkedQueue();
    }

    /**
     * Requests a cleanup of unused textures.
     */
    public static void requestCleanup() {
        cleanupPending = true;
    }
    
    /**
     * Adds a texture to the list of recurring textures.
     * 
     * @param texture
     *            The texture to add to the list.
     */
    public static void addRecurringTask(Texture texture) {
        recurringTasks.add(texture);        
    }
    
    public static void requestRun() {
        taskPending = true;
    }

    /**
     * Adds a texture to the load queue.
     * 
     * @param texture
     *            The texture to add to the list.
     */
    public static void addTask(Texture texture) {
        synchronized (lock) {
            pendingTasks.add(texture);
        }
    }
    
    public static void setIdleTimeout () {
        // A non-zero timeout lets startWorker launch a worker even with an empty queue and keeps
        // it alive up to 5000 ms after it starts.
        idleTimeout = 5000;
    }
    
    /**
     * Starts the worker thread if there is work or an idle timeout and no
     * worker is running.
     */
    public static void startWorker() {
        synchronized (lock) {
            // The null check keeps at most one worker at a time.
            if ( (pendingTasks.size() != 0 || idleTimeout != 0)
                    && worker == null) {
                worker = new TaskWorker();
                worker.start();
            }
        }
    }
    
    /**
     * @return True if the worker is running, false otherwise.
     */
    public static boolean isWorkerRunning() {
        return worker != null;
    }

    /**
     * Runs all pending operations of the load queue in the calling thread.
     */
    public static void runPending() {
        if (cleanupPending) {
            cleanupPending = false;
            
            /* Dispose textures that are no longer loaded and compact the list */
            int last = 0, e = recurringTasks.size(), j;
            // Compacts in place: for [A, B, C] with B not loaded, B is disposed, C moves to index
            // 1 and index 2 is removed. Removal runs from the end so indices stay valid.
            for (j = 0; j < e; j++) {
                Texture t = (Texture)recurringTasks.get(j);
                
                if ( !t.isLoaded() ) {
                    t.dispose();
                    recurringTasks.set(j, null);
                    continue;
                }

                if (last != j) {
                    recurringTasks.set(last, t);
                }
                last += 1;
            }
            if (last < e) {
                for (e = j - 1; e >= last; e--) {
                    recurringTasks.remove(e);
                }
            }
            System.gc();
        }

        if (taskPending) {
            taskPending = false;
    
            Texture textures[];
            // The queue is emptied here; entries not yet loaded or already holding a handle are
            // dropped without upload.
            synchronized ( lock ) {
                textures = (Texture[])pendingTasks.toArray(
                        new Texture[ pendingTasks.size() ] );
                pendingTasks.clear();
            }
            
            runningCount = textures.length;
            for ( int j = 0, e = textures.length; j < e; j++ ) {
                if (textures[j].isLoaded() && !textures[j].hasHandle()) {
                    textures[j].upload();
                }
            }
        }

        while (true) {
            // Drains everything the worker has queued so far; ConcurrentLinkedQueue lets the
            // worker keep adding while this polls.
            Texture t = (Texture)finishedTasks.poll();
            if (t == null) {
                break; // The queue is empty, so we're done!
            }
            t.upload();
        }
    }
}
