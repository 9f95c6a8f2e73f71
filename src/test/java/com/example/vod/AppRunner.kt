package com.example.vod

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.vod.pages.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Runs the app in its host, Robolectric, on a TV screen: `-Dkeys="DOWN ENTER text:abc BACK"` plays
 * remote-control keys (UP, DOWN, LEFT, RIGHT, ENTER, BACK, 0-9, text:...) on MainActivity, lets the
 * main looper and the app's background work run between keys, and after each key saves a PNG of the
 * window under target/screens/ and prints the focused view and the visible texts. Not a test: the
 * README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
        val keys = System.getProperty("keys", "").split(" ").filter { it.isNotBlank() }
        StandIn.settle(3000)
        show(activity, screens, 0, "start")
        keys.forEachIndexed { i, key ->
            if (key.startsWith("text:")) {
                KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
                    .getEvents(key.removePrefix("text:").toCharArray())
                    ?.forEach { activity.dispatchKeyEvent(it) }
            } else {
                val code = KeyEvent.keyCodeFromString(
                    if (key == "ENTER") "KEYCODE_DPAD_CENTER" else if (key.length == 1) "KEYCODE_$key"
                    else if (key == "BACK") "KEYCODE_BACK" else "KEYCODE_DPAD_$key"
                )
                val now = SystemClock.uptimeMillis()
                val handled = activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
                activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
                // What the window does with a D-pad key no view took: move the focus that way.
                val direction = mapOf("UP" to View.FOCUS_UP, "DOWN" to View.FOCUS_DOWN, "LEFT" to View.FOCUS_LEFT, "RIGHT" to View.FOCUS_RIGHT)[key]
                if (!handled && direction != null) activity.window.decorView.findFocus()?.let { it.focusSearch(direction)?.requestFocus(direction) }
            }
            StandIn.settle(3000)
            show(activity, screens, i + 1, key)
        }
    }

    private fun show(activity: MainActivity, dir: File, index: Int, key: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(dir, String.format("%02d-%s.png", index, key.replace(Regex("[^A-Za-z0-9]"), "_")))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val focus = root.findFocus()
        println("[$index $key] screen: ${file.path}")
        println("  focused: ${focus?.let { describe(it) }}")
        println("  texts: " + texts(root).joinToString(" | "))
    }

    private fun describe(view: View): String {
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        return view.javaClass.simpleName + (id?.let { "#$it" } ?: "") + ((view as? TextView)?.text?.let { " \"$it\"" } ?: "")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
