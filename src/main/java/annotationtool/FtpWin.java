/*
 * Lists, loads, saves and deletes annotation sets on an FTP server, each operation opening its own
 * connection through connect and closing it afterwards. Loading and saving pass through a local
 * copy under "Tmp" followed by the set path, read or written by the main window's
 * LoadLocalAnnotations and SaveLocalAnnotations and removed again afterwards. A loaded set leaves
 * AnnotationSetPath at "Tmp/name", which lets the main window's close handler send it back through
 * save.
 */
package annotationtool;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The window that lists, loads, saves and deletes the annotation sets on the FTP server. A set is
 * named by its server path ("/name"); it passes through the local folder "Tmp" + that path.
 */
public class FtpWin extends JFrame {

    AnnotationMain Parent;
    DefaultListModel<String> sets = new DefaultListModel<String>();
    JList<String> list = new JList<String>(sets);

    FtpWin(AnnotationMain Parent) {
        super("FTP Annotations");
        this.Parent = Parent;
        JPanel buttons = new JPanel();
        String[] names = {"Refresh", "Load", "Save...", "Delete"};
        for (String n : names) {
            JButton b = new JButton(n);
            // Each button passes its own label, which act compares to pick the operation.
            b.addActionListener(e -> act(n));
            buttons.add(b);
        }
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        listSets();
        setSize(400, 300);
        setLocationRelativeTo(Parent);
        setVisible(true);
    }

    private void act(String button) {
        String set = list.getSelectedValue();
        if (button.equals("Refresh"))
            listSets();
        else if (button.equals("Load") && set != null)
            load(set);
        else if (button.equals("Delete") && set != null)
            delete(set);
        else if (button.equals("Save...")) {
            // The prompt starts with the selected set, if any; "cats" becomes "/cats", written
            // locally under "Tmp/cats".
            set = JOptionPane.showInputDialog(this, "Name of the set on the server:", set == null ? "" : set);
            if (set != null && !set.trim().isEmpty()) {
                save(Parent, set.startsWith("/") ? set.trim() : "/" + set.trim());
                listSets();
            }
        }
    }

    static FTPHandler connect() {
        FTPHandler FTPClient = new FTPHandler();
        FTPClient.Connect("ftp.annotations.example", "test", "FTP_PASSWORD");
        FTPClient.gotoRoot();
        return FTPClient;
    }

    void listSets() {
        FTPHandler FTPClient = connect();
        String[] names = FTPClient.dirRoot();
        FTPClient.Disconnect();
        sets.clear();
        // A null listing leaves the list empty.
        if (names != null)
            for (String n : names)
                sets.addElement(n);
    }

    void load(String set) {
        FTPHandler FTPClient = connect();
        // Tmp must exist before the set folder is downloaded into it.
        new File("Tmp").mkdir();
        FTPClient.DownLoadDir(set);
        FTPClient.Disconnect();
        Parent.LoadLocalAnnotations("Tmp" + set, true);
        deleteDirectory(new File("Tmp" + set));
    }

    /** Saves the open pictures of Parent as the set on the server, replacing what was there. */
    static void save(AnnotationMain Parent, String set) {
        Parent.SaveLocalAnnotations("Tmp" + set);
        FTPHandler FTPClient = connect();
        // The server folder is deleted before upload, so files of the old set do not remain.
        FTPClient.DeleteDir(set);
        FTPClient.uploadDirectory(set, "Tmp" + set, 0);
        FTPClient.Disconnect();
        deleteDirectory(new File("Tmp" + set));
    }

    void delete(String set) {
        FTPHandler FTPClient = connect();
        FTPClient.DeleteDir(set);
        FTPClient.Disconnect();
        listSets();
    }

    /** Removes a local folder and everything in it. */
    public static void deleteDirectory(File dir) {
        // Children go first, since a folder that still holds files cannot be deleted; a plain file
        // gives null and is deleted directly.
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                deleteDirectory(f);
        dir.delete();
    }
}
