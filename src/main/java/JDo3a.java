/*
 * Sets up a MIDlet whose only screen is a QuranCanvas, attaches ten menu commands to it and routes
 * each selection to a matching canvas method. The constructor builds the commands, creates the
 * canvas with this MIDlet's Display and registers itself as the listener. startApp shows the
 * canvas before calling initLayout. commandAction compares the chosen command by reference and
 * returns after the first match, so one selection runs at most one action.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class JDo3a extends MIDlet implements CommandListener {
    
    public Display display;
    public QuranCanvas reader = null;
    
    /**
     * These fields are matched by identity in commandAction, so a new Command with the same label
     * would not be recognised.
     */
    private Command exitCommand, gotoBookmark1, gotoBookmark2, gotoBookmark3,
        saveBookmark1, saveBookmark2, saveBookmark3,
         gotoStart, gotoEnd, aboutCommand;
    
    public JDo3a() {
        // In MIDP a lower priority value means more important, so the bookmark commands with
        // values 2 to 7 rank ahead of Goto Start and Goto End with 8 and 9.
        gotoBookmark1 = new Command("Goto Bookmark 1", Command.SCREEN, 2);
        gotoBookmark2 = new Command("Goto Bookmark 2", Command.SCREEN, 3);
        gotoBookmark3 = new Command("Goto Bookmark 3", Command.SCREEN, 4);
        saveBookmark1 = new Command("Save Bookmark 1", Command.SCREEN, 5);
        saveBookmark2 = new Command("Save Bookmark 2", Command.SCREEN, 6);
        saveBookmark3 = new Command("Save Bookmark 3", Command.SCREEN, 7);
        gotoStart = new Command("Goto Start", Command.SCREEN, 8);
        gotoEnd = new Command("Goto End", Command.SCREEN, 9);
        aboutCommand = new Command("About", Command.HELP, 30);
        
        // The Display is fetched before the canvas is built because the canvas constructor takes
        // it.
        display = Display.getDisplay(this);
        
        reader = new QuranCanvas(display);
        
        exitCommand = new Command("Exit", Command.EXIT, 99);
        
        reader.addCommand(exitCommand);
        reader.addCommand(gotoBookmark1);
        reader.addCommand(gotoBookmark2);
        reader.addCommand(gotoBookmark3);
        reader.addCommand(saveBookmark1);
        reader.addCommand(saveBookmark2);
        reader.addCommand(saveBookmark3);
        reader.addCommand(gotoStart);
        reader.addCommand(gotoEnd);
        reader.addCommand(aboutCommand);
        
        // Without this registration, selections on the canvas would never reach commandAction.
        reader.setCommandListener(this);
    }
    
    public final void startApp() throws MIDletStateChangeException {
        // startApp runs again when the MIDlet resumes after pauseApp, so both steps repeat on
        // every resume.
        display.setCurrent(reader);
        reader.initLayout();
    }
    
    public final void pauseApp() {
    }
    
    /**
     * Exit calls notifyDestroyed directly, and the platform does not call destroyApp in that case.
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
    
    public final void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            notifyDestroyed();
            return;
        }
        if (c == gotoStart) {
            // reader is public and could be set to null from outside, and each branch then does
            // nothing but return.
            if (reader != null)
                reader.goToFirstPage();
            return;
        }
        if (c == gotoEnd) {
            if (reader != null)
                reader.goToLastPage();
            return;
        }
        // Slots are numbered 1 to 3, and the goto and save commands for the same slot pass the
        // same number.
        if (c == gotoBookmark1) {
            if (reader != null)
                reader.loadBookmark(1);
            return;
        }
        if (c == gotoBookmark2) {
            if (reader != null)
                reader.loadBookmark(2);
            return;
        }
        if (c == gotoBookmark3) {
            if (reader != null)
                reader.loadBookmark(3);
            return;
        }
        if (c == saveBookmark1) {
            if (reader != null)
                reader.saveBookmark(1);
            return;
        }
        if (c == saveBookmark2) {
            if (reader != null)
                reader.saveBookmark(2);
            return;
        }
        if (c == saveBookmark3) {
            if (reader != null)
                reader.saveBookmark(3);
            return;
        }
        // A command that matches none of these branches falls through and is ignored.
        if (c == aboutCommand) {
            if (reader != null)
                reader.showAbout();
            return;
        }
    }
}
