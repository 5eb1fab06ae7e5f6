/*
 * Adapts Runnable so subclasses implement runTask(), which run() calls directly.
 */
package com.garvolio.infrastructure.runtime.task;

public abstract class RunnableTask implements Runnable {

    @Override
    public void run() {
        runTask();
    }

    /**
     * 抽象的运行任务，子类继承后重写此方法
     */
    public abstract void runTask();
}
