/*
 * Stage fractions live in a map guarded by the instance lock. A stage that reports again replaces
 * its fraction, and reset starts a new job.
 */
package app.layout

/**
 * The progress of a job of several stages: each stage reports its progress against its own
 * maximum, and the job's progress is the mean of the stages reported so far, from 0 to 1.
 */
class ProgressTracker {
    private val stages = HashMap<Int, Float>()

    @Synchronized
    fun setStageProgress(stageIndex: Int, maxSize: Long, progress: Long) {
        // 50 of 200 gives 0.25; a maxSize of zero or less gives 0.
        stages[stageIndex] = if (maxSize > 0) (progress.toFloat() / maxSize).coerceIn(0f, 1f) else 0f
    }

    @Synchronized
    fun getProgress(): Float = if (stages.isEmpty()) 0f else stages.values.sum() / stages.size

    @Synchronized
    fun reset() {
        stages.clear()
    }
}
