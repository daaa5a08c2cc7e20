package com.alvovel.mobile;

import com.alvovel.mobile.graphics.Texture;

/**
 * Background thread for asynchronously loading data.
 */
final class TaskWorker extends Thread {
    private boolean cancelled = false;
    
    @Override
    public final void run() {
        // Start time of the thread, not of the idle phase: with a 5000 ms timeout and 3 s of
        // loading, the worker idles about 2 s more.
        long wait = System.currentTimeMillis();
        
        /* Loop until no textures are pending */
        while ( true ) {
            Texture textures[];
            synchronized (TaskQueue.lock) {
                textures = (Texture[])TaskQueue.pendingTasks.toArray(
                        new Texture[ TaskQueue.pendingTasks.size() ]);
                TaskQueue.pendingTasks.clear();
            }

            int e = textures.length;
            TaskQueue.runningCount = e;
            if ( e == 0) {
                break;
            }

            int j;
            // Each pass queues ready textures under the lock and stops at the first loaded texture
            // lacking both handle and bitmap; that bitmap is built outside the lock so addTask is
            // not blocked.
            scan: do {
                Texture current = null;
                synchronized (TaskQueue.lock) {
                    // Each pass counts the snapshot down afresh, as it scans it again from 0.
                    TaskQueue.pendingCount = e;
                    for (j = 0; j < e; j++) {
                        current = textures[ j ];
                        
                        if ( current.isLoaded() && !current.hasHandle() ) {
                            if ( !current.hasBitmap() ) {
                                break;
                            }
                            
                            TaskQueue.finishedTasks.add( current );
                        }
                        TaskQueue.pendingCount--;
                        
                        if ( cancelled ) {
                            break;
                        }
                    }
                }

                if ( j < e) {
                    current.ensureBitmap();
                    TaskQueue.finishedTasks.add(current);
                    TaskQueue.pendingCount--;
                    /* Wait until the finished textures are uploaded, then scan again */
                    do {
                        if ( TaskQueue.finishedTasks.size() <= 0 ) {
                            // continue in a do-while jumps to its condition, still true here, so
                            // the snapshot is scanned again from index 0.
                            continue scan;
                        }
                        try {
                            Thread.sleep( 16 );
                        } catch (InterruptedException e2) {
                        }
                    } while ( !cancelled );
                    // Reached only when cancelled; queued uploads are dropped.
                    TaskQueue.finishedTasks.clear();
                    System.gc();
                    TaskQueue.worker = null;
                    return;
                }
            } while ( j < e );
        }

        // Tasks added during this idle wait are left to the next worker, started below.
        while ((System.currentTimeMillis() - wait) <= TaskQueue.idleTimeout) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e2) { }
        }

        /* Task is complete.  Allow the worker to be garbage collected */
        synchronized (TaskQueue.lock) {
            TaskQueue.worker = null;
            // Tasks queued after the last look at the queue, while startWorker still saw this
            // worker, get a worker of their own.
            if (TaskQueue.pendingTasks.size() != 0) {
                TaskQueue.startWorker();
            }
        }
    }
}
