/*
 * Keeps one process-wide list of live BaseActivity instances so they can all be finished together.
 * BaseActivity.onCreate pushes each activity and its onDestroy removes it again. finishAll
 * finishes every entry, empties the list and can then end the process.
 */
package com.jieli.remarry.base;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Activities pushed in onCreate and removed in onDestroy.
     */
    private Stack<BaseActivity> activities;

    /**
     * Synchronized so that two first calls at the same moment cannot each create an instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private ActivityStack() {
    }

    public void push(BaseActivity a) {
        // The list is only created on the first push, so before any push finishAll and
        // removeActivity skip their list work.
        if (activities == null) {
            activities = new Stack<BaseActivity>();
        }
        activities.add(a);
    }

    public void finishAll(boolean isExit) {
        if (activities != null) {
            int size = activities.size();
            for (int i = 0; i < size; i++) {
                if (activities.get(i) != null) {
                    activities.get(i).finish();
                }
            }
            activities.clear();
        }
        if (isExit) {
            System.exit(0);
        }
    }

    public BaseActivity getTopActivity() {
        return activities.lastElement();
    }

    public void removeActivity(BaseActivity activity) {
        if (null != activities) {
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
