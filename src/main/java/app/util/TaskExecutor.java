/*
 * Wraps a fixed-size thread pool that runs Task objects and tracks how many of them are executing.
 * submitTask numbers each task and attaches the private listener. When a pool thread runs the
 * task, onStarted adds it to pendingTasks and increments activeThreads, and onFinished reverses
 * both, all under lock. That running count drives the optional busy rejection, and shutdown uses
 * pendingTasks to call onCancelled on tasks still running after the first wait. Callers must
 * initialize before submitting; shutdown returns the object to the uninitialized state so it can
 * be initialized again.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private String name = "TaskExecutor.";
    private ThreadPoolExecutor executor = null;
    /**
     * Holds only started, unfinished tasks; null after a forced shutdown, which makes the listener
     * ignore later start and finish callbacks.
     */
    private List<Task> pendingTasks;
    /**
     * Task IDs start at 1; only touched inside the synchronized submitTask.
     */
    private int taskCounter = 1;
    private TaskListener listener;
    private AtomicInteger activeThreads;
    private int totalThreads;
    /**
     * Guards pendingTasks and the activeThreads updates; separate from the instance monitor so
     * pool threads in listener callbacks never need the monitor that shutdown holds while it waits
     * for them.
     */
    private final Object lock = new Object();

    private ThreadPoolExecutor createExecutor(final int positiveInt) {
        // Core and maximum size are equal and the queue is unbounded, so extra tasks queue rather
        // than spawn threads; core timeout lets threads idle for 60 seconds exit.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(positiveInt, positiveInt, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(this.name));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    private boolean initialized = false;

    private boolean rejectWhenBusy;

    private interface TaskListener {

        public void onStarted(TaskExecutor.Task task);

        public void onError(TaskExecutor.Task task, final int error);

        public void onFinished(TaskExecutor.Task task);

    }

    private class TaskListenerImpl implements TaskListener {
        @Override
        public void onStarted(TaskExecutor.Task task) {
            // Runs on the pool thread just before doWork, so activeThreads counts running tasks,
            // not queued ones.
            enqueueTask(task);
        }

        @Override
        public void onError(TaskExecutor.Task task, final int error) {
            Log2.logInfo(name, "Error executing task :" + task.getTaskId() + ". Error Code :" + error);
        }

        @Override
        public void onFinished(TaskExecutor.Task task) {
            removeTask(task);
        }
    }

    public static class Task implements Runnable {
        private int taskId;
        private TaskListener listener;
        private String logTag;
        private Runnable work = null;

        public Task() {
        }

        public Task(final Runnable run) {
            work = run;
        }

        private void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        private void setListener(TaskListener listener) {
            this.listener = listener;
        }

        private void setLogTag(final String tag) {
            this.logTag = tag;
        }

        private int getTaskId() {
            return taskId;
        }

        protected void doWork() {
            if (work != null) {
                work.run();
            }
        }

        public void onCancelled() {
            //for cleanup in subclass
        };

        @Override
        public void run() {
            // onStarted comes before doWork and onFinished sits in finally, so each started task
            // decrements the count once even if doWork throws; exceptions from doWork are logged
            // and reported with error code 0 instead of reaching the pool.
            try {
                if (listener != null) {
                    listener.onStarted(this);
                }
                doWork();
            } catch (Exception e) {
                Log2.logInfo(logTag, "Exception when executing task with ID :" + taskId, e);
                if (listener != null) {
                    listener.onError(this, 0);
                }
            } finally {
                try {
                    if (listener != null) {
                        listener.onFinished(this);
                    }
                } catch (Exception ex) {
                    Log2.logInfo(logTag, "Exception when completing task with ID :" + taskId, ex);
                }
            }
        }
    }

    private void enqueueTask(final Task task) {
        synchronized (lock) {
            // After a forced shutdown the task still runs but is no longer counted.
            if (pendingTasks == null) {
                Log2.logTrace(name, "Executor shutdown already. Could not execute task: " + task.getTaskId() + ". #Threads in use :" + activeThreads + ". #Total threads :" + totalThreads);
                return;
            }
            final int usedThreads = activeThreads.incrementAndGet();
            Log2.logTrace(name, "Executing task: " + task.getTaskId() + ". #Threads in use :" + usedThreads + ". #Total threads :" + totalThreads);
            pendingTasks.add(task);
        }

    }

    private void removeTask(final Task task) {
        synchronized (lock) {
            if (pendingTasks == null) {
                Log2.logTrace(name, "Executor shutdown already. Not removing task : " + task.getTaskId() + ". #Threads in use :" + activeThreads + ". #Total threads :" + totalThreads);
                return;
            }
            final int usedThreads = activeThreads.decrementAndGet();
            Log2.logTrace(name, "Finishing task: " + task.getTaskId() + ". #Threads in use :" + usedThreads + ". #Total threads :" + totalThreads);
            pendingTasks.remove(task);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {

        public static final AtomicInteger poolCounter = new AtomicInteger(0);
        private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

        public final AtomicInteger threadCounter = new AtomicInteger(0);
        private final String poolPrefix;

        public NamedThreadFactory(final String poolName) {
            // For TaskExecutor("Net") in the first pool made, threads are named
            // WP_1_TaskExecutor.Net_0, WP_1_TaskExecutor.Net_1 and so on.
            this.poolPrefix = "WP_" + poolCounter.incrementAndGet() + "_" + poolName + "_";
        }

        @Override
        public Thread newThread(final Runnable r) {
            Thread th = defaultFactory.newThread(r);
            String threadName = poolPrefix + threadCounter.getAndIncrement();
            th.setName(threadName);
            return th;
        }
    }

    public TaskExecutor(final String name) {
        this.name += name;
    }

    public synchronized void initialize(final int threads) {
        initializeWith(threads, null, false);
    }

    /**
     * Use the initialize() function above which does not take an executor.
     * @param threads The maximum number of threads available for this task executor.
     * @param executor A custom executor if available. Pass a null if creation is delegated to the Task Executor.
     * @param doRejectWhenBusy whether to reject when all threads are busy or not.
     */
    @Deprecated
    public synchronized void initializeWith(final int threads, final ThreadPoolExecutor executor, boolean doRejectWhenBusy) {
        // A second call is ignored, even with a different thread count or executor, until shutdown
        // resets the flag.
        if (initialized) {
            Log2.logTrace(name, "Task Executor already initialized. Skipping initialization");
            return;
        }

        // A supplied executor is used as is, so its own sizing applies while totalThreads still
        // reports the threads argument.
        this.executor = executor == null ? createExecutor(threads) : executor;
        this.totalThreads = threads;
        synchronized (lock) {
            this.pendingTasks = new ArrayList<Task>();
            this.activeThreads = new AtomicInteger(0);
        }
        this.listener = new TaskListenerImpl();
        this.initialized = true;
        this.rejectWhenBusy = doRejectWhenBusy;
    }

    public synchronized void shutdown(final long timeout, final long forceTimeout) {
        if (executor == null || executor.isShutdown()) {
            Log2.logWarn(name, "Executor Service was already shutdown");
            return;
        }

        executor.shutdown();
        try {
            executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log2.logDebug(name, "Interrupted waiting for Server termination", e);
        }

        // Only when tasks outlive the first wait: running tasks get onCancelled, then pendingTasks
        // is cleared so their later finish callbacks change nothing.
        if (!executor.isTerminated()) {
            synchronized (lock) {
                if (pendingTasks != null && !pendingTasks.isEmpty()) {
                    for (final Task task: pendingTasks) {
                        task.onCancelled();
                    }
                }
                pendingTasks = null;
            }
            try {
                // The second wait covers the rest of forceTimeout: timeout 2000 and forceTimeout
                // 5000 wait up to 3000 more milliseconds.
                executor.awaitTermination(forceTimeout - timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log2.logDebug(name, "Interrupted waiting for Server termination", e);
            }
        }

        // Dropped even if threads are still running, so a later initialize creates a fresh pool.
        executor = null;
        initialized = false;
    }

    public synchronized void submitTask(final Task task) {
        if (!initialized) {
            throw new IllegalStateException("Task Executor not initialized");
        }

        synchronized (lock) {
            // Only started tasks are counted, so with two threads busy a third submission throws,
            // while submissions made before earlier ones start all pass.
            if (rejectWhenBusy && activeThreads.get() >= totalThreads) {
                throw new RejectedExecutionException("No free threads for execution. #Threads in use :" + activeThreads.get() + ". #Total threads :" + totalThreads);
            }
        }

        task.setTaskId(taskCounter++);
        task.setListener(listener);
        task.setLogTag(name);

        Log2.logTrace(name, "Setting up task# " + task.getTaskId() + " to execute. #Threads in use :" + activeThreads.get() + ". #Total threads :" + totalThreads);
        executor.execute(task);
    }

    /**
     * Clears the queue of runnables in the executor before scheduling the runnable passed,
     * so only the last requested task is scheduled.
     * @param runnable
     */
    public synchronized void submitExclusive(final Runnable runnable) {
        if (runnable == null) {
            Log2.logTrace(name, "Cannot execute a null runnable");
            return;
        }

        // Only queued tasks are removed; tasks already running continue, and removed ones never
        // start, so they never touch the count.
        for (Runnable runnableTask : executor.getQueue()) {
            executor.remove(runnableTask);
            Log2.logTrace(name, "Clearing queue - removed task: " + runnableTask);
        }

        submit(runnable);
    }

    public synchronized void submit(final Runnable runnable) {
        submitTask(new Task(runnable));
    }
}
