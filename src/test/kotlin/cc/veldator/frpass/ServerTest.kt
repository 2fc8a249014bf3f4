package cc.veldator.frpass

import cc.veldator.frpass.api.FrPassProvider
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.io.TempDir
import standin.StandinServer
import java.io.File

/** Runs each test against the plug-in as the stand-in server enables it, in a fresh folder. */
abstract class ServerTest {
    @TempDir
    lateinit var root: File
    lateinit var server: StandinServer
    private var running = false

    val plugin get() = server.plugin as FrPass
    val api get() = FrPassProvider.get()
    val dataFolder get() = File(root, "plugins/FrPass")

    /** Override to change files in the data folder before the first start. */
    open fun prepare() {}

    @BeforeEach
    fun startServer() {
        prepare()
        start()
    }

    @AfterEach
    fun stopServer() = stop()

    fun start() {
        // A new server object each time over the same root, so the data folder and data.db carry
        // across restart.
        server = StandinServer(root)
        server.start()
        running = true
    }

    fun stop() {
        if (running) server.stop()
        running = false
    }

    fun restart() {
        stop()
        start()
    }
}
