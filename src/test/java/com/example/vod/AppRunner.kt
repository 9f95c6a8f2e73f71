package com.example.vod

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.test.platform.app.InstrumentationRegistry
import com.example.vod.StandIn.views
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.views.Keyboard
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Runs the app in its host, Robolectric, on a TV screen, out of touch mode as a TV is:
 * `-Dkeys="DOWN ENTER text:abc BACK"` plays remote-control keys (UP, DOWN, LEFT, RIGHT, ENTER, BACK, 0-9,
 * text:..., link:URL) on the window on top (a showing dialog, else MainActivity), then `-Dkeyfile=FILE` plays the
 * keys of each line appended to FILE while it runs, until a line `END`; `-Dlink=URL` starts the app with that
 * link. It lets the main looper and the app's background work run between keys, and after each key saves a PNG of
 * the windows (a dialog over the activity) under target/screens/ and prints the focused view, the visible texts
 * and any new toast. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    private lateinit var controller: ActivityController<MainActivity>
    private val screens = File("target/screens")
    private var index = 0
    private var toast: Toast? = null

    /** The showing dialog on top, if any. */
    private val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private val top: View get() = dialog?.window?.decorView ?: controller.get().window.decorView

    @Test
    fun run() {
        // Out of touch mode before the activity is built, so views that are focusable only outside
        // touch mode can take focus, as on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val link = System.getProperty("link")?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        // setup() runs create, start and resume, so the first screen is laid out; with no link the
        // intent is null and the app starts as its launcher starts it.
        controller = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        // Screens from an earlier run are cleared, so numbering starts again at 00.
        screens.apply { deleteRecursively(); mkdirs() }
        StandIn.settle(3000)
        show("start")
        // A key after which the app has finished ends the run; later keys and the key file are not
        // played.
        System.getProperty("keys", "").split(" ").filter { it.isNotBlank() }.forEach { if (!play(it)) return }
        val file = System.getProperty("keyfile")?.let { File(it) } ?: return
        var read = 0
        while (true) {
            // dropLast(1) drops the text after the last newline, so a line still being written is
            // played only once its newline arrives; a file not yet created reads as empty.
            val lines = if (file.exists()) file.readText().split("\n").dropLast(1) else emptyList()
            // read is the index of the next unplayed line; with none new, wait 500 ms and read the
            // whole file again.
            if (read == lines.size) StandIn.settle(500)
            else if (lines[read++].trim() == "END") return
            else if (lines[read - 1].split(" ").filter { it.isNotBlank() }.any { !play(it) }) return
        }
    }

    /** Plays [key] and shows the result; false once the app has finished. */
    private fun play(key: String): Boolean {
        when {
            key.startsWith("link:") -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(key.removePrefix("link:"))))
            key.startsWith("text:") -> type(key.removePrefix("text:"))
            else -> {
                // "ENTER" becomes KEYCODE_DPAD_CENTER, "5" becomes KEYCODE_5, and "UP" becomes
                // KEYCODE_DPAD_UP.
                val code = KeyEvent.keyCodeFromString(
                    if (key == "ENTER") "KEYCODE_DPAD_CENTER" else if (key.length == 1) "KEYCODE_$key"
                    else if (key == "BACK") "KEYCODE_BACK" else "KEYCODE_DPAD_$key"
                )
                // The window is taken before dispatch, since the key may open or close a dialog;
                // any focus move below applies to the window that got the key.
                val window = top
                val now = SystemClock.uptimeMillis()
                // Only the down event's result decides whether a view took the key.
                val handled = dispatch(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
                dispatch(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
                // What the window does with a D-pad key no view took: move the focus that way.
                val direction = mapOf("UP" to View.FOCUS_UP, "DOWN" to View.FOCUS_DOWN, "LEFT" to View.FOCUS_LEFT, "RIGHT" to View.FOCUS_RIGHT)[key]
                // At an edge focusSearch finds nothing, and focus stays where it was.
                if (!handled && direction != null) window.findFocus()?.let { it.focusSearch(direction)?.requestFocus(direction) }
            }
        }
        // The app's background work gets up to 3 s to finish before the screen is saved.
        StandIn.settle(3000)
        show(key)
        return !controller.get().isFinishing
    }

    /**
     * A showing dialog takes the keys, as the window on top would.
     */
    private fun dispatch(event: KeyEvent): Boolean = dialog?.dispatchKeyEvent(event) ?: controller.get().dispatchKeyEvent(event)

    /**
     * Types [text]: on a page with the app's on-screen Keyboard, presses its key of each character, switching its
     * layout (language, then symbols) until the key shows; elsewhere sends the characters as key events.
     */
    private fun type(text: String) {
        val keyboard = views(top).firstOrNull { it is Keyboard && it.isShown } as Keyboard?
        if (keyboard == null) {
            // getEvents returns null for text the virtual key map cannot type, and then nothing is
            // sent.
            KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())?.forEach { dispatch(it) }
            return
        }
        text.forEach { c ->
            for (attempt in 0..4) {
                // Space is the first child of the space row and not a CharKeyView.
                val key = if (c == ' ') keyboard.linearLayoutSpace.getChildAt(0)
                else views(keyboard).firstOrNull { it is Keyboard.CharKeyView && it.char == c }
                if (key != null) {
                    key.requestFocus()
                    key.performClick()
                    break
                }
                // Only a Text keyboard has layouts to switch. Attempts 0–2 press the language key
                // and 3–4 the symbols key; a character no layout shows is skipped.
                if (keyboard.type != Keyboard.KeyBoardType.Text) break
                (if (attempt < 3) keyboard.languageKey else keyboard.symboleKey).performClick()
            }
            // The app gets 100 ms to handle each key press.
            StandIn.settle(100)
        }
    }

    private fun show(key: String) {
        val root = controller.get().window.decorView
        // createBitmap throws for a zero size, which a window that is not laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // The dialog's window over the activity's, dimmed behind and placed by its gravity.
        dialog?.window?.let { window ->
            val decor = window.decorView
            val place = Rect()
            // The dialog's window is placed inside the activity's bounds by its gravity, then
            // moved by x and y.
            Gravity.apply(window.attributes.gravity, decor.width, decor.height, Rect(0, 0, root.width, root.height), window.attributes.x, window.attributes.y, place)
            // A dimAmount of 0..1 becomes alpha 0..255, so 0.6 gives 153.
            canvas.drawColor(Color.argb((window.attributes.dimAmount * 255).toInt(), 0, 0, 0))
            canvas.translate(place.left.toFloat(), place.top.toFloat())
            decor.draw(canvas)
        }
        // Index 3 with "text:abc" gives "03-text_abc.png"; the key part is cut to 40 characters.
        val file = File(screens, String.format("%02d-%s.png", index, key.replace(Regex("[^A-Za-z0-9]"), "_").take(40)))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[${index++} $key] screen: ${file.path}")
        println("  focused: ${top.findFocus()?.let { describe(it) }}")
        println("  texts: " + texts(root).joinToString(" | "))
        dialog?.let { println("  dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
        if (controller.get().isFinishing) println("  the app has finished")
        // The latest toast stays the latest until another one shows, so only a toast not yet
        // printed is printed.
        ShadowToast.getLatestToast()?.takeIf { it !== toast }?.let { toast = it; println("  toast: " + ShadowToast.getTextOfLatestToast()) }
    }

    private fun describe(view: View): String {
        // A lookup for an id with no resource entry throws, and the view is then described without
        // "#name".
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        return view.javaClass.simpleName + (id?.let { "#$it" } ?: "") + ((view as? TextView)?.text?.let { " \"$it\"" } ?: "") +
            ((view as? Keyboard.CharKeyView)?.let { " '${it.char}'" } ?: "") + (view.contentDescription?.let { " ($it)" } ?: "")
    }

    private fun texts(view: View): List<String> = when {
        // isShown is false if the view or any of its ancestors is hidden, so hidden subtrees add
        // no texts.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
