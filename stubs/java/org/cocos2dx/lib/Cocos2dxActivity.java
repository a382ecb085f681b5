// Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project):
// only what the pay code calls. runOnGLThread runs the task at once, on the calling thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        // The engine queues the task for its GL thread instead of running it here at once.
        runnable.run();
    }
}
