package command

import app.arena.script.ScriptArenaActor
import kotlin.reflect.KClass

/**
 * Runs a script's commands one after another from the script's tick. Commands inserted while a
 * tick runs wait in [getDelayed] and run next, before the commands queued earlier. When nothing is
 * left the script is asked to think, which may queue more.
 */
class CommandProcessor(private val script: ScriptArenaActor) {
    private val commands = ArrayList<ActorState>()
    private val running = ArrayList<ActorState>()
    private val delayed = ArrayList<ActorState>()
    private var processing = false
    private var disposed = false

    fun getCommands(): MutableList<ActorState> = commands

    fun getRunning(): List<ActorState> = running

    fun getDelayed(): MutableList<ActorState> = delayed

    fun isProcessing(): Boolean = processing

    fun isEmpty(): Boolean = commands.isEmpty() && running.isEmpty()

    fun getCurrentStateClass(): KClass<out ActorState>? = running.firstOrNull()?.let { it::class }

    fun add(cmd: ActorState) {
        commands.add(cmd)
    }

    fun addAll(index: Int, list: List<ActorState>) {
        commands.addAll(index, list)
    }

    fun insert(cmd: ActorState) {
        delayed.add(cmd)
    }

    /**
     * Starts the first queued command at once, without waiting for the next tick.
     */
    fun start() {
        if (disposed || running.isNotEmpty()) return
        val wasProcessing = processing
        processing = true
        try {
            startNext()
        } finally {
            processing = wasProcessing
        }
    }

    fun tick(dt: Float) {
        if (disposed) return
        processing = true
        try {
            while (!disposed) {
                val current = running.firstOrNull()
                if (current != null) {
                    if (current.isCancelled()) {
                        current.finish()
                    } else {
                        current.tick(dt)
                    }
                    if (!current.isFinished) break
                    continue
                }
                if (startNext()) continue
                // A think that queues nothing leaves the script waiting for the next tick; one that
                // keeps queueing instant commands is stopped by the script's loop guard.
                script.think()
                if (!startNext()) break
            }
        } finally {
            processing = false
        }
    }

    /**
     * Moves the inserted commands to the front of the queue and starts the first one. Returns false
     * when nothing was queued.
     */
    private fun startNext(): Boolean {
        flushDelayed()
        if (disposed || commands.isEmpty()) return false
        val cmd = commands.removeAt(0)
        running.add(cmd)
        cmd.getOnFinish().subscribe { onFinish(it) }
        if (cmd.isCancelled()) {
            cmd.finish()
        } else {
            cmd.launch(script)
        }
        return true
    }

    private fun flushDelayed() {
        if (delayed.isEmpty()) return
        commands.addAll(0, delayed)
        delayed.clear()
    }

    private fun onFinish(cmd: ActorState) {
        if (!running.remove(cmd)) return
        if (!disposed) {
            script.onCommandFinish(cmd)
        }
    }

    /**
     * Drops the queued commands and cancels the running one; the processor stays usable.
     */
    fun reset() {
        commands.clear()
        delayed.clear()
        cancelRunning()
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        commands.clear()
        delayed.clear()
        cancelRunning()
    }

    private fun cancelRunning() {
        for (cmd in ArrayList(running)) {
            cmd.setCancelled(true)
            cmd.finish()
        }
        running.clear()
    }
}
