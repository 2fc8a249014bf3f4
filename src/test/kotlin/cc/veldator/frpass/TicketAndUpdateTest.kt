/*
 * Tests the premium ticket item and the update checker against a local HTTP server, which prepare
 * starts and writes into config.yml before the plug-in starts. Every request gets the current
 * latest string as its body, and served counts the answers, so a test can wait for the check that
 * follows a restart.
 */
package cc.veldator.frpass

import com.sun.net.httpserver.HttpServer
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import standin.StandinServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

class TicketAndUpdateTest : ServerTest() {
    @Volatile
    private var latest = "9.9.9"
    private val served = AtomicInteger()
    /**
     * Port 0 takes a free port, which prepare reads back for the URL.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    override fun prepare() {
        http.createContext("/") { exchange ->
            val body = latest.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            served.incrementAndGet()
        }
        http.start()
        dataFolder.mkdirs()
        File(dataFolder, "config.yml").writeText(
            "update-checker:\n  url: http://127.0.0.1:${http.address.port}/v\n  download-link: https://dl.test/frpass\n"
        )
    }

    @AfterEach
    fun stopHttp() = http.stop(0)

    @Test
    fun ticketUnlocksPremiumOnce() {
        val alex = server.join("Alex")
        val hand = alex.inventory
        hand.setItemInMainHand(ItemStack(Material.PAPER)) // plain paper is no ticket
        server.use("Alex")
        assertFalse(api.isPremium(alex.uniqueId))
        hand.setItemInMainHand(null)
        // Puts 2 tickets into the empty main hand.
        api.giveTicket(alex, 2)
        assertEquals(Material.PAPER to 2, hand.itemInMainHand.type to hand.itemInMainHand.amount)
        assertEquals("Premium Pass Ticket", StandinServer.plain(hand.itemInMainHand.itemMeta.displayName()!!))
        // Using a ticket grants premium and takes one: 2 becomes 1; using another with premium
        // refuses and keeps it.
        server.use("Alex")
        assertTrue(api.isPremium(alex.uniqueId))
        assertEquals(1, hand.itemInMainHand.amount)
        server.use("Alex")
        assertEquals(1, hand.itemInMainHand.amount)
        assertEquals(listOf("You unlocked the premium pass!", "You already have the premium pass."), alex.messages)
        restart()
        server.join("Alex")
        assertTrue(api.isPremium(alex.uniqueId))
    }

    @Test
    fun updateNoticeForOpsWhenVersionDiffers() {
        val end = System.currentTimeMillis() + 5000
        // The check runs in the background; waits up to 5 s for it to see 9.9.9 differ from the
        // plug-in version.
        while (!plugin.updateChecker.updateAvailable && System.currentTimeMillis() < end) Thread.sleep(20)
        val notice = "A new FrPass version is available: https://dl.test/frpass"
        assertTrue(notice in server.join("Op", true).messages)
        assertTrue(server.join("Bob").messages.isEmpty())
        // Serving the plug-in's own version makes the next check find no update.
        latest = plugin.description.version
        restart()
        // end keeps the deadline from the first wait; 2 answers mean one check per start.
        while (served.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(300) // the answer was served; let the check compare it
        assertEquals(2, served.get())
        assertTrue(server.join("Op", true).messages.isEmpty())
    }
}
