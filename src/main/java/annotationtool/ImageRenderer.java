/*
 * Draws each entry of a picture list as its icon, with the name of the picture at the same index
 * in AnnotationMain.pictures centred below it.
 */
package annotationtool;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a thumbnail of ImageList with the name of the picture at the same index below it.
 */
public class ImageRenderer extends JLabel implements ListCellRenderer {

    private AnnotationMain ParentGUI;

    public ImageRenderer(AnnotationMain ParentGUI) {
        this.ParentGUI = ParentGUI;
        setOpaque(true);
        setHorizontalTextPosition(CENTER);
        setVerticalTextPosition(BOTTOM);
    }

    /**
     * value must be an Icon and pictures must have an entry at index; the one label is reused for
     * every cell, so each property is reset on every call.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setIcon((Icon) value);
        setText(ParentGUI.pictures.get(index).Name);
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
