/*
 * Answers the installer's windows from a daemon thread. Every 300 ms, for up to 100 seconds, it
 * builds each showing dialog's or frame's text from its title and visible labels, text and
 * buttons. It runs the first rule, in the order the rules were added, whose text matches. It then
 * records the text, so a window is answered again only after its text changes or after it has been
 * hidden. When time runs out it prints "STUCK AT" for each window still showing and exits with
 * code 99. The helpers act on the event thread and set acted, which decides what text watch
 * records.
 */
package com.lanlaza.it;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Runs inside the installer's own JVM (a test driver's main) and answers its windows as a user
 * would: each window that shows is printed as "WINDOW: <title> | <text>" and handled by the
 * first rule whose text matches (again when its text changes).
 */
public class Gui {
    /**
     * Each rule is a pair: a predicate, then an action. on adds rules through the synchronized
     * list, while watch iterates under that list's lock.
     */
    private static final List<Object[]> RULES = Collections.synchronizedList(new ArrayList<>());
    /** Set when a rule's action touched the window; a rule that did nothing keeps the text it matched. */
    private static volatile boolean acted;

    public static void on(String textContains, Consumer<Window> action) {
        // Array elements are Objects, so the cast gives the lambda its target type.
        RULES.add(new Object[] {(Predicate<Window>) w -> text(w).contains(textContains), action});
    }

    /** Starts answering, then runs the installer's start with the given arguments. */
    public static void start(String[] args) throws Exception {
        // Loads the class named VersionCheck from the default package by name.
        start("VersionCheck", args);
    }

    public static void start(String mainClass, String[] args) throws Exception {
        Thread t = new Thread(Gui::watch, "gui-answers");
        // As a daemon, the watcher does not keep the JVM alive after the installer ends.
        t.setDaemon(true);
        t.start();
        // Casting to Object passes the array as the single main argument instead of spreading it
        // as varargs.
        Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) args);
    }

    private static void watch() {
        // Entries are keyed by window identity and hold the last text that was answered.
        Map<Window, String> handled = new IdentityHashMap<>();
        long end = System.currentTimeMillis() + 100_000;
        while (System.currentTimeMillis() < end) {
            sleep(300);
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) {
                    // Forgetting a hidden window means a reused dialog is answered again when it
                    // shows with the same text.
                    handled.remove(w);
                    continue;
                }
                // text casts to Dialog or Frame, so other window kinds are skipped.
                if (!(w instanceof Dialog || w instanceof Frame)) {
                    continue;
                }
                String text = text(w);
                if (text.equals(handled.get(w))) {
                    continue;
                }
                synchronized (RULES) {
                    for (Object[] rule : RULES) {
                        @SuppressWarnings("unchecked")
                        Predicate<Window> match = (Predicate<Window>) rule[0];
                        if (match.test(w)) {
                            System.out.println("WINDOW: " + text.replace('\n', ' '));
                            sleep(300);
                            @SuppressWarnings("unchecked")
                            Consumer<Window> action = (Consumer<Window>) rule[1];
                            // acted is reset so only this action's helpers can set it.
                            acted = false;
                            try {
                                action.accept(w);
                            } catch (RuntimeException e) {
                                e.printStackTrace(System.out);
                            }
                            // After an action, the text is read again so that its own changes do
                            // not re-trigger it. For example, fill puts the folder in a field, and
                            // the window's new text is recorded. An action that did nothing
                            // records the text it matched.
                            handled.put(w, acted ? text(w) : text);
                            // Only the first matching rule runs for a window in each pass.
                            break;
                        }
                    }
                }
            }
        }
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                System.out.println("STUCK AT: " + text(w).replace('\n', ' '));
            }
        }
        System.exit(99);
    }

    public static String text(Window w) {
        // A window still being built is already listed, showing, with no title yet.
        String title = w instanceof Dialog ? ((Dialog) w).getTitle() : ((Frame) w).getTitle();
        // A null title becomes "". For example, the title "Server Logon" with the label "User" and
        // an OK button gives "Server Logon | User [OK]".
        StringBuilder sb = new StringBuilder(title == null ? "" : title);
        sb.append(" |");
        collect(w, sb);
        return sb.toString();
    }

    private static void collect(Component c, StringBuilder sb) {
        // An invisible component and all of its children are left out.
        if (!c.isVisible()) {
            return;
        }
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            sb.append(' ').append(((JLabel) c).getText());
        } else if (c instanceof JTextComponent && !(c instanceof JPasswordField)) {
            sb.append(' ').append(((JTextComponent) c).getText());
        } else if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null) {
            sb.append(" [").append(((AbstractButton) c).getText()).append(']');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, sb);
            }
        }
    }

    private static <T extends Component> List<T> find(Component c, Class<T> type, List<T> found) {
        // isShowing leaves out components on hidden tabs. The depth-first order sets the index
        // that fill counts by.
        if (type.isInstance(c) && c.isShowing()) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /** Presses the first enabled button (or ticks the box) with this text. */
    public static void click(Window w, String label) {
        for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<>())) {
            if (label.equals(b.getText()) && b.isEnabled()) {
                acted = true;
                // invokeLater, not invokeAndWait, is used so a modal dialog opened by the press
                // cannot block the watcher that must answer it.
                SwingUtilities.invokeLater(b::doClick);
                sleep(300);
                return;
            }
        }
        // In watch, this exception is printed and the window still counts as handled.
        throw new IllegalStateException("no button " + label + " in " + text(w));
    }

    /** Closes the window as its title bar's close button does, and answers the question that then shows. */
    public static void close(Window w, String question, String answer) {
        acted = true;
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        // Polls for up to 50 × 200 ms, ten seconds, for another showing window whose text contains
        // the question.
        for (int i = 0; i < 50; i++) {
            sleep(200);
            for (Window q : Window.getWindows()) {
                if (q != w && q.isShowing() && text(q).contains(question)) {
                    click(q, answer);
                    return;
                }
            }
        }
        throw new IllegalStateException("no " + question);
    }

    /** Fills the n-th plain text field. */
    public static void fill(Window w, int n, String value) {
        List<JTextField> fields = new ArrayList<>();
        for (JTextField f : find(w, JTextField.class, new ArrayList<>())) {
            // JPasswordField extends JTextField, so it has to be filtered out.
            if (!(f instanceof JPasswordField)) {
                fields.add(f);
            }
        }
        // n counts only plain fields, in tree order. If there are fewer fields, the call throws
        // IndexOutOfBoundsException on the event thread, and run wraps it.
        run(() -> fields.get(n).setText(value));
    }

    /** Shows the n-th tab of the first tabbed pane. */
    public static void tab(Window w, int n) {
        run(() -> find(w, javax.swing.JTabbedPane.class, new ArrayList<>()).get(0).setSelectedIndex(n));
        sleep(300);
    }

    public static void password(Window w, String value) {
        run(() -> find(w, JPasswordField.class, new ArrayList<>()).get(0).setText(value));
    }

    /** Answers the logon dialog with these credentials. */
    public static void logon(String user, String password) {
        on("Server Logon", w -> {
            fill(w, 0, user);
            password(w, password);
            click(w, "OK");
        });
    }

    private static void run(Runnable r) {
        acted = true;
        try {
            // Waiting for the edit makes the text that watch records afterwards include it.
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
