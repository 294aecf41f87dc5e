/*
 * Runs suppliers in parallel and waits until every one has finished, discarding their results.
 * Each task goes to CompletableFuture.supplyAsync, which uses the common ForkJoinPool, and allOf
 * then joins them all.
 */
package np.module.system.util;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

/** 多线程并发执行任务 */
public final class MultiThreadExecutor {

    private MultiThreadExecutor() {
    }

    /**
     * 并发执行全部任务，全部完成后返回；任务抛出的异常抛给调用方
     */
    public static <T> void executeTasks(List<Supplier<T>> tasks) {
        try {
            // allOf completes only once every future has completed, even when one fails early; an
            // empty list returns at once.
            CompletableFuture.allOf(tasks.stream().map(CompletableFuture::supplyAsync).toArray(CompletableFuture[]::new)).join();
        } catch (CompletionException e) {
            // A failing task surfaces as a CompletionException; a RuntimeException cause is
            // rethrown so callers see its own type, while any other cause, such as an Error, stays
            // wrapped.
            throw e.getCause() instanceof RuntimeException cause ? cause : e;
        }
    }
}
