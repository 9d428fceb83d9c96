/*
 * These tests launch the JDo3a MIDlet on MicroEmulator's headless device with an in-memory record
 * store, then drive its reader canvas directly. Keys go in through keyPressed, and menu commands
 * are taken from the canvas by reflection and passed to the MIDlet's commandAction. Results are
 * read from the reader's fields (state, currentPage, pageStarts, textData), from alerts on the
 * display, and from pixels of the canvas painted into an offscreen Image. current() waits on the
 * display's serial queue so that screen changes made by commands can be checked. One test assigns
 * the static QuranCanvas.textData and reruns initLayout, and another renames the data file and
 * calls start() again.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

/*
 * Each test starts JDo3a on MicroEmulator's headless device, as the phone starts it
 */

public class JDo3aTest {

    /**
     * start() sets this before each test from the MIDlet the emulator launched; reader is that
     * MIDlet's canvas, which all the tests drive.
     */
    JDo3a midlet;
    QuranCanvas reader;

    @Before
    public void start() {
        // The system class loader lets the cast to JDo3a on the next line match the test's own
        // class, and "--rms memory" keeps bookmarks in memory.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "JDo3a"});
        midlet = (JDo3a) MIDletBridge.getCurrentMIDlet();
        reader = midlet.reader;
    }

    // Presses the key of a game action such as Canvas.LEFT
    void press(int gameAction) {
        // The game action is first turned into this device's key code, so the canvas gets the code
        // a real key would send.
        reader.keyPressed(reader.getKeyCode(gameAction));
    }

    // Picks the canvas's menu command with this label
    void pick(String label) throws Exception {
        // getCommands is reached through reflection with setAccessible; a matching command is then
        // fired through commandAction as if chosen from the menu.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(reader)) {
            if (((Command) c).getLabel().equals(label)) {
                midlet.commandAction((Command) c, reader);
                return;
            }
        }
        // Reached only when no command has the label, so a misspelt label fails the test instead
        // of passing silently.
        fail("no command " + label);
    }

    // The current screen once the display's pending events have run
    Displayable current() throws Exception {
        // callSerially runs the Runnable after display events queued before it, so once the latch
        // opens a screen set by a command is current; five seconds bounds the wait.
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return midlet.display.getCurrent();
    }

    /**
     * Fails unless the current screen is an Alert, then returns its text, such as the bookmark
     * messages checked below.
     */
    String alertText() throws Exception {
        Displayable d = current();
        assertTrue("an alert is shown", d instanceof Alert);
        return ((Alert) d).getString();
    }

    /**
     * Paints into an offscreen image the size of the canvas, calling paint directly, so pixels can
     * be sampled without a real screen.
     */
    Image paint() {
        Image screen = Image.createImage(reader.getWidth(), reader.getHeight());
        reader.paint(screen.getGraphics());
        return screen;
    }

    /**
     * The mask drops the alpha byte, so results compare with plain RGB values such as 0xffffff for
     * white.
     */
    int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    // Whether any pixel of the area is not white
    boolean inked(Image screen, int x, int y, int width, int height) {
        // The scan length equals the area width, so row r of the area starts at rgb[r * width].
        int[] rgb = new int[width * height];
        screen.getRGB(rgb, 0, width, x, y, width, height);
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xffffff) != 0xffffff)
                return true;
        return false;
    }

    @Test
    public void startShowsSplashThenReaderWithScrollBar() throws Exception {
        // Right after start the reader is already current but in state 0, the splash; FIRE moves
        // it to state 1.
        assertSame(reader, current());
        assertEquals(0, reader.state);
        // The splash placeholder is centred on white.
        Image splash = paint();
        assertEquals(0xffffff, pixel(splash, 1, 1));
        assertTrue(pixel(splash, reader.getWidth() / 2, reader.getHeight() / 2) != 0xffffff);
        press(Canvas.FIRE);
        assertEquals(1, reader.state);
        // The scroll bar's thumb sits at the top of the left strip on the first page.
        Image page = paint();
        int h = reader.getHeight();
        // Black at x 3 means the thumb covers that point: near the top on page 0 and near the
        // bottom, at h - 4, on the last page.
        assertEquals(0, pixel(page, 3, 3));
        assertTrue(pixel(page, 3, h - 4) != 0);
        reader.goToLastPage();
        page = paint();
        assertTrue(pixel(page, 3, 3) != 0);
        assertEquals(0, pixel(page, 3, h - 4));
    }

    @Test
    public void textIsReadWholeFromAStreamThatGivesItInParts() throws Exception {
        // The reader class is loaded again, by a loader whose resource streams give 100 bytes a read
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            // Only QuranCanvas is defined here, from its class file; every other class comes from
            // the parent loader.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("QuranCanvas"))
                    return super.loadClass(name, resolve);
                try {
                    // Because this loader defines the class, the new QuranCanvas gets its
                    // resources through the throttled getResourceAsStream below.
                    byte[] code = Files.readAllBytes(new File("target/classes/QuranCanvas.class").toPath());
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Caps every read at 100 bytes, so a reader that takes one read as the
                        // whole file ends up with only part of the text.
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        };
        Class<?> canvas = loader.loadClass("QuranCanvas");
        canvas.getConstructor(Display.class).newInstance(midlet.display);
        // The reloaded class has its own static textData, compared here with the one loaded
        // normally when the emulator started.
        assertArrayEquals(QuranCanvas.textData, (byte[]) canvas.getField("textData").get(null));
    }

    @Test
    public void everyPageOfTheTextPaintsGlyphs() {
        // pageStarts[0] serves as the index of the last page, so pages run from 0 to it inclusive.
        assertTrue("several pages", reader.pageStarts[0] > 0);
        press(Canvas.FIRE);
        for (int p = 0; p <= reader.pageStarts[0]; p++) {
            reader.currentPage = p;
            // The strip from y 6 to 22, right of x 10, counts as the first text line; any
            // non-white pixel there counts as a glyph.
            assertTrue("page " + p + " has text on its first line", inked(paint(), 10, 6, reader.getWidth() - 10, 16));
        }
    }

    @Test
    public void anyKeyLeavesSplashAndCommandsWaitForIt() throws Exception {
        // Commands given during the splash leave the page at 0 and the reader on screen with no
        // alert; then a key other than FIRE still leaves the splash.
        pick("Goto End");
        pick("Save Bookmark 1");
        assertEquals(0, reader.currentPage);
        assertSame(reader, current());
        press(Canvas.GAME_A);
        assertEquals(1, reader.state);
    }

    @Test
    public void arrowKeysPageWithinTheText() {
        int last = reader.pageStarts[0];
        press(Canvas.FIRE);
        // UP on page 0 stays put; LEFT and DOWN each go one page forward and RIGHT and UP one page
        // back, so 0, 1, 2, 1, 0.
        press(Canvas.UP);
        assertEquals(0, reader.currentPage);
        press(Canvas.LEFT);
        press(Canvas.DOWN);
        assertEquals(2, reader.currentPage);
        press(Canvas.RIGHT);
        assertEquals(1, reader.currentPage);
        press(Canvas.UP);
        assertEquals(0, reader.currentPage);
        reader.currentPage = last;
        press(Canvas.DOWN);
        assertEquals(last, reader.currentPage);
    }

    // Writes letters (205), each followed by the given number of marks
    void marked(ByteArrayOutputStream text, int letters, int marks) {
        // Marks run 0xF1, 0xF2 and so on, and each letter takes 1 + marks bytes; for example 20
        // letters with 2 marks give 60 bytes.
        for (int i = 0; i < letters; i++) {
            text.write(205);
            for (int m = 0; m < marks; m++)
                text.write(0xF1 + m);
        }
    }

    @Test
    public void linesFullOfMarksArePagedAsTheyAreDrawn() {
        // The byte counts in this test are chosen for a screen width of 176.
        assertEquals("a line buffer of 54 bytes", 176, reader.getWidth());
        press(Canvas.FIRE);
        // 60 bytes of marked letters take two lines, then lines of 1 to 6 letters follow.
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        marked(text, 20, 2);
        for (int k = 1; k <= 6; k++) {
            text.write('\n');
            marked(text, k, 0);
        }
        text.write(0);
        QuranCanvas.textData = text.toByteArray();
        // initLayout is run again after textData is replaced, so pages are laid out from the new
        // bytes.
        reader.initLayout();
        // Page 0 has room for the lines of 1 to 4 letters, so page 1 begins with 5 letters.
        reader.currentPage = 1;
        Image page = paint();
        // Ink between x 133 and 139 but none between 125 and 131 on the first line shows that page
        // 1 starts with the 5-letter line.
        assertTrue(inked(page, 133, 6, 6, 16));
        assertFalse(inked(page, 125, 6, 6, 16));
        // 53 bytes of marked words, then a marker word that is wrapped after its marker
        text.reset();
        // 24 bytes, a space, 24 bytes, 3 bytes and a space make the 53; the word after them begins
        // with byte 1 and '5'.
        marked(text, 6, 3);
        text.write(' ');
        marked(text, 6, 3);
        marked(text, 1, 2);
        text.write(' ');
        text.write(1);
        text.write('5');
        marked(text, 5, 0);
        text.write(0);
        QuranCanvas.textData = text.toByteArray();
        reader.initLayout();
        reader.currentPage = 0;
        // Ink on the second line, at y 30, shows that the wrapped word was drawn on the next line.
        assertTrue(inked(paint(), 10, 30, reader.getWidth() - 10, 16));
    }

    @Test
    public void gotoEndAndStart() throws Exception {
        press(Canvas.FIRE);
        pick("Goto End");
        // Goto End lands on pageStarts[0], the index these tests treat as the last page.
        assertEquals(reader.pageStarts[0], reader.currentPage);
        pick("Goto Start");
        assertEquals(0, reader.currentPage);
    }

    @Test
    public void savedBookmarkIsReachedByMenuAndKey() throws Exception {
        press(Canvas.FIRE);
        press(Canvas.LEFT);
        press(Canvas.LEFT);
        pick("Save Bookmark 2");
        assertEquals("Bookmark 2 is set.", alertText());
        RecordStore rs = RecordStore.openRecordStore("Do3aBookmark", false);
        // Saving page 2 in slot 2 writes record 2 of the store Do3aBookmark as the bytes 0, 2, 0.
        assertArrayEquals(new byte[] {0, 2, 0}, rs.getRecord(2));
        rs.closeRecordStore();
        pick("Goto End");
        pick("Goto Bookmark 2");
        assertEquals(2, reader.currentPage);
        pick("Goto End");
        // Key 2 on its own jumps to bookmark 2, as the menu command does.
        reader.keyPressed(Canvas.KEY_NUM2);
        assertEquals(2, reader.currentPage);
        // On a phone where key 2 is also UP; the device outlives this test, so the button goes again
        Vector buttons = DeviceFactory.getDevice().getButtons();
        buttons.insertElementAt(new J2SEButton(20002, "UP", null, Canvas.KEY_NUM2, null, null, null, false), 0);
        try {
            // With getGameAction reporting UP for key 2, the press must still reach bookmark 2
            // rather than page up.
            assertEquals(Canvas.UP, reader.getGameAction(Canvas.KEY_NUM2));
            pick("Goto End");
            reader.keyPressed(Canvas.KEY_NUM2);
            assertEquals(2, reader.currentPage);
        } finally {
            buttons.removeElementAt(0);
        }
    }

    @Test
    public void unsetBookmarkIsAnError() throws Exception {
        press(Canvas.FIRE);
        press(Canvas.LEFT);
        // Without the record store
        pick("Goto Bookmark 3");
        assertEquals("Bookmark 3 not set!", alertText());
        assertEquals(1, reader.currentPage);
        // With the store, but slot 3 never saved
        pick("Save Bookmark 1");
        reader.keyPressed(Canvas.KEY_NUM3);
        assertEquals("Bookmark 3 not set!", alertText());
        assertEquals(1, reader.currentPage);
    }

    @Test
    public void aboutShowsTheIcon() throws Exception {
        pick("About");
        Alert about = (Alert) current();
        assertEquals("About", about.getTitle());
        assertNotNull(about.getImage());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // A running MIDlet has a context in the bridge; after Exit it has none.
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        pick("Exit");
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void missingDataShowsNoData() throws Exception {
        File data = new File("target/classes/data/do3a.dat");
        File hidden = new File("target/do3a.dat.hidden");
        // The data file is moved aside and start() is run again, so a new MIDlet loads without it;
        // the rename back sits in finally so later tests still find the file.
        assertTrue(data.renameTo(hidden));
        try {
            start();
        } finally {
            assertTrue(hidden.renameTo(data));
        }
        assertNull(QuranCanvas.textData);
        press(Canvas.FIRE);
        // "No data.." is written at the top left, where the scroll bar would be.
        Image screen = paint();
        // White at mid-height in the left strip shows no scroll bar is drawn, while the top-left
        // 40 by 12 area holds the message.
        assertEquals(0xffffff, pixel(screen, 3, reader.getHeight() / 2));
        assertTrue(inked(screen, 0, 0, 40, 12));
    }

    @Test
    public void shapeCharPicksJoiningForms() {
        // A one-element array receives whether the character joins; null is passed where that is
        // not checked.
        boolean[] joins = new boolean[1];
        // 205 between joining letters, with only the next one joining, with only the previous one
        assertEquals(206, reader.shapeChar(1, new byte[] {(byte) 205, (byte) 205, (byte) 205, 0}, joins));
        assertTrue(joins[0]);
        assertEquals(204, reader.shapeChar(1, new byte[] {' ', (byte) 205, (byte) 205, 0}, joins));
        assertEquals(207, reader.shapeChar(1, new byte[] {(byte) 205, (byte) 205, ' ', 0}, joins));
        assertFalse(joins[0]);
        // A 220 pair becomes 238 and its second letter's pair form
        byte[] pair = {' ', (byte) 220, (byte) 175, 0};
        assertEquals(238, reader.shapeChar(1, pair, null));
        assertEquals(237, reader.shapeChar(2, pair, null));
        // A mark between joining letters reports the join, except mark 240
        assertEquals(0xF1, reader.shapeChar(1, new byte[] {(byte) 205, (byte) 0xF1, (byte) 205, 0}, joins));
        assertTrue(joins[0]);
        assertEquals(240, reader.shapeChar(1, new byte[] {(byte) 205, (byte) 240, (byte) 205, 0}, joins));
        assertFalse(joins[0]);
    }
}
