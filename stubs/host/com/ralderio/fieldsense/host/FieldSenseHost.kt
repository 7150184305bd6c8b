// Host stand-in: the start command's entry point; starts the replacement servers and the app, prints the texts on screen and writes target/screen.png.
package com.ralderio.fieldsense.host

import com.ralderio.fieldsense.server.ReplacementServers
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FieldSenseHost {

    @Test
    fun start() {
        ReplacementServers.start()
        val activity = AndroidHost.launch()
        println("== ${activity.javaClass.simpleName}")
        AndroidHost.texts(activity).forEach { println(it) }
        AndroidHost.opened.forEach { println("opened: ${it.data}") }
        AndroidHost.screenshot(File("target/screen.png"), activity)
    }
}
